/*
 * Pairs a SettingsCallback with the camera-recording dialog so the Allow and Deny listeners can
 * reach the callback; dismiss does nothing until dialog is assigned.
 */
package com.uxcam.util;

import android.app.AlertDialog;
import android.content.Context;

import com.uxcam.setting.SettingsCallback;

public class VerificationDialogHolder
{
    public final Context context;
    public final SettingsCallback callback;
    public AlertDialog dialog;

    public VerificationDialogHolder( Context context, SettingsCallback callback )
    {
        this.context = context;
        this.callback = callback;
    }

    public void dismiss()
    {
        if( dialog != null )
        {
            dialog.dismiss();
        }
    }
}
