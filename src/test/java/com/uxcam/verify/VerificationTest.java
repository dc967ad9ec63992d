/*
 * Robolectric tests that run UXCam.startWithKey end to end against a VerifyService started once
 * for the class, with AsyncTasks run inline and the main looper drained after each start. start
 * writes the key's bytes as the session video, so an upload can be checked byte for byte, and
 * returns the stored app_device_id, or null when none was stored.
 */
package com.uxcam.verify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;
import com.uxcam.UXCam;
import com.uxcam.UXCamSession;
import com.uxcam.util.DeviceIdentifier;
import com.uxcam.util.PreferenceStore;
import com.uxcam.util.VideoFileHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.VerifyService;

/** Verification and upload through UXCam.startWithKey and the stand-in service of stubs/. */
@RunWith( RobolectricTestRunner.class )
public class VerificationTest
{
    private static HttpsServer server;
    private static Path storage;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startService() throws Exception
    {
        // A fresh temporary directory, so files from earlier runs cannot satisfy the upload
        // asserts.
        storage = Files.createTempDirectory( "uploads" );
        // One server on port 443 serves every test in the class, so stored uploads persist between
        // them.
        server = VerifyService.start( Path.of( "stubs/apps.properties" ), storage );
    }

    @AfterClass
    public static void stopService()
    {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop( 0 );
    }

    @Before
    public void runTasksInline()
    {
        // Runnable::run executes each AsyncTask on the calling thread, so verification and upload
        // run inside startWithKey; work posted to the main looper waits for idle.
        ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
    }

    private String start( String appKey ) throws Exception
    {
        File video = VideoFileHelper.getVideoFile( context );
        video.getParentFile().mkdirs();
        Files.write( video.toPath(), appKey.getBytes() );
        UXCam.startWithKey( context, appKey );
        shadowOf( Looper.getMainLooper() ).idle();
        return new PreferenceStore( context ).preferences.getString( "app_device_id", null );
    }

    @Test
    public void knownKeyStoresTheServersDeviceIdAndSendsNoVideoWhenAppNameIconIsTrue() throws Exception
    {
        String appDeviceId = start( "demo-key" );
        // Equals the service's UUID for app-demo and this device's ANDROID_ID, which shows the
        // device id was sent and the answer stored.
        assertEquals( VerifyService.appDeviceId( "app-demo", DeviceIdentifier.getDeviceId( context ) ), appDeviceId );
        assertFalse( UXCamSession.getInstance().verifying );
        assertFalse( new File( storage.toFile(), "app-demo" ).exists() );
    }

    @Test
    public void refusedKeyReachesEveryListener() throws Exception
    {
        List<String> reasons = new ArrayList<>();
        // reasons::add fits the listener's single method, collecting each failure reason in order.
        UXCamSession.getInstance().verificationListeners.add( reasons::add );
        assertNull( start( "unknown-key" ) );
        assertNull( start( "disabled-key" ) );
        UXCamSession.getInstance().verificationListeners.clear();
        assertEquals( List.of( "App key is not registered", "Verification failed" ), reasons );
        assertEquals( 1, UXCamSession.getInstance().verificationStatus );
    }

    @Test
    public void offlineNothingIsSentAndVerifyingStops() throws Exception
    {
        // A null active network makes NetworkUtil.isInternetAvailable false.
        shadowOf( ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
        assertNull( start( "demo-key" ) );
        assertFalse( UXCamSession.getInstance().verifying );
    }

    @Test
    public void videoIsUploadedWhenAppNameIconIsFalse() throws Exception
    {
        start( "upload-key" );
        // The form's key is the app id plus the file name, so the file lands at
        // app-upload/video.mp4.
        assertArrayEquals( "upload-key".getBytes(), Files.readAllBytes( storage.resolve( "app-upload/video.mp4" ) ) );
    }
}
