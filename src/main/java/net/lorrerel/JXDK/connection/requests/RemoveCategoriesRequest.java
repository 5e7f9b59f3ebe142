/*
 * Request naming the categories to remove as a collection of strings, stored by reference and null
 * until set.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;

import net.lorrerel.JXDK.connection.Request;

public abstract class RemoveCategoriesRequest implements Request<RemoveCategoriesResponse>{
	
	private Collection<String> categories;
	
	public Collection<String> categories(){
		return this.categories;
	}
	
	public RemoveCategoriesRequest categories(Collection<String> categories) {
		this.categories = categories;
		return this;
	}

}
