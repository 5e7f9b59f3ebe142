package net.lorrerel.GUI.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.dratetro.application.StandIn;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MapNodeProperties;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

/**
 * Change color (SetColorAction) as the node's popup menu runs it, against the workgroup server
 * stand-in.
 */
public class SetColorJobTest {

	/** A color, then the inherit entry, on a node: its own color is set, then removed. */
	@Test
	public void colorAndInheritChangeTheNodesOwnColor() throws Exception {
		Map<PropertyKey, Object> data = new HashMap<PropertyKey, Object>();
		Node node = node(data);
		PropertyKey own = PropertyKey.get(PropertyKey.COLOR_INHERIT.getPropertyName(), PropertyKey.FORWARD_TO_TARGET);
		perform("blue", node);
		assertEquals("blue", data.get(own));
		perform(null, node);
		assertFalse(data.toString(), data.containsKey(own));
	}

	/** A color set on a folder whose child was shown before: the child now inherits it. */
	@Test
	public void childShowsTheColorSetOnItsFolder() throws Exception {
		FolderNode folder = StandIn.folder("colours");
		CreateFolderCommand.create("child").executeCreateFolder(new ResponseHandler(), folder);
		Node child = JXDKUtilities.findNode(StandIn.project(), "colours/child");
		assertNull(child.properties().getString(PropertyKey.COLOR_INHERIT, null));
		perform("blue", folder);
		assertEquals("blue", child.properties().getString(PropertyKey.COLOR_INHERIT, null));
	}

	/** The step for one node of the action for the color (null: inherit), as its executor runs it. */
	private static void perform(final String color, Node node) throws Exception {
		final SetColorAction[] action = new SetColorAction[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				action[0] = color == null ? new SetColorAction() : new SetColorAction(color);
			}
		});
		((AsynchronousExecutor<?>) action[0].createAsynchronousExecutor(new ActionEvent(node, 0, null)))
				.performAction(node, new ResponseHandler());
	}

	/** A node holding its properties in the map and with no children. */
	private static Node node(Map<PropertyKey, Object> data) {
		final MapNodeProperties properties = new MapNodeProperties(data);
		return (Node) Proxy.newProxyInstance(Node.class.getClassLoader(), new Class<?>[] {Node.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("properties") ? properties
								: method.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
								: method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : null;
					}
				});
	}
}
