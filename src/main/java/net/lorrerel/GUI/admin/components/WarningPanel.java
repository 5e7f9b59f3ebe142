package net.lorrerel.GUI.admin.components;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.util.SizedButtonFactory;

/**
 * Stand alone Panel used to display a warning.
 */
public class WarningPanel 
      extends JPanel
{
   private static final long serialVersionUID = 1L;
   private JButton actionButton;
   
   static final String PANEL_NAME = "admin.screen.warning.panel";
   
   static final String MESSAGE_PANEL_NAME = "admin.screen.warning.message.panel";
   
   static final String ACTION_BUTTON_NAME = "admin.screen.warning.action.button";
   
   static final String CANCEL_BUTTON_NAME = "admin.screen.warning.cancel.action.button";
   
   /**
    * Constructor.
    * @param message warning message (html content is allowed -- identifies start of where to embed with <html>)
    * @param action 
    *    the action which will get invoked if the user clicks on the warning button as well
    *    as determining the text label of the warning button and whether or not this
    *    panel will be displayed at all, by evaluating the enabled state of this action
    *    of the action.
    */
   public WarningPanel(String message, Action action)
   {
      this(message,action,null,false);
   }

   /**
    * Constructor.
    * @param message warning message (html content is allowed -- identifies start of where to embed with <html>)
    * @param action 
    *    the action which will get invoked if the user clicks on the warning button as well
    *    as determining the text label of the warning button and whether or not this
    *    panel will be displayed at all, by evaluating the enabled state of this action
    *    of the action.
    * @param cancelAction action to fire on cancel
    */
   public WarningPanel(String message, Action action, Action cancelAction)
   {
      this(message,action,cancelAction,false);
   }   

   /**
    * Constructor.
    * @param message warning message (html content is allowed -- identifies start of where to embed with <html>)
    * @param action 
    *    the action which will get invoked if the user clicks on the warning button as well
    *    as determining the text label of the warning button and whether or not this
    *    panel will be displayed at all, by evaluating the enabled state of this action
    *    of the action.
    * @param cancelAction action to fire on cancel
    * @param alwaysShow always show the warning.
    */
   public WarningPanel(String message, Action action, Action cancelAction, boolean alwaysShow)
   {
      super(new GridBagLayout());

      this.setName(PANEL_NAME);
      this.setLayout(new GridBagLayout());
      this.setBorder(BorderFactory.createLineBorder(UIManager.getColor("ErrorFrame.borderColor"),3));
      
      JLabel warningLabel = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
      GridBagConstraints gc = new GridBagConstraints();
      gc.anchor=GridBagConstraints.NORTHWEST;
      gc.insets=new Insets(20,20,20,20);
      // RELATIVE places the icon in the first cell and the message in the cell to its right.
      gc.gridx= GridBagConstraints.RELATIVE;
      gc.gridy= GridBagConstraints.RELATIVE;
      this.add(warningLabel,gc);
      
      gc.anchor=GridBagConstraints.NORTHWEST;
      gc.insets=new Insets(5,5,5,5);
      gc.fill=GridBagConstraints.BOTH;
      gc.weightx=1.0d;
     
      // A message must be non-null. For HTML, the six-character "<html>" tag is cut off and
      // replaced by a body prefix using the InfoTextField font. For example, "<html>Disk
      // <b>full</b>" is shown as prefix + "Disk <b>full</b>".
      if(message.startsWith("<html>"))
      {
         Font existingFont = UIManager.getFont("InfoTextField.font");
         String htmlLayoutPrefix = "<body leftmargin=0><font face=\""+ existingFont.getName() +"\" style=\"font-size: "+ existingFont.getSize() +"pt\">";
         JEditorPane messageText = new JEditorPane("text/html", "");
         messageText.setName(MESSAGE_PANEL_NAME);
         messageText.setEditable(false);
         messageText.setEnabled(true);
         messageText.setOpaque(false);
         messageText.setText(htmlLayoutPrefix + message.substring(6));
         
         this.add(messageText,gc);
      }
      else
      {
         InfoTextField  messageTextField = new InfoTextField(message, true);
         messageTextField.setName(MESSAGE_PANEL_NAME);
         this.add(messageTextField,gc);
      }
      
      // button row spans both columns
      gc.gridy=1;
      gc.gridwidth = 2;
      gc.anchor=GridBagConstraints.SOUTH;
      gc.weightx = 0.0d;
      gc.fill = GridBagConstraints.NONE;
      
      // With a cancel action, both buttons come from SizedButtonFactory and share one panel.
      // Without one, a plain JButton is created from the action.
      if ( cancelAction != null )
      {
         JPanel buttonPane = new JPanel();
         SizedButtonFactory bfactory = new SizedButtonFactory();
         actionButton = bfactory.createButton(action);
         actionButton.setName(ACTION_BUTTON_NAME);
         JButton buttonCancelButton = bfactory.createButton(cancelAction);
         buttonCancelButton.setName(CANCEL_BUTTON_NAME);
         buttonPane.add(actionButton);
         buttonPane.add(buttonCancelButton);
         this.add(buttonPane,gc);     
      }
      else
      {
         actionButton = new JButton(action);
         actionButton.setName(ACTION_BUTTON_NAME);
         this.add(actionButton,gc);
      }  

      // Unless alwaysShow is set, the panel is shown only while the action is enabled, and action
      // must be non-null. The listener reacts to every property change, not just "enabled". It
      // refers to this panel, so the panel stays reachable as long as the action is.
      if(!alwaysShow)
      {
         action.addPropertyChangeListener(new PropertyChangeListener(){
     
            public void propertyChange(PropertyChangeEvent evt) 
            {
               WarningPanel.this.setVisible(action.isEnabled());
            }
         });         
         
         // The listener only reports later changes, so the starting visibility is set here.
         this.setVisible(action.isEnabled());
      }
   }
   
   /**
    * JPanel does not pass the enabled state on to its children, so the action button is updated
    * here. The cancel button is not changed. The null check covers calls made before the
    * constructor assigns the button.
    */
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      if (this.actionButton != null)
         actionButton.setEnabled(enabled);
   }
}
