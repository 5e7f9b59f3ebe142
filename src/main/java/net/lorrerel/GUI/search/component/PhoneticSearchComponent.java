/*
 * Builds the Swing input for a phonetic search condition: a phrases text field, a language chooser
 * filled from PhoneticSearchService, minutes and seconds spinners, and an all/any match chooser.
 * When extendedMode is off, the match chooser sits beside the phrases field in this panel.
 * getExtendedSearchComponent, and getSimpleSearchComponentExtraRows in extended mode, build
 * further panels that hold the same chooser instances. Text edits and match changes fire
 * search-state events, and a listener added in the constructor recolours the phrases field in
 * response. toSearchModelElement and fromSearchModelElement convert the controls to and from a
 * PhoneticSearchCondition, and the spinners use a nested model that steps through a fixed value
 * list and then in multiples of 60.
 */
package net.lorrerel.GUI.search.component;

import com.dratetro.workgroup.gui.model.search.PhoneticSearchService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractSpinnerModel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.events.SearchStateChangeEvent;
import net.lorrerel.GUI.search.events.SearchStateChangeSupport;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.PhoneticSearchCondition;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;

public class PhoneticSearchComponent extends JPanel implements SearchComponent, SimpleSearchComponent, ExtendedSearchComponent {
	/**
	 * Names given to the panels, labels and controls through setName; they are package-visible so
	 * code in the same package can refer to them.
	 */
	static final String PANEL_NAME = "search.component.phonetic.panel";
	static final String EXTRA_PANEL_NAME = "search.component.phonetic.extra.panel";
	static final String PHRASE_TEXT_FIELD = "search.component.phonetic.phrase.text.field";
	static final String LANGUAGE_LABEL = "search.component.phonetic.language.label";
	static final String LANGUAGE_CHOOSER = "search.component.phonetic.language.chooser";
	static final String WITHIN_LABEL = "search.component.phonetic.within.label";
	static final String WITHIN_MINUTES_CHOOSER = "search.component.phonetic.within.minutes.chooser";
	static final String WITHIN_SECONDS_CHOOSER = "search.component.phonetic.within.seconds.chooser";
	static final String WITHIN_MINUTES_LABEL = "search.component.phonetic.within.minutes.label";
	static final String WITHIN_SECONDS_LABEL = "search.component.phonetic.within.seconds.label";
	static final String MATCH_LABEL = "search.component.phonetic.match.label";
	static final String MATCH_CHOOSER = "search.component.phonetic.match.chooser";
	
	private String identifier;
	
	/**
	 * Read only in initComponents, for the language list and the default language.
	 */
	private PhoneticSearchService phoneticSearchService;
	
	/**
	 * Decides where the match chooser is laid out, whether getSimpleSearchComponentExtraRows
	 * returns a row, and whether updateInputFields marks an empty phrases field.
	 */
	private boolean extendedMode;
	
	/**
	 * When true, isSearchComponentEnabled reports true even while the phrases field is empty.
	 */
	private boolean strictMode;
	
	private JTextField phrasesTextField;
	
	/**
	 * Captured before any recolouring, so updateInputFields can restore it once the field has text
	 * again.
	 */
	private Color phrasesTextFieldDefaultBackground;
	/**
	 * Read from the look-and-feel defaults by the field initializer, which runs before the
	 * constructor body.
	 */
	private Color errorColor = UIManager.getColor("SearchComponent.errorColor");
	
	private ArgumentChooser languageChooser;
	
	private JSpinner withinMinutesChooser;
	
	private JSpinner withinSecondsChooser;
	
	private ArgumentChooser matchChooser;
	
	public PhoneticSearchComponent(String identifier, PhoneticSearchService phoneticSearchService, boolean extendedMode, boolean strictMode) {
		super();
		
		this.identifier = identifier;
		this.phoneticSearchService = phoneticSearchService;
		this.extendedMode = extendedMode;
		this.strictMode = strictMode;
		
		// initComponents must run first, because the listener below calls updateInputFields, which
		// reads phrasesTextField.
		initComponents();
		addSearchStateChangedListener(new SearchStateChangedListener() {
			public void searchStateChanged(SearchStateChangeEvent event) { updateInputFields(); }
		});
		
		// No change event has fired yet, so this call sets the initial background, for example the
		// error colour for an empty field in extended mode.
		updateInputFields();
	}
	
	private void initComponents() {
		setName(PANEL_NAME);
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));

		phrasesTextField = new JTextField();
		phrasesTextField.setName(PHRASE_TEXT_FIELD);
		phrasesTextField.setMaximumSize(new Dimension(400, 32));
		// Taken straight after construction, before updateInputFields can change the background.
		phrasesTextFieldDefaultBackground = phrasesTextField.getBackground();
		
		ArgumentListModel languageChooserModel = new ArgumentListModel();
		// Each language string serves as both the display text and the value, so setSelectedValue
		// and getSelectedValue work with the plain language name.
		for (String language : phoneticSearchService.getLanguages()) languageChooserModel.addValue(new ArgumentListElement(language, language));
		languageChooser = new ArgumentChooser(languageChooserModel);
		languageChooser.setName(LANGUAGE_CHOOSER);
		languageChooser.setEditable(false);
		languageChooser.setSelectedValue(phoneticSearchService.getDefaultLanguage());
		
		withinMinutesChooser = new JSpinner();
		withinMinutesChooser.setName(WITHIN_MINUTES_CHOOSER);
		// The model must be set before the editor, because the TimeUnitEditor constructor throws
		// IllegalArgumentException unless the spinner already has a TimeUnitSpinnerModel.
		withinMinutesChooser.setModel(new MinutesSpinnerModel());
		withinMinutesChooser.setEditor(new TimeUnitEditor(withinMinutesChooser, "#"));
		
		withinSecondsChooser = new JSpinner();
		withinSecondsChooser.setName(WITHIN_SECONDS_CHOOSER);
		withinSecondsChooser.setModel(new SecondsSpinnerModel());
		withinSecondsChooser.setEditor(new TimeUnitEditor(withinSecondsChooser, "#"));
		
		// Two entries whose display text is localized and whose values are the MatchType constants
		// that toSearchModelElement and fromSearchModelElement read and set.
		ArgumentListModel matchChooserModel = new ArgumentListModel(new ArgumentListElement[] { 
			new ArgumentListElement(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Match.All"), PhoneticSearchCondition.MatchType.ALL),
			new ArgumentListElement(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Match.Any"), PhoneticSearchCondition.MatchType.ANY)
		});
		matchChooser = new ArgumentChooser(matchChooserModel);
		matchChooser.setName(MATCH_CHOOSER);
		matchChooser.setEditable(false);
		
		// Phrases Field
		GridBagConstraints phrasesTextFieldGbc = new GridBagConstraints();
		phrasesTextFieldGbc.fill = GridBagConstraints.HORIZONTAL;
		phrasesTextFieldGbc.insets = new Insets(1, 1, 1, 1);
		// Against the match chooser's 0.025, the field gets about 0.5 / 0.525, roughly 95 percent,
		// of any extra width, and the label's zero weight gets none.
		phrasesTextFieldGbc.weightx = 0.5;
		add(phrasesTextField, phrasesTextFieldGbc);
		
		// In extended mode the match chooser is not added here; it is placed by
		// getSimpleSearchComponentExtraRows or getExtendedSearchComponent instead.
		if (!extendedMode) {
			// Match Panel
			JLabel matchLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Match.Label.Text"));
			matchLabel.setName(MATCH_LABEL);
			GridBagConstraints matchLabelGbc = new GridBagConstraints();
			matchLabelGbc.fill = GridBagConstraints.HORIZONTAL;
			matchLabelGbc.insets = new Insets(1, 10, 1, 1);
			matchLabelGbc.weightx = 0.00;
			add(matchLabel, matchLabelGbc);
			GridBagConstraints matchChooserGbc = new GridBagConstraints();
			matchChooserGbc.fill = GridBagConstraints.HORIZONTAL;
			matchChooserGbc.insets = new Insets(1, 1, 1, 1);
			matchChooserGbc.weightx = 0.025;
			add(matchChooser, matchChooserGbc);
		}
		
		// Every insert, removal or attribute change in the phrases text fires a search-state
		// event, which also drives updateInputFields through the constructor's listener.
		phrasesTextField.getDocument().addDocumentListener(new DocumentListener() { 
			public void insertUpdate(DocumentEvent e) { fireChangeEvent(); }
			public void removeUpdate(DocumentEvent e) { fireChangeEvent(); }
			public void changedUpdate(DocumentEvent e) { fireChangeEvent(); }
		});
		
		// In this file, fireChangeEvent is called only from this listener and the document
		// listener above; language and spinner changes fire no event.
		matchChooser.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent e) { fireChangeEvent(); } });
	}
	
	/**
	 * Builds a new panel on every call and lays out language, within (minutes, seconds) and match
	 * controls in one row. Both gridx and gridy are left RELATIVE, so each add goes to the right
	 * of the previous one. Labels have zero weight, so extra width goes to the choosers.
	 */
	public JComponent getExtendedSearchComponent() {
		JPanel panel = new JPanel();
		panel.setName(EXTRA_PANEL_NAME);
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		
		// Language Panel
		JLabel languageLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Language.Label.Text"));
		languageLabel.setName(LANGUAGE_LABEL);
		GridBagConstraints languageLabelGbc = new GridBagConstraints();
		languageLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		languageLabelGbc.insets = new Insets(1, 1, 1, 1);
		languageLabelGbc.weightx = 0.00;
		panel.add(languageLabel, languageLabelGbc);
		GridBagConstraints languageChooserGbc = new GridBagConstraints();
		languageChooserGbc.fill = GridBagConstraints.HORIZONTAL;
		languageChooserGbc.insets = new Insets(1, 1, 1, 1);
		languageChooserGbc.weightx = 0.05;
		// The chooser and spinner instances are shared fields. Swing allows one parent per
		// component, so adding them here takes them out of whichever panel held them before.
		panel.add(languageChooser, languageChooserGbc);
		
		// within Panel
		JLabel withinLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Within.Label.Text"));
		withinLabel.setName(WITHIN_LABEL);
		GridBagConstraints withinLabelGbc = new GridBagConstraints();
		withinLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		withinLabelGbc.insets = new Insets(1, 10, 1, 1);
		withinLabelGbc.weightx = 0.00;
		panel.add(withinLabel, withinLabelGbc);
		GridBagConstraints withinMinutesChooserGbc = new GridBagConstraints();
		withinMinutesChooserGbc.fill = GridBagConstraints.HORIZONTAL;
		withinMinutesChooserGbc.insets = new Insets(1, 1, 1, 1);
		withinMinutesChooserGbc.weightx = 0.05;
		panel.add(withinMinutesChooser, withinMinutesChooserGbc);
		JLabel withinMinutesLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Within.Minutes.Label.Text"));
		withinMinutesLabel.setName(WITHIN_MINUTES_LABEL);
		GridBagConstraints withinMinutesLabelGbc = new GridBagConstraints();
		withinMinutesLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		withinMinutesLabelGbc.insets = new Insets(1, 1, 1, 1);
		withinMinutesLabelGbc.weightx = 0.00;
		panel.add(withinMinutesLabel, withinMinutesLabelGbc);
		GridBagConstraints withinSecondsChooserGbc = new GridBagConstraints();
		withinSecondsChooserGbc.fill = GridBagConstraints.HORIZONTAL;
		withinSecondsChooserGbc.insets = new Insets(1, 1, 1, 1);
		withinSecondsChooserGbc.weightx = 0.05;
		panel.add(withinSecondsChooser, withinSecondsChooserGbc);
		JLabel withinSecondsLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Within.Seconds.Label.Text"));
		withinSecondsLabel.setName(WITHIN_SECONDS_LABEL);
		GridBagConstraints withinSecondsLabelGbc = new GridBagConstraints();
		withinSecondsLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		withinSecondsLabelGbc.insets = new Insets(1, 1, 1, 1);
		withinSecondsLabelGbc.weightx = 0.00;
		panel.add(withinSecondsLabel, withinSecondsLabelGbc);
		
		// Match Panel
		JLabel matchLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Match.Label.Text"));
		matchLabel.setName(MATCH_LABEL);
		GridBagConstraints matchLabelGbc = new GridBagConstraints();
		matchLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		matchLabelGbc.insets = new Insets(1, 10, 1, 1);
		matchLabelGbc.weightx = 0.00;
		panel.add(matchLabel, matchLabelGbc);
		GridBagConstraints matchChooserGbc = new GridBagConstraints();
		matchChooserGbc.fill = GridBagConstraints.HORIZONTAL;
		matchChooserGbc.insets = new Insets(1, 1, 1, 1);
		matchChooserGbc.weightx = 0.025;
		panel.add(matchChooser, matchChooserGbc);
		
		return panel;
	}
	
	/**
	 * Returns an empty list outside extended mode, because the match chooser is then already in
	 * the main panel. Otherwise it returns one fixed-size row titled with the language label text,
	 * holding the same shared controls as getExtendedSearchComponent.
	 */
	public List<Row> getSimpleSearchComponentExtraRows() {
		if (!extendedMode) return Collections.emptyList();
		
		JPanel panel = new JPanel();
		panel.setName(EXTRA_PANEL_NAME);
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
		
		// Language Panel
		GridBagConstraints languageChooserGbc = new GridBagConstraints();
		languageChooserGbc.fill = GridBagConstraints.HORIZONTAL;
		languageChooserGbc.insets = new Insets(1, 1, 1, 1);
		languageChooserGbc.weightx = 0.05;
		// Unlike getExtendedSearchComponent, the language chooser gets no label of its own; the
		// Row title built below carries that text.
		panel.add(languageChooser, languageChooserGbc);
		
		// Within Panel
		JLabel withinLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Within.Label.Text"));
		withinLabel.setName(WITHIN_LABEL);
		GridBagConstraints withinLabelGbc = new GridBagConstraints();
		withinLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		withinLabelGbc.insets = new Insets(1, 10, 1, 1);
		withinLabelGbc.weightx = 0.00;
		panel.add(withinLabel, withinLabelGbc);
		GridBagConstraints withinMinutesChooserGbc = new GridBagConstraints();
		withinMinutesChooserGbc.fill = GridBagConstraints.HORIZONTAL;
		withinMinutesChooserGbc.insets = new Insets(1, 1, 1, 1);
		withinMinutesChooserGbc.weightx = 0.05;
		panel.add(withinMinutesChooser, withinMinutesChooserGbc);
		JLabel withinMinutesLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Within.Minutes.Label.Text"));
		withinMinutesLabel.setName(WITHIN_MINUTES_LABEL);
		GridBagConstraints withinMinutesLabelGbc = new GridBagConstraints();
		withinMinutesLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		withinMinutesLabelGbc.insets = new Insets(1, 1, 1, 1);
		withinMinutesLabelGbc.weightx = 0.00;
		panel.add(withinMinutesLabel, withinMinutesLabelGbc);
		GridBagConstraints withinSecondsChooserGbc = new GridBagConstraints();
		withinSecondsChooserGbc.fill = GridBagConstraints.HORIZONTAL;
		withinSecondsChooserGbc.insets = new Insets(1, 1, 1, 1);
		withinSecondsChooserGbc.weightx = 0.05;
		panel.add(withinSecondsChooser, withinSecondsChooserGbc);
		JLabel withinSecondsLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Within.Seconds.Label.Text"));
		withinSecondsLabel.setName(WITHIN_SECONDS_LABEL);
		GridBagConstraints withinSecondsLabelGbc = new GridBagConstraints();
		withinSecondsLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		withinSecondsLabelGbc.insets = new Insets(1, 1, 1, 1);
		withinSecondsLabelGbc.weightx = 0.00;
		panel.add(withinSecondsLabel, withinSecondsLabelGbc);
		
		// Match Panel
		JLabel matchLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Match.Label.Text"));
		matchLabel.setName(MATCH_LABEL);
		GridBagConstraints matchLabelGbc = new GridBagConstraints();
		matchLabelGbc.fill = GridBagConstraints.HORIZONTAL;
		matchLabelGbc.insets = new Insets(1, 10, 1, 1);
		matchLabelGbc.weightx = 0.00;
		panel.add(matchLabel, matchLabelGbc);
		GridBagConstraints matchChooserGbc = new GridBagConstraints();
		matchChooserGbc.fill = GridBagConstraints.HORIZONTAL;
		matchChooserGbc.insets = new Insets(1, 1, 1, 1);
		matchChooserGbc.weightx = 0.025;
		panel.add(matchChooser, matchChooserGbc);
		
		return Arrays.asList(new Row[] { new Row(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Language.Label.Text"), panel) });
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Checks run in order: a null element throws NullPointerException, a different identifier
	 * throws SearchModelException, and so does an element that is not a PhoneticSearchCondition.
	 * Only then are the controls overwritten.
	 */
	public void fromSearchModelElement(SearchModelElement element) throws SearchModelException {
		if (element == null) throw new NullPointerException("element");
		if (!element.getIdentifier().equals(getIdentifier())) throw new SearchModelException("Invalid identifier Element Id: " + element.getIdentifier() + " Component Id: " + getIdentifier());
		if (!(element instanceof PhoneticSearchCondition)) throw new SearchModelException("Search component does not support search element: " + element);
		
		PhoneticSearchCondition phoneticSearchCondition = (PhoneticSearchCondition) element;
		phrasesTextField.setText(phoneticSearchCondition.getPhrases());
		// A null language leaves the current selection unchanged, which is the service default
		// when nothing else has been loaded.
		if (phoneticSearchCondition.getLanguage() != null) languageChooser.setSelectedValue(phoneticSearchCondition.getLanguage());
		// A negative minutes or seconds value is shown as zero in its spinner.
		// A condition built by toSearchModelElement with both set to zero carries -1 for each and
		// reloads as 0/0.
		if (phoneticSearchCondition.getWithinMinutes() >= 0) {
			withinMinutesChooser.setValue(new Integer(phoneticSearchCondition.getWithinMinutes()));
		} else {
			withinMinutesChooser.setValue(new Integer(0));
		}
		// Seconds follow the same negative-to-zero rule as minutes, written here with Math.max.
		withinSecondsChooser.setValue(new Integer(Math.max(0, phoneticSearchCondition.getWithinSeconds())));
		// Set without a null check, unlike the language.
		matchChooser.setSelectedValue(phoneticSearchCondition.getMatchType());
	}
	
	/**
	 * Reads every control at call time into a new condition; neither the spinner nor the phrase
	 * values are range-checked here.
	 */
	public SearchModelElement toSearchModelElement() {
		int withinMinutes = (Integer) withinMinutesChooser.getValue();
		// A zero spinner value goes into the condition as -1. fromSearchModelElement maps a
		// negative value back to zero in its spinner.
		if (withinMinutes == 0) withinMinutes = -1;
		
		int withinSeconds = (Integer) withinSecondsChooser.getValue();
		// Same zero-to-minus-one mapping as minutes; for example, 0 minutes and 30 seconds becomes
		// withinMinutes -1 and withinSeconds 30.
		if (withinSeconds == 0) withinSeconds = -1;
		
		String phrases = phrasesTextField.getText();
		String language = (String) languageChooser.getSelectedValue();
		// The casts depend on the choosers' values: language entries hold Strings and match
		// entries hold MatchType constants.
		PhoneticSearchCondition phoneticSearchCondition = new PhoneticSearchCondition(getIdentifier(), phrases, language, withinMinutes, withinSeconds, (PhoneticSearchCondition.MatchType)  matchChooser.getSelectedValue());
		
		return phoneticSearchCondition;
	}
	
	public void prepareSearch() throws InterruptedException {
		// No op
	}
	
	/**
	 * Whitespace-only text counts as empty. The thrown exception carries the phrases field, with
	 * feedback type OPTIONAL.
	 */
	public void validateSearch() throws SearchValidateException {
		String phrases = phrasesTextField.getText();
		if (phrases.trim().length() == 0) throw new SearchValidateException(this, GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.component.PhoneticMatchSearchComponent.Validation.Error.NoPhrasesSpecified"), SearchValidateException.FeedbackType.OPTIONAL, phrasesTextField);
	}
	
	/**
	 * In non-strict mode the component counts as enabled only when the trimmed phrases text is
	 * non-empty.
	 */
	public boolean isSearchComponentEnabled() {
		if (!strictMode) {
			boolean isEmpty = phrasesTextField.getText().trim().length() == 0;
			return !isEmpty;
		} else {
			return true;
		}
	}
	
	/**
	 * Uses the listenerList inherited from JComponent, where the add and remove methods below
	 * store the listeners.
	 */
	protected void fireChangeEvent() {
    SearchStateChangeSupport.fireSearchStateChanged(listenerList, this);
	}
  
	public void addSearchStateChangedListener(SearchStateChangedListener l) {
		listenerList.add(SearchStateChangedListener.class, l);
	}

	public void removeSearchStateChangedListener(SearchStateChangedListener l) {
		listenerList.remove(SearchStateChangedListener.class, l);
	}

  /**
   * Only in extended mode: an empty or blank phrases field gets errorColor, and any text restores
   * the captured default background.
   */
  protected void updateInputFields() {
  	if (extendedMode) {
    	boolean isEmpty = phrasesTextField.getText().trim().length() == 0;
    	phrasesTextField.setBackground(!isEmpty ? phrasesTextFieldDefaultBackground : errorColor);
  	}
  }
  
  /**
   * Steps through 0 to 180 minutes by the list, then by 60 up to a cap of 600; for example, the
   * step after 180 is 240.
   */
  private static class MinutesSpinnerModel extends TimeUnitSpinnerModel {    
		private MinutesSpinnerModel() {
			super(new Integer[] {
				0, 1, 2, 3, 4, 5, 10, 15, 20, 30, 45, 60, 90, 120, 180
			}, 60, 0, 600);
		}
  }
  
  /**
   * Steps through 0 to 60 seconds by the list, then by 60 up to 300, that is 120, 180, 240 and
   * 300.
   */
  private static class SecondsSpinnerModel extends TimeUnitSpinnerModel {    
		private SecondsSpinnerModel() {
			super(new Integer[] {
				0, 5, 10, 15, 20, 25, 30, 45, 60
			}, 60, 0, 300);
		}
  }
  
  /**
   * Spinner model over Integers: below the last predefined value it moves between list entries,
   * and above it in multiples of units. The list must be in ascending order. Neither direction
   * ever returns null, so at either end the spinner is set to the same or a clamped value.
   */
  private static class TimeUnitSpinnerModel extends AbstractSpinnerModel {
  	private Integer[] predefinedValues;
  	/**
  	 * Step size used above the last predefined value; both subclasses pass 60.
  	 */
  	private Integer units;
    private Integer minValue;
    private Integer maxValue;
    private Integer value;
    
    private TimeUnitSpinnerModel(Integer[] predefinedValues, Integer units, Integer minValue, Integer maxValue) {
    	this.predefinedValues = predefinedValues;
    	this.units = units;
      this.minValue = minValue;
      this.maxValue = maxValue;
      // The first predefined value, 0 in both subclasses, is the starting value.
      this.value = predefinedValues[0];
    }
    
    public Object getValue() {
      return value;
    }

    /**
     * Accepts only Integer values, or a ClassCastException follows. The value is not clamped here;
     * the range is enforced only by the editor formatter when text is typed.
     */
    public void setValue(Object value) {
      this.value = (Integer) value;
      fireStateChanged();
    }

    /**
     * At or above the last list value, rounds down to a multiple of units, adds one unit and caps
     * at the maximum. For example, minutes 200 gives (3 + 1) * 60 = 240, and 600 gives min(660,
     * 600) = 600.
     */
    public Object getNextValue() {
    	if (value >= predefinedValues[predefinedValues.length - 1]) {
        int n = ((value / units) + 1) * units;
        return Math.min(n, getMaximum());
    	} else {
    		// Finds the first list entry greater than value; for example, 7 minutes passes 0 to 5
    		// and stops at 10. The index cannot run past the end, because value is below the last
    		// entry.
    		int index = 0;
    		while (index < predefinedValues.length && (value >= predefinedValues[index])) index++;
        return predefinedValues[index];
    	}
    }

    /**
     * Above the last list value, steps down to the previous multiple of units, never below that
     * last value. For example, minutes 240 (remainder 0) gives 180, 200 (remainder 20) gives 3 *
     * 60 = 180, and seconds 90 gives 60.
     */
    public Object getPreviousValue() {
    	if (value > predefinedValues[predefinedValues.length - 1]) {
        int r = value % units;
        int n = (r == 0) ? (((value / units) - 1) * units) : ((value / units) * units);
        if (n < predefinedValues[predefinedValues.length - 1]) n = predefinedValues[predefinedValues.length - 1];
        return n;
    	} else {
    		// Walks down to the last entry below value, stopping at index 0. So 7 gives 5, 180
    		// gives 120, and 0 stays 0.
    		int index = predefinedValues.length - 1;
    		while (index > 0 && (value <= predefinedValues[index])) index--;
        return predefinedValues[index];
    	}
    }

    public Integer getMinimum() {
      return minValue;
    }

    public Integer getMaximum() {
      return maxValue;
    }
  }
  
  /**
   * Spinner editor that formats with a NumberFormatter bounded by the TimeUnitSpinnerModel's
   * minimum and maximum.
   */
  public static class TimeUnitEditor extends JSpinner.DefaultEditor {
    public TimeUnitEditor(JSpinner spinner) {
      this(spinner, DecimalFormat.getInstance(spinner.getLocale()));
    }
    
    public TimeUnitEditor(JSpinner spinner, String decimalFormatPattern) {
      this(spinner, new DecimalFormat(decimalFormatPattern));
    }
    
    public TimeUnitEditor(JSpinner spinner, NumberFormat format) {
      super(spinner);
      // Only a spinner whose model is already a TimeUnitSpinnerModel is accepted.
      if (!(spinner.getModel() instanceof TimeUnitSpinnerModel)) throw new IllegalArgumentException("model not a TimeUnitSpinnerModel");
      
      TimeUnitSpinnerModel model = (TimeUnitSpinnerModel) spinner.getModel();
      TimeUnitEditorFormatter formatter = new TimeUnitEditorFormatter(model, format);
      DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
      JFormattedTextField ftf = getTextField();

      ftf.setEditable(true);
      ftf.setFormatterFactory(factory);
      ftf.setHorizontalAlignment(SwingConstants.RIGHT);
      // Sizes the text field to the wider of the formatted minimum and maximum. Zero formats as an
      // empty string, so for minutes the width comes from "600", which is 3 columns. On
      // ParseException the default column count stays.
      try {
        String maxString = formatter.valueToString(model.getMinimum());
        String minString = formatter.valueToString(model.getMaximum());
        ftf.setColumns(Math.max(maxString.length(), minString.length()));
      } catch (ParseException e) {
        // nothing to do
      }
    }
      
    /**
     * Bounds come from the model, so typed values outside the range are rejected by the formatter,
     * while a blank string is converted to zero.
     */
    private static class TimeUnitEditorFormatter extends NumberFormatter {
      private final TimeUnitSpinnerModel model;
        
      TimeUnitEditorFormatter(TimeUnitSpinnerModel model, NumberFormat format) {
        super(format);
        this.model = model;
        // The model's starting value is an Integer, so parsed text comes back as an Integer, which
        // is what the model's setValue and toSearchModelElement cast to.
        setValueClass(model.getValue().getClass());
      }

      @Override
      public Comparable getMinimum() {
        return model.getMinimum();
      }
        
      @Override
      public Comparable getMaximum() {
        return model.getMaximum();
      }
      
      @Override
      public String valueToString(Object value) throws ParseException {
      	// Zero is shown as blank text.
      	if (Integer.valueOf(0).equals(value)) return "";
      	return super.valueToString(value);
      }
      
      @Override
      public Object stringToValue(String text) throws ParseException {
        // Blank text converts back to 0, matching the display of zero above, so clearing the field
        // commits zero.
        if (text.trim().length() == 0) return new Integer(0);
      	return super.stringToValue(text);
      }
    }
  }
}
