// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.strings), not the real SDK: the real class decodes the SDK's hidden
// strings; this one decodes nothing and hands its input back unchanged.
package com.bytedance.sdk.openadsdk.core.strings;

public class FallbackStringDecoder {
    public static String decode(String s) {
        return s;
    }
}
