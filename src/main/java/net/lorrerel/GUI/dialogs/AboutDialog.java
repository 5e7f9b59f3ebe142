/*
 * Shows a modal About box over a parent frame. The constructor first builds the component tree in
 * initComponents, then fills it in: the logo, a bold application name formatted with the operating
 * system name, the version text, and an HTML credits page loaded from a resource. The ESC key, the
 * OK button and the window close box each hide and dispose the dialog. Releasing the mouse over
 * the logo with Shift held opens a VersionDetailsDialog on top. pack and centering run last, so
 * the size and position reflect the filled-in text.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;

/**
 * An About dialog
 */
public class AboutDialog extends JDialog {
  /**
   * Field initializers run before the constructor body, so this title is already set when
   * initComponents passes it to setTitle.
   */
  private final String TITLE =
          Configuration.getInstance().getString("net.lorrerel.GUI.AboutDialog.title");
  /**
   * Used as a MessageFormat pattern with one argument, the os.name property; for example, a
   * pattern "X for {0}" on Linux yields "X for Linux".
   */
  private final String APP_NAME =
          Configuration.getInstance().getString("net.lorrerel.GUI.AboutDialog.appName");


  /**
   * Creates a new AboutDialog instance
   */
  public AboutDialog(Frame parent) {
    // The true flag makes the dialog modal, so a caller's setVisible(true) blocks until the dialog
    // is closed.
    super(parent, true);

    // This must come first: every later step in the constructor uses fields that only
    // initComponents creates, and would throw a NullPointerException without them.
    initComponents();

    // make sure the dialog is closed if the user presses ESC
    ActionListener closeAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
      }
    };
    ((JComponent)getContentPane()).registerKeyboardAction(
            closeAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

    // If the look and feel defines no "Application.logo" entry, getIcon returns null and the label
    // shows no image.
    logoLabel.setIcon(UIManager.getIcon("Application.logo"));
    logoLabel.addMouseListener(new MouseAdapter() {

      public void mouseReleased(MouseEvent e) {
        // Only a Shift-release opens the details; plain clicks on the logo do nothing.
        if (e.isShiftDown()) {
          // show details about external and internal versions
          VersionDetailsDialog detailsDialog = new VersionDetailsDialog(AboutDialog.this);
          detailsDialog.setVisible(true);
        }
      }
    });

    // Replaces the placeholder "Ok" set in initComponents with the localized button text.
    okButton.setText(GuiLocalization.getInstance().
            getString("net.lorrerel.GUI.UIManager.OkButtonText"));

    // set application name: take the operating system into consideration!
    appNameLabel.setText(MessageFormat.format(APP_NAME, new Object[] {System.getProperty("os.name")}));

    // make the application name bold
    Font oldFont = appNameLabel.getFont();
    // Keeps the current font family and size and changes only the style to bold.
    appNameLabel.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));

    // set the version number
    String versionText = GuiLocalization.getInstance()
            .formatMessage("net.lorrerel.GUI.AboutDialog.VersionPattern",
                           new Object[] {JXDKUtilities.getProductVersionCompleteString()});
    // In debug mode a localized suffix is appended to the formatted version string.
    if (Configuration.getInstance().isDebug()) {
      versionText += GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.AboutDialog.test.debug");
    }
    // versionLabel is a read-only JTextField, not a JLabel, so its text can still be selected and
    // copied.
    versionLabel.setText(versionText);

    // set the background of the text pane to be the same as the panel
    creditsPane.setBackground(mainPanel.getBackground());
    try {
      // Any exception while resolving or loading the page is caught, logged, and handled by hiding
      // the credits area; the dialog still opens.
      creditsPane.setPage(ResourceUtilities.getResourceURL("resources/html/about.html"));
    } catch (Exception ex) {
      Log.write(ex);

      // hide the components; there is nothing we can do
      scrollPane.setVisible(false);
      creditsPane.setVisible(false);
    }

    // Pressing Enter anywhere in the dialog activates OK.
    getRootPane().setDefaultButton(okButton);

    // pack must run before centering, because centerOnScreen positions the dialog using its final
    // size.
    pack();
    centerDialog();
  }


  /**
   * Centers the dialog on screen
   */
  private void centerDialog() {
    DialogUtilities.centerOnScreen(this);
  }


  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
  private void initComponents() {
    mainPanel = new JPanel();
    logoLabel = new JLabel();
    appNameLabel = new JLabel();
    versionLabel = new JTextField();
    scrollPane = new JScrollPane();
    creditsPane = new JTextPane();
    okButton = new JButton();

    setTitle(TITLE);
    setBackground(Color.white);
    setResizable(false);
    // A close request from the window frame goes through the same closeDialog path as the OK
    // button.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    mainPanel.setLayout(new GridBagLayout());

    // The credits pane later copies this background, so both show the same colour.
    mainPanel.setBackground(UIManager.getColor("Preview.mainPanelBackground"));
    logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    // A REMAINDER gridwidth ends the row, which stacks the components in one column: logo, name,
    // version, credits, then the button.
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
    mainPanel.add(logoLabel, gridBagConstraints1);

    appNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
    mainPanel.add(appNameLabel, gridBagConstraints1);

    // Together with the null border and transparency, these settings make the text field look like
    // a plain centered label.
    versionLabel.setEditable(false);
    versionLabel.setBorder(null);
    versionLabel.setOpaque(false);
    versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
    mainPanel.add(versionLabel, gridBagConstraints1);

    scrollPane.setBorder(null);
    // This preferred size is what pack uses for the credits area.
    scrollPane.setPreferredSize(new Dimension(500, 200));
    creditsPane.setEditable(false);
    scrollPane.setViewportView(creditsPane);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    // A RELATIVE gridheight makes this the next-to-last row, and weighty 1.0 gives it all the
    // extra vertical space.
    gridBagConstraints1.gridheight = GridBagConstraints.RELATIVE;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    gridBagConstraints1.insets = new Insets(10, 4, 4, 4);
    mainPanel.add(scrollPane, gridBagConstraints1);

    okButton.setText("Ok");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    gridBagConstraints1 = new GridBagConstraints();
    // With no fill or gridwidth set, the button keeps its natural size and is centered in the last
    // row.
    gridBagConstraints1.insets = new Insets(8, 4, 8, 4);
    mainPanel.add(okButton, gridBagConstraints1);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

  }
  // </editor-fold>

  /**
   * Handles the <code>ActionEvent</code> generated when the <code>okButton</code>
   * is pressed
   *
   * @param evt The <code>ActionEvent</code> to handle
   */
  private void okButtonActionPerformed(ActionEvent evt) {
    // Passes null because a button press carries no WindowEvent.
    closeDialog(null);
  }


  /**
   * Closes the dialog
   *
   * @param evt The <code>WindowEvent</code> that has occured, or <code>null</code>
   *   if the method is called as a result of pressing the OK button
   */
  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }


  // Variables declaration - do not modify
  private JLabel appNameLabel;
  private JTextPane creditsPane;
  private JLabel logoLabel;
  private JPanel mainPanel;
  private JButton okButton;
  private JScrollPane scrollPane;
  private JTextField versionLabel;
  // End of variables declaration

}
