/*
 * Looks up objects by name in one server call and groups the returned handles per requested name.
 * execute adds one "Name" parameter per name and one "ExclusionFlag" per exclusion entry, resolves
 * the cached node, then runs "FindObjectsByNames". The reply holds an object list under each name
 * plus an optional "WereInvisible" flag. Each distinct name maps to a HandleNodeCollection rooted
 * at the cached node.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.RequiredParameterMissingException;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameRequest;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameResponse;

public class AbFindObjectsByNameRequest extends FindObjectsByNameRequest {
    private static final Logger LOG = Logger.getLogger(AbFindObjectsByNameRequest.class.getName());

    private static final String OPCODE = "FindObjectsByNames";
    private static final String NAME = "Name";
    private static final String EXCLUSIONFLAG = "ExclusionFlag";
    private static final String WEREINVISIBLE = "WereInvisible";
    
    private final AbRequestFactory requests;

    public AbFindObjectsByNameRequest(final AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public FindObjectsByNameResponse execute() throws CommandFailedException {
        ParamList inParams = new ParamList();
        
        for (String name : names()) {
            inParams.add(NAME, name);
        }
        
        // The exclusion set is optional; when it is null no exclusion flags are sent.
        if (exclusionSet() != null) {
            for (String exlusion : exclusionSet()) {
                inParams.add(EXCLUSIONFLAG, exlusion);
            }
        }

        DbNode currentNode = AbRequestUtilities.getNodeFromNodeCache(requests);

        ParamList outParams = requests.connection().runCommand(requests.handle(), OPCODE, inParams);

        boolean wereInvisible = false;
        // A reply without the flag leaves wereInvisible false instead of failing the whole
        // request.
        try {
            wereInvisible = outParams.getBoolean(WEREINVISIBLE);
        } catch (RequiredParameterMissingException e) {
            // was not in the response, do nothing
        }

        Map<String, NodeCollection> nodeCollections = new HashMap<String, NodeCollection>();
        for (String name : names()) {
            // Sized by the number of names only as a capacity hint; the list grows as handles are
            // added.
            List<Handle> result = new ArrayList<Handle>(names().size());
            ParamObjectList objects = (ParamObjectList) outParams.get(name);
            // A name missing from the reply still gets an entry, holding an empty collection, and
            // a name repeated in names() overwrites its own map key.
            if (objects != null) {
                Enumeration<ParamObject> e = objects.elements();
                while (e.hasMoreElements()) {
                    result.add(e.nextElement().getHandle());
                }
            }
            nodeCollections.put(name, new HandleNodeCollection(currentNode, result));
        }

        return new AbFindObjectsByNameResponse(nodeCollections, wereInvisible);
    }

}
