/*
 * Carries the Condition built by AbGetUserSearchConditionRequest back to callers through the base
 * response type.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.GetUserSearchConditionResponse;
import net.lorrerel.JXDK.search.Condition;

public class AbGetUserSearchConditionResponse extends GetUserSearchConditionResponse {
    
    public AbGetUserSearchConditionResponse(Condition condition) {
        super(condition);
    }

}
