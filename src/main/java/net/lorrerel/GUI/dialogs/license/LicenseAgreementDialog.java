/*
 * Builds an OK/Cancel dialog with localized title and button labels, showing an instruction text,
 * the license text from a bundled resource in a scrolling area, and a closing text.
 * initContentPanel reads the whole resource into a string, lays out the three parts and packs the
 * dialog to a fixed size. If reading fails, the error is logged and the license area is hidden,
 * leaving the two localized texts.
 */
package net.lorrerel.GUI.dialogs.license;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.AbstractOkCancelDialog;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.StreamUtilities;

/**
 * LicenseAgreementDialog displays text of the license
 * agreement. 
 *
 */
public class LicenseAgreementDialog extends AbstractOkCancelDialog {

	private static final Logger				LOG						= Logger
																			.getLogger(LicenseAgreementDialog.class
																					.getName());
	private static final String				RESOURCE_LICENSE_AGREEMENT	= "resources/txt/EULA.txt";

	private static final Dimension			DEFAULT_SIZE			= new Dimension(550, 350);

	/**
	 * Constructs new LicenseAgreementDialog
	 * @param parent the parent frame
	 */
	public LicenseAgreementDialog(Frame parent) {
		super(parent,
				GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.license.LicenseAgreementDialog.title"));
		// Runs after super so the base class's button panel is used for the labels.
		getOkCancelPanel().setButtonTexts(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.license.LicenseAgreementDialog.okButton.text"),
		GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.license.LicenseAgreementDialog.cancelButton.text"));
	}

	@Override
	protected Dimension getDefaultContentSize() {
		return DEFAULT_SIZE;
	}

	@Override
	protected void initContentPanel(JPanel contentPanel) {
		contentPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 5, 7));

		JPanel upperPanel = new JPanel(new BorderLayout());
		// This area and the lower one behave like wrapped labels: not editable, transparent, and
		// skipped by focus traversal.
		JTextArea upperText = new JTextArea(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.license.LicenseAgreementDialog.upperText"));
		upperText.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		upperText.setEditable(false);
		upperText.setLineWrap(true);
		upperText.setOpaque(false);
		upperText.setWrapStyleWord(true);
		upperText.setFocusable(false);
		upperPanel.add(upperText);

		JTextArea licencePane = new JTextArea();
		try {
			// InputStreamReader without a charset decodes with the platform default encoding.
			Reader reader = new BufferedReader(new InputStreamReader(ResourceUtilities
					.getResourceInputStream(RESOURCE_LICENSE_AGREEMENT)));
			try {
				StringWriter writer = new StringWriter();
				StreamUtilities.transfer(reader, writer);
				writer.flush();
				// The StringWriter's buffer holds everything the transfer copied.
				StringBuffer buffer = writer.getBuffer();
				licencePane.setText(buffer.toString());
				licencePane.setLineWrap(true);
				licencePane.setWrapStyleWord(true);
			} finally {
				// Closes the reader whether or not the copy succeeded; a failing close is also
				// caught below.
				reader.close();
			}
		} catch (IOException ex) {
			LOG.log(Level.SEVERE, "Failed to read resource " + RESOURCE_LICENSE_AGREEMENT, ex);
			// The hidden area stays inside the scroll pane, so the layout keeps the same three
			// parts.
			licencePane.setVisible(false);
		}
		licencePane.setEditable(false);
		// Moves the caret to the start so the scroll pane opens on the first line of the text.
		licencePane.setCaretPosition(0);
		// The background color comes from the Configuration key used for the preview dialog.
		licencePane.setBackground(Configuration.getInstance().get(Color.class,
				"net.lorrerel.GUI.dialogs.PreviewDialog.background"));

		JScrollPane scrollPane = new JScrollPane(licencePane);

		JPanel lowerPanel = new JPanel(new BorderLayout());
		JTextArea lowerText = new JTextArea(GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.license.LicenseAgreementDialog.lowerText"));
		lowerText.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		lowerText.setWrapStyleWord(true);
		lowerText.setLineWrap(true);
		lowerText.setEditable(false);
		lowerText.setOpaque(false);
		lowerText.setFocusable(false);
		lowerPanel.add(lowerText);

		contentPanel.add(upperPanel, BorderLayout.NORTH);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		contentPanel.add(lowerPanel, BorderLayout.SOUTH);

		contentPanel.revalidate();

		// pack sizes the dialog to its children's preferred sizes, and the size is then locked.
		pack();
		setResizable(false);
	}

	@Override
	public void addNotify() {
		// The native peer exists only after super.addNotify, so the button panel can take focus
		// when the dialog opens.
		super.addNotify();
		// give the button panel focus when the dialog opens
		getOkCancelPanel().requestFocus();
	}

}
