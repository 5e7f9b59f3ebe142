/*
 * Asks the user for a local target file and an overwrite policy. It builds an input panel (path
 * field plus browse button) and an advanced panel (the three overwrite-policy constants), and
 * hands both to an AdvancedDialog it owns. showDialog shows that dialog over the parent given to
 * the constructor. Afterwards getFile turns the field text into a PlatformFile, and
 * getSelectedPolicy returns the chosen policy string.
 */
package net.lorrerel.GUI.dialogs.commands;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.components.BrowseButton;
import net.lorrerel.GUI.dialogs.FileBrowser;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public final class GetVersionAskFileDialog extends GetVersionBaseDialog {
    private AdvancedDialog dialog;
    private JTextField fileTextField;
    private JComboBox overwritePolicyBox;
    private PlatformFile localFile;
    private Component parent;
    private FileBrowser fileBrowser;


    public GetVersionAskFileDialog(Component parent, Icon icon, String title, PlatformFile localFile) {
        // Uses the look-and-feel default frame icon, cast to Image.
        setIconImage((Image) UIManager.get("Frame.defaultIcon"));
        this.parent = parent;
        fileBrowser = FileBrowser.create(1,
        GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.GetVersionAction.SelectFileDialog.Title"));
        this.localFile = localFile;

        JPanel inputPanel = new JPanel();
        JPanel advancedPanel = new JPanel();

        String labelText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SelectLabelPanel.GetAsLabel.Text");
        String replaceFilesText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.GetVersion.ReplaceFiles.Text");
        // getSelectedPolicy casts the selection to String, so these constants must be strings.
        overwritePolicyBox = new JComboBox(new Object[] {OVERWRITE_POLICY_ASK, OVERWRITE_POLICY_REPLACE, OVERWRITE_POLICY_SKIP});
        JButton openBrowserButton = new BrowseButton();

        // With no starting file the field is left empty; either way it is 20 columns wide.
        if(localFile != null) {
            fileTextField = new JTextField(localFile.getAbsolutePath(), 20);
        }
        else {
            fileTextField = new JTextField(20);
        }

        GridBagConstraints c = new GridBagConstraints();
        inputPanel.setLayout(new GridBagLayout());
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        inputPanel.add(new JLabel(labelText), c);
        c = new GridBagConstraints();
        // The field takes all extra width; the browse button has weight 0 and fills only its own
        // cell.
        c.weightx = 1.0;
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        inputPanel.add(fileTextField, c);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0;
        c.gridx = 2;
        c.gridy = 0;
        inputPanel.add(openBrowserButton, c);

        advancedPanel.setLayout(new BoxLayout(advancedPanel, BoxLayout.X_AXIS));
        advancedPanel.add(new JLabel(replaceFilesText));
        advancedPanel.add(overwritePolicyBox);


        openBrowserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String text;
                File initialFile = null;
                text = fileTextField.getText();
                // Empty text gives a null starting file, so the browser opens without a preset
                // location.
                if((text != null) && !text.equals("")) {
                    initialFile = new File(text);
                }
                // The browser is opened relative to the button that fired the event.
                File selectedFile = fileBrowser.open((Component) e.getSource(), initialFile);
                // A cancelled browse returns null and leaves the field unchanged.
                if(selectedFile != null) {
                    try {
                        // The canonical path is preferred; if resolving it throws, the error is
                        // logged and the plain File text is used instead.
                        fileTextField.setText(selectedFile.getCanonicalPath());
                    } catch (IOException ex) {
                        Log.write(ex);
                        fileTextField.setText(selectedFile.toString());
                    }
                }
            }
        });

        dialog = new AdvancedDialog(inputPanel);
        dialog.setIcon(icon);
        dialog.setAdvanced(advancedPanel);
        dialog.setTitle(title);
        dialog.setOkButtonText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.GetVersionAction.Name"));
    }


    public boolean showDialog() {
        // True only for OK_OPTION; cancelling or closing the dialog returns false.
        return dialog.showDialog(parent) == JOptionPane.OK_OPTION;
    }


    public PlatformFile getFile() {
        // Re-reads the field on every call and overwrites localFile, so empty text returns null
        // even if a file was given to the constructor.
        String text = getFileString();
        if((text != null) && !text.equals("")) {
            localFile = PlatformManager.fileFromLocalPath(text);
            // in directory mode a chosen file stands for its parent directory
            if(localFile.exists() && (fileBrowser.getMode() == 2)
                && localFile.isFile()) {
                // For example, an existing file /work/a.txt becomes /work; a path that does not
                // exist is kept as typed.
                localFile = PlatformManager.fileFromLocalPath(localFile.getParent());
            }
        }
        else {
            localFile = null;
        }
        return localFile;
    }


    private String getFileString() {
        return fileTextField.getText();
    }


    /**
     * Returns one of the three policy constants placed in the box.
     */
    protected String getSelectedPolicy() {
        return (String) overwritePolicyBox.getSelectedItem();
    }
}
