/*
 * Opens the one-key share sheet for a link and fills in each platform's title, text, link and
 * image just before that platform shares. The share text is read once, when the sheet is built.
 * The customize callback then runs for the chosen platform. The Wechat and WechatMoments branch
 * sends a web-page share with a remote image, while QQ and QZone send a bundled drawable as image
 * data. Each branch first checks that the needed client app is installed, and the listener ignores
 * every result.
 */
package app.util;

import Android.Android;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.valdatro.fastqingbuts.R;

import java.util.HashMap;

import ui.dialog.Alert;

public class ShareUtil {

    public static void showShare(Context context, String url) {
        String shareContent = Android.getShareContent();
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // 启动分享GUI
        oks.setDisappearShareToast(true);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
                    // Both Wechat targets are checked against the Wechat platform's client because
                    // both go through the same app, and only this branch shows an error alert.
                    if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                        Alert.showError("您还未安装微信客户端！");
                        return;
                    }
                    paramsToShare.setTitle("飞鸟分享");
                    paramsToShare.setText(shareContent);
                    paramsToShare.setImageUrl("https://www.share-demo.example/assets/img/logo.png");
                    paramsToShare.setUrl(url);
                    // 网页类型分享
                    paramsToShare.setShareType(4);
                } else if (QQ.NAME.equals(platform.getName())) {
                    // Without a valid QQ client the parameters are left as the sheet built them,
                    // and no message is shown.
                    if (!ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
                        return;
                    }
                    paramsToShare.setTitle("飞鸟分享");
                    paramsToShare.setText(shareContent);
                    paramsToShare.setTitleUrl(url);
                    paramsToShare.setUrl(url);
                    // The logo is decoded from resources on each QQ or QZone share, using the
                    // caller's context rather than the SDK context that shows the sheet.
                    paramsToShare.setImageData(BitmapFactory
                            .decodeResource(context.getResources(), R.drawable.share_logo));

                } else if (QZone.NAME.equals(platform.getName())) {
                    // QQ空间同样依赖QQ客户端
                    if (!ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
                        return;
                    }
                    paramsToShare.setTitle("飞鸟分享");
                    paramsToShare.setText(shareContent);
                    paramsToShare.setTitleUrl(url);
                    paramsToShare.setUrl(url);
                    paramsToShare.setImageData(BitmapFactory
                            .decodeResource(context.getResources(), R.drawable.share_logo));
                    oks.setSite("飞鸟分享") ;
                    oks.setSiteUrl(url);
                    oks.setComment("123") ;
                }
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        // The sheet is shown with the SDK's own context, not the passed one, so the context
        // argument only serves resource lookups.
        oks.show(MobSDK.getContext());
    }

}
