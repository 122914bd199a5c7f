// Stand-in for ShareSDK (cn.sharesdk), not the real SDK: WeChat Moments, served by the WeChat client app.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "com.tencent.mm");
    }
}
