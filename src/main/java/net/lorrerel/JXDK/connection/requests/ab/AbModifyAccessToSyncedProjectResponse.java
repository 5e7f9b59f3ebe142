package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.ModifyAccessToSyncedProjectResponse;

/**
 * <p>用来表示对于{@code #AbModifyAccessToSyncedProjectRequest}的相应的相应对象</p>。</p>
 */	
public class AbModifyAccessToSyncedProjectResponse extends ModifyAccessToSyncedProjectResponse {

}
