/*
 * Builds a search Condition for user entries and returns it without running a search. The
 * condition can be widened to user groups and users, and narrowed to one exact name.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetUserSearchConditionRequest;
import net.lorrerel.JXDK.connection.requests.GetUserSearchConditionResponse;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;

public class AbGetUserSearchConditionRequest extends GetUserSearchConditionRequest {

    private AbRequestFactory requests;

    private static final Logger LOG = Logger.getLogger(AbGetUserSearchConditionRequest.class.getName());

    public AbGetUserSearchConditionRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public GetUserSearchConditionResponse execute() throws CommandFailedException {

        LOG.log(Level.FINEST, "AbGetUserSearchConditionRequest executed");
        
        Condition condition = Conditions.ofType(InterplayMimeType.USERENTRY);
        if (returnGroups()) {
            // With groups requested, the condition matches USERENTRY, USERGROUP or USER items.
            condition = Conditions.or(condition,Conditions.or(Conditions.ofType(InterplayMimeType.USERGROUP),Conditions.ofType(InterplayMimeType.USER)));
        }
        if (userName() != null) {
            // The name test is ANDed with the whole type condition, so it applies to all three
            // types. The name is trimmed first, so " bob " matches "bob".
            condition = Conditions.and(condition, Conditions.eq(PropertyKey.NAME_DIRECT, userName().trim()));
        }

        return new AbGetUserSearchConditionResponse(condition);
        
    }
    
}
