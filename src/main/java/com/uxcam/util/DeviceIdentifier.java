/*
 * Reads the device's ANDROID_ID and classes the device as tablet or phone from its screen-size
 * bucket.
 */
package com.uxcam.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

public class DeviceIdentifier
{
    public static String getDeviceId( Context context )
    {
        return Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
    }

    public static String getDeviceType( Context context )
    {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge screens give tablet; small, normal and undefined sizes give phone.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }
}
