// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK: one ad request (code id,
// wanted size, orientation, user).
package com.bytedance.sdk.openadsdk;

/**
 * This stub has only getCodeId as a public getter; the real AdSlot also has public getters for the
 * sizes, orientation, deep-link flag and user id, which stay private here.
 */
public class AdSlot {
    private String codeId;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private float expressViewAcceptedWidth;
    private float expressViewAcceptedHeight;
    private int orientation;
    private boolean supportDeepLink;
    private String userID;

    public String getCodeId() {
        return codeId;
    }

    /** The ad's size in pixels: the image size asked for, else the express view size. */
    int getAcceptedWidth() {
        return imgAcceptedWidth > 0 ? imgAcceptedWidth : Math.round(expressViewAcceptedWidth);
    }

    int getAcceptedHeight() {
        return imgAcceptedHeight > 0 ? imgAcceptedHeight : Math.round(expressViewAcceptedHeight);
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewAcceptedWidth = width;
            slot.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setUserID(String userID) {
            slot.userID = userID;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
