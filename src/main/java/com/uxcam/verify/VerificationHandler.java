/*
 * Sends a description of the device and app to a verification web service on an AsyncTask and
 * applies the JSON answer on the main thread. VerificationTask.verifyApp builds the request and
 * returns the parsed body on status 200, or an empty JSONObject otherwise. onPostExecute then
 * either passes the answer to applySettings or only clears the session's verifying flag.
 * applySettings stores identity in DataStore and fills the static Config fields. It then decides
 * from the current network and the upload policy whether recording setup goes on, and, for camera
 * recording, applies a remembered choice or asks the user. State is shared through the
 * UXCamSession singleton.
 */
package com.uxcam.verify;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.uxcam.UXCam;
import com.uxcam.UXCamSession;
import com.uxcam.datamodel.Config;
import com.uxcam.datamodel.DataStore;
import com.uxcam.setting.ScreenQualitySettings;
import com.uxcam.setting.SettingsCallback;
import com.uxcam.timeline.Timeline;
import com.uxcam.util.AllowClickListener;
import com.uxcam.util.AppInfo;
import com.uxcam.util.DenyClickListener;
import com.uxcam.util.DeviceIdentifier;
import com.uxcam.util.Logger;
import com.uxcam.util.NetworkUtil;
import com.uxcam.util.PreferenceStore;
import com.uxcam.util.VerificationDialogHolder;
import com.uxcam.util.VideoFileHelper;
import com.uxcam.video.VideoUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationHandler
{
    private static String tag = VerificationHandler.class.getSimpleName(  );
    /**
     * Context given at construction; applySettings and VerificationTask use it for DataStore,
     * preferences and network checks, while the permission check and dialog use AppInfo's context
     * instead.
     */
    private Context context;
    public VerificationHandler( Context context )
    {
        this.context = context;
    }

    /**
     * Consumes a non-empty answer from VerificationTask. When verify_status is true it configures
     * recording; when it is false it marks the failure and notifies listeners. No exception leaves
     * this method: JSON errors in the settings block and anything else are caught and only logged.
     */
    public final void applySettings( JSONObject jsonObject )
    {
        String appDeviceId;
        String userId = null;
        ScreenQualitySettings screenQualitySettings;
        Context context;
        JSONObject optJSONObject;
        // Cleared before any check, so even an ignored or malformed answer ends the verifying
        // state.
        UXCamSession.getInstance().verifying = false;
        // With verificationStatus already 2 the answer is dropped after clearing verifying.
        if( UXCamSession.getInstance().verificationStatus != 2 )
        {
            Log.i( "UXCam", "UXCam 2.1.9 : Settings received" );
            Logger.log( tag, "VERIFICATION SUCCESS, settings received" );
            try
            {
                // A missing verify_status makes getBoolean throw into the outer catch, which skips
                // both the success and the failure handling.
                if( jsonObject.getBoolean( "verify_status" ) )
                {
                    appDeviceId = jsonObject.getString( "app_device_id" );
                    if( jsonObject.has( "user_id" ) )
                    {
                        userId = jsonObject.getString( "user_id" );
                    }
                    boolean videoRecord = jsonObject.getBoolean( "video_record" );
                    DataStore dataStore = new DataStore( this.context );
                    dataStore.setVerified( true );
                    Logger.log( "VerificationData", "New APP DEVICE ID SET " + appDeviceId );
                    dataStore.store.put( "app_device_id", appDeviceId );
                    // A random id from 0 to 9999 is stored first and replaced when user_id is
                    // present; an answer without user_id keeps a value such as "4821".
                    dataStore.setUserId( "" + new Random(  ).nextInt( 10000 ) );
                    if( userId != null )
                    {
                        dataStore.setUserId( userId );
                    }

                    screenQualitySettings = new ScreenQualitySettings(  );
                    optJSONObject = jsonObject;

                    context = this.context;
                    try
                    {
                        // Keys read with get... in this block are required: a missing one throws
                        // JSONException, caught below. Config fields already set then stay set,
                        // and the network decision and dialog are skipped, although verified was
                        // already stored as true.
                        JSONObject settings = optJSONObject.getJSONObject( "settings" );
                        if( settings.has( "cc_message" ) )
                            Config.ccMessage=settings.getString( "cc_message" );
                        // If one of these three keys is missing, the keys read before it stay set
                        // and the keys after it keep their previous Config values; a missing
                        // domain leaves all three unchanged.
                        try
                        {
                            Config.domain=optJSONObject.getString( "domain" );
                            Config.deviceUrl=optJSONObject.getString( "device_url" );
                            Config.sessionUrl=optJSONObject.getString( "session_url" );
                        }
                        catch ( JSONException jsonException )
                        {
                        }

                        try
                        {
                            Config.misc=optJSONObject.getString( "misc" );
                        }
                        catch (JSONException jsonException)
                        {
                        }
                        Config.appId=optJSONObject.getString( "app_id" );
                        Config.appNameIcon=optJSONObject.getBoolean( "appName_icon" );
                        JSONObject s3 = optJSONObject.getJSONObject( "s3" );
                        Config.s3Url=s3.getString( "url" );
                        Config.s3Acl=s3.getString( "acl" );
                        Config.s3SuccessActionStatus=s3.getString( "success_action_status" );
                        Config.s3Policy=s3.getString( "policy" );
                        Config.s3Algorithm=s3.getString( "X-amz-algorithm" );
                        Config.s3Credential=s3.getString( "X-amz-credential" );
                        Config.s3Date=s3.getString( "X-amz-date" );
                        Config.s3Expires=s3.getString( "X-amz-expires" );
                        Config.s3Signature=s3.getString( "X-amz-signature" );
                        // optInt gives 0 for an absent or non-numeric value, so a nonzero number
                        // such as 3 goes through fromLevel. Anything else goes through fromName on
                        // its string form, and an absent key makes getString throw.
                        if( settings.optInt( "screen_quality" ) != 0 )
                        {
                            Config.screenQualityValue=settings.getInt( "screen_quality" );
                            Config.screenQuality=ScreenQualitySettings.fromLevel( Config.screenQualityValue );
                        }
                        else
                        {
                            Config.screenQuality=ScreenQualitySettings.fromName( settings.getString( "screen_quality" ) );
                            // Only a fromName result below 2000 forces screenQualityValue to 10;
                            // otherwise the previous value stays.
                            if( Config.screenQuality < 2000 )
                            {
                                Config.screenQualityValue=10;
                            }
                        }
                        Config.url=settings.getString( "url" );
                        Config.cameraRecord=settings.getBoolean( "camera_record" );
                        boolean stopCameraRecord = new PreferenceStore( context ).getBoolean( "make_camera_stop" );

                        // A stored make_camera_stop preference overrides camera_record from the
                        // server.
                        if( stopCameraRecord )
                        {
                            Config.cameraRecord=false;
                        }
                        Config.screenRecord=settings.getBoolean( "screen_record" );
                        // video_record false switches off both camera and screen recording,
                        // whatever the settings say.
                        if( !videoRecord )
                        {
                            Config.cameraRecord=false;
                            Config.screenRecord=false;
                        }
                        Config.cellularAllowed=settings.getBoolean( "g_status" );
                        Config.cameraQuality=settings.getString( "camera_quality" );
                        NetworkInfo networkInfo = NetworkUtil.getNetworkInfo( context );
                        // wifiAllowed is not set here and keeps its existing value.
                        boolean onWifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                        NetworkInfo mobileNetworkInfo = NetworkUtil.getNetworkInfo( context );
                        boolean onMobile = mobileNetworkInfo != null && mobileNetworkInfo.isConnected() && mobileNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                        // Setup goes on only when a connected Wi-Fi network meets wifiAllowed or a
                        // connected mobile network meets g_status. For example, on mobile data
                        // with g_status false, control falls to the else branch.
                        if( onWifi && Config.wifiAllowed || onMobile && Config.cellularAllowed )
                        {
                            boolean cameraRecord = Config.cameraRecord;
                            // The timeline is stopped and any earlier dialog dismissed before a
                            // new dialog holder replaces it in the session.
                            Timeline.getInstance().stop();
                            if( UXCamSession.getInstance().verificationDialog != null )
                            {
                                ( UXCamSession.getInstance().verificationDialog ).dismiss();
                            }
                            // Camera recording needs both the setting and a granted permission.
                            // Otherwise the session's dialog is cleared and
                            // ScreenQualitySettings.reset runs with this context.
                            if( cameraRecord && AppInfo.isPermissionGranted( AppInfo.context, false ) )
                            {
                                VerificationDialogHolder verificationDialog = new VerificationDialogHolder( AppInfo.getContext(), new SettingsCallback( screenQualitySettings, context ) );
                                UXCamSession.getInstance().verificationDialog=verificationDialog;
                                // A remembered answer skips the dialog: a positive value enables
                                // through the callback, a negative one disables, and 0, the
                                // default when unset, shows the dialog.
                                int askDialogPref = new PreferenceStore(verificationDialog.context).preferences.getInt( "ask_dialog_pref", 0 );
                                if( askDialogPref > 0 )
                                {
                                    verificationDialog.callback.enable();
                                }
                                else if( askDialogPref < 0 )
                                {
                                    verificationDialog.callback.disable();
                                }
                                else
                                {
                                    CharSequence[] options =
                                            {
                                                    "Always ask before recording",
                                                    "Don't ask again, Always Record"
                                            };
                                    AlertDialog.Builder builder = new AlertDialog.Builder( verificationDialog.context );
                                    String message;
                                    // With no cc_message from the server, the title names the app
                                    // and a separate message line is added. With one, the
                                    // cc_message alone becomes the title.
                                    if( Config.ccMessage == null || Config.ccMessage.isEmpty() )
                                    {
                                        message = AppInfo.getAppName( verificationDialog.context ) + " would like to record your camera video?";
                                        builder.setMessage( "would you like to give access?" );
                                    }
                                    else
                                    {
                                        message = Config.ccMessage;
                                    }
                                    builder.setTitle( message ).setPositiveButton( "Yes", new AllowClickListener( verificationDialog ) ).setNegativeButton( "No", new DenyClickListener( verificationDialog ) );
                                    verificationDialog.dialog = builder.create();
                                    // Neither an outside touch nor the back key can close the
                                    // dialog, so it ends only through the Yes or No listeners.
                                    verificationDialog.dialog.setCanceledOnTouchOutside( false );
                                    verificationDialog.dialog.setCancelable( false );
                                    verificationDialog.dialog.show();
                                }
                            }
                            else
                            {
                                UXCamSession.getInstance().verificationDialog=null;
                                ScreenQualitySettings.reset( context );
                            }
                        }
                        else
                        {
                            // Offline, the method returns at once and skips the appName_icon
                            // handling. Online but not allowed by the policy, DataStore is marked
                            // unverified and the flow continues below.
                            if( !NetworkUtil.isInternetAvailable( context ) )
                            {
                                Logger.log( ScreenQualitySettings.TAG, "Internet connection not available." );
                                return;
                            }
                            Logger.log( ScreenQualitySettings.TAG, "Your upload policy doesn't allow to start UXCam Service." );
                            ( new DataStore( context ) ).setVerified( false );
                        }
                        // appName_icon was already read with getBoolean above, so the key is
                        // always present here. When it is true nothing more happens; when it is
                        // false the file from VideoFileHelper is passed to VideoUploader.
                        if( optJSONObject.has( "appName_icon" ) )
                        {
                            if( Config.appNameIcon )
                            {
                                return;
                            }

                            VideoFileHelper videoFileHelper = new VideoFileHelper( context );
                            File videoFile = VideoFileHelper.getVideoFile( videoFileHelper.context );
                            new VideoUploader().upload( videoFileHelper.context, videoFile );
                            return;
                        }
                        return;
                    }
                    catch (JSONException e) {
                        // Stops configuration partway; the verified flag, device id and Config
                        // fields set so far are kept.
                        Logger.log(e);
                    }
                }
                else
                {
                    // verification failed
                    String failureReason;
                    // The failure reason is the server's log text when present, otherwise a fixed
                    // message.
                    if( jsonObject.has( "log" ) )
                    {
                        failureReason = jsonObject.getString( "log" );
                    }
                    else
                    {
                        failureReason = "Verification failed";
                    }
                    Log.e( "UXCam : ", failureReason );

                    // The status is set before the listeners run, so each listener sees 1 when it
                    // is called.
                    UXCamSession.getInstance().verificationStatus=1;
                    // Every listener registered in the session is called in turn with the same
                    // reason.
                    for( UXCam.OnVerificationListener onVerificationListener : UXCamSession.getInstance().verificationListeners )
                    {
                        onVerificationListener.onVerificationFailed( failureReason );
                    }
                }
            }
            catch (Exception e)
            {
                // Reached for a missing verify_status or any non-JSON error, such as a listener
                // throwing; that listener stops notification of the ones after it.
                Log.e( tag, "Exception in VerificationHandler.httpVerifyApplication " );
                Log.e( tag,String.valueOf(e) );
            }
        }
    }

    /**
     * Inner AsyncTask, so it needs an enclosing VerificationHandler and uses that handler's
     * context. doInBackground runs verifyApp with the execute arguments, and onPostExecute passes
     * a non-empty answer back to applySettings on the main thread.
     */
    public final class VerificationTask extends AsyncTask {
        /**
         * Only appKeys[0] is sent; an empty array throws inside the try and gives an empty result.
         * Being offline, a non-200 status, or any exception each return an empty JSONObject, which
         * onPostExecute treats as no answer.
         */
        private JSONObject verifyApp( String... appKeys )
        {
                try {
                if (!NetworkUtil.isInternetAvailable(VerificationHandler.this.context)) {
                    return new JSONObject();
                }

                Map<String, String> params = new HashMap<>();
                // The OS release and model come from android.os.Build, the id and type from
                // DeviceIdentifier, and the build id and version from AppInfo.
                String deviceId = DeviceIdentifier.getDeviceId(VerificationHandler.this.context);
                String deviceOs = android.os.Build.VERSION.RELEASE;
                String deviceModel = android.os.Build.MODEL;
                params.put("app_key", appKeys[0]);
                params.put("buildIdentifier", AppInfo.getBuildIdentifier(VerificationHandler.this.context));
                params.put("device_id", deviceId);
                params.put("device_os", deviceOs);
                params.put("device_type", DeviceIdentifier.getDeviceType(VerificationHandler.this.context));
                params.put("device_model_name", deviceModel);
                params.put("app_version", AppInfo.getAppVersion(VerificationHandler.this.context));
                params.put("sdk_version", "2.1.9");
                params.put("sdk_version_number", "23");
                HttpRequest request = HttpRequest.create("https://api.verify.example/webservices/v3/verifyapp").withParams(params);

                int responseCode = request.getResponseCode();
                request.connect();
                request.disconnect();
                String response = request.getResponseBody();
                // On status 200 the body is parsed as JSON; a body that is not a JSON object
                // throws and is caught, which also gives an empty result.
                if(responseCode == 200) {
                    return new JSONObject(response);
                }

                // For any other status the body is only logged, and the method falls through to
                // the empty result.
                String errorString = request.getResponseBody();
                Log.i(VerificationHandler.tag, "UXCam verification failed with response : " + errorString);
                Logger.log(VerificationHandler.tag, "testing onfailure: " + errorString);
            }
            catch (Exception e) {
                Logger.log(e);
            }
            return new JSONObject();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The cast succeeds only when the array given to execute is itself a String[].
            // Otherwise it throws here, outside verifyApp's try.
            return this.verifyApp(((String[])params));
        }

        @Override
        protected final void onPostExecute( Object object )
        {
            JSONObject jsonObject = ( JSONObject ) object;
            // Any answer is applied, {"verify_status":false} alone included; the empty object of
            // an offline or failed request only ends verifying.
            if( jsonObject.length() > 0 )
            {
                VerificationHandler.this.applySettings( jsonObject );
            }
            else
            {
                // An empty result means offline, failed or unparsable, so only the verifying flag
                // is cleared and no settings change.
                UXCamSession.getInstance().verifying = false;
            }
        }

        @Override
        protected final void onPreExecute()
        {
        }

        @Override
        protected final void onProgressUpdate( Object[] objects )
        {
        }
        private VerificationTask() {
            super();
        }

        public VerificationTask(byte ignored) {
            this();
        }
    }
}
