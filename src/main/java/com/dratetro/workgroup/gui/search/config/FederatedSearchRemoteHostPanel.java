/*
 * Builds the form for adding a plugin-based search host, with a plugin combo box filled from
 * RemoteSearchPlugin classes that PluginLoader supplies, a server name and a nickname. If no
 * plugin instance loads, the combo box shows a placeholder and all three inputs are disabled, so
 * checkInputFields stays false. createHostItem reads the inputs on the calling thread. An
 * AdminSwingWorker then adds the host built by createHost to the model, saves it or reports a
 * duplicate, and clears the fields when finished. Every edit calls mainPanel.updateButtons, and
 * Enter in the nickname field calls mainPanel.addAndCreateHostItem.
 */
package com.dratetro.workgroup.gui.search.config;

import com.dratetro.extensions.workgroup.federatedsearch.RemoteSearchPlugin;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;
import com.dratetro.workgroup.gui.search.RemoteHostListPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.PluginLoader;

/**
 * Panel to add remote search hosts for plugin-based search.
 * 
 * 
 */
public final class FederatedSearchRemoteHostPanel
		extends JPanel
		implements CreateHostItemSupport {

    private static final Logger LOG = Logger.getLogger(
    	FederatedSearchRemoteHostPanel.class.getName());

    /**
     * Holds RemoteSearchPlugin instances, or only the NO_PLUGINS string when none could be loaded.
     */
    private final JComboBox                eaPlugins;
    private final JTextField                eaServerName;
    private final JTextField                nickName;
    private final CreateHostParam mainPanel;


    /**
     * The localized placeholder is looked up once, when the class is initialized.
     */
    private static String NO_PLUGINS = GuiLocalization.getInstance().getString(
        "com.dratetro.workgroup.gui.search.RemoteHostListPanel.NO_PLUGINS");

    public FederatedSearchRemoteHostPanel(final CreateHostParam mainPanel) {
    	
    	// mainPanel is checked here because the listeners and every later action depend on it.
    	if (mainPanel == null) {
    		throw new NullPointerException("mainPanel");
    	}
    	this.mainPanel = mainPanel;
    	
        // A single listener instance is shared by both text fields, and any edit refreshes the OK
        // button.
        final DocumentListener buttonUpdateDocListener =
            new UpdateButtonsDocListener(this.mainPanel);

        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        eaPlugins = new JComboBox(model);
        // The renderer shows a plugin's getName() instead of its toString(). Any other value, such
        // as the NO_PLUGINS string, is rendered unchanged.
        eaPlugins.setRenderer(new DefaultListCellRenderer() {
        	public Component getListCellRendererComponent(JList list, 
    			Object value, int index, boolean isSelected, boolean cellHasFocus) {
	            if (value instanceof RemoteSearchPlugin) {
	                value = ((RemoteSearchPlugin)value).getName();
	            }
	            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		    }
        });
        eaServerName = new JTextField(10);
        eaServerName.getDocument().addDocumentListener(buttonUpdateDocListener);

        nickName = new JTextField(10);
        nickName.getDocument().addDocumentListener(buttonUpdateDocListener);
        nickName.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent event) {
		            mainPanel.addAndCreateHostItem();
		        }
		    });

    	JLabel pluginLabel = new JLabel(GuiLocalization.getInstance().getString(
    		"com.dratetro.workgroup.gui.search.RemoteHostListPanel.pluginLabel"));
   		AbstractAdminScreen.setFixedPreferredWidth(pluginLabel);
        pluginLabel.setLabelFor(eaPlugins);
        
    	JLabel nameLabel = new JLabel(GuiLocalization.getInstance().getString(
    		"com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.HostnameLabel"));
   		AbstractAdminScreen.setFixedPreferredWidth(nameLabel);
        nameLabel.setLabelFor(eaServerName);
        
    	JLabel nickNameLabel = new JLabel(GuiLocalization.getInstance().getString(
    		"com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.NicknameLabel"));
   		AbstractAdminScreen.setFixedPreferredWidth(nickNameLabel);
        nickNameLabel.setLabelFor(nickName);
        
        // The children are added in label/field pairs, so makeCompactGrid puts plugin, host name
        // and nickname on three rows.
        add(pluginLabel);
        add(eaPlugins);
        add(nameLabel);
        add(eaServerName);
        add(nickNameLabel);
        add(nickName);

        // The layout is set after the children are added but before makeCompactGrid, which needs a
        // SpringLayout on the container.
        setLayout(new SpringLayout());
        SpringUtilities.makeCompactGrid(this,
            3, 2, // 3 rows, 2 cols
            0, 0, // initX, initY
            AbstractAdminScreen.STANDARD_COMPONENT_INSET.left, AbstractAdminScreen.STANDARD_COMPONENT_INSET.top); // xPad, yPad

        loadPlugins(model);
        // The model is empty when the loader returns no classes or when every instantiation
        // failed.
        if (model.getSize() == 0) {
            model.addElement(NO_PLUGINS);
            eaPlugins.setEnabled(false);
            nickName.setEnabled(false);
            eaServerName.setEnabled(false);
        }
        // Selecting index 0 is valid here because the model holds at least one element, either the
        // first plugin or the placeholder.
        eaPlugins.setSelectedIndex(0);
    }
    
    public Component getComponent() {
    	return this;
    }
    
    public void notifySelection() {
    	// nothing to do
    }

    /**
     *  Loads the plugin list to the model.
     * 
     * @param model the model to add the plugin list to.
     */
    protected void loadPlugins(final DefaultComboBoxModel model) {
        final  List<Class<? extends RemoteSearchPlugin>> plugins = PluginLoader.getInstance().getPlugins(RemoteSearchPlugin.class);
        for (final Class<? extends RemoteSearchPlugin> clazz: plugins) {
            try {
                // Each plugin class is created through its no-argument constructor. A class that
                // fails is logged and shown to the user, and loading continues with the next
                // class, so a single bad plugin does not leave the list empty.
                RemoteSearchPlugin plugin = clazz.newInstance();
                model.addElement(plugin);
            } catch (IllegalAccessException exc) {
                LOG.log(Level.SEVERE, "", exc);
                ShowMessageDialogInvoker.handleException(this, exc);
            } catch (InstantiationException exc) {
                LOG.log(Level.SEVERE, "", exc);
                ShowMessageDialogInvoker.handleException(this, exc);
            }
        }
    }
    
    public boolean checkInputFields() {
        // Unlike the default panel, this form requires a nickname. A disabled plugin box, as in
        // the no-plugins case, always fails the check.
        return eaPlugins.isEnabled() && eaPlugins.getSelectedItem() != null
                && eaServerName.getText().trim().length() > 0 && nickName.getText().trim().length() > 0;
    }
	
	
    /**
     * Creates a host item.
     * 
     * @param hostName the name of the host.
     * @param pluginClass the class of the plugin.
     * @param nickName the nick name for the item.
     * @return the item.
     */
    protected RemoteHost createHost(final String hostName, String nickName, final Class pluginClass) {
        // The host records only the plugin's class name, along with the host name and nickname.
        return RemoteHostUtil.createPluginSearchHost(hostName, nickName, pluginClass.getName());
    }
    
	public void createHostItem() {
		// The class of the selected plugin instance identifies the plugin. This assumes
		// checkInputFields passed, so the selection is a plugin and not the placeholder.
		final Class pluginClass = eaPlugins.getSelectedItem().getClass();
    	final String hostName = eaServerName.getText().trim();
    	final String nickName = FederatedSearchRemoteHostPanel.this.nickName.getText().trim(); 		
    	// Falls back to the host name when the nickname is empty. Since checkInputFields requires
    	// a nonblank nickname, the fallback only applies when that check is skipped.
    	final String finalNickName = nickName != null && ! nickName.equals("") ? nickName : hostName;

        // The inputs are read above, before the worker starts, so the background code uses only
        // the captured final values and never reads the text fields itself.
        AdminSwingWorker createHostJob = new AdminSwingWorker("CreateRemoteHostItem", this, null) {
    		
            protected Object construct(ResponseHandler responseHandler) throws Exception {
                final RemoteHostModel model = mainPanel.getHostModel();
                final RemoteHost item = createHost(hostName, finalNickName, pluginClass);
                // addHost returning false leads to the entry-already-exists message, and the model
                // is not saved.
                final boolean added = model.addHost(item);

                if (added) {
                    model.saveModel();
                } else {
                    Object[] objects = new Object[0];
                    ShowMessageDialogInvoker.handleException(FederatedSearchRemoteHostPanel.this,
                        CommandFailedException.format(
                        GuiLocalization.getInstance(), "com.dratetro.workgroup.gui.search.RemoteHostListPanel.entryAlreadyExists", objects));
                }
                return added;
            }

            @Override
            public void finished() {
            	// Runs whether or not the host was added, so the form is cleared either way.
            	resetInputFields();
            }
        };
        
        createHostJob.start();
	}

	/**
	 * The model is reloaded and both text fields are cleared. The plugin selection is kept.
	 */
	public void resetInputFields() {
		mainPanel.reloadModel();
		FederatedSearchRemoteHostPanel.this.eaServerName.setText("");
		FederatedSearchRemoteHostPanel.this.nickName.setText("");		
	}

	public List<String> getLabels() {
		// Returns a one-element list holding the plugin type label, the same text as toString.
		return Arrays.asList(new String [] { RemoteHostListPanel.PLUGIN_TYPE_LABEL });
	}
	
    @Override
    public String toString() {
    	return RemoteHostListPanel.PLUGIN_TYPE_LABEL;
    }
}
