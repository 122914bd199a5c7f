/*
 * Privacy controller handed to the ad SDK: it overrides two switches to false and keeps the rest
 * from TTCustomController.
 */
package app.ads;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * 广告SDK的隐私控制：应用既不申请定位权限，也不申请电话状态权限(隐私政策中也写明不向广告SDK提供)，
 * 所以告知SDK不要使用这两项；其余项用SDK的默认设置
 */
public class CustomController extends TTCustomController {

    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }
}
