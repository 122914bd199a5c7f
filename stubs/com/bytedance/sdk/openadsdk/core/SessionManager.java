// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core), not the real SDK: the session id, new for
// each run of the app.
package com.bytedance.sdk.openadsdk.core;

import java.util.UUID;

public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private final String sessionId = UUID.randomUUID().toString();

    public static SessionManager getInstance() {
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }
}
