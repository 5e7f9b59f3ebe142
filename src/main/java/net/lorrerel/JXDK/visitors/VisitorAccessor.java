/*
 * Creates the visitor objects that commands use. Each public method pairs a ResponseHandler with a
 * command or parameter object and returns a newly constructed visitor of the matching type; two
 * methods build visitors with no arguments at all. No state is kept between calls. The constructor
 * is protected, so instances come only from subclasses or code in the same package. Because the
 * methods are public and not final, a subclass can override any one of them to supply a different
 * visitor.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AddLabelCommand;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.JXDK.commands.CreateFileCommand;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.CreateLinkCommand;
import net.lorrerel.JXDK.commands.CreateProjectCommand;
import net.lorrerel.JXDK.commands.CreateUserCommand;
import net.lorrerel.JXDK.commands.CreateUserGroupCommand;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.GetVersionCommand;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.commands.RenameCommand;
import net.lorrerel.JXDK.commands.RollbackCommand;
import net.lorrerel.JXDK.commands.SynchronizeCommand;
import net.lorrerel.JXDK.commands.UndeleteCommand;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.JXDK.commands.syncedproject.AddSyncedProjectCommand;
import net.lorrerel.JXDK.params.DestroyParamBase;

/** Class that can create visitors for use in Commands.
 */

public class VisitorAccessor {
    /** Only subclasses may create instances of this class.
     */
    protected VisitorAccessor() {
    }

    /**
     * A new visitor is built on every call and nothing is cached, so a visitor returned here is
     * never handed to another caller.
     */
    public CheckInVisitor createCheckInVisitor(ResponseHandler handler, CheckInCommand param) {
        return new CheckInVisitor(handler, param);
    }

    public CheckOutVisitor createCheckOutVisitor(ResponseHandler handler, CheckOutCommand param) {
        return new CheckOutVisitor(handler, param);
    }

    public CreateAbstractAssetVisitor createCreateAbstractAssetVisitor(ResponseHandler handler, CreateAbstractAssetCommand param) {
        return new CreateAbstractAssetVisitor(handler, param);
    }

    public CreateFileVisitor createCreateFileVisitor(ResponseHandler handler, CreateFileCommand param) {
        return new CreateFileVisitor(handler, param);
    }

    public CreateFolderVisitor createCreateFolderVisitor(ResponseHandler handler, CreateFolderCommand param) {
        return new CreateFolderVisitor(handler, param);
    }

    /**
     * Pairs AddLabelCommand with CreateLabelVisitor, so the visitor for adding a label is found
     * under a create name rather than an add name.
     */
    public CreateLabelVisitor createCreateLabelVisitor(ResponseHandler handler, AddLabelCommand param) {
        return new CreateLabelVisitor(handler, param);
    }

    public CreateLinkVisitor createCreateLinkVisitor(ResponseHandler handler, CreateLinkCommand param) {
        return new CreateLinkVisitor(handler, param);
    }

    public CreateUserVisitor createCreateUserVisitor(ResponseHandler handler, CreateUserCommand param) {
        return new CreateUserVisitor(handler, param);
    }

    public CreateUserGroupVisitor createCreateUserGroupVisitor(ResponseHandler handler, CreateUserGroupCommand param) {
        return new CreateUserGroupVisitor(handler, param);
    }

    public CreateProjectVisitor createCreateProjectVisitor(ResponseHandler handler, CreateProjectCommand param) {
        return new CreateProjectVisitor(handler, param);
    }

    public DeleteLocalCopyVisitor createDeleteLocalCopyVisitor(ResponseHandler handler, DeleteLocalCopyCommand param) {
        return new DeleteLocalCopyVisitor(handler, param);
    }

    public DeleteVisitor createDeleteVisitor(ResponseHandler handler, DeleteCommand param) {
        return new DeleteVisitor(handler, param);
    }

    /**
     * Unlike its neighbours, this method takes a DestroyParamBase from the params package rather
     * than a command class, and passes it straight to the visitor constructor.
     */
    public DestroyVisitor createDestroyVisitor(ResponseHandler handler, DestroyParamBase param) {
        return new DestroyVisitor(handler, param);
    }

    public GetLatestVersionVisitor createGetLatestVersionVisitor(ResponseHandler handler, GetLatestVersionCommand param) {
        return new GetLatestVersionVisitor(handler, param);
    }

    public GetVersionVisitor createGetVersionVisitor(ResponseHandler handler, GetVersionCommand param) {
        return new GetVersionVisitor(handler, param);
    }

    public ImportVisitor createImportVisitor(ResponseHandler handler, ImportCommand param) {
        return new ImportVisitor(handler, param);
    }
    
    public MoveVisitor createMoveVisitor(ResponseHandler handler, MoveCommand param) {
        return new MoveVisitor(handler, param);
    }

    public RenameVisitor createRenameVisitor(ResponseHandler handler, RenameCommand param) {
        return new RenameVisitor(handler, param);
    }

    public RollbackVisitor createRollbackVisitor(ResponseHandler handler, RollbackCommand param) {
        return new RollbackVisitor(handler, param);
    }

    public SynchronizeVisitor createSynchronizeVisitor(ResponseHandler handler, SynchronizeCommand param) {
        return new SynchronizeVisitor(handler, param);
    }

    public UndeleteVisitor createUndeleteVisitor(ResponseHandler handler, UndeleteCommand param) {
        return new UndeleteVisitor(handler, param);
    }
    
    /**
     * The handler and command are forwarded unchanged and nothing is checked here, so a null
     * argument reaches the visitor constructor as it is.
     */
    public UndoCheckOutVisitor createUndoCheckOutVisitor(ResponseHandler handler, UndoCheckOutCommand param) {
        return new UndoCheckOutVisitor(handler, param);
    }

    /**
     * This visitor and the proxy-image visitor below are created without a ResponseHandler or
     * command, so nothing from the calling command reaches their constructors.
     */
    public GetLocalFileStateVisitor createGetLocalFileStateVisitor() {
        return new GetLocalFileStateVisitor();
    }

    public GetProxyImageInfoVisitor createGetProxyImageInfoVisitor() {
        return new GetProxyImageInfoVisitor();
    }

    /**
     * Takes the synced-project command from its own subpackage; as with the other factories, the
     * handler and command pass unchanged to the constructor.
     */
    public AddSyncedProjectVisitor createAddSyncedProjectVisitor(ResponseHandler handler, AddSyncedProjectCommand param) {
        return new AddSyncedProjectVisitor(handler, param);    
    }
}
