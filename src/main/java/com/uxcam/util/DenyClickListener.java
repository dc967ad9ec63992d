/*
 * Dialog button listener that, for whichever button it is set on, calls the holder's
 * SettingsCallback.disable, which sets Config.cameraRecord to false and then stores the settings.
 */
package com.uxcam.util;

import android.content.DialogInterface;

public class DenyClickListener implements DialogInterface.OnClickListener
{
    private final VerificationDialogHolder holder;

    public DenyClickListener( VerificationDialogHolder holder )
    {
        this.holder = holder;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        holder.callback.disable();
    }
}
