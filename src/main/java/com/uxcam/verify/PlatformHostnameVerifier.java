/*
 * Hostname verifier that hands each hostname and SSL session to whatever default verifier
 * HttpsURLConnection holds at the moment of the call.
 */
package com.uxcam.verify;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier
{
    @Override
    public final boolean verify( String hostname, SSLSession session )
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify( hostname, session );
    }
};
