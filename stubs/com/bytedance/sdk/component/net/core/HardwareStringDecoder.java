// Stand-in for the Pangle ad SDK (com.bytedance.sdk.component.net.core), not the real SDK: the real class decodes the SDK's hidden
// strings; this one decodes nothing and hands its input back unchanged.
package com.bytedance.sdk.component.net.core;

public class HardwareStringDecoder {
    public static String decode(String s) {
        return s;
    }
}
