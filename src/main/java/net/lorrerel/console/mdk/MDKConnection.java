/*
 * Serves one client connection of a remote object protocol. It reads requests from the transport
 * through the request factory and dispatches each by opcode to a handler that uses reflection to
 * create objects, call methods, read or write fields and feed raw bytes into methods, then answers
 * with a value request or an exception request. Objects that cross the wire live in an MDKSession
 * and are addressed by project id and object id; getParameters decodes a type signature into
 * arguments, and addReturnParameter encodes results, storing non-primitive ones in the session. A
 * getsession handshake sets internalSessionId first, and most handlers reject requests whose
 * session id differs from it or is no longer known to the session manager. Outbound notifications
 * send a request and then keep serving client calls until one yields no reply.
 */
package net.lorrerel.console.mdk;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.PluginClassLoader;
import net.lorrerel.console.mdk.exceptions.InvalidObjectIdException;
import net.lorrerel.console.mdk.exceptions.InvalidResponseException;
import net.lorrerel.console.mdk.hppObjects.MDKHPPBaseVariantArrayOfVariantPairsObject;
import net.lorrerel.console.mdk.hppObjects.MDKHPPObjectInfoArray;
import net.lorrerel.console.mdk.requests.MDKCommandResult;
import net.lorrerel.console.mdk.requests.MDKRequest;
import net.lorrerel.console.mdk.requests.MDKRequestException;
import net.lorrerel.console.mdk.requests.MDKRequestFactory;
import net.lorrerel.console.mdk.requests.MDKRequestNotification;
import net.lorrerel.console.mdk.requests.MDKRequestParams;
import net.lorrerel.console.mdk.requests.MDKRequestResponse;
import net.lorrerel.console.mdk.requests.MDKRequestShutdown;
import net.lorrerel.console.mdk.requests.MDKRequestValue;
import net.lorrerel.io.hpp.HppClassObject;
import net.lorrerel.io.nxntp.NxNTPConnection;

public class MDKConnection
{
    private static final Logger LOG = Logger.getLogger(MDKConnection.class.getName());
    /**
     * Sentinel for "no session yet". It is the value internalSessionId holds before the handshake
     * and after cleanUp, the value determineSessionId returns on failure, and the value a client
     * sends in getsession to ask for a fresh session.
     */
    private static final int INVALID_SESSION = -1;
    
    /**
     * The object used to send and receive TCP/IP information
     */
    private final NxNTPConnection nxntpConnection;
    
    /**
     * Internal number kept to check message or message from the wrong clients
     */
    private int internalSessionId;
    
    /**
     * Handed to the session manager only when execSessionRequest has to create a new session; the
     * constructor does not check it for null.
     */
    private MDKStrategy strategy;
    
    /**
     * MDKConnection
     */
    public MDKConnection(NxNTPConnection connection, MDKStrategy strategy)
    {
        // Only the transport is required. Every request and reply goes through it, so a missing
        // connection is rejected here rather than at the first read.
        if (connection == null)
        {
            throw new NullPointerException("connection");
        }
        nxntpConnection = connection;
        // No session is attached until determineSessionId or a getsession request runs
        // execSessionRequest.
        internalSessionId = INVALID_SESSION;
        this.strategy = strategy;
        new MDKHPPObjectInfoArray();
    }
    
    /**
     * Closes the transport and puts the session id back to the sentinel. The session object in
     * MDKSessionManager is not released or changed here.
     */
    public synchronized void cleanUp() throws IOException
    {
        nxntpConnection.close();
        internalSessionId = INVALID_SESSION;
    }
    
    /**
     * An IOException while asking the transport counts as closed, so callers polling this method
     * treat an unreadable state as a dead connection.
     */
    public synchronized boolean isClosed() 
    {
        try 
        {
            return nxntpConnection.isClosed();
        } 
        catch (IOException e) 
        {
            return true;
        }
    }
    
    /**
     * Sends a shutdown request carrying the given session id, then blocks until one incoming
     * request has been read.
     */
    public synchronized void sendShutdownSignal(int sessionId) throws IOException
    {
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", sessionId);
        MDKRequestShutdown request = new MDKRequestShutdown("shutdown", paramList, MDKCommandResult.success());
        send(request);
        // The request read here only consumes the client's answer; its content is neither
        // inspected nor returned.
        waitForIncomingCall();
    }

    NxNTPConnection getConnection() {
        return nxntpConnection;
    }

    /**
     * Blocks until the factory has parsed the next request from the transport. The factory picks
     * the concrete request class, such as MDKRequestValue or MDKRequestException, which execCmd
     * and sendResponseNotification then test with instanceof.
     */
    public synchronized MDKRequest waitForIncomingCall() throws IOException
    {
    	return MDKRequestFactory.getInstance().createRequest(nxntpConnection);
    }

    /**
     * processCall
     * 
     * @param mdkRequest
     * @param recursiveCall
     * @return
     * @throws IOException
     */
    public synchronized int processCall(MDKRequest mdkRequest, boolean recursiveCall) throws IOException
    {
        // Return codes: 1 means a reply was sent and the caller should read the next request; 0
        // means nothing was replied, either for an ack or during a nested wait; -1 means nothing
        // was replied at top level.
        String opCode = mdkRequest.getOpCode();
        // An ack is never dispatched or answered. Returning 0 ends both the nested loop in
        // sendResponseNotification and the loop in processRequestLoop.
        if (opCode.equals("ack"))
            return 0;

        // execCmd gives null for value and exception requests (answers to calls this side
        // started), for shutdown and for any opcode it does not know.
        MDKRequest outRequest = execCmd(mdkRequest);
        if (outRequest == null) 
        {
            // Inside sendResponseNotification the client's answer arrives as a value request and
            // gives null here; returning 0 lets that loop stop with the answer still in hand. At
            // top level the same null ends processRequestLoop.
            if (recursiveCall)
                return 0;
            else
                return -1;   // Shutdown server
        }
        reply(outRequest);
        return 1;
    }
    
    /**
     * Used for requests this side starts (shutdown, error, response and event notifications),
     * whereas reply answers a request already read from the client.
     */
    private void send(MDKRequest request) throws IOException
    {
        request.send(nxntpConnection);   
    }

    private void reply(MDKRequest request) throws IOException
    {
        request.reply(nxntpConnection);
    }

    
    /**
     * Logs the failure and sends it as a new exception request with an empty opcode and no
     * parameters, carrying the exception text and a fixed failure code. Only determineSessionId
     * uses it, because the handshake has no request object to reply to.
     */
    private void sendError(Throwable t) throws IOException
    {
        LOG.log(Level.SEVERE, "", t);
        String msg = t.toString();
        int code = 0x80004005; //-2147467259;

        MDKRequestParams params = new MDKRequestParams();
        MDKRequestException mdkRequestException = new MDKRequestException("", params, MDKCommandResult.failure(msg, code), t);
        send(mdkRequestException);
        
    }
    
    /**
     * Execute a command from the server.
     * 
     * @param inRequest the request to execute.
     * @return the reply to send, an exception reply on error, or null if nothing is to be replied.
     */
    private MDKRequest execCmd(MDKRequest inRequest)
    {   
        try
        {
            // Value and exception requests are the client's answers to notifications sent from
            // here, so no reply is produced for them.
            if (inRequest instanceof MDKRequestValue || inRequest instanceof MDKRequestException)
                return null;
            
            MDKRequestParams params = inRequest.getParams();
            
            // Any request may carry a "brelease" list of object ids. They are released in bulk
            // before the command itself runs. A class object of another type fails the cast, and
            // the catch-all below turns that into an exception reply.
            HppClassObject objectids = params.getClassObject("brelease", null);
            if (objectids != null)
            {
                MDKHelper.bulkRelease((MDKHPPObjectInfoArray)objectids);
            }
            
            MDKRequest result = null;
            String opCode = inRequest.getOpCode();
            
            // Dispatch compares the exact opcode string. An opcode not listed leaves result null,
            // which processCall treats the same way as shutdown.
            if (opCode.equals("addref")) result = execAddRef(inRequest);
            else if (opCode.equals("debug")) result = execDebug(inRequest);            
            else if (opCode.equals("execmethod")) result = execMethod(inRequest);
            else if (opCode.equals("execstatic")) result = execStatic(inRequest);
            else if (opCode.equals("execstream")) result = execStream(inRequest);
            else if (opCode.equals("execstatst")) result = execStaticStream(inRequest);
            else if (opCode.equals("getfield")) result = execGetField(inRequest);
            else if (opCode.equals("getsession")) result = execSessionRequest(inRequest);
            else if (opCode.equals("getstatic")) result = execGetStatic(inRequest);
            else if (opCode.equals("instanceof")) result = execInstanceOf(inRequest);
            else if (opCode.equals("newobject")) result = execNewObject(inRequest);
            else if (opCode.equals("register")) result = execRegister(inRequest);
            else if (opCode.equals("release")) result = execRelease(inRequest);
            else if (opCode.equals("setfield")) result = execSetField(inRequest);
            else if (opCode.equals("setstatic")) result = execSetStatic(inRequest);
            else if (opCode.equals("shutdown")) result = execShutdown(inRequest);
            else if (opCode.equals("unregister")) result = execUnregister(inRequest);
    
            return result;
        }
        
        catch (InvocationTargetException ex)
        {
            // Reflection wraps exceptions thrown by the invoked code, so the target exception is
            // unwrapped and the client sees the real failure rather than the wrapper.
            Throwable returnedEx = ex.getTargetException();
            if (returnedEx == null) returnedEx = ex;
            
            LOG.log(Level.SEVERE, "", returnedEx);
            MDKRequestParams cmdParams = inRequest.getParams();
            // Only this branch echoes the request's projectid back, defaulting to 0 when the
            // request carries none.
            long projID = cmdParams.getLong("projectid", 0L);
            
            MDKRequestParams params = new MDKRequestParams();
            params.set("sessionid", internalSessionId);
            params.set("projectid", projID);
            // The command result is success here as in the other branches; the failure travels as
            // the exception request type together with the throwable.
            return new MDKRequestException(inRequest.getOpCode(), params, MDKCommandResult.success(), returnedEx);

        }
        catch (IOException ex)
        {
            // An IOException whose cause is missing or is itself an IOException is reported as is;
            // otherwise its non-I/O cause is reported. For example, an IOException wrapping a
            // ClassCastException sends the ClassCastException.
            Throwable cause = ex.getCause();
            if (cause == null || cause instanceof IOException)
            {
                cause = ex;
            }
            LOG.log(Level.SEVERE, "", cause);

            MDKRequestParams params = new MDKRequestParams();
            params.set("sessionid", internalSessionId);
            return new MDKRequestException(inRequest.getOpCode(), params, MDKCommandResult.success(), cause);
        }
        catch (Throwable ex)
        {
            // Catch-all for runtime exceptions, errors and checked exceptions from the handlers.
            // Each becomes an exception reply, so a failing command does not end the request loop.
            LOG.log(Level.SEVERE, "", ex);

            MDKRequestParams params = new MDKRequestParams();
            params.set("sessionid", internalSessionId);
            return new MDKRequestException(inRequest.getOpCode(), params, MDKCommandResult.success(), ex);
        }
    }
    
    /**
     * Check if the client is allowed to use this session.
     * @param sessionID the session id to check
     * @throws InvalidSessionIdException thrown when sessionID is not allowed
     */
    private void checkValidSession(Integer sessionID) throws InvalidSessionIdException
    {
        // Both conditions must pass: the id must be the one this connection attached to, and the
        // session manager must still treat it as valid. An id that is right but whose session has
        // expired is rejected too.
        if ((sessionID.intValue() != internalSessionId) || (!MDKSessionManager.getInstance().isValidSessionID(sessionID)))
        {
            throw new InvalidSessionIdException();
        }
    }

    /**
     * Gets the session id number from the given parameters
     * @param params the parameters
     * @return the session id number stored in the parameters
     * @throws InvalidSessionIdException thrown when the session id number is invalid
     * @throws MalformedDataException
     */
    private Integer getSessionID(MDKRequestParams params) throws InvalidSessionIdException, MalformedDataException
    {
        // Every handler that takes the session from the request goes through here, so the id check
        // runs before any object lookup.
        Integer sessionID = params.getInt("sessionid");
        checkValidSession(sessionID);
        return sessionID;
    }
    
    /**
     * execAddRef
     * 
     * @param mdkRequest
     * @return
     * @throws InvalidObjectIdException
     * @throws InvalidSessionIdException
     * @throws MalformedDataException 
     */
    private MDKRequest execAddRef(MDKRequest mdkRequest) throws InvalidSessionIdException, MalformedDataException, InvalidObjectIdException
    {
        // Adds a reference to an object already held in the session. The reply carries only the
        // session id.
        MDKRequestParams params = mdkRequest.getParams();
        Integer sessionID = getSessionID(params);
        Long projectID = params.getLong("projectid");
        Long objectID = params.getLong("objectid");
        
        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
        session.addRefObject(projectID, objectID);
        
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        return new MDKRequestValue("addref", paramList, MDKCommandResult.success());
    }

    /**
     * execRelease
     * 
     * @param mdkRequest
     * @return
     * @throws InvalidSessionIdException
     * @throws MalformedDataException 
     */
    private MDKRequest execRelease(MDKRequest mdkRequest) throws InvalidSessionIdException, MalformedDataException
    {
        MDKRequestParams params = mdkRequest.getParams();
        Integer sessionID = getSessionID(params);
        Long projectID = params.getLong("projectid");
        Long objectID = params.getLong("objectid");
        
        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
        // Logged before the release, so the log shows the attempt even if releaseObject throws.
        MDKLogger.logReleaseObject(objectID);
        session.releaseObject(projectID, objectID, false);
        
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        return new MDKRequestValue("release", paramList, MDKCommandResult.success());
    }
    
    /**
     * execNewObject
     * 
     * @param mdkRequest
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InvalidSessionIdException
     * @throws InvalidObjectIdException 
     * @throws MalformedDataException 
     */
    private MDKRequest execNewObject(MDKRequest mdkRequest)
        throws ClassNotFoundException, NoSuchMethodException, InstantiationException
        , IllegalAccessException, InvocationTargetException, InvalidSessionIdException, InvalidObjectIdException, MalformedDataException
    {
        MDKRequestParams params = mdkRequest.getParams();
        Integer sessionID = getSessionID(params);
        // Starts at project 0. It is replaced by the project of the new object when MDKHelper can
        // find one, and by the object's own id if it is a ProjectNode.
        Long projectID = 0L;
        
        String className = params.getString("classname");
        
        if (className.length() == 0)
            throw new IllegalArgumentException("Classname empty");
        
        String signature = params.getString("signature");
        
        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
        
        Object object;
        Long objectID;

        // The event listener is built directly instead of by reflection, ignoring the signature,
        // and it is told the id the session assigned to it right after being stored.
        if (className.equals("net.lorrerel.console.mdk.MDKEventListener"))
        {
            object = new MDKEventListener();
            objectID = session.addObject(projectID, object);
            ((MDKEventListener)object).SetObjectId(objectID);
        }
        else
        {
            // Raw list filled by getParameters with one Class per argument, in signature order, to
            // select the constructor.
            ArrayList paramTypeList = new ArrayList();
            List<Long> objectIDs = new ArrayList<Long>();
            
            Object[] args = getParameters(signature, paramTypeList, objectIDs, params);
            Class[] paramTypes = ArrayUtilities.createArray(paramTypeList, Class.class);
            
            // Loaded and initialized through the plugin class loader, so classes from plugins
            // resolve as well as those on the application class path.
            Class objectType = Class.forName(className, true, PluginClassLoader.getInstance());
            // getConstructor looks only at public constructors whose declared parameter types
            // match exactly. A signature of "I" finds Foo(int) but not Foo(Integer).
            Constructor constructor = objectType.getConstructor(paramTypes);
            
            MDKLogger.logConstructorCall(className, paramTypes, objectIDs.toArray(new Long[0]), args);
            object = constructor.newInstance(args);
            
            // InvalidObjectIdException here means the new object belongs to no project, so it is
            // stored under project 0.
            try
            {
                projectID = MDKHelper.getProjectIDOfNode(sessionID, object);
            } 
            catch (InvalidObjectIdException ex)
            {
            }
            
            objectID = session.addObject(projectID, object);
        }

        // A ProjectNode serves as its own project. An object stored with id 42 is reported with
        // objectid 42 and projectid 42, and the client then uses 42 as the project for calls on
        // it.
        if (object instanceof ProjectNode) projectID = objectID;

        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        paramList.set("objectid", objectID.longValue());
        paramList.set("projectid", projectID.longValue());
        MDKLogger.logResult(object == null ? void.class : object.getClass(), objectID, object);
        return new MDKRequestValue("newobject", paramList, MDKCommandResult.success());
    }
    
    /**
     * execMethod
     * 
     * @param mdkRequest
     * @return
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InvalidSessionIdException
     * @throws InvalidObjectIdException 
     * @throws CommandFailedException 
     */
    private MDKRequest execMethod(MDKRequest mdkRequest)
        throws NoSuchMethodException, ClassNotFoundException, IllegalAccessException
        , InvocationTargetException, InvalidSessionIdException, InvalidObjectIdException, MalformedDataException, CommandFailedException
    {
        MDKRequestParams params = mdkRequest.getParams();
        Integer sessionID = getSessionID(params);
        // The target object is looked up in the session by project and object id before the method
        // is resolved on its runtime class.
        Long projectID = params.getLong("projectid");
        Long objectID = params.getLong("objectid");
        String methodName = params.getString("methodname");
        String signature = params.getString("signature");
        
        if (methodName.length() == 0)
            throw new IllegalArgumentException("Object or method name empty");
        
        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);        
        
        Object object = session.getObject(projectID, objectID);
        
        Class objectType = object.getClass();

        ArrayList paramTypeList = new ArrayList();
        List<Long> objectIDs = new ArrayList<Long>();
        Object[] args = getParameters(signature, paramTypeList, objectIDs, params);
        Class[] paramTypes = ArrayUtilities.createArray(paramTypeList, Class.class);
        // getMethod searches public methods, inherited ones included, and needs exact parameter
        // types. A signature "TI" resolves m(String, int) only.
        Method method = objectType.getMethod(methodName, paramTypes);
        
        // Making the method accessible lets public methods declared in non-public classes be
        // invoked through reflection.
        if (!method.isAccessible())
        {
            method.setAccessible(true);
        }
        
        MDKLogger.logMethodCall(objectID, object, methodName, paramTypes, objectIDs.toArray(new Long[0]), args);
        // Exceptions thrown by the called method come out as InvocationTargetException and are
        // unwrapped in execCmd.
        Object returnValue = method.invoke(object, args);

        
        {
            // The result defaults to the caller object's project and switches to the return
            // value's own project when MDKHelper finds one for it.
            Long resultingProjectID = projectID;
            try
            {
                resultingProjectID = MDKHelper.getProjectIDOfNode(sessionID, returnValue);
            } 
            catch (InvalidObjectIdException ex)
            {
                
            }
            
            Class returnType = method.getReturnType();
            MDKRequestParams resultParams = new MDKRequestParams();
            // One-element array used as an out parameter. addReturnParameter stores the session id
            // it assigned to the result there, so the log line can show it.
            Long[] returnID = new Long[1];

            addReturnParameter(resultParams, "result", resultingProjectID, returnValue, returnType, returnID);
            MDKLogger.logResult(returnType, returnID[0], returnValue);

            return new MDKRequestValue("execmethod", resultParams, MDKCommandResult.success());
        }
    }
    
    /**
     * execStatic
     * 
     * @param mdkRequest
     * @return
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InvalidSessionIdException
     * @throws InvalidObjectIdException 
     * @throws CommandFailedException 
     */
    private MDKRequest execStatic(MDKRequest mdkRequest)
        throws NoSuchMethodException, ClassNotFoundException, IllegalAccessException
        , InvocationTargetException, InvalidSessionIdException, InvalidObjectIdException, MalformedDataException, CommandFailedException
    {
        MDKRequestParams params = mdkRequest.getParams();
        Integer sessionID = getSessionID(params);
        Long projectID = params.getLong("projectid");
        // Stays null because a static method is invoked without a target. If the named method is
        // not static, Method.invoke throws NullPointerException and execCmd reports it.
        Object object = null;
        String className = params.getString("classname");
        String methodName = params.getString("methodname");
        String signature = params.getString("signature");
        
        // Both names must be non-empty; the signature may be empty for a method with no arguments.
        if ((className.length() == 0) || (methodName.length() == 0))
            throw new IllegalArgumentException("Class or method name empty");
        
        Class objectType = Class.forName(className, true, PluginClassLoader.getInstance());

        ArrayList paramTypeList = new ArrayList();
        List<Long> objectIDs = new ArrayList<Long>();
        Object[] args = getParameters(signature, paramTypeList, objectIDs, params);
        Class[] paramTypes = ArrayUtilities.createArray(paramTypeList, Class.class);
        Method method = objectType.getMethod(methodName, paramTypes);
        
        if (!method.isAccessible())
        {
            method.setAccessible(true);
        }
        
        MDKLogger.logStaticMethodCall(className, methodName, paramTypes, objectIDs.toArray(new Long[0]), args);
        Object returnValue = method.invoke(object, args);

        
        {
            Long resultingProjectID = projectID;
            try
            {
                resultingProjectID = MDKHelper.getProjectIDOfNode(sessionID, returnValue);
            } 
            catch (InvalidObjectIdException ex)
            {
                
            }
            
            Class returnType = method.getReturnType();
            MDKRequestParams resultParams = new MDKRequestParams();
            Long[] returnID = new Long[1];
            
            addReturnParameter(resultParams, "result", resultingProjectID, returnValue, returnType, returnID);
            MDKLogger.logResult(returnType, returnID[0], returnValue);

            return new MDKRequestValue("execstatic", resultParams, MDKCommandResult.success());
        }
    }
    
    /**
     * Returns the id attached to this connection, boxed. execInstanceOf uses it instead of the id
     * sent in the request.
     */
    public synchronized Integer getSessionID()
    {
        return new Integer(internalSessionId);
    }
    
    /**
     * this function waits for the session id request from client and
     * will return the session id number as an object
     * 
     * @return the session id number created by this function
     * @throws IOException thrown by processCall
     */
    public synchronized int determineSessionId() throws IOException
    {
        // Handshake for a new connection: the very first request must be getsession. Anything else
        // returns the sentinel without a reply, and the request read is dropped.
        try
        {
            MDKRequest mdkRequest = waitForIncomingCall();

            if (mdkRequest.getOpCode().compareTo("getsession") != 0)
                return INVALID_SESSION;
            
            // The same handler serves later getsession requests through execCmd. Here its answer
            // is sent with reply because it answers the request just read.
            MDKRequest response = execSessionRequest(mdkRequest);
            reply(response);

            return internalSessionId;

        }
        catch (NoSuchMethodException ex)
        {
            LOG.log(Level.SEVERE, "The requested sessionId method was not found", ex);
	    sendError(ex);
            return INVALID_SESSION;
        }
        catch (MalformedDataException ex)
        {
            LOG.log(Level.SEVERE, "Invalid data was found ", ex);
	    sendError(ex);
            return INVALID_SESSION;
        }
    }
    
    /**
     * execSessionRequest
     * 
     * @param mdkRequest
     * @return
     * @throws NoSuchMethodException
     * @throws MalformedDataException
     */
    private MDKRequest execSessionRequest(MDKRequest mdkRequest) throws NoSuchMethodException, MalformedDataException
    {
        // Only the "get" request is understood. The client sends its previous session id, or the
        // sentinel, together with the last global session id it knew.
        MDKRequestParams params = mdkRequest.getParams();

        int mdkSessionId = params.getInt("sessionid");
        String request = params.getString("request");
        // Passed to the session manager when a session has to be created; it is not used when an
        // existing session is reattached.
        int globalLastSessionId = params.getInt("glastsesid");
        
        LOG.log(Level.FINE, "MDKSessionID: " + mdkSessionId + ", Global: " + globalLastSessionId + ", internal: " + internalSessionId);
        if (request.equals("get"))
        {
            // Only the first get on a connection picks a session; later gets just report the id
            // already attached.
            if (INVALID_SESSION == internalSessionId)
            {
                Integer sessionID = new Integer(mdkSessionId);
                
                MDKSession session = null;
                // A new session is created when the client sends the sentinel or an id the manager
                // no longer knows. Otherwise the client reattaches: the pending kill timer is
                // removed and the client's id is adopted.
                if ((mdkSessionId == INVALID_SESSION) || (!MDKSessionManager.getInstance().isValidSessionID(sessionID)))
                {
                    LOG.log(Level.FINE, "invalid session id; create new session");
                    internalSessionId = MDKSessionManager.getInstance().createSession(strategy, globalLastSessionId).getSessionID();
                    session = MDKSessionManager.getInstance().getSession(new Integer(internalSessionId));
                }
                else
                {
                    LOG.log(Level.FINE, "valid session id");
                    session = MDKSessionManager.getInstance().getSession(sessionID);
                    session.removeKillSessionTimer();
                    internalSessionId = mdkSessionId;
                }
                // Counts this connection as one more thread using the session. It runs once per
                // connection, because of the sentinel check above.
                session.increaseThreadCount();
            }
            
            MDKRequestParams paramList = new MDKRequestParams();
            paramList.set("sessionid", internalSessionId);
            // Both fields carry the same id: the newly created one or the reattached one.
            paramList.set("newsesid", internalSessionId);
            return new MDKRequestValue("getsession", paramList, MDKCommandResult.success());
        }
        
        // Any request value other than "get" is refused; determineSessionId turns this into an
        // error sent to the client.
        throw new NoSuchMethodException(request);
    }
    
    /**
     * This method will read the data until the entire length is read.
     * 
     * @param b The destination byte array.
     * @param off The offset into b.
     * @param len The maximum number of bytes to read.
     * @return The number of bytes read.
     */
    private int readFully(byte b[], int off, int len) throws IOException
    {
        // Reads the raw payload that follows a stream request on the same stream, so it has to run
        // before the next request is read.
        InputStream is = nxntpConnection.getInputStream();
        
        int n = 0;
        int offset = off;

        // read may return fewer bytes than asked, so the loop keeps going until len bytes are in.
        // For len 10, reads of 4 and then 6 return 10. A len of 0 returns 0 without reading.
        while (n < len)
        {
            int bytesRead = 0;
            bytesRead = is.read(b, offset, len - n);
            // End of stream before len bytes is a failure. The partly filled buffer is dropped and
            // execCmd reports the IOException.
            if (bytesRead == -1)
            {
                throw new IOException("Error reading from stream");
            }
            offset += bytesRead;
            n += bytesRead;
        }
        
        return n;
    }
        
    /**
     * Reads dataLength bytes from the connection and passes them to the object's public
     * methodName(byte[], int, int) as the buffer, offset 0 and count.
     */
    private void execStream(Object object, String methodName, int dataLength)
        throws ClassNotFoundException, IOException, NoSuchMethodException, IllegalAccessException
        , InvocationTargetException, InvalidSessionIdException, InvalidObjectIdException, MalformedDataException
    {
        if (object == null)
            throw new InvalidObjectIdException();

        Class objectType = object.getClass();
        
        // "[B" is the class name of byte[], giving the first parameter type of the looked-up
        // method.
        Class clazzByte = Class.forName("[B");
        Class clazzInt = int.class;

        byte[] bytes = new byte[dataLength];
        // The payload is consumed before the method lookup, so even when lookup fails the bytes
        // are off the stream and the next read starts at a request boundary.
        int bytesRead = readFully(bytes, 0, dataLength);
        
        ArrayList paramTypeList = new ArrayList();
        paramTypeList.add(clazzByte);
        paramTypeList.add(clazzInt);
        paramTypeList.add(clazzInt);
        Class[] paramTypes = ArrayUtilities.createArray(paramTypeList, Class.class);
        
        Method method = objectType.getMethod(methodName, paramTypes);
        if (!method.isAccessible())
        {
            method.setAccessible(true);
        }

        // bytesRead always equals dataLength, because readFully either fills the buffer or throws.
        Object[] args = { bytes, new Integer(0), new Integer(bytesRead) };
        method.invoke(object, args);
    }

    /**
     * Static counterpart: the class is resolved by name and methodName(byte[], int, int) is
     * invoked with no target.
     */
    private void execStream(String className, String methodName, int dataLength)
        throws ClassNotFoundException, IOException, NoSuchMethodException, IllegalAccessException
        , InvocationTargetException, InvalidSessionIdException, InvalidObjectIdException, MalformedDataException
    {
        Class objectType = Class.forName(className, true, PluginClassLoader.getInstance());
        
        Class clazzByte = Class.forName("[B");
        Class clazzInt = int.class;

        byte[] bytes = new byte[dataLength];
        int bytesRead = readFully(bytes, 0, dataLength);
        
        ArrayList paramTypeList = new ArrayList();
        paramTypeList.add(clazzByte);
        paramTypeList.add(clazzInt);
        paramTypeList.add(clazzInt);
        Class[] paramTypes = ArrayUtilities.createArray(paramTypeList, Class.class);
        
        Method method = objectType.getMethod(methodName, paramTypes);
        if (!method.isAccessible())
        {
            method.setAccessible(true);
        }

        Object[] args = { bytes, new Integer(0), new Integer(bytesRead) };
        method.invoke(null, args);
    }

    private MDKRequest execStream(MDKRequest mdkRequest)
        throws ClassNotFoundException, IOException, NoSuchMethodException, IllegalAccessException
        , InvocationTargetException, InvalidSessionIdException, InvalidObjectIdException, MalformedDataException
    {
        MDKRequestParams params = mdkRequest.getParams();
        Integer sessionID = getSessionID(params);
        // The object is resolved in the request's session before the payload is read; a null
        // object makes the helper throw InvalidObjectIdException.
        Long projectID = new Long(params.getLong("projectid"));
        Long objectID = new Long(params.getLong("objectid"));
        String methodName = params.getString("methodname");
        int dataLength = params.getInt("datalength");

        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
        Object object = session.getObject(projectID, objectID);

        execStream(object, methodName, dataLength);
        
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);

        return new MDKRequestValue("execstream", paramList, MDKCommandResult.success());
    }

    private MDKRequest execStaticStream(MDKRequest mdkRequest)
        throws ClassNotFoundException, IOException, NoSuchMethodException, IllegalAccessException
        , InvocationTargetException, InvalidSessionIdException, InvalidObjectIdException, MalformedDataException
    {
        MDKRequestParams params = mdkRequest.getParams();
        // Called only for its check; the static call needs no session object.
        getSessionID(params);
        String className = params.getString("classname");
        String methodName = params.getString("methodname");
        int dataLength = params.getInt("datalength");

        execStream(className, methodName, dataLength);
        
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);

        // The reply uses the same opcode as the instance stream command.
        return new MDKRequestValue("execstream", paramList, MDKCommandResult.success());
    }
    /**
     * execGetField
     * 
     * @param mdkRequest
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws InvalidObjectIdException 
     * @throws MalformedDataException 
     */
    private MDKRequest execGetField(MDKRequest mdkRequest)
        throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
        , InvalidObjectIdException, MalformedDataException, CommandFailedException
    {
        MDKRequestParams params = mdkRequest.getParams();

        Integer sessionID = getSessionID(params);
        Long projectID = params.getLong("projectid");
        // The object id arrives as a decimal string under "objectname" and is parsed with Long.
        // Text that is not a number ends in NumberFormatException, reported through execCmd's
        // catch-all.
        String objectName = params.getString("objectname");
        String fieldName = params.getString("fieldname");
        
        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);

        Object object = session.getObject(projectID, new Long(objectName));
        if (object == null)
            throw new InvalidObjectIdException();

        Class<?> objectType = object.getClass();

        // getField finds public fields only, inherited ones included.
        Field field = objectType.getField(fieldName);
        if (!field.isAccessible())
        {
            field.setAccessible(true);
        }

        MDKLogger.logFieldGetter(Long.valueOf(objectName), object, fieldName);
        Object returnValue = field.get(object);
        Class<?> returnType = field.getType();
        MDKRequestParams resultParams = new MDKRequestParams();
        Long[] returnID = new Long[1];

        // Project 0 is passed, so an object read from a field is stored under project 0 unless it
        // is a ProjectNode, which becomes its own project.
        addReturnParameter(resultParams, "result", 0L, returnValue, returnType, returnID);
        MDKLogger.logResult(returnType, returnID[0], returnValue);
        return new MDKRequestValue("getfield", resultParams, MDKCommandResult.success());
    }
    
    /**
     * execGetStatic
     * 
     * @param mdkRequest
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws InvalidObjectIdException 
     * @throws CommandFailedException 
     */
    private MDKRequest execGetStatic(MDKRequest mdkRequest)
        throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
        , InvalidObjectIdException, MalformedDataException, CommandFailedException
    {
        MDKRequestParams params = mdkRequest.getParams();
        // Called only for its check; a static field needs no session object.
        getSessionID(params);

        String className = params.getString("classname");
        String fieldName = params.getString("fieldname");
        
        Class<?> clazz = Class.forName(className, true, PluginClassLoader.getInstance());
                
        Field field = clazz.getField(fieldName);
        if (!field.isAccessible())
        {
            field.setAccessible(true);
        }
        
        MDKLogger.logStaticFieldGetter(className, fieldName);
        // A null target is how Field.get reads a static field.
        Object returnValue = field.get(null);
        Class<?> returnType = field.getType();
        MDKRequestParams resultParams = new MDKRequestParams();
        Long[] returnID = new Long[1];

        addReturnParameter(resultParams, "result", 0L, returnValue, returnType, returnID);
        MDKLogger.logResult(returnType, returnID[0], returnValue);
        return new MDKRequestValue("getstatic", resultParams, MDKCommandResult.success());
    }
    
    /**
     * execSetField
     * 
     * @param mdkRequest
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws InvalidObjectIdException 
     * @throws MalformedDataException 
     */
    private MDKRequest execSetField(MDKRequest mdkRequest)
        throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
        , InvalidObjectIdException, MalformedDataException
    {
        MDKRequestParams params = mdkRequest.getParams();

        Integer sessionID = getSessionID(params);
        Long projectID = params.getLong("projectid");
        String objectName = params.getString("objectname");
        String fieldName = params.getString("fieldname");
        
        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
        
        Object object = session.getObject(projectID, new Long(objectName));
        if (object == null)
            throw new InvalidObjectIdException();

        Class<?> objectType = object.getClass();
        
        Field field = objectType.getField(fieldName);
        
        // Sized for the single value decoded from the one-type signature below.
        List<Long> objectIDs = new ArrayList<Long>(1);

        // The signature comes from the field's declared type, so the new value is decoded from
        // "arg1" in that type. An int field gives "I", read with getInt; a String field gives "T".
        // No type list is needed, so classes is null.
        Object[] args = getParameters(getSignature(field.getType()), null, objectIDs, params);                
        
        if (!field.isAccessible())
        {
            field.setAccessible(true);
        }
        
        // Entry 0 is the object id when the value was a session reference, or null when it was a
        // primitive or a string.
        MDKLogger.logFieldSetter(new Long(objectName), object, fieldName, field.getType(), objectIDs.get(0), args[0]);
        // Field.set unboxes wrapper values into primitive fields, so the boxed value from
        // getParameters fits an int or long field.
        field.set(object, args[0]);
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        MDKLogger.logResult(void.class, null, null);
        return new MDKRequestValue("setfield", paramList, MDKCommandResult.success());
    }
    
    /**
     * execSetStatic
     * 
     * @param mdkRequest
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws InvalidSessionIdException 
     * @throws InvalidObjectIdException 
     * @throws MalformedDataException 
     */
    private MDKRequest execSetStatic(MDKRequest mdkRequest)
        throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
        , InvalidSessionIdException, InvalidObjectIdException, MalformedDataException
    {
        MDKRequestParams params = mdkRequest.getParams();
        // Called only for its check; the request's id is not used further.
        getSessionID(params);

        String className = params.getString("classname");
        String fieldName = params.getString("fieldname");
        
        Class<?> clazz = Class.forName(className, true, PluginClassLoader.getInstance());
        
        List<Long> objectIDs = new ArrayList<Long>(1);
        
        Field field = clazz.getField(fieldName);

        Object[] args = getParameters(getSignature(field.getType()), null, objectIDs, params);
        
        if (!field.isAccessible())
        {
            field.setAccessible(true);
        }
        
        MDKLogger.logStaticFieldSetter(className, fieldName, field.getType(), objectIDs.get(0), args[0]);
        // A null target writes the static field.
        field.set(null, args[0]);
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        MDKLogger.logResult(void.class, null, null);
        return new MDKRequestValue("setstatic", paramList, MDKCommandResult.success());
    }
    
    /**
     * execInstanceOf
     * 
     * @param mdkRequest
     * @return
     * @throws ClassNotFoundException
     * @throws InvalidObjectIdException 
     * @throws MalformedDataException 
     */
    private MDKRequest execInstanceOf(MDKRequest mdkRequest)
        throws ClassNotFoundException, MalformedDataException, InvalidObjectIdException
    {
        MDKRequestParams params = mdkRequest.getParams();

        // The id is this connection's own, not the one from the request, and no checkValidSession
        // runs in this handler.
        Integer sessionID = getSessionID();
        
        Long projectID = params.getLong("projectid");
        Long objectID = params.getLong("objectid");
        String className = params.getString("classname");
        
        int iSession = sessionID;
        if (iSession != internalSessionId)
        {
            if (className.compareToIgnoreCase("net.lorrerel.JXDK.connection.InvalidSessionIdException") == 0)
            {
                iSession = internalSessionId;
            }
        }

        MDKSession session = MDKSessionManager.getInstance().getSession(iSession);
        
        Object object = session.getObject(projectID, objectID);
        
        Class<?> clazz = Class.forName(className, true, PluginClassLoader.getInstance());
        
        MDKLogger.logInstanceof(className, objectID, object);
        // isInstance is false for a null object, so an unknown id answers false unless the session
        // lookup itself throws.
        boolean iof = clazz.isInstance(object);
        
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        paramList.set("instanceof", iof);
        MDKLogger.logResult(boolean.class, null, iof);
        return new MDKRequestValue("instanceof", paramList, MDKCommandResult.success());
    }

    /**
     * execUnregister unregisters listener in client from new events.
     *  
     * @param mdkRequest
     * @return
     * @throws InvalidSessionIdException
     * @throws MalformedDataException
     * @throws InvalidObjectIdException
     */
    private MDKRequest execUnregister(MDKRequest mdkRequest)
        throws Exception
    {
        MDKRequestParams params = mdkRequest.getParams();
        Integer sessionID = getSessionID(params);
        Long projectID = params.getLong("projectid");
        Long objectID = params.getLong("objectid");
        
        boolean success = false;

        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
        Object object = session.getObject(projectID, objectID);
        
        // Only MDKNodeListener and MDKConnectionListener objects are handled. They are removed
        // from the global event model and from the session's list of registered listeners.
        if ((object != null) && (object instanceof MDKNodeListener))
        {
            NodeEventModel.getInstance().removeNodeListener((MDKNodeListener)object);
            session.removeRegisteredListener((MDKNodeListener)object);
            success = true;
        }
        else if ((object != null) && (object instanceof MDKConnectionListener))
        {
            NodeEventModel.getInstance().removeConnectionListener((MDKConnectionListener)object);
            session.removeRegisteredListener((MDKConnectionListener)object);
            success = true;
        }
        
        // An id that names no listener is not an error; the reply just carries success false.
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        paramList.set("success", success);
        return new MDKRequestValue("unregister", paramList, MDKCommandResult.success());
    }

    /**
     * execRegister registers listeners for new client events.
     *  
     * @param mdkRequest
     * @return
     * @throws InvalidSessionIdException
     * @throws MalformedDataException
     * @throws InvalidObjectIdException
     */    
    private MDKRequest execRegister(MDKRequest mdkRequest) throws Exception
    {
        MDKRequestParams params = mdkRequest.getParams();
        Integer sessionID = getSessionID(params);
        Long projectID = params.getLong("projectid");
        Long objectID = params.getLong("objectid");

        boolean success = false;

        MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
        Object object = session.getObject(projectID, objectID);
        
        // A node listener is given its object id and this connection's session id before it joins
        // the event model and the session's registered list.
        if ((object != null) && (object instanceof MDKNodeListener))
        {
            ((MDKNodeListener)object).setObjectId(objectID);
            ((MDKNodeListener)object).setSessionId(internalSessionId);
            NodeEventModel.getInstance().addNodeListener((MDKNodeListener)object);
            session.addRegisteredListener((MDKNodeListener)object);
            success = true;
        }
        else if ((object != null) && (object instanceof MDKConnectionListener))
        {
            ((MDKConnectionListener)object).setObjectId(objectID);
            ((MDKConnectionListener)object).setSessionId(internalSessionId);
            NodeEventModel.getInstance().addConnectionListener((MDKConnectionListener)object);
            session.addRegisteredListener((MDKConnectionListener)object);
            success = true;
        }
        
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        paramList.set("success", success);
        return new MDKRequestValue("register", paramList, MDKCommandResult.success());
    }
    
    /**
     * Dump Objects in the Session
     *  
     * @param mdkRequest
     * @return
     * @throws InvalidSessionIdException
     */
    private MDKRequest execDebug(MDKRequest mdkRequest) throws InvalidSessionIdException
    {
        // Uses the connection's own session with no check of the request's id. The reply carries
        // the count that dumpObjects returns, under the opcode "register".
        MDKSession session = MDKSessionManager.getInstance().getSession(internalSessionId);
        int numObjects = session.dumpObjects();
        
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        paramList.set("numobjects", numObjects);
                
        return new MDKRequestValue("register", paramList, MDKCommandResult.success());
    }
    
    /**
     * execShutdown sends a message to the connectionLoop that the server
     * will be shutdown.
     * 
     * @param mdkRequest
     * @return
     */
    private MDKRequest execShutdown(MDKRequest mdkRequest)
    {
        // Null makes processCall return -1 at top level, which ends processRequestLoop; during a
        // nested wait it returns 0.
        return null;
    }

    /**
     * Maps a class to the one-letter codes getParameters reads: primitives use the JVM letters,
     * String is "T", and any other class is "L" plus its name plus ";". For example,
     * java.util.Date gives "Ljava.util.Date;".
     */
    private String getSignature(Class<?> oClass)
    {
        String className = oClass.getName();
        String prefix = oClass.isArray() ? "[" : "";
        
        if (className.equals("boolean"))
        {
            return prefix + "Z";
        }

        if (className.equals("byte"))
        {
            return prefix + "B";
        }

        if (className.equals("char"))
        {
            return prefix + "C";
        }

        if (className.equals("short"))
        {
            return prefix + "S";
        }

        if (className.equals("int"))
        {
            return prefix + "I";
        }

        if (className.equals("long"))
        {
            return prefix + "J";
        }

        if (className.equals("float"))
        {
            return prefix + "F";
        }    

        if (className.equals("double"))
        {
            return prefix + "D";
        }        

        if (className.equals("java.lang.String"))
        {
            return prefix + "T";
        }
        
        return prefix + "L" + className +";";
    }
    
    private Object[] getParameters(String signature, ArrayList classes, List<Long> objectIDs, MDKRequestParams params)
        throws ClassNotFoundException, MalformedDataException, InvalidObjectIdException
    {
            // Decodes the signature left to right. Each type takes the next argument from params
            // under arg1, arg2 and so on, adding its value to the result and, when classes is not
            // null, its Class to classes.
            LOG.log(Level.FINEST, "  getParameters " + signature);
        
        ArrayList parameters = new ArrayList();
        if (classes != null) classes.clear();
        if (objectIDs != null) objectIDs.clear();
        
        int len = signature.length();
        boolean isArray = false;
        // paramIndex grows only when an argument is added, so a "[" prefix uses no name. For
        // "I[TJ": arg1 is an int, arg2 is the object id of a String[] held in the session, and
        // arg3 is a long.
        int paramIndex = 1;
        
        for (int idx = 0; idx < len; idx++)
        {
            String paramName = "arg" + String.valueOf(paramIndex);
            Class oClass = null;
            Long objectID = null;
            Object parameter = null;
            
            switch (signature.charAt(idx))
            {
                case 'Z':
                    oClass = boolean.class;
                    // Under an array prefix only the element type is taken here; the value is read
                    // in the array step below.
                    if (!isArray)
                        parameter = params.getBoolean(paramName);
                    break;
                case 'B':
                    oClass = byte.class;
                    if (!isArray)
                        parameter = (byte)(params.getInt(paramName) & 0xff);
                    break;
                case 'C':
                    oClass = char.class;
                    if (!isArray)
                    {
                        // The first character of the string is used; an empty string leaves the
                        // argument null.
                        String paramValue = params.getString(paramName);
                        if (paramValue.length() > 0)
                            parameter = paramValue.charAt(0);
                    }
                    break;
                case 'S':
                    oClass = short.class;
                    if (!isArray)
                        parameter = new Short((short)(params.getInt(paramName) & 0x0000FFFF));
                    break;
                case 'I':
                    oClass = int.class;
                    if (!isArray)
                        parameter = new Integer(params.getInt(paramName));
                    break;
                case 'J':
                    oClass = long.class;
                    if (!isArray)
                        parameter = params.getLong(paramName);
                    break;
                case 'F':
                    oClass = float.class;
                    // Floats and doubles arrive as text and are parsed with valueOf; bad text
                    // throws NumberFormatException.
                    if (!isArray)
                        parameter = Float.valueOf(params.getString(paramName));
                    break;
                case 'D':
                    oClass = double.class;
                    if (!isArray)
                        parameter = Double.valueOf(params.getString(paramName));
                    break;
                case 'T':
                    oClass = String.class;
                    if (!isArray)
                        parameter = params.getString(paramName);
                    break;
                case 'A':
                {
                    // Like "L", but the value must be a class object sent inline under the
                    // argument's name.
                    int endIndex = signature.indexOf(';', idx);
                    if (-1 == endIndex)
                        throw new IllegalArgumentException("Illegal signature: " + signature);

                    String className = signature.substring(idx+1, endIndex);
                    oClass = Class.forName(className, true, PluginClassLoader.getInstance());
                    // The index jumps to the ";" so the loop resumes after the class name. In
                    // "Ljava.lang.Object;I" it moves from 0 to 17, and the next step reads 'I' at
                    // 18.
                    idx = endIndex;
                    parameter = (Object)params.getClassObject(paramName);
                    break;                
                }
                case 'L':
                {
                    int endIndex = signature.indexOf(';', idx);
                    if (-1 == endIndex)
                        throw new IllegalArgumentException("Illegal signature: " + signature);

                    String className = signature.substring(idx+1, endIndex);
                    oClass = Class.forName(className, true, PluginClassLoader.getInstance());
                    idx = endIndex;
                    
                    // An inline class object under the argument's name is used as is. Otherwise
                    // the value is an object id looked up in this connection's session under the
                    // request's projectid.
                    HppClassObject param = params.getClassObject(paramName, null);
                    if (param != null)
                    {
                        parameter = param;
                    }
                    else if (!isArray)
                    {
                        Long projectID = params.getLong("projectid");
                        objectID = params.getLong(paramName);
                        MDKSession session = MDKSessionManager.getInstance().getSession(internalSessionId);
                        parameter = session.getObject(projectID, objectID);
                    }
                    
                    break;                
                }
                case '[':
                    isArray = true;
                    break;
                default:
                    // Any other character rejects the whole signature; execCmd reports it.
                    throw new IllegalArgumentException("Invalid type: " + signature.charAt(idx));
            }
                
            if (isArray)
            {
                // After a "[" the element class becomes the matching array class. The argument is
                // then always an object id of an array already held in the session, and the array
                // flag is cleared.
                if (oClass != null)
                {
                    String className = "[L" + oClass.getName() + ";";
                    oClass = Class.forName(className, true, PluginClassLoader.getInstance());
                    isArray = false;

                    Long projectID = params.getLong("projectid");
                    objectID = params.getLong(paramName);
                    MDKSession session = MDKSessionManager.getInstance().getSession(internalSessionId);
                    parameter = session.getObject(projectID, objectID);

                    if (classes != null) classes.add(oClass);
                    parameters.add(parameter);
                    paramIndex++;
                }
            }
            else
            {
                if (classes != null) classes.add(oClass);
                parameters.add(parameter);
                paramIndex++;
            }

            // Receives one entry per loop step, null when no session object was referenced.
            objectIDs.add(objectID);
        }

            LOG.log(Level.FINEST, "  - types: {0}", classes);
            LOG.log(Level.FINEST, "  - with values: {0}", parameters);

        // The list becomes an Object[] in argument order, ready for Method.invoke or
        // Constructor.newInstance.
        return ArrayUtilities.createArray(parameters, Object.class);
    }
    
    private void addReturnParameter(MDKRequestParams params, String name, Long projectID, Object returnValue, Class returnType, Long[] objectID)
        throws InvalidSessionIdException, InvalidObjectIdException, CommandFailedException
    {
            LOG.log(Level.FINEST, "  Returning: {0}", (returnValue != null) ? returnValue : "<null>");
            LOG.log(Level.FINEST, "  Type: {0}", (returnType != null) ? (Object)returnType : "<null>");
        
        // Cleared first, so callers see null unless the result was stored in the session.
        objectID[0] = null;
        // Arrays are checked before the primitive types. Every array, primitive arrays included,
        // is stored in the session and sent as its object id.
        if (returnType.isArray())
        {
            MDKSession session = MDKSessionManager.getInstance().getSession(internalSessionId);
            objectID[0] = session.addObject(projectID, returnValue);
            params.set(name, objectID[0].toString());
        }
        else if (returnType == void.class)
        {
            // A void method answers with an empty string.
            params.set(name, "");
        }
        else if (returnType == boolean.class)
        {
            // Booleans travel as "1" or "0".
            params.set(name, ((Boolean)returnValue).booleanValue() ? "1" : "0");
        }
        else if (returnType == byte.class)
        {
            params.set(name,returnValue.toString());
        }
        else if (returnType == char.class)
        {
            // Chars are sent with a "1@" prefix, so 'x' becomes "1@x".
            params.set(name, "1@" + returnValue.toString());
        }
        else if (returnType == short.class)
        {
            params.set(name, returnValue.toString());
        }
        else if (returnType == int.class)
        {
            params.set(name, returnValue.toString());
        }
        else if (returnType == long.class)
        {
            params.set(name, returnValue.toString());
        }
        else if (returnType == float.class)
        {
            params.set(name, returnValue.toString());
        }
        else if (returnType == double.class)
        {
            params.set(name, returnValue.toString());
        }
        else if (returnType == String.class)
        {
            // A null String leaves the result field unset, while sessionid and projectid are still
            // set below.
            if (returnValue != null)
                params.set(name, returnValue.toString());
        }
        else if (returnValue instanceof HppClassObject) 
        {
            // Variant pair objects are told this connection's session id before they are sent
            // inline as class objects.
            if (returnValue instanceof MDKHPPBaseVariantArrayOfVariantPairsObject)
            {
                ((MDKHPPBaseVariantArrayOfVariantPairsObject)returnValue).setSessionId(internalSessionId);
            }
            params.set(name, (HppClassObject)returnValue);
        }
        else
        {
            // Any other object is stored in the session under the given project and sent as its id
            // in decimal text.
            MDKSession session = MDKSessionManager.getInstance().getSession(internalSessionId);
            objectID[0] = session.addObject(projectID, returnValue);
            params.set(name, objectID[0].toString());

            // A returned ProjectNode becomes its own project, so the projectid written below is
            // its new object id. Only this local changes, not the caller's variable.
            if (returnValue instanceof ProjectNode) projectID = objectID[0];
        }

        params.set("sessionid", internalSessionId);
        params.set("projectid", projectID.longValue());
    }
    
    /**
     * sendResponseNotification
     * 
     * @param projectID
     * @param objectId
     * @param event
     * @param method
     * @param returnValue
     * @throws IOException 
     * @throws InvalidResponseException 
     * @throws InvalidObjectIdException 
     * @throws OperationVetoException 
     * @throws SingleOperationVetoException 
     * @throws MalformedDataException 
     */
	public synchronized void sendResponseNotification(Long projectID, Long objectId, Object event, int method, Object returnValue) throws IOException
		, InvalidResponseException, InvalidObjectIdException
        , OperationVetoException, SingleOperationVetoException, MalformedDataException
    {
        // The event is stored in the session so the client can reach it by the eventid sent with
        // the notification.
        MDKSession session = MDKSessionManager.getInstance().getSession(internalSessionId);
        Long id = session.addObject(projectID, event);
        
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        paramList.set("objectid", objectId.longValue());
        paramList.set("eventid", id.longValue());
        paramList.set("methodid", method);
        MDKRequestResponse responseRequest = new MDKRequestResponse("response", paramList, MDKCommandResult.success());
        send(responseRequest);
        
        MDKRequest mdkRequest = null;
        
        // After sending, this side serves the client's calls with recursiveCall true until one
        // produces no reply. That lets the client call back in while it works out its answer.
        mdkRequest = waitForIncomingCall();

                
        while (mdkRequest != null)
        {
            int retCode = processCall(mdkRequest, true);
            
            // A code of 1 means a call was answered and more may follow; 0 or -1 means the request
            // just processed is the client's answer, and the loop stops with it still in
            // mdkRequest.
            if (retCode >= 1)
            {
                mdkRequest = waitForIncomingCall();
            }
            else
            {
                break;                
            }
        }
        
        paramList = mdkRequest.getParams();
        // The answer's "value" field is read before its type is checked, so every kind of answer
        // needs that field.
        int value = paramList.getInt("value");
        if (mdkRequest instanceof MDKRequestValue)
        {
            switch (method)
            {
                // Method id 7 is the only one whose value is passed back: it is appended as an
                // Integer to returnValue, which must then be an ArrayList.
                case 7:
                    ((ArrayList)returnValue).add(Integer.valueOf(value));
                    break;
                default: // No return value
                    break;
            }
        } 
        else if (mdkRequest instanceof MDKRequestException)
        {
            // For an exception answer, -2 throws SingleOperationVetoException and -1 throws
            // OperationVetoException; any other negative value returns normally, and zero or above
            // throws InvalidResponseException.
            int veto = value;
            if (veto <0)
            {
                switch (veto)
                {
                    case -2: throw new SingleOperationVetoException();
                    case -1: throw new OperationVetoException();
                }
            }
            else
            {
                throw new InvalidResponseException();
            }
        }
        else
        {
            // Any answer that is neither a value nor an exception request is rejected.
            throw new InvalidResponseException();
        }
    }
    
    /**
     * Send a notification to the client.
     * 
     * @param objectId the listener to notify.
     * @param eventId the event passed to the listener.
     * @param methodId the listener method to call.
     * @throws IOException
     */
    public synchronized void sendEventNotification(Long objectId, Long eventId, int methodId) throws IOException, InvalidResponseException
    {
        MDKRequestParams paramList = new MDKRequestParams();
        paramList.set("sessionid", internalSessionId);
        paramList.set("listenerid", objectId.longValue());
        paramList.set("eventid", eventId.longValue());
        paramList.set("methodid", methodId);
        // Tells the client to call method methodId on the listener with the given id, passing the
        // stored event. Then it keeps serving the client's calls until the exchange ends.
        MDKRequestNotification mdkRequestNotification = new MDKRequestNotification("notificati", paramList, MDKCommandResult.success());
        send(mdkRequestNotification);

        processRequestLoop();
    }

	/**
	 * Not synchronized itself: waitForIncomingCall and processCall each lock the instance per
	 * call. The loop runs as a Callable handed, together with this connection, to
	 * MDKNotificationConnection.withConnection.
	 */
	public void processRequestLoop() throws IOException
	{
		try
    	{
			MDKNotificationConnection.withConnection(this, new Callable<Void>()
    		{
				public Void call() throws IOException
				{
			        MDKRequest mdkRequest = waitForIncomingCall();
			            
			        while (mdkRequest  != null)
			        {
			            // recursiveCall is false, so an answer or shutdown gives -1 and an ack
			            // gives 0; both end the loop, and any other code reads the next request.
			            int retCode = processCall(mdkRequest, false);
                            
			            switch (retCode)
			            {
	                        case -1:
	                        case 0:
	                            mdkRequest = null;
	                        	break;
	                            
	                        default:
	                            mdkRequest = waitForIncomingCall();
	                            break;
			            }
			        }
			            
			        return null;
			    }
    		});
    	}
        catch(RuntimeException ex)
        {
            throw ex;
        }
        catch(Error err) // Like out of memory etc.
        {
            throw err;
        }
    	catch(IOException ioex)
    	{
    		throw ioex;
    	}
    	catch (Exception e)
		{
    		throw new AssertionError(e);
		}
    }
}
