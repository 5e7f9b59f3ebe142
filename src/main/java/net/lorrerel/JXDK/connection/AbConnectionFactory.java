/*
 * Creates server and project connections, request factories and server nodes, and holds
 * package-level static helpers used while connecting. Protocol setup runs in order: getProtocols
 * fetches the server's services.xml, picks the configured default service and turns its protocol
 * entries into Protocol objects. createProtocol or createPreferredProtocol then hands these to the
 * shared ProtocolFactory. Once a protocol state exists, getEncryptionInformation asks the server
 * with GetSecurityInfo which password encryption to use. The host name reported for this client
 * comes from an Environment that a thread may override for itself, falling back to one shared
 * default.
 */
package net.lorrerel.JXDK.connection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.AbServerNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.AbServerNodeGenerator;
import net.lorrerel.JXDK.collections.ServerNodeGenerator;
import net.lorrerel.JXDK.connection.xml.XMLCommandListReader;
import net.lorrerel.JXDK.params.ServerBroadcastParam;
import net.lorrerel.JXDK.protocols.Protocol;
import net.lorrerel.JXDK.protocols.ProtocolFactory;
import net.lorrerel.JXDK.protocols.ServerCommunicationProtocol;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;
import net.lorrerel.common.XMLHelper;
import net.lorrerel.io.http.HttpUtilities;
import net.lorrerel.platform.PlatformManager;

import org.xml.sax.SAXException;

public class AbConnectionFactory
   implements ConnectionFactory
{
   /**
    * Records go to the logger named after ConnectionManager, so logging settings for that name
    * also control this class's FINE messages.
    */
   private final static Logger LOG =
      Logger.getLogger(ConnectionManager.class.getName());

   private static final String SERVICES_URI = "/nxn/services.xml";
   /**
    * Key for the "method" entry of each EncryptionInfo property list read by getEncryptionMethod.
    */
   private static final PropertyKey METHOD_DIRECT =
      PropertyKey.get("method", 0);

   /**
    * Builds a new AbServerConnection from the node's address, display name and authentication plus
    * the caller's lock token; each call creates a separate connection.
    */
   public ServerConnection createServerConnection(ServerNode server, String lockToken)
      throws CommandFailedException
   {
      return new AbServerConnection(server.getAddress(),
         server.getDisplayName(),
         server.getAuthentication(),
         lockToken);
   }

   /** @return ProtocolFactory instance to be used in this environment. */
   private static ProtocolFactory getProtocolFactory() {
      return ProtocolFactory.getInstance();
   }

   /*
    * Creates a protocol based on the protocol specified in the argument
    */
   static ServerCommunicationProtocol
      createProtocol(List<Protocol> serverProtocols,
                     String protocolName,
                     String serverName,
                     InetAddress serverAddress)
         throws CommandFailedException
   {
      // Uses the first server protocol whose name matches protocolName exactly (case-sensitive
      // equals); if none matches, inst stays null and null is returned rather than an exception.
      // Example: server list [http, https] with protocolName "https" passes only the https entry
      // and its params to createAndTest.
      ServerCommunicationProtocol inst = null;
      for (Protocol protocol : serverProtocols) {
         if (protocol.getName().equals(protocolName)) {
            inst = getProtocolFactory().createAndTest(protocolName,
                                                      serverName,
                                                      serverAddress,
                                                      protocol.getParams());
            break;
         }
      }
      return inst;
   }

   /*
    * Try to select a preferred protocol that we can support
    */
   static ServerCommunicationProtocol
      createPreferredProtocol(List<Protocol> serverProtocols,
                              String serverName,
                              InetAddress serverAddress)
         throws CommandFailedException
   {
      // Both null checks run before any factory call, so a missing name or address fails fast with
      // the parameter's name in the message.
      if (serverName == null) {
         throw new NullPointerException("serverName");
      }

      if (serverAddress == null) {
         throw new NullPointerException("serverAddress");
      }

      // Choice among the server's protocols is left entirely to the factory; a null result means
      // no protocol could be created.
      ServerCommunicationProtocol preferredProt =
         getProtocolFactory().createPreferred(serverProtocols, serverName, serverAddress);

      if(null == preferredProt) {
         // Generate set of protocol names we support
         Collection<String> supportedProtNames =
            getProtocolFactory().getProtocolNames();

         // Generate set of protocol names the server supports
         Collection<String> serverProtNames =
            new ArrayList<String>(serverProtocols.size());

         // The server's protocol names are collected only to build the error message, in the
         // server's order.
         for(Protocol p : serverProtocols)
            serverProtNames.add(p.getName());

         // Message arguments are, in order: the client's protocol names, the server name and the
         // server's protocol names.
         throw new AbServerConnectionFailedException(
             AbLocalization.getInstance(),
             "net.lorrerel.JXDK.ExceptionMessage.ProtocolsNotSupported",
             new Object[] {supportedProtNames, serverName, serverProtNames},
             "",
             -2147467259,
             null);
      }

      return preferredProt;
   }

   /**
    * Any IOException from the HTTP attempt, including a malformed URL, triggers at most one retry;
    * when HTTPS is not available the original HTTP error is rethrown, and a failure of the HTTPS
    * attempt itself propagates as is.
    */
   private static InputStream getProtocolListInputStream(final InetAddress serverAddress)
      throws IOException, CommandFailedException
   {
      try {
         final URL servicesPage =
            new URL("http://" + serverAddress.getHostAddress() + SERVICES_URI);
         return getHttpProtocolListInputStream(servicesPage);
      } catch (IOException e) {
         // Switch over to HTTPS if supported
         // (and try again)
         if (getProtocolFactory().isAvailable("https"))
         {
            LOG.log(Level.FINE,
                    "Can't get project list using HTTP. Trying HTTPS.");

            // The factory is initialised for HTTPS before the HTTPS request is opened.
            getProtocolFactory().init("https");
            final URL servicesPage =
               new URL("https://" + serverAddress.getHostAddress() + SERVICES_URI);
            return getHttpProtocolListInputStream(servicesPage);
         }
         throw e;
      }
   }

   /**
    * Opens a fresh, non-cached request without user prompts and returns the body buffered; the
    * caller owns the stream and must close it.
    */
   private static InputStream getHttpProtocolListInputStream(URL servicesPage) throws IOException {
      LOG.log(Level.FINE, "Getting service information from: " + servicesPage);
      HttpURLConnection connection = (HttpURLConnection)servicesPage.openConnection();
      connection.setUseCaches(false);
      connection.setAllowUserInteraction(false);
      return new BufferedInputStream(connection.getInputStream());
   }

   /*
    * Queries the server for the type of protocols it supports by
    * requesting an XML file from the server.
    */
   static List<Protocol> getProtocols(final String serverName,
                                      final InetAddress serverAddress)
         throws CommandFailedException
   {
      try {
         // Wraps the whole fetch in ActivityInfo timing under the activity name GetProtocols and
         // the server name.
         return ActivityInfo.getInstance().withTiming(
            "GetProtocols",
            serverName,
            new Callable<List<Protocol>>() {
               @SuppressWarnings("unchecked")
               public List<Protocol> call() throws CommandFailedException {
                  // Configured name of the service whose protocols are wanted; it is matched
                  // against each service element's name ignoring case.
                  final String defaultService =
                     Configuration.getInstance().getString(
                        "net.lorrerel.JXDK.ConnectionManager.defaultService");
                  try {
                     // Try to obtain the protocol list using HTTP and use HTTPS if HTTP fails.
                     InputStream inputStream = getProtocolListInputStream(serverAddress);
                     try {
                        XMLHelper rootElement = XMLHelper.getDocumentRoot(inputStream);
                        XMLHelper[] services = rootElement.getChildrenByTagName("service");
                        // Only the first service whose name matches is used; later services are
                        // ignored.
                        for (XMLHelper service : services) {
                           if (service.getAttribute("name")
                                      .equalsIgnoreCase(defaultService)) {
                              XMLHelper[] protocolElements = service.getChildrenByTagName("protocol");
                              List<Protocol> protocols = new ArrayList<Protocol>();
                              for (XMLHelper protocolElement : protocolElements) {
                                 String name = protocolElement.getAttribute("scheme");
                                 XMLHelper[] paramElements =
                                    protocolElement.getChildrenByTagName("param");
                                 // Param names are map keys, so a repeated name keeps the last
                                 // value read. Example: two param elements named "port" with
                                 // contents 80 then 81 leave port=81.
                                 Map<String, String> params = new HashMap<String, String>();
                                 for (XMLHelper paramElement : paramElements) {
                                    params.put(paramElement.getAttribute("name"),
                                               paramElement.getContent());
                                 }
                                 // Each protocol element becomes one Protocol, so the list keeps
                                 // document order; a matching service with no protocol elements
                                 // yields an empty list.
                                 protocols.add(new Protocol(name, params));
                              }
                              return protocols;
                           }
                        }

                        // Specified service not found in service description.
                        Object[] objects = new Object[] { defaultService, serverName };
                        // Reached when no service name matched, including when the root has no
                        // service elements at all.
                        throw CommandFailedException.format(
                           AbLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.ServiceNotSupported", objects);
                     }
                     finally {
                        // Closes the stream on every path, whether protocols are returned or an
                        // exception is thrown.
                        inputStream.close();
                     }
                  }
                  catch (SAXException saxException) {
                     // XML parse errors and I/O errors are converted into the package's connection
                     // exceptions here.
                     throw new MalformedXMLDataException(saxException);
                  }
                  catch (IOException ioException) {
                     throw new AbServerConnectionFailedException(serverName, ioException);
                  }
               }
            });
      } catch (ExecutionException e) {
         // Unwraps the failure reported by withTiming and casts its cause back to
         // CommandFailedException, the only checked type call declares.
         throw (CommandFailedException) e.getCause();
      }
   }

   public ProjectConnection createProjectConnection(Project project,
                                                    UserAuthentification auth,
                                                    String licenseClass)
        throws CommandFailedException
   {
      // Each call creates a new AbProjectConnection.
      return new AbProjectConnection(project, auth, licenseClass);
   }

   public RequestFactory createRootRequestFactory(Project project,
                                                  UserAuthentification auth,
                                                  String licenseClass)
      throws CommandFailedException
   {
      // A new project connection is made on each call; the returned factory starts at
      // AbHandle.ROOT_HANDLE, the plain handle with value 1.
      AbProjectConnection connection =
         new AbProjectConnection(project, auth, licenseClass);

      return new AbRequestFactory(connection, AbHandle.ROOT_HANDLE);
   }

   public ServerNodeGenerator createServerNodeGenerator(UserAuthentification authentification)
      throws CommandFailedException
   {
      // The generator gets a newly created ServerBroadcastParam plus the caller's authentication.
      return new AbServerNodeGenerator(new ServerBroadcastParam(),
                                       authentification);
   }

   public ServerNode createServerNode(String serverName,
                                      String displayName,
                                      UserAuthentification auth)
      throws CommandFailedException
   {
      // Delegates lookup or creation by name to AbServerNode.getByName.
      return AbServerNode.getByName(serverName, displayName, auth);
   }

   /**
    * Uses the current thread's Environment, so a thread-local override changes the reported host;
    * an UnknownHostException yields an empty string instead of propagating.
    */
   protected static String getLocalHost() {
      try {
         return getEnvironment().getLocalHost();
      } catch (UnknownHostException e) {
         return "";
      }
   }

   /**
    * @param protocolState
    * @param auth
    * @return Pair<String encryptedPassword, String encryptionMethod>
    * @exception CommandFailedException if communication with server failed.
    */
   static Pair<String, String> getEncryptionInformation(ProtocolConnectionState protocolState,
                                                        UserAuthentification auth)
      throws CommandFailedException
   {
      // Prefers the method the server reports; if auth returns null for it, falls back to auth's
      // own method and password so the pair stays consistent. Example: server reports nxncrypt,
      // auth returns null, so the pair becomes auth.getEncryptedPassword() with auth.getMethod().
      String encryptionMethod = getEncryptionMethod(protocolState);
      String encryptedPassword =
         auth.getEncryptedPassword(encryptionMethod);
      if (encryptedPassword == null) {
         LOG.log(Level.FINE,
                 "Encryption method " + encryptionMethod +
                 " not supported. Using " + auth.getMethod() +
                 " instead");
         encryptedPassword = auth.getEncryptedPassword();
         encryptionMethod = auth.getMethod();
      }
      // First element is the encrypted password, second the name of the method it was encrypted
      // with.
      return Pair.valueOf(encryptedPassword, encryptionMethod);
   }

   private static String getEncryptionMethod(ProtocolConnectionState protocolState)
      throws CommandFailedException
   {
      try {
         ParamList inParams = new ParamList();
         // Sends a single GetSecurityInfo command with no input params and reads the first command
         // of the reply.
         CommandList commandList = new CommandList(1);
         commandList.add(new CommandInfo("GetSecurityInfo", inParams));
         CommandInfo commandInfo =
            protocolState.runCommand(commandList).get(0);
         ParamList outParams = commandInfo.getParams();
         String encryptionInfoParam = "EncryptionInfo";
         int numInfo = outParams.getCount(encryptionInfoParam);
         // Scans every EncryptionInfo entry; the first whose method equals "nxncrypt" exactly
         // wins, and other methods are ignored.
         for (int i = 0; i < numInfo; ++i) {
            PropertyList props =
               (PropertyList)outParams.getRequired(encryptionInfoParam, i);
            String method = props.getString(METHOD_DIRECT);
            if (method.equals("nxncrypt"))
            {
               LOG.log(Level.FINE, "Logon using NXNCRYPT encryption method");
               return "nxncrypt";
            }
         }
      }
      catch (ServerCommandFailedException ex) {
         // Only these two server error codes are tolerated and logged; any other server failure is
         // rethrown and aborts the logon.
         if (   ex.getErrorCode() == -2147467263
             || ex.getErrorCode() == -2147024809)
         {
            // The server can't run GetSecurityInfo; treat this as if
            // nxncrypt is not supported instead of failing the logon
            LOG.log(Level.FINE,
                    "Server doesn't support GetSecurityInfo method",
                    ex);
         }
         else {
            throw ex;
         }
      }

      // Could not find encryption method supported by both server
      // and client. Return default method
      LOG.log(Level.FINE, "Logon using default encryption method");
      // Returned when no entry offered nxncrypt or the server rejected the command with one of the
      // tolerated codes.
      return "";
   }

   /**
    * Returns normally only when the response is not a CommandList XML reply and its status is a
    * success code; otherwise it throws IOException.
    */
   public static void checkHttpTransferSuccess(HttpURLConnection connection) throws IOException, MalformedDataException {
      // A CommandList XML response reports a server error, even when
      // no HTTP error code is returned.
      int responseCode = connection.getResponseCode();
      String responseMessage = connection.getResponseMessage();
      String responseType = net.lorrerel.io.http.HttpUtilities.getContentType(connection);
      // Checked before the status code, so a CommandList reply always throws, even with a success
      // status.
      if (responseType != null && responseType.startsWith("application/nxn+xml")) {
         CommandListReader reader = XMLCommandListReader.createReader(connection);
         try {
            // The error code is shown in hexadecimal, so an error code of 255 appears as "ff"; the
            // reader is closed in finally whether or not reading fails.
            CommandList commandList = reader.readCommandList();
            String message =
               JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.FileTransferError",
            		   new Object[] { commandList.getErrorMessage(), Integer.toHexString(commandList.getErrorCode()) });
            throw new IOException(message);
         }
         finally {
            reader.close();
         }
      }
      else if (!HttpUtilities.isSuccessCode(responseCode)) {
         // Uses the status-and-message text when the server sent a reason phrase, and the
         // status-only text otherwise. Example: status 404 with "Not Found" selects
         // serverResponse1 with both values.
         if (responseMessage != null)
             throw new IOException(JXDKLocalization.getInstance().formatMessage(
                   "net.lorrerel.JXDK.util.FileTransferUtilities.checkHttpTransferSuccess.errorMessage.serverResponse1",
                   new Object[] {Integer.valueOf(responseCode), responseMessage}));
         else
             throw new IOException(JXDKLocalization.getInstance().formatMessage(
                   "net.lorrerel.JXDK.util.FileTransferUtilities.checkHttpTransferSuccess.errorMessage.serverResponse2",
                   new Object[] {Integer.valueOf(responseCode)}));
      }
   }

   /**
    * Encapsulates environment system properties that affect this package.
    */
   public static class Environment {
      /**
       * @return name of the current local host
       */
      public String getLocalHost() throws UnknownHostException {
         // The system property, when set, overrides the platform's computer name.
         String host = System.getProperty(
            "net.lorrerel.JXDK.connection.clientHost");
         return host != null
              ? host
              : PlatformManager.getComputerName();
      }
   }

   /**
    * @return current environment system settings
    */
   public static Environment getEnvironment() {
      // A thread's own Environment takes precedence; threads without one share the default
      // instance.
      Environment env = getThreadLocalEnvironment();
      if(env == null)
         env = defaultEnvironment;
      return env;
   }

   /**
    * @param env sets current dynamic environment system settings
    */
   public static void setThreadLocalEnvironment(Environment env) {
      // Passing null clears this thread's override so getEnvironment falls back to the shared
      // default.
      if(env != null)
         threadLocalEnvironment.set(env);
      else
         threadLocalEnvironment.remove();
   }

   /**
    * @return current thread local environment system properties.
    */
   public static Environment getThreadLocalEnvironment() {
      return threadLocalEnvironment.get();
   }

   /**
    *  holds current dynamic environment system settings
    */
   private static Environment defaultEnvironment = new Environment();
   /**
    * Each thread sees only the Environment it set itself; the initial value is null.
    */
   private static ThreadLocal<Environment> threadLocalEnvironment =
      new ThreadLocal<Environment>();
}
