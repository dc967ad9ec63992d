/*
 * Opens connections for HttpRequest through URL.openConnection, directly or through a given proxy,
 * and casts each result to HttpURLConnection.
 */
package com.uxcam.verify;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

final class HttpConnectionFactory implements HttpRequest.ConnectionFactory
{
    @Override
    public final HttpURLConnection open( URL url ) throws IOException
    {
        // The cast throws ClassCastException when the URL's protocol handler returns a non-HTTP
        // connection, for example for a file: URL.
        return ( HttpURLConnection ) url.openConnection();
    }

    @Override
    public final HttpURLConnection open( URL url, Proxy proxy ) throws IOException
    {
        return ( HttpURLConnection ) url.openConnection( proxy );
    }
};
