/*
 * Reuses the HTTP request logic, but opens clients through HttpsClient with the SSL socket factory
 * of a wrapped HttpsURLConnection, which also supplies the hostname verifier. The TLS session
 * getters need a live client and throw IllegalStateException before connect or after disconnect.
 */
package net.lorrerel.io.http;

import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p>This class provides a HTTPS secure connection by wrapping the NxNHttpURLConnection base.<P/>
 *
 */
class NxNHttpsURLConnectionImpl extends NxNHttpURLConnection 
{
  private final HttpsURLConnection httpsURLConnection;

  public NxNHttpsURLConnectionImpl(URL url, HttpsURLConnection httpsURLConnection) 
  {
    super(url);
    if (httpsURLConnection == null) 
    {
      throw new NullPointerException("httpsURLConnection");
    }
    this.httpsURLConnection = httpsURLConnection;
  }

  @Override
  protected HttpClient createClient() 
    throws IOException 
  {
    // Called from connect via writeHeader, so the socket factory is read from the wrapped
    // connection at connect time.
    return HttpsClient.New(getURL(), getSSLSocketFactory());
  }

  public String getCipherSuite() 
  {
    return getClientFail().getCipherSuite();
  }

  public Certificate[] getLocalCertificates() 
  {
    return getClientFail().getLocalCertificates();
  }

  public Certificate[] getServerCertificates() 
    throws SSLPeerUnverifiedException 
  {
    return getClientFail().getServerCertificates();
  }

  public HostnameVerifier getHostnameVerifier() 
  {
    return this.httpsURLConnection.getHostnameVerifier();
  }

  public SSLSocketFactory getSSLSocketFactory() 
  {
    return this.httpsURLConnection.getSSLSocketFactory();
  }

  private HttpsClient getClientFail()
  {
    HttpsClient client = getClient();
    if (client == null) 
    {
      throw new IllegalStateException("Not yet connected");
    }
    return client;
  }

  @Override
  protected HttpsClient getClient() 
  {
    return (HttpsClient)super.getClient();
  }
}
