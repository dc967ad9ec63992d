/*
 * Gives the fixed session video path, UXCam/video.mp4 under the app's internal files directory,
 * without creating the file or its folder.
 */
package com.uxcam.util;

import android.content.Context;

import java.io.File;

public class VideoFileHelper
{
    public final Context context;

    public VideoFileHelper( Context context )
    {
        this.context = context;
    }

    public static File getVideoFile( Context context )
    {
        return new File( context.getFilesDir(), "UXCam/video.mp4" );
    }
}
