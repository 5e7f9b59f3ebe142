package net.lorrerel.GUI.menu;

import java.awt.event.InputEvent;

/**
 * Decorates a popup menu builder with a {@code View} submenu.
 */
/*package*/ class ViewMenuPopupBuilder implements PopupMenuBuilder
{
	/**
	 * Constructs a decorator to decorate the given popup builder.
	 * @param viewPopupName The name of the view popup menu. If <code>null</code>,
	 * a resource bundle localized default name will be used.
	 * @param viewPopup The popup builder to decorate.
	 */
	public ViewMenuPopupBuilder(ResourceKey viewPopupName,
		PopupMenuBuilder viewPopup)
	{
		// Fails at construction, so getPopupMenu never meets a null decorated builder.
		if (viewPopup == null)
		{
			throw new NullPointerException("viewPopup");
		}
		
		if (viewPopupName == null)
		{
			// The key carries "View" as the fallback text when the resource bundle has no entry
			// for it.
			viewPopupName = new ResourceKey("net.lorrerel.GUI.menu" +
				".ViewMenuPopupBuilder.ViewMenu.DefaultName", "View");
		}
		
		this.viewPopupName = viewPopupName;
		this.viewPopup = viewPopup;
	}
	
	/** Creates a new popup menu with a decorator. */
	public MenuCreator getPopupMenu(InputEvent evt)
	{
		// The default popup builder supplies every section except the View submenu, which comes
		// from the decorated builder.
		MenuCreator nxnSource =
			MenuBuilderFactory.getDefaultPopupMenuBuilder().getPopupMenu(evt);
		
		MenuCreator viewSource = viewPopup.getPopupMenu(evt);
		
		// Creating structure:
		MenuStructure root = MenuStructure.create();
		// The View submenu always lives in its own section ahead of the copied default sections,
		// so it appears first in the popup.
		MenuStructureSection viewSection =
			root.createSection(SectionId.valueOf("ViewSection"));
		
		MenuStructure view =
			viewSection.createMenuStructure(viewPopupName);
		
		// Copying the view menu sections into the view submenu
		MenuUtilities.copySections(viewSource.toMenuStructure(), view);
		
		// Copying other menus
		MenuUtilities.copySections(nxnSource.toMenuStructure(), root);
		
		// Structure is ready, creating the main menu builder:
		return new MenuCreator(root);
	}
	
	/** Stores the decorated view popup builder. */
	private PopupMenuBuilder viewPopup;
	
	/** Stores the given {@code viewPopupName}. */
	private ResourceKey viewPopupName;
}
