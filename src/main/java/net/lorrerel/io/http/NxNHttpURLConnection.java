/*
 * Sends HTTP/1.1 requests over an HttpClient by writing the request line and headers itself, then
 * parses the response header into an HttpHeader. A request body goes one of three ways: buffered
 * in memory and sent with Content-Length by connect(), streamed with a fixed length, or streamed
 * in chunks. The two streaming modes connect as soon as getOutputStream is called. getInputStream
 * closes any output, connects, reads the header, and wraps the body in a stream chosen from
 * Transfer-Encoding or Content-Length inside a KeepAliveStream. disconnect then uses how much was
 * read, and the response headers, to decide whether to close the HttpClient or apply keep-alive
 * limits and call finished().
 */
package net.lorrerel.io.http;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.StreamUtilities;

/**
 * <p>This class replaces the java.net.HttpURLConnection class and with added features
 * adds eXtended functionality to the set of default methods.</p>
 * 
 */
public class NxNHttpURLConnection extends HttpURLConnection implements HttpURLConnectionEx
{
  /*
   * Constants
   */
  private static final Logger LOG = Logger.getLogger(NxNHttpURLConnection.class.getName());
  
  //Enable chunked output be default. Default is off
  private static final boolean DEFAULT_ALLOW_CHUNKED_OUTPUT = Configuration.getInstance().getBoolean("net.lorrerel.JXDK.http.HttpURLConnection.allowChunkedOutput", false);
  /**
   * Chunk size used when chunked output is on by default, and also when setChunkedStreamingMode
   * gets zero or a negative value.
   */
  private static final int DEFAULT_CHUNK_SIZE = Configuration.getInstance().getInt("net.lorrerel.JXDK.http.DefaultChunkSize", 8 * 1024);
  
  /**
   * Header lookup in getRequestProperty ignores case, but put stores keys exactly as given.
   */
  private Map<String,String> requestProperties = new HashMap<String,String>();
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  /**
   * In-memory body buffer, set only when neither streaming mode is active; outputStream then
   * refers to the same object, which is how the other methods recognise buffered mode.
   */
  private ByteArrayOutputStream poster = null;
  /**
   * The first IOException from getInputStream is kept and rethrown on every later call, so a
   * failed response is not read again.
   */
  private IOException storedException = null;
  private HttpClient httpClient = null;
  /**
   * Sentinel compared by identity in readHeader, so the response header is parsed at most once.
   */
  private HttpHeader header = HttpHeader.EMPTY_HEADER;
  /**
   * When set, disconnect closes the client instead of offering it for reuse.
   */
  private boolean forceDisconnect = false;

  public NxNHttpURLConnection(URL url) 
  {
    super(url);
    if (url == null) 
    {
      throw new NullPointerException("url");
    }
    // A chunkLength of -1 means chunked streaming is off.
    chunkLength = DEFAULT_ALLOW_CHUNKED_OUTPUT ? DEFAULT_CHUNK_SIZE : -1;
  }

  @Override
  public String getRequestProperty(String key) 
  {
    // Linear case-insensitive scan; if several keys differ only in case, whichever the HashMap
    // yields first is returned.
    for (String currentKey : this.requestProperties.keySet()) 
    {
      if (currentKey.equalsIgnoreCase(key)) 
      {
        return this.requestProperties.get(currentKey);
      }
    }
    return null;
  }

  @Override
  public void setRequestProperty(String key, String value) 
  {
    if (connected) 
    {
      throw new IllegalAccessError("Already connected");
    }
    this.requestProperties.put(key, value);
  }

  @Override
  public void addRequestProperty(String key, String value) 
  {
    if (connected) 
    {
      throw new IllegalAccessError("Already connected");
    }
    this.requestProperties.put(key, value);
  }

  @Override
  public void setChunkedStreamingMode(int chunklen) 
  {
    if (connected) 
    {
      throw new IllegalStateException("Can't set streaming mode: already connected");
    }
    // With the default configuration, 0 becomes 8192, while 4096 stays 4096.
    chunkLength = (chunklen <= 0) ? DEFAULT_CHUNK_SIZE : chunklen;
  }

  @Override
  public void setFixedLengthStreamingMode(int contentLength) 
  {
    if (connected) 
    {
      throw new IllegalStateException("Already connected");
    }
    if (contentLength < 0) 
    {
      throw new IllegalArgumentException("invalid content length " + contentLength);
    }
    // Zero is accepted here, but getOutputStream only checks for a value above zero, so a length
    // of 0 falls through to chunked or buffered mode.
    fixedContentLength = contentLength;
  }  

  @Override
  public synchronized OutputStream getOutputStream() throws IOException 
  {
    try 
    {
      if (!this.doOutput) 
      {
        throw new ProtocolException("cannot write to a URLConnection if doOutput=false - call setDoOutput(true)");
      }
      
      // Asking for output on a GET turns the request into a POST.
      if (this.method.equals("GET")) 
      {
        setRequestMethod("POST");
      }
      
      //As this can be any protocol, and this can be quite confusing, throw an exception if the method can't do output.
      if (!("POST".equals(this.method) || "PUT".equals(this.method)) && "http".equals(url.getProtocol())) 
      {
        // The check runs only when the URL scheme is exactly "http", so other schemes such as
        // https skip it.
        throw new ProtocolException("HTTP method " + this.method + " doesn't support output");
      }

      // A non-null client means connect already ran; after that the stream is handed out again
      // only in a streaming mode and only before input is requested. For example, a buffered body
      // followed by connect() leaves outputStream == poster, so this throws.
      if (this.httpClient != null && (this.inputStream != null || this.outputStream == null || this.outputStream == this.poster)) 
      {
        throw new ProtocolException("Cannot write output after reading input.");
      }
      
      if (this.outputStream == null) 
      {
        // Fixed length wins when both modes are set, e.g. fixed 100 with chunk 8192 yields an
        // HttpOutputStream limited to 100 bytes; connecting first sends the headers before any
        // body bytes.
        if (fixedContentLength > 0) 
        {
          connect();
          this.outputStream = new HttpOutputStream(this.httpClient.getOutputStream(), fixedContentLength);
        }
        else if (chunkLength > 0) 
        {
          connect();
          this.outputStream = new ChunkedHttpOutputStream(this.httpClient.getOutputStream(), chunkLength);
        }
        else 
        {
          // Nothing is sent yet; connect() later needs the complete buffer to compute
          // Content-Length.
          this.poster = new ByteArrayOutputStream();
          this.outputStream = this.poster;
        }
      }
      return this.outputStream;
    }
    catch (RuntimeException re)
    {
      // No forced close here; when no client exists yet, disconnect does nothing beyond clearing
      // the field.
      disconnect();
      throw re;
    }
    catch (IOException e) 
    {
      //An exception occurred while writing the HTTP request, force a disconnect, in order to avoid trying to reuse this connection later.
      this.forceDisconnect = true;
      disconnect();
      throw e;
    }
  }

  @Override
  public synchronized InputStream getInputStream() throws IOException 
  {
    if (this.storedException != null) 
    {
      throw this.storedException;
    }

    try 
    {
      if (this.inputStream == null) 
      {
        if (this.outputStream != null) 
        {
          // An unfilled fixed-length body means the server is still waiting for bytes, so the
          // connection is marked for closing and reading is refused.
          this.forceDisconnect = outputStreamForcesDisconnect();
          if (this.forceDisconnect) 
          {
            throw new IOException("Not all data written to output stream.");
          }
          // In buffered mode this closes the ByteArrayOutputStream, which has no effect; connect()
          // below still sends its bytes.
          this.outputStream.close();
        }
        // Returns at once in the streaming modes; otherwise it sends the header and the buffered
        // body.
        connect();
        readHeader();
        // HEAD and TRACE get an empty body stream of length 0, whatever the headers say.
        if (!this.method.equals("HEAD") && !this.method.equals("TRACE")) 
        {
          String transferCoding = this.header.getHeaderField("Transfer-Encoding");
          // Chunked encoding takes precedence over Content-Length.
          if ((transferCoding != null) && (transferCoding.equalsIgnoreCase("chunked"))) 
          {
            this.inputStream = new ChunkedHttpInputStream(this.httpClient.getInputStream());
          }
          else 
          {
            String contentLength = this.header.getHeaderField("Content-Length");
            if (contentLength == null) 
            {
              // Without a length, the body runs to the end of the raw stream; forcesDisconnect
              // then reports that the client cannot be reused.
              this.inputStream = this.httpClient.getInputStream();
            }
            else 
            {
              this.inputStream = new HttpInputStream(this.httpClient.getInputStream(), Long.parseLong(contentLength));
            }
          }
        }
        else 
        {
          this.inputStream = new HttpInputStream(this.httpClient.getInputStream(), 0L);
        }
        // disconnect unwraps this via getInner to check how much of the body was consumed.
        this.inputStream = new KeepAliveStream(this, this.inputStream);
        // inputStream is assigned before this call, so a reentrant getInputStream call made while
        // the status is derived returns the stream instead of reading again. The stream stays set
        // on an error status, which is what lets getErrorStream return it.
        int responseCode = getResponseCode();
        if (responseCode >= 300) 
        {
          // A 404 becomes FileNotFoundException; other codes of 300 and above become a plain
          // IOException.
          if (responseCode == HTTP_NOT_FOUND) 
          {
            throw new FileNotFoundException(getURL().toString());
          }
          if (this.responseMessage != null) 
          {
            throw new IOException("Server response: " + responseCode + " " + this.responseMessage);
          }
          throw new IOException("Server response: " + responseCode);
        }
      }
      return this.inputStream;
    }
    catch (IOException ex)
    {
      this.storedException = ex;      
      throw ex;
    }
    catch (Error er)
    {
      // Any Error, including an AssertionError, is rethrown wrapped in a RuntimeException and is
      // not stored.
      throw new RuntimeException(er);
    }
  }

  @Override
  public InputStream getErrorStream() 
  {
    // Returns a stream only after a status of 300 or more has been read and the body stream has
    // been built.
    if (this.connected && (this.responseCode >= 300) && (this.inputStream != null)) 
    {
      return this.inputStream;
    }
    return null;
  }

  /**
   * Header getters run the whole request, and failures are only logged at FINEST. For a 404,
   * getInputStream throws but the header is already parsed, so its fields stay readable; if
   * connecting failed, EMPTY_HEADER is returned.
   */
  private HttpHeader getHeaderNoException() 
  {
    try 
    {
      getInputStream();
    }
    catch (IOException ex) 
    {
      LOG.log(Level.FINEST, "Exception swallowed during getHeader", ex);
    }
    return this.header;
  }

  @Override
  public String getHeaderFieldKey(int index) 
  {
    return getHeaderNoException().getHeaderFieldKey(index);
  }

  @Override
  public String getHeaderField(int index) 
  {
    return getHeaderNoException().getHeaderField(index);
  }

  @Override
  public String getHeaderField(String name) 
  {
    return getHeaderNoException().getHeaderField(name);
  }

  @Override
  public Map<String,List<String>> getHeaderFields() 
  {
    return getHeaderNoException().toMap();
  }

  /**
   * Unlike the getters above, this propagates the failure, so a status of 300 or more throws
   * instead of returning the header.
   */
  public HttpHeader getHeader()
    throws IOException
  {
    getInputStream();
    return this.header;
  }

  @Override
  public synchronized void connect() 
    throws IOException 
  {
    // Repeat calls are no-ops, e.g. getInputStream after a streaming getOutputStream.
    if (this.connected) 
    {
      return;
    }
    try 
    {
      // Creates httpClient and already sets connected.
      writeHeader();
      OutputStream httpOut = this.httpClient.getOutputStream();
      if ((this.doOutput) && (this.poster != null))
      {
        byte[] content = this.poster.toByteArray();   
        
        //Calculate the optimal buffer size to use.
        int blockSize = StreamUtilities.getOptimalBufferSize();
        
        // Writes in blocks, e.g. 20000 bytes with a block size of 8192 go out as 8192, 8192, then
        // 3616.
        for (int i = 0; i < content.length; i += blockSize) 
        {
          int remainingBytes = content.length - i;
          httpOut.write(content, i, Math.min(blockSize, remainingBytes));
        }
      }
      this.connected = true;
    }
    catch (IOException ex) 
    {
      // After any I/O failure the client is treated as unusable and closed.
      this.forceDisconnect = true;
      disconnect();
      throw ex;
    }
  }

  @Override
  public synchronized void disconnect() 
  {
    try 
    {
      if (this.httpClient != null) 
      {  
        if (!this.forceDisconnect) 
        {
          // When no body was read, the socket still holds unread response data, so reuse is not
          // possible.
          if (this.inputStream == null) 
          {
            this.forceDisconnect = true;
            LOG.log(Level.FINE, "HttpURLConnection: forcing disconnect because no data was read from the input stream");
          } 
          else if ((this.inputStream instanceof KeepAliveStream)) 
          {
            InputStream innerInputStream = ((KeepAliveStream)this.inputStream).getInner();
            // A length-limited body allows reuse only if every byte was consumed; any other inner
            // stream is closed here, and reuse is left to forcesDisconnect.
            if ((innerInputStream instanceof HttpInputStream)) 
            {
              if (!((HttpInputStream)innerInputStream).isAllDataRead()) 
              {
                this.forceDisconnect = true;
                LOG.log(Level.FINE, "HttpURLConnection: forcing disconnect because not all data was read from the input stream");
              }
            }
            else 
            {
              innerInputStream.close();
            }
          }
        }
        if (this.forceDisconnect || forcesDisconnect()) 
        {
          this.httpClient.close();
        }
        else 
        {
          // Keep-alive limits from the server are applied before the client is released.
          configureKeepAlive();
          this.httpClient.finished();
        }
      }
    }
    catch (IOException e)
    {
      LOG.log(Level.FINE, "Exception during disconnect", e);
    }
    // Cleared in every case, so a second disconnect does nothing and getClient returns null.
    this.httpClient = null;
  }

  /**
   * For "timeout=5, max=100", the reuse count becomes 100 and the timeout 5*1000/2 = 2500; a
   * negative timeout is clamped to 0. An element without '=' makes substring throw, ending the
   * parse, but values already read are still applied.
   */
  private void configureKeepAlive() 
  {
    String keepAliveHeader = this.header.getHeaderField("Keep-Alive");
    
    if (keepAliveHeader != null) 
    {
      int count = -1;
      long timeout = -1L;
      try 
      {
        StringTokenizer tokenizer = new StringTokenizer(keepAliveHeader, ",");
        while (tokenizer.hasMoreTokens()) 
        {
          String element = tokenizer.nextToken();
          int equalSign = element.indexOf('=');          
          String name = element.substring(0, equalSign).trim();
          String value = element.substring(equalSign + 1).trim();
          if (name.equalsIgnoreCase("max")) 
          {
            count = Integer.parseInt(value);
          } 
          else if (name.equalsIgnoreCase("timeout"))
          {
            timeout = Math.max(Long.parseLong(value) * 1000L / 2L, 0L);
          }
        }
      }
      catch (Exception e) 
      {
        LOG.log(Level.WARNING, "Malformed keep-alive header: {0}" + keepAliveHeader, e);
      }
      // Only values that were actually parsed override the client's settings.
      if (timeout != -1L) 
      {
        httpClient.setTimeout(timeout);
      }
      if (count != -1) 
      {
        this.httpClient.setReuseCount(count);
      }
    }
  }

  /**
   * An explicit Connection header decides on its own: "close" gives true, and any other value
   * gives false even on HTTP/1.0. Otherwise, a body with neither Content-Length nor chunked
   * encoding forces a close, and beyond that only an HTTP/1.1 status line permits reuse.
   */
  private boolean forcesDisconnect() 
  {
    String connectionHeader = this.header.getHeaderField("Connection");
    if (connectionHeader != null) 
    {
      return connectionHeader.equalsIgnoreCase("close");
    }
    String contentLength = this.header.getHeaderField("Content-Length");
    String transferCoding = this.header.getHeaderField("Transfer-Encoding");
    if ((contentLength == null) && ((transferCoding == null) || (!transferCoding.equalsIgnoreCase("chunked")))) 
    {
      return true;
    }
    return !isHTTP1_1();
  }

  /**
   * Only an unfilled fixed-length stream counts; buffered and chunked output never force a
   * disconnect.
   */
  private boolean outputStreamForcesDisconnect() 
  {
    if (this.outputStream != null) 
    {
      if (this.outputStream == this.poster) 
      {
        return false;
      }
      if ((this.outputStream instanceof HttpOutputStream)) 
      {
        return !((HttpOutputStream)this.outputStream).isAllDataWritten();
      }
      if ((this.outputStream instanceof ChunkedHttpOutputStream)) 
      {
        return false;
      }
    }  
    return false;
  }

  private boolean isHTTP1_1() 
  {
    // Index 0 holds the status line, e.g. "HTTP/1.1 200 OK".
    String responseLine = this.header.getHeaderField(0);
    return (responseLine != null) && (responseLine.startsWith("HTTP/1.1"));
  }

  /**
   * Values the caller already set, in any letter case, are left untouched.
   */
  private void setRequestPropertyIfNotSet(String name, String value) 
  {
    if (getRequestProperty(name) == null) 
    {
      setRequestProperty(name, value);
    }
  }

  private void writeHeader() 
    throws IOException 
  {
    setRequestPropertyIfNotSet("Host", getURL().getHost());
    setRequestPropertyIfNotSet("User-Agent", "Java" + System.getProperty("java.version"));
    setRequestPropertyIfNotSet("Connection", "keep-alive");
    
    if (this.doOutput) 
    {
      setRequestPropertyIfNotSet("Content-Type", getDefaultContentType());
      if (this.poster != null) 
      {
        setRequestProperty("Content-Length", Integer.toString(this.poster.size()));
      }
      else if (fixedContentLength > 0) 
      {
        setRequestProperty("Content-Length", Integer.toString(fixedContentLength));
      }
      else if (chunkLength > 0) 
      {
        setRequestProperty("Transfer-Encoding", "chunked");
      }
      else 
      {
        // Reached when doOutput is true but getOutputStream was never called and no streaming mode
        // was set.
        throw new ProtocolException("Content length isn't set");
      }
    }
    
    StringBuilder requestLine = new StringBuilder();
    requestLine.append(getRequestMethod());
    requestLine.append(" ");
    String file = getURL().getFile();
    if (file.length() == 0 || file.startsWith("?"))
    {
      requestLine.append("/");
    }
    requestLine.append(file);
    requestLine.append(" HTTP/1.1\r\n");
    
    StringBuilder httpHeader = new StringBuilder();
    for (Map.Entry<String,String> entry : this.requestProperties.entrySet()) 
    {
      httpHeader.append(entry.getKey());
      httpHeader.append(": ");
      httpHeader.append(entry.getValue());
      httpHeader.append("\r\n");
    }
    httpHeader.append("\r\n");
    // The header is written but not flushed; readHeader flushes it.
    this.httpClient = createClientAndWriteHeader(requestLine.toString(), httpHeader.toString());
    this.connected = true;
  }

  private String getDefaultContentType() 
  {
    return getRequestMethod().equals("PUT") ? "application/octet-stream" : "application/x-www-form-urlencoded";
  }

  private HttpClient createClientAndWriteHeader(String requestLine, String httpHeader) 
    throws IOException 
  {
    // Holds because the only caller chain starts in the synchronized connect.
    assert (Thread.holdsLock(this));
    HttpClient client = createClient();
    try 
    {
      OutputStream httpOut = client.getOutputStream();
      httpOut.write(requestLine.getBytes("8859_1"));
      httpOut.write(httpHeader.getBytes("8859_1"));
      return client;
    }
    catch (IOException ex)
    {
      // The client is closed so that one with a partly written request is not handed on.
      client.close();
      throw ex;
    }
    catch (RuntimeException ex)
    {
      client.close();
      throw ex;
    }
  }

  private void readHeader() 
    throws IOException 
  {
    if (this.header != HttpHeader.EMPTY_HEADER) 
    {
      return;
    }
    OutputStream httpOut = this.httpClient.getOutputStream();
    // Pushes out everything written so far before blocking on the response.
    httpOut.flush();
    this.header = new HttpHeader(this.httpClient.getInputStream());
  }

  @Override
  public boolean usingProxy() 
  {
    return false;
  }

  /**
   * Hook for the client type; the HTTPS subclass overrides it.
   */
  protected HttpClient createClient()
    throws IOException
  {
    return HttpClient.New(getURL());
  }

  /**
   * Null before connect and after disconnect.
   */
  protected HttpClient getClient() 
  {
    return this.httpClient;
  }
}
