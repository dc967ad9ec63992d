package com.uxcam;

import android.content.Context;

import com.uxcam.util.AppInfo;
import com.uxcam.verify.VerificationHandler;

public class UXCam
{
    public interface OnVerificationListener
    {
        void onVerificationFailed( String reason );
    }

    /**
     * Verifies the app key off the main thread; the server's settings are then applied on the
     * main thread.
     */
    public static void startWithKey( Context context, String appKey )
    {
        AppInfo.context = context;
        UXCamSession.getInstance().verifying = true;
        new VerificationHandler( context ).new VerificationTask( ( byte ) 0 ).execute( new String[] { appKey } );
    }
}
