/*
 * Speaks the bridge's request and reply protocol over an NxNTP connection on a socket. The
 * constructor connects and obtains a session id; after that, most helpers build a parameter set
 * that carries the session, send one request through call, and decode the answer in read. Objects
 * live on the bridge and are addressed by Ref pairs of project and object id; results that are
 * objects come back as id strings, which ref turns into Refs. Notifications that arrive before a
 * reply are stored and acknowledged, and main drives a full example run that ends with shutdown.
 */
package net.lorrerel.console.example;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.console.mdk.MDKDelimiter;
import net.lorrerel.console.mdk.OpCodes;
import net.lorrerel.console.mdk.Params;
import net.lorrerel.console.mdk.hppObjects.FactoryInitializer;
import net.lorrerel.console.mdk.hppObjects.HPPClassIds;
import net.lorrerel.console.mdk.hppObjects.MDKHPPVariantPairObject;
import net.lorrerel.console.mdk.packets.MDKExceptionReplyPacket;
import net.lorrerel.console.mdk.packets.MDKNotificationPacket;
import net.lorrerel.console.mdk.requests.MDKCommandResult;
import net.lorrerel.console.mdk.requests.MDKRequest;
import net.lorrerel.console.mdk.requests.MDKRequestConnect;
import net.lorrerel.console.mdk.requests.MDKRequestParams;
import net.lorrerel.console.mdk.requests.MDKRequestShutdown;
import net.lorrerel.common.Pair;
import net.lorrerel.io.hpp.HppClassObject;
import net.lorrerel.io.hpp.HppClassObjectFactory;
import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppRegistry;
import net.lorrerel.io.hpp.HppTokens;
import net.lorrerel.io.nxntp.NxNTPConnection;

/**
 * The client side of the MDK protocol, written from the bridge's packet and request classes: it
 * connects to the console bridge, gets a session, creates objects, calls their methods, runs the
 * MDK commands against the workgroup server and shuts the bridge down.
 * Usage: java ... net.lorrerel.console.example.MDKExampleClient [bridgePort [serverName]]
 */
public class MDKExampleClient implements AutoCloseable
{
    /** An object held by the bridge: the project it belongs to and its id in the session. */
    public static final class Ref
    {
        public final long project, id;

        public Ref(long project, long id)
        {
            this.project = project;
            this.id = id;
        }
    }

    /** A reply (or a request of the bridge): its packet id, status, opcode and named values. */
    public static final class Reply
    {
        public long packetId;
        /**
         * Defaults to success; read sets it only for packets that carry a status block.
         */
        public boolean ok = true;
        public String message = "", opCode;
        public final Map<String, Object> values = new HashMap<String, Object>();

        public boolean isException()
        {
            // Exception replies are recognized by their packet id alone, whatever their status.
            return packetId == MDKExceptionReplyPacket.PACKET_ID;
        }
    }

    /** Reads the key/value rows that the bridge's commands write, up to the delimiter pair. */
    public static class Rows implements HppClassObject
    {
        public final List<Pair<Object, Object>> rows = new ArrayList<Pair<Object, Object>>();

        public void read(java.io.DataInputStream is) throws IOException
        {
            // Reads pairs until one whose first element is the delimiter singleton. The comparison
            // is by identity, and the delimiter pair itself is not kept.
            for (;;)
            {
                MDKHPPVariantPairObject pair = new MDKHPPVariantPairObject();
                pair.read(is);
                if (pair.getJavaObject().getFirst() == MDKDelimiter.getInstance())
                    return;
                rows.add(pair.getJavaObject());
            }
        }

        /**
         * Rows are only ever read from the bridge, never written.
         */
        public void write(java.io.DataOutputStream os)
        {
            throw new UnsupportedOperationException();
        }

        public long getClassId()
        {
            // The same class id under which the constructor registers Rows, so the reader builds a
            // Rows object for it.
            return HPPClassIds.MDKHPP_VARIANTARRAY_OF_VARIANTPAIRS_OBJECT_CLASSID;
        }
    }

    public static final String NODE = "Lnet.lorrerel.JXDK.Node;";
    /**
     * Signatures are concatenated type descriptors; this one describes a handler argument followed
     * by a node argument, as every command execute call below uses it.
     */
    public static final String HANDLER_NODE = "Lnet.lorrerel.JXDK.ResponseHandler;" + NODE;

    private final Socket socket;
    private final NxNTPConnection connection;
    public final int session;
    /**
     * Filled by call in arrival order and never cleared.
     */
    public final List<Reply> notifications = new ArrayList<Reply>();

    public MDKExampleClient(String host, int port) throws IOException
    {
        // Factories are set up, and Rows is registered for the variant-pair array class id, before
        // any reply is read, so command results decode into Rows.
        FactoryInitializer.init();
        HppClassObjectFactory.getInstance().registerClass(HPPClassIds.MDKHPP_VARIANTARRAY_OF_VARIANTPAIRS_OBJECT_CLASSID, Rows.class);
        socket = new Socket(host, port);
        connection = new NxNTPConnection(socket);
        // The connect request must succeed before a session is requested; check turns a failure
        // into an IOException.
        check(call(new MDKRequestConnect(OpCodes.CONNECT, new MDKRequestParams(), MDKCommandResult.success())));
        MDKRequestParams params = new MDKRequestParams();
        // The session request carries session id -1 and request get; the reply's NEWSESSIONID must
        // be an Integer, or the cast throws, and it becomes the session for every later request.
        params.set(Params.SESSIONID, -1);
        params.set(Params.REQUEST, "get");
        params.set(Params.PARAM_GLOBALLASTSESSIONID, 0);
        session = (Integer)check(call(new MDKRequest(OpCodes.GETSESSION, params, MDKCommandResult.success()))).values.get(Params.NEWSESSIONID);
    }

    /** Sends a request and returns its reply; notifications that come first are kept and acknowledged. */
    public Reply call(MDKRequest request) throws IOException
    {
        request.send(connection);
        for (;;)
        {
            Reply reply = read();
            if (reply.packetId != MDKNotificationPacket.PACKET_ID)
                return reply;
            notifications.add(reply);
            new MDKRequest(OpCodes.ACKNOWLEDGE, new MDKRequestParams(), MDKCommandResult.success()).send(connection);
        }
    }

    private Reply read() throws IOException
    {
        Reply reply = new Reply();
        // The packet id comes from receiving the packet; the body is then read with a fresh reader
        // over the connection's input stream.
        reply.packetId = connection.receivePacket().getPacketId();
        HppInputStream in = new HppInputStream(new DataInputStream(connection.getInputStream()), HppRegistry.createDefault());
        in.readHeader();
        // The mark allows peeking at the first type token and rewinding to it; 2 is the read-ahead
        // limit.
        in.mark(2);
        // A reply starts with its status; a request of the bridge with its command list.
        boolean isReply = in.readType() == HppTokens.TYPE_SHORT;
        in.reset();
        if (isReply)
        {
            reply.ok = in.readShort() != 0;
            in.readString();
            reply.message = in.readString();
            in.readInt();
        }
        in.readListHeader(HppTokens.LIST_TYPE_COMMAND);
        reply.opCode = in.readString();
        // After the opcode come an int and, for replies only, a second status block of a short,
        // two strings and an int, all skipped.
        in.readInt();
        if (isReply)
        {
            in.readShort();
            in.readString();
            in.readString();
            in.readInt();
        }
        // The list header gives the number of parameters; that many name and value pairs follow,
        // and a count of zero reads none.
        for (int i = in.readListHeader(HppTokens.LIST_TYPE_PARAM); i > 0; i--)
            reply.values.put(in.readString(), in.readObject(Object.class));
        return reply;
    }

    /** Throws the bridge's exception as an IOException naming its class. */
    public static Reply check(Reply reply) throws IOException
    {
        // Exception packets and replies that are not ok both throw; the CLASSNAME, MESSAGE and
        // STACKTRACE values print as null when absent.
        if (reply.isException() || !reply.ok)
            throw new IOException(reply.values.get(Params.CLASSNAME) + ": " + reply.values.get(Params.MESSAGE) + "\n" + reply.values.get(Params.STACKTRACE));
        return reply;
    }

    private MDKRequestParams params(long project, String signature, Object... args)
    {
        MDKRequestParams params = new MDKRequestParams();
        params.set(Params.SESSIONID, session);
        params.set(Params.PROJECTID, project);
        params.set(Params.SIGNATURE, signature);
        // Arguments become arg1, arg2 and so on. A Ref sends only its id, not its project; null
        // sends 0L; anything other than a Boolean or an Integer goes as its toString, so a Long
        // arrives as a string. For example, ("Name", 0) gives arg1 "Name" and arg2 0.
        for (int i = 0; i < args.length; i++)
        {
            String name = "arg" + (i + 1);
            if (args[i] instanceof Ref) params.set(name, ((Ref)args[i]).id);
            else if (args[i] instanceof Boolean) params.set(name, (Boolean)args[i]);
            else if (args[i] instanceof Integer) params.set(name, (Integer)args[i]);
            else if (args[i] == null) params.set(name, 0L);
            else params.set(name, args[i].toString());
        }
        return params;
    }

    /** Calls a method of an object of the bridge; args are Refs (null for none), booleans, ints or strings. */
    public Reply exec(long project, long object, String method, String signature, Object... args) throws IOException
    {
        // Returns the reply unchecked, so a caller can inspect an exception packet; main does this
        // for an id it expects to be unknown.
        MDKRequestParams params = params(project, signature, args);
        params.set(Params.OBJECTID, object);
        params.set(Params.METHODNAME, method);
        return call(new MDKRequest(OpCodes.EXECMETHOD, params, MDKCommandResult.success()));
    }

    public Reply exec(Ref object, String method, String signature, Object... args) throws IOException
    {
        // Unlike the raw overload, this one checks the reply and throws on failure.
        return check(exec(object.project, object.id, method, signature, args));
    }

    public Reply execStatic(String className, String method, String signature, Object... args) throws IOException
    {
        // Static calls are sent with project 0.
        MDKRequestParams params = params(0, signature, args);
        params.set(Params.CLASSNAME, className);
        params.set(Params.METHODNAME, method);
        return check(call(new MDKRequest(OpCodes.EXECSTATIC, params, MDKCommandResult.success())));
    }

    public Ref newObject(String className, String signature, Object... args) throws IOException
    {
        MDKRequestParams params = params(0, signature, args);
        params.set(Params.CLASSNAME, className);
        Reply reply = check(call(new MDKRequest(OpCodes.NEWOBJECT, params, MDKCommandResult.success())));
        // The bridge returns the new object's project and id as Long values.
        return new Ref((Long)reply.values.get(Params.PROJECTID), (Long)reply.values.get(Params.OBJECTID));
    }

    /** The object an exec returned. */
    public static Ref ref(Reply reply)
    {
        // RESULT holds the object id as a decimal string, and PROJECTID holds a Long; for example,
        // RESULT "42" gives a Ref with id 42. If either value is missing, this throws
        // NumberFormatException or NullPointerException.
        return new Ref((Long)reply.values.get(Params.PROJECTID), Long.parseLong((String)reply.values.get(Params.RESULT)));
    }

    /** Reads a public static field. */
    public Reply getStatic(String className, String field) throws IOException
    {
        MDKRequestParams params = params(0, "");
        params.set(Params.CLASSNAME, className);
        params.set(Params.FIELDNAME, field);
        return check(call(new MDKRequest(OpCodes.GETSTATICFIELD, params, MDKCommandResult.success())));
    }

    /** Reads or writes a public field (opcode getfield or setfield). */
    public Reply field(String opCode, Ref object, String field, Object... value) throws IOException
    {
        // A value, when given, becomes arg1, as setfield needs; getfield passes none. The object
        // is named by its id as a string.
        MDKRequestParams params = params(object.project, "", value);
        params.set(Params.OBJECTNAME, Long.toString(object.id));
        params.set(Params.FIELDNAME, field);
        return check(call(new MDKRequest(opCode, params, MDKCommandResult.success())));
    }

    /** Registers (or unregisters) a listener object of the bridge for node events. */
    public boolean register(String opCode, Ref listener) throws IOException
    {
        MDKRequestParams params = params(listener.project, "");
        params.set(Params.OBJECTID, listener.id);
        Reply reply = check(call(new MDKRequest(opCode, params, MDKCommandResult.success())));
        // Only a SUCCESS value equal to the short 0 counts as failure; a missing value counts as
        // success.
        return !Short.valueOf((short)0).equals(reply.values.get(Params.SUCCESS));
    }

    /** Runs an MDK command on a node and returns the rows it wrote. */
    public List<Pair<Object, Object>> rows(Ref command, Ref handler, Ref node) throws IOException
    {
        // execute returns a container object, and its getResult must decode as Rows, or the cast
        // throws.
        Ref container = ref(exec(command, "execute", HANDLER_NODE, handler, node));
        return ((Rows)exec(container, "getResult", "").values.get(Params.RESULT)).rows;
    }

    /** Runs an MDK command on a node and returns the text of its result. */
    public String text(Ref command, Ref handler, Ref node) throws IOException
    {
        // Like rows, but the result is the text returned by the container's toString.
        return (String)exec(ref(exec(command, "execute", HANDLER_NODE, handler, node)), "toString", "").values.get(Params.RESULT);
    }

    /** A property map of the bridge holding the given names and values. */
    public Ref properties(String... namesAndValues) throws IOException
    {
        Ref map = newObject("net.lorrerel.JXDK.connection.PropertyList", "");
        // Names and values alternate, and each name becomes a PropertyKey through a static get
        // call. An odd count throws ArrayIndexOutOfBoundsException when the last value is read.
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            Ref key = ref(execStatic("net.lorrerel.JXDK.PropertyKey", "get", "TI", namesAndValues[i], 0));
            exec(map, "put", "Lnet.lorrerel.JXDK.PropertyKey;T", key, namesAndValues[i + 1]);
        }
        return map;
    }

    /** Lets the bridge end at once when the last client leaves, then asks it to shut down. */
    public void shutdown() throws IOException
    {
        // The session goes as an Integer argument, and the timeout as the string "0", because
        // params sends any other type as text.
        execStatic("net.lorrerel.console.mdk.MDKHelper", "setShutdownTimeout", "IJ", session, "0");
        MDKRequestParams params = new MDKRequestParams();
        params.set(Params.SESSIONID, session);
        // Shutdown is sent without waiting for a reply, and the socket is closed right after.
        new MDKRequestShutdown(OpCodes.SHUTDOWN, params, MDKCommandResult.success()).send(connection);
        close();
    }

    public void close() throws IOException
    {
        // main's try-with-resources closes the socket again after shutdown, and closing an already
        // closed socket has no effect.
        socket.close();
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6100;
        String server = args.length > 1 ? args[1] : "127.0.0.1";
        String cmds = "net.lorrerel.console.mdk.commands.";
        try (MDKExampleClient c = new MDKExampleClient("127.0.0.1", port))
        {
            System.out.println("session " + c.session);
            // The four strings are passed through to getProject as they stand, and the project it
            // returns is logged in before any command runs.
            Ref project = ref(c.execStatic("net.lorrerel.console.mdk.MDKHelper", "getProject", "TTTT", server, "Workgroup", "Administrator", ""));
            c.exec(project, "login", "");
            // The bridge's null response handler is fetched once and passed to every command's
            // execute call.
            Ref handler = ref(c.getStatic("net.lorrerel.JXDK.ResponseHandler", "NULL_RESPONSE_HANDLER"));
            Ref listener = c.newObject("net.lorrerel.console.mdk.MDKNodeListener", "");
            System.out.println("listener registered: " + c.register(OpCodes.REGISTER, listener));

            // The time in the name keeps repeated runs from creating clashing folders.
            String name = "mdk-example-" + System.currentTimeMillis();
            Ref folder = ref(c.exec(ref(c.execStatic("net.lorrerel.JXDK.commands.CreateFolderCommand", "create", "T", name)), "executeCreateFolder", HANDLER_NODE, handler, project));
            Ref asset = ref(c.exec(ref(c.execStatic("net.lorrerel.JXDK.commands.CreateAbstractAssetCommand", "create", "TTZ", "clip", "masterclip", false)), "executeCreateAbstractAsset", HANDLER_NODE, handler, folder));
            System.out.println("created folder " + name + " with the master clip clip; notifications: " + c.notifications.size());
            // The notifications counted above are the ones that arrived while the listener was
            // registered.
            c.register(OpCodes.UNREGISTER, listener);

            // A one-element key list naming the Name property, shared by both child listings
            // below.
            Ref keys = c.newObject("java.util.ArrayList", "");
            c.exec(keys, "add", "Ljava.lang.Object;", ref(c.execStatic("net.lorrerel.JXDK.PropertyKey", "get", "TI", "Name", 0)));
            Ref enumChildren = ref(c.execStatic(cmds + "MDKEnumChildrenCommand", "create", ""));
            c.exec(enumChildren, "setPropertyList", "Ljava.util.List;", keys);
            c.exec(enumChildren, "setReturnMonikers", "Z", true);
            System.out.println("enum children: " + c.rows(enumChildren, handler, folder));
            Ref children = ref(c.exec(folder, "children", ""));
            // Lists the same children through a node collection instead of the command; the
            // reply's result is read as Rows directly, without the container step.
            Ref stub = ref(c.execStatic("net.lorrerel.console.mdk.MDKHelper", "nodeCollectionGetProperties",
                    "Lnet.lorrerel.JXDK.collections.NodeCollection;Ljava.util.List;ZZ", children, keys, true, false));
            System.out.println("node collection properties: " + ((Rows)c.exec(stub, "getResult", "").values.get(Params.RESULT)).rows);

            Ref locator = c.properties("FrameNumber", "25", "Username", "Administrator", "Color", "red", "Comment", "from the MDK example");
            // The locator's id comes back as the text of the set command's result, and the remove
            // command below uses it.
            String locatorId = c.text(ref(c.execStatic(cmds + "MDKSetFrameLocatorCommand", "create", "Lnet.lorrerel.JXDK.PropertyMap;", locator)), handler, asset);
            System.out.println("frame locator set: " + locatorId);
            System.out.println("frame locators: " + c.rows(ref(c.execStatic(cmds + "MDKGetFrameLocatorsCommand", "create", "")), handler, asset));
            c.exec(ref(c.execStatic(cmds + "MDKRemoveFrameLocatorCommand", "create", "T", locatorId)), "execute", HANDLER_NODE, handler, asset);
            System.out.println("frame locators after remove: " + c.rows(ref(c.execStatic(cmds + "MDKGetFrameLocatorsCommand", "create", "")), handler, asset));

            Ref drm = c.properties("FrameNumber", "10", "length", "50", "Username", "Administrator", "Color", "blue", "Comment", "licensed");
            // As with the locator, the returned text is the DRM's id, which the removal below
            // needs.
            String drmId = c.text(ref(c.execStatic(cmds + "MDKSetDRMCommand", "create", "Lnet.lorrerel.JXDK.PropertyMap;", drm)), handler, asset);
            System.out.println("DRM set: " + drmId);
            System.out.println("DRMs: " + c.rows(ref(c.execStatic(cmds + "MDKGetDRMsCommand", "create", "")), handler, asset));
            Ref removeDrm = ref(c.execStatic(cmds + "MDKRemoveDRMCommand", "create", "T", drmId));
            // A removal takes effect when dated after the DRM's last change (seconds since 1970).
            c.exec(removeDrm, "setDeletionDate", "T", Long.toString(System.currentTimeMillis() / 1000 + 1));
            c.exec(removeDrm, "execute", HANDLER_NODE, handler, asset);
            System.out.println("DRMs after remove: " + c.rows(ref(c.execStatic(cmds + "MDKGetDRMsCommand", "create", "")), handler, asset));

            Ref version = ref(c.execStatic(cmds + "MDKIsSupportedMDKVersionCommand", "create", ""));
            c.exec(version, "setMDKVersion", "T", "6.0.0.0");
            // This reply is not checked, and its RESULT is printed as the bridge sent it.
            System.out.println("MDK 6.0.0.0 supported: " + c.exec(version, "executeMDKIsSupportedVersion", HANDLER_NODE, handler, project).values.get(Params.RESULT));

            // The raw overload without check, so the exception packet for an object id that is
            // expected not to exist is printed instead of thrown.
            Reply unknown = c.exec(project.project, 999999L, "toString", "");
            System.out.println("unknown object: " + (unknown.isException() ? "exception packet " : "") + unknown.values.get(Params.REALCLASSNAME));
            // shutdown closes the socket, and the enclosing try closes it once more.
            c.shutdown();
            System.out.println("bridge shut down");
        }
    }
}
