package net.lorrerel.JXDK.connection;

/**
 * File upload parameters. Extends {@link FileTransferParam}.
 */
public abstract class FileUploadParam extends FileTransferParam {

}
