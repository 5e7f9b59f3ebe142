/*
 * Finds the handles of the links that point at the requested node and returns them, with the node,
 * in an AbMobLocationsResponse. execute picks one of two paths by the node's
 * EMULATE_REFERENCED_ASSETS_CAPABLE capability. The capable path pages through
 * NxNServer_WgGetAssociations on the server. The other path splits a '|'-separated string held in
 * the node's NxNLinkTargetedBy property. The AbRequestFactory passed to the constructor supplies
 * the node, the connection and the target handle for both paths.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbHandle;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.ReferencedAssetHandle;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.JXDK.connection.requests.MobLocationsRequest;
import net.lorrerel.JXDK.connection.requests.MobLocationsResponse;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

/**
 * <p>
 * Gets MobLocations特有的商务命令
 * </p>
 * 
 */
public class AbMobLocationsRequest extends MobLocationsRequest {
    /**
     * Property read on the non-capable path; its value is a '|'-separated list of handle strings.
     */
    private static final PropertyKey KEY = PropertyKey.get("NxNLinkTargetedBy", 0);
    private final AbRequestFactory requests;

    public AbMobLocationsRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    // 执行
    @Override
    public MobLocationsResponse execute() throws CommandFailedException {
        // The cached node decides the path, through its capability and its properties, and is also
        // carried into every response this method returns.
        DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);

        List<Handle> handles;

        if (node.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE)) {
            // Null marks the first page: no StartHandle is sent, and the loop body runs once
            // whatever isIterationFinished would say.
            String startHandle = null;
            handles = new ArrayList<Handle>();
            AbHandle targetHandle = requests.handle();

            // 判断是否是渲染效果
            boolean isEmumlated = node.properties().getString(PropertyKey.MIMETYPE_FORWARD, "").equalsIgnoreCase(
                    InterplayMimeType.RENDEREDEFFECT.toString());

            while (startHandle == null || !BlockIteratorUtilities.isIterationFinished(startHandle)) {
                PropertyList props = new PropertyList();

                ParamList inParams = new ParamList();
                if (startHandle != null) {
                    inParams.set("StartHandle", startHandle);
                }
                // Each call asks for at most 2000 associations; later pages are fetched by sending
                // back the StartHandle from the previous reply.
                inParams.set("MaxResults", 2000);
                inParams.set("PropertyList", props);

                ParamList outParams = requests.connection().runCommand(targetHandle, "NxNServer_WgGetAssociations",
                        inParams);

                // A reply without StartHandle stores "0" rather than null, so the next loop test
                // goes to isIterationFinished instead of treating the next pass as a first page.
                startHandle = outParams.containsKey("StartHandle") ? outParams.getString("StartHandle") : "0";
                int associationsCount = outParams.getInt("AssociationsCount");
                for (int i = 0; i < associationsCount; i++) {
                    ParamList paramList = (ParamList) outParams.get("Association", i);

                    Handle parentHandle = paramList.getHandle("Parent");

                    Handle linkHandle = paramList.getHandle("Link");
                    // An invalid Link on a node whose forward MIME type equals RENDEREDEFFECT
                    // (ignoring case) is replaced by a ReferencedAssetHandle built from the parent
                    // and the target; on any other node the invalid handle is added unchanged.
                    if (Handle.INVALID_HANDLE.equals(linkHandle) && isEmumlated) {
                        linkHandle = new ReferencedAssetHandle(parentHandle, targetHandle);
                    }

                    handles.add(linkHandle);
                }
            }
        } else {
            // When flush() is true, the KEY value is flushed from the node's properties before the
            // read below.
            if (flush()) {
                node.properties().flush(KEY);
            }
            String linkHandles = node.properties().getString(KEY, null);

            // A missing property gives an empty handle list.
            if (linkHandles == null) {
                return new AbMobLocationsResponse(node, Collections.<Handle> emptyList());
            }

            // One leading separator is dropped, so "|A|B" becomes "A|B" and then ["A", "B"]; a
            // lone "|" becomes "" and returns empty at the next check.
            if (linkHandles.startsWith("|")) {
                linkHandles = linkHandles.substring(1);
            }

            if (linkHandles.length() == 0) {
                return new AbMobLocationsResponse(node, Collections.<Handle> emptyList());
            }

            // The pipe is escaped because split takes a regex. Trailing empty pieces are dropped
            // by split, but an inner empty piece, as in "A||B", still reaches parseHandle as "".
            String[] handleStrings = linkHandles.split("\\|");
            handles = new ArrayList<Handle>();
            for (String handleString : handleStrings) {
                handles.add(TypeConverters.abConverter().parseHandle(handleString));
            }
        }

        return new AbMobLocationsResponse(node, handles);
    }
}
