/*
 * Fetches all dependencies of one source moniker from the server in blocks, sending
 * EnumDependencies repeatedly with a start handle until the server returns an empty one. The block
 * size comes from configuration, default 500. Each returned target becomes a Dependency carrying
 * the request's type, its payload and a usage that falls back to the request's usage.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.DependencyNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.EnumDependenciesRequest;
import net.lorrerel.JXDK.connection.requests.EnumDependenciesResponse;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;

public class AbEnumDependenciesRequest extends EnumDependenciesRequest {

    private final AbRequestFactory requests;

    public AbEnumDependenciesRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public EnumDependenciesResponse execute() throws CommandFailedException {

        ArrayList<Dependency> dependencies = new ArrayList<Dependency>();

        String startHandle = "";

        // The configured value only limits how many objects each call asks for; the loop still
        // collects every block.
        int numObjects = Configuration.getInstance().getInt("net.lorrerel.JXDK.DependencyList.requestBlockSize", 500);

        ParamList inParams = new ParamList();
        inParams.add("SourceMoniker", this.sourceMoniker().toString());
        inParams.add("DependencyType", Integer.toString(this.type().toInt()));
        // An empty start handle asks for the first block.
        inParams.add("StartHandle", startHandle);
        inParams.add("NumObjects", numObjects);

        if (this.usage() != null) {
            inParams.add("DependencyUsage", this.usage());
        }

        do {

            // The same parameter list is sent each time; only StartHandle changes between calls.
            ParamList outParams = this.requests.connection().runCommand(this.requests.handle(), "EnumDependencies", inParams);

            // The loop ends once the returned handle is empty or only whitespace, after this block
            // is processed.
            startHandle = outParams.getString("StartHandle");
            inParams.set("StartHandle", startHandle);

            ParamObjectList objectList = (ParamObjectList) outParams.get("TargetList");
            int count = objectList.length();

            dependencies.ensureCapacity(dependencies.size() + count);

            for (int idx = 0; idx < count; idx++) {

                PropertyList properties = objectList.get(idx).getPropertyList();
                String sTarget = properties.getString(DependencyNodeCollection.TARGET_MONIKER);
                String sPayload = properties.getString(DependencyNodeCollection.DEPENDENCY_PAYLOAD);
                // A target with no usage of its own takes the request's usage, which may be null.
                String sUsage = properties.getString(DependencyNodeCollection.DEPENDENCY_USAGE, this.usage());
                ObjectMoniker target = new ObjectMoniker(sTarget);
                
                dependencies.add(new Dependency(target, sUsage, type(), sPayload));
            }

        } while (startHandle.trim().length() > 0);

        return new AbEnumDependenciesResponse(dependencies);
    }
}
