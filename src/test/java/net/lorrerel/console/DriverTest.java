package net.lorrerel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.console.example.MDKExampleClient;
import net.lorrerel.console.mdk.Params;

/**
 * The bridge as its one command starts it: a separate JVM running Driver, which listens on the
 * configured port until an MDK client shuts it down.
 */
public class DriverTest
{
    @Test
    public void driverListensOnTheConfiguredPortUntilShutDown() throws Exception
    {
        // As in MDKBridgeTest, which may run later in this JVM: the JDK's http handler is fixed
        // before the configuration names its own.
        new URL("http://127.0.0.1/").openConnection();
        JXDKUtilities.initConfiguration();
        Configuration.addProductConfiguration(Driver.class.getResource("/net/lorrerel/console/mdk-configuration.xml"));
        int port = Configuration.getInstance().getInt("net.lorrerel.console.MDKPort");
        Process driver = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Dnet.lorrerel.platform.PlatformManager.allowNative=false",
                "-cp", System.getProperty("java.class.path"), Driver.class.getName())
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try
        {
            MDKExampleClient client = connect(port, driver);
            assertEquals("0", client.exec(client.newObject("java.util.ArrayList", ""), "size", "").values.get(Params.RESULT));
            client.shutdown();
            assertTrue("the bridge did not end", driver.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, driver.exitValue());
        }
        finally
        {
            driver.destroyForcibly();
        }
    }

    private static MDKExampleClient connect(int port, Process driver) throws IOException, InterruptedException
    {
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200))
        {
            try
            {
                return new MDKExampleClient("127.0.0.1", port);
            }
            catch (ConnectException e)
            {
                if (!driver.isAlive() || System.currentTimeMillis() > end)
                    throw e;
            }
        }
    }
}
