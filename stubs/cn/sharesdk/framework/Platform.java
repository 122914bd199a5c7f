// Stand-in for ShareSDK (cn.sharesdk), not the real SDK: a sign-in/share platform whose client app is the
// one installed on the device (or not). Results reach the listener later on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;
    private boolean ssoDisabled;
    private PlatformDb db;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's client app is installed. */
    public boolean isClientValid() {
        try {
            MobSDK.getContext().getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** true turns client (SSO) authorization off. */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        if (db == null) {
            db = new PlatformDb(MobSDK.getContext(), name);
        }
        return db;
    }

    /** Forgets the sign-in; the next authorize asks the client again. */
    public void removeAccount(boolean removeCookie) {
        getDb().removeAccount();
    }

    /**
     * The client app signs its user in and hands back a token (see ShareSDK.signInUser); with SSO off the
     * sign-in goes through the platform's web page and needs no client.
     */
    public void authorize() {
        deliver(ACTION_AUTHORIZING, !ssoDisabled, () -> {
            getDb().signIn(ShareSDK.signInUser);
            return new HashMap<>();
        });
    }

    /** Sends the params to the client app. */
    public void share(ShareParams params) {
        deliver(ACTION_SHARE, true, () -> {
            ShareSDK.lastSharePlatform = name;
            ShareSDK.lastShareParams = params;
            return params.toMap();
        });
    }

    private interface Action {
        HashMap<String, Object> run();
    }

    private void deliver(int action, boolean needsClient, Action work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (!MobSDK.isPolicyGranted()) {
                listener.onError(this, action, new IllegalStateException("privacy policy not granted"));
            } else if (needsClient && !isClientValid()) {
                listener.onError(this, action, new IllegalStateException(name + " client is not installed"));
            } else {
                listener.onComplete(this, action, work.run());
            }
        });
    }

    /** What a share sends; toMap gives its fields by name. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            params.put("imageData", imageData);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setComment(String comment) {
            params.put("comment", comment);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<>(params);
        }
    }
}
