/*
 * Collects the parameters for preparing a file import: a comment, a checksum, the original and
 * mapped files, an uncompressed size and a compression flag. Each has a getter and a chained
 * setter of the same name. The target folder is not stored; node() resolves it through the shared
 * RequestFactory cache. Nothing here checks that any field is set before node() or execution.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.platform.PlatformFile;

public abstract class PrepareImportFileRequest implements FileWorkflowRequest<PrepareImportFileResponse>{
	
	private String comment;
	/**
	 * Primitive, so it reads 0 when never set, with no separate "unset" state like the boxed
	 * fields have.
	 */
	private int checkSum;
	private PlatformFile originalFile;
	/**
	 * Boxed, so null means the size was not supplied.
	 */
	private Long uncompressedSize;
	private Boolean compressed;
	private PlatformFile mappedFile;
	
	/**
	 * Shared with subclasses, and it is the cache that node() looks up from.
	 */
	protected final RequestFactory requests;
	
	public PrepareImportFileRequest(RequestFactory requests) {
		this.requests = requests;
	}
	
	public PlatformFile mappedFile() {
		return this.mappedFile;
	}
	
	public PrepareImportFileRequest mappedFile(PlatformFile file) {
		this.mappedFile = file;
		return this;
	}
	
	public String comment() {
		return this.comment;
	}
	
	public PrepareImportFileRequest comment(String comment) {
		this.comment = comment;
		return this;
	}
	
	public int checkSum() {
		return this.checkSum;
	}
	
	public PrepareImportFileRequest checkSum(int checkSum) {
		this.checkSum = checkSum;
		return this;
	}
	
	public PlatformFile originalFile() {
		return this.originalFile;
	}
	
	public PrepareImportFileRequest originalFile(PlatformFile file) {
		this.originalFile = file;
		return this;
	}
	
	public Long uncompressedSize() {
		return this.uncompressedSize;
	}
	
	public PrepareImportFileRequest uncompressedSize(Long size) {
		this.uncompressedSize = size;
		return this;
	}
	
	public Boolean compressed() {
		return this.compressed;
	}
	
	public PrepareImportFileRequest compressed(Boolean compressed) {
		this.compressed = compressed;
		return this;
	}

	/**
	 * Asks the factory for its cached VersionControlFolderNode on every call, so the result
	 * follows whatever the cache holds at that moment. A failed lookup surfaces as
	 * CommandFailedException.
	 */
	public VersionControlFolderNode node() throws CommandFailedException {
		return  this.requests.cached(VersionControlFolderNode.class);
	}
	
}
