/*
 * Dialog button listener that, for whichever button it is set on, calls the holder's
 * SettingsCallback.enable, which copies the current Config recording settings into preferences.
 */
package com.uxcam.util;

import android.content.DialogInterface;

public class AllowClickListener implements DialogInterface.OnClickListener
{
    private final VerificationDialogHolder holder;

    public AllowClickListener( VerificationDialogHolder holder )
    {
        this.holder = holder;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        holder.callback.enable();
    }
}
