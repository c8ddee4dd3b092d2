package com.lornerix.signin2;

/**
 * The app's keys and its expected APK signature. They are kept out of this source and are not
 * part of it, so each getter returns null.
 */
public class AceSecurity {

    public static String getAppsflyerDevKey() {
        return null;
    }

    public static String getApkSignature() {
        return null;
    }

    public static String getWifikeyAesKey() {
        return null;
    }

    public static String getWifikeyAesIV() {
        return null;
    }

    public static String getWifikeyMd5Key() {
        return null;
    }
}
