/*
 * Resolves a favorite node to the node it points at. The favorite is taken from the factory's
 * cache, its moniker string property is parsed into an ObjectMoniker, and the moniker is resolved
 * with the favorite as base node. A favorite without that property yields a response whose target
 * is null.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ResolveFavoriteRequest;
import net.lorrerel.JXDK.connection.requests.ResolveFavoriteResponse;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public class AbResolveFavoriteRequest extends ResolveFavoriteRequest{
	private final AbRequestFactory requests;

	   public AbResolveFavoriteRequest(AbRequestFactory requests){
		   this.requests = requests;
	   }
	   
	@Override
	public ResolveFavoriteResponse execute() throws CommandFailedException {
	       Node favorite = requests.cached(Node.class);
	        ResolveParam param = new ResolveParam();
	        // The favorite is the base node for the moniker's resolution.
	        param.setBaseNode(favorite);
	        Node target = null;
	        // The null default marks a missing moniker property, and in that case resolution is
	        // skipped and target stays null.
	        String prop = favorite.properties().getString(AbAppDataUtil.MONIKER_PROPERTY_KEY_DIRECT, null);
	        if (prop != null) {
	            ObjectMoniker moniker = new ObjectMoniker(prop);
	            target = moniker.resolve(param);
	        }
	        return new AbResolveFavoriteResponse(target);
	}

}
