/*
 * Collects the annotations to create under a VersionControlFolderNode container, plus a flag for
 * removing duplicate locators. Setters return this for chaining.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.connection.Request;

public abstract class CreateAnnotationsRequest implements Request<CreateAnnotationsResponse> {
	private boolean sequence;
	private VersionControlFolderNode container;
	private List<AnnotationInfo> annotations;
	private boolean removeDuplicateLocators;

	/**
	 * Copies the argument into a new ArrayList, so later changes to the caller's collection do not
	 * reach the request; a null argument throws NullPointerException.
	 */
	public CreateAnnotationsRequest setAnnotations(Collection<? extends AnnotationInfo> annotations) {
		this.annotations = new ArrayList<AnnotationInfo>(annotations);
		return this;
	}
	
	public CreateAnnotationsRequest setRemoveDuplicateLocators(boolean remove) {
		removeDuplicateLocators = remove;
		return this;
	}
	public CreateAnnotationsRequest container(VersionControlFolderNode container) {
		this.container = container;
		return this;
	}
	
	public VersionControlFolderNode container() {
		return container;
	}
	
	public List<AnnotationInfo> getAnnotations() {
		// Returns a read-only view; before setAnnotations is called the list is null, and this
		// call throws NullPointerException.
		return Collections.unmodifiableList(annotations);
	}

	public boolean getRemoveDuplicateLocators() {
		return removeDuplicateLocators;
	}
}
