/*
 * Holds three boolean flags for facial recognition, LPR and QR code access. They are fixed at
 * construction and have no setters, so changing any of them needs a new instance.
 */
package com.belnorex.community.util.model;

public class AccessMethod {

    private boolean mEnableFacialRecognition;
    private boolean mEnableLPR;
    private boolean mEnableQRCode;

    public AccessMethod(boolean enableFacialRecognition, boolean enableLPR, boolean enableQRCode) {
        mEnableFacialRecognition = enableFacialRecognition;
        mEnableLPR = enableLPR;
        mEnableQRCode = enableQRCode;
    }

    public boolean getEnableFacialRecognition() {
        return mEnableFacialRecognition;
    }

    public boolean getEnableLPR() {
        return mEnableLPR;
    }

    public boolean getEnableQRCode() {
        return mEnableQRCode;
    }
}
