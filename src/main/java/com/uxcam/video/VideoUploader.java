/*
 * Builds a multipart/form-data body by hand, Config's storage fields first and the file part last,
 * and posts it to Config.s3Url from an AsyncTask. Success means the returned status code equals
 * the success_action_status field.
 */
package com.uxcam.video;

import android.content.Context;
import android.os.AsyncTask;

import com.uxcam.datamodel.Config;
import com.uxcam.util.Logger;
import com.uxcam.verify.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Posts the session's video, off the main thread, as a form upload to the storage URL and with
 * the fields that the verification server sent.
 */
public class VideoUploader extends AsyncTask<File, Void, Void>
{
    /**
     * An AsyncTask runs only once, so each upload needs a new VideoUploader, since a second
     * execute throws IllegalStateException; a missing file starts nothing.
     */
    public void upload( Context context, File file )
    {
        if( file.exists() )
        {
            execute( file );
        }
    }

    @Override
    protected Void doInBackground( File... files )
    {
        try
        {
            post( files[ 0 ] );
        }
        catch( IOException e )
        {
            // Failures are only logged; nothing is retried or reported to the caller.
            Logger.log( e );
        }
        return null;
    }

    private static void post( File file ) throws IOException
    {
        // key places the upload under the app id, e.g. app-upload/video.mp4; a null Config value
        // is sent as the text null.
        String[][] fields = {
                { "key", Config.appId + "/" + file.getName() },
                { "acl", Config.s3Acl },
                { "success_action_status", Config.s3SuccessActionStatus },
                { "policy", Config.s3Policy },
                { "X-amz-algorithm", Config.s3Algorithm },
                { "X-amz-credential", Config.s3Credential },
                { "X-amz-date", Config.s3Date },
                { "X-amz-expires", Config.s3Expires },
                { "X-amz-signature", Config.s3Signature } };
        // The boundary must not occur in the data; the nanoTime suffix makes a clash unlikely.
        String boundary = "UXCam" + System.nanoTime();
        StringBuilder head = new StringBuilder();
        for( String[] field : fields )
        {
            // Each part is --boundary, CRLF, a Content-Disposition header, a blank line, the value
            // and CRLF.
            head.append( "--" ).append( boundary ).append( "\r\nContent-Disposition: form-data; name=\"" )
                    .append( field[ 0 ] ).append( "\"\r\n\r\n" ).append( field[ 1 ] ).append( "\r\n" );
        }
        head.append( "--" ).append( boundary ).append( "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" )
                .append( file.getName() ).append( "\"\r\nContent-Type: video/mp4\r\n\r\n" );
        // Head, file bytes and the closing --boundary-- line are read in turn as one stream; a
        // file gone since upload checked it throws FileNotFoundException, which doInBackground
        // logs.
        InputStream body = new SequenceInputStream(
                new SequenceInputStream( new ByteArrayInputStream( head.toString().getBytes( StandardCharsets.UTF_8 ) ), new FileInputStream( file ) ),
                new ByteArrayInputStream( ( "\r\n--" + boundary + "--\r\n" ).getBytes( StandardCharsets.UTF_8 ) ) );
        HttpRequest request = HttpRequest.create( Config.s3Url ).send( "multipart/form-data; boundary=" + boundary, body );
        // The storage answers with the success_action_status that it was given.
        boolean uploaded = String.valueOf( request.getResponseCode() ).equals( fields[ 2 ][ 1 ] );
        request.disconnect();
        Logger.log( "VideoUploader", uploaded ? "Video uploaded" : "Video upload failed: " + request.getResponseBody() );
    }
}
