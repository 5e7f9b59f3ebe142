/*
 * Builds server request objects for one node handle on one project connection. Each factory method
 * constructs a fresh request from the ab requests package and passes the factory itself, so the
 * request can read back the connection and the handle through the two accessors. Both values are
 * checked for null in the constructor and then fixed for the life of the instance. No other state
 * is kept, so the methods may be called in any order and any number of times. The cached lookup
 * reads the connection's node cache with the same handle, and two delete variants throw a
 * CommandFailedException instead of returning a request.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.requests.AddCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.AddRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.AddSyncedProjectRequest;
import net.lorrerel.JXDK.connection.requests.AddUserToGroupRequest;
import net.lorrerel.JXDK.connection.requests.CancelIterationRequest;
import net.lorrerel.JXDK.connection.requests.ChangePasswordRequest;
import net.lorrerel.JXDK.connection.requests.CheckInMobRequest;
import net.lorrerel.JXDK.connection.requests.CheckInRequest;
import net.lorrerel.JXDK.connection.requests.CheckMessagesRequest;
import net.lorrerel.JXDK.connection.requests.CheckOutMobRequest;
import net.lorrerel.JXDK.connection.requests.CheckOutRequest;
import net.lorrerel.JXDK.connection.requests.CheckedOutRequest;
import net.lorrerel.JXDK.connection.requests.ChildrenRequest;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.ConnectionStatisticsRequest;
import net.lorrerel.JXDK.connection.requests.CopyRequest;
import net.lorrerel.JXDK.connection.requests.CreateAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.CreateFileRequest;
import net.lorrerel.JXDK.connection.requests.CreateFolderRequest;
import net.lorrerel.JXDK.connection.requests.CreateMobLinksRequest;
import net.lorrerel.JXDK.connection.requests.CreateReservationsRequest;
import net.lorrerel.JXDK.connection.requests.CreateStorageWorkspaceRequest;
import net.lorrerel.JXDK.connection.requests.CreateUserGroupRequest;
import net.lorrerel.JXDK.connection.requests.CreateUserRequest;
import net.lorrerel.JXDK.connection.requests.DeleteAppDataRequest;
import net.lorrerel.JXDK.connection.requests.DeleteRequest;
import net.lorrerel.JXDK.connection.requests.DeleteSummaryRequest;
import net.lorrerel.JXDK.connection.requests.DeleteUserGroupRequest;
import net.lorrerel.JXDK.connection.requests.DeleteUserRequest;
import net.lorrerel.JXDK.connection.requests.DirectStreamingMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.EnhancedDeleteRequest;
import net.lorrerel.JXDK.connection.requests.EnumDependenciesRequest;
import net.lorrerel.JXDK.connection.requests.EnumPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.EnumStreamingServersAndSharesRequest;
import net.lorrerel.JXDK.connection.requests.EnumWorkingDirectoriesRequest;
import net.lorrerel.JXDK.connection.requests.ExportToSqlRequest;
import net.lorrerel.JXDK.connection.requests.FindModifiableNodeRequest;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameRequest;
import net.lorrerel.JXDK.connection.requests.FreezeFolderRequest;
import net.lorrerel.JXDK.connection.requests.GetAllDRMsRequest;
import net.lorrerel.JXDK.connection.requests.GetAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.GetCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.GetDRMRequest;
import net.lorrerel.JXDK.connection.requests.GetEffectiveSitewidePermissionsRequest;
import net.lorrerel.JXDK.connection.requests.GetFavoriteRootRequest;
import net.lorrerel.JXDK.connection.requests.GetFavoritesRequest;
import net.lorrerel.JXDK.connection.requests.GetHighestWritePermissionsRequest;
import net.lorrerel.JXDK.connection.requests.GetLatestVersionRequest;
import net.lorrerel.JXDK.connection.requests.GetNodeByPathRequest;
import net.lorrerel.JXDK.connection.requests.GetPresetsRequest;
import net.lorrerel.JXDK.connection.requests.GetPropertyInfoRequest;
import net.lorrerel.JXDK.connection.requests.GetPublishedMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.GetRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.GetReservationsRequest;
import net.lorrerel.JXDK.connection.requests.GetRootFolderRequest;
import net.lorrerel.JXDK.connection.requests.GetSearchesRequest;
import net.lorrerel.JXDK.connection.requests.GetSettingsRequest;
import net.lorrerel.JXDK.connection.requests.GetStorageServersRequest;
import net.lorrerel.JXDK.connection.requests.GetStreamableMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.GetUserSearchConditionRequest;
import net.lorrerel.JXDK.connection.requests.GetUserSettingsFolderRequest;
import net.lorrerel.JXDK.connection.requests.GetVersionRequest;
import net.lorrerel.JXDK.connection.requests.GetWorkingDirectoryRequest;
import net.lorrerel.JXDK.connection.requests.GetWorkspacesRequest;
import net.lorrerel.JXDK.connection.requests.ImportFileRequest;
import net.lorrerel.JXDK.connection.requests.IsCurrentUserAdminRequest;
import net.lorrerel.JXDK.connection.requests.LabelsRequest;
import net.lorrerel.JXDK.connection.requests.LockStateRequest;
import net.lorrerel.JXDK.connection.requests.MediaMobRelationsRequest;
import net.lorrerel.JXDK.connection.requests.MessageAttachmentsRequest;
import net.lorrerel.JXDK.connection.requests.MessagesRequest;
import net.lorrerel.JXDK.connection.requests.MobAssociationsRequest;
import net.lorrerel.JXDK.connection.requests.MobFormatsRequest;
import net.lorrerel.JXDK.connection.requests.MobLocationsRequest;
import net.lorrerel.JXDK.connection.requests.MobMediaRequest;
import net.lorrerel.JXDK.connection.requests.MobRelationsRequest;
import net.lorrerel.JXDK.connection.requests.ModifyAccessToSyncedProjectRequest;
import net.lorrerel.JXDK.connection.requests.MoveMobLinksRequest;
import net.lorrerel.JXDK.connection.requests.MoveRequest;
import net.lorrerel.JXDK.connection.requests.ObjectStatisticsRequest;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInMobRequest;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInRequest;
import net.lorrerel.JXDK.connection.requests.PrepareCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.PrepareImportFileRequest;
import net.lorrerel.JXDK.connection.requests.PrepareUndoCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.ProjectInfoRequest;
import net.lorrerel.JXDK.connection.requests.PropertyInputStreamRequest;
import net.lorrerel.JXDK.connection.requests.PropertyOutputStreamRequest;
import net.lorrerel.JXDK.connection.requests.ProxyImageInfoRequest;
import net.lorrerel.JXDK.connection.requests.ProxyImageRequest;
import net.lorrerel.JXDK.connection.requests.PublishReferenceMovieRequest;
import net.lorrerel.JXDK.connection.requests.ReadAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.RecreateFileTransferExceptionRequest;
import net.lorrerel.JXDK.connection.requests.ReferencedAssetsRequest;
import net.lorrerel.JXDK.connection.requests.RegisterPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.RegisterSettingRequest;
import net.lorrerel.JXDK.connection.requests.RegisterStreamingServerAndShareRequest;
import net.lorrerel.JXDK.connection.requests.RemoveAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.RemoveAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.RemoveCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.RemoveDRMsRequest;
import net.lorrerel.JXDK.connection.requests.RemovePropertyStreamRequest;
import net.lorrerel.JXDK.connection.requests.RemoveRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.RemoveReservationsRequest;
import net.lorrerel.JXDK.connection.requests.RemoveUserFromGroupRequest;
import net.lorrerel.JXDK.connection.requests.RenameRequest;
import net.lorrerel.JXDK.connection.requests.RenameStreamingServerAndShareRequest;
import net.lorrerel.JXDK.connection.requests.ResolveFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.ResolveMonikersRequest;
import net.lorrerel.JXDK.connection.requests.RollbackRequest;
import net.lorrerel.JXDK.connection.requests.SearchRequest;
import net.lorrerel.JXDK.connection.requests.SendMessageRequest;
import net.lorrerel.JXDK.connection.requests.SetBundleMetaDataRequest;
import net.lorrerel.JXDK.connection.requests.SetDRMsRequest;
import net.lorrerel.JXDK.connection.requests.SetFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.SetHeadFrameRequest;
import net.lorrerel.JXDK.connection.requests.SetPresetRequest;
import net.lorrerel.JXDK.connection.requests.SetProToolsDependencyRequest;
import net.lorrerel.JXDK.connection.requests.SetSearchRequest;
import net.lorrerel.JXDK.connection.requests.SetSettingsRequest;
import net.lorrerel.JXDK.connection.requests.SetWorkingDirectoryRequest;
import net.lorrerel.JXDK.connection.requests.StoreAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.SyncWithCCSRequest;
import net.lorrerel.JXDK.connection.requests.ToggleFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.TogglePresetRequest;
import net.lorrerel.JXDK.connection.requests.ToggleSearchRequest;
import net.lorrerel.JXDK.connection.requests.UndoCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.UnreferencedMediaRequest;
import net.lorrerel.JXDK.connection.requests.UnregisterStreamingServerAndShareRequest;
import net.lorrerel.JXDK.connection.requests.UpdateClipStatusRequest;
import net.lorrerel.JXDK.connection.requests.VersionsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbAddCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbAddRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbAddSyncedProjectRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbAddUserToGroupRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCancelIterationRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbChangePasswordRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCheckInMobRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCheckInRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCheckMessagesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCheckOutMobRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCheckedOutRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbChildrenRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbConditionalSetPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbConnectionStatisticsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCopyRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCreateAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCreateFileRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCreateFolderRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCreateMobLinksRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCreateReservationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCreateStorageWorkspaceRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCreateUserGroupRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbCreateUserRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbDeleteAppDataRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbDeleteRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbDeleteUserGroupRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbDeleteUserRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbDirectStreamingMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbEnumDependenciesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbEnumPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbEnumStreamingServersAndSharesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbEnumWorkingDirectoriesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbExportToSqlRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbFindModifiableNodeRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbFindObjectsByNameRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbFreezeFolderRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetAllDRMsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetDRMRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetEffectiveSitewidePermissionsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetFavoriteRootRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetFavoritesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetHighestWritePermissionsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetLatestVersionRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetNodeByPathRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetPresetsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetPropertyInfoRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetPublishedMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetReservationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetRootFolderRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetSearchesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetSettingsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetStorageServersRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetStreamableMediaInfoRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetUserPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetUserSearchConditionRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetUserSettingsFolderRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetVersionRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetWorkingDirectoryRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbGetWorkspacesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbImportFileRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbIsCurrentUserAdminRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbLabelsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbLockStateRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMediaMobRelationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMessageAttachmentsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMessagesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMobAssociationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMobFormatsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMobLocationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMobMediaRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMobRelationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbModifyAccessToSyncedProjectRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMoveMobLinksRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbMoveRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbObjectStatisticsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbPrepareCheckInMobRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbPrepareCheckInRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbPrepareCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbPrepareImportFileRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbPrepareUndoCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbProjectInfoRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbPropertyInputStreamRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbPropertyOutputStreamRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbProxyImageInfoRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbProxyImageRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbPublishReferenceMovieRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbReadAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRecreateFileTransferExceptionRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbReferencedAssetsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRegisterPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRegisterSettingRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRegisterStreamingServerAndShareRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRemoveAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRemoveAnnotationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRemoveCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRemoveDRMsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRemovePropertyStreamRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRemoveRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRemoveReservationsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRemoveUserFromGroupRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRenameRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRenameStreamingServerAndShareRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbResolveFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbResolveMonikersRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbRollbackRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSearchRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSendMessageRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetBundleMetaDataRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetDRMsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetHeadFrameRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetPresetRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetProToolsDependencyRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetSearchRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetSettingsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSetWorkingDirectoryRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbStoreAnnotationThumbnailsRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbSyncWithCCSRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbToggleFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbTogglePresetRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbToggleSearchRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbUndoCheckOutRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbUnregisterStreamingServerAndShareRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbUpdateClipStatusRequest;
import net.lorrerel.JXDK.connection.requests.ab.AbVersionsRequest;
import net.lorrerel.common.ToStringHelper;

/**
 * Pairs each request interface named in a return type with a concrete class from the ab requests
 * package. Code that holds only the RequestFactory type therefore gets these concrete requests
 * without naming them, and every one of them is bound to this instance's handle and connection.
 */
public class AbRequestFactory implements RequestFactory
{
    /**
     * Final and never null after construction, so every request built here sees the same
     * connection. Requests reach it through connection(), and cached() uses it to get the node
     * cache.
     */
    private final AbProjectConnection connection;
    /**
     * Final key for the node this factory serves. cached() passes it to the node cache lookup, and
     * toString() prints it before the connection.
     */
    private final AbHandle handle;

    /**
     * Both arguments are checked before either field is assigned, so no instance ever holds a
     * null. When both arguments are null, the connection check runs first, so the exception names
     * connection rather than handle.
     */
    public AbRequestFactory(AbProjectConnection connection, AbHandle handle)
    {
        if ( connection == null )
        {
            // The message is just the parameter name, which is enough to tell which argument was
            // missing, since each argument has its own check.
            throw new NullPointerException("connection");
        }
        if ( handle == null )
        {
            // Reached only once the connection has passed its check, so this exception means the
            // handle alone was missing.
            throw new NullPointerException("handle");
        }
        this.connection = connection;
        this.handle = handle;
    }

    /**
     * The request classes are in other packages and get this factory as their only link back. This
     * accessor and handle() are the only way they can read the private fields.
     */
    public AbProjectConnection connection()
    {
        return connection;
    }

    /**
     * Returns the same object for the life of the factory because the field is final. cached()
     * calls this accessor rather than reading the field directly.
     */
    public AbHandle handle()
    {
        return handle;
    }

    /**
     * Looks up the connection's node cache with this factory's handle and casts the entry to the
     * requested type. Class.cast throws ClassCastException when the entry is not an instance of
     * type, and passes null through unchanged if the lookup yields null. For example,
     * cached(Node.class) accepts any non-null Node entry, while a narrower subclass argument fails
     * on a mismatch.
     */
    public <T extends Node> T cached(final Class<T> type) throws CommandFailedException
    {
        return type.cast(connection().getNodeCache().get(handle()));
    }

    /**
     * Each factory method builds a new request on every call and keeps no reference to it. Two
     * calls therefore return two independent requests that share only this factory's handle and
     * connection.
     */
    public GetWorkingDirectoryRequest getWorkingDirectory() throws CommandFailedException
    {
        // Passing this rather than the bare handle lets the request reach both connection() and
        // handle() through one reference.
        return new AbGetWorkingDirectoryRequest(this);
    }

    /**
     * Reading, listing and setting working directories are three separate request types. This
     * factory does not link them, so any ordering between them is left to the caller.
     */
    public EnumWorkingDirectoriesRequest enumWorkingDirectories() throws CommandFailedException
    {
        return new AbEnumWorkingDirectoriesRequest(this);
    }
    
    public SetWorkingDirectoryRequest setWorkingDirectory() throws CommandFailedException
    {
        return new AbSetWorkingDirectoryRequest(this);
    }

    /**
     * The factory remembers no earlier request, so nothing about iterations already started is
     * held here. The cancel request gets only the shared handle and connection, like every other
     * request.
     */
    public CancelIterationRequest cancelIteration() throws CommandFailedException
    {
        return new AbCancelIterationRequest(this);
    }

    /**
     * Child listing, referenced assets, versions and labels each get their own request class. All
     * are built the same way, with no arguments beyond the factory itself.
     */
    public ChildrenRequest children() throws CommandFailedException
    {
        return new AbChildrenRequest(this);
    }

    public ReferencedAssetsRequest referencedAssets() throws CommandFailedException
    {
        return new AbReferencedAssetsRequest(this);
    }

    /**
     * versions(), version() and latestVersion() build three distinct request types. The method
     * names do not line up one to one with the class names: latestVersion() yields an
     * AbGetLatestVersionRequest and version() an AbGetVersionRequest.
     */
    public VersionsRequest versions() throws CommandFailedException
    {
        return new AbVersionsRequest(this);
    }
    
    public LabelsRequest labels() throws CommandFailedException
    {
        return new AbLabelsRequest(this);
    }

    /**
     * Message listing, checking, sending and attachment reading come from four separate methods.
     * Each returns a new request, so a send request never shares state with a listing request
     * built from the same factory.
     */
    public MessagesRequest messages() throws CommandFailedException
    {
        return new AbMessagesRequest(this);
    }

    public CheckMessagesRequest checkMessages() throws CommandFailedException
    {
        return new AbCheckMessagesRequest(this);
    }

    public SendMessageRequest sendMessage() throws CommandFailedException
    {
        return new AbSendMessageRequest(this);
    }

    /**
     * The search request is built with no query. Whatever it searches for has to be supplied on
     * the returned object, because this method takes no parameters.
     */
    public SearchRequest search() throws CommandFailedException
    {
        return new AbSearchRequest(this);
    }

    public MessageAttachmentsRequest messageAttachments() throws CommandFailedException
    {
        return new AbMessageAttachmentsRequest(this);
    }

    /**
     * Dependency enumeration is bound to this factory's handle like every other request, so the
     * node it starts from is fixed when the factory is constructed.
     */
    public EnumDependenciesRequest enumDependencies() throws CommandFailedException
    {
        return new AbEnumDependenciesRequest(this);
    }

    /**
     * Path lookup still carries this factory's handle, even though a path names its own target,
     * because every request here is constructed from the same factory reference.
     */
    public GetNodeByPathRequest getNodeByPath() throws CommandFailedException
    {
        return new AbGetNodeByPathRequest(this);
    }
    
    /**
     * Folder and file creation are separate request classes. Neither takes a name or parent here,
     * so those details belong on the returned request.
     */
    public CreateFolderRequest createFolder() throws CommandFailedException
    {
        return new AbCreateFolderRequest(this);
    }

    public CreateFileRequest createFile() throws CommandFailedException
    {
        return new AbCreateFileRequest(this);
    }

    /**
     * Even the root-folder request is built from this factory and so carries this instance's
     * handle and connection.
     */
    public GetRootFolderRequest getRootFolder() throws CommandFailedException
    {
        return new AbGetRootFolderRequest(this);
    }

    public RenameRequest rename() throws CommandFailedException
    {
        return new AbRenameRequest(this);
    }

    /**
     * Lookup by name and moniker resolution each return an unconfigured request. No name or
     * moniker is passed in at this level.
     */
    public FindObjectsByNameRequest findObjectsByName() throws CommandFailedException
    {
        return new AbFindObjectsByNameRequest(this);
    }

    public ResolveMonikersRequest resolveMonikers() throws CommandFailedException
    {
        return new AbResolveMonikersRequest(this);
    }

    /**
     * Property registration is built like the others. The separate methods further down handle
     * enumerating, reading, streaming and conditionally setting properties.
     */
    public RegisterPropertiesRequest registerProperties() throws CommandFailedException
    {
        return new AbRegisterPropertiesRequest(this);
    }

    /**
     * The method name is singular but the request type is SetSettingsRequest. getSetting() below
     * likewise returns a GetSettingsRequest, so callers should go by the return type.
     */
    public SetSettingsRequest setSetting() throws CommandFailedException
    {
        return new AbSetSettingsRequest(this);
    }

    public GetSettingsRequest getSetting() throws CommandFailedException
    {
        return new AbGetSettingsRequest(this);
    }

    /**
     * Registering a setting, reading the user settings folder, and getting or setting values are
     * four independent requests. The factory imposes no order among them.
     */
    public RegisterSettingRequest registerSetting() throws CommandFailedException
    {
        return new AbRegisterSettingRequest(this);
    }

    public GetUserSettingsFolderRequest getUserSettingsFolder() throws CommandFailedException
    {
        return new AbGetUserSettingsFolderRequest(this);
    }

    /**
     * Registered categories have a get, add and remove trio here, separate from the per-node
     * category trio that follows. The two trios use different request classes.
     */
    public GetRegisteredCategoriesRequest getRegisteredCategories() throws CommandFailedException
    {
        return new AbGetRegisteredCategoriesRequest(this);
    }

    public AddRegisteredCategoriesRequest addRegisteredCategories() throws CommandFailedException
    {
        return new AbAddRegisteredCategoriesRequest(this);
    }

    public RemoveRegisteredCategoriesRequest removeRegisteredCategories() throws CommandFailedException
    {
        return new AbRemoveRegisteredCategoriesRequest(this);
    }

    /**
     * Per-node category requests are bound to this factory's handle, which is what separates them
     * from the registered-category requests above, even though both come from the same instance.
     */
    public GetCategoriesRequest getCategories() throws CommandFailedException
    {
        return new AbGetCategoriesRequest(this);
    }

    public AddCategoriesRequest addCategories() throws CommandFailedException
    {
        return new AbAddCategoriesRequest(this);
    }

    public RemoveCategoriesRequest removeCategories() throws CommandFailedException
    {
        return new AbRemoveCategoriesRequest(this);
    }

    /**
     * Presets, searches and favorites each follow a set, get and toggle pattern. Favorites add a
     * root lookup and a resolve step, making five favorite methods in all.
     */
    public SetPresetRequest setPreset() throws CommandFailedException
    {
        return new AbSetPresetRequest(this);
    }

    public GetPresetsRequest getPresets() throws CommandFailedException
    {
        return new AbGetPresetsRequest(this);
    }

    public TogglePresetRequest togglePreset() throws CommandFailedException
    {
        return new AbTogglePresetRequest(this);
    }

    public SetSearchRequest setSearch() throws CommandFailedException
    {
        return new AbSetSearchRequest(this);
    }

    public GetSearchesRequest getSearches() throws CommandFailedException
    {
        return new AbGetSearchesRequest(this);
    }

    public ToggleSearchRequest toggleSearch() throws CommandFailedException
    {
        return new AbToggleSearchRequest(this);
    }

    /**
     * Each favorite method returns a fresh request. Toggling and then resolving takes two separate
     * requests built from this same factory.
     */
    public SetFavoriteRequest setFavorite() throws CommandFailedException
    {
        return new AbSetFavoriteRequest(this);
    }

    public GetFavoriteRootRequest getFavoriteRoot() throws CommandFailedException
    {
        return new AbGetFavoriteRootRequest(this);
    }

    public GetFavoritesRequest getFavorites() throws CommandFailedException
    {
        return new AbGetFavoritesRequest(this);
    }

    public ToggleFavoriteRequest toggleFavorite() throws CommandFailedException
    {
        return new AbToggleFavoriteRequest(this);
    }

    public ResolveFavoriteRequest resolveFavorite() throws CommandFailedException
    {
        return new AbResolveFavoriteRequest(this);
    }

    /**
     * Application-data deletion has its own request class, distinct from the node delete() below.
     */
    public DeleteAppDataRequest deleteAppData() throws CommandFailedException
    {
        return new AbDeleteAppDataRequest(this);
    }

    /**
     * Import comes as a prepare request and an import request built by two separate methods. The
     * factory does not connect them, so passing any result of the first into the second is up to
     * the caller.
     */
    public PrepareImportFileRequest prepareImportFile() throws CommandFailedException
    {
        return new AbPrepareImportFileRequest(this);
    }

    public ImportFileRequest importFile() throws CommandFailedException
    {
        return new AbImportFileRequest(this);
    }

    public GetLatestVersionRequest latestVersion() throws CommandFailedException
    {
        return new AbGetLatestVersionRequest(this);
    }

    /**
     * The plain delete, copy and move requests are always built. The deleteSummary() and
     * enhancedDelete() variants further down never return a request.
     */
    public DeleteRequest delete() throws CommandFailedException
    {
        return new AbDeleteRequest(this);
    }

    public CopyRequest copy() throws CommandFailedException
    {
        return new AbCopyRequest(this);
    }

    public MoveRequest move() throws CommandFailedException
    {
        return new AbMoveRequest(this);
    }

    /**
     * Mob check-in, check-out and the prepare-check-in step are built independently. As with the
     * file check-in pair, the factory does not enforce that preparation comes first.
     */
    public CheckInMobRequest checkInMob() throws CommandFailedException
    {
        return new AbCheckInMobRequest(this);
    }

    public CheckOutMobRequest checkOutMob() throws CommandFailedException
    {
        return new AbCheckOutMobRequest(this);
    }

    /**
     * Head frame setting takes no frame argument here, so the frame has to be set on the returned
     * request.
     */
    public SetHeadFrameRequest setHeadFrame() throws CommandFailedException
    {
        return new AbSetHeadFrameRequest(this);
    }

    public PrepareCheckInMobRequest prepareCheckInMob() throws CommandFailedException
    {
        return new AbPrepareCheckInMobRequest(this);
    }

    /**
     * Moving and creating mob links are separate request types, both built with only the factory
     * reference.
     */
    public MoveMobLinksRequest moveMobLinks() throws CommandFailedException
    {
        return new AbMoveMobLinksRequest(this);
    }

    public CreateMobLinksRequest createMobLinks() throws CommandFailedException
    {
        return new AbCreateMobLinksRequest(this);
    }

    /**
     * Mob locations, associations and relations are three read-style requests that differ only in
     * their concrete class at this level.
     */
    public MobLocationsRequest mobLocations() throws CommandFailedException
    {
        return new AbMobLocationsRequest(this);
    }

    public MobAssociationsRequest mobAssociations() throws CommandFailedException
    {
        return new AbMobAssociationsRequest(this);
    }

    public MobRelationsRequest mobRelations() throws CommandFailedException
    {
        return new AbMobRelationsRequest(this);
    }
    
    /**
     * No request is built: every call throws CommandFailedException with the 1.x server message.
     * The exception is the same checked type the other methods declare, so callers already
     * handling it receive this refusal on the same path.
     */
    public DeleteSummaryRequest deleteSummary() throws CommandFailedException
    {
        throw new CommandFailedException("DeleteSummaryRequest not available on 1.x servers.");
    }
    
    /**
     * Throws for every call, just like deleteSummary(). Code that needs deletion from this factory
     * gets a working request only from delete().
     */
    public EnhancedDeleteRequest enhancedDelete() throws CommandFailedException
    {
        throw new CommandFailedException("EnhancedDeleteRequest not available on 1.x servers.");
    }

    /**
     * Mob format listing is built with the factory reference alone, like the other mob requests.
     */
    public MobFormatsRequest mobFormats() throws CommandFailedException
    {
        return new AbMobFormatsRequest(this);
    }
    
    /**
     * Creating a storage workspace and listing storage servers are independent requests. The
     * factory passes neither a server nor a workspace name.
     */
    public CreateStorageWorkspaceRequest createStorageWorkspace() throws CommandFailedException
    {
        return new AbCreateStorageWorkspaceRequest(this);
    }
    
    public GetStorageServersRequest getStorageServers() throws CommandFailedException
    {
        return new AbGetStorageServersRequest(this);
    }
    
    /**
     * Checked-out state is queried through its own request. This factory does not cache the
     * answer, so each call builds a new request.
     */
    public CheckedOutRequest checkedOut() throws CommandFailedException
    {
        return new AbCheckedOutRequest(this);
    }

    /**
     * Property enumeration and property info are separate read requests. The stream and
     * conditional-set methods that follow cover the write side.
     */
    public EnumPropertiesRequest enumProperties() throws CommandFailedException
    {
        return new AbEnumPropertiesRequest(this);
    }

    public GetPropertyInfoRequest getPropertyInfo() throws CommandFailedException
    {
        return new AbGetPropertyInfoRequest(this);
    }

    /**
     * Output and input property streams come from two methods and two request classes.
     * removePropertyStream() builds a third request for removal.
     */
    public PropertyOutputStreamRequest propertyOuputStream() throws CommandFailedException
    {
        return new AbPropertyOutputStreamRequest(this);
    }

    public PropertyInputStreamRequest propertyInputStream() throws CommandFailedException
    {
        return new AbPropertyInputStreamRequest(this);
    }

    public RemovePropertyStreamRequest removePropertyStream() throws CommandFailedException
    {
        return new AbRemovePropertyStreamRequest(this);
    }

    /**
     * The conditional set has its own request type, separate from any unconditional property
     * write. Its condition is supplied on the returned object.
     */
    public ConditionalSetPropertiesRequest conditionalSetProperties() throws CommandFailedException
    {
        return new AbConditionalSetPropertiesRequest(this);
    }

    /**
     * Admin check, sitewide permissions, highest write permissions and modifiable-node lookup are
     * four separate requests, each bound to this factory's handle.
     */
    public IsCurrentUserAdminRequest isCurrentUserAdmin() throws CommandFailedException
    {
        return new AbIsCurrentUserAdminRequest(this);
    }

    public GetEffectiveSitewidePermissionsRequest getEffectiveSitewidePermissions() throws CommandFailedException
    {
        return new AbGetEffectiveSitewidePermissionsRequest(this);
    }

    public GetHighestWritePermissionsRequest getHighestWritePermissions() throws CommandFailedException
    {
        return new AbGetHighestWritePermissionsRequest(this);
    }

    public FindModifiableNodeRequest findModifiableNode() throws CommandFailedException
    {
        return new AbFindModifiableNodeRequest(this);
    }

    /**
     * Folder freezing is built with only the factory reference. Which folder is affected follows
     * from the handle the factory was constructed with.
     */
    public FreezeFolderRequest freezeFolder() throws CommandFailedException
    {
        return new AbFreezeFolderRequest(this);
    }

    /**
     * Proxy image info and the proxy image itself are separate requests, so reading the info does
     * not fetch the image.
     */
    public ProxyImageInfoRequest proxyImageInfo() throws CommandFailedException
    {
        return new AbProxyImageInfoRequest(this);
    }

    public ProxyImageRequest proxyImage() throws CommandFailedException
    {
        return new AbProxyImageRequest(this);
    }

    /**
     * Bundle metadata is set through its own request class. No metadata is passed here.
     */
    public SetBundleMetaDataRequest setBundleMetaData() throws CommandFailedException
    {
        return new AbSetBundleMetaDataRequest(this);
    }

    /**
     * Check-out and check-in each come as a prepare request and a perform request. The factory
     * neither orders nor links them, so the two steps of a pair share only the handle and
     * connection.
     */
    public PrepareCheckOutRequest prepareCheckOut() throws CommandFailedException
    {
        return new AbPrepareCheckOutRequest(this);
    }

    public CheckOutRequest checkOut() throws CommandFailedException
    {
        return new AbCheckOutRequest(this);
    }

    public PrepareCheckInRequest prepareCheckIn() throws CommandFailedException
    {
        return new AbPrepareCheckInRequest(this);
    }

    public CheckInRequest checkIn() throws CommandFailedException
    {
        return new AbCheckInRequest(this);
    }

    /**
     * Builds the single-version request. versions() above builds the listing request and
     * latestVersion() the latest one.
     */
    public GetVersionRequest version() throws CommandFailedException
    {
        return new AbGetVersionRequest(this);
    }

    /**
     * Rollback is built like any other request. Nothing here checks version state before handing
     * it out.
     */
    public RollbackRequest rollback() throws CommandFailedException
    {
        return new AbRollbackRequest(this);
    }

    /**
     * Undo of a check-out also splits into prepare and perform requests, mirroring the check-in
     * and check-out pairs above.
     */
    public PrepareUndoCheckOutRequest prepareUndoCheckOut() throws CommandFailedException
    {
        return new AbPrepareUndoCheckOutRequest(this);
    }

    public UndoCheckOutRequest undoCheckOut() throws CommandFailedException
    {
        return new AbUndoCheckOutRequest(this);
    }

    /**
     * Returns a request class named for recreating a file transfer exception. Like the others, it
     * receives only the factory reference.
     */
    public RecreateFileTransferExceptionRequest recreateFileTransferException() throws CommandFailedException
    {
        return new AbRecreateFileTransferExceptionRequest(this);
    }

    public UnreferencedMediaRequest unreferencedMedia() throws CommandFailedException
    {
        throw new AssertionError("not supported yet");
    }

    /**
     * Annotations have create, get and remove requests, and annotation thumbnails have their own
     * remove, read and store requests. That makes six separate classes, all built with the factory
     * reference only.
     */
    public CreateAnnotationsRequest createAnnotations() throws CommandFailedException
    {
        return new AbCreateAnnotationsRequest(this);
    }

    public GetAnnotationsRequest getAnnotations() throws CommandFailedException
    {
        return new AbGetAnnotationsRequest(this);
    }

    public RemoveAnnotationsRequest removeAnnotations() throws CommandFailedException
    {
        return new AbRemoveAnnotationsRequest(this);
    }

    public RemoveAnnotationThumbnailsRequest removeAnnotationThumbnails() throws CommandFailedException
    {
        return new AbRemoveAnnotationThumbnailsRequest(this);
    }

    public ReadAnnotationThumbnailsRequest readAnnotationThumbnails() throws CommandFailedException
    {
        return new AbReadAnnotationThumbnailsRequest(this);
    }

    public StoreAnnotationThumbnailsRequest storeAnnotationThumbnails() throws CommandFailedException
    {
        return new AbStoreAnnotationThumbnailsRequest(this);
    }

    /**
     * ToStringHelper gets the handle first and then the connection. The result therefore includes
     * the connection's own string form, and its length depends on what that object prints.
     */
    @Override
    public String toString()
    {
        return new ToStringHelper(this).append("handle", handle).append(
                "connection", connection).toString();
    }

    /**
     * Reservations follow a create, get and remove trio, each request built fresh with no
     * reservation details passed in.
     */
    public CreateReservationsRequest createReservations() throws CommandFailedException
    {
        return new AbCreateReservationsRequest(this);
    }
    
    public GetReservationsRequest getReservations() throws CommandFailedException
    {
        return new AbGetReservationsRequest(this);
    }
    
    public RemoveReservationsRequest removeReservations() throws CommandFailedException
    {
        return new AbRemoveReservationsRequest(this);
    }

    /**
     * Despite the create prefix, this returns an AbSetDRMsRequest, the set request type, since
     * there is no separate create class here.
     */
    public SetDRMsRequest createDRMs() throws CommandFailedException
    {
        return new AbSetDRMsRequest(this);
    }

    /**
     * Reading all DRMs, reading one and removing them use three different request classes, all
     * bound to the same handle.
     */
    public GetAllDRMsRequest getAllDRMs() throws CommandFailedException
    {
        return new AbGetAllDRMsRequest(this);
    }

    public GetDRMRequest getDRM() throws CommandFailedException
    {
        return new AbGetDRMRequest(this);
    }

    public RemoveDRMsRequest removeDRMs() throws CommandFailedException
    {
        return new AbRemoveDRMsRequest(this);
    }

    /**
     * Builds the dependency-setting request with only the factory reference; the dependency itself
     * is not a parameter here.
     */
    public SetProToolsDependencyRequest setProToolsDependency() throws CommandFailedException
    {
        return new AbSetProToolsDependencyRequest(this);
    }

    /**
     * Streamable media info, reference movie publishing and published media info are three
     * separate requests. None takes a streaming server here, unlike getDirectStreamMediaInfo().
     */
    public GetStreamableMediaInfoRequest getStreamableMediaInfo() throws CommandFailedException
    {
        return new AbGetStreamableMediaInfoRequest(this);
    }

    public PublishReferenceMovieRequest publishReferenceMovie() throws CommandFailedException
    {
        return new AbPublishReferenceMovieRequest(this);
    }

    public GetPublishedMediaInfoRequest getPublishedMediaInfo() throws CommandFailedException
    {
        return new AbGetPublishedMediaInfoRequest(this);
    }

    /**
     * This is the one method in the class that forwards a caller argument. streamingServer is
     * passed unchanged to the request constructor together with this factory, with no null or
     * empty check here.
     */
    public DirectStreamingMediaInfoRequest getDirectStreamMediaInfo(
            String streamingServer) throws CommandFailedException
    {
        return new AbDirectStreamingMediaInfoRequest(this, streamingServer);
    }
    
    /**
     * Enumerating, registering, unregistering and renaming streaming servers and shares are four
     * independent requests. The factory keeps no list of servers between calls.
     */
    public EnumStreamingServersAndSharesRequest enumStreamingServersAndShares() throws CommandFailedException {
        return new AbEnumStreamingServersAndSharesRequest(this);
    }

    public RegisterStreamingServerAndShareRequest registerStreamingServerAndShare() throws CommandFailedException {
        return new AbRegisterStreamingServerAndShareRequest(this);
    }

    public UnregisterStreamingServerAndShareRequest unregisterStreamingServerAndShare() throws CommandFailedException {
        return new AbUnregisterStreamingServerAndShareRequest(this);
    }

    public RenameStreamingServerAndShareRequest renameStreamingServerAndShare() throws CommandFailedException {
        return new AbRenameStreamingServerAndShareRequest(this);
    }

    /**
     * Mob media and media-to-mob relations are separate requests that differ here only by concrete
     * class.
     */
    public MobMediaRequest mobMedia() throws CommandFailedException {
        return new AbMobMediaRequest(this);
    }
    
    public MediaMobRelationsRequest mediaMobRelations() throws CommandFailedException {
        return new AbMediaMobRelationsRequest(this);
    }

    /**
     * User and group creation, deletion and membership changes are six request classes, each built
     * from this factory's handle and connection.
     */
    public CreateUserRequest createUser() throws CommandFailedException {
        return new AbCreateUserRequest(this);
    }

    public CreateUserGroupRequest createUserGroup() throws CommandFailedException {
        return new AbCreateUserGroupRequest(this);
    }

    public DeleteUserRequest deleteUser() throws CommandFailedException {
        return new AbDeleteUserRequest(this);
    }
    
    public DeleteUserGroupRequest deleteUserGroup() throws CommandFailedException {
        return new AbDeleteUserGroupRequest(this);
    }

    public AddUserToGroupRequest addUserToGroup() throws CommandFailedException {
        return new AbAddUserToGroupRequest(this);
    }

    public RemoveUserFromGroupRequest removeUserFromGroup() throws CommandFailedException {
        return new AbRemoveUserFromGroupRequest(this);
    }

    /**
     * The user search condition request takes no user argument here, so any selection happens on
     * the returned request.
     */
    public GetUserSearchConditionRequest getUserSearchCondition() throws CommandFailedException {
        return new AbGetUserSearchConditionRequest(this);
    }
    
    /**
     * The sync request is built like the rest, with only the factory reference.
     */
    public SyncWithCCSRequest syncWithCCS() throws CommandFailedException
    {
        return new AbSyncWithCCSRequest(this);
    }
    
    /**
     * Clip status updates, workspace listing, object statistics and lock state each return a new
     * request with nothing passed in but this factory.
     */
    public UpdateClipStatusRequest updateClipStatus() throws CommandFailedException
    {
    	return new AbUpdateClipStatusRequest(this);
    }
    
    public GetWorkspacesRequest getWorkspaces() throws CommandFailedException
    {
    	return new AbGetWorkspacesRequest(this);
    }
    
    public ObjectStatisticsRequest objectStatistics() throws CommandFailedException
    {
    	return new AbObjectStatisticsRequest(this);
    }
    
    public LockStateRequest lockState() throws CommandFailedException
    {
    	return new AbLockStateRequest(this);
    }
    
    /**
     * Connection statistics and project info are still built through this node-bound factory, so
     * they carry this instance's handle like every other request.
     */
    public ConnectionStatisticsRequest connectionStatistics() throws CommandFailedException
    {
    	return new AbConnectionStatisticsRequest(this);
    }
    
    public ProjectInfoRequest projectInfo() throws CommandFailedException
    {
    	return new AbProjectInfoRequest(this);
    }
    
    /**
     * SQL export is a single request built from this factory. Any export target has to be set on
     * the returned object.
     */
    public ExportToSqlRequest exportToSql() throws CommandFailedException
    {
    	return new AbExportToSqlRequest(this);
    }
    
    /**
     * Password change is built with only the factory reference; the new password is not a
     * parameter here.
     */
    public ChangePasswordRequest changePassword() throws CommandFailedException
    {
    	return new AbChangePasswordRequest(this);
    }
	
    /**
     * The method name says property info, but the return type is GetUserPropertiesRequest, built
     * as an AbGetUserPropertiesRequest.
     */
    public GetUserPropertiesRequest getUserPropertyInfo() throws CommandFailedException
    {
    	return new AbGetUserPropertiesRequest(this);
    }
    
    /**
     * Adding a synced project is built with the factory reference, like nearly every other request
     * in this class.
     */
    public AddSyncedProjectRequest addSyncedProject() throws CommandFailedException
    {
    	return new AbAddSyncedProjectRequest(this);
    }
    
    public ModifyAccessToSyncedProjectRequest modifyAccessToSyncedProject() throws CommandFailedException
    {
    	return new AbModifyAccessToSyncedProjectRequest();
    }
}
