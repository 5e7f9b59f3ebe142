/*
 * Models one menu as a tree: a MenuStructure holds MenuStructureSection children, whose entries
 * may be nested MenuStructure objects. Labels and mnemonics are read from GuiLocalization under
 * the resource key plus ".Label" and ".Mnemonic". Sections register in sectionLookup as they are
 * created. getSection answers direct children from that map and otherwise walks the tree
 * depth-first with a visitor. Lookup and addition synchronize on the structure.
 */
package net.lorrerel.GUI.menu;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;

import org.jetbrains.annotations.NonNls;

public final class MenuStructure extends MenuEntry.MenuContainerEntry<MenuStructureSection> {

    private static Logger LOG = Logger.getLogger(MenuStructure.class.getName());
    /**
     * Holds only sections added directly to this structure; sections found by the visitor walk are
     * not cached here.
     */
    private Map<SectionId, MenuStructureSection> sectionLookup = new HashMap<SectionId, MenuStructureSection>();
    private String label;
    private int mnemonicKey;

    private MenuStructure(String label, char mnemonic) {
        this(label);
        setMnemonic(mnemonic);
    }

    private MenuStructure(String label) {
        super();
        this.label = label;
    }

    public <T> T accept(MenuEntryVisitor<T> visitor) {
        return visitor.visitMenuStructure(this);
    }

    /**
     * For key "net.lorrerel.GUI.FileMenu" it reads "net.lorrerel.GUI.FileMenu.Label" and
     * "net.lorrerel.GUI.FileMenu.Mnemonic". When those are missing it uses the alternative value
     * and mnemonic 0.
     */
    public static MenuStructure create(final ResourceKey resourceKey) {
        if (resourceKey == null)
            throw new NullPointerException("Key may not be null.");
        return new MenuStructure(getLocalizedName(resourceKey.getKey(), resourceKey.getAlternativeValue()), getMnemonic(resourceKey.getKey()));
    }

    public static MenuStructure create(String label) {
        return new MenuStructure(label);
    }

    public static MenuStructure create() {
        return create("-root-");
    }

    public MenuStructureSection createSection(SectionId key) {
        return MenuStructureSection.create(key, this);
    }

    public MenuStructureSection createGroupSection(SectionId id) {
        return new MenuRadioGroup(id, this);
    }

    /**
     * A missing resource yields 0; an empty resource string makes charAt throw
     * StringIndexOutOfBoundsException.
     */
    private static char getMnemonic(@NonNls String key) {
        try {
            return GuiLocalization.getInstance().getString(key + ".Mnemonic".intern()).charAt(0);
        } catch (MissingResourceException me) {
            LOG.finest("No mnemonic resource available for \"" + key + "\"");
            return 0;
        }
    }

    private static String getLocalizedName(@NonNls String key, String alternativeLabel) {
        try {
            return GuiLocalization.getInstance().getString(key + ".Label".intern());
        } catch (MissingResourceException me) {
            LOG.log(Level.SEVERE, "Resource key " + key + " not found. Return alternative label: " + alternativeLabel, me);
            return alternativeLabel;
        }
    }

    public String getLabel() {
        return label;
    }

    /**
     * Uppercases ASCII letters to match key codes: 'f' (102) minus 32 gives 70, which is 'F'.
     * Other characters, including 0, pass through unchanged.
     */
    private void setMnemonic(char mnemonic) {
        int vk = mnemonic;

        if (vk >= 'a' && vk <= 'z') {
            vk -= ('a' - 'A');
        }

        setMnemonic(vk);
    }

    private void setMnemonic(int mnemonic) {
        this.mnemonicKey = mnemonic;
    }
    
    public int getMnemonic() {
        return mnemonicKey;
    }

    public synchronized MenuStructureSection getSection(@NonNls SectionId key) {
        MenuStructureSection section = sectionLookup.get(key);
        if (section == null) {
            section = getSectionIntern(key);
        }
        return section;
    }

    private MenuStructureSection getSectionIntern(SectionId id) {
        final FindSectionVisitor visitor = new FindSectionVisitor(id);
        return accept(visitor);
    }

    /**
     * Depth-first search by id equality that checks a section before its entries and returns the
     * first match in iteration order. Null is handed to the base visitor and stands for not found
     * on entries this class does not override.
     */
    private class FindSectionVisitor extends DefaultMenuEntryVisitor<MenuStructureSection> {
        private final SectionId id;

        public FindSectionVisitor(SectionId id) {
            super(null);
            this.id = id;
        }

        @Override
        public MenuStructureSection visitMenuStructureSection(MenuStructureSection section) {
            if (section.getId().equals(id))
                return section;
            else
                for (final MenuEntry entry : section) {
                    final MenuStructureSection result = entry.accept(this);
                    if (result != null)
                        return result;
                }

            return null;
        }

        @Override
        public MenuStructureSection visitMenuStructure(MenuStructure menuStructure) {
            MenuStructureSection result;
            // Only the starting structure is walked here; nested structures answer through their
            // own getSection, using their own map and lock.
            if (menuStructure == MenuStructure.this) {
                for (final MenuStructureSection section : menuStructure) {
                    result = section.accept(this);
                    if (result != null)
                        return result;
                }
                return null;
            } else {
                return menuStructure.getSection(id);
            }
        }
    }


    public synchronized void addSection(MenuStructureSection section) {
        addSection(section.getId(), section);
    }

    synchronized void addSection(@NonNls SectionId key, MenuStructureSection section) {
        if (section == null) {
            throw new NullPointerException("Section may not be null");
        }

        // A null key always appends. A new key maps and appends. A duplicate key replaces the
        // mapping but appends nothing, so the earlier section stays the child while lookup returns
        // the new one.
        if (key == null || sectionLookup.put(key, section) == null) {
            this.addEntry(section);
        }
    }
}
