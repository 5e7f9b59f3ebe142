package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

/**
 * the modify access to synced project response. basically a placeholder and semantic object
 */
public class ModifyAccessToSyncedProjectResponse implements Response {
}
