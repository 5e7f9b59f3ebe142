/*
 * Reports file mob formats for the request's nodes. It runs a master-mob usage command for those
 * nodes on the project of the cached node. It keeps each online file mob entry, or every entry
 * when offline files are accepted. For each kept entry it records the file mob's name with its
 * direct format property. Vetoes become CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.GetMasterMobUsageCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobUsage;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.MobFormatsRequest;
import net.lorrerel.JXDK.connection.requests.MobFormatsResponse;

public class AbMobFormatsRequest extends MobFormatsRequest {
    private static final Logger LOG = Logger.getLogger(AbMobFormatsRequest.class.getName());

    private final AbRequestFactory requests;

    public AbMobFormatsRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public MobFormatsResponse execute() throws CommandFailedException {
        // The list is sized by the input node count, but it holds one entry per accepted file mob,
        // which can be more or fewer.
        final List<MobFormatsResponse.Result> result = new ArrayList<>(nodes().size());
        try {
            net.lorrerel.JXDK.DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);
            net.lorrerel.JXDK.ProjectNode projectNode = net.lorrerel.JXDK.JXDKUtilities.getProjectNode(node);
            GetMasterMobUsageCommand cmd = GetMasterMobUsageCommand.create(nodes());
            MasterMobUsage mobusage = cmd.executeGetMasterMobUsage(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);
            for (MasterMobUsage.FileMobEntry fileMobEntry : mobusage.getFileMobEntryList()) {
                // With acceptOfflineFiles false and entries online, offline and online, two
                // results are produced.
                if (acceptOfflineFiles() || fileMobEntry.isOnline()) {
                    DbNode fileMob = fileMobEntry.getFileMob();
                    // A file mob without the direct format property is reported as "unknown".
                    String vformat = fileMob.properties().getString(AvPropertyKeys.FILEMOBFORMATDIRECT, "unknown");
                    result.add(new MobFormatsResponse.Result(fileMob.getName(), vformat));
                }
            }
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
        return new AbMobFormatsResponse(result);
    }

}
