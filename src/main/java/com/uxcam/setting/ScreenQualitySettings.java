package com.uxcam.setting;

import android.content.Context;

import com.uxcam.datamodel.Config;
import com.uxcam.util.PreferenceStore;

/**
 * Screen quality levels 1 to 3 and their names low, medium and high, each with its bit rate.
 */
public class ScreenQualitySettings
{
    public static final String TAG = "ScreenQualitySettings";
    private static final String[] NAMES = { "low", "medium", "high" };
    private static final int[] BIT_RATES = { 1000, 2000, 4000 };

    public static int fromLevel( int level )
    {
        return BIT_RATES[ Math.max( 1, Math.min( level, BIT_RATES.length ) ) - 1 ];
    }

    /**
     * An unknown name gives the medium bit rate.
     */
    public static int fromName( String name )
    {
        for( int i = 0; i < NAMES.length; i++ )
        {
            if( NAMES[ i ].equalsIgnoreCase( name ) )
            {
                return BIT_RATES[ i ];
            }
        }
        return BIT_RATES[ 1 ];
    }

    /**
     * Puts the recording settings now in Config into effect, where the recording reads them.
     */
    public static void reset( Context context )
    {
        new PreferenceStore( context ).preferences.edit()
                .putInt( "screen_quality", Config.screenQuality )
                .putInt( "screen_quality_value", Config.screenQualityValue )
                .putBoolean( "screen_record", Config.screenRecord )
                .putBoolean( "camera_record", Config.cameraRecord )
                .putString( "camera_quality", Config.cameraQuality )
                .apply();
    }
}
