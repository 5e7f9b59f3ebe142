package net.lorrerel.GUI.util.icons;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.activation.DataSource;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileCommands;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.attributes.ReservedAttribute;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * An icon that can be used to compare other <code>Icon</code>s.
 * <br>
 * Icons are equal if their underlying icons are equal and their compare values
 * compare as equal.
 */
public class ComparableIcon extends ImageIcon implements Comparable<Icon>
{

	/**
	 * For each criteria to compare, the lower the index in the comparable values
	 * the more important are the values.
	 */
	private final List compareValues;

	/**
	 * Delegate for size, painting and image access; compareTo uses only compareValues, and equals
	 * additionally requires equal delegates.
	 */
	private final Icon icon;

	/**
	 * Returns the priority of the mimetype.
	 *
	 * @param mimetype The mimetype.
	 * @return The priority or <code>-1</code> if no priority set.
	 */
	private static int getMimetypePriority(String mimetype)
	{
		// A missing forward mime type ranks as -1, the same as any type not listed below.
		if (mimetype == null)
		{
			return -1;
		}

		// Lower numbers sort first: folders before sequences, master clips, subclips, effects,
		// groups and file mobs.
		if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER))
		{
			return 1;
		}
		else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE))
		{
			return 2;
		}
		else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP) || mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP))
		{
			return 3;
		}
		else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP) || mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP))
		{
			return 4;
		}
		else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT))
		{
			return 5;
		}
		else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT))
		{
			return 6;
		}
		else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT))
		{
			return 7;
		}
		else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP))
		{
			return 8;
		}
		else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB))
		{
			return 9;
		}

		return -1;
	}


	/**
	 * Create a <code>ComparableIcon</code> that can compare other icons.
	 * <br>
	 * The criteria to compare are computed using the given node and property map representing the
	 * node. The criteria in order of priority are:
	 * <ol>
	 *   <li>main mime type
	 *   <li>mimetype priority
	 *   <li>mime subtype
	 *   <li>is deleted items folder
	 *   <li>AutoArchive folder
	 *   <li>AutoTransfer folder
	 *   <li>AutoTranscode folder
	 *   <li>checked out
	 *   <li>checked out at another location
	 *   <li>checked out by other user
	 *   <li>file name suffix
	 *   <li>local file exists
	 *   <li>local file changed
	 *   <li>server file changed
	 *   <li>audio only
	 *   <li>is reserved
	 *   <li>in progress
	 *   <li>is referenced
	 *   <li>is playable
	 * </ol>
	 *
	 * @param node A node to get the ComparableIcon for.
	 * @param map The propertyMap from <code>nodeItem</code>.
	 * @param icon1 The icon to wrap.
	 * @return A compareable icon that uses the given icon for painting.
	 * @throws CommandFailedException If resolving of properties failed. Basically this should be
	 *   impossible.
	 */
	public static ComparableIcon create(Node node, PropertyMap map, Icon icon1) throws CommandFailedException
	{
		// The order of add() calls fixes the sort priority: index 0 is compared first, so
		// reordering them changes the sort order of every list that uses these icons.
		List<Object> compareValues = new ArrayList<Object>();


		final DataSource nmtds = new NodeMimeTypeDataSource(node);
		String mimetypeString = nmtds.getContentType();

		// set the basic MIME-Types
		final int slashIndex = mimetypeString.indexOf('/');
		// Without a slash there is no main type to split off, so the main type and subtype slots
		// could not be filled.
		if (slashIndex < 0)
		{
			throw new AssertionError("illegal mime type");
		}

		compareValues.add(mimetypeString.substring(0, slashIndex));

		// check priority for special subclip mimetypes

		String mimetype = map.getString(PropertyKey.MIMETYPE_FORWARD, null);
		// Sits between main type and subtype, so within one main type the listed Avid types sort
		// by this rank before the subtype string decides.
		int priority = getMimetypePriority(mimetype);
		compareValues.add(priority);


		// set the detailed mime type
		compareValues.add(mimetypeString.substring(slashIndex + 1));

		// add the multiple decorations as booleans to the compareValues
		boolean checked_out = false;
		boolean checked_out_a_l = false;

		final int flags = map.getInt(PropertyKey.FLAGS_DIRECT, 0);
		// Bit 0x20 marks the node as checked out; only then does the checkout path matter.
		if ((flags & 0x20) != 0)
		{
			checked_out = true;

			String checkOutPath = map.getString(PropertyKey.CHECKOUTPATH_DIRECT, null);

			if (checkOutPath != null) {
				PlatformFile checkOutFile = PlatformManager.fileFromServerPath(checkOutPath);

				String localPath = map.getString(PropertyKey.LOCALPATH_DIRECT, null);

				// A null local path is passed on as is; any difference between the two files
				// counts as checked out at another location.
				PlatformFile localFile = PlatformManager.fileFromServerPath(localPath);

				checked_out_a_l = (!checkOutFile.equals(localFile));
			}
		}
		// Bit 0x10 is read even when 0x20 is clear, so checked out by another user does not depend
		// on our own checkout flag.
		boolean checked_out_o_u = ((flags & 0x10) != 0);

		// exists ?
		boolean exists = false;
		if (FileExistenceIconMutator.LOCAL_FILE_NODE_FILTER.accept(node))
		{
			try {
				// The filter above gates this cast to FileCommands.
				PlatformFile file = ((FileCommands)node).getLocalFile();
				exists = file.exists();
			} catch (PropertyNotSetException e) {
				// ignore, nonexistant
			}
		}

		// check modification date
		boolean local_changed = false;
		boolean server_changed = false;
		String filename_suffix = "";

		if (!(node instanceof LinkNode) && node instanceof VersionControlFileNode)
		{
			Instant local = ((VersionControlFileNode)node).getLocalModificationTime();
			Instant server = map.getInstant(PropertyKey.SMOT_DIRECT, null);

			if (local != null && server != null)
			{
				// Positive means the server copy is newer. Example: server 100000 ms, local 80000
				// ms gives 20000 > 15000, so server_changed; a 10000 ms gap sets neither flag.
				long diff = (server.getMillis() - local.getMillis());

				// compare modification times with 15 seconds tolerance
				if (diff<0 && diff<-15000)
				{
					local_changed = true;
				}
				else if (diff>0 && diff>15000)
				{
					server_changed = true;
				}
			}

	        // The suffix keeps the dot, e.g. "clip.mxf" gives ".mxf"; a leading dot only (pos 0)
	        // or no dot leaves it empty.
	        String displayname = node.getDisplayName();
	        int pos = displayname.lastIndexOf('.');
	        if (pos > 0) filename_suffix = displayname.substring(pos);
		}

		// Reserved (expiry) state; the cast assumes the attribute yields a non-null Boolean.
		boolean expire_set = ReservedAttribute.getInstance().getInternal(node, map, false);

		String complete = map.getString(AvPropertyKeys.MOB_COMPLETE_FORWARD, null);
		// Only the exact string "0" means in progress; null or any other value does not.
		boolean complete_set = (complete != null && complete.equals("0"));

		boolean playable = map.getBoolean(AvPropertyKeys.ISPLAYABLE, false);
		playable |= map.getBoolean(AvPropertyKeys.ISPLAYABLE_DIRECTLY, false);

		boolean reference = (
				(node instanceof ReferencedAssetNode) ||
				((node instanceof AbstractAssetFileNode) && ((AbstractAssetFileNode)node).isHidden())
			);
		reference |= ( (node instanceof LinkNode) &&
				map.getBoolean(AvPropertyKeys.REFERENCED_ASSET, false));

		String audioonly = map.getString(AvPropertyKeys.AUDIOONLY, null);
		boolean audioonly_set = (audioonly != null && audioonly.equals("yes"));

		String autoArchive = map.getString(AvPropertyKeys.AUTOARCHIVEDIRECT, null);
		String autoTransfer = map.getString(AvPropertyKeys.AUTOTRANSFERDIRECT, null);
		String autoTranscode = map.getString(AvPropertyKeys.AUTOTRANSCODEDIRECT, null);

		compareValues.add(node instanceof DeletedItemsFolderBaseNode);

		// Stored as raw strings; null sorts before any non-null value in compareTo.
		compareValues.add(autoArchive);
		compareValues.add(autoTransfer);
		compareValues.add(autoTranscode);

		compareValues.add(checked_out);
		compareValues.add(checked_out_a_l);
		compareValues.add(checked_out_o_u);

		compareValues.add(filename_suffix);
		compareValues.add(exists);

		compareValues.add(local_changed);
		compareValues.add(server_changed);

		compareValues.add(audioonly_set);
		compareValues.add(expire_set);

		compareValues.add(complete_set);
		compareValues.add(reference);

		compareValues.add(playable);

		String nodedecription = mimetypeString;
		// Example: "x-avid-asset/foo" gives "foo"; the +3 assumes one more character after the
		// slash, so "x-avid-asset/foo" actually gives "oo" and a shorter string throws.
		if (mimetypeString.startsWith("x-avid-asset"))
		{
			nodedecription = mimetypeString.substring("x-avid-asset".length()+3);
		}
		else
		{
			try
			{
				// A missing localization key keeps the raw mime type as the description.
				nodedecription = GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon."+mimetypeString);
			} catch (MissingResourceException e)	{}
		}
		// Suffixes are appended in this fixed order; it is independent of the compareValues order.
		if (expire_set)
		{
			nodedecription+=GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon.reserved");
		}
		if (reference)
		{
			nodedecription+=GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon.referenced");
		}
		if (checked_out)
		{
			nodedecription+=GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon.checkedOut");
		}
		if (checked_out_a_l)
		{
			nodedecription+=GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon.somewhereElse");
		}
		if (checked_out_o_u)
		{
			nodedecription+=GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon.checkedOutSomebodyElse");
		}
		if (audioonly_set)
		{
			nodedecription+=GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon.audioOnly");
		}
		if (complete_set)
		{
			nodedecription+=GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon.inProgress");
		}
		if (playable)
		{
			nodedecription+=GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.icons.ComparableIcon.isPlayable");
		}

		ComparableIcon res = new ComparableIcon(compareValues, icon1);
		res.setDescription(nodedecription);
		return res;
	}


	/**
	 * Create a compareable icon that uses the given icon as <code>getIconWidth(), getIconHeigth()
	 * and paintIcon()</code>.
	 *
	 * @param compareValues The values to compare on. The lower the index of a value the more
	 *   important is this value in an comparism with another comparable icon.
	 * @param icon The icon to return when using <code>getIconWidth(), getIconHeigth()
	 * 	 and paintIcon()</code>.
	 */
	public ComparableIcon(List compareValues, Icon icon)
	{
		this.compareValues = compareValues;
		this.icon = icon;
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		// Two ComparableIcons with different delegates are unequal even if all compare values
		// match.
		if (o instanceof ComparableIcon && !((ComparableIcon)o).icon.equals(icon))
		{
			return false;
		}
		// A plain Icon always compares as -1, so equals is false for any non-ComparableIcon.
		return o instanceof Icon && compareTo((Icon) o) == 0;
	}


	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Icon o)
	{
		if (o instanceof ComparableIcon)
		{
			final List otherCompareValues = ((ComparableIcon)o).compareValues;
			// Lists of different length compare only their common prefix; a longer list with an
			// equal prefix compares equal.
			for (int i = 0; i < compareValues.size() && i < otherCompareValues.size(); i++) {
				final Object v = compareValues.get(i);
				final Object ov = otherCompareValues.get(i);

				// Catches identical references and two nulls.
				if (v == ov) continue;

				if (v == null) return -1;
				if (ov == null) return 1;

				if (!v.equals(ov)) {
					if (v instanceof Comparable) {
						/*
						 * folders are sorted first, then assets,
						 * then other "items" in a node
						 */
						if (i == 0) {
							String s = "x-directory";
							if (v.equals(s) && !ov.equals(s)) return -1;
							if (!v.equals(s) && ov.equals(s)) return 1;

							s = "x-avid-asset";
							if (v.equals(s) && !ov.equals(s)) return -1;
							if (!v.equals(s) && ov.equals(s)) return 1;
						}

						final int res = ((Comparable)v).compareTo(ov);
						if (res != 0) return res;
					}
					else {
						final int hv = v.hashCode();
						final int hov = ov.hashCode();
						// Hash order is arbitrary but consistent; subtraction can overflow for
						// far-apart hashes and flip the sign.
						if (hv != hov) return hov - hv;
					}
				}

			}
			return 0;
		}

		// Not symmetric: the other side is not asked, so sorting mixed icon kinds is not a
		// consistent order.
		return -1; // this is less then an Icon which isn't an comapareable icon
	}



	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#setImageObserver(java.awt.image.ImageObserver)
	 */
	@Override
	public void setImageObserver(ImageObserver observer)
	{
		super.setImageObserver(observer);
		// Keeps the delegate notified of the same observer so animated images repaint.
		if (icon instanceof ImageIcon)
		{
			((ImageIcon)icon).setImageObserver(observer);
		}
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#getImageLoadStatus()
	 */
	@Override
	public int getImageLoadStatus()
	{
		if (icon instanceof ImageIcon)
		{
			return ((ImageIcon)icon).getImageLoadStatus();
		}
		// non-image icons are painted directly, so they count as loaded
		return MediaTracker.COMPLETE;
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#setImage(java.awt.Image)
	 */
	@Override
	public void setImage(Image image)
	{
		// The image always comes from the delegate, so replacing it is refused.
		throw new AssertionError("Cannot set an image into this icon");
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#loadImage(java.awt.Image)
	 */
	@Override
	protected void loadImage(Image image)
	{
		throw new AssertionError("Cannot load an image into this icon");
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#getImage()
	 */
	@Override
	public Image getImage()
	{
		if (icon instanceof ImageIcon)
		{
			return ((ImageIcon)icon).getImage();
		}

		// Non-image delegates are rendered into a new image on each call; a zero width or height
		// makes BufferedImage throw.
		BufferedImage bufImg = new BufferedImage(icon.getIconWidth(),
				icon.getIconHeight(),
				BufferedImage.TYPE_4BYTE_ABGR);

		Graphics g = bufImg.getGraphics();
		icon.paintIcon(null,g,0,0);
		g.dispose();

		return bufImg;
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#getIconWidth()
	 */
	@Override
	public int getIconWidth()
	{
		return icon.getIconWidth();
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#getIconHeight()
	 */
	@Override
	public int getIconHeight()
	{
		return icon.getIconHeight();
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.ImageIcon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		icon.paintIcon(c, g, x, y);
	}

}
