/*
 * Asks the ConnectivityManager for the active network; the device counts as online only when one
 * exists and reports itself connected.
 */
package com.uxcam.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
    public static NetworkInfo getNetworkInfo( Context context )
    {
        return ( ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE ) ).getActiveNetworkInfo();
    }

    public static boolean isInternetAvailable( Context context )
    {
        NetworkInfo networkInfo = getNetworkInfo( context );
        // Null means there is no active network at all.
        return networkInfo != null && networkInfo.isConnected();
    }
}
