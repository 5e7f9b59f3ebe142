/*
 * Lets the user choose the default export target: the first combo entry stands for the printer (id
 * -1), and after it comes one entry for each renderer from FOWriter.getRenderers(). The
 * constructor preselects the entry whose renderer id equals the stored setting. onOk stores the id
 * of the selected entry, or -1 for the printer. The combo's action handler does nothing, so the
 * choice only takes effect through onOk.
 */
package net.lorrerel.GUI.dialogs;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.print.FOWriter;
import net.lorrerel.GUI.print.PrintRenderer;
import net.lorrerel.common.Settings;

import org.jetbrains.annotations.NonNls;

public class PrintExportPanel extends SettingsTab {
	
	//Paper size identifiers
	public static final Integer PAPER_TYPE_LETTER = 0;
	public static final Integer PAPER_TYPE_LEGAL = 1;
	public static final Integer PAPER_TYPE_EXECUTIVE = 2;
	public static final Integer PAPER_TYPE_A4 = 3;
	public static final Integer PAPER_TYPE_CUSTOM = 4;
	
	//Paper type names
	@NonNls public static final String PAPER_TYPE_LETTER_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.Letter.Name";//NON-NLS
	@NonNls public static final String PAPER_TYPE_LEGAL_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.Legal.Name";//NON-NLS
	@NonNls public static final String PAPER_TYPE_EXECUTIVE_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.Executive.Name";//NON-NLS
	@NonNls public static final String PAPER_TYPE_A4_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.A4.Name";//NON-NLS
	@NonNls public static final String PAPER_TYPE_CUSTOM_NAME = "net.lorrerel.GUI.PageSetupDialog.PaperPanel.Custom.Name";//NON-NLS

	/**
	 * Stored value 0 is compared with renderer ids; if no renderer has id 0, the printer entry is
	 * selected instead.
	 */
	public static final int DEFAULT_EXPORTTYPE = 0;
	/**
	 * Holds the chosen renderer id, or -1 for printing.
	 */
	public static final String SETTING_EXPORTTYPE = "net.lorrerel.GUI.PrintConstraints.ExportType";//NON-NLS
	
	/**
	 * Pairs a renderer id with its display name; the combo shows toString, so the name is what
	 * appears in the list.
	 */
	private class ExportTypeInfo {
		private int type_id;
		private String name;
		
		public ExportTypeInfo(int id, String name) {
			type_id = id;
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
		/**
		 * The value onOk stores: a renderer's unique id, or -1 for the printer entry.
		 */
		public int getType() {
			return type_id;
		}
	}
	
	
	/** Creates new form PrintExportPanel */
	public PrintExportPanel() {
		initComponents();
		
		//Load Settings
		Settings settings = Settings.getInstance();
		
		
		//Initialize combo box defaults
		int exportType = settings.getInt(SETTING_EXPORTTYPE, DEFAULT_EXPORTTYPE);
		
		
		// Order here sets the combo indices: the printer entry first, then the renderers in
		// iteration order.
		Vector<ExportTypeInfo> types = new Vector<ExportTypeInfo>();
        
        
		// Untyped collection; each element is cast to PrintRenderer in the loop below.
		Collection renderer = FOWriter.getRenderers();
		Iterator renderIter = renderer.iterator();

		
		//-1 stands for printing instead of exporting
		types.addElement(new ExportTypeInfo(-1, 
				                            GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.PrintPreviewDialog.Export.Printer.Label")));
        
        // Stays 0, the printer entry, when no renderer id matches the stored export type, for
        // example when the stored value is -1.
        int selIdx = 0;
		// Starts at 1 because the printer entry holds index 0, so t is the combo index of the
		// current renderer. For example, a stored id equal to the second renderer's id gives
		// selIdx 2.
		int t = 1;
		while (renderIter.hasNext()) {
			PrintRenderer render =  (PrintRenderer)renderIter.next();
			types.addElement(new ExportTypeInfo(render.getUniqueID(), render.getDisplayName()));
			// If several renderers share the stored id, the last of them is selected.
			if (render.getUniqueID() == exportType) {
				selIdx = t;
			}
			t++;
		}
		
        
		// Replaces the empty model that initComponents created with the assembled entries.
		exportTypeBox.setModel(
				new DefaultComboBoxModel<ExportTypeInfo>(
					types));
        
        
		//Select the stored export type
		exportTypeBox.setSelectedIndex(selIdx);
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	/*GEN-BEGIN:initComponents*/
	private void initComponents()
	{
		exportTypePanel = new javax.swing.JPanel();
		exportTypeTitlePanel = new javax.swing.JPanel();
		exportTypeTitleLabel = new javax.swing.JLabel();
		exportTypeSeparator = new javax.swing.JSeparator();
		exportTypeBox = new javax.swing.JComboBox<ExportTypeInfo>();
		defaultExportTypeLabel = new javax.swing.JLabel();
		exportTypeFillerBelow = new javax.swing.JLabel();
		exportTypeFillerRight = new javax.swing.JLabel();

		// Four rows, but only the export panel is added, so it takes up the top quarter.
		setLayout(new java.awt.GridLayout(4, 0));

		setOpaque(false);
		exportTypePanel.setLayout(new java.awt.GridBagLayout());

		exportTypePanel.setOpaque(false);
		exportTypeTitlePanel.setLayout(new java.awt.GridBagLayout());

		exportTypeTitlePanel.setOpaque(false);
		exportTypeTitleLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.ExportPanel.Type.Label"));
		java.awt.GridBagConstraints gridBagConstraints1=new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx=0;
		gridBagConstraints1.gridy=0;
		gridBagConstraints1.anchor=java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets=new java.awt.Insets(0,5,0,0);
		exportTypeTitlePanel.add(exportTypeTitleLabel,gridBagConstraints1);

		exportTypeSeparator.setPreferredSize(new java.awt.Dimension(100, 2));
		gridBagConstraints1=new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx=1;
		gridBagConstraints1.gridy=0;
		gridBagConstraints1.fill=java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx=1.0;
		gridBagConstraints1.insets=new java.awt.Insets(0,5,0,5);
		exportTypeTitlePanel.add(exportTypeSeparator,gridBagConstraints1);

		gridBagConstraints1=new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx=0;
		gridBagConstraints1.gridy=0;
		gridBagConstraints1.gridwidth=4;
		gridBagConstraints1.fill=java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.insets=new java.awt.Insets(5,0,0,0);
		gridBagConstraints1.anchor=java.awt.GridBagConstraints.NORTH;
		gridBagConstraints1.weightx=1.0;
		gridBagConstraints1.weighty=1.0;
		exportTypePanel.add(exportTypeTitlePanel,gridBagConstraints1);

		exportTypeBox.setOpaque(false);
		exportTypeBox.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				exportTypeBoxActionPerformed(evt);
			}
		});

		gridBagConstraints1=new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx=1;
		gridBagConstraints1.gridy=1;
		gridBagConstraints1.fill=java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets=new java.awt.Insets(0,0,0,10);
		gridBagConstraints1.weightx=0.6;
		gridBagConstraints1.weighty=1.0;
		exportTypePanel.add(exportTypeBox,gridBagConstraints1);

		defaultExportTypeLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.ExportPanel.Type.Default.Label"));
		gridBagConstraints1=new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx=0;
		gridBagConstraints1.gridy=1;
		gridBagConstraints1.fill=java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets=new java.awt.Insets(0,8,0,0);
		gridBagConstraints1.weightx=0.4;
		gridBagConstraints1.weighty=1.0;
		exportTypePanel.add(defaultExportTypeLabel,gridBagConstraints1);

		// The filler below has weighty 5, which pushes the title and combo rows toward the top of
		// the panel.
		gridBagConstraints1=new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx=0;
		gridBagConstraints1.gridy=2;
		gridBagConstraints1.gridheight=java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill=java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.anchor=java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints1.weightx=1.0;
		gridBagConstraints1.weighty=5.0;
		exportTypePanel.add(exportTypeFillerBelow,gridBagConstraints1);

		// The filler to the right takes the spare width, so the combo does not stretch across the
		// whole row.
		gridBagConstraints1=new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx=2;
		gridBagConstraints1.gridy=1;
		gridBagConstraints1.fill=java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.anchor=java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints1.weightx=1.0;
		gridBagConstraints1.weighty=1.0;
		exportTypePanel.add(exportTypeFillerRight,gridBagConstraints1);

		add(exportTypePanel);

	}
	/*GEN-END:initComponents*/
	
	private void exportTypeBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_exportTypeBoxActionPerformed
	{//GEN-HEADEREND:event_exportTypeBoxActionPerformed
		
	}//GEN-LAST:event_exportTypeBoxActionPerformed
	
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JComboBox<ExportTypeInfo> exportTypeBox;
	private javax.swing.JLabel exportTypeTitleLabel;
	private javax.swing.JLabel defaultExportTypeLabel;
	private javax.swing.JLabel exportTypeFillerBelow;
	private javax.swing.JLabel exportTypeFillerRight;
	private javax.swing.JPanel exportTypePanel;
	private javax.swing.JPanel exportTypeTitlePanel;
	private javax.swing.JSeparator exportTypeSeparator;
	// End of variables declaration//GEN-END:variables
	
	@Override
	public String getTitle() {
		// The tab label comes from the localization bundle.
		return GuiLocalization.getInstance().getString("net.lorrerel.GUI.PageSetupDialog.ExportPanel.Name");
	}
	
	@Override
	public boolean onCancel(JDialog d) {
		
		// Writes nothing, so a changed selection is not stored.
		return true;
	}
	
	@Override
	public boolean onOk(JDialog d) {
		
        Settings s = Settings.getInstance();

		// The model always holds at least the printer entry, and the constructor selects an index
		// in it.
		ExportTypeInfo info = (ExportTypeInfo) exportTypeBox.getSelectedItem();
		// Stores the entry's id rather than its combo index, so the stored choice does not depend
		// on the order in which renderers are listed.
		s.set(SETTING_EXPORTTYPE, new Integer(info.getType()));
		return true;
	}
	
}
