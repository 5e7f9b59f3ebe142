/*
 * Supplies RequestFactory objects that build no requests and fail when used. Both static methods
 * return the private InvalidRequestFactory. invalid() hands out one shared instance whose
 * connection is null, and invalid(connection) builds a new one that reports the given connection.
 * Apart from connection() and handle(), every method of the nested class throws: cached and the
 * request builders throw ConnectionNotOpenException, and getUserPropertyInfo throws
 * UnsupportedOperationException. A caller holding one of these has a non-null factory whose
 * handle() is Handle.INVALID_HANDLE and whose request methods fail at the point of use.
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

/**
 * Holds only static members. The private constructor blocks instantiation, and both factory
 * methods return InvalidRequestFactory typed as the RequestFactory interface, which lets the
 * nested class stay private.
 */
public class RequestFactories {

    /**
     * Shared instance returned by invalid(). Its connection is null, so connection() on it returns
     * null. It is built once at class initialisation and returned on every call, so two results of
     * invalid() compare equal by identity.
     */
    private static final RequestFactory INVALID = new InvalidRequestFactory(null);

    /**
     * Private, so the class is used only through its static methods, and nothing in this file
     * constructs a RequestFactories object.
     */
    private RequestFactories() {
    }

    /**
     * Returns the same shared INVALID object on every call. Use invalid(connection) when
     * connection() must report a specific connection.
     */
    public static RequestFactory invalid() {
        return INVALID;
    }

    /**
     * Allocates a new factory on each call and never returns the shared one, even for the same
     * connection, so two results are distinct objects. A null argument gives an object that
     * behaves like invalid() but is not identical to it.
     */
    public static RequestFactory invalid(final ProjectConnection connection) {
        return new InvalidRequestFactory(connection);
    }

    /**
     * Each request-building method throws instead of building, and only connection() and handle()
     * return values. The class is static, so it holds no reference to an enclosing instance, which
     * lets the INVALID constant be created in a static context.
     */
    private static class InvalidRequestFactory implements RequestFactory {

        /**
         * May be null, as in the shared INVALID instance. It is final, so it is fixed for the
         * object's lifetime.
         */
        private final ProjectConnection connection;

        /**
         * Stores the argument as given, with no null check. The constructor is public, but the
         * private nested class can only be reached through the enclosing class's static methods.
         */
        public InvalidRequestFactory(final ProjectConnection connection) {
            this.connection = connection;
        }

        /**
         * Returns the stored connection, which is null for the shared instance, so callers must
         * check it before dereferencing.
         */
        @Override
        public ProjectConnection connection() {
            return connection;
        }

        /**
         * Returns the constant Handle.INVALID_HANDLE whichever connection was stored, so a handle
         * check can identify these factories without touching the connection.
         */
        @Override
        public Handle handle() {
            return Handle.INVALID_HANDLE;
        }

        /**
         * Throws for every type argument, so no cached node lookup ever uses the type parameter.
         * Unlike the request methods below, its throws clause names ConnectionNotOpenException
         * directly.
         */
        @Override
        public <T extends Node> T cached(final Class<T> type) throws ConnectionNotOpenException {
            throw new ConnectionNotOpenException();
        }

        /**
         * From here on, each request method throws a new ConnectionNotOpenException before
         * building anything, so no request object is returned and nothing is sent. The
         * working-directory get, enum and set calls fail the same way in any order.
         */
        @Override
        public GetWorkingDirectoryRequest getWorkingDirectory() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public EnumWorkingDirectoriesRequest enumWorkingDirectories() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public SetWorkingDirectoryRequest setWorkingDirectory() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * createFolder and createFile both fail at once. A caller that creates a folder and then a
         * file inside it stops at the first call, and this factory records nothing.
         */
        @Override
        public CreateFolderRequest createFolder() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CreateFileRequest createFile() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * getRootFolder fails too, so a traversal that starts at the root and then calls children
         * stops at its first step.
         */
        @Override
        public GetRootFolderRequest getRootFolder() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RenameRequest rename() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Throws rather than returning a request that might find nothing, so callers cannot
         * mistake this factory for a connection that simply has no matches.
         */
        @Override
        public FindObjectsByNameRequest findObjectsByName() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * checkInMob and checkOutMob fail in either order. This factory records nothing, so a
         * failed checkOutMob leaves nothing for a later call to undo.
         */
        @Override
        public CheckInMobRequest checkInMob() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CheckOutMobRequest checkOutMob() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public SetHeadFrameRequest setHeadFrame() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * prepareCheckInMob fails as well, so a prepare-then-commit sequence ending in checkInMob
         * stops at the prepare step and never reaches checkInMob.
         */
        @Override
        public PrepareCheckInMobRequest prepareCheckInMob() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * moveMobLinks and createMobLinks both throw, so their relative order makes no difference
         * here.
         */
        @Override
        public MoveMobLinksRequest moveMobLinks() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CreateMobLinksRequest createMobLinks() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The mob queries for locations, associations, relations and formats fail the same way as
         * the calls that change data. Reads and writes are treated alike by this factory.
         */
        @Override
        public MobLocationsRequest mobLocations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public MobAssociationsRequest mobAssociations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public MobRelationsRequest mobRelations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * deleteSummary and enhancedDelete both throw, so a caller that fetches a summary before
         * deleting fails before any delete request exists.
         */
        @Override
        public DeleteSummaryRequest deleteSummary() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public EnhancedDeleteRequest enhancedDelete() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public MobFormatsRequest mobFormats() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CreateStorageWorkspaceRequest createStorageWorkspace() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetStorageServersRequest getStorageServers() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Takes no arguments, so the failure does not depend on what the caller would later
         * resolve.
         */
        @Override
        public ResolveMonikersRequest resolveMonikers() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Property enumeration, info lookup and registration all throw. A caller that registers
         * properties and then reads their info fails at whichever call comes first.
         */
        @Override
        public EnumPropertiesRequest enumProperties() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetPropertyInfoRequest getPropertyInfo() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RegisterPropertiesRequest registerProperties() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * setSetting returns a SetSettingsRequest and getSetting returns a GetSettingsRequest.
         * Both throw, as do registerSetting and getUserSettingsFolder below.
         */
        @Override
        public SetSettingsRequest setSetting() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetSettingsRequest getSetting() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RegisterSettingRequest registerSetting() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetUserSettingsFolderRequest getUserSettingsFolder() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The get, add and remove calls for registered categories all fail, and so does the
         * per-object category trio that follows, so no category state changes through this
         * factory.
         */
        @Override
        public GetRegisteredCategoriesRequest getRegisteredCategories() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public AddRegisteredCategoriesRequest addRegisteredCategories() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RemoveRegisteredCategoriesRequest removeRegisteredCategories() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetCategoriesRequest getCategories() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public AddCategoriesRequest addCategories() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RemoveCategoriesRequest removeCategories() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Presets, saved searches and favorites each follow a set, get and toggle pattern. Every
         * member throws, so a toggle cannot flip state that a get would then report.
         */
        @Override
        public SetPresetRequest setPreset() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetPresetsRequest getPresets() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public TogglePresetRequest togglePreset() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public SetSearchRequest setSearch() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetSearchesRequest getSearches() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ToggleSearchRequest toggleSearch() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * setFavorite, getFavoriteRoot, getFavorites, toggleFavorite and resolveFavorite fail
         * alike. resolveFavorite has no fallback value either.
         */
        @Override
        public SetFavoriteRequest setFavorite() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetFavoriteRootRequest getFavoriteRoot() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetFavoritesRequest getFavorites() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ToggleFavoriteRequest toggleFavorite() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ResolveFavoriteRequest resolveFavorite() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Throws, so application data is never removed through this factory.
         */
        @Override
        public DeleteAppDataRequest deleteAppData() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * prepareImportFile fails first, so the prepare-then-import sequence never reaches
         * importFile. Calling importFile directly throws the same exception.
         */
        @Override
        public PrepareImportFileRequest prepareImportFile() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ImportFileRequest importFile() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetLatestVersionRequest latestVersion() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * delete, copy and move throw before any source or target is given, because these methods
         * take no arguments and build no request.
         */
        @Override
        public DeleteRequest delete() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CopyRequest copy() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public MoveRequest move() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * cancelIteration also throws. Cleanup code that cancels an iteration, for example after
         * an earlier failure, gets a second ConnectionNotOpenException rather than a no-op.
         */
        @Override
        public CancelIterationRequest cancelIteration() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public EnumDependenciesRequest enumDependencies() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * getNodeByPath and children both fail rather than return empty results. Callers therefore
         * cannot read an empty listing as a sign that a connection is open.
         */
        @Override
        public GetNodeByPathRequest getNodeByPath() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ChildrenRequest children() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ReferencedAssetsRequest referencedAssets() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The history queries checkedOut, versions and labels throw rather than return empty
         * lists.
         */
        @Override
        public CheckedOutRequest checkedOut() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public VersionsRequest versions() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public LabelsRequest labels() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Messaging fails in both directions: reading with messages or checkMessages, and writing
         * with sendMessage.
         */
        @Override
        public MessagesRequest messages() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CheckMessagesRequest checkMessages() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public SendMessageRequest sendMessage() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * search fails in the same way as findObjectsByName, and messageAttachments then fails on
         * its own.
         */
        @Override
        public SearchRequest search() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public MessageAttachmentsRequest messageAttachments() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public PropertyOutputStreamRequest propertyOuputStream() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public PropertyInputStreamRequest propertyInputStream() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RemovePropertyStreamRequest removePropertyStream() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Throws unconditionally, whatever condition the request would have carried.
         */
        @Override
        public ConditionalSetPropertiesRequest conditionalSetProperties() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Permission checks throw rather than answer false or report no permissions, so a caller
         * cannot read the failure as a denial of access.
         */
        @Override
        public IsCurrentUserAdminRequest isCurrentUserAdmin() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetEffectiveSitewidePermissionsRequest getEffectiveSitewidePermissions() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetHighestWritePermissionsRequest getHighestWritePermissions() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * findModifiableNode and freezeFolder throw before any node is chosen.
         */
        @Override
        public FindModifiableNodeRequest findModifiableNode() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public FreezeFolderRequest freezeFolder() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Proxy image info and image data both fail, so a caller that reads the info before the
         * image stops at the first call.
         */
        @Override
        public ProxyImageInfoRequest proxyImageInfo() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ProxyImageRequest proxyImage() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public SetBundleMetaDataRequest setBundleMetaData() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The check-out, check-in and undo-check-out flows each pair a prepare call with a commit
         * call. The prepare half throws here, so in that order the commit half is never reached.
         */
        @Override
        public PrepareCheckOutRequest prepareCheckOut() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CheckOutRequest checkOut() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public PrepareCheckInRequest prepareCheckIn() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CheckInRequest checkIn() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * version and rollback both throw, so a rollback that first fetches a version stops at
         * version.
         */
        @Override
        public GetVersionRequest version() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RollbackRequest rollback() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public PrepareUndoCheckOutRequest prepareUndoCheckOut() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public UndoCheckOutRequest undoCheckOut() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * This method also throws ConnectionNotOpenException from the call itself. The exception a
         * caller sees comes from this line, not from any request.
         */
        @Override
        public RecreateFileTransferExceptionRequest recreateFileTransferException() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public UnreferencedMediaRequest unreferencedMedia() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The annotation create, get and remove calls, and the thumbnail read, remove and store
         * calls below, all throw.
         */
        @Override
        public CreateAnnotationsRequest createAnnotations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetAnnotationsRequest getAnnotations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RemoveAnnotationsRequest removeAnnotations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ReadAnnotationThumbnailsRequest readAnnotationThumbnails() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RemoveAnnotationThumbnailsRequest removeAnnotationThumbnails() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public StoreAnnotationThumbnailsRequest storeAnnotationThumbnails() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The reservation create, get and remove calls throw alike.
         */
        @Override
        public CreateReservationsRequest createReservations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetReservationsRequest getReservations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RemoveReservationsRequest removeReservations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * createDRMs returns a SetDRMsRequest. It, removeDRMs, getAllDRMs and getDRM all throw.
         */
        @Override
        public SetDRMsRequest createDRMs() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RemoveDRMsRequest removeDRMs() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetAllDRMsRequest getAllDRMs() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetDRMRequest getDRM() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public SetProToolsDependencyRequest setProToolsDependency() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The streamable-info, publishing and published-info calls all throw.
         */
        @Override
        public GetStreamableMediaInfoRequest getStreamableMediaInfo() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public PublishReferenceMovieRequest publishReferenceMovie() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetPublishedMediaInfoRequest getPublishedMediaInfo() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The only request method that takes an argument. streamingServer is ignored, so null or
         * any other value gives the same ConnectionNotOpenException.
         */
        @Override
        public DirectStreamingMediaInfoRequest getDirectStreamMediaInfo(final String streamingServer) throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The enumerate, register, unregister and rename calls for streaming servers and shares
         * all fail.
         */
        @Override
        public EnumStreamingServersAndSharesRequest enumStreamingServersAndShares() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RegisterStreamingServerAndShareRequest registerStreamingServerAndShare() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public UnregisterStreamingServerAndShareRequest unregisterStreamingServerAndShare() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RenameStreamingServerAndShareRequest renameStreamingServerAndShare() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public MobMediaRequest mobMedia() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public MediaMobRelationsRequest mediaMobRelations() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * User and group administration calls throw before any account or membership change.
         */
        @Override
        public CreateUserRequest createUser() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public CreateUserGroupRequest createUserGroup() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public DeleteUserRequest deleteUser() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public DeleteUserGroupRequest deleteUserGroup() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public AddUserToGroupRequest addUserToGroup() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public RemoveUserFromGroupRequest removeUserFromGroup() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public GetUserSearchConditionRequest getUserSearchCondition() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * syncWithCCS and updateClipStatus throw like the others.
         */
        @Override
        public SyncWithCCSRequest syncWithCCS() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public UpdateClipStatusRequest updateClipStatus() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * The workspace, statistics, lock-state and project-info queries throw rather than return
         * defaults.
         */
        @Override
        public GetWorkspacesRequest getWorkspaces() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ObjectStatisticsRequest objectStatistics() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public LockStateRequest lockState() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ConnectionStatisticsRequest connectionStatistics() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ProjectInfoRequest projectInfo() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * exportToSql and changePassword both throw, so no export or password change happens
         * through this factory.
         */
        @Override
        public ExportToSqlRequest exportToSql() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ChangePasswordRequest changePassword() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        /**
         * Breaks the pattern. It throws an unchecked UnsupportedOperationException with the
         * message "userPropertyNodes" instead of ConnectionNotOpenException, so a caller that
         * catches only ConnectionNotOpenException or CommandFailedException lets it propagate.
         */
        @Override
        public GetUserPropertiesRequest getUserPropertyInfo() throws CommandFailedException {
            throw new UnsupportedOperationException("userPropertyNodes");
        }

        /**
         * addSyncedProject and modifyAccessToSyncedProject close the list and throw
         * ConnectionNotOpenException like the rest.
         */
        @Override
        public AddSyncedProjectRequest addSyncedProject() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }

        @Override
        public ModifyAccessToSyncedProjectRequest modifyAccessToSyncedProject() throws CommandFailedException {
            throw new ConnectionNotOpenException();
        }
    }
}
