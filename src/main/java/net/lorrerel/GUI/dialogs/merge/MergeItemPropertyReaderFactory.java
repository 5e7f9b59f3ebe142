/*
 * Supplies the column readers that fetch values from a merge report item for one branch of the
 * merge. createPropertyReaders returns the readers in this order: name, version, MIME type,
 * modification time, user, comment, size and thumbnail. Each reader gets its header text and value
 * class from AbstractMergeItemPropertyReader. Most readers look up the database node of the item's
 * conflict for the requested DataType and return null when that branch has no node. Where they are
 * caught, CommandFailedException and OperationVetoException are wrapped in
 * InvocationTargetException, so callers handle one checked exception type.
 */
package net.lorrerel.GUI.dialogs.merge;

import java.awt.Dimension;
import java.awt.image.RenderedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.GetProxyImageCommand;
import net.lorrerel.JXDK.merge.DataType;
import net.lorrerel.common.Instant;

class MergeItemPropertyReaderFactory {

    /**
     * Each call builds a new array of new reader instances, so separate callers never share reader
     * objects.
     */
    static MergeItemPropertyReader[] createPropertyReaders() {

        return new MergeItemPropertyReader[]{new DisplayNamePropertyReader(),
                                             new VersionPropertyReader(),
                                             new MimeTypePropertyReader(),
                                             new ModificationTimePropertyReader(),
                                             new UserPropertyReader(),
                                             new CommentPropertyReader(),
                                             new FileSizePropertyReader(),
                                             new ThumbnailReader()};

    }

    /* ------------ internal classes --------------------------------------------------------------------------------------- */

    static abstract class AbstractMergeItemPropertyReader implements MergeItemPropertyReader {

        /**
         * Header text returned by getDisplayName.
         */
        private String name;
        /**
         * Value class returned by getPropertyType, describing what getProperty yields.
         */
        private Class type;

        /**
         * The value class defaults to String, which the name, MIME type, user, comment and version
         * readers rely on.
         */
        public AbstractMergeItemPropertyReader(String name) {
            this(name, String.class);
        }

        public AbstractMergeItemPropertyReader(String name,
                                               Class type) {
            this.name = name;
            this.type = type;
        }

        public String getDisplayName() {
            return name;
        }

        public Class getPropertyType() {
            return type;
        }
    }

    static class DisplayNamePropertyReader extends AbstractMergeItemPropertyReader {

        public DisplayNamePropertyReader() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Name"));
        }

        /**
         * Delegates to the item, which answers database failures with a localized none text or the
         * error message instead of throwing.
         */
        public Object getProperty(DataType type, MergeReportItem item) {
            return item.getDisplayName(type);
        }
    }

    static class MimeTypePropertyReader extends AbstractMergeItemPropertyReader {

        public MimeTypePropertyReader() {
            super("Mime Type");
        }

        public Object getProperty(DataType type, MergeReportItem item) throws InvocationTargetException {
            try {
                // The MIME type comes from the item's property lookup for this branch, not from a
                // node fetched here.
                return item.getProperty(type, PropertyKey.MIMETYPE_FORWARD);
            } catch (CommandFailedException e) {
                throw new InvocationTargetException(e);
            }
        }
    }

    static class ModificationTimePropertyReader extends AbstractMergeItemPropertyReader {

        public ModificationTimePropertyReader() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Modified"), Instant.class);
        }

        public Object getProperty(DataType type, MergeReportItem item) throws InvocationTargetException {
            // A null node means the conflict has no object on this side, and the reader yields
            // null rather than an error.
            DbNode node = MergeUtilities.getDbNode(item.getMergeReportObject(), type);
            if (node != null) {
                try {
                    // The timestamp is returned as an Instant, matching the value class declared
                    // in the constructor.
                    return node.properties().getInstant(PropertyKey.SMOT_DIRECT);
                } catch (CommandFailedException e) {
                    throw new InvocationTargetException(e);
                }
            } else {
                return null;
            }
        }
    }

    static class UserPropertyReader extends AbstractMergeItemPropertyReader {

        public UserPropertyReader() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.User"));
        }

        public Object getProperty(DataType type, MergeReportItem item) throws InvocationTargetException {
            DbNode node = MergeUtilities.getDbNode(item.getMergeReportObject(), type);
            if (node != null) {
                try {
                    // The user is read as a plain string from the branch node's properties.
                    return node.properties().getString(PropertyKey.CHANGEDBY_DIRECT);
                } catch (CommandFailedException e) {
                    throw new InvocationTargetException(e);
                }
            } else {
                return null;
            }
        }
    }

    static class CommentPropertyReader extends AbstractMergeItemPropertyReader {

        public CommentPropertyReader() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.HistoryDialog.ColumnName.Comment"));
        }

        public Object getProperty(DataType type, MergeReportItem item) throws InvocationTargetException {
            DbNode node = MergeUtilities.getDbNode(item.getMergeReportObject(), type);
            if (node != null) {
                try {
                    // A checked-out or locked node shows its checkout comment; any other node
                    // shows the comment stored at checkin.
                    if (node.isCheckedOut() || node.isLocked()) {
                        return node.properties().getString(PropertyKey.CHECKOUTCOMMENT_DIRECT);
                    } else {
                        return node.properties().getString(PropertyKey.CHECKINCOMMENT_DIRECT);
                    }
                } catch (CommandFailedException e) {
                    throw new InvocationTargetException(e);
                }
            } else {
                return null;
            }
        }
    }

    static class FileSizePropertyReader extends AbstractMergeItemPropertyReader {

        public FileSizePropertyReader() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Size"), Long.class);
        }

        public Object getProperty(DataType type, MergeReportItem item) throws InvocationTargetException {
            DbNode node = MergeUtilities.getDbNode(item.getMergeReportObject(), type);
            if (node != null) {
                try {
                    // The primitive size is boxed as a Long to match the declared value class,
                    // while a missing node still gives null rather than zero.
                    return new Long(node.properties().getLong(PropertyKey.SFSZ_DIRECT));
                } catch (CommandFailedException e) {
                    throw new InvocationTargetException(e);
                }
            } else {
                return null;
            }
        }
    }

    static class ThumbnailReader extends AbstractMergeItemPropertyReader {

        public ThumbnailReader() {
            // Uses Icon as the value class, because the value returned below is an icon built from
            // the image.
            super("", Icon.class);
        }

        public Object getProperty(DataType type, MergeReportItem item) throws InvocationTargetException {
            DbNode node = MergeUtilities.getDbNode(item.getMergeReportObject(), type);
            if (node != null) {
                try {

                    // For the latest version of a version node, the thumbnail is requested from
                    // that node's parent instead.
                    if (node instanceof VersionNode) {
                        if (((VersionNode) node).isLatestVersion()) {
                            node = ((VersionNode) node).getDbParent();
                        }
                    }

                    GetProxyImageCommand param = GetProxyImageCommand.create();
                    // The command asks for a thumbnail at 128 by 128.
                    param.setDimension(new Dimension(128, 128));
                    param.setRetrieveThumbnail(true);
                    RenderedImage image = param.executeGetImage(new ResponseHandler(), node);
                    // A null image is passed on as a null value; any other image is wrapped in an
                    // Icon, the declared value class.
                    if (image == null) {
                        return null;
                    }
                    return RendererUtilities.createRenderedImageIcon(image);
                } catch (CommandFailedException ex) {
                    throw new InvocationTargetException(ex);
                } catch (OperationVetoException ex) {
                    throw new InvocationTargetException(ex);
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Shows additional version info.
     */
    static class VersionPropertyReader extends AbstractMergeItemPropertyReader {

        public VersionPropertyReader() {
            super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.VersionColumn.Name"));
        }

        public Object getProperty(DataType type, MergeReportItem item) throws InvocationTargetException {
            DbNode node = MergeUtilities.getDbNode(item.getMergeReportObject(), type);
            if (node != null) {
                try {
                    // Nodes that are not version nodes show a dash, and version nodes show their
                    // number as a decimal string.
                    if (!(node instanceof VersionNode)) {
                        return "-";
                    }
                    return Integer.toString(((VersionNode) node).getVersionNum());
                } catch (CommandFailedException e) {
                    throw new InvocationTargetException(e);
                }
            } else {
                return null;
            }
        }
    }
}
