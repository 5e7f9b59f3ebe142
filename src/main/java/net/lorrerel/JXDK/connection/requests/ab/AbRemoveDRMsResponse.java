package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RemoveDRMsResponse;

/**
 * Empty response returned after DRMs are marked deleted; carries no data.
 */
public class AbRemoveDRMsResponse extends RemoveDRMsResponse {
}
