/*
 * Writes debug messages under the caller's tag and exceptions at error level under the tag UXCam,
 * with their stack traces.
 */
package com.uxcam.util;

import android.util.Log;

public class Logger
{
    public static void log( String tag, String message )
    {
        Log.d( tag, message );
    }

    public static void log( Exception e )
    {
        Log.e( "UXCam", String.valueOf( e ), e );
    }
}
