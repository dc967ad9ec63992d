/*
 * Static helpers read facts about the host app from a Context: camera permission, label, package
 * name and version name; context is a process-wide Context that startWithKey sets.
 */
package com.uxcam.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo
{
    public static Context context;

    public static Context getContext()
    {
        return context;
    }

    /**
     * Whether the camera permission is granted; the flag is not used here.
     */
    public static boolean isPermissionGranted( Context context, boolean flag )
    {
        return context.checkCallingOrSelfPermission( Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppName( Context context )
    {
        // loadLabel falls back to the package name when the app declares no label.
        return context.getApplicationInfo().loadLabel( context.getPackageManager() ).toString();
    }

    public static String getBuildIdentifier( Context context )
    {
        return context.getPackageName();
    }

    public static String getAppVersion( Context context ) throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
    }
}
