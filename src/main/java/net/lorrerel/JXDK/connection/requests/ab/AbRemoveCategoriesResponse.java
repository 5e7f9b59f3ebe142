package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RemoveCategoriesResponse;

/**
 * Empty response returned after categories are removed; carries no data.
 */
public class AbRemoveCategoriesResponse extends RemoveCategoriesResponse {
}
