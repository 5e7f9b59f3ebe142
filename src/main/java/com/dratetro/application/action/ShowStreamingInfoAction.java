/*
 * Shows the streaming address and timing of a selected clip or sequence. The action is enabled
 * only for master clips, subclips and sequences that are directly playable or reference media.
 * When run, its executor creates a direct-streaming info command if the node yields a stream
 * server, otherwise a published media info command, executes it on the node, and then passes the
 * URI and timing values to the Swing event thread. There a read-only dialog is filled, with every
 * time converted to timecode from the returned frame rate and drop-frame flag.
 */
package com.dratetro.application.action;

import com.dratetro.application.model.MediaUtils;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.dialogs.commands.AbstractCommandDialog;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.refmedia.DirectStreamingMediaInfoCommand;
import net.lorrerel.JXDK.commands.refmedia.GetPublishedMediaInfoCommand;
import net.lorrerel.JXDK.commands.refmedia.PublishedMediaInfo;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Action to display the direct streaming information of a node resource.
 * 
 */
public class ShowStreamingInfoAction extends AbstractNodeAction {

    /**
     * Constructor.
     * 
     */
    public ShowStreamingInfoAction() {
        super(true);
    }

    /**
     * {@inheritDoc}.
     * 
     * @return the created <code>ActionEnableChecker</code>.
     */
    @Override
    protected ActionEnableChecker createEnableChecker() {
        // accept master clip, subclip, and sequence
        NodeFilter filter = Filters.acceptMimeTypes(new InterplayMimeType[] {InterplayMimeType.MASTERCLIP,
                InterplayMimeType.SUBCLIP, InterplayMimeType.SEQUENCE});
        // and accept only streamable ones
        filter = Filters.and(filter, new IsStreamableFilter());

        // The checker receives the combined filter, so a node must pass both the mime type test
        // and the streamable test.
        return new NodeFilterEnableChecker(filter, false, false);
    }

    /**
     * {@inheritDoc}.
     * 
     * @param event
     *            the action event.
     * @return the created <code>AsynchronousExecutor</code>.
     * @see net.lorrerel.GUI.actions.AbstractNodeAction#createAsynchronousExecutor(java.awt.event.ActionEvent)
     */
    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        // return an executor that gathers the streaming media info and shows it in a dialog
        return new AsynchronousExecutor(event) {

            /**
             * {@inheritDoc}.
             * 
             * @param node
             *            the node to calculate the information.
             * @param responseHandler
             *            the response handler.
             * @throws CommandFailedException
             *             if the command fails.
             * @throws OperationVetoException
             *             if the command is vetoed.
             * @see net.lorrerel.GUI.actions.AsynchronousExecutor#performAction(net.lorrerel.JXDK.Node,
             *      net.lorrerel.JXDK.ResponseHandler)
             */
            @Override
            protected void performAction(Node node, ResponseHandler responseHandler)
                    throws CommandFailedException,
                    OperationVetoException {

                // A non-null server selects the command bound to that server; null falls back to
                // the published media info command.
                String streamServer = MediaUtils.checkAndGetDirectStreamServer(node);
                AbstractCommand o = null;
                if (streamServer != null) {
                    o = DirectStreamingMediaInfoCommand.create(streamServer);
                } else {
                    o = GetPublishedMediaInfoCommand.create();
                }

                // Both branches are cast to PublishedMediaInfo, so either command must return that
                // type. The executor's own responseHandler is not passed on; NULL_RESPONSE_HANDLER
                // is used instead.
                final PublishedMediaInfo info = (PublishedMediaInfo) o.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);

                // The URI is turned into a final string here so the Runnable below can read it.
                final String url = info.getUri().toString();

                // All dialog creation and field updates are queued to the event dispatch thread,
                // because Swing components must not be touched from the thread running
                // performAction.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Dialog d = new Dialog();
                        d.setURL(url);
                        // One VideoInfo formats all four values, so the main and proxy times share
                        // the returned frame rate and drop-frame setting.
                        VideoInfo vinfo = new VideoInfo(info.getFps(), info.isDropFrame());
                        d.toffset.setText(toTC(vinfo, info.getOffset()));
                        d.tduration.setText(toTC(vinfo, info.getDuration()));
                        d.tpoffset.setText(toTC(vinfo, info.getProxyOffset()));
                        d.tpduration.setText(toTC(vinfo, info.getProxyDuration()));

                        d.showDialog(getParentFrame());
                    }
                });

            }
        };
    }

    /**
     * Converts the time to a timecode string.
     * @param vinfo the video info.
     * @param value the timecode value.
     * @return the timecode string.
     */
    private String toTC(VideoInfo vinfo, long value) {
        // The long is narrowed to int before conversion, so a value above Integer.MAX_VALUE wraps
        // to a different number.
        return vinfo.toTimeCode((int) value).toString();
    }

    /**
     * The displaying dialog.
     * 
     */
    private class Dialog extends AbstractCommandDialog {

        /**
         * The text fields to show information.
         */
        final JTextField field;
        /**
         * These four fields are written directly by the Runnable in the executor after
         * construction.
         */
        final JTextField toffset;
        final JTextField tduration;
        final JTextField tpoffset;
        final JTextField tpduration;

        public Dialog() {
            super(ShowStreamingInfoAction.this);

            JLabel offset = new JLabel("Offset:");
            JLabel duration = new JLabel("Duration:");
            JLabel proxyOffset = new JLabel("Proxy Offset:");
            JLabel proxyDuration = new JLabel("Proxy Duration:");
            toffset = createTextField();
            tduration = createTextField();
            tpoffset = createTextField();
            tpduration = createTextField();

            // A negative row count lets GridLayout derive rows from the component count: 8
            // components over 4 columns give 2 rows, offsets on the first and durations on the
            // second.
            JPanel panel = new JPanel(new GridLayout(-1, 4));
            panel.add(offset);
            panel.add(toffset);
            panel.add(proxyOffset);
            panel.add(tpoffset);
            panel.add(duration);
            panel.add(tduration);
            panel.add(proxyDuration);
            panel.add(tpduration);

            // The URL goes into a wider read-only field that forms the main content, while the
            // timing grid is placed in the advanced section.
            field = new JTextField(30);
            field.setEditable(false);

            setMainContent(field);
            setAdvanced(panel);
            setHideDialogVisible(false);
        }

        /**
         * Each timing field is 12 columns wide and read-only, so values can be copied but not
         * edited.
         */
        private JTextField createTextField() {
            JTextField tf = new JTextField(12);
            tf.setEditable(false);
            return tf;
        }

        /**
         * Displays the given url.
         * 
         * @param url
         *            the url to show.
         */
        public void setURL(String url) {
            field.setText(url);
            // Selecting the whole text lets the user copy the full URL in one step.
            field.selectAll();
        }

    }

    /**
     * Accepts a node that is directly playable or has a non-empty referenced media value. Missing
     * properties default to false and null, so a node with neither, or with an empty media string,
     * is rejected.
     */
    private static class IsStreamableFilter implements NodeFilter {
        /**
         * Lists exactly the two properties that accept reads.
         */
        private final Collection<PropertyKey> keys = Arrays.asList(new PropertyKey[] {PropertyKey.REFERENCED_MEDIA,
                AvPropertyKeys.ISPLAYABLE_DIRECTLY});

        public boolean accept(Node node) throws CommandFailedException {
            String media = node.properties().getString(PropertyKey.REFERENCED_MEDIA, null);
            boolean directPlayable = node.properties().getBoolean(AvPropertyKeys.ISPLAYABLE_DIRECTLY, false);

            return directPlayable || (media != null && media.length() > 0);
        }

        public Collection<PropertyKey> getKeys() {
            return keys;
        }

    }

}
