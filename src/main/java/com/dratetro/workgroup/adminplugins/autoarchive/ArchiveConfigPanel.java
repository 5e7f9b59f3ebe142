/*
 * Swing admin panel that edits archive settings held in an ArchiveAdminConfigPlugin.SettingsData
 * object. Construction builds four titled sections, stacked vertically, above an Apply button that
 * starts disabled. setData resets every widget, shows or hides sections by host type and feature
 * flags, then copies the object's values in; getData writes the widgets back into that same object
 * and returns it, so setData must come first. Each label is made through createLabel, which
 * records it, so that updateLabelSize, run last in initComponents, can give every label the
 * largest width and height measured.
 */
package com.dratetro.workgroup.adminplugins.autoarchive;

import com.dratetro.workgroup.adminplugins.ArchiveAdminConfigPlugin;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.common.Configuration;

public class ArchiveConfigPanel extends JPanel
{
    /**
     * Both flags are read once, when the class loads, with defaults false and true. setServerType
     * applies them after its host-type switch, so they override it: with tracking off both
     * host-list sections are hidden, and with tracking on but archive tracking off only the
     * archive-tracking list is hidden.
     */
    private final static boolean TRACKING_FEATURE_ENABLED = Configuration.getInstance().getBoolean("com.dratetro.workgroup.actions.UpdateMediaStatusAction.Feature.Tracking.enabled", false);
    private final static boolean TRACKING_ARCHIVE_FEATURE_ENABLED = Configuration.getInstance().getBoolean("com.dratetro.workgroup.actions.UpdateMediaStatusAction.Feature.ArchiveTracking.enabled", true);
    
	private JTextField hostnameTextBox;
    private JSpinner segmentTextBox;
    private JButton buttonApply;
    private JRadioButton allowDupButton;
    private JRadioButton notAllowDupButton;
    private JRadioButton allowMetadataButton;
    private JRadioButton notAllowMetadataButton;
    private JCheckBox bestEffortRestoreCheckBox;
       
    private Container archivePane;
    private Container archiveserverPane;
    private Container onlineSettingsPane;
    private Container archiveTrackingSettingsPane;
    
    /**
     * Running maximum of the preferred sizes of all labels made by createLabel, grown by
     * calcLabelWidth.
     */
    private Dimension labelSize = new Dimension(0, 0);
    private List<JLabel> labels = new ArrayList<>();
    /**
     * These hold host names as strings; getTrackingHosts casts each element back to String.
     */
    private DefaultListModel onlineSettingsModel;
    private DefaultListModel archiveSettingsModel;
    /**
     * Null until setData runs, and null again after setData(null); getData and the Add button's
     * check read it.
     */
    private ArchiveAdminConfigPlugin.SettingsData data = null;
    private final static String PREFIX = "com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.";

    public ArchiveConfigPanel()
    {
    	initComponents();
    }
    
    /**
     * The varargs form runs the message through formatMessage so arguments are filled in, as with
     * the duplicate-server error, which receives the typed name.
     */
    private String localizePrefix( String key, Object... arguments )
    {
    	return AdminLocalization.getInstance().formatMessage( PREFIX + key, arguments );
    }
    
    private String localizePrefix( String key )
    {
    	return AdminLocalization.getInstance().getString( PREFIX + key );
    }

    private String localize( String key )
    {
    	return AdminLocalization.getInstance().getString( key );
    }

    /**
     * Builds a titled section with a name field and Add button above a list and Remove button. The
     * list shows the given model directly, so Add and Remove change the caller's model, which
     * getData later reads through getTrackingHosts. initComponents calls it once for each of the
     * two host lists.
     */
    private Container createHostSettingsPane( final DefaultListModel settingsListModel, String settingsTitle, String settingHostNameLabel, String settingHostListLabel )
    {
    	JLabel listLabel = createLabel( settingHostListLabel );
    	final JList list = new JList() ;
    	// createPropertyLayout puts its focus listener on the scroll pane that wraps this list,
    	// not on the list, so the list needs its own listener to enable Apply when it gains focus.
    	list.addFocusListener( new GetFocusAdapter() );
        JScrollPane scroller = new NXNScrollPane( list );
    	JButton addButton = new JButton( localize( "net.lorrerel.GUI.UIManager.AddButtonText" ) );
    	JButton removeButton = new JButton( localize( "net.lorrerel.GUI.UIManager.RemoveButtonText" ) );
        JLabel label = createLabel( settingHostNameLabel );
        final JTextField serverNameField = new JTextField( 38 );
        ComponentLayout layout = new ComponentLayout( label, serverNameField );
    	ComponentLayout layout2 = new ComponentLayout( listLabel, scroller );
    	// false keeps labels flush left, because this pane adds its own 20-pixel left inset
    	// through the left constraints below.
    	JPanel inputPanel = createPropertyLayout( Collections.singletonList( layout ), false );
    	JPanel targetPanel = createPropertyLayout( Collections.singletonList( layout2 ), false );
    	list.setModel( settingsListModel );
    	
    	final DefaultListModel settingsListModelInner = settingsListModel;
        // Both buttons start disabled: the document listener enables Add while the field holds
        // text, and the selection listener enables Remove while a row is selected.
        addButton.setEnabled( false );
    	removeButton.setEnabled( false );
    	
    	addButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Three inputs are rejected: empty text, the current server name from data, and a
				// name already in the list. The server-name check needs data to have been set by
				// setData.
				String text = serverNameField.getText();
            	if ( text.length() == 0 )
            	{
    				ShowMessageDialogInvoker.handleException( new IllegalArgumentException( "invalid input" ) );
    				return;
            	}
            	if ( text.equalsIgnoreCase(  data.getServerName() ) )
            	{
            		ShowMessageDialogInvoker.handleException( new IllegalArgumentException( localizePrefix( "OnlineSettings.currentServerError")));
            		serverNameField.setText( "" );
            		return ;
            	}
            	// Case-insensitive duplicate check: with "srv01" in the list, typing "SRV01" shows
            	// the duplicate error and clears the field.
            	for ( int i = 0; i < settingsListModelInner.size(); i++ )
            	{
            		String server = settingsListModelInner.getElementAt( i ).toString();
            		if ( text.equalsIgnoreCase( server ) )
            		{
                		ShowMessageDialogInvoker.handleException( new IllegalArgumentException(                        		
                		localizePrefix( "OnlineSettings.dupplicatedServerError", text ) ) );
                		serverNameField.setText( "" );
                		return ;
            		}
            	}
            	// Text is stored exactly as typed, with no trimming or case change.
            	settingsListModelInner.addElement( text );
            	serverNameField.setText( "" );				
			}
		} );
    	
    	removeButton.addActionListener( new ActionListener()
		{
			
			@Override
			public void actionPerformed( ActionEvent e )
			{
            	// Removes each selected value by equality; removeElement drops only the first
            	// matching entry.
            	Object[] values = list.getSelectedValues();
            	for ( Object value : values )
            	{
            		settingsListModelInner.removeElement( value );
            	}
			}
		} );
    	
    	// Enter in the name field clicks Add, so keyboard entry goes through the same checks.
    	serverNameField.addActionListener( new ActionListener()
    	{
            @Override
            public void actionPerformed( ActionEvent e )
            {
                addButton.doClick();
            }
        } );
        
        // Each of the three document events recomputes the Add state from the current text length.
        serverNameField.getDocument().addDocumentListener( new DocumentListener()
        {
            private void updateButtons()
            {
                addButton.setEnabled( serverNameField.getText().length() > 0 );
            }

            @Override
            public void insertUpdate( DocumentEvent e )
            {
                updateButtons();
            }

            @Override
            public void removeUpdate( DocumentEvent e )
            {
                updateButtons();
            }

            @Override
            public void changedUpdate( DocumentEvent e )
            {
                updateButtons();
            }
        } );
        
        list.addListSelectionListener( new ListSelectionListener()
        {
			@Override
			public void valueChanged( ListSelectionEvent e )
			{
				 // getSelectedIndex is -1 when no row is selected, which disables Remove.
				 removeButton.setEnabled( list.getSelectedIndex() > -1 );
			}
		} );
        
       	// Left column holds the input and list panels and stretches horizontally; the right column
       	// uses REMAINDER, so each button ends a row. GridBagLayout keeps a copy of the constraints
       	// at each add, so changing left and right afterwards affects only the components added
       	// later.
       	GridBagConstraints left = new GridBagConstraints();
    	left.anchor = GridBagConstraints.NORTH;
    	left.fill = GridBagConstraints.HORIZONTAL;
    	left.weightx = 1.0;
    	left.insets = new Insets( 0, 20, 5, 5 );
    	GridBagConstraints right = new GridBagConstraints();
    	right.fill = GridBagConstraints.HORIZONTAL;
    	right.gridwidth = GridBagConstraints.REMAINDER;
    	right.insets = new Insets( 5, 20, 5, 5 );
    	JPanel content = new JPanel( new GridBagLayout() );        	
    	content.add( inputPanel, left );

    	// SOUTH lines Add up with the bottom of the name-field row; NORTH later puts Remove at the
    	// top of the list.
    	right.anchor = GridBagConstraints.SOUTH;
    	content.add( addButton, right );
    	// Only the list row gets fill BOTH and weighty 1, so it takes any extra height.
    	left.fill = GridBagConstraints.BOTH;
    	left.weighty = 1.0;
        content.add( targetPanel, left );
    	right.anchor = GridBagConstraints.NORTH;
    	content.add( removeButton, right );
        content.setBorder( createTitleBorder( settingsTitle, content.getBorder() ) );
    	return content;
    }


    /**
     * Builds the section with the archive host name field, the segment spinner and the best-effort
     * restore check box.
     */
    private Container createArchivePane()
    {
    	JLabel archiveHostLabel = createLabel( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.HostLabel" ) );
    	hostnameTextBox = new JTextField( 38 );
        JLabel seg = createLabel( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.archive.ArchiveConfigPanel.Segment" ) );
        // Default 8000, range 1 to 99999, step 1; resetInputFields puts 8000 back. Built from int
        // arguments, the model yields Integer values, which getData casts to.
        segmentTextBox = new JSpinner( new SpinnerNumberModel( 8000, 1, 99999, 1 ) );
        // Any value change enables Apply, including a value set by code.
        segmentTextBox.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( ChangeEvent e )
			{
                setApplyEnabled( true );
			}
		} );
 		String title = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.Archive.borderText");
        ComponentLayout layoutComp = new ComponentLayout( seg, segmentTextBox );
        // Keeps the spinner at its preferred width instead of stretching across the value column.
        layoutComp.setFillHorizontal( false );
        JLabel bestEffortlabel = createLabel( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.archive.ArchiveConfigPanel.BestEffortLabel" ) );
        bestEffortRestoreCheckBox = new JCheckBox();
        ComponentLayout layoutCompBestEffort = new ComponentLayout( bestEffortlabel, bestEffortRestoreCheckBox );
        layoutComp.setFillHorizontal( false );
        List<ComponentLayout> layout = new ArrayList<>();
        layout.add( new ComponentLayout( archiveHostLabel, hostnameTextBox ) );
        layout.add( layoutComp );
        layout.add( layoutCompBestEffort );
        return createSection( title, layout );
    }
    
    /**
     * Builds the section with the duplicate-file and metadata-archive choices, each an
     * Allow/Not-allow pair of radio buttons.
     */
    private Container createArchiveServerPane()
    {
    	JLabel allowDupLbl = createLabel( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.AllowDuplicate" ) );
    	allowDupButton = new JRadioButton( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.Allow" ) );
    	notAllowDupButton = new JRadioButton( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.NotAllow" ) );
    	// A ButtonGroup lets at most one button of each pair be selected; resetInputFields selects
    	// the Not-allow button of each.
    	ButtonGroup group1 = new ButtonGroup();
    	group1.add( notAllowDupButton );
    	group1.add( allowDupButton );
    	
    	JLabel allowDupMetadataLbl = createLabel( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.AllowDuplicateMetadataLabel" ) );
    	allowMetadataButton = new JRadioButton( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.AllowMetadataButton" ) );
    	notAllowMetadataButton = new JRadioButton( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.NotAllowMetadataButton" ) );
      	ButtonGroup group2 = new ButtonGroup();
    	group2.add( notAllowMetadataButton );
    	group2.add( allowMetadataButton );
        String title = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.autoarchive.ArchiveConfigPanel.Archive.borderText");
        List<ComponentLayout> layout = new ArrayList<>();
        // Two value components make createPropertyLayout put both buttons side by side in a
        // one-row sub-panel.
        layout.add( new ComponentLayout( allowDupLbl, allowDupButton, notAllowDupButton ) );
        layout.add( new ComponentLayout( allowDupMetadataLbl, allowMetadataButton, notAllowMetadataButton ) );

        return createSection( title, layout );
    }

    /**
     * The list models are created before the host panes that show them. Sections stack top to
     * bottom as online hosts, archive-tracking hosts, archive server, archive. updateLabelSize
     * runs last, after every createLabel call has fed labelSize.
     */
    public void initComponents()
    {
        setLayout(new BorderLayout());

        JPanel content = new JPanel(new VerticalFlowLayout());
        content.setBorder( BorderFactory.createEmptyBorder(20, 10, 20, 10));

        archivePane = createArchivePane();
        archiveserverPane = createArchiveServerPane();
        
    	onlineSettingsModel = new DefaultListModel();
        onlineSettingsPane = createHostSettingsPane( onlineSettingsModel, localizePrefix( "OnlineSettingsTitle" ), localizePrefix( "OnlineHostLabel" ), localizePrefix( "OnlineListHostLabel" ) );
    	archiveSettingsModel = new DefaultListModel();
        // Both host panes use the same label keys; only the title differs.
        archiveTrackingSettingsPane = createHostSettingsPane( archiveSettingsModel, localizePrefix( "ArchiveSettingsTitle" ), localizePrefix( "OnlineHostLabel" ), localizePrefix( "OnlineListHostLabel" ) );

        content.add(onlineSettingsPane);
        content.add(archiveTrackingSettingsPane);
        content.add(archiveserverPane);
        content.add(archivePane);

        buttonApply = new JButton( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.Apply" ) );
        buttonApply.setToolTipText( AdminLocalization.getInstance().getString( "com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.ApplyTooltip" ) );
        buttonApply.setEnabled( false );

        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 20, 20, 4, 20 ) );
        buttonPanel.add( buttonApply );

        add( content );        
        add( buttonPanel, BorderLayout.SOUTH );
        
        updateLabelSize();
    }
    
    /**
     * Focus on an editor enables Apply and makes it the root pane's default button.
     * createPropertyLayout attaches it to value components, and createHostSettingsPane to its
     * list.
     */
    private class GetFocusAdapter extends FocusAdapter
    {
	    @Override
		public void focusGained( FocusEvent evt )
	    {
	        setApplyEnabled( true );
	        getRootPane().setDefaultButton( buttonApply );
	    }
	}
    
    /**
     * setAction configures the button from the action's own properties, including its enabled
     * state, so the button is disabled again afterwards until an edit enables it.
     */
    public void setApplyAction( AbstractAction actions ) 
    {
        buttonApply.setAction( actions );
        buttonApply.setEnabled( false );
    }

    public void setApplyEnabled( boolean flag ) 
    {
        buttonApply.setEnabled( flag );
    }        
    
    /**
     * Puts every widget back to its default: empty host name, segment 8000, empty host lists, both
     * Not-allow buttons, best-effort unchecked.
     */
    public void resetInputFields()
    {
        hostnameTextBox.setText( "" );
        segmentTextBox.setValue( 8000 );
        onlineSettingsModel.clear();
        archiveSettingsModel.clear();
        notAllowMetadataButton.setSelected( true );
        notAllowDupButton.setSelected( true );
        bestEffortRestoreCheckBox.setSelected( false );
    }
    
    /**
     * Writes the widget state into the object given to setData and returns that same object. The
     * assert only checks when assertions are enabled. Each boolean is true only when its Allow
     * button is selected.
     */
    public ArchiveAdminConfigPlugin.SettingsData getData()
    {
    	assert( data != null );
        data.setArchiveHostName( hostnameTextBox.getText() );
        Integer seq = (Integer)segmentTextBox.getValue();
        data.setArchiveSegment( seq );
        boolean bestEffortRestore = bestEffortRestoreCheckBox.isSelected();
        data.setBestEffortRestore( bestEffortRestore );
        data.setOnlineHostNames( getTrackingHosts( onlineSettingsModel ) );
        data.setArchiveTrackingHostNames( getTrackingHosts( archiveSettingsModel ) );
        data.setAllowDuplicateMediaFiles( allowDupButton.isSelected() );
        data.setAllowMediadataArchive( allowMetadataButton.isSelected() );
    	return data;
    }

    /**
     * Used when setData receives null, so no section is shown.
     */
    private void hideAll()
    {
        archivePane.setVisible( false );
        archiveserverPane.setVisible( false );
        onlineSettingsPane.setVisible( false );
        archiveTrackingSettingsPane.setVisible( false );    	
    }

    /**
     * An ARCHIVE host hides the archive-host section and shows the duplicate and metadata choices;
     * an ONLINE host does the opposite. Any other type leaves visibility as it was. Example:
     * ONLINE with tracking on and archive tracking off leaves the archive section and online host
     * list visible and hides the other two.
     */
    private void setServerType( HostType type )
    {
    	switch (type)
        {
        	case ARCHIVE:
        		archivePane.setVisible( false );
        		archiveserverPane.setVisible( true );
        		onlineSettingsPane.setVisible( true );
        		archiveTrackingSettingsPane.setVisible( true );
        		break;
        	case ONLINE:
        		archivePane.setVisible( true );
        		archiveserverPane.setVisible( false );
        		onlineSettingsPane.setVisible( true );
        		archiveTrackingSettingsPane.setVisible( true );
        		break;            		
        	default:
        		break;
        }
    	
    	if ( ! TRACKING_FEATURE_ENABLED)
    	{
    		onlineSettingsPane.setVisible( false );
    		archiveTrackingSettingsPane.setVisible( false );
    	}
    	else if ( ! TRACKING_ARCHIVE_FEATURE_ENABLED)
    	{
    		archiveTrackingSettingsPane.setVisible( false );
    	}
        // Visibility changes alter the layout, so the panel is revalidated and repainted.
        revalidate();
        repaint();
    	
    	
    }
    
    /**
     * Resetting first clears values left by the previous data, also when null arrives. The reset
     * also matters for the radio pairs: setSelected(false) on an Allow button leaves its group
     * unchanged, so a false value keeps the Not-allow button that the reset selected.
     */
    public void setData( ArchiveAdminConfigPlugin.SettingsData data )
    {        
    	this.data = data;
    	resetInputFields();
    	if ( data == null )
    	{
    		hideAll();
    		return ;
    	}
    	
    	setServerType( data.getCurrentHostType() );
        
        hostnameTextBox.setText( data.getArchiveHostName() );
        segmentTextBox.setValue( data.getArchiveSegment() );
        bestEffortRestoreCheckBox.setSelected( data.isBestEffortRestore() );
        setTrackingHosts( onlineSettingsModel, data.getOnlineHostNames() );
        setTrackingHosts( archiveSettingsModel, data.getArchiveTrackingHostNames() );
        allowMetadataButton.setSelected( data.isAllowMediadataArchive() );
        allowDupButton.setSelected( data.isAllowDuplicateMediaFiles() );
    }
    
    /**
     * Replaces the model's contents with the given names in order; hosts must not be null, since
     * the loop iterates it.
     */
    private void setTrackingHosts( DefaultListModel settingsModel, List<String> hosts )
    {
    	settingsModel.clear();
    	for ( String host : hosts ) settingsModel.addElement( host );	
    }
    
    /**
     * Copies the model into a new list, so the caller's list does not share storage with the
     * model.
     */
    private List<String> getTrackingHosts( DefaultListModel settingsModel )
    {
    	List<String> list = new ArrayList<>();
    	for ( int i = 0; i < settingsModel.size(); i++ )
    	{
    		list.add( (String) settingsModel.get( i ) );
    	}
    	return list;
    }
    
    /**
     * Each ComponentLayout becomes one row: its label in the first column and its values in a
     * second column that ends the row. A single value is added directly and receives the focus
     * listener; several values go side by side in a sub-panel. For a scroll pane inside that
     * sub-panel, the listener goes on the viewed component.
     */
    private JPanel createPropertyLayout( List<ComponentLayout> components, boolean leftRightInsets )
    {
    	// With leftRightInsets true the label column is indented 20 pixels (createSection); false
    	// gives no indent (host panes).
    	Insets leftInsets = new Insets( 10, leftRightInsets ? 20 : 0, 0, 0 );
    	Insets rightInsets =  new Insets( 10, 10, 0, 0 );
    	
    	JPanel panel = new JPanel();
    	panel.setLayout( new GridBagLayout() );
    	GridBagConstraints labelConstrains = new GridBagConstraints();
    	labelConstrains.fill = GridBagConstraints.HORIZONTAL;
    	labelConstrains.anchor = GridBagConstraints.NORTHWEST;
    	labelConstrains.insets = leftInsets;
    	GridBagConstraints valueConstrains = new GridBagConstraints();
    	valueConstrains.fill = GridBagConstraints.HORIZONTAL;
    	valueConstrains.insets = rightInsets;
    	valueConstrains.weightx = 1.0;
    	valueConstrains.gridwidth = GridBagConstraints.REMAINDER;
    	valueConstrains.anchor = GridBagConstraints.NORTHWEST;
    	FocusListener focusAdapter = new GetFocusAdapter();
    	
    	for ( ComponentLayout layout : components )
    	{
    		panel.add( layout.getLabel(), labelConstrains );
    		List<Component> comps = layout.getValues();
    		if ( comps.size() == 1 )
    		{
    			// A lone scroll pane gets weighty 1 and spans the remaining rows, so the list
    			// takes any extra height.
    			if ( comps.get( 0 ) instanceof JScrollPane )
    			{
    				valueConstrains.weighty = 1;
    				valueConstrains.gridheight = GridBagConstraints.REMAINDER;
    			}
    			
    			valueConstrains.fill = layout.isFillHorizontal() ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
    			comps.get( 0 ).addFocusListener( focusAdapter );
        		panel.add( comps.get( 0 ), valueConstrains );
    		}
    		else
    		{
    			// One row with a column count that GridLayout ignores when rows is non-zero; the
    			// number of columns follows the number of components.
    			JPanel subPanel = new JPanel( new GridLayout( 1, -1 ) );
    			for ( Component comp : comps )
    			{
    				if ( comp instanceof JScrollPane )
    				{
    					((JScrollPane)comp).getViewport().getView().addFocusListener( focusAdapter );
    				}
    				else
    				{
    					comp.addFocusListener( focusAdapter );
    				}
    	    		subPanel.add( comp );
    			}
        		panel.add( subPanel, valueConstrains );
    		}
    	}
    	return panel;
    }
    
    /**
     * Each section is its own GridBag panel, so giving every label the same preferred and minimum
     * size lines up the value columns across sections. Example: labels 80, 120 and 95 pixels wide
     * all get 120.
     */
    private void updateLabelSize()
    {
    	for ( JComponent comp : labels )
    	{
        	comp.setPreferredSize( labelSize );
        	comp.setMinimumSize( labelSize );
    	}
    }

    private JLabel createLabel( String text )
    {
    	JLabel label = new JLabel( text );
    	calcLabelWidth( label );
    	labels.add( label );
    	return label;
    }
    
    /**
     * Widens and heightens labelSize in place to cover this label's preferred size.
     */
    private void calcLabelWidth( JLabel label )
    {
    	Dimension size = label.getPreferredSize();
    	labelSize.width = Math.max( labelSize.width, size.width );
    	labelSize.height = Math.max( labelSize.height, size.height );
    }
    
    /**
     * Nests a titled border, then 5 pixels of empty padding, then the component's existing border,
     * from the outside in.
     */
    private Border createTitleBorder( String title, Border original )
    {
        return BorderFactory.createCompoundBorder(
        			BorderFactory.createCompoundBorder(
        				BorderFactory.createTitledBorder( title ),
        				BorderFactory.createEmptyBorder( 5, 5, 5, 5)
        			),
        			original
        		);        	
    }

    /**
     * Turns the rows into an indented property panel and frames it with a titled border.
     */
    private Container createSection( String title, List<ComponentLayout> components )
    {
    	JPanel panel = createPropertyLayout( components, true );
        panel.setBorder( createTitleBorder( title, panel.getBorder() ) );
        return panel;
    }
    

	/**
	 * One layout row: a label, one or more value components in a mutable list that add can extend,
	 * and a flag for whether a single value stretches horizontally, which is true by default.
	 */
	class ComponentLayout
	{
        private Component label;
        private List<Component> values = new ArrayList<>();
        private boolean fillHorizontal = true;
        
        public ComponentLayout( Component label, Component... comps )
        {
        	this.label = label;
        	List<Component> intenral = Arrays.asList( comps );
        	values.addAll( intenral );
        }
        
    	public boolean isFillHorizontal()
		{
			return fillHorizontal;
		}

		public void setFillHorizontal( boolean fillHorizontal )
		{
			this.fillHorizontal = fillHorizontal;
		}
        
        public void add( Component... comp )
        {
        	values.addAll( Arrays.asList( comp ) );
        }
        
        public Component getLabel()
        {
        	return label;
        }
        
        public List<Component> getValues()
        {
        	return values;
        }

	}
}
