/*
 * Runs the MDK console bridge end to end. Each test binds a SelectorBridge to a free loopback
 * port, serves it from a daemon thread, and drives it over the wire with MDKExampleClient
 * connections that create remote objects, read and write fields, call methods and run workgroup
 * commands. Class setup prepares the configuration and factories, starts the HTTP server from
 * workgroupserver.Main, and points the JDK proxy properties at that server. The bridge, its port,
 * the two latches and the client list are rebuilt for every test. The helpers chain remote
 * references: login returns the project and the response handler, which the command helpers take
 * as login[0] and login[1].
 */
package net.lorrerel.console.mdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;
import net.lorrerel.console.Driver;
import net.lorrerel.console.ExitHandler;
import net.lorrerel.console.SelectorBridge;
import net.lorrerel.console.example.MDKExampleClient;
import net.lorrerel.console.example.MDKExampleClient.Ref;
import net.lorrerel.console.example.MDKExampleClient.Reply;
import net.lorrerel.console.mdk.exceptions.InvalidObjectIdException;
import net.lorrerel.console.mdk.hppObjects.FactoryInitializer;
import net.lorrerel.console.mdk.packets.MDKExceptionReplyPacket;
import net.lorrerel.console.mdk.requests.MDKCommandResult;
import net.lorrerel.console.mdk.requests.MDKRequest;
import net.lorrerel.console.mdk.requests.MDKRequestParams;
import net.lorrerel.io.http.HttpURLConnectionEx;
import net.lorrerel.platform.PlatformManager;
import workgroupserver.Main;

/**
 * The console bridge on a loopback port of its own, driven by the example MDK client, against the
 * workgroup server stand-in (on a free port; the client's URLs name no port, so the JDK's proxy
 * settings route them there).
 */
public class MDKBridgeTest
{
    /**
     * Class whose static methods (getProject, nodeCollectionGetProperties) are called through
     * execStatic.
     */
    private static final String HELPER = "net.lorrerel.console.mdk.MDKHelper";
    /**
     * Package prefix ending in a dot, so command() can append a simple class name.
     */
    private static final String COMMANDS = "net.lorrerel.console.mdk.commands.";
    /**
     * Shared by all tests of the class: started once in startServer and stopped once in
     * stopServer.
     */
    private static HttpServer server;

    private SelectorBridge bridge;
    private int port;
    /**
     * Counted down by the bridge's ExitHandler; shutdownWaitsForTheLastClient waits on it.
     */
    private final CountDownLatch exited = new CountDownLatch(1);
    /**
     * Counted down once bridge.listen has returned or thrown, so a count of zero means the
     * listener thread has ended.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);
    /**
     * Every client opened through client(), kept so that stopBridge can close each one.
     */
    private final List<MDKExampleClient> clients = new ArrayList<MDKExampleClient>();

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Native platform support is off for the whole test JVM, before the configuration and
        // factories below are set up.
        PlatformManager.setAllowNative(false);
        // Fixes the JDK's http handler before the configuration names its own, which ignores proxies.
        boolean ownHandler = new URL("http://127.0.0.1/").openConnection() instanceof HttpURLConnectionEx;
        // The configuration the bridge's Driver sets up.
        JXDKUtilities.initConfiguration();
        // The console's product configuration, loaded from the same classpath location the Driver
        // uses.
        Configuration.addProductConfiguration(Driver.class.getResource("/net/lorrerel/console/mdk-configuration.xml"));
        // An earlier test in this JVM may have set up the configuration without them.
        Configuration.getInstance().reloadDefaults();
        // Put after reloadDefaults, so the value is in place once the defaults have been read
        // again.
        Configuration.getInstance().put("net.lorrerel.JXDK.showReferencedAssets", Boolean.TRUE);
        FactoryInitializer.init();
        // Where an earlier test in this JVM already put the project's handler in place, the
        // stand-in takes port 80, where the client looks.
        server = Main.start(ownHandler ? 80 : 0, Files.createTempDirectory("mdktest").toFile());
        // The proxy port comes from the bound address, which gives the real port when 0 asked the
        // system for a free one; every JDK HttpURLConnection to a host without its own port then
        // goes to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        // An empty list removes the JDK default exclusions (localhost, 127.* and [::1]), so
        // loopback URLs go through the proxy too.
        System.setProperty("http.nonProxyHosts", "");
    }

    @AfterClass
    public static void stopServer()
    {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Before
    public void startBridge() throws IOException
    {
        bridge = new SelectorBridge();
        ServerSocketChannel channel = ServerSocketChannel.open();
        // Port 0 lets the system choose a free loopback port; the chosen one is read back for
        // client().
        channel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        port = channel.socket().getLocalPort();
        // The ExitHandler only counts down exited, so the test can see that an exit was requested
        // while the JVM keeps running.
        bridge.registerChannel(channel, new MDKStrategy(bridge, new ExitHandler()
        {
            public void performExit()
            {
                exited.countDown();
            }
        }));
        // listen blocks until the bridge stops, so it runs on its own thread; stopped is counted
        // down after listen returns and also after an IOException, which is only printed.
        Thread listener = new Thread("bridge")
        {
            public void run()
            {
                try
                {
                    bridge.listen();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                stopped.countDown();
            }
        };
        // A daemon thread does not keep the JVM alive if a bridge is never stopped.
        listener.setDaemon(true);
        listener.start();
    }

    @After
    public void stopBridge() throws Exception
    {
        // Clients are closed first, before the bridge is shut down.
        for (MDKExampleClient client : clients)
            client.close();
        // Shuts the bridge down only while its listener is still running; after
        // shutdownWaitsForTheLastClient the listener has already ended.
        if (stopped.getCount() > 0)
            bridge.shutdown(true);
    }

    private MDKExampleClient client() throws IOException
    {
        // Connects to the port of this test's bridge.
        MDKExampleClient client = new MDKExampleClient("127.0.0.1", port);
        clients.add(client);
        return client;
    }

    /** The project, logged in, and the null response handler, as every command needs them. */
    private static Ref[] login(MDKExampleClient c) throws IOException
    {
        // A signature holds one type code per argument; "TTTT" matches the four strings passed
        // (server, project, user and password), and an empty signature means no arguments.
        Ref project = MDKExampleClient.ref(c.execStatic(HELPER, "getProject", "TTTT", "127.0.0.1", "Workgroup", "Administrator", ""));
        c.exec(project, "login", "");
        // Index 0 is the logged-in project and index 1 the static NULL_RESPONSE_HANDLER field, the
        // order that create, folder and asset expect.
        return new Ref[] {project, MDKExampleClient.ref(c.getStatic("net.lorrerel.JXDK.ResponseHandler", "NULL_RESPONSE_HANDLER"))};
    }

    private static Ref create(MDKExampleClient c, Ref handler, Ref parent, String command, String method, String signature, Object... args) throws IOException
    {
        // The command class is named under the library's commands package, and its static create
        // builds the command instance from the given arguments.
        Ref cmd = MDKExampleClient.ref(c.execStatic("net.lorrerel.JXDK.commands." + command, "create", signature, args));
        // Runs the command with the handler and the parent node, in the order HANDLER_NODE lists
        // them.
        return MDKExampleClient.ref(c.exec(cmd, method, MDKExampleClient.HANDLER_NODE, handler, parent));
    }

    private static Ref folder(MDKExampleClient c, Ref[] login, String name) throws IOException
    {
        // Creates the folder directly under the project.
        return create(c, login[1], login[0], "CreateFolderCommand", "executeCreateFolder", "T", name);
    }

    private static Ref asset(MDKExampleClient c, Ref[] login, Ref folder, String name) throws IOException
    {
        // "TTZ" takes two strings and a boolean: the asset name, "masterclip" and false.
        return create(c, login[1], folder, "CreateAbstractAssetCommand", "executeCreateAbstractAsset", "TTZ", name, "masterclip", false);
    }

    private static Ref command(MDKExampleClient c, String name, String signature, Object... args) throws IOException
    {
        // Commands from the console's own package, created by their static create with the given
        // signature.
        return MDKExampleClient.ref(c.execStatic(COMMANDS + name, "create", signature, args));
    }

    private static Ref nameKeys(MDKExampleClient c) throws IOException
    {
        // A one-element property list holding the "Name" key, so column 0 of each returned row is
        // the node's name.
        Ref keys = c.newObject("java.util.ArrayList", "");
        c.exec(keys, "add", "Ljava.lang.Object;", MDKExampleClient.ref(c.execStatic("net.lorrerel.JXDK.PropertyKey", "get", "TI", "Name", 0)));
        return keys;
    }

    /**
     * A row pairs a list of keys (first) with a list of values (second); this collects the value
     * at index from every row.
     */
    private static List<Object> column(List<Pair<Object, Object>> rows, int index)
    {
        List<Object> values = new ArrayList<Object>();
        for (Pair<Object, Object> row : rows)
            values.add(((List<?>)row.getSecond()).get(index));
        return values;
    }

    @Test
    public void objectsMethodsAndFields() throws Exception
    {
        MDKExampleClient c = client();
        // Point(3, 4): x is set to 7, and translate(1, 1) then gives x = 8 and y = 5, as toString
        // shows; results come back as strings, with true sent as "1".
        Ref point = c.newObject("java.awt.Point", "II", 3, 4);
        c.field(OpCodes.SETFIELD, point, "x", 7);
        assertEquals("7", c.field(OpCodes.GETFIELD, point, "x").values.get(Params.RESULT));
        c.exec(point, "translate", "II", 1, 1);
        assertEquals("8", c.field(OpCodes.GETFIELD, point, "x").values.get(Params.RESULT));
        assertEquals("java.awt.Point[x=8,y=5]", c.exec(point, "toString", "").values.get(Params.RESULT));
        assertEquals("1", c.exec(point, "equals", "Ljava.lang.Object;", point).values.get(Params.RESULT));
        assertEquals("42", c.execStatic("java.lang.Integer", "parseInt", "T", "42").values.get(Params.RESULT));
    }

    @Test
    public void byteCharAndArrayParameters() throws Exception
    {
        MDKExampleClient c = client();
        // "B" passes a byte and "C" a char, the char given as a one-character string.
        assertEquals("7", c.execStatic("java.lang.Byte", "toString", "B", 7).values.get(Params.RESULT));
        assertEquals("x", c.execStatic("java.lang.String", "valueOf", "C", "x").values.get(Params.RESULT));
        Ref list = c.newObject("java.util.ArrayList", "");
        c.exec(list, "add", "Ljava.lang.Object;", c.newObject("java.lang.String", "T", "a"));
        // toArray returns an Object[] that stays on the bridge as a reference; Arrays.fill changes
        // that same array in place, so toString then reads "[x]".
        Ref array = MDKExampleClient.ref(c.exec(list, "toArray", ""));
        c.execStatic("java.util.Arrays", "fill", "[Ljava.lang.Object;Ljava.lang.Object;", array, c.newObject("java.lang.String", "T", "x"));
        assertEquals("[x]", c.execStatic("java.util.Arrays", "toString", "[Ljava.lang.Object;", array).values.get(Params.RESULT));
    }

    @Test
    public void unknownObjectGetsTheBridgesExceptionPacket() throws Exception
    {
        MDKExampleClient c = client();
        // Object id 999999 was never created in project 0, so the bridge answers with its
        // exception packet rather than a method result.
        Reply reply = c.exec(0, 999999L, "toString", "");
        assertEquals(MDKExceptionReplyPacket.PACKET_ID, reply.packetId);
        assertEquals(InvalidObjectIdException.class.getName(), reply.values.get(Params.CLASSNAME));
        // The session goes on after the exception.
        assertEquals("1", c.exec(c.newObject("java.util.ArrayList", ""), "isEmpty", "").values.get(Params.RESULT));
    }

    @Test
    public void requestNamingAnotherSessionIsRefused() throws Exception
    {
        MDKExampleClient first = client();
        MDKExampleClient second = client();
        Ref list = first.newObject("java.util.ArrayList", "");
        // The request carries the first client's session id but is sent on the second client's
        // connection.
        MDKRequestParams params = new MDKRequestParams();
        params.set(Params.SESSIONID, first.session);
        params.set(Params.PROJECTID, list.project);
        params.set(Params.OBJECTID, list.id);
        params.set(Params.METHODNAME, "isEmpty");
        params.set(Params.SIGNATURE, "");
        Reply reply = second.call(new MDKRequest(OpCodes.EXECMETHOD, params, MDKCommandResult.success()));
        // The refusal is reported under REALCLASSNAME; the first client's own call then still
        // succeeds on the same object.
        assertEquals(InvalidSessionIdException.class.getName(), reply.values.get(Params.REALCLASSNAME));
        assertEquals("1", first.exec(list, "isEmpty", "").values.get(Params.RESULT));
    }

    @Test
    public void registeredListenerIsNotifiedUntilUnregistered() throws Exception
    {
        MDKExampleClient c = client();
        Ref[] login = login(c);
        // A node listener object created on the bridge; registering it routes node events to this
        // client's notifications.
        Ref listener = c.newObject("net.lorrerel.console.mdk.MDKNodeListener", "");
        assertTrue(c.register(OpCodes.REGISTER, listener));
        // The nanoTime suffix keeps folder names distinct, because the server and its data last
        // across all of the class's tests.
        folder(c, login, "notified-" + System.nanoTime());
        assertFalse(c.notifications.isEmpty());
        for (Reply notification : c.notifications)
        {
            assertEquals(listener.id, notification.values.get(Params.LISTENERID));
            int method = (Integer)notification.values.get(Params.METHODID);
            // Every notification names the registered listener and a method id between NODES_ADDED
            // and NODES_UPDATED, inclusive.
            assertTrue(method >= MDKBaseListener.LISTENER_METHOD_NODES_ADDED && method <= MDKBaseListener.LISTENER_METHOD_NODES_UPDATED);
        }
        assertTrue(c.register(OpCodes.UNREGISTER, listener));
        c.notifications.clear();
        // After unregistering and clearing, creating another folder must produce no notification.
        folder(c, login, "silent-" + System.nanoTime());
        assertTrue(c.notifications.isEmpty());
    }

    @Test
    public void enumChildrenAndNodeCollectionProperties() throws Exception
    {
        MDKExampleClient c = client();
        Ref[] login = login(c);
        Ref folder = folder(c, login, "enum-" + System.nanoTime());
        // A sibling folder under the project, not under folder, so the two-row result shows that
        // only the folder's direct children are listed.
        folder(c, login, "other-" + System.nanoTime());
        asset(c, login, folder, "clip");
        create(c, login[1], folder, "CreateFolderCommand", "executeCreateFolder", "T", "sub");
        Ref keys = nameKeys(c);

        Ref enumChildren = command(c, "MDKEnumChildrenCommand", "");
        c.exec(enumChildren, "setPropertyList", "Ljava.util.List;", keys);
        c.exec(enumChildren, "setReturnMonikers", "Z", true);
        // With no filter set, both children come back: the asset "clip" and the subfolder "sub".
        List<Pair<Object, Object>> rows = c.rows(enumChildren, login[1], folder);
        assertEquals(2, rows.size());
        assertTrue(column(rows, 0).containsAll(List.of("clip", "sub")));
        // Folders only (filter bit 1).
        c.exec(enumChildren, "setFilter", "I", 1);
        // With the filter at 1, only the subfolder "sub" remains.
        assertEquals(List.of("sub"), column(c.rows(enumChildren, login[1], folder), 0));

        Ref children = MDKExampleClient.ref(c.exec(folder, "children", ""));
        // "ZZ" passes the two booleans true and false; the returned object's getResult reply
        // carries its rows as a Rows value.
        Ref stub = MDKExampleClient.ref(c.execStatic(HELPER, "nodeCollectionGetProperties",
                "Lnet.lorrerel.JXDK.collections.NodeCollection;Ljava.util.List;ZZ", children, keys, true, false));
        List<Pair<Object, Object>> properties = ((MDKExampleClient.Rows)c.exec(stub, "getResult", "").values.get(Params.RESULT)).rows;
        assertTrue(column(properties, 0).containsAll(List.of("clip", "sub")));
    }

    @Test
    public void enumChildrenOfVirtualNodesListsNoFolder() throws Exception
    {
        MDKExampleClient c = client();
        Ref[] login = login(c);
        Ref folder = folder(c, login, "virtual-" + System.nanoTime());
        create(c, login[1], folder, "CreateFolderCommand", "executeCreateFolder", "T", "sub");
        Ref enumChildren = command(c, "MDKEnumChildrenCommand", "");
        c.exec(enumChildren, "setPropertyList", "Ljava.util.List;", nameKeys(c));
        // Virtual nodes only (filter bit 4).
        c.exec(enumChildren, "setFilter", "I", 4);
        // Filter 4 leaves out the real subfolder "sub".
        assertFalse(column(c.rows(enumChildren, login[1], folder), 0).contains("sub"));
    }

    @Test
    public void frameLocatorsAreSetReadAndRemoved() throws Exception
    {
        MDKExampleClient c = client();
        Ref[] login = login(c);
        Ref asset = asset(c, login, folder(c, login, "locators-" + System.nanoTime()), "clip");
        // Arguments alternate key and value, giving four properties: frame 25, user, colour and
        // comment.
        Ref properties = c.properties("FrameNumber", "25", "Username", "Administrator", "Color", "red", "Comment", "first");
        // The set command's text reply is the new locator's UID, which the read-back row must
        // carry under "UID".
        String uid = c.text(command(c, "MDKSetFrameLocatorCommand", "Lnet.lorrerel.JXDK.PropertyMap;", properties), login[1], asset);
        List<Pair<Object, Object>> rows = c.rows(command(c, "MDKGetFrameLocatorsCommand", ""), login[1], asset);
        assertEquals(1, rows.size());
        // Values are looked up through the index of each key, so the test does not depend on
        // column order.
        List<?> keys = (List<?>)rows.get(0).getFirst(), values = (List<?>)rows.get(0).getSecond();
        assertEquals("25", values.get(keys.indexOf("FrameNumber")));
        assertEquals("first", values.get(keys.indexOf("Comment")));
        assertEquals(uid, values.get(keys.indexOf("UID")));
        // Removing by UID leaves the asset with no frame locators.
        c.exec(command(c, "MDKRemoveFrameLocatorCommand", "T", uid), "execute", MDKExampleClient.HANDLER_NODE, login[1], asset);
        assertTrue(c.rows(command(c, "MDKGetFrameLocatorsCommand", ""), login[1], asset).isEmpty());
    }

    @Test
    public void drmsAreSetReadAndRemoved() throws Exception
    {
        MDKExampleClient c = client();
        Ref[] login = login(c);
        Ref asset = asset(c, login, folder(c, login, "drms-" + System.nanoTime()), "clip");
        // Besides the frame number, the DRM has a length of 50.
        Ref properties = c.properties("FrameNumber", "10", "length", "50", "Username", "Administrator", "Color", "blue", "Comment", "licensed");
        String uid = c.text(command(c, "MDKSetDRMCommand", "Lnet.lorrerel.JXDK.PropertyMap;", properties), login[1], asset);
        List<Pair<Object, Object>> rows = c.rows(command(c, "MDKGetDRMsCommand", ""), login[1], asset);
        assertEquals(1, rows.size());
        // Unlike the frame locator rows, DRM rows have a fixed key order, so values are checked by
        // position: 0 to 2 are id, FrameNumber and length, and 6 and 7 are Comment and deleted.
        assertEquals(List.of("id", "FrameNumber", "length", "modDate", "Color", "Username", "Comment", "deleted"), rows.get(0).getFirst());
        List<?> values = (List<?>)rows.get(0).getSecond();
        assertEquals(List.of(uid, "10", "50"), values.subList(0, 3));
        assertEquals(List.of("licensed", ""), values.subList(6, 8));
        // A removal dated before the DRM's last change leaves it; a later one marks it deleted.
        assertEquals(List.of(""), column(remove(c, login, asset, uid, 1500000000L), 7));
        assertEquals(List.of("deleted"), column(remove(c, login, asset, uid, System.currentTimeMillis() / 1000 + 60), 7));
    }

    private static List<Pair<Object, Object>> remove(MDKExampleClient c, Ref[] login, Ref asset, String uid, long date) throws IOException
    {
        Ref remove = command(c, "MDKRemoveDRMCommand", "T", uid);
        // The deletion date is passed as a string of epoch seconds.
        c.exec(remove, "setDeletionDate", "T", Long.toString(date));
        c.exec(remove, "execute", MDKExampleClient.HANDLER_NODE, login[1], asset);
        // Reads the DRMs again after the removal, so the caller sees its effect.
        return c.rows(command(c, "MDKGetDRMsCommand", ""), login[1], asset);
    }

    @Test
    public void supportedMdkVersions() throws Exception
    {
        MDKExampleClient c = client();
        Ref[] login = login(c);
        Ref version = command(c, "MDKIsSupportedMDKVersionCommand", "");
        c.exec(version, "setMDKVersion", "T", "6.0.0.0");
        assertEquals("1", c.exec(version, "executeMDKIsSupportedVersion", MDKExampleClient.HANDLER_NODE, login[1], login[0]).values.get(Params.RESULT));
        c.exec(version, "setMDKVersion", "T", "3.1.0.0");
        assertEquals("0", c.exec(version, "executeMDKIsSupportedVersion", MDKExampleClient.HANDLER_NODE, login[1], login[0]).values.get(Params.RESULT));
    }

    @Test
    public void shutdownWaitsForTheLastClient() throws Exception
    {
        MDKExampleClient first = client();
        MDKExampleClient second = client();
        // After the first client's shutdown request, the listener must still be running one second
        // later.
        first.shutdown();
        // The other client still holds the bridge.
        assertFalse(stopped.await(1, TimeUnit.SECONDS));
        assertEquals("1", second.exec(second.newObject("java.util.ArrayList", ""), "isEmpty", "").values.get(Params.RESULT));
        second.shutdown();
        // Only after the second client's request does listen return and the ExitHandler run, each
        // within ten seconds.
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        assertTrue(exited.await(10, TimeUnit.SECONDS));
    }
}
