/*
 * Static fields hold the verification server's settings for the whole process, so every reader
 * sees the last values written; ScreenQualitySettings.reset copies the recording ones into
 * preferences, and VideoUploader builds its upload form from the s3 ones.
 */
package com.uxcam.datamodel;

/**
 * The settings that the verification server sent.
 */
public class Config
{
    public static String ccMessage;
    public static String domain;
    public static String deviceUrl;
    public static String sessionUrl;
    public static String misc;
    public static String appId;
    public static boolean appNameIcon;
    public static String s3Url;
    public static String s3Acl;
    public static String s3SuccessActionStatus;
    public static String s3Policy;
    public static String s3Algorithm;
    public static String s3Credential;
    public static String s3Date;
    public static String s3Expires;
    public static String s3Signature;
    public static int screenQualityValue;
    /**
     * Bit rate chosen through ScreenQualitySettings, e.g. level 3 gives 4000, while
     * screenQualityValue keeps the level itself.
     */
    public static int screenQuality;
    public static String url;
    public static boolean cameraRecord;
    public static boolean screenRecord;
    public static boolean cellularAllowed;
    // The server never sets this one.
    public static boolean wifiAllowed = true;
    public static String cameraQuality;
}
