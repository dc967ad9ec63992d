/*
 * Turns the user's dialog answer into stored settings: enable keeps Config as it is, disable first
 * clears camera recording, and both then copy Config into preferences through
 * ScreenQualitySettings.reset.
 */
package com.uxcam.setting;

import android.content.Context;

import com.uxcam.datamodel.Config;

/**
 * The user's answer about camera recording.
 */
public class SettingsCallback
{
    private final Context context;

    public SettingsCallback( ScreenQualitySettings settings, Context context )
    {
        this.context = context;
    }

    public void enable()
    {
        ScreenQualitySettings.reset( context );
    }

    public void disable()
    {
        Config.cameraRecord = false;
        ScreenQualitySettings.reset( context );
    }
}
