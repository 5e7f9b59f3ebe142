/*
 * Builds a settings tab where the user edits print orientation, the four page margins, and header
 * and footer alignment, text, height and font, all held in the shared Settings store. The
 * constructor first creates and lays out every widget through initComponents. It then reads each
 * setting, falling back to a DEFAULT_ constant or the panel's own font, and loads it into its
 * widget, with lengths converted from unit index 0 into the platform display unit. onOk reverses
 * that path and writes every SETTING_ key back, while onCancel writes nothing. Combo box
 * selections are plain indexes that line up with PORTRAIT/LANDSCAPE and with ALIGNMENT_VALUES.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.print.ConversionUtilities;
import net.lorrerel.GUI.print.FOWriter;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.Settings;

import org.jetbrains.annotations.NonNls;

/**
 *  Gives option to the user to set margins for their documents.
 *
 */
public class PageSetupMarginsPanel extends SettingsTab {

    /**
     *  Portrait print orientation.
     */
    public final static Integer PORTRAIT = new Integer( 0 );

    /**
     *  Landscape print orientation.
     */
    public final static Integer LANDSCAPE = new Integer( 1 );
    /**
     *  Constants to define print header and footer alignments.
     */
    public final static String[] ALIGNMENT_NAMES = { "net.lorrerel.GUI.PrintConstraints.Alignment.left",
        "net.lorrerel.GUI.PrintConstraints.Alignment.center", "net.lorrerel.GUI.PrintConstraints.Alignment.right" };
    /**
     *  Constants to define print header and footer alignments.
     */
    @NonNls
    public final static String[] ALIGNMENT_VALUES = { "left", "center", "right" };
    /**
     *  Localization key of the portrait orientation name.
     */
    public final static String PORTRAIT_NAME = "net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Portrait.Name";
    /**
     *  Localization key of the landscape orientation name.
     */
    public final static String LANDSCAPE_NAME = "net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Landscape.Name";
    /**
     *  Defaults for the page margins.
     */
    public final static Double DEFAULT_MARGIN_LEFT = new Double( 1.0 );
    /**
     *  Defaults for the page margins.
     */
    public final static Double DEFAULT_MARGIN_RIGHT = new Double( 1.0 );
    /**
     *  Defaults for the page margins.
     */
    public final static Double DEFAULT_MARGIN_TOP = new Double( 1.0 );
    /**
     *  Defaults for the page margins.
     */
    public final static Double DEFAULT_MARGIN_BOTTOM = new Double( 1.0 );
    /**
     *  Default header height.
     */
    public final static Double DEFAULT_HEADER_HEIGHT = new Double( 0.5 );
    /**
     *  Default footer height.
     */
    public final static Double DEFAULT_FOOTER_HEIGHT = new Double( 0.5 );
    /**
     *  Default header text.
     */
    public final static String DEFAULT_HEADER_TEXT = " ";
    /**
     *  Default footer text.
     */
    public final static String DEFAULT_FOOTER_TEXT = GuiLocalization.getInstance().
            formatMessage( "net.lorrerel.GUI.dialogs.PageSetupMarginsPanel.DEFAULT_FOOTER_TEXT", new Object[] { "&p", "&P" } );
    /**
     *  Default footer alignment
     */
    public final static String DEFAULT_FOOTER_ALIGNMENT = "center";
    /**
     *  Default header alignment
     */
    public final static String DEFAULT_HEADER_ALIGNMENT = "center";
    /**
     *  Default header font.
     */
    public final static Font DEFAULT_HEADER_FONT = new Font( "Serif", Font.PLAIN, 10 );
    /**
     *  Default footer font.
     */
    public final static Font DEFAULT_FOOTER_FONT = PageSetupMarginsPanel.DEFAULT_HEADER_FONT;
    /**
     *  Print orientation settings name.
     */
    public final static String SETTING_PRINT_ORIENTATION = "net.lorrerel.GUI.PrintConstraints.Orientation";
    /**
     *  Page margin settings name
     */
    public final static String SETTING_MARGIN_LEFT = "net.lorrerel.GUI.PrintConstraints.Margin.Left";
    /**
     *  Page margin settings name
     */
    public final static String SETTING_MARGIN_RIGHT = "net.lorrerel.GUI.PrintConstraints.Margin.Right";
    /**
     *  Page margin settings name
     */
    public final static String SETTING_MARGIN_TOP = "net.lorrerel.GUI.PrintConstraints.Margin.Top";
    /**
     *  Page margin settings name
     */
    public final static String SETTING_MARGIN_BOTTOM = "net.lorrerel.GUI.PrintConstraints.Margin.Bottom";
    /**
     *  Header and footer settings name
     */
    public final static String SETTING_HEADER_HEIGHT = "net.lorrerel.GUI.PrintConstraints.Header.Height";
    /**
     *  Header and footer settings name
     */
    public final static String SETTING_FOOTER_HEIGHT = "net.lorrerel.GUI.PrintConstraints.Footer.Height";
    /**
     *  Header settings name.
     */
    public final static String SETTING_PRINT_HEADER_ALIGNMENT = "net.lorrerel.GUI.PrintConstraints.Header.Alignment";
    /**
     *  Footer settings name.
     */
    public final static String SETTING_PRINT_FOOTER_ALIGNMENT = "net.lorrerel.GUI.PrintConstraints.Footer.Alignment";
    /**
     *  Header settings name.
     */
    public final static String SETTING_PRINT_HEADER_TEXT = "net.lorrerel.GUI.PrintConstraints.Header.Text";
    /**
     *  Footer settings name.
     */
    public final static String SETTING_PRINT_FOOTER_TEXT = "net.lorrerel.GUI.PrintConstraints.Footer.Text";
    /**
     *  Header settings name.
     */
    public final static String SETTING_PRINT_HEADER_FONT = "net.lorrerel.GUI.PrintConstraints.Header.Font";
    /**
     *  Footer settings name.
     */
    public final static String SETTING_PRINT_FOOTER_FONT = "net.lorrerel.GUI.PrintConstraints.Footer.Font";
    /**
     * Header font picked by the user. The constructor loads it from settings, the header font
     * handler replaces it, and onOk stores it. It is kept here rather than in a widget because
     * only a text description of it is shown.
     */
    private Font headerFont;
    /**
     * Footer counterpart of headerFont, with the same life cycle: loaded by the constructor,
     * replaced by the footer font handler and stored by onOk.
     */
    private Font footerFont;
    private javax.swing.JSpinner bottomSpinner;
    private javax.swing.JComboBox footerAlignBox;
    private javax.swing.JButton footerFontButton;
    private javax.swing.JLabel footerFontDescription;
    private javax.swing.JSpinner footerHeightSpinner;
    private javax.swing.JTextField footerTextField;
    private javax.swing.JLabel footerTextLabel;
    private javax.swing.JLabel footerfontLabel;
    /**
     * The index selected here is the position in ALIGNMENT_NAMES, and so also in ALIGNMENT_VALUES,
     * because the constructor builds the list in that same order and onOk maps the index back
     * through ALIGNMENT_VALUES.
     */
    private javax.swing.JComboBox headerAlignBox;
    private javax.swing.JLabel headerAlignLabel;
    private javax.swing.JLabel footerAlignLabel;
    private javax.swing.JButton headerFontButton;
    private javax.swing.JLabel headerFontDescription;
    private javax.swing.JSpinner headerHeightSpinner;
    private javax.swing.JTextField headerTextField;
    private javax.swing.JLabel headerTextLabel;
    private javax.swing.JLabel headerfontLabel;
    private javax.swing.JLabel marginsTitleLabel;
    private javax.swing.JLabel orientationTypeLabel;
    private javax.swing.JLabel orientationTitleLabel;
    private javax.swing.JLabel headerTitleLabel;
    private javax.swing.JLabel footerTitleLabel;
    private javax.swing.JLabel topMarginLabel;
    private javax.swing.JLabel leftMarginLabel;
    private javax.swing.JLabel headerHeightLabel;
    private javax.swing.JLabel bottomMarginLabel;
    private javax.swing.JLabel rightMarginLabel;
    private javax.swing.JLabel footerHeightLabel;
    private javax.swing.JLabel orientationFillerBelow;
    private javax.swing.JLabel orientationFillerRight;
    private javax.swing.JPanel marginsPanel;
    private javax.swing.JPanel marginsTitlePanel;
    private javax.swing.JPanel orientationPanel;
    private javax.swing.JPanel orientationTitlePanel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JPanel headerTitlePanel;
    private javax.swing.JPanel footerPanel;
    private javax.swing.JPanel footerTitlePanel;
    private javax.swing.JSeparator marginsSeparator;
    private javax.swing.JSeparator orientationSeparator;
    private javax.swing.JSeparator headerSeparator;
    private javax.swing.JSeparator footerSeparator;
    private javax.swing.JSpinner leftSpinner;
    /**
     * The selected index is the orientation itself: entry 0 is the portrait name and entry 1 the
     * landscape name, matching PORTRAIT and LANDSCAPE, so the constructor and onOk move between
     * index and setting with no lookup.
     */
    private javax.swing.JComboBox orientationBox;
    private javax.swing.JSpinner rightSpinner;
    private javax.swing.JSpinner topSpinner;

    /**
     *  Construct a new panel, including all the sub-panels, and load the
     *  current print settings into it.
     *
     */
    public PageSetupMarginsPanel() {
        // Must run before anything else here, because every widget field stays null until
        // initComponents creates it, and the code below sets models, values and visibility on
        // those fields.
        initComponents();

        // The font choosers are switched off by hiding their buttons, labels and descriptions. The
        // header and footer fonts are still read from settings below and written back in onOk, so
        // the stored fonts pass through unchanged unless a handler replaces them.
        footerFontButton.setVisible( false );
        footerFontDescription.setVisible( false );
        footerfontLabel.setVisible( false );
        headerFontButton.setVisible( false );
        headerFontDescription.setVisible( false );
        headerfontLabel.setVisible( false );

        // Settings is a single shared instance. Each get call below names the expected type, the
        // key and a default, and returns the default when the key has no value.
        Settings settings = Settings.getInstance();
        // The stored orientation is used directly as a combo box index, so it must be 0 or 1, the
        // indexes of the two entries added below. With no stored value it falls back to PORTRAIT,
        // which selects index 0.
        Integer orientation = settings.get( Integer.class, SETTING_PRINT_ORIENTATION, PORTRAIT );

        //  Do the orientation combo box
        int selIndex = orientation.intValue();
        // Order matters: portrait must be added first and landscape second so that list positions
        // equal the PORTRAIT and LANDSCAPE values.
        Vector orientations = new Vector();
        orientations.addElement( GuiLocalization.getInstance().getString( PageSetupMarginsPanel.PORTRAIT_NAME ) );
        orientations.addElement( GuiLocalization.getInstance().getString( PageSetupMarginsPanel.LANDSCAPE_NAME ) );
        orientationBox.setModel( new DefaultComboBoxModel( orientations ) );
        // JComboBox.setSelectedIndex accepts only -1 or a valid index, so this step relies on the
        // orientation read above being 0 or 1.
        orientationBox.setSelectedIndex( selIndex );

        //  Alignment boxes.
        String alignment;
        // The stored alignment is a plain word from ALIGNMENT_VALUES rather than an index. With no
        // stored value it defaults to "center", which the loop below turns into index 1.
        alignment = settings.getString( SETTING_PRINT_HEADER_ALIGNMENT, DEFAULT_HEADER_ALIGNMENT );
        selIndex = 0;
        // One localized list serves both alignment boxes. It is filled once in the header loop,
        // and the footer loop only searches for its index.
        Vector alignments = new Vector();
        for ( int i = 0; i < PageSetupMarginsPanel.ALIGNMENT_NAMES.length; i ++ ) {
            alignments.addElement( GuiLocalization.getInstance().getString( PageSetupMarginsPanel.ALIGNMENT_NAMES[ i ] ) );
            // Matching is exact and case-sensitive. A stored word not found in ALIGNMENT_VALUES
            // leaves selIndex at 0, so the box shows the first entry, left. For example, "right"
            // matches at i = 2 and selects the third entry.
            if ( alignment.equals( PageSetupMarginsPanel.ALIGNMENT_VALUES[ i ] ) ) {
                selIndex = i;
            }
        }
        // Both boxes get their own DefaultComboBoxModel, but each model is built over the same
        // alignments vector.
        headerAlignBox.setModel( new DefaultComboBoxModel( alignments ) );
        headerAlignBox.setSelectedIndex( selIndex );

        alignment = settings.getString( SETTING_PRINT_FOOTER_ALIGNMENT, DEFAULT_FOOTER_ALIGNMENT );
        // selIndex must be reset before the footer search; otherwise a footer alignment that
        // matches nothing would inherit the header's index instead of falling back to 0.
        selIndex = 0;
        // Same match as the header loop, but without adding names, because the alignments vector
        // already holds all three localized names.
        for ( int i = 0; i < PageSetupMarginsPanel.ALIGNMENT_NAMES.length; i ++ ) {
            if ( alignment.equals( PageSetupMarginsPanel.ALIGNMENT_VALUES[ i ] ) ) {
                selIndex = i;
            }
        }
        // The footer box reuses the header's alignments vector, so it shows the same three names
        // in the same order and its index maps through ALIGNMENT_VALUES in the same way.
        footerAlignBox.setModel( new DefaultComboBoxModel( alignments ) );
        footerAlignBox.setSelectedIndex( selIndex );

        //  Text fields and fonts
        headerTextField.setText( settings.getString( SETTING_PRINT_HEADER_TEXT, PageSetupMarginsPanel.DEFAULT_HEADER_TEXT ) );
        // The fallback here is the panel's current font from super.getFont(), not
        // DEFAULT_HEADER_FONT. The description label is filled at once, so it matches the font
        // held in headerFont.
        headerFont = settings.get( Font.class, SETTING_PRINT_HEADER_FONT, super.getFont() );
        headerFontDescription.setText( getFontDisplayName( headerFont ) );

        footerTextField.setText( settings.getString( SETTING_PRINT_FOOTER_TEXT, PageSetupMarginsPanel.DEFAULT_FOOTER_TEXT ) );
        // Same as the header: a missing footer font falls back to the panel's own font, and the
        // description is set from footerFont at once.
        footerFont = settings.get( Font.class, SETTING_PRINT_FOOTER_FONT, super.getFont() );
        footerFontDescription.setText( getFontDisplayName( footerFont ) );


        //  Read the current physical settings and set to the correct units.
        Double leftMargin = settings.get( Double.class, SETTING_MARGIN_LEFT, PageSetupMarginsPanel.DEFAULT_MARGIN_LEFT );
        // Lengths are stored in the unit with index 0 of ConversionUtilities. Each falls back to
        // its DEFAULT_ constant, 1.0 for the margins and 0.5 for the header and footer heights,
        // before conversion.
        Double rightMargin = settings.get( Double.class, SETTING_MARGIN_RIGHT, PageSetupMarginsPanel.DEFAULT_MARGIN_RIGHT );
        Double topMargin = settings.get( Double.class, SETTING_MARGIN_TOP, PageSetupMarginsPanel.DEFAULT_MARGIN_TOP );
        Double bottomMargin = settings.get( Double.class, SETTING_MARGIN_BOTTOM, PageSetupMarginsPanel.DEFAULT_MARGIN_BOTTOM );
        Double headerHeight = settings.get( Double.class, SETTING_HEADER_HEIGHT, PageSetupMarginsPanel.DEFAULT_HEADER_HEIGHT );
        Double footerHeight = settings.get( Double.class, SETTING_FOOTER_HEIGHT, PageSetupMarginsPanel.DEFAULT_FOOTER_HEIGHT );

        //  Show 2 decimal points and the unit name.
        String unitFormat = "0.00" + ConversionUtilities.MEASUREMENT_UNIT[ ConversionUtilities.getPlatformUnitIndex() ];

        //  Create 6 identical spinners.
        leftSpinner.setModel( new SpinnerNumberModel( 0., 0., 100., (float)0.1 ) );
        // The editor pattern is "0.00" followed by the platform unit's entry from
        // MEASUREMENT_UNIT, so values are shown with two decimals and the unit name. Each model is
        // built with value 0, minimum 0, maximum 100 and a step of about 0.1, and the real value
        // is set further down.
        leftSpinner.setEditor( new JSpinner.NumberEditor( leftSpinner, unitFormat ) );

        rightSpinner.setModel( new SpinnerNumberModel( 0., 0., 100., (float)0.1 ) );
        rightSpinner.setEditor( new JSpinner.NumberEditor( rightSpinner, unitFormat ) );

        topSpinner.setModel( new SpinnerNumberModel( 0., 0., 100., (float)0.1 ) );
        topSpinner.setEditor( new JSpinner.NumberEditor( topSpinner, unitFormat ) );

        bottomSpinner.setModel( new SpinnerNumberModel( 0., 0., 100., (float)0.1 ) );
        bottomSpinner.setEditor( new JSpinner.NumberEditor( bottomSpinner, unitFormat ) );

        headerHeightSpinner.setModel( new SpinnerNumberModel( 0., 0., 100., (float)0.1 ) );
        headerHeightSpinner.setEditor( new JSpinner.NumberEditor( headerHeightSpinner, unitFormat ) );

        footerHeightSpinner.setModel( new SpinnerNumberModel( 0., 0., 100., (float)0.1 ) );
        footerHeightSpinner.setEditor( new JSpinner.NumberEditor( footerHeightSpinner, unitFormat ) );

        //  Set values.
        leftSpinner.setValue( new Double( ConversionUtilities.convertToUnit(
                0,
                ConversionUtilities.getPlatformUnitIndex(),
                leftMargin.doubleValue() ) ) );

        // Each length goes into its spinner through convertToUnit with unit index 0 first and the
        // platform unit index second. onOk passes the same two indexes in reverse order, so a
        // value converts into the display unit here and back into unit 0 when it is saved.
        rightSpinner.setValue( new Double( ConversionUtilities.convertToUnit(
                0,
                ConversionUtilities.getPlatformUnitIndex(),
                rightMargin.doubleValue() ) ) );

        topSpinner.setValue( new Double( ConversionUtilities.convertToUnit(
                0,
                ConversionUtilities.getPlatformUnitIndex(),
                topMargin.doubleValue() ) ) );

        bottomSpinner.setValue( new Double( ConversionUtilities.convertToUnit(
                0,
                ConversionUtilities.getPlatformUnitIndex(),
                bottomMargin.doubleValue() ) ) );

        headerHeightSpinner.setValue( new Double( ConversionUtilities.convertToUnit(
                0,
                ConversionUtilities.getPlatformUnitIndex(),
                headerHeight.doubleValue() ) ) );

        footerHeightSpinner.setValue( new Double( ConversionUtilities.convertToUnit(
                0,
                ConversionUtilities.getPlatformUnitIndex(),
                footerHeight.doubleValue() ) ) );

    }

    /**
     * Builds the text shown in a font description label. The family, the point size as an Integer,
     * and a style suffix are passed to a localized message pattern, so the wording and order come
     * from the localization resource.
     */
    private String getFontDisplayName( Font font ) {
        String style = "";
        // Font.getStyle() is a bit set, so bold and italic are tested separately with a mask. A
        // plain font leaves style as the empty string.
        if ( ( font.getStyle() & Font.BOLD ) > 0 ) {
            style = GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.PageSetupMarginsPanel.getFontDisplayName.bold" );
        }
        // Appending means a bold italic font gets the bold text followed by the italic text, each
        // taken from its own localization key.
        if ( ( font.getStyle() & Font.ITALIC ) > 0 ) {
            style = style + GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.PageSetupMarginsPanel.getFontDisplayName.ital" );
        }
        // Worked case: the default Serif PLAIN 10 font passes the arguments {"Serif", 10, ""} to
        // the "pt" message, with 10 boxed as an Integer.
        return GuiLocalization.getInstance().formatMessage( "net.lorrerel.GUI.dialogs.PageSetupMarginsPanel.getFontDisplayName.pt",
                new Object[] {
                    font.getFamily(),
                    new Integer( font.getSize() ),
                    style
                } );
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Every widget is created before any of them is configured or placed, because the
        // placement code below refers to labels, spinners and subpanels of several sections at
        // once.
        headerFontButton = new javax.swing.JButton();
        headerfontLabel = new javax.swing.JLabel();
        footerFontButton = new javax.swing.JButton();
        footerfontLabel = new javax.swing.JLabel();
        headerFontDescription = new javax.swing.JLabel();
        footerFontDescription = new javax.swing.JLabel();
        marginsPanel = new javax.swing.JPanel();
        topMarginLabel = new javax.swing.JLabel();
        leftMarginLabel = new javax.swing.JLabel();
        topSpinner = new javax.swing.JSpinner();
        leftSpinner = new javax.swing.JSpinner();
        bottomMarginLabel = new javax.swing.JLabel();
        rightMarginLabel = new javax.swing.JLabel();
        bottomSpinner = new javax.swing.JSpinner();
        rightSpinner = new javax.swing.JSpinner();
        marginsTitlePanel = new javax.swing.JPanel();
        marginsTitleLabel = new javax.swing.JLabel();
        marginsSeparator = new javax.swing.JSeparator();
        orientationPanel = new javax.swing.JPanel();
        orientationTypeLabel = new javax.swing.JLabel();
        orientationBox = new javax.swing.JComboBox();
        orientationTitlePanel = new javax.swing.JPanel();
        orientationTitleLabel = new javax.swing.JLabel();
        orientationSeparator = new javax.swing.JSeparator();
        orientationFillerBelow = new javax.swing.JLabel();
        orientationFillerRight = new javax.swing.JLabel();
        headerPanel = new javax.swing.JPanel();
        headerAlignLabel = new javax.swing.JLabel();
        headerAlignBox = new javax.swing.JComboBox();
        headerTitlePanel = new javax.swing.JPanel();
        headerTitleLabel = new javax.swing.JLabel();
        headerSeparator = new javax.swing.JSeparator();
        headerTextLabel = new javax.swing.JLabel();
        headerTextField = new javax.swing.JTextField();
        headerHeightLabel = new javax.swing.JLabel();
        headerHeightSpinner = new javax.swing.JSpinner();
        footerPanel = new javax.swing.JPanel();
        footerAlignLabel = new javax.swing.JLabel();
        footerAlignBox = new javax.swing.JComboBox();
        footerTitlePanel = new javax.swing.JPanel();
        footerTitleLabel = new javax.swing.JLabel();
        footerSeparator = new javax.swing.JSeparator();
        footerTextLabel = new javax.swing.JLabel();
        footerTextField = new javax.swing.JTextField();
        footerHeightLabel = new javax.swing.JLabel();
        footerHeightSpinner = new javax.swing.JSpinner();

        // Each font button shows "..." at a fixed preferred size of 24 by 21 pixels, and its
        // listener forwards to the matching handler below, which runs the font chooser.
        headerFontButton.setText("...");
        headerFontButton.setPreferredSize(new java.awt.Dimension(24, 21));
        headerFontButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                headerFontButtonActionPerformed(evt);
            }
        });

        headerfontLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Header.Font.Label"));

        footerFontButton.setText("...");
        footerFontButton.setPreferredSize(new java.awt.Dimension(24, 21));
        footerFontButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                footerFontButtonActionPerformed(evt);
            }
        });

        footerfontLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Footer.Font.Label"));

        // The tab is a four-row, one-column grid. Each section panel added below takes the next
        // row, so the add order sets the screen order: margins, orientation, header, footer.
        setLayout(new java.awt.GridLayout(4, 1));

        setOpaque(false);
        // Each section panel uses GridBagLayout, with a title strip in row 0 and its fields in the
        // rows below it. The non-opaque setting lets the tab's background show through.
        marginsPanel.setLayout(new java.awt.GridBagLayout());

        marginsPanel.setOpaque(false);
        topMarginLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Margins.Top.Label"));
        // A fresh GridBagConstraints object is made for every component, so no field such as
        // insets or gridwidth carries over from the previous add. GridBagLayout keeps its own copy
        // of the constraints when add is called.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 0);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        // GridBagLayout sizes each column by the largest weightx of any component in it. Setting
        // 0.25 on the row 1 components is therefore enough to give all four margin columns equal
        // shares of extra width, and the row 2 components can omit weightx.
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        marginsPanel.add(topMarginLabel, gridBagConstraints1);

        leftMarginLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Margins.Left.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 8, 0, 0);
        marginsPanel.add(leftMarginLabel, gridBagConstraints1);

        // Minimum, preferred and maximum sizes are all 100 by 24, so each spinner keeps a fixed
        // size however the panel stretches. The same is done for all six spinners.
        topSpinner.setMaximumSize(new java.awt.Dimension(100, 24));
        topSpinner.setMinimumSize(new java.awt.Dimension(100, 24));
        topSpinner.setPreferredSize(new java.awt.Dimension(100, 24));
        topSpinner.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        // Spinners sit at the east edge of their cell and labels at the west edge, so each
        // label-and-spinner pair spreads across its two equally weighted columns.
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        marginsPanel.add(topSpinner, gridBagConstraints1);

        leftSpinner.setMaximumSize(new java.awt.Dimension(100, 24));
        leftSpinner.setMinimumSize(new java.awt.Dimension(100, 24));
        leftSpinner.setPreferredSize(new java.awt.Dimension(100, 24));
        leftSpinner.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 0, 0, 0);
        marginsPanel.add(leftSpinner, gridBagConstraints1);

        // The margins grid has four columns: column 0 labels top and left, column 1 holds their
        // spinners, column 2 labels bottom and right, and column 3 holds their spinners.
        bottomMarginLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Margins.Bottom.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        // The left inset of 10 opens a gap between the first label and spinner pair and the second
        // pair. The 3-pixel top insets used in row 2 add a small gap between the two rows.
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        marginsPanel.add(bottomMarginLabel, gridBagConstraints1);

        rightMarginLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Margins.Right.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 10, 0, 0);
        marginsPanel.add(rightMarginLabel, gridBagConstraints1);

        bottomSpinner.setMaximumSize(new java.awt.Dimension(100, 24));
        bottomSpinner.setMinimumSize(new java.awt.Dimension(100, 24));
        bottomSpinner.setPreferredSize(new java.awt.Dimension(100, 24));
        bottomSpinner.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        // The right inset of 5 keeps the column 3 spinners off the panel's right edge, matching
        // the 5-pixel right insets used in the other sections.
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        marginsPanel.add(bottomSpinner, gridBagConstraints1);

        rightSpinner.setMaximumSize(new java.awt.Dimension(100, 24));
        rightSpinner.setMinimumSize(new java.awt.Dimension(100, 24));
        rightSpinner.setPreferredSize(new java.awt.Dimension(100, 24));
        rightSpinner.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 0, 0, 5);
        marginsPanel.add(rightSpinner, gridBagConstraints1);

        // The title strip is its own small GridBagLayout panel: the title label in column 0 and a
        // separator in column 1 that takes all extra width through weightx 1.0 and a horizontal
        // fill.
        marginsTitlePanel.setLayout(new java.awt.GridBagLayout());

        marginsTitlePanel.setOpaque(false);
        marginsTitleLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Margins.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 0);
        marginsTitlePanel.add(marginsTitleLabel, gridBagConstraints1);

        // A separator reports almost no height of its own, so the preferred size of 100 by 2 gives
        // it a visible line that the horizontal fill then widens.
        marginsSeparator.setPreferredSize(new java.awt.Dimension(100, 2));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
        marginsTitlePanel.add(marginsSeparator, gridBagConstraints1);

        // The title strip goes in row 0 of the margins panel and spans its four columns (gridwidth
        // 4), with fill BOTH so the separator line reaches across the whole section.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weighty = 1.0;
        marginsPanel.add(marginsTitlePanel, gridBagConstraints1);

        // Added first, so the margins section fills the top row of the four-row grid.
        add(marginsPanel);

        // The orientation section holds just one label and box pair in row 1. Cells in column 2
        // and row 2 are filled by empty labels so the pair keeps the spacing of the other
        // sections.
        orientationPanel.setLayout(new java.awt.GridBagLayout());

        orientationPanel.setOpaque(false);
        orientationTypeLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Orientation.Type.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        // Weights of 0.3 in columns 0, 1 and 2 split the extra width in three. The empty label in
        // column 2 takes one share, so the box does not stretch across the whole row.
        gridBagConstraints1.weightx = 0.3;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 0);
        orientationPanel.add(orientationTypeLabel, gridBagConstraints1);

        orientationBox.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        // Unlike the margin spinners, the combo box uses a horizontal fill, so it widens to its
        // full column with a 5-pixel gap on the right.
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.3;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        orientationPanel.add(orientationBox, gridBagConstraints1);

        orientationTitlePanel.setLayout(new java.awt.GridBagLayout());

        orientationTitlePanel.setOpaque(false);
        orientationTitleLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Orientation.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 0);
        orientationTitlePanel.add(orientationTitleLabel, gridBagConstraints1);

        orientationSeparator.setPreferredSize(new java.awt.Dimension(100, 2));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
        orientationTitlePanel.add(orientationSeparator, gridBagConstraints1);

        // This title strip sets weightx 1.0 as well as spanning four columns, so it takes the full
        // width of the section.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        orientationPanel.add(orientationTitlePanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 0.3;
        gridBagConstraints1.weighty = 1.0;
        // orientationFillerBelow and orientationFillerRight have no text. They only fill grid
        // cells so the orientation row keeps its spacing.
        orientationPanel.add(orientationFillerBelow, gridBagConstraints1);

        // The right-hand empty label sits beside the combo box in row 1 and takes the third 0.3
        // share of the extra width.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 0.3;
        orientationPanel.add(orientationFillerRight, gridBagConstraints1);

        // Added second, so orientation takes the second row of the grid.
        add(orientationPanel);

        // The header section uses row 2 for alignment and height and row 3 for the header text.
        // Its title strip in row 0 spans five columns.
        headerPanel.setLayout(new java.awt.GridBagLayout());

        headerPanel.setOpaque(false);
        headerAlignLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Header.Alignment.Label"));
        // The header alignment label and box sit in row 2, the same row as the height label and
        // spinner in columns 2 and 3.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 0);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        headerPanel.add(headerAlignLabel, gridBagConstraints1);

        headerAlignBox.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        headerPanel.add(headerAlignBox, gridBagConstraints1);

        headerTitlePanel.setLayout(new java.awt.GridBagLayout());

        headerTitlePanel.setOpaque(false);
        headerTitleLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Header.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 0);
        headerTitlePanel.add(headerTitleLabel, gridBagConstraints1);

        headerSeparator.setPreferredSize(new java.awt.Dimension(100, 2));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
        headerTitlePanel.add(headerSeparator, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        headerPanel.add(headerTitlePanel, gridBagConstraints1);

        headerTextLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Header.Text.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.insets = new java.awt.Insets(3, 8, 0, 0);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.25;
        headerPanel.add(headerTextLabel, gridBagConstraints1);

        // The header text field starts in column 1 and spans four columns with a horizontal fill,
        // so it stretches under both the alignment box and the height controls.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 0, 0, 5);
        gridBagConstraints1.weightx = 0.35;
        gridBagConstraints1.weighty = 1.0;
        headerPanel.add(headerTextField, gridBagConstraints1);

        // The height label uses the same 10-pixel left inset as the bottom and right margin
        // labels, so the second pair of columns lines up with the margins section above.
        headerHeightLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Header.Height.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        headerPanel.add(headerHeightLabel, gridBagConstraints1);

        headerHeightSpinner.setMaximumSize(new java.awt.Dimension(100, 24));
        headerHeightSpinner.setMinimumSize(new java.awt.Dimension(100, 24));
        headerHeightSpinner.setPreferredSize(new java.awt.Dimension(100, 24));
        headerHeightSpinner.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        headerPanel.add(headerHeightSpinner, gridBagConstraints1);

        // Added third, so the header section takes the third grid row.
        add(headerPanel);

        // The footer section mirrors the header but one row higher: alignment and height in row 1
        // and text in row 2, under a five-column title strip in row 0.
        footerPanel.setLayout(new java.awt.GridBagLayout());

        footerPanel.setOpaque(false);
        footerAlignLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Footer.Alignment.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 0);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        footerPanel.add(footerAlignLabel, gridBagConstraints1);

        footerAlignBox.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        footerPanel.add(footerAlignBox, gridBagConstraints1);

        footerTitlePanel.setLayout(new java.awt.GridBagLayout());

        footerTitlePanel.setOpaque(false);
        footerTitleLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Footer.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 0);
        footerTitlePanel.add(footerTitleLabel, gridBagConstraints1);

        footerSeparator.setPreferredSize(new java.awt.Dimension(100, 2));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
        footerTitlePanel.add(footerSeparator, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        footerPanel.add(footerTitlePanel, gridBagConstraints1);

        footerTextLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Footer.Text.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 8, 0, 0);
        footerPanel.add(footerTextLabel, gridBagConstraints1);

        // Like the header text, the footer text field spans four columns from column 1 and fills
        // horizontally under the alignment and height controls.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 0.35;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 0, 0, 5);
        footerPanel.add(footerTextField, gridBagConstraints1);

        footerHeightLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Footer.Height.Label"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        footerPanel.add(footerHeightLabel, gridBagConstraints1);

        footerHeightSpinner.setMaximumSize(new java.awt.Dimension(100, 24));
        footerHeightSpinner.setMinimumSize(new java.awt.Dimension(100, 24));
        footerHeightSpinner.setPreferredSize(new java.awt.Dimension(100, 24));
        footerHeightSpinner.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.25;
        gridBagConstraints1.weighty = 1.0;
        footerPanel.add(footerHeightSpinner, gridBagConstraints1);

        // Added last, so the footer fills the bottom row of the four-row grid.
        add(footerPanel);

    }//GEN-END:initComponents

    /**
     * Runs the footer font chooser. The dialog is built over the frame that holds this panel and
     * is modal, so show() blocks until it closes. Only then is the chosen font read back.
     */
    private void footerFontButtonActionPerformed( java.awt.event.ActionEvent evt ) {//GEN-FIRST:event_footerFontButtonActionPerformed
        FontInputDialog fontChooser = new FontInputDialog( DialogUtilities.getFrame( this ), true );
        // The chooser is given the fonts that FOWriter supports and starts on the current
        // footerFont, so it opens with the current choice already selected.
        fontChooser.setFonts( FOWriter.getSupportedFonts() );
        fontChooser.setDisplayFont( footerFont );

        // Show the modal dialog
        fontChooser.show();
        // Whatever getDisplayFont returns replaces footerFont and is shown in the description at
        // once. It is stored in settings only if the dialog's OK path later calls onOk.
        footerFont = fontChooser.getDisplayFont();
        footerFontDescription.setText( getFontDisplayName( footerFont ) );
    }//GEN-LAST:event_footerFontButtonActionPerformed

    /**
     * Header counterpart of the footer handler: same modal chooser, same font list, starting from
     * and replacing headerFont.
     */
    private void headerFontButtonActionPerformed( java.awt.event.ActionEvent evt ) {//GEN-FIRST:event_headerFontButtonActionPerformed
        FontInputDialog fontChooser = new FontInputDialog( DialogUtilities.getFrame( this ), true );
        fontChooser.setFonts( FOWriter.getSupportedFonts() );
        fontChooser.setDisplayFont( headerFont );

        // Show the modal dialog
        fontChooser.show();
        // The header font is refreshed in memory and in its description label. Nothing is written
        // to Settings until onOk runs.
        headerFont = fontChooser.getDisplayFont();
        headerFontDescription.setText( getFontDisplayName( headerFont ) );
    }//GEN-LAST:event_headerFontButtonActionPerformed

    /**
     *  {@inheritDoc}
     */
    @Override
    public String getTitle() {
        // The tab's title comes from a localization key, so its wording changes with the active
        // locale.
        return GuiLocalization.getInstance().
                getString( "net.lorrerel.GUI.PageSetupDialog.MarginsPanel.Name" );
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public boolean onCancel( JDialog dialog ) {
        // Cancelling writes nothing to Settings: the edited widget values and the fonts in
        // headerFont and footerFont are not stored. Returning true lets the dialog close.
        return true;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public boolean onOk( JDialog dialog ) {
        // Writes every SETTING_ key from the current widget state, using the same shared Settings
        // instance the constructor read from.
        Settings settings = Settings.getInstance();
        // The selected index is stored as the orientation, so 0 saves PORTRAIT and 1 saves
        // LANDSCAPE.
        settings.set( SETTING_PRINT_ORIENTATION, new Integer( orientationBox.getSelectedIndex() ) );
        // Each spinner value is converted with the platform unit index first and 0 second, the
        // reverse of the constructor. The length is therefore stored in unit index 0 whatever unit
        // the spinner shows. The cast to Double relies on the spinner models having been built
        // with double values.
        settings.set( SETTING_MARGIN_BOTTOM, new Double( ConversionUtilities.convertToUnit(
                ConversionUtilities.getPlatformUnitIndex(),
                0,
                ( (Double)bottomSpinner.getValue() ).doubleValue() ) ) );
        settings.set( SETTING_MARGIN_TOP, new Double( ConversionUtilities.convertToUnit(
                ConversionUtilities.getPlatformUnitIndex(),
                0,
                ( (Double)topSpinner.getValue() ).doubleValue() ) ) );
        settings.set( SETTING_MARGIN_LEFT, new Double( ConversionUtilities.convertToUnit(
                ConversionUtilities.getPlatformUnitIndex(),
                0,
                ( (Double)leftSpinner.getValue() ).doubleValue() ) ) );
        settings.set( SETTING_MARGIN_RIGHT, new Double( ConversionUtilities.convertToUnit(
                ConversionUtilities.getPlatformUnitIndex(),
                0,
                ( (Double)rightSpinner.getValue() ).doubleValue() ) ) );
        settings.set( SETTING_HEADER_HEIGHT, new Double( ConversionUtilities.convertToUnit(
                ConversionUtilities.getPlatformUnitIndex(),
                0,
                ( (Double)headerHeightSpinner.getValue() ).doubleValue() ) ) );
        settings.set( SETTING_FOOTER_HEIGHT, new Double( ConversionUtilities.convertToUnit(
                ConversionUtilities.getPlatformUnitIndex(),
                0,
                ( (Double)footerHeightSpinner.getValue() ).doubleValue() ) ) );

        // Fonts are saved straight from the fields. Because the font controls are hidden, these
        // are normally the fonts the constructor read, or the panel's own font when none was
        // stored.
        settings.set( SETTING_PRINT_HEADER_FONT, headerFont );
        // The selected index is mapped back to its plain word, so an index of 1 stores "center".
        // This works because the box lists the ALIGNMENT_NAMES entries in the same order as
        // ALIGNMENT_VALUES.
        settings.set( SETTING_PRINT_HEADER_ALIGNMENT, PageSetupMarginsPanel.ALIGNMENT_VALUES[ headerAlignBox.getSelectedIndex() ] );
        settings.set( SETTING_PRINT_HEADER_TEXT, headerTextField.getText() );

        // The footer font, alignment and text are stored the same way as the header's, with the
        // alignment index mapped through the same ALIGNMENT_VALUES.
        settings.set( SETTING_PRINT_FOOTER_FONT, footerFont );
        settings.set( SETTING_PRINT_FOOTER_ALIGNMENT, PageSetupMarginsPanel.ALIGNMENT_VALUES[ footerAlignBox.getSelectedIndex() ] );
        settings.set( SETTING_PRINT_FOOTER_TEXT, footerTextField.getText() );

        // Always returns true after writing, so the dialog may close once these settings are
        // saved.
        return true;
    }
}
