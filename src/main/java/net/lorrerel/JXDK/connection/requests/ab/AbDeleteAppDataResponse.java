package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.DeleteAppDataResponse;

/**
 * {@inheritDoc}
 * <p>
 * Contains no data.
 * 
 *
 * @see DeleteAppDataResponse
 */
public class AbDeleteAppDataResponse extends DeleteAppDataResponse {
}
