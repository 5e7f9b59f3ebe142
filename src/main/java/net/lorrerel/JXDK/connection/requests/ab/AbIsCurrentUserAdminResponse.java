/*
 * Response for the administrator check that passes the boolean result unchanged to the base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.IsCurrentUserAdminResponse;

public class AbIsCurrentUserAdminResponse extends IsCurrentUserAdminResponse {
    public AbIsCurrentUserAdminResponse(final boolean isAdmin) {
        super(isAdmin);
    }
}
