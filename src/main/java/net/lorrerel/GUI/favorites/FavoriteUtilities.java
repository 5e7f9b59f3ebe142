/*
 * Reads and changes favorites through the project's favorite commands. getFavoriteContainerNode
 * looks up a project's favorites root, and createFavoritesNodeProducer lists that root's children
 * restricted to FavoriteNode instances. createFavorite builds and executes a SetFavoriteCommand.
 * setPublicFavoriteNode executes a ToggleFavoriteCommand, but only after checking that the node is
 * a favorite and that the current user may change its visibility. FAVORITE_QUEUE is a single
 * executor shared by favorite jobs such as the drop handler's.
 */
package net.lorrerel.GUI.favorites;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.util.command.appdata.favorites.GetFavoriteRootCommand;
import net.lorrerel.GUI.util.command.appdata.favorites.SetFavoriteCommand;
import net.lorrerel.GUI.util.command.appdata.favorites.ToggleFavoriteCommand;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.job.Dispatchers;

public final class FavoriteUtilities {
	static Node getFavoriteContainerNode(ProjectNode project) {
		if (project == null)
			throw new NullPointerException("project");

		GetFavoriteRootCommand cmd = GetFavoriteRootCommand.create();
		cmd.setMatchCreator(false);

		try {
			return cmd.execute(new ResponseHandler(), project);
		} catch (CommandFailedException e) {
			// Command failures and vetoes are logged rather than rethrown, so this method returns
			// null in those cases and callers receive that null container.
			LOG.log(Level.SEVERE, "", e);
		} catch (OperationVetoException e) {
			LOG.log(Level.SEVERE, "", e);
		}
		return null;
	}

	static NodeProducer createFavoritesNodeProducer(ProjectNode project, NodeFilter filter) {
		final ClassNodeFilter favoriteNodeClassFilter = new ClassNodeFilter(FavoriteNode.class);

		// only show FavoriteNodes
		filter = filter == null ? favoriteNodeClassFilter : Filters.and(filter, favoriteNodeClassFilter);

		// A null filter leaves only the FavoriteNode filter; a given filter is and-combined with
		// it, so it can narrow the list but never admit non-favorites.
		return new ChildrenNodeProducer(getFavoriteContainerNode(project), filter);
	}

	public static void setPublicFavoriteNode(DbNode favorite, boolean isPublic, ResponseHandler handler)
	        throws CommandFailedException, OperationVetoException {
		if (favorite == null)
			throw new NullPointerException("favorite");

		if (!InterplayMimeType.FAVORITE.toString().equals(favorite.getMimeType()))
			throw new CommandFailedException("Is not a favorite node");

		boolean isAdmin = JXDKUtilities.isCurrentUserAdmin(favorite);
		if (isPublic && !isAdmin) {
			throw CommandFailedException.format(GuiLocalization.getInstance(),
			        "net.lorrerel.GUI.favorites.FavoriteUtilities.ErrorMessage.MakePublic", new Object[0]);
		}

		ProjectNode project = JXDKUtilities.getProjectNode(favorite);
		String owner = favorite.getOwnerName();

		// A non-admin asking for public has already been rejected above, so this rule covers
		// non-admins making a favorite private: they must own it. Admins pass both checks in
		// either direction.
		if (!isAdmin && !isPublic && !owner.equals(project.getCurrentUser().getName())) {
			throw CommandFailedException.format(GuiLocalization.getInstance(),
			        "net.lorrerel.GUI.favorites.FavoriteUtilities.ErrorMessage.MakePrivate", new Object[0]);
		}

		if (handler == null)
			handler = new ResponseHandler();

		ToggleFavoriteCommand cmd = ToggleFavoriteCommand.create();
		cmd.setPublic(isPublic);
		cmd.execute(handler, favorite);
	}

	public static void createFavorite(String name, boolean publicResource, Node node, ResponseHandler rh)
	        throws CommandFailedException, OperationVetoException {
		name = name == null ? DisplayNameAttribute.getInstance().get(node) : name;

		SetFavoriteCommand cmd = SetFavoriteCommand.create();
		// A null name falls back to the node's display name, and the command is executed against
		// the project node found for the target, not against the target itself.
		cmd.setForceCreate(true);
		cmd.setPublic(publicResource);
		cmd.setTarget(node);
		cmd.setDisplayName(name);

		cmd.execute(rh, JXDKUtilities.getProjectNode(node));
	}

	public final static ExecutorService FAVORITE_QUEUE = Dispatchers.createQueue();

	private FavoriteUtilities() {
	}

	private final static Logger LOG = Logger.getLogger(FavoriteUtilities.class.getName());
}
