/*
 * Robolectric test that brings MainActivity up and checks that its WebView loaded the packaged
 * start page, that an xml resource named config exists and that the packaged page contains the
 * app's title.
 */
package com.tallador.paincompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{
    @Test
    public void startsAndLoadsThePackagedLaunchPage() throws Exception
    {
        // setup runs create, start, resume and visible, so the page load has been requested before
        // the asserts.
        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // CordovaActivity gives its WebView the id 100.
        WebView webView = activity.findViewById( 100 );
        assertEquals( "file:///android_asset/www/index.html", shadowOf( webView ).getLastLoadedUrl() );
        // getIdentifier gives 0 when no resource has that name and type.
        assertNotEquals( 0, activity.getResources().getIdentifier( "config", "xml", activity.getPackageName() ) );
        try( InputStream page = activity.getAssets().open( "www/index.html" ) )
        {
            assertTrue( new String( page.readAllBytes(), StandardCharsets.UTF_8 ).contains( "Pain Companion" ) );
        }
    }
}
