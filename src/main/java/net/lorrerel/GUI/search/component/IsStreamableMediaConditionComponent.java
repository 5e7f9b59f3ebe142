/*
 * Swing panel that lets the user pick whether media is streamable or not, and converts that choice
 * to and from an IsStreamableMediaCondition search element. The combo box holds the two Option
 * constants, and their localized toString text is what the user sees. toSearchModelElement reads
 * the selected Option, and fromSearchModelElement selects the Option matching a stored condition
 * after checking the element's identifier against this instance's identifier. Validation,
 * preparation and the listener methods do nothing, so the component never reports state changes.
 */
package net.lorrerel.GUI.search.component;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.factory.SearchComponentFactory;
import net.lorrerel.GUI.search.model.IsStreamableMediaCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;

import org.jetbrains.annotations.NonNls;

public class IsStreamableMediaConditionComponent extends JPanel implements SearchComponent {

    public static final String ID = "IsStreamableMediaConditionID";

    public static SearchComponentFactory createFactory() {
        return new SearchComponentFactory() {
            // The identifier argument is ignored, and every component made by this factory uses
            // the fixed ID.
            public SearchComponent createComponent(String identifier, String displayName) {
                return new IsStreamableMediaConditionComponent(ID, displayName);
            }
        };
    }

    private static String localize(@NonNls String key) { return GuiLocalization.getInstance().getString(key); }
    
    private final String displayName;
    private String identifier;
    /**
     * Public field, so outside code can reach and change the combo box directly.
     */
    public JComboBox box;

    // true = is streamable, false = is not streamable
    enum Option {
        IsStreamable("net.lorrerel.GUI.search.component.IsStreamableMediaConditionComponent.IsOption", true),
        IsNotStreamable("net.lorrerel.GUI.search.component.IsStreamableMediaConditionComponent.IsNotOption", false);

        String displayName;
        boolean result;

        Option(String displayName, boolean result) {
            // The key is resolved once, when the enum class is first initialized, so
            // GuiLocalization must already be usable at that point.
            this.displayName = localize(displayName);
            this.result = result;
        }

        public String toString() {
        	return displayName;
        }

        public boolean value() {
        	return result;
        }

        /**
         * This overload takes a boolean, unlike the generated valueOf(String). The two constants
         * cover true and false, so the loop finds a match for either input before the null return.
         */
        public static Option valueOf(boolean result) {
            for (Option opt: values())
                if (opt.value() == result)
                    return opt;
            return null;
        }
    }

    public IsStreamableMediaConditionComponent(String identifier, String displayName) {
        super(new BorderLayout());
        setName(displayName);
        this.displayName = displayName;
        this.identifier = identifier;

        // Passing the constants as an array lets JComboBox select the first item, IsStreamable, by
        // default.
        box = new JComboBox(Option.values());
        box.setName("search.condition.chooser.field");
        add(box);
    }

    public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {

        // The check uses this instance's identifier field, while the message reports the ID
        // constant.
        if (!element.getIdentifier().equals(identifier))
            throw new SearchModelException("Illegal ID:" + element.getIdentifier() + " Expected: " + IsStreamableMediaConditionComponent.ID );

        // An element with a matching identifier but another type passes the check and leaves the
        // selection unchanged.
        if (element instanceof IsStreamableMediaCondition) {
            boolean value = ((IsStreamableMediaCondition)element).isStreamable();
            box.setSelectedItem(Option.valueOf(value));
        }
    }

    public SearchModelElement toSearchModelElement() {
        // The cast relies on the box holding only Option items.
        Option opt = (Option) box.getSelectedItem();
        return new IsStreamableMediaCondition(opt.value(), IsStreamableMediaConditionComponent.ID);
    }

    public String getIdentifier() {
        // Returns the constant, not the identifier field passed to the constructor.
        return ID;
    }

    public boolean isSearchComponentEnabled() {
        return true;
    }

    public void prepareSearch() throws InterruptedException {

    }

    public void validateSearch() throws SearchValidateException {
        // Nothing to do
    }

    public void addSearchStateChangedListener(SearchStateChangedListener l) {
        // Nothing to do
    }

    public void removeSearchStateChangedListener(SearchStateChangedListener l) {
        // Nothing to do
    }

}
