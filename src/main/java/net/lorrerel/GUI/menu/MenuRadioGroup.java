/*
 * A section whose entries form a radio group, told apart from plain sections by its own visitor
 * callback.
 */
package net.lorrerel.GUI.menu;

class MenuRadioGroup extends MenuStructureSection {
	public MenuRadioGroup(SectionId id, MenuStructure parentMenu) {
		super(id, parentMenu);
	}

	@Override
	public <T> T accept(MenuEntryVisitor<T> visitor) {
		return visitor.visitMenuRadioGroupSection(this);
	}
}
