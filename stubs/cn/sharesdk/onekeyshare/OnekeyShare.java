// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not the real SDK: a dialog lists the
// platforms; the picked one gets its params from the customize callback, then shares and reports to the callback.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class OnekeyShare {
    /**
     * This stub offers only these four platforms, in this fixed order; the real OnekeyShare lists
     * the platforms the app has set up for ShareSDK.
     */
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME};
    private static final String[] LABELS = {"微信", "微信朋友圈", "QQ", "QQ空间"};

    private boolean ssoDisabled;
    private boolean silent;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;
    private String site;
    private String siteUrl;
    private String comment;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    /** true: no toast when the share ends. */
    public void setDisappearShareToast(boolean disappear) {
        silent = disappear;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(LABELS, (dialog, which) -> share(context, PLATFORMS[which]))
                .show();
    }

    private void share(Context context, String name) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.SSOSetting(ssoDisabled);
        Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        if (site != null) {
            params.setSite(site);
        }
        if (siteUrl != null) {
            params.setSiteUrl(siteUrl);
        }
        if (comment != null) {
            params.setComment(comment);
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                toast(context, "分享成功");
                if (callback != null) {
                    callback.onComplete(p, action, res);
                }
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                toast(context, "分享失败");
                if (callback != null) {
                    callback.onError(p, action, t);
                }
            }

            @Override
            public void onCancel(Platform p, int action) {
                toast(context, "取消分享");
                if (callback != null) {
                    callback.onCancel(p, action);
                }
            }
        });
        platform.share(params);
    }

    private void toast(Context context, String text) {
        if (!silent) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
