// Stand-in for ShareSDK (cn.sharesdk), not the real SDK: hands out the platforms the app uses.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    /**
     * Test hook, never set by main code: the user id the client app signs in as; null is the user of the
     * client on this device.
     */
    public static String signInUser;

    /** What the last completed share sent, and to which platform (read by tests). */
    public static String lastSharePlatform;
    public static Platform.ShareParams lastShareParams;

    public static Platform getPlatform(String name) {
        switch (name) {
            case Wechat.NAME:
                return new Wechat();
            case WechatMoments.NAME:
                return new WechatMoments();
            case QQ.NAME:
                return new QQ();
            case QZone.NAME:
                return new QZone();
            default:
                return null;
        }
    }
}
