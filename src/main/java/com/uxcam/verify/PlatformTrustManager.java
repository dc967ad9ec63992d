/*
 * X509 trust manager that forwards each client and server chain check to the platform's default
 * X509TrustManager. It fetches that manager again from the default TrustManagerFactory on every
 * call. A failed lookup surfaces as CertificateException, so a caller sees it the same way as a
 * rejected chain.
 */
package com.uxcam.verify;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager
{
    @Override
    public final void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
    {
        platformTrustManager().checkClientTrusted( chain, authType );
    }

    @Override
    public final void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
    {
        platformTrustManager().checkServerTrusted( chain, authType );
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }

    // Certificate checks are left to the platform's default trust manager
    private static X509TrustManager platformTrustManager() throws CertificateException
    {
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init( ( KeyStore ) null );
            // The first X509TrustManager among the factory's managers is the one used.
            for( TrustManager manager : factory.getTrustManagers() )
            {
                if( manager instanceof X509TrustManager )
                {
                    return ( X509TrustManager ) manager;
                }
            }
        }
        catch( GeneralSecurityException e )
        {
            // Wrapping lookup errors keeps them within the CertificateException that both check
            // methods declare.
            throw new CertificateException( e );
        }
        throw new CertificateException( "No default X509TrustManager available" );
    }
};
