/*
 * Drives two commands against folder nodes whose request factory is a dynamic proxy, so no server
 * is involved. In the first test the prepared request throws a ServerCommandFailedException; the
 * test checks that the very same exception, with its error code, reaches the caller and that the
 * operation listener heard started and then finished. In the second test the request returns a
 * response with a property list and a failure count: a count of 1 must raise
 * ConditionalSetPropertiesFailedException carrying that list, and a count of 0 must return the
 * list as the result.
 */
package net.lorrerel.JXDK.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest.PropertyCommand;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesResponse;
import net.lorrerel.JXDK.connection.requests.GetWorkingDirectoryRequest;
import net.lorrerel.JXDK.connection.requests.GetWorkingDirectoryResponse;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;

import net.lorrerel.platform.PlatformManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Commands facing a server that answers with an error: the error reaches the caller, and the
 * operation the command announced is still reported finished.
 */
public class CommandServerErrorTest {

    /** Runs without the platform's native library. */
    @BeforeClass
    public static void pureJavaPlatform() {
        PlatformManager.setAllowNative(false);
    }

    /** A folder whose server answers every request with the given request object. */
    private static DbNode folder(final Object request) {
        // Every proxy method other than connection returns the same request object, whichever
        // factory method the command calls, so the test need not know which one that is.
        RequestFactory requests = (RequestFactory) Proxy.newProxyInstance(RequestFactory.class.getClassLoader(),
                new Class<?>[] { RequestFactory.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // connection yields null; every other method yields the prepared request.
                        return method.getName().equals("connection") ? null : request;
                    }
                });
        return new NodeAccessor() { }.createAbstractAssetFolderNode(requests, null);
    }

    @Test
    public void serverErrorReachesCallerAfterOperationEnds() throws Exception {
        // The error code is passed through untouched and checked again on the caught exception.
        final ServerCommandFailedException serverError =
                new ServerCommandFailedException("no working path", -2147467259, new ParamList());
        DbNode folder = folder(new GetWorkingDirectoryRequest() {
            public GetWorkingDirectoryResponse execute() throws CommandFailedException {
                throw serverError;
            }
        });
        // Filled by the listener in call order; the final list comparison demands exactly started
        // then finished, with no repeats.
        final List<String> events = new ArrayList<String>();
        ResponseHandler handler = new ResponseHandler();
        handler.addOperationListener(new OperationAdapter() {
            public void operationStarted(OperationEvent evt) {
                events.add("started");
            }

            public void operationFinished(OperationEvent evt) {
                events.add("finished");
            }
        });
        try {
            GetWorkingDirectoryCommand.create().executeGetWorkingDirectory(handler, folder);
            // Reached only if executeGetWorkingDirectory returns normally instead of passing the
            // server error on.
            fail("server error swallowed");
        } catch (ServerCommandFailedException e) {
            // assertSame: the thrown instance itself must arrive, not a wrapping or copied
            // exception.
            assertSame(serverError, e);
            assertEquals(-2147467259, e.getErrorCode());
        }
        // Checked after the catch: the finished event must have been sent although the command
        // threw.
        assertEquals(java.util.Arrays.asList("started", "finished"), events);
    }

    @Test
    public void unmetConditionsFailWithTheServersProperties() throws Exception {
        final PropertyList answer = new PropertyList();
        answer.put(PropertyKey.get("Status", 0), "in use");
        // A one-element array so the failure count the request returns can be changed between the
        // two executions below.
        final int[] failures = { 1 };
        DbNode folder = folder(new ConditionalSetPropertiesRequest() {
            public ConditionalSetPropertiesResponse execute() {
                return new ConditionalSetPropertiesResponse(answer, failures[0]);
            }
        });
        // The stubbed request ignores the command's own values; only the failure count decides the
        // outcome.
        ConditionalSetPropertiesCommand command = ConditionalSetPropertiesCommand.create(Collections.singleton(
                new PropertyCommand(PropertyKey.get("Status", 0), "free", "in use")));
        try {
            // NULL_RESPONSE_HANDLER is used because this test does not watch operation events.
            command.execute(ResponseHandler.NULL_RESPONSE_HANDLER, folder);
            fail("unmet condition not reported");
        } catch (ConditionalSetPropertiesCommand.ConditionalSetPropertiesFailedException e) {
            assertSame(answer, e.getProperties());
        }
        // The same command object is run again; with zero failures it returns the response's
        // property list itself, which assertSame checks.
        failures[0] = 0;
        PropertyMap result = command.execute(ResponseHandler.NULL_RESPONSE_HANDLER, folder);
        assertSame(answer, result);
    }
}
