// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not the real SDK: fills the share params
// for the platform the user picked.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
