// Stand-in for ShareSDK (cn.sharesdk), not the real SDK: QZone, served by the QQ client app.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, "com.tencent.mobileqq");
    }
}
