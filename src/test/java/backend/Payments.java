package backend;

/** Billing happens outside the app and the stand-in never takes a payment: only a test marks a user's orders paid. */
public class Payments {
    public static void markPaid(String userUuid, int days) {
        for (BackendServer.User user : BackendServer.users.values()) {
            if (!user.uuid.equals(userUuid)) continue;
            user.vipUntil = Math.max(user.vipUntil, System.currentTimeMillis()) + days * BackendServer.DAY;
            for (BackendServer.Order order : BackendServer.orders.values()) {
                if (order.userUuid.equals(userUuid)) order.paid = true;
            }
        }
    }
}
