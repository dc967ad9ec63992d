/*
 * Wraps one HttpURLConnection fixed to POST and, for HTTPS, installs a TLS context whose
 * certificate and hostname checks defer to the platform defaults. Callers create a request, send
 * one body, call getResponseCode, read getResponseBody, then disconnect; reading the body before
 * getResponseCode gives null. Both the request body and the response pass through StreamCopier,
 * which is handed this request.
 */
package com.uxcam.verify;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * A POST request: its body is sent by withParams or send, and getResponseCode reads the whole
 * response, so the body stays available after disconnect.
 */
public class HttpRequest
{
    interface ConnectionFactory
    {
        HttpURLConnection open( URL url ) throws IOException;

        HttpURLConnection open( URL url, Proxy proxy ) throws IOException;
    }

    interface ProgressListener
    {
        void onProgress();
    }

    abstract static class CloseableCallable
    {
        private final Closeable closeable;
        private final boolean flush;

        CloseableCallable( Closeable closeable, boolean flush )
        {
            this.closeable = closeable;
            this.flush = flush;
        }

        abstract Object call() throws IOException;

        /**
         * Runs call and then, whether it returned or threw, flushes if asked and closes; an
         * exception from flush or close replaces one thrown by call.
         */
        final Object run() throws IOException
        {
            try
            {
                return call();
            }
            finally
            {
                // Flushing requires closeable to be a Flushable, otherwise the cast throws
                // ClassCastException.
                if( flush )
                {
                    ( ( Flushable ) closeable ).flush();
                }
                closeable.close();
            }
        }
    }

    int bufferSize = 8192;
    long totalWritten;
    ProgressListener progressListener = new NoOpProgressListener();
    private final HttpURLConnection connection;
    /**
     * Null until getResponseCode runs; then the whole response or error body, or an empty string
     * when there was none.
     */
    private String responseBody;

    private HttpRequest( String url ) throws IOException
    {
        // A malformed url throws MalformedURLException, an IOException, out of create.
        connection = new HttpConnectionFactory().open( new URL( url ) );
        connection.setRequestMethod( "POST" );
        if( connection instanceof HttpsURLConnection )
        {
            try
            {
                SSLContext sslContext = SSLContext.getInstance( "TLS" );
                // Null key managers and a null random source make init fall back to the providers'
                // defaults.
                sslContext.init( null, new TrustManager[] { new PlatformTrustManager() }, null );
                ( ( HttpsURLConnection ) connection ).setSSLSocketFactory( sslContext.getSocketFactory() );
                ( ( HttpsURLConnection ) connection ).setHostnameVerifier( new PlatformHostnameVerifier() );
            }
            catch( GeneralSecurityException e )
            {
                throw new IOException( e );
            }
        }
    }

    public static HttpRequest create( String url ) throws IOException
    {
        return new HttpRequest( url );
    }

    /**
     * Joins key=value pairs with &, each side made a string with String.valueOf and URL-encoded as
     * UTF-8, in the map's iteration order; for example {app_key: a b, x: null} gives
     * app_key=a+b&x=null, and an empty map sends an empty body.
     */
    public HttpRequest withParams( Map params ) throws IOException
    {
        StringBuilder form = new StringBuilder();
        for( Object entry : params.entrySet() )
        {
            Map.Entry param = ( Map.Entry ) entry;
            form.append( form.length() == 0 ? "" : "&" )
                    .append( URLEncoder.encode( String.valueOf( param.getKey() ), "UTF-8" ) ).append( '=' )
                    .append( URLEncoder.encode( String.valueOf( param.getValue() ), "UTF-8" ) );
        }
        return send( "application/x-www-form-urlencoded",
                new ByteArrayInputStream( form.toString().getBytes( StandardCharsets.UTF_8 ) ) );
    }

    public HttpRequest send( String contentType, InputStream body ) throws IOException
    {
        connection.setDoOutput( true );
        // Output mode and the header must come before getOutputStream, which opens the connection,
        // after which request settings can no longer change.
        connection.setRequestProperty( "Content-Type", contentType );
        OutputStream output = connection.getOutputStream();
        new StreamCopier( this, output, true, body, output ).run();
        body.close();
        return this;
    }

    public int getResponseCode() throws IOException
    {
        int code = connection.getResponseCode();
        // Codes of 400 and up are read from the error stream, which may be null when the server
        // sent no body, leaving responseBody empty; a 403 carrying the text Signature does not
        // match keeps that text.
        InputStream input = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if( input != null )
        {
            new StreamCopier( this, input, false, input, output ).run();
        }
        responseBody = output.toString( "UTF-8" );
        return code;
    }

    public void connect() throws IOException
    {
        connection.connect();
    }

    public void disconnect()
    {
        connection.disconnect();
    }

    public String getResponseBody()
    {
        return responseBody;
    }
}
