/*
 * Sets several properties on one node in a single server call, and each change applies only if the
 * current value matches the expected one. execute picks the target node, possibly swapping it for
 * a modifiable node after a permission check. It packs every property command into one
 * NxNServer_CondSetProperties request. checkResultForErrors then reads the reply into a
 * PropertyList and counts failures for the response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.authorization.AbPermissionUtils;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesResponse;

public class AbConditionalSetPropertiesRequest extends ConditionalSetPropertiesRequest
{
    private final static Logger LOG = Logger.getLogger(AbConditionalSetPropertiesRequest.class.getName());
    
    private AbRequestFactory requests;
    
    public AbConditionalSetPropertiesRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    @Override
    public ConditionalSetPropertiesResponse execute() throws CommandFailedException
    {
        LOG.log(Level.FINEST, "AbConditionalSetPropertiesRequest executed");
        
        // The target comes from the factory's node cache rather than from this request.
        DbNode node = requests.cached(DbNode.class);

        // This is the logic which decides which objects need permission checks
        // TODO: Review this implementation
        if ((node instanceof LinkNode) || (node instanceof AbstractAssetFileNode))
        {
            if(!skipPermissionCheck())
            {
                // The swap is skipped only when the node both has the emulate-referenced-assets
                // capability and inherits the rendered-effect mime type. A missing mime type reads
                // as an empty string and so does not match.
                if (!node.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE)
                        || !node.properties().getString(PropertyKey.MIMETYPE_INHERIT, "").equals(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT))
                {
                    // From here on, every handle in the request, and the command itself, use the
                    // node returned by this call, not the cached one.
                    node = AbPermissionUtils.findModifiableNode(node, PermissionChecker.SetPropertiesPermissionChecker, true);
                }
            }
        }

        ParamList inParams = new ParamList();
        // 2 asks for all properties back and 1 otherwise. Atomic is always true, and
        // DontFailIfNoChange is the inverse of failIfUnchanged.
        inParams.add("ReturnProps", returnAllProperties() ? 2 : 1);
        inParams.add("Atomic", true);
        inParams.add("IgnoreEmptyConds", false);
        inParams.add("DontFailIfNoChange", !failIfUnchanged());
        // The property list is flat: each command appends five entries in a fixed order, so three
        // commands yield fifteen entries with NumberOfProps set to 3.
        ParamList propertyList = new ParamList();
        for(PropertyCommand propertyCommand : propertyCommands().values())
        {
            propertyList.add("Property", propertyCommand.getPropertyKey().getPropertyName());
            propertyList.add("Handle", node.getHandle());
            propertyList.add("Value", propertyCommand.getNewValue());
            propertyList.add("Condition", propertyCommand.getExpectedValue());
            propertyList.add("FlagsForGetProp", propertyCommand.getPropertyKey().getFlags());
        }
        inParams.add("NumberOfProps", propertyCommands().size());
        inParams.add("PropertyList", propertyList);
        ParamList outParams = requests.connection().runCommand(node.getHandle(), "NxNServer_CondSetProperties", inParams);
        PropertyList outPropertyList = new PropertyList();
        // failures counts properties with a non-zero error code; outPropertyList is filled as a
        // side effect.
        int failures = checkResultForErrors(outParams, outPropertyList);
        return new AbConditionalSetPropertiesResponse(outPropertyList, failures);
    }
    
    
    private int checkResultForErrors(ParamList outParams, PropertyList properties) throws CommandFailedException
    {
        int hasFailed = 0;
        // A count of zero or less skips PropList entirely, leaving the property list empty and
        // returning 0.
        int numberOfProps = outParams.getInt("NumberOfProps");
        if (numberOfProps > 0) {
            ParamList outPropParamList = (ParamList)outParams.get("PropList");
            for (int i = 0; i < numberOfProps; i++) {
                String propertyName = outPropParamList.getString("Property", i);
                int errorCode = 0;
                // ErrorCode is read at the property's index, and a missing one counts as 0; a
                // non-numeric value throws NumberFormatException.
                String error = (String)outPropParamList.get("ErrorCode", i);
                if (error != null) {
                    errorCode = Integer.parseInt(error);
                    if (errorCode != 0) {
                        if(LOG.isLoggable(Level.FINE))
                        {
                            LOG.log(Level.FINE, String.format("ConditionalSetProperty failed for property %s with error code 0x%08x", propertyName, errorCode));
                        }
                        // For example, error codes 0, missing and 5 across three properties give
                        // one failure.
                        ++hasFailed;
                    }
                }
                // Commands are looked up by the property name the server returns. A failed
                // property is stored under the command's own key and a successful one under a
                // fresh key with flags 0. A value is stored either way.
                PropertyCommand propertyCommand = propertyCommands().get(propertyName);
                String value = outPropParamList.getString("Value", i);
                if (errorCode != 0) 
                {
                    properties.put(propertyCommand.getPropertyKey(), value);
                }
                else
                {
                    properties.put(PropertyKey.get(propertyName, 0), value);
                }
            }
        }
        return hasFailed;
    }
    
}
