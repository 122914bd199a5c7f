// Stand-in for ShareSDK (cn.sharesdk), not the real SDK: a platform's stored sign-in (token and user id),
// kept in the app's preferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public String getUserId() {
        return prefs.getString("userId", null);
    }

    void removeAccount() {
        prefs.edit().remove("token").remove("userId").apply();
    }

    /**
     * A new token for the user; with no user given it is the one the client app on this device is signed in
     * as, made once and kept, so the same user signs in again.
     */
    void signIn(String user) {
        String clientUser = prefs.getString("clientUser", null);
        if (clientUser == null) {
            clientUser = newId();
            prefs.edit().putString("clientUser", clientUser).apply();
        }
        prefs.edit()
                .putString("token", newId())
                .putString("userId", user != null ? user : clientUser)
                .apply();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
