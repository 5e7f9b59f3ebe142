/*
 * Shows a message dialog with an icon and a read-only text area at the top, a vertical panel of
 * extra option components below it, and an OK button at the bottom right that hides and disposes
 * the window. Callers build it, then set the title, message, button text and icon through
 * setParameters and setDefaultIcon, optionally add option components, and finally show it. Each
 * change of the message or of the options runs autoSize again, so the window grows to fit its
 * content, and show packs and sizes it once more just before it is displayed.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;

public class InformationDialog
    extends JDialog
{
    private JPanel messagePanel;
    private JLabel picLabel;
    private JTextArea messageArea;
    private JPanel optionPanel;
    private JButton okButton;

    public InformationDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        this.initComponents();
        // The font comes from the look-and-feel's tree font and can only be set after
        // initComponents has created messageArea; pack then replaces the 400x100 starting size
        // with one that fits the content.
        messageArea.setFont(UIManager.getFont("Tree.font"));
        this.pack();
    }

    public InformationDialog(Dialog parent, boolean modal)
    {
        super(parent, modal);
        this.initComponents();
        messageArea.setFont(UIManager.getFont("Tree.font"));
        this.pack();
    }

    public void setParameters(String title, String message, String okButtonText)
    {
        this.setTitle(title);
        this.setMessage(message);
        this.setOkButtonText(okButtonText);
    }

    public void setIcon(Icon icon)
    {
        picLabel.setIcon(icon);
    }

    public void setOkButtonText(String text)
    {
        okButton.setText(text);
    }

    public void setMessage(String message)
    {
        messageArea.setText(message);
        this.autoSize();
    }

    /**
     * Only the four constants listed get an icon; any other value, such as
     * JOptionPane.PLAIN_MESSAGE, matches no case and leaves the current icon unchanged.
     */
    public void setDefaultIcon(int messageType)
    {
        switch(messageType)
        {
            case JOptionPane.INFORMATION_MESSAGE:
                this.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
                break;
            case JOptionPane.WARNING_MESSAGE:
                this.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
                break;
            case JOptionPane.ERROR_MESSAGE:
                this.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
                break;
            case JOptionPane.QUESTION_MESSAGE:
                this.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
                break;
        }
    }

    /**
     * Lays out the children first so the preferred size matches the current text and options, then
     * forces a minimum width of 400 and adds 10 pixels each way. For example, a preferred size of
     * 320x150 becomes 410x160, and 500x150 becomes 510x160. setSize still works even though the
     * dialog is not user-resizable.
     */
    private void autoSize()
    {
        this.doLayout();
        Dimension pSize = this.getPreferredSize();
        if(pSize.width < 400)
            pSize.width = 400;
        pSize.height += 10;
        pSize.width += 10;
        this.setSize(pSize);
        this.validate();
    }

    public void addOptionComponent(JComponent comp)
    {
        optionPanel.add(comp);
        this.autoSize();
    }

    /**
     * Does not call autoSize, so the window keeps its old size until the next setMessage,
     * addOptionComponent or show.
     */
    public void clearOptions()
    {
        optionPanel.removeAll();
    }

    private void initComponents()
    { //GEN-BEGIN:initComponents
        this.messagePanel = new JPanel();
        this.picLabel = new JLabel();
        this.messageArea = new JTextArea();
        this.optionPanel = new JPanel();
        this.okButton = new JButton();
        getContentPane().setLayout(new GridBagLayout());

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        this.messagePanel.setLayout(new GridBagLayout());

        this.messagePanel.setOpaque(false);
        // Inside messagePanel, picLabel sits in column 0 and messageArea in column 1; the text's
        // weightx of 1.0 against 0.1 gives it most of any extra width.
        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new Insets(8, 8, 0, 0);
        this.messagePanel.add(this.picLabel, gridBagConstraints1);

        this.messageArea.setEditable(false);
        this.messageArea.setFocusable(false);
        this.messageArea.setRequestFocusEnabled(false);
        this.messageArea.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(8, 5, 0, 0);
        this.messagePanel.add(this.messageArea, gridBagConstraints1);

        // The content pane holds messagePanel in row 0, optionPanel in row 1 column 0, and the OK
        // button in row 1 column 1, anchored to the south-east corner.
        GridBagConstraints gridBagConstraints2;
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 0.75;
        gridBagConstraints2.weighty = 0.9;
        getContentPane().add(this.messagePanel, gridBagConstraints2);

        this.optionPanel.setLayout(new BoxLayout(this.optionPanel,
                                                 BoxLayout.Y_AXIS));

        this.optionPanel.setOpaque(false);
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 0.75;
        gridBagConstraints2.weighty = 0.1;
        gridBagConstraints2.insets = new Insets(5, 15, 0, 0);
        getContentPane().add(this.optionPanel, gridBagConstraints2);

        // Sets the default localized caption, which setOkButtonText or setParameters can replace
        // later.
        okButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints3.weightx = 0.25;
        gridBagConstraints3.insets = new Insets(5, 0, 8, 8);
        getContentPane().add(okButton, gridBagConstraints3);

        // Places a 400x100 window in the middle of the screen, for example at (760, 490) on a
        // 1920x1080 screen. The later pack calls change only its size.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().
            getScreenSize();
        setBounds( (screenSize.width - 400) / 2,
                  (screenSize.height - 100) / 2, 400, 100);
    } //GEN-END:initComponents

    /**
     * Hiding the window first lets a modal show return; dispose then releases the window's native
     * resources.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {
        this.setVisible(false);
        this.dispose();
    }

    public void show()
    {
        // pack sizes the window to its content, and autoSize then applies the 400 minimum width
        // and the padding on top of that.
        this.pack();
        this.autoSize();
        super.show();
    }

}
