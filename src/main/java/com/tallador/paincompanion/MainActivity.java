/*
 * Starts the app as a Cordova activity that loads the configured start page into its web view.
 */
package com.tallador.paincompanion;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must run before loadUrl, since the base class reads config.xml here and sets launchUrl.
        super.onCreate(savedInstanceState);
        
        // Set by <content src> in config.xml
        loadUrl(launchUrl);
    }
}
