/*
 * Lets the user pick a paper size from four preset sizes or a custom size, and shows width and
 * height spinners in the platform's measurement unit. Dimensions are kept in unit index 0 of
 * ConversionUtilities and converted only for display. Picking a preset writes its size into the
 * spinners, and editing a spinner switches the combo to custom. Two inhibit flags stop these two
 * listeners from setting each other off. lastIdx remembers the previous selection, so leaving
 * custom saves the spinner values into customWidth and customHeight. onOk stores the selected
 * index and the custom dimensions in Settings.
 */
package net.lorrerel.GUI.dialogs;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.print.ConversionUtilities;
import net.lorrerel.common.Settings;

public class PageSetupPaperPanel extends SettingsTab {
	
    //Paper dimensions (width, height), indexed by paper type
    public static final double[][] PAPER_SIZES = new double[][] {
    	                                  new double[] {21.59, 27.94},
				                          new double[] {21.59, 35.56},
				                          new double[] {18.41, 26.67},
                                          new double[] {21.0, 29.7},
                                          new double[] {22.0, 22.0}
    };
    
	/**
	 * Must match PAPER_TYPE_CUSTOM and the position of the custom label in the combo model.
	 */
	public static final int CUSTOM_INDEX = 4; 
    
	//Paper size identifiers
	public static final Integer PAPER_TYPE_LETTER = new Integer(0);
	public static final Integer PAPER_TYPE_LEGAL = new Integer(1);
	public static final Integer PAPER_TYPE_EXECUTIVE = new Integer(2);
	public static final Integer PAPER_TYPE_A4 = new Integer(3);
	public static final Integer PAPER_TYPE_CUSTOM = new Integer(4);
	
	//Paper type names
	public static final String PAPER_TYPE_LETTER_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.Letter.Name";
	public static final String PAPER_TYPE_LEGAL_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.Legal.Name";
	public static final String PAPER_TYPE_EXECUTIVE_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.Executive.Name";
	public static final String PAPER_TYPE_A4_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.A4.Name";
	public static final String PAPER_TYPE_CUSTOM_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.Custom.Name";

	/**
	 * The default sizes come from row 3 of PAPER_SIZES, giving a width of 21.0 and a height of
	 * 29.7 in unit index 0.
	 */
	public static final Integer DEFAULT_PAPERTYPE = PAPER_TYPE_A4;
	public static final Double DEFAULT_PAPERWIDTH = new Double(PAPER_SIZES[DEFAULT_PAPERTYPE.intValue()][0]);
	public static final Double DEFAULT_PAPERHEIGHT = new Double(PAPER_SIZES[DEFAULT_PAPERTYPE.intValue()][1]);

    

	/**
	 * The width and height keys hold the custom dimensions in unit index 0, whatever type is
	 * selected, because onOk writes customWidth and customHeight rather than the preset size.
	 */
	public static final String SETTING_PAPERTYPE = "net.lorrerel.GUI.PrintConstraints.PaperType";
	public static final String SETTING_PAPERWIDTH = "net.lorrerel.GUI.PrintConstraints.PaperWidth";
	public static final String SETTING_PAPERHEIGHT = "net.lorrerel.GUI.PrintConstraints.PaperHeight";

	/**
	 * The last custom dimensions in unit index 0, put back into the spinners whenever custom is
	 * selected again.
	 */
	private Double customWidth;
	private Double customHeight;

	/**
	 * Set while a spinner handler switches the combo to custom, so the combo handler does not
	 * reload the stale custom values over the value the user just typed.
	 */
	private boolean inhibitPaperSizeListener = false;
	/**
	 * Set while the combo handler writes the spinners, so those writes are not taken as user edits
	 * that would switch the combo to custom.
	 */
	private boolean inhibitSizeSpinnerListener = false;

	/**
	 * Starts at -1, so the first combo event does not save spinner values that are not initialized
	 * yet as custom dimensions.
	 */
	private int lastIdx = -1;
	
	/** Creates new form PageSetupPaperPanel */
    public PageSetupPaperPanel(){
		// Creates the widgets first; everything below configures the combo and spinners that it
		// builds.
		initComponents();    
		
		
		//Load Settings
		Settings settings = Settings.getInstance();


		//Initialize combo box defaults
		Integer paperType = settings.get(Integer.class,
				                                  SETTING_PAPERTYPE,
												  DEFAULT_PAPERTYPE);


		// Labels are added in paper type index order, so the combo index and the paper type stay
		// the same number.
		Vector<String> sizes = new Vector<String>();
        sizes.addElement(GuiLocalization.getInstance().getString(PAPER_TYPE_LETTER_NAME));
        sizes.addElement(GuiLocalization.getInstance().getString(PAPER_TYPE_LEGAL_NAME));
		sizes.addElement(GuiLocalization.getInstance().getString(PAPER_TYPE_EXECUTIVE_NAME));
		sizes.addElement(GuiLocalization.getInstance().getString(PAPER_TYPE_A4_NAME));
		sizes.addElement(GuiLocalization.getInstance().getString(PAPER_TYPE_CUSTOM_NAME));

		// Mutes the spinner listener while the model and spinners are set up, so setup writes do
		// not select custom.
		inhibitSizeSpinnerListener = true;
		paperSizeBox.setModel(
			new DefaultComboBoxModel<String>(
				sizes));




		// Read before the selection below, because the combo handler's custom branch reads
		// customWidth and customHeight.
		customWidth = settings.get(Double.class,
				                           SETTING_PAPERWIDTH,
										   DEFAULT_PAPERWIDTH);
		customHeight = settings.get(Double.class,
				                            SETTING_PAPERHEIGHT,
										    DEFAULT_PAPERHEIGHT);

		//Initialize the spinners
		String unitFormat = "0.00"+ConversionUtilities.MEASUREMENT_UNIT[ConversionUtilities.getPlatformUnitIndex()];

		// Range 0 to 100 with step 0.1, in platform units; the 0.0 start value is replaced once
		// the combo handler writes the selected size.
		paperHeightSpinner.setModel( new SpinnerNumberModel(0.0, 0.0, 100.0, 0.10f) );
		// The format shows two decimals followed by the platform's unit suffix from
		// MEASUREMENT_UNIT.
		paperHeightSpinner.setEditor(new JSpinner.NumberEditor(paperHeightSpinner, unitFormat));

		paperWidthSpinner.setModel( new SpinnerNumberModel(0.0, 0.0, 100.0, 0.10f) );
		paperWidthSpinner.setEditor(new JSpinner.NumberEditor(paperWidthSpinner, unitFormat));

		//Now, we can setup the combo box, resulting events will initialize the spinners
		paperSizeBox.setSelectedIndex(paperType.intValue());
		// Ends the setup mute; from here on, spinner edits by the user switch the combo to custom.
		inhibitSizeSpinnerListener = false;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    /*GEN-BEGIN:initComponents*/
    private void initComponents()
    {
        paperSizePanel = new javax.swing.JPanel();
        paperWidthLabel = new javax.swing.JLabel();
        paperWidthSpinner = new javax.swing.JSpinner();
        paperHeightSpinner = new javax.swing.JSpinner();
        paperHeightLabel = new javax.swing.JLabel();
        paperSizeTitlePanel = new javax.swing.JPanel();
        paperSizeTitleLabel = new javax.swing.JLabel();
        paperSizeSeparator = new javax.swing.JSeparator();
        paperSizeBox = new javax.swing.JComboBox<String>();
        paperSizeFillerRight = new javax.swing.JLabel();

        // Three equal rows, but only the paper panel is added, so it takes up the top third.
        setLayout(new java.awt.GridLayout(3, 1));

        setPreferredSize(new java.awt.Dimension(178, 400));
        setOpaque(false);
        paperSizePanel.setLayout(new java.awt.GridBagLayout());

        paperSizePanel.setOpaque(false);
        paperWidthLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.PaperPanel.PaperWidth.Label"));
        // Grid plan: the title spans row 0, the combo sits at row 1 column 1, the width and height
        // labels and spinners fill rows 2 and 3, and the column 2 filler takes the spare width.
        java.awt.GridBagConstraints gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=0;
        gridBagConstraints1.gridy=2;
        gridBagConstraints1.fill=java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor=java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx=0.45;
        gridBagConstraints1.weighty=1.0;
        gridBagConstraints1.insets=new java.awt.Insets(3,10,0,0);
        paperSizePanel.add(paperWidthLabel,gridBagConstraints1);

        paperWidthSpinner.setMaximumSize(new java.awt.Dimension(100, 21));
        paperWidthSpinner.setPreferredSize(new java.awt.Dimension(100, 21));
        paperWidthSpinner.setOpaque(false);
        // Every change to the value, including changes made in code, goes through
        // paperWidthSpinnerStateChanged, which is why the inhibit flags exist.
        paperWidthSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {

            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                paperWidthSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=1;
        gridBagConstraints1.gridy=2;
        gridBagConstraints1.anchor=java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx=0.15;
        gridBagConstraints1.weighty=1.0;
        gridBagConstraints1.insets=new java.awt.Insets(3,0,0,10);
        paperSizePanel.add(paperWidthSpinner,gridBagConstraints1);

        paperHeightSpinner.setMaximumSize(new java.awt.Dimension(100, 21));
        paperHeightSpinner.setPreferredSize(new java.awt.Dimension(100, 21));
        paperHeightSpinner.setOpaque(false);
        paperHeightSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {

            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                paperHeightSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=1;
        gridBagConstraints1.gridy=3;
        gridBagConstraints1.anchor=java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx=0.15;
        gridBagConstraints1.weighty=1.0;
        gridBagConstraints1.insets=new java.awt.Insets(3,0,0,10);
        paperSizePanel.add(paperHeightSpinner,gridBagConstraints1);

        paperHeightLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.PaperPanel.PaperHeight.Label"));
        gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=0;
        gridBagConstraints1.gridy=3;
        gridBagConstraints1.fill=java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor=java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx=0.45;
        gridBagConstraints1.weighty=1.0;
        gridBagConstraints1.insets=new java.awt.Insets(3,10,0,0);
        paperSizePanel.add(paperHeightLabel,gridBagConstraints1);

        paperSizeTitlePanel.setLayout(new java.awt.GridBagLayout());

        paperSizeTitlePanel.setOpaque(false);
        paperSizeTitleLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.PaperPanel.PaperSize.Label"));
        gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=0;
        gridBagConstraints1.gridy=0;
        gridBagConstraints1.anchor=java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets=new java.awt.Insets(0,5,0,0);
        paperSizeTitlePanel.add(paperSizeTitleLabel,gridBagConstraints1);

        paperSizeSeparator.setPreferredSize(new java.awt.Dimension(100, 2));
        gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=1;
        gridBagConstraints1.gridy=0;
        gridBagConstraints1.fill=java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx=1.0;
        gridBagConstraints1.insets=new java.awt.Insets(0,5,0,5);
        paperSizeTitlePanel.add(paperSizeSeparator,gridBagConstraints1);

        gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=0;
        gridBagConstraints1.gridy=0;
        gridBagConstraints1.gridwidth=4;
        gridBagConstraints1.fill=java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets=new java.awt.Insets(5,0,3,0);
        gridBagConstraints1.weightx=1.0;
        gridBagConstraints1.weighty=1.0;
        paperSizePanel.add(paperSizeTitlePanel,gridBagConstraints1);

        paperSizeBox.setMaximumSize(new java.awt.Dimension(100, 21));
        paperSizeBox.setPreferredSize(new java.awt.Dimension(100, 21));
        paperSizeBox.setOpaque(false);
        // Fires both for user picks and for setSelectedIndex calls in code;
        // paperSizeBoxActionPerformed filters these with inhibitPaperSizeListener.
        paperSizeBox.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                paperSizeBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=1;
        gridBagConstraints1.gridy=1;
        gridBagConstraints1.fill=java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets=new java.awt.Insets(0,0,0,10);
        gridBagConstraints1.anchor=java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints1.weightx=0.15;
        gridBagConstraints1.weighty=1.0;
        paperSizePanel.add(paperSizeBox,gridBagConstraints1);

        paperSizeFillerRight.setPreferredSize(new java.awt.Dimension(1, 24));
        gridBagConstraints1=new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx=2;
        gridBagConstraints1.gridy=1;
        gridBagConstraints1.fill=java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor=java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weightx=1.0;
        gridBagConstraints1.weighty=1.0;
        paperSizePanel.add(paperSizeFillerRight,gridBagConstraints1);

        add(paperSizePanel);

    }
    /*GEN-END:initComponents*/
    
    private void paperHeightSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_paperHeightSpinnerStateChanged
	{//GEN-HEADEREND:event_paperHeightSpinnerStateChanged
		// Skips changes written by the combo handler or by the constructor.
		if (inhibitSizeSpinnerListener) return;
		
		// Switches the combo to custom without running its handler, which would overwrite this
		// edit with the old custom values.
		inhibitPaperSizeListener = true;
		paperSizeBox.setSelectedIndex(CUSTOM_INDEX); //Select custom	
		// Set by hand because the muted handler did not update it; the next switch away then saves
		// these spinner values.
		lastIdx = CUSTOM_INDEX;
		inhibitPaperSizeListener = false;
    }//GEN-LAST:event_paperHeightSpinnerStateChanged
    
    private void paperSizeBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_paperSizeBoxActionPerformed
	{//GEN-HEADEREND:event_paperSizeBoxActionPerformed
		if (inhibitPaperSizeListener) return;
		
		// The new selection; lastIdx still holds the previous one until the end.
		int typeIdx = paperSizeBox.getSelectedIndex();
		
		inhibitSizeSpinnerListener = true;
		Settings s = Settings.getInstance();
		
		// When custom was selected, the spinner values are converted back to unit index 0 and
		// saved first. For example, going from custom to A4 saves the custom size, and going back
		// to custom restores it.
		if (lastIdx == CUSTOM_INDEX) {
			customHeight =
				new Double(ConversionUtilities.convertToUnit(
					ConversionUtilities.getPlatformUnitIndex(),
					0,
					((Double)paperHeightSpinner.getValue()).doubleValue()));
			customWidth =
					new Double(ConversionUtilities.convertToUnit(
						ConversionUtilities.getPlatformUnitIndex(),
						0,
						((Double)paperWidthSpinner.getValue()).doubleValue()));
		}
		 
		// A preset shows its table row, converted from unit index 0 to the platform unit.
		if (typeIdx != CUSTOM_INDEX) {
			paperWidthSpinner.setValue
				(new Double(
					ConversionUtilities.convertToUnit(
						0,
						ConversionUtilities.getPlatformUnitIndex(),
						PAPER_SIZES[typeIdx][0])));
			
			paperHeightSpinner.setValue
				(new Double(
						ConversionUtilities.convertToUnit(
							0,
							ConversionUtilities.getPlatformUnitIndex(),
							PAPER_SIZES[typeIdx][1])));			
		} else {
			// Custom shows the saved dimensions converted to the platform unit; these come from
			// Settings or from the last time the user left custom.
			paperWidthSpinner.setValue
				(new Double(
					ConversionUtilities.convertToUnit(
						0,
						ConversionUtilities.getPlatformUnitIndex(),
						customWidth.doubleValue())));
			paperHeightSpinner.setValue
			(new Double(
					ConversionUtilities.convertToUnit(
						0,
						ConversionUtilities.getPlatformUnitIndex(),
						customHeight.doubleValue())));
			
		}
		
		// Recording the new selection here is what lets the next call know whether custom is being
		// left.
		lastIdx = typeIdx;
		inhibitSizeSpinnerListener = false;
    }//GEN-LAST:event_paperSizeBoxActionPerformed
    
    private void paperWidthSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_paperWidthSpinnerStateChanged
	{//GEN-HEADEREND:event_paperWidthSpinnerStateChanged
		// Skips changes written by the combo handler or by the constructor.
		if (inhibitSizeSpinnerListener) return;
		
		// Same as the height handler: mute the combo handler, select custom, and record it in
		// lastIdx.
		inhibitPaperSizeListener = true;
		paperSizeBox.setSelectedIndex(CUSTOM_INDEX); //Select custom	
		lastIdx = CUSTOM_INDEX;
		inhibitPaperSizeListener = false;
    }//GEN-LAST:event_paperWidthSpinnerStateChanged
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel paperSizeTitleLabel;
    private javax.swing.JLabel paperSizeFillerRight;
    private javax.swing.JLabel paperWidthLabel;
    private javax.swing.JLabel paperHeightLabel;
    private javax.swing.JPanel paperSizePanel;
    private javax.swing.JPanel paperSizeTitlePanel;
    private javax.swing.JSeparator paperSizeSeparator;
    private javax.swing.JSpinner paperHeightSpinner;
    private javax.swing.JComboBox<String> paperSizeBox;
    private javax.swing.JSpinner paperWidthSpinner;
    // End of variables declaration//GEN-END:variables

	@Override
	public String getTitle() {
		// The tab label comes from the localization bundle.
		return GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.PaperPanel.Name");
	}

	@Override
	public boolean onCancel(JDialog d) {
		
		// Writes nothing to Settings, so changes made in this tab are not stored.
		return true;
	}

	@Override
	public boolean onOk(JDialog d) {
		
		// The combo handler only saves spinner values when the user switches away from custom, so
		// a custom size still on screen must be saved here.
		if (lastIdx == CUSTOM_INDEX) {
			customHeight =
				new Double(ConversionUtilities.convertToUnit(
					ConversionUtilities.getPlatformUnitIndex(),
					0,
					((Double)paperHeightSpinner.getValue()).doubleValue()));
			customWidth =
					new Double(ConversionUtilities.convertToUnit(
						ConversionUtilities.getPlatformUnitIndex(),
						0,
						((Double)paperWidthSpinner.getValue()).doubleValue()));
		}

	    Settings s = Settings.getInstance();
		// Stores the combo index as the paper type; the custom width and height are written even
		// when a preset is chosen.
		s.set(SETTING_PAPERTYPE, new Integer(paperSizeBox.getSelectedIndex()));
		s.set(SETTING_PAPERHEIGHT, customHeight);
		s.set(SETTING_PAPERWIDTH, customWidth);
		
		return true;
	}
	
}
