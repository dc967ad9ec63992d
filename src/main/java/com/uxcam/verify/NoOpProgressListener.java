/*
 * Progress listener for HttpRequest whose onProgress callback does nothing.
 */
package com.uxcam.verify;

final class NoOpProgressListener implements HttpRequest.ProgressListener
{
    @Override
    public final void onProgress()
    {
    }
};
