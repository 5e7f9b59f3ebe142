package net.lorrerel.GUI.print;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lorrerel.GUI.GuiLocalization;

/**
 * Asks for the (one-based) number of the page to show; 0 when the dialog is cancelled or the
 * input is no number.
 */
public class GoToPageDialog extends JDialog {

    private final JTextField pageField = new JTextField(6);

    private int pageNumber;

    public GoToPageDialog(Window owner, String title, boolean modal) {
        super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        JPanel input = new JPanel(new FlowLayout(FlowLayout.LEFT));
        input.add(new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.print.GoToPageDialog.Page")));
        input.add(pageField);
        JButton ok = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText"));
        JButton cancel = new JButton(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        ok.addActionListener(e -> {
            try {
                pageNumber = Integer.parseInt(pageField.getText().trim());
            }
            catch (NumberFormatException ex) {
                pageNumber = 0;
            }
            dispose();
        });
        cancel.addActionListener(e -> {
            pageNumber = 0;
            dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getRootPane().setDefaultButton(ok);
        getContentPane().add(input, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
