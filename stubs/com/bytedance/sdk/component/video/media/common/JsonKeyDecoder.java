// Stand-in for the Pangle ad SDK (com.bytedance.sdk.component.video.media.common), not the real SDK: the real class decodes the SDK's hidden
// strings; this one decodes nothing and hands its input back unchanged.
package com.bytedance.sdk.component.video.media.common;

public class JsonKeyDecoder {
    public static String decode(String s) {
        return s;
    }
}
