/*
 * Configures a label for a node. setValue runs a Job that collects the display name, the icon and
 * the unselected foreground color into a shared map, waits for it with join, and then applies the
 * results on the calling thread. A NodeValue lets the caller supply the display value together
 * with the node, so the DisplayNameAttribute lookup is skipped. setAssociationList can replace the
 * icon factory.
 */
package net.lorrerel.GUI.renderers;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import net.lorrerel.GUI.util.ColorFactoryAttribute;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * The standard renderer used for displaying a node. The renderer displays the display name of the node, the icon, and
 * a name color for unselected cells.
 * 
 * The information for the node is gathered in a job whose completion is awaited before the renderer is configured.
 * 
 * 
 */
public class DefaultNodeRenderer extends DefaultRenderer {

	private IconFactory iconFactory;
	private ColorFactoryAttribute nameColorAttribute;

	public DefaultNodeRenderer() {
		this(IconFactory.getInstance());
	}

	public DefaultNodeRenderer(IconFactory iconFactory) {
		super();
		this.nameColorAttribute = new ColorFactoryAttribute(RendererUtilities
				.getDefaultNodeNameColorStrategy());
		this.iconFactory = iconFactory;
	}

	@Override
	public void setValue(final Object value, final boolean isSelected) {
		// The job and the caller share this map under the keys displayName, icon and foreground;
		// any key the job never stores reads back as null after join.
		final Map<String, Object> map = new HashMap<String, Object>(3);
		Job job = new Job() {

			@Override
			public String toString() {
				return "DefaultNodeRender.setValue()";
			}

			@Override
			public void run() {
				try {
					final Node node;

					// A NodeValue whose value is null leaves displayName null, so the later
					// super.setValue is skipped for it.
					if (value instanceof NodeValue) {
						node = ((NodeValue) value).getNode();
						map.put("displayName", ((NodeValue) value).getValue());
					} else if (value instanceof Node) {
						node = (Node) value;
						map.put("displayName", DisplayNameAttribute
								.getInstance().get(node));
					} else {
						map.put("displayName", value != null ? value.toString()
								: "null");
						// Returning early skips the icon and color lookups, so values that are not
						// nodes get a null icon.
						return;
					}

					Icon icon = iconFactory.getIcon(node);
					map.put("icon", icon);

					// Selected cells store no color, so the selection foreground set by the base
					// class stays in effect.
					if (!isSelected) {
						Color newForeground;
						try {
							newForeground = nameColorAttribute.get(
									node, null);
							map.put("foreground", newForeground);
						} catch (CommandFailedException e) {
							// If the color lookup fails, it is logged and the name and icon are
							// still shown.
							Log.write(e);
						}
					} else {
						map.put("foreground", null);
					}

				} catch (PropertyNotSetException ex) {
					// Stores an empty name only if the property failed before a name was stored; a
					// name that was already stored is kept.
					if (!map.containsKey("displayName")) {
						map.put("displayName", "");
					}
				} catch (CommandFailedException ex) {
					Log.write(ex);
					// The message is written straight to the label; when no name was stored, the
					// later super.setValue is skipped, so this text stays visible.
					DefaultNodeRenderer.this.setText(ex.getLocalizedMessage());
				}
			}
		};

		job.start();

		try {
			// Blocks until the job ends; an interruption is only logged, and the map is then read
			// as it stands.
			job.join();
		} catch (InterruptedException e) {
			Log.write(e);
		}

		String displayName = (String) map.get("displayName");
		Icon icon = (Icon) map.get("icon");
		Color foreGround = (Color) map.get("foreground");

		// Goes through DefaultRenderer.setIcon, which marks the icon as set, so the following
		// super.setValue keeps it instead of clearing it.
		super.setIcon(icon);

		if (displayName != null) {
			super.setValue(displayName, isSelected);

		}

		// Applied after super.setValue because that call resets the foreground to the default
		// color.
		if (!isSelected && foreGround != null) {
			super.setForeground(foreGround);
		}
	}

	public Icon getIcon(Node node) {
		return iconFactory.getIcon(node);
	}

	public IconFactory getAssociationList() {
		return iconFactory;
	}

	public void setAssociationList(IconFactory iconFactory) {
		this.iconFactory = iconFactory;
	}

	public static class NodeValue {
		private Node node;
		private Object value;

		public NodeValue(Node node, Object value) {
			setData(node, value);
		}

		/**
		 * The node must not be null, but the value may be.
		 */
		public void setData(Node node, Object value) {
			if (node == null) {
				throw new NullPointerException("node");
			}
			this.node = node;
			this.value = value;
		}

		public Node getNode() {
			return node;
		}

		public Object getValue() {
			return value;
		}
	}
}
