/*
 * A single eagerly built session object, shared across the process, holds the verification state:
 * the in-progress flag that startWithKey sets, a status code, the open dialog and the failure
 * listeners.
 */
package com.uxcam;

import com.uxcam.util.VerificationDialogHolder;

import java.util.ArrayList;
import java.util.List;

public class UXCamSession
{
    private static final UXCamSession instance = new UXCamSession();
    public boolean verifying;
    public int verificationStatus;
    public VerificationDialogHolder verificationDialog;
    public final List<UXCam.OnVerificationListener> verificationListeners = new ArrayList<>();

    public static UXCamSession getInstance()
    {
        return instance;
    }
}
