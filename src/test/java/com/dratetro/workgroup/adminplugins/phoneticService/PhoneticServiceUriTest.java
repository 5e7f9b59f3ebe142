/*
 * Runs ChangeUriAction against a server configuration held in memory. The action is built on the
 * event thread with its get and set commands overridden to read and replace the one-element array,
 * and its panel's updateUI overridden to put each shown configuration on a queue. The rename
 * method is then called reflectively on the event thread, changing alpha to beta. The test waits
 * for the panel to be updated and expects the server to list beta alone.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.services.phonetic.ConnectionConfiguration;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

import org.junit.Test;

/**
 * The URI list of the phonetic service configuration in the admin client. The stand-in has no
 * phonetic service, so the configuration is read from and written to one kept here.
 */
public class PhoneticServiceUriTest {

    @Test
    public void changingAUriToOneInTheListDropsItOnTheServer() throws Exception {
        // Both entries use port 1025, so only the host names tell them apart.
        final ConnectionConfiguration alpha = new ConnectionConfiguration("alpha", 1025);
        final ConnectionConfiguration beta = new ConnectionConfiguration("beta", 1025);
        // A one-element array lets the anonymous classes below replace the server configuration,
        // since captured locals must stay final.
        final PhoneticIntegrationServiceConfiguration[] server = {
                new PhoneticIntegrationServiceConfiguration(Arrays.asList(alpha, beta), "", "", "") };
        // updateUI may run on another thread; the queue lets the test thread wait for it with a
        // timeout.
        final BlockingQueue<PhoneticIntegrationServiceConfiguration> shown = new LinkedBlockingQueue<PhoneticIntegrationServiceConfiguration>();
        final ChangeUriAction action = SwingTask.invokeAndWait(new Callable<ChangeUriAction>() {
            public ChangeUriAction call() {
                return new ChangeUriAction(new PhoneticServicePropertyPanel() {
                    @Override
                    public void updateUI(PhoneticIntegrationServiceConfiguration conf) {
                        shown.add(conf);
                    }
                }) {
                    @Override
                    protected PhoneticIntegrationServiceConfiguration runGetCommand() {
                        // Each get wraps the current server list in a new configuration, so the
                        // action reads whatever runSetCommand last stored.
                        return new PhoneticIntegrationServiceConfiguration(server[0].getServerConnectionConfigurations(), "", "", "");
                    }

                    @Override
                    protected void runSetCommand(PhoneticIntegrationServiceConfiguration conf) {
                        // The configuration the action writes becomes the server state that the
                        // last assertion checks.
                        server[0] = conf;
                    }
                };
            }
        });
        // alpha changed to beta, as the rename dialog answers
        final Method rename = ChangeUriAction.class.getDeclaredMethod("renamePhoneticServiceProperty",
                ConnectionConfiguration.class, ConnectionConfiguration.class);
        // setAccessible allows the call whatever the method's access modifier.
        rename.setAccessible(true);
        SwingTask.invokeAndWait(new Callable<Object>() {
            public Object call() throws Exception {
                return rename.invoke(action, alpha, beta);
            }
        });
        // poll returns null after ten seconds if updateUI is never called, failing the test here.
        assertNotNull(shown.poll(10, TimeUnit.SECONDS));
        // The server starts as [alpha, beta]; changing alpha to beta must leave [beta], not [beta,
        // beta].
        assertEquals(Arrays.asList(beta), server[0].getServerConnectionConfigurations());
    }
}
