package net.lorrerel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import net.lorrerel.console.example.MDKExampleClient;
import net.lorrerel.console.mdk.Params;
import net.lorrerel.platform.PlatformManager;

/**
 * The bridge as its one command starts it: a separate JVM running Driver, which listens on the
 * configured port until an MDK client shuts it down.
 */
public class DriverTest
{
    @Test
    public void driverListensOnTheConfiguredPortUntilShutDown() throws Exception
    {
        // The client below sets up the configuration, which names the project's own http handler:
        // the JDK's is fixed first, for MDKBridgeTest's proxy settings later in this JVM.
        new URL("http://127.0.0.1/").openConnection();
        // Native code is off in this JVM; the child JVM gets the same setting through the system
        // property below.
        PlatformManager.setAllowNative(false);
        int port = configuredPort();
        // The child runs on this JVM's class path. Its output is discarded so it never blocks on
        // an unread pipe, and its errors appear in the test output.
        Process driver = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dnet.lorrerel.platform.PlatformManager.allowNative=false",
                "-cp", System.getProperty("java.class.path"), Driver.class.getName())
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try
        {
            MDKExampleClient client = connect(port, driver);
            // The bridge returns results as text, so an empty list's size comes back as "0".
            assertEquals("0", client.exec(client.newObject("java.util.ArrayList", ""), "size", "").values.get(Params.RESULT));
            client.shutdown();
            // Shutdown must make the child end by itself, with exit code 0, within 60 seconds.
            assertTrue("the bridge did not end", driver.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, driver.exitValue());
        }
        finally
        {
            // Kills the child if a step above failed; this has no effect once it has ended.
            driver.destroyForcibly();
        }
    }

    /** The port that mdk-configuration.xml binds to net.lorrerel.console.MDKPort. */
    private static int configuredPort() throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Lets the file parse without fetching any DTD it names.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document bindings = factory.newDocumentBuilder().parse(Driver.class.getResource("/net/lorrerel/console/mdk-configuration.xml").toString());
        // Takes the int element of the binding with that name; trim drops the whitespace around
        // it.
        return Integer.parseInt(XPathFactory.newInstance().newXPath().evaluate("//binding[@name='net.lorrerel.console.MDKPort']/int", bindings).trim());
    }

    private static MDKExampleClient connect(int port, Process driver) throws IOException, InterruptedException
    {
        // Retries every 200 ms for up to 60 s while the child starts listening.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200))
        {
            try
            {
                return new MDKExampleClient("127.0.0.1", port);
            }
            catch (ConnectException e)
            {
                // Gives up at once if the child has died, so a failed start shows up without
                // waiting out the full 60 s.
                if (!driver.isAlive() || System.currentTimeMillis() > end)
                    throw e;
            }
        }
    }
}
