/*
 * Declares how callers get one request object for each server command, and gives access to the
 * underlying Handle and ProjectConnection and to a lookup of cached Node instances keyed by class.
 * Each factory method returns its own request class from the requests package. Those types are
 * written fully qualified, so the file needs no imports from that package. Every factory method
 * and the cache lookup declare CommandFailedException, so even getting a request, before it is set
 * up or sent, may fail and the caller must handle that. Nothing in the interface ties one factory
 * call to another or fixes an order between them.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public interface RequestFactory {
	/**
	 * Neither handle() nor connection() declares a checked exception, so an implementation cannot
	 * throw CommandFailedException from these two accessors.
	 */
	Handle handle();
	ProjectConnection connection();
	<T extends Node> T cached(Class<T> type) throws CommandFailedException;
	
	/**
	 * getWorkingDirectory, enumWorkingDirectories and setWorkingDirectory each return their own
	 * request type; nothing here makes a set call depend on an earlier get or enum call.
	 */
	net.lorrerel.JXDK.connection.requests.GetWorkingDirectoryRequest getWorkingDirectory() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.EnumWorkingDirectoriesRequest enumWorkingDirectories() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SetWorkingDirectoryRequest setWorkingDirectory() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CancelIterationRequest cancelIteration() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.EnumDependenciesRequest enumDependencies() throws CommandFailedException;
	/**
	 * getNodeByPath, getRootFolder and findObjectsByName return three separate request types, so a
	 * change to path lookup does not touch the root-folder or by-name lookups.
	 */
	net.lorrerel.JXDK.connection.requests.GetNodeByPathRequest getNodeByPath() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CreateFileRequest createFile() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CreateFolderRequest createFolder() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetRootFolderRequest getRootFolder() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RenameRequest rename() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.FindObjectsByNameRequest findObjectsByName() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.AddSyncedProjectRequest addSyncedProject() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ModifyAccessToSyncedProjectRequest modifyAccessToSyncedProject() throws CommandFailedException;
	/**
	 * children, referencedAssets, labels and messages have no get prefix, but their return types
	 * keep the plain noun form, for example children returns ChildrenRequest.
	 */
	net.lorrerel.JXDK.connection.requests.ChildrenRequest children() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ReferencedAssetsRequest referencedAssets() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.LabelsRequest labels() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.MessagesRequest messages() throws CommandFailedException;
	/**
	 * checkMessages, messages and sendMessage are three separate request types, and
	 * messageAttachments is a fourth, so each can change without the others.
	 */
	net.lorrerel.JXDK.connection.requests.CheckMessagesRequest checkMessages() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SendMessageRequest sendMessage() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SearchRequest search() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.MessageAttachmentsRequest messageAttachments() throws CommandFailedException;
	/**
	 * checkedOut returns CheckedOutRequest, a type separate from the CheckOutRequest that checkOut
	 * returns further down, despite the similar names.
	 */
	net.lorrerel.JXDK.connection.requests.CheckedOutRequest checkedOut() throws CommandFailedException;
	/**
	 * The method is spelled propertyOuputStream but returns PropertyOutputStreamRequest, so a text
	 * search for one spelling will not find the other.
	 */
	net.lorrerel.JXDK.connection.requests.PropertyOutputStreamRequest propertyOuputStream() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.PropertyInputStreamRequest propertyInputStream() throws CommandFailedException;
	/**
	 * removePropertyStream is declared next to the two property stream factories, but it has its
	 * own request type and does not depend on either of them.
	 */
	net.lorrerel.JXDK.connection.requests.RemovePropertyStreamRequest removePropertyStream() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest conditionalSetProperties() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.IsCurrentUserAdminRequest isCurrentUserAdmin() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetEffectiveSitewidePermissionsRequest getEffectiveSitewidePermissions() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetHighestWritePermissionsRequest getHighestWritePermissions() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.FindModifiableNodeRequest findModifiableNode() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.FreezeFolderRequest freezeFolder() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ProxyImageInfoRequest proxyImageInfo() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ProxyImageRequest proxyImage() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ResolveMonikersRequest resolveMonikers() throws CommandFailedException;
	/**
	 * registerProperties and enumProperties use plural property names, while getPropertyInfo just
	 * below is singular and returns a different type.
	 */
	net.lorrerel.JXDK.connection.requests.RegisterPropertiesRequest registerProperties() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.EnumPropertiesRequest enumProperties() throws CommandFailedException;
	/**
	 * The method is named getUserPropertyInfo but returns GetUserPropertiesRequest, so a search by
	 * type name will not turn up this method name.
	 */
	net.lorrerel.JXDK.connection.requests.GetUserPropertiesRequest getUserPropertyInfo() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetPropertyInfoRequest getPropertyInfo() throws CommandFailedException;
	/**
	 * setSetting and getSetting have singular method names but return SetSettingsRequest and
	 * GetSettingsRequest, while registerSetting keeps the singular form in both.
	 */
	net.lorrerel.JXDK.connection.requests.SetSettingsRequest setSetting() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetSettingsRequest getSetting() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RegisterSettingRequest registerSetting() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetUserSettingsFolderRequest getUserSettingsFolder() throws CommandFailedException;
	/**
	 * The registered-category trio (get, add, remove) and the plain category trio below it return
	 * six separate types, so changing one trio leaves the other as it is.
	 */
	net.lorrerel.JXDK.connection.requests.GetRegisteredCategoriesRequest getRegisteredCategories() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.AddRegisteredCategoriesRequest addRegisteredCategories() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RemoveRegisteredCategoriesRequest removeRegisteredCategories() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetCategoriesRequest getCategories() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.AddCategoriesRequest addCategories() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RemoveCategoriesRequest removeCategories() throws CommandFailedException;
	/**
	 * Presets, searches and favorites each follow a set, get and toggle pattern. setSearch returns
	 * SetSearchRequest, which is separate from the SearchRequest that search() returns.
	 */
	net.lorrerel.JXDK.connection.requests.SetPresetRequest setPreset() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetPresetsRequest getPresets() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.TogglePresetRequest togglePreset() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SetSearchRequest setSearch() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetSearchesRequest getSearches() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ToggleSearchRequest toggleSearch() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SetFavoriteRequest setFavorite() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetFavoritesRequest getFavorites() throws CommandFailedException;
	/**
	 * Favorites also have getFavoriteRoot and resolveFavorite, which the preset and search groups
	 * do not.
	 */
	net.lorrerel.JXDK.connection.requests.GetFavoriteRootRequest getFavoriteRoot() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ToggleFavoriteRequest toggleFavorite() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ResolveFavoriteRequest resolveFavorite() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.DeleteAppDataRequest deleteAppData() throws CommandFailedException;
	/**
	 * prepareImportFile and importFile are separate factories, and the interface does not enforce
	 * that one is called before the other.
	 */
	net.lorrerel.JXDK.connection.requests.PrepareImportFileRequest prepareImportFile() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ImportFileRequest importFile() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SetBundleMetaDataRequest setBundleMetaData() throws CommandFailedException;
	/**
	 * latestVersion has no get prefix but returns GetLatestVersionRequest. In the same way,
	 * version below returns GetVersionRequest, while versions returns the separate
	 * VersionsRequest.
	 */
	net.lorrerel.JXDK.connection.requests.GetLatestVersionRequest latestVersion() throws CommandFailedException;
	/**
	 * delete, copy and move return separate types, and delete is separate from the enhancedDelete
	 * and deleteSummary factories further down.
	 */
	net.lorrerel.JXDK.connection.requests.DeleteRequest delete() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CopyRequest copy() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.MoveRequest move() throws CommandFailedException;
	/**
	 * Check-out, check-in and undo check-out each come as a prepare factory and a perform factory
	 * that return separate types; the interface itself does not join the two into a pair.
	 */
	net.lorrerel.JXDK.connection.requests.PrepareCheckOutRequest prepareCheckOut() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CheckOutRequest checkOut() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.PrepareCheckInRequest prepareCheckIn() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CheckInRequest checkIn() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.VersionsRequest versions() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetVersionRequest version() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RollbackRequest rollback() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.PrepareUndoCheckOutRequest prepareUndoCheckOut() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.UndoCheckOutRequest undoCheckOut() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RecreateFileTransferExceptionRequest recreateFileTransferException() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.UnreferencedMediaRequest unreferencedMedia() throws CommandFailedException;
	/**
	 * mobMedia and mediaMobRelations return separate types, and mediaMobRelations is also separate
	 * from the mobRelations declared further down.
	 */
	net.lorrerel.JXDK.connection.requests.MobMediaRequest mobMedia() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.MediaMobRelationsRequest mediaMobRelations() throws CommandFailedException;
	/**
	 * checkInMob and checkOutMob return types separate from checkIn and checkOut.
	 * prepareCheckInMob is declared after them, not before checkInMob.
	 */
	net.lorrerel.JXDK.connection.requests.CheckInMobRequest checkInMob() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CheckOutMobRequest checkOutMob() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SetHeadFrameRequest setHeadFrame() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.PrepareCheckInMobRequest prepareCheckInMob() throws CommandFailedException;
	/**
	 * moveMobLinks and createMobLinks are the only link factories; nothing here reads or removes
	 * links.
	 */
	net.lorrerel.JXDK.connection.requests.MoveMobLinksRequest moveMobLinks() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CreateMobLinksRequest createMobLinks() throws CommandFailedException;
	/**
	 * mobLocations, mobAssociations and mobRelations each have their own request type, as does
	 * mobFormats below.
	 */
	net.lorrerel.JXDK.connection.requests.MobLocationsRequest mobLocations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.MobAssociationsRequest mobAssociations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.MobRelationsRequest mobRelations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.DeleteSummaryRequest deleteSummary() throws CommandFailedException;
	/**
	 * enhancedDelete returns EnhancedDeleteRequest, a type separate from the DeleteRequest that
	 * delete returns.
	 */
	net.lorrerel.JXDK.connection.requests.EnhancedDeleteRequest enhancedDelete() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.MobFormatsRequest mobFormats() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CreateStorageWorkspaceRequest createStorageWorkspace() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetStorageServersRequest getStorageServers() throws CommandFailedException;
	/**
	 * Annotations and annotation thumbnails each have three factories (create or store, get or
	 * read, remove), with six separate return types in all.
	 */
	net.lorrerel.JXDK.connection.requests.CreateAnnotationsRequest createAnnotations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetAnnotationsRequest getAnnotations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RemoveAnnotationsRequest removeAnnotations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.StoreAnnotationThumbnailsRequest storeAnnotationThumbnails() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ReadAnnotationThumbnailsRequest readAnnotationThumbnails() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RemoveAnnotationThumbnailsRequest removeAnnotationThumbnails() throws CommandFailedException;
	/**
	 * The method is named createDRMs but returns SetDRMsRequest. The matching lookup and removal
	 * factories, getAllDRMs, getDRM and removeDRMs, keep their type names.
	 */
	net.lorrerel.JXDK.connection.requests.SetDRMsRequest createDRMs() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetAllDRMsRequest getAllDRMs() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetDRMRequest getDRM() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RemoveDRMsRequest removeDRMs() throws CommandFailedException;
	/**
	 * The reservation factories follow a get, create, remove pattern, declared in that order.
	 */
	net.lorrerel.JXDK.connection.requests.GetReservationsRequest getReservations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CreateReservationsRequest createReservations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RemoveReservationsRequest removeReservations() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SetProToolsDependencyRequest setProToolsDependency() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetStreamableMediaInfoRequest getStreamableMediaInfo() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.PublishReferenceMovieRequest publishReferenceMovie() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetPublishedMediaInfoRequest getPublishedMediaInfo() throws CommandFailedException;
	/**
	 * getDirectStreamMediaInfo is the only factory that takes an argument, so the streaming
	 * location is given when the request is created. Its return type is named
	 * DirectStreamingMediaInfoRequest.
	 */
	net.lorrerel.JXDK.connection.requests.DirectStreamingMediaInfoRequest getDirectStreamMediaInfo(String streamingLocation) throws CommandFailedException;
	/**
	 * The streaming server and share factories cover enum, register, unregister and rename, each
	 * with its own request type.
	 */
	net.lorrerel.JXDK.connection.requests.EnumStreamingServersAndSharesRequest enumStreamingServersAndShares() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RegisterStreamingServerAndShareRequest registerStreamingServerAndShare() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.UnregisterStreamingServerAndShareRequest unregisterStreamingServerAndShare() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RenameStreamingServerAndShareRequest renameStreamingServerAndShare() throws CommandFailedException;
	/**
	 * User and group factories return six separate types; adding a user to a group and removing
	 * one each have their own request type, apart from creating or deleting either one.
	 */
	net.lorrerel.JXDK.connection.requests.CreateUserGroupRequest createUserGroup() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.CreateUserRequest createUser() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.DeleteUserGroupRequest deleteUserGroup() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.DeleteUserRequest deleteUser() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.AddUserToGroupRequest addUserToGroup() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.RemoveUserFromGroupRequest removeUserFromGroup() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetUserSearchConditionRequest getUserSearchCondition() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.SyncWithCCSRequest syncWithCCS() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.UpdateClipStatusRequest updateClipStatus() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.GetWorkspacesRequest getWorkspaces() throws CommandFailedException;
	/**
	 * objectStatistics and connectionStatistics return separate types, with lockState declared
	 * between them.
	 */
	net.lorrerel.JXDK.connection.requests.ObjectStatisticsRequest objectStatistics() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.LockStateRequest lockState() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ConnectionStatisticsRequest connectionStatistics() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ProjectInfoRequest projectInfo() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ExportToSqlRequest exportToSql() throws CommandFailedException;
	net.lorrerel.JXDK.connection.requests.ChangePasswordRequest changePassword() throws CommandFailedException;
}
