/*
 * Wraps the app-private UXCamPreferences file that DataStore, ScreenQualitySettings and the tests
 * share, with an asynchronous string write and a boolean read that gives false for a missing key.
 */
package com.uxcam.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{
    public final SharedPreferences preferences;

    public PreferenceStore( Context context )
    {
        preferences = context.getSharedPreferences( "UXCamPreferences", Context.MODE_PRIVATE );
    }

    public boolean getBoolean( String key )
    {
        return preferences.getBoolean( key, false );
    }

    public void put( String key, String value )
    {
        preferences.edit().putString( key, value ).apply();
    }
}
