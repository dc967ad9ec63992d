/*
 * Robolectric tests that feed one verification answer to VerificationHandler.applySettings and
 * check what ends up in Config, in the preferences and on screen. setUp parses the answer, keeps
 * its settings object to change in place and fakes a connected mobile network; each test edits the
 * answer or the network before applying.
 */
package com.uxcam.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.uxcam.datamodel.Config;
import com.uxcam.util.AppInfo;
import com.uxcam.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith( RobolectricTestRunner.class )
public class ApplySettingsTest
{
    private Activity activity;
    private PreferenceStore store;
    private JSONObject answer;
    private JSONObject settings;

    @Before
    public void setUp() throws Exception
    {
        activity = Robolectric.buildActivity( Activity.class ).setup().get();
        // AppInfo.context is static and shared, so it is pointed at this activity before anything
        // is applied.
        AppInfo.context = activity;
        store = new PreferenceStore( activity );
        // org.json's lenient parser accepts the unquoted keys and single-quoted strings; the
        // defaults ask for level 3, camera and screen recording, and g_status true.
        answer = new JSONObject( "{verify_status:true,app_device_id:'d1',video_record:true,app_id:'a1',appName_icon:true,"
                + "s3:{url:'u',acl:'a',success_action_status:'201',policy:'p','X-amz-algorithm':'x','X-amz-credential':'c',"
                + "'X-amz-date':'d','X-amz-expires':'e','X-amz-signature':'s'},"
                + "settings:{screen_quality:3,url:'u',camera_record:true,screen_record:true,g_status:true,camera_quality:'low'}}" );
        // A live reference into answer, so puts on settings change what later applies read.
        settings = answer.getJSONObject( "settings" );
        connect( ConnectivityManager.TYPE_MOBILE );
    }

    private void connect( int type )
    {
        // Sets the network that getActiveNetworkInfo, and so NetworkUtil, reports as active and
        // connected.
        shadowOf( ( ConnectivityManager ) activity.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED ) );
    }

    private void apply()
    {
        new VerificationHandler( activity ).applySettings( answer );
    }

    @Test
    public void cameraRecordingIsAskedForOrAnsweredFromThePreference()
    {
        shadowOf( activity.getApplication() ).grantPermissions( Manifest.permission.CAMERA );
        // A stored 1 acts as a remembered yes: no dialog, and camera_record is stored true.
        store.preferences.edit().putInt( "ask_dialog_pref", 1 ).apply();
        apply();
        assertNull( ShadowAlertDialog.getLatestAlertDialog() );
        assertTrue( store.getBoolean( "camera_record" ) );

        // A stored -1 acts as a remembered no: still no dialog, and camera_record is stored false.
        store.preferences.edit().putInt( "ask_dialog_pref", -1 ).apply();
        apply();
        assertNull( ShadowAlertDialog.getLatestAlertDialog() );
        assertFalse( store.getBoolean( "camera_record" ) );

        // With no stored answer the dialog is shown and Config.cameraRecord stays true until the
        // user answers.
        store.preferences.edit().clear().apply();
        apply();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue( dialog.isShowing() );
        assertTrue( Config.cameraRecord );
        dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
        // The click's handling is posted to the main looper, so idle runs it before the asserts.
        shadowOf( Looper.getMainLooper() ).idle();
        assertFalse( Config.cameraRecord );
        assertFalse( store.getBoolean( "camera_record" ) );
    }

    @Test
    public void screenQualityComesFromALevelOrAName() throws Exception
    {
        apply();
        assertEquals( 3, Config.screenQualityValue );
        assertEquals( 4000, Config.screenQuality );
        settings.put( "screen_quality", "low" );
        apply();
        // Level 3 gave 4000; the name low gives bit rate 1000 and, as this test expects, a stored
        // level of 10.
        assertEquals( 10, Config.screenQualityValue );
        assertEquals( 1000, Config.screenQuality );
    }

    @Test
    public void videoRecordFalseTurnsBothRecordingsOff() throws Exception
    {
        // video_record false wins over camera_record and screen_record, both true in settings.
        answer.put( "video_record", false );
        apply();
        assertFalse( Config.cameraRecord );
        assertFalse( Config.screenRecord );
    }

    @Test
    public void aNetworkKindThatIsNotAllowedClearsTheVerifiedFlag() throws Exception
    {
        // With g_status false, Wi-Fi keeps verified stored true while a mobile network clears it.
        settings.put( "g_status", false );
        connect( ConnectivityManager.TYPE_WIFI );
        apply();
        assertTrue( store.getBoolean( "verified" ) );
        connect( ConnectivityManager.TYPE_MOBILE );
        apply();
        assertFalse( store.getBoolean( "verified" ) );
    }
}
