// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.core.strings), not the real SDK: the real class
// decodes the SDK's hidden system strings; this one decodes nothing and hands its input back unchanged.
package com.bytedance.sdk.openadsdk.core.strings;

public class SystemStringDecoder {
    public static String decode(String s) {
        return s;
    }

    public static class Secondary {
        public static String decode(String s) {
            return s;
        }
    }
}
