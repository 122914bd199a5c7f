// Stand-in for ShareSDK (cn.sharesdk), not the real SDK: WeChat (friends), served by the WeChat client app.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "com.tencent.mm");
    }
}
