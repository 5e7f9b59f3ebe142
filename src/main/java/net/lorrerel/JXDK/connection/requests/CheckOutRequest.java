/*
 * Builds and runs a check-out. Callers set an optional local file, a comment and three Boolean
 * options through chainable setters. execute then sends a visitor to the DbNode cached in the
 * RequestFactory. The visitor passes a VersionControlFileNode to checkOutFile and an
 * AbstractAssetFileNode to checkOutAbstractAsset, both supplied by subclasses. It keeps the
 * response they return, and execute hands that back.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.platform.PlatformFile;

/**
 * Checks a file out for editing.
 */
public abstract class CheckOutRequest implements FileWorkflowRequest<CheckOutResponse> {
	
	private PlatformFile localFile;
	private String comment;
	/**
	 * Boxed Booleans start as null, so a subclass can tell an option left unset from one set to
	 * false.
	 */
	private Boolean sessionDependent;
	private Boolean multipleCheckOut;
	private Boolean exclusiveCheckOut;

	/**
	 * Source of the cached DbNode that execute checks out.
	 */
	protected final RequestFactory requests;

	public PlatformFile localFile() { return localFile; }
	
	public CheckOutRequest localFile(PlatformFile localFile) {
		this.localFile = localFile;
		return this;
	}
	
	public String comment() { return comment; }

	public CheckOutRequest comment(String comment) { this.comment = comment; return this; }

	public Boolean sessionDependent() { return sessionDependent; }
	
	public CheckOutRequest sessionDependent(Boolean sessionDependent) {
		this.sessionDependent = sessionDependent;
		return this;
	}

	public Boolean multipleCheckOut() { return multipleCheckOut; }

	public CheckOutRequest multipleCheckOut(Boolean multipleCheckOut) {
		this.multipleCheckOut = multipleCheckOut;
		return this;
	}

	public Boolean exclusiveCheckOut() { return exclusiveCheckOut; }

	public CheckOutRequest exclusiveCheckOut(Boolean exclusiveCheckOut) {
		this.exclusiveCheckOut = exclusiveCheckOut;
		return this;
	}

	/**
	 * Only the factory is required here; every other setting stays null until its setter is
	 * called.
	 */
	public CheckOutRequest(RequestFactory requests) {
		this.requests = requests;
	}

	/**
	 * Executes this {@link Request} to return a {@link Response}
	 * 
	 * @return the {@link Response } from this {@link Request}
	 * 
	 * @throws CommandFailedException
	 */
	public CheckOutResponse execute() throws CommandFailedException {
		RequiredNodeVisitor visitor = new RequiredNodeVisitor();
		// accept declares OperationVetoException, but both visit methods only call checkOutFile or
		// checkOutAbstractAsset, which declare just CommandFailedException, so a veto is treated
		// as impossible.
		try {
			requests.cached(DbNode.class).accept(visitor);
		}
		catch (OperationVetoException e) {
			// Not thrown in this case.
			throw new AssertionError(e);
		}
		// The response comes from the visitor's stored result, not from a return value of accept.
		return visitor.getResult();
	}

	protected abstract CheckOutResponse checkOutFile(
			VersionControlFileNode file, ResponseHandler responseHandler) 
		throws CommandFailedException;

	protected abstract CheckOutResponse checkOutAbstractAsset(
			AbstractAssetFileNode node, ResponseHandler responseHandler) 
		throws CommandFailedException;
	
	/**
	 * An inner class, so its visit methods can call the enclosing request's abstract check-out
	 * methods.
	 */
	public class RequiredNodeVisitor
	extends RequestNodeVisitor<CheckOutResponse> {
		/**
		 * Every check-out call from this visitor gets ResponseHandler.NULL_RESPONSE_HANDLER; the
		 * field has no setter.
		 */
		private ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;
		public void visitVersionControlFile(VersionControlFileNode file) throws CommandFailedException, OperationVetoException {
			setResult(checkOutFile(file, handler));
		}
		public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
			setResult(checkOutAbstractAsset(node, handler));
		}
	}
}
