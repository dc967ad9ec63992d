/*
 * Writes the device's verification flag and user id into the shared UXCamPreferences file through
 * one PreferenceStore; both writes use apply, so they reach disk in the background.
 */
package com.uxcam.datamodel;

import android.content.Context;

import com.uxcam.util.PreferenceStore;

/**
 * The device's verification, kept in the PreferenceStore.
 */
public class DataStore
{
    public final PreferenceStore store;

    public DataStore( Context context )
    {
        store = new PreferenceStore( context );
    }

    public void setVerified( boolean verified )
    {
        store.preferences.edit().putBoolean( "verified", verified ).apply();
    }

    public void setUserId( String userId )
    {
        store.put( "user_id", userId );
    }
}
