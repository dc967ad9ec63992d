/*
 * Stand-in for the verification service and its video storage, which can't be had here. JDK only.
 * Run: java -Djavax.net.ssl.keyStore=target/verify.p12 -Djavax.net.ssl.keyStorePassword=changeit stubs/VerifyService.java
 * POST /webservices/v3/verifyapp answers for the app keys of stubs/apps.properties;
 * POST /upload stores a signed form upload under its key in target/uploads.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/**
 * Serves two HTTPS endpoints on port 443 from one object. verify looks up the form's app_key in
 * the loaded properties and answers with that entry's JSON, extended by verify_status, an
 * app_device_id, endpoint URLs and an s3 block whose policy it signs. upload parses a multipart
 * body, recomputes that signature and writes the file part under storage at its key. The secret is
 * drawn fresh at construction, so only signatures from the same running service match.
 */
public class VerifyService
{
    static final String HOST = "https://api.verify.example";
    private final Properties apps = new Properties();
    private final byte[] secret = new byte[ 32 ];
    final Path storage;

    VerifyService( Path registry, Path storage ) throws IOException
    {
        try( FileReader reader = new FileReader( registry.toFile() ) )
        {
            apps.load( reader );
        }
        new SecureRandom().nextBytes( secret );
        this.storage = storage;
    }

    public static void main( String[] args ) throws Exception
    {
        start( Path.of( "stubs/apps.properties" ), Path.of( "target/uploads" ) );
    }

    public static HttpsServer start( Path registry, Path storage ) throws Exception
    {
        VerifyService service = new VerifyService( registry, storage );
        HttpsServer server = HttpsServer.create( new InetSocketAddress( 443 ), 0 );
        server.setHttpsConfigurator( new HttpsConfigurator( SSLContext.getDefault() ) );
        server.createContext( "/webservices/v3/verifyapp", exchange -> service.verify( exchange ) );
        server.createContext( "/upload", exchange -> service.upload( exchange ) );
        server.start();
        return server;
    }

    /** Each device of an app keeps one id. */
    public static String appDeviceId( String appId, String deviceId )
    {
        return UUID.nameUUIDFromBytes( ( appId + "/" + deviceId ).getBytes( StandardCharsets.UTF_8 ) ).toString();
    }

    private void verify( HttpExchange exchange ) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        for( String pair : new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ).split( "&" ) )
        {
            String[] parts = pair.split( "=", 2 );
            form.put( URLDecoder.decode( parts[ 0 ], StandardCharsets.UTF_8 ),
                    parts.length > 1 ? URLDecoder.decode( parts[ 1 ], StandardCharsets.UTF_8 ) : "" );
        }
        String app = apps.getProperty( form.getOrDefault( "app_key", "" ) );
        if( app == null )
        {
            answer( exchange, 200, "{\"verify_status\":false,\"log\":\"App key is not registered\"}" );
            return;
        }
        if( app.isEmpty() )
        {
            answer( exchange, 200, "{\"verify_status\":false}" );
            return;
        }
        String appId = app.replaceAll( "(?s).*\"app_id\":\"([^\"]*)\".*", "$1" );
        String policy = Base64.getEncoder().encodeToString( ( "{\"bucket\":\"" + appId + "\",\"expiration\":\""
                + Instant.now().plusSeconds( 3600 ) + "\"}" ).getBytes( StandardCharsets.UTF_8 ) );
        String date = Instant.now().toString();
        answer( exchange, 200, app.substring( 0, app.lastIndexOf( '}' ) )
                + ",\"verify_status\":true,\"app_device_id\":\"" + appDeviceId( appId, form.get( "device_id" ) )
                + "\",\"domain\":\"" + HOST + "\",\"device_url\":\"" + HOST + "/device\",\"session_url\":\"" + HOST + "/session\""
                + ",\"s3\":{\"url\":\"" + HOST + "/upload\",\"acl\":\"private\",\"success_action_status\":\"201\""
                + ",\"policy\":\"" + policy + "\",\"X-amz-algorithm\":\"HMAC-SHA256\",\"X-amz-credential\":\"" + appId
                + "\",\"X-amz-date\":\"" + date + "\",\"X-amz-expires\":\"3600\",\"X-amz-signature\":\"" + sign( policy ) + "\"}}" );
    }

    /** A multipart form upload whose signature matches its policy is stored under its key. */
    private void upload( HttpExchange exchange ) throws IOException
    {
        String type = exchange.getRequestHeaders().getFirst( "Content-Type" );
        String boundary = "--" + type.substring( type.indexOf( "boundary=" ) + 9 );
        // ISO-8859-1 keeps one char a byte, so the file's bytes come back unchanged.
        String body = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1 );
        Map<String, String> form = new HashMap<>();
        for( String part : body.split( boundary ) )
        {
            int start = part.indexOf( "\r\n\r\n" );
            int name = part.indexOf( "name=\"" );
            if( start > 0 && name > 0 )
            {
                form.put( part.substring( name + 6, part.indexOf( '"', name + 6 ) ), part.substring( start + 4, part.length() - 2 ) );
            }
        }
        String policy = form.get( "policy" );
        // Unlike S3, which also rejects a policy past its expiration or a form that breaks its
        // conditions, this checks only the signature and that a file part is present.
        if( policy == null || !sign( policy ).equals( form.get( "X-amz-signature" ) ) || form.get( "file" ) == null )
        {
            answer( exchange, 403, "Signature does not match" );
            return;
        }
        Path file = storage.resolve( form.get( "key" ) );
        Files.createDirectories( file.getParent() );
        Files.write( file, form.get( "file" ).getBytes( StandardCharsets.ISO_8859_1 ) );
        answer( exchange, Integer.parseInt( form.getOrDefault( "success_action_status", "204" ) ), "" );
    }

    private String sign( String policy )
    {
        try
        {
            Mac mac = Mac.getInstance( "HmacSHA256" );
            mac.init( new SecretKeySpec( secret, "HmacSHA256" ) );
            return HexFormat.of().formatHex( mac.doFinal( policy.getBytes( StandardCharsets.UTF_8 ) ) );
        }
        catch( GeneralSecurityException e )
        {
            throw new IllegalStateException( e );
        }
    }

    private static void answer( HttpExchange exchange, int status, String body ) throws IOException
    {
        byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
        exchange.sendResponseHeaders( status, bytes.length == 0 ? -1 : bytes.length );
        try( OutputStream output = exchange.getResponseBody() )
        {
            output.write( bytes );
        }
    }
}
