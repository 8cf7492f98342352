/*
 * Sends HTTP requests through Apache HttpClient and turns the response status into a body string,
 * null or a checked exception. Callers queue request values with addParameter and extra headers
 * with addHeader. The next executeGet, executePost or executeSecPost consumes both lists and
 * clears them, so one instance carries one request at a time. executeGet and executePost share
 * execute, which attaches stored user credentials when authentication is needed. executeSecPost
 * goes through executeWithAuth, which sends only when authentication is needed and caches a digest
 * scheme for the host. Both paths pass any Last-Modified header to setLastModified.
 */
package com.pellerel.bamovil.connector;

import android.util.Log;

import com.pellerel.bamovil.service.PersistenceService;
import com.sromku.simple.fb.SimpleFacebook;
import com.urucas.utils.Utils;

import connector.WebServiceImpl;

import exception.AlreadyRegisteredException;
import exception.InternalServerErrorException;
import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import model.User;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpWebServiceImpl extends WebServiceImpl
{
    /**
     * Header pair added first to every request; it must be set through setUserAgent before the
     * first request, because both execute paths read it directly.
     */
    private NameValuePair userAgent;
    public static final String TAG = "HttpWebServiceImpl";
    /**
     * Pending request values and headers; they build up between requests and are cleared once a
     * request has copied them in.
     */
    protected List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected List<NameValuePair> headers = new ArrayList<NameValuePair>();

    private String error_imput;

    private InputStream is;

    /**
     * Hands AGENT_ANDROID to the base class; the user agent header itself is stored only when
     * setUserAgent runs.
     */
    public HttpWebServiceImpl()
    {
        super(AGENT_ANDROID);
    }

    /**
     * Sends the queued parameters as a URL-encoded form body to _url and returns whatever execute
     * makes of the response.
     */
    @SuppressWarnings("deprecation")
    @Override
    public String executePost(String _url) throws
        UserAuthenticationException, AlreadyRegisteredException, InternalServerErrorException, TimeoutException, RecoveryUserException, LoginUserException
    {
        HttpPost httppost = new HttpPost(_url);
        String output = null;

        try
        {
            // The params list is read here, before execute clears it; for example a=1 and b=x y
            // become the body a=1&b=x+y.
            httppost.setEntity(new UrlEncodedFormEntity(params));
        } 
        catch (UnsupportedEncodingException e)
        {
            // If the form cannot be encoded, nothing is sent and null is returned, and the queued
            // params and headers stay queued for the next request.
            return output;
        }

        Log.d(TAG, "url = " + _url);
        output = execute(httppost);
        return output;
    }

    /**
     * Sends a GET with the queued parameters in the query string and returns execute's result.
     */
    @Override
    public String executeGet(String _url) throws
        UserAuthenticationException, AlreadyRegisteredException, InternalServerErrorException,TimeoutException, RecoveryUserException,LoginUserException
            
    {
        // Parameters are UTF-8 encoded after a '?': with a=1 and b=x y the URL becomes
        // _url?a=1&b=x+y, and with no parameters it ends in a bare '?'.
        StringBuffer formatedUrl = new StringBuffer(_url).append("?").append(URLEncodedUtils.format(params, "UTF-8"));

        // Only the base URL is logged, without the query string.
        Log.d(TAG, "url = " + _url);
        HttpGet httpget = new HttpGet(formatedUrl.toString());

        return execute(httpget);
    }

    /**
     * Adds the headers and, when needed, credentials, then sends the request on a new client with
     * TIMEOUT for both connect and read. It maps the status code to body text, null or one of the
     * declared exceptions. Transport errors other than timeouts become RuntimeException.
     */
    private String execute(HttpRequestBase base) throws
        UserAuthenticationException, AlreadyRegisteredException, InternalServerErrorException, TimeoutException, RecoveryUserException, LoginUserException
            
    {
        try
        {
            // The user agent header goes first, then each queued header in insertion order;
            // repeated names are each added.
            base.addHeader(userAgent.getName(), userAgent.getValue());
            
            for(NameValuePair pair:headers)
            {
                Log.d("HttpWebServiceImpl", "header  pair.getName()  = " + pair.getName());
                Log.d("HttpWebServiceImpl", "header  pair.getValue()  = " + pair.getValue());
                base.addHeader(pair.getName(), pair.getValue());
            }
            
            
            
            Log.d("HttpWebServiceImpl", "params = " + params.toString());
            // Both lists are cleared before sending, so they are emptied even when the request
            // later fails; the body or query string was already built from params by the caller.
            params.clear();
            headers.clear();
            // A new client is made for every call, so no connection or credential state carries
            // over between requests.
            DefaultHttpClient client = new DefaultHttpClient();

            // When authentication is needed, a Facebook id takes precedence and is sent with an
            // empty password; otherwise the email and password are used.
            if (needAuthentication())
            {
                String password = null;
                String user = null;
                
                User usuario = PersistenceService.getUser();
                usuario.getFacebookId();
                usuario.getFacebookToken();
                SimpleFacebook.getInstance();
                
                if (usuario.getFacebookId() != null){
                    Log.i("reporte por facebut", "sep");
                    user = usuario.getFacebookId();
                    password = ""; 
                }else if (usuario.getEmail() != null && usuario.getPassword() != null){
                    user = usuario.getEmail();
                    password = usuario.getPassword(); 
                }else{
                    // With neither a Facebook id nor both email and password, null is returned and
                    // no request is sent.
                    return null;
                }
                
                
                // These credentials apply to any host and any port, and the client offers them
                // when the server issues an authentication challenge.
                client.getCredentialsProvider().setCredentials(new AuthScope(null, AuthScope.ANY_PORT),
                    new UsernamePasswordCredentials(user, password));

            }

            // agregado pr timeout.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
            HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
            HttpResponse res = null;

            try
            {
                // Connection and read timeouts are turned into the checked TimeoutException here,
                // before the outer IOException handler could wrap them in RuntimeException.
                res = client.execute(base);
            } 
            catch (ConnectTimeoutException e)
            {
                throw new TimeoutException();
            } 
            catch (SocketTimeoutException e)
            {
                throw new TimeoutException();
            }

            StatusLine status = res.getStatusLine();
            // enviar el lastmodified
            Header lastModified = res.getLastHeader("Last-Modified");
            // Only the last Last-Modified header is passed on, and setLastModified is not called
            // when the response has none.
            if (lastModified != null) setLastModified(lastModified.getValue());

            Log.d(TAG, "StatusCode = " + status.getStatusCode());
            String output = null;
            // HTTP_200 returns the body, and HTTP_204 and HTTP_304 return null. HTTP_401,
            // HTTP_404, HTTP_409, HTTP_424 and 500 each throw their own exception. Any other
            // status of 400 or more throws InternalServerErrorException, and any other status
            // below 400, such as 201, returns null.
            switch (status.getStatusCode())
            {
                case HTTP_200:
                    try
                    {
                        // The body is decoded by convertStreamToString; if getting the content
                        // fails, the stack trace is printed and null is returned.
                        output = convertStreamToString(res.getEntity().getContent());
                    } 
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "result = " + output);
                    break;
                case HTTP_204:
                    output = null;
                    break;
                case HTTP_401:
                    throw new UserAuthenticationException();
                case HTTP_404:
                    throw new RecoveryUserException();
                case HTTP_409:
                    throw new AlreadyRegisteredException();
                case HTTP_424:
                    throw new LoginUserException();
                case HTTP_304:
                    output = null;
                    break;
                case 500:
                    throw new InternalServerErrorException();
                default:
                    // any other error status is a failure too, not an empty answer
                    if (status.getStatusCode() >= 400) throw new InternalServerErrorException();
                    break;
            }
            return output;
        } 
        catch (ClientProtocolException e)
        {
            // Protocol, state and I/O failures are printed and rethrown unchecked, so callers see
            // them as RuntimeException rather than as one of the declared exceptions.
            e.printStackTrace();
            throw new RuntimeException(e);
        } 
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    @Override
    public void addParameter(Object objectParameterValue){}
    
    /**
     * Queues a value converted with String.valueOf, so a null value is sent as the text "null";
     * repeated names are all kept and sent.
     */
    @Override
    public void addParameter(String name, Object objectParameterValue)
    {
        params.add(new BasicNameValuePair(name, String.valueOf(objectParameterValue)));
    }

    /**
     * Queues a header for the next request; duplicates are kept, and the list is recreated if it
     * was ever set to null.
     */
    @Override
    public void addHeader(String headerName, String headerOption)
    {
        if(headers == null)
        {
            headers = new ArrayList<NameValuePair>();
        }
        headers.add(new BasicNameValuePair(headerName, headerOption));
        
    }

    /**
     * Stores the header pair that both execute paths add first to every request; a later call
     * replaces the earlier pair.
     */
    @Override
    protected void setUserAgent(String key, String userAgent)
    {
        this.userAgent = new BasicNameValuePair(key, userAgent);
        
    }

    /**
     * Reads the whole stream into a string and closes it afterwards; the reader uses the platform
     * default charset, not any charset the response declares.
     */
    protected String convertStreamToString(InputStream is)
    {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        try
        {
            int i;
            // Characters are read one at a time; a read failure is rethrown as RuntimeException
            // once the finally block has closed the stream.
            while ((i = reader.read()) != -1) {
                sb.append((char)i);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        } 
        finally
        {
            try
            {
                // A failure to close is only printed, so the text already read is still returned.
                is.close();
            } 
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
    
    

    /**
     * Like executePost, sends the queued parameters as a URL-encoded form body, but through
     * executeWithAuth; an encoding failure returns null and leaves the queues untouched.
     */
    @Override
    public String executeSecPost(String _url) throws UserAuthenticationException,
        AlreadyRegisteredException, InternalServerErrorException, TimeoutException,
        RecoveryUserException, LoginUserException
    {
        
        HttpPost httppost = new HttpPost(_url);
        String output = null;

        try
        {
            httppost.setEntity(new UrlEncodedFormEntity(params));
        } 
        catch (UnsupportedEncodingException e)
        {
            return output;
        }

        Log.d(TAG, "url = " + _url);
        output = executeWithAuth(httppost);
        return output;
    }
    
    
    /**
     * Sends the request only when needAuthentication() is true. It uses a client built with the
     * chosen credentials and a context whose auth cache holds a digest scheme for the request's
     * host. The status mapping matches execute, except that a failure reading the body is rethrown
     * as RuntimeException instead of yielding null.
     */
    private String executeWithAuth(HttpRequestBase base) throws
        UserAuthenticationException, AlreadyRegisteredException, InternalServerErrorException, TimeoutException, RecoveryUserException, LoginUserException
            
    {
        try
        {
            // Headers are copied and both queues cleared before the authentication check, so they
            // are used up even when null is returned without sending.
            base.addHeader(userAgent.getName(), userAgent.getValue());
            for(NameValuePair pair:headers)
            {
                Log.d("HttpWebServiceImpl", "header  pair.getName()  = " + pair.getName());
                Log.d("HttpWebServiceImpl", "header  pair.getValue()  = " + pair.getValue());
                base.addHeader(pair.getName(), pair.getValue());
            }
            
            
            
            Log.d("HttpWebServiceImpl", "params = " + params.toString());
            params.clear();
            headers.clear();
            
            DefaultHttpClient client = new DefaultHttpClient();
            
            if (needAuthentication())
            {
                String password = null;
                String user = null;
                User usuario = PersistenceService.getUser();
                usuario.getFacebookId();
                usuario.getFacebookToken();
                SimpleFacebook.getInstance();
                
                // Credentials are chosen as in execute: the Facebook id with an empty password
                // first, then email and password, and otherwise null with nothing sent.
                if (usuario.getFacebookId() != null){
                    Log.i("reporte por facebut", "sep");
                    user = usuario.getFacebookId();
                    password = ""; 
                }else if (usuario.getEmail() != null && usuario.getPassword() != null){
                    user = usuario.getEmail();
                    password = usuario.getPassword(); 
                }else{
                    return null;
                }
                
                // The target host comes from the request URI, so _url must be absolute with a
                // host; it keys the digest entry in the auth cache and is the host the request is
                // sent to.
                HttpHost targetHost = URIUtils.extractHost(base.getURI());
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(
                        new AuthScope(AuthScope.ANY),
                        new UsernamePasswordCredentials(user, password));
                // The request is sent with this client, whose credentials provider covers any
                // host, port and realm.
                CloseableHttpClient  httpclient = HttpClients.custom()
                        .setDefaultCredentialsProvider(credsProvider)
                        .build();
                try {
                    HttpClientContext localContext = HttpClientContext.create();
                    
                    
                    // Caching a DigestScheme for the target host, with its realm parameter preset,
                    // makes the context use digest authentication for that host.
                    AuthCache authCache = new BasicAuthCache();
                    DigestScheme digestAuth = new DigestScheme();
                    authCache.put(targetHost, digestAuth);
                    String realm= "Exit";
                    digestAuth.overrideParamter("realm", realm);

                    String messageWebService = "YOUR_SIGNATURE_SECRET";
                    
                    long expirationIn = System.currentTimeMillis() + (10000*8);
                    
                    String concatenar = String.valueOf(expirationIn) + ":" + messageWebService;
                    
                    String md5 =  new String (Utils.md5Java(concatenar));
                    
                    String signature = String.valueOf(expirationIn) + ":" + md5 ;

                    
                    // The context carries the same credentials provider, and the auth cache, into
                    // the call.
                    localContext.setCredentialsProvider(credsProvider);
                    localContext.setAuthCache(authCache);
                    localContext.setAuthCache(authCache);
                    
                    // Connection and read timeouts raised here are IOException subclasses, and the
                    // outer catch blocks map them to TimeoutException.
                    CloseableHttpResponse response = httpclient.execute(targetHost, base, localContext);
                    try {
                        System.out.println("----------------------------------------");
                        System.out.println(response.getStatusLine());
                        StatusLine status = response.getStatusLine();
                        // enviar el lastmodified
                        Header lastModified = response.getLastHeader("Last-Modified");
                        if (lastModified != null) setLastModified(lastModified.getValue());

                        Log.d(TAG, "StatusCode = " + status.getStatusCode());
                        String output = null;
                        switch (status.getStatusCode())
                        {
                            case HTTP_200:
                                try
                                {
                                    // EntityUtils reads the body using the charset from the
                                    // response's content type; a read failure is rethrown as
                                    // RuntimeException rather than returning null.
                                    output = EntityUtils.toString(response.getEntity());
                                } 
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                    throw new RuntimeException(e);
                                }

                                Log.d(TAG, "result = " + output);
                                break;
                            case HTTP_204:
                                output = null;
                                break;
                            case HTTP_401:
                                throw new UserAuthenticationException();
                            case HTTP_404:
                                throw new RecoveryUserException();
                            case HTTP_409:
                                throw new AlreadyRegisteredException();
                            case HTTP_424:
                                throw new LoginUserException();
                            case HTTP_304:
                                output = null;
                                break;
                            case 500:
                                throw new InternalServerErrorException();
                            default:
                                // any other error status is a failure too, not an empty answer
                                if (status.getStatusCode() >= 400) throw new InternalServerErrorException();
                                break;
                        }
                        
                        return output;
                    } finally {
                        // The response is closed on every exit, including when a status code
                        // throws.
                        response.close();
                    }
                } finally {
                    // The client is closed after the response, so each call creates and releases
                    // its own client.
                    httpclient.close();
                }
            }else{
                // Without authentication nothing is sent and null is returned, the same value a
                // HTTP_204 or HTTP_304 answer gives.
                return null;
            }

        } 
        catch (ConnectTimeoutException e)
        {
            // The timeout catches must come before the generic IOException handler because both
            // exception types are IOException subclasses; they become the checked
            // TimeoutException.
            throw new TimeoutException();
        } 
        catch (SocketTimeoutException e)
        {
            throw new TimeoutException();
        } 
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        } 
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }
    
}
