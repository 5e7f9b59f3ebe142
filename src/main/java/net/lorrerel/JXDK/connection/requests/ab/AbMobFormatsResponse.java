/*
 * Response for the mob formats request that passes the result list unchanged to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.connection.requests.MobFormatsResponse;

public class AbMobFormatsResponse extends MobFormatsResponse {
    public AbMobFormatsResponse(List<Result> results) {
        super(results);
    }
}
