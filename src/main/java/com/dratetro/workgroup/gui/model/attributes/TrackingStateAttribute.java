/*
 * Computes a node's tracking state, a list of per-host entries that each pair a server, a project
 * GUID, a media coverage and a host type. getInternal first parses the stored TRACKING_STATE XML;
 * if the entry for the node's own project differs from the current media status, it swaps in that
 * status. Only when no stored state can be read does it build one from the local project plus the
 * non-archive remote hosts reported by GetTrackingRemoteHostsCmd. One instance is shared through
 * getInstance.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.MediaCoverage;
import com.dratetro.workgroup.abplugins.util.MediaStatusAttribute;
import com.dratetro.workgroup.gui.model.remotehost.GetTrackingRemoteHostsCmd;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;
import com.dratetro.workgroup.gui.model.tracking.HostType;
import com.dratetro.workgroup.gui.model.tracking.TrackingState;
import com.dratetro.workgroup.gui.model.tracking.TrackingStateEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.common.ListBuilder;

/**
 * Node attribute class for computation of tracking state.
 * 
 */
public class TrackingStateAttribute extends AbstractNodeAttribute<TrackingState> {

    private static final Logger LOG = Logger.getLogger(TrackingStateAttribute.class.getName());

    /**
     * Declares the stored tracking state together with MediaStatusAttribute's keys, because both
     * eval and getPredefinedTrackingState look up the media status from the same value map.
     */
    private static final Collection<PropertyKey> KEYS = new ListBuilder<PropertyKey>().add(AvPropertyKeys.TRACKING_STATE)
            .addAll(MediaStatusAttribute.getInstance().getKeys()).create();

    /**
     * INSTANCE must stay below KEYS. Static fields initialize in textual order, and the
     * constructor passes KEYS to super, which would receive null if INSTANCE came first.
     */
    private static final TrackingStateAttribute INSTANCE = new TrackingStateAttribute();

    /**
     * Constructor.
     */
    private TrackingStateAttribute() {
        super(KEYS, TrackingState.class);
    }

    /**
     * Get instance.
     * 
     * @return instance
     */
    public static TrackingStateAttribute getInstance() {
        return INSTANCE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap)
     */
    @Override
    public TrackingState getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        // Null here means neither the stored XML nor the predefined path produced a state. On the
        // predefined path, that happens when the media status is unknown.
        TrackingState value = getInternal(node, valueMap, null);
        if (value == null) {
            throw new PropertyNotSetException(AvPropertyKeys.TRACKING_STATE);
        }
        return value;
    }

    public TrackingState getInternal(Node node, PropertyMap valueMap, TrackingState defaultValue)
            throws CommandFailedException {
        // The predefined path runs only when eval returns null, so a stored state that parses
        // always wins, even one with no entry for this project.
        TrackingState trackingState = eval(node, valueMap);
        if (trackingState == null) {
            trackingState = getPredefinedTrackingState(node, valueMap);
        }
        return (trackingState != null) ? trackingState : defaultValue;
    }

    /**
     * Evaluate tracking state.
     * 
     * @param node
     *            node
     * @param valueMap
     *            value map
     * @return tracking state
     * @throws CommandFailedException
     */
    private TrackingState eval(Node node, PropertyMap valueMap) throws CommandFailedException {
        String value = valueMap.getString(AvPropertyKeys.TRACKING_STATE, null);
        if (value != null) {
            TrackingState state = TrackingState.fromXML(value);
            if (state != null) {
                List<TrackingStateEntry> entries = state.getEntries();
                ProjectGUID projectGUID = getProjectGUID(node);
                // With a null default, an unknown media status or project skips the correction
                // below, and the state is returned exactly as parsed.
                MediaCoverage mediaStatus = MediaStatusAttribute.getInstance().getInternal(node, valueMap, null);
                if ((projectGUID != null) && (mediaStatus != null)) {
                    for (int i = 0; i < entries.size(); ++i) {
                        TrackingStateEntry entry = entries.get(i);
                        // Only the first entry for this project is considered, and the break ends
                        // the loop whether or not that entry changed. For example, entries
                        // [A:proj1, B:proj2] with proj2 current give a new state whose second
                        // entry carries the current coverage and keeps B's server name and type.
                        if (entry.getProjectGUID().equals(projectGUID)) {
                            if (!entry.getState().equals(mediaStatus)) {
                                // The list is copied before the change, so the parsed state's own
                                // entry list is left unmodified.
                                List<TrackingStateEntry> modified = new ArrayList<TrackingStateEntry>(entries);
                                modified.set(
                                        i,
                                        new TrackingStateEntry(entry.getServerName(), entry.getProjectGUID(),
                                                mediaStatus, entry.getType()));

                                state = TrackingState.createFromEntries(modified);
                            }
                            break;
                        }
                    }
                }
            }
            return state;
        }
        return null;
    }

    /**
     * Get project GUID for node.
     * 
     * @param node
     *            node
     * @return project GUID, or <code>null</code> if is a not a project node and does not have a project node parent.
     * @throws CommandFailedException
     */
    private ProjectGUID getProjectGUID(Node node) throws CommandFailedException {
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        return (project != null) ? project.getGUID() : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#set(net.lorrerel.JXDK.Node, java.lang.Object)
     */
    @Override
    public void set(Node node, TrackingState value) throws CommandFailedException {
        super.set(node, value);
    }

    /**
     * Get predefined tracking state for the node represented by the value map. Predefined tracking states are computed as if the node is in local context.
     * 
     * @param node
     *            node
     * @param valueMap
     *            value map
     * @return predefined tracking state
     * @throws CommandFailedException
     */
    private TrackingState getPredefinedTrackingState(Node node, PropertyMap valueMap) throws CommandFailedException {
        GetTrackingRemoteHostsCmd cmd = new GetTrackingRemoteHostsCmd();
        try {
            List<TrackingStateEntry> entries = new ArrayList<TrackingStateEntry>();

            // Returning null for an unknown media status is what makes the two-argument
            // getInternal throw.
            MediaCoverage mediaStatus = MediaStatusAttribute.getInstance().getInternal(node, valueMap, null);
            if (mediaStatus == null) {
                return null;
            }

            ProjectNode project = JXDKUtilities.getProjectNode(node);
            entries.add(new TrackingStateEntry(project.getServerName(), project.getGUID(), mediaStatus, RemoteHostUtil
                    .getHostType(project)));

            List<RemoteHost> hostList = (List) cmd
                    .execute(ResponseHandler.NULL_RESPONSE_HANDLER, JXDKUtilities.getProjectNode(node));
            if (hostList != null) {
                for (RemoteHost host : hostList) {
                    // Remote hosts get MediaCoverage.UNKNOWN because their coverage is not queried
                    // here, and archive hosts are left out. A host with no project GUID is only
                    // logged at FINER; the exception object is built for its stack trace and is
                    // not thrown.
                    if ((host.getProjectGuid() != null) && !HostType.ARCHIVE.equals(host.getHostType())) {
                        entries.add(new TrackingStateEntry(host.getHostName(), host.getProjectGuid(),
                                MediaCoverage.UNKNOWN, host.getHostType()));
                    } else if (host.getProjectGuid() == null) {
                        // this can blow up stuff, so let's just trap about it
                        LOG.log(Level.FINER, "host.getProjectGuid() return null",
                                new NullPointerException("RemoteHost has no project GUID. RemoteHost: "
                                        + host.toString()));
                    }
                }
            }

            // The sort puts rank-0 host types first, then ONLINE, then ARCHIVE, each group ordered
            // by server name. The local entry therefore need not stay first.
            Collections.sort(entries, new TrackingStateComparator());

            return TrackingState.createFromEntries(entries);
        } catch (OperationVetoException e) {
            // A veto from the host query surfaces as an AssertionError, not as a
            // CommandFailedException.
            throw new AssertionError(e);
        }
    }

    /**
     * Tracking state comparator. Tracking state entries are compared by first host type and then by server name.
     */
    private static class TrackingStateComparator implements Comparator<TrackingStateEntry> {

        /**
         * A null type makes this switch throw NullPointerException.
         */
        private Integer getRank(HostType type) {
            switch (type) {
            case ARCHIVE:
                return 2;
            case ONLINE:
                return 1;
            default:
                return 0;
            }
        }

        /**
         * {@inheritDoc}
         */
        public int compare(TrackingStateEntry o1, TrackingStateEntry o2) {
            if (o1 == null) {
                return (o2 == null) ? 0 : -1;
            } else if (o2 == null) {
                return 1;
            } else {
                HostType type1 = o1.getType();
                HostType type2 = o2.getType();
                int i = (getRank(type1).compareTo(getRank(type2)));
                // Equal ranks fall back to the natural String order of server names. For example,
                // ONLINE "beta" sorts before ONLINE "gamma", and both come after any rank-0 host.
                // Null entries sort before all others.
                return i == 0 ? o1.getServerName().compareTo(o2.getServerName()) : i;
            }
        }
    }
}
