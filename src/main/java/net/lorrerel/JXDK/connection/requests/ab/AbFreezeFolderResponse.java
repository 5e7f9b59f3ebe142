package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.FreezeFolderResponse;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.FreezeFolderResponse} for AB Server
 */
public class AbFreezeFolderResponse extends FreezeFolderResponse {

}
