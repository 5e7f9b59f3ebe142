/*
 * Builds a modal dialog that shows runtime details as a two-column key/value tree table. The
 * sections are OS, Java, locale, product and modules, special folders, system properties, memory,
 * JNDI configuration and java.util.logging loggers. init gets its model from createData, which
 * calls each create*Tree builder in a fixed order and hangs every subtree under one root. Logger
 * rows keep the Logger object itself as the row value. A custom renderer turns that value into the
 * logger's own or inherited level, and a combo-box editor writes a newly chosen level straight
 * back to the Logger. JNDI and naming failures are logged and turned into error rows, so the
 * dialog still opens.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.basic.treetable.DefaultTreeTableModel;
import net.lorrerel.GUI.basic.treetable.DefaultTreeTableNode;
import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.table.TableBackgroundPainter;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.jndi.JNDIUtilities;
import net.lorrerel.common.module.Module;

/**
 * Package-private modal dialog whose whole content is built once, in the constructor, and is not
 * refreshed while it stays open.
 */
class VersionDetailsDialog extends JDialog {

	private static final Logger LOG = Logger.getLogger( VersionDetailsDialog.class.getName() );

	/**
	 * super(owner, true) makes the dialog modal. init ends with pack(), so the dialog already has
	 * its final size when it is placed relative to owner.
	 */
	public VersionDetailsDialog( Dialog owner ) {
		super( owner, true );
		init();
		DialogUtilities.setLocationRelativeTo( this, owner );
	}

	/**
	 * Wires the model, the editor, the renderer and the column widths, then packs. The editor and
	 * the renderer are anonymous classes that share the final local variables table and model.
	 */
	private void init() {
		JScrollPane scrollPane = new JScrollPane();
        // The override reports every cell as editable. Which cells can really be edited is decided
        // by the editor's isCellEditable further down, which only allows cells holding a Logger.
        DefaultTreeTableModel model = new DefaultTreeTableModel(
                createData(), 
                new Object[] { 
                    GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.init.model.key" ), 
                    GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.init.model.value" ) 
                } ) {
            @Override
            public boolean isCellEditable( Object node, int column ) {
                return true;
            }
        };
        setTitle( GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.init.title.versionDetails" ) );
        
		// settings for the dialog 
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );

		// AUTO_RESIZE_OFF keeps the preferred column widths set below. Long values such as the
		// class path then widen the table, and the scroll pane scrolls horizontally instead of the
		// text being squeezed.
		JTreeTable table = new JTreeTable( model );
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table.setRowSelectionAllowed( true );
		table.setShowGrid( false );
        // One editor instance serves every Object cell. editedLogger and editedRow carry the
        // logger being edited from getTableCellEditorComponent to stopCellEditing.
        table.setDefaultEditor( Object.class, new DefaultCellEditor( new JComboBox() ) {
            // The label is read once and the same String instance goes into every combo model.
            // That is why getSelectedLevel can detect it by reference.
            private final String inherit = 
                    GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createLogManagerTree.inherit" );
            // Stays null until a Logger cell is first opened. stopCellEditing only touches a
            // logger when this field is set.
            private Logger editedLogger;
            // Row of the logger being edited, used later to find its tree node. Before any edit it
            // is -1.
            private int editedRow = -1;
            @Override
            public boolean isCellEditable( EventObject anEvent ) {
                int row = table.getSelectedRow();
                int col = table.getSelectedColumn();
                if ( anEvent instanceof MouseEvent ) {
                    row = table.rowAtPoint( ( ( MouseEvent ) anEvent ).getPoint() );
                    col = table.columnAtPoint( ( ( MouseEvent ) anEvent ).getPoint() );
                }
                // Editing is decided by the clicked cell for mouse events and by the selected cell
                // otherwise, and only cells holding a Logger can open the level combo box; every other cell
                // stays read-only even though the model allows editing everywhere.
                return super.isCellEditable( anEvent ) && row >= 0 && col >= 0 && table.getValueAt( row, col ) instanceof Logger;
            }
            @Override
            public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
                // The superclass returns the single JComboBox passed to the constructor, so the
                // same component is reconfigured for every edit.
                @SuppressWarnings( "unchecked" ) JComboBox component = ( JComboBox ) super.getTableCellEditorComponent( table, value, isSelected, row, column );
                if ( value instanceof Logger ) {
                    editedLogger = ( Logger ) value;
                    editedRow = row;
                    // A fresh model is set on each edit. The first entry, the inherit label,
                    // stands for "no own level"; the Level constants follow from ALL to OFF.
                    component.setModel( new DefaultComboBoxModel( new Object[] { 
                        inherit, Level.ALL, Level.FINEST, Level.FINER, Level.FINE, Level.CONFIG, Level.INFO, 
                        Level.WARNING, Level.SEVERE, Level.OFF } ) );
                    // The combo is preselected with the level that is in effect, not the logger's
                    // own level. For example, a logger with no level under a root set to INFO
                    // opens with INFO selected, not with inherit.
                    component.setSelectedItem( getEffectiveLevel( editedLogger ) );
                }
                return component;
            }
            @Override
            public boolean stopCellEditing() {
                // set the new level
                if ( editedLogger != null ) {
                    // Choosing the inherit entry gives null, so setLevel(null) makes the logger
                    // fall back to its parents' level.
                    Level newLevel = getSelectedLevel();
                    // The logger and the tree are only touched when the chosen level differs from
                    // the logger's own level.
                    if ( editedLogger.getLevel() != newLevel ) {
                        editedLogger.setLevel( newLevel );
                        // update the tree
                        TreePath path = table.getTree().getPathForRow( editedRow );
                        if ( path != null ) {
                            model.nodeStructureChanged( ( TreeNode ) path.getLastPathComponent() );
                        }
                    }
                }
                
                // The logger has already been updated at this point; the superclass then commits
                // the combo value and ends editing.
                return super.stopCellEditing();
            }
            // Turns the combo value into a Level: the inherit label gives null and any other entry
            // is cast to Level.
            private Level getSelectedLevel() {
                Object level = getCellEditorValue();
                if ( level == inherit ) {
                    level = null;
                }
                return ( Level ) level;
            }
        } );
        // Cells holding a Logger show its level text instead of the logger's toString. All other
        // values keep the default rendering, and a null value shows as empty text.
        table.setDefaultRenderer( Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
                Component renderer = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                if ( value instanceof Logger ) {
                    Logger logger = ( Logger ) value;
                    setText( getLevelString( logger ) );
                }
                return renderer;
            }
        } );

		// optimal width
		table.getColumnModel().getColumn( 0 ).setPreferredWidth( 150 );
		table.getColumnModel().getColumn( 1 ).setPreferredWidth( 300 );		
		
		// paint support
		TableBackgroundPainter.assign( scrollPane, table );		
		getContentPane().add( scrollPane, BorderLayout.CENTER );

		// Sizes the dialog to the preferred size of the scroll pane and table.
		pack();
	}
	
	/**
	 * Create the data for the dialog. 
	 * 
	 * @return The root node for the treetable control. 
	 */
	private DefaultTreeTableNode createData() {
		// the root node 
		DefaultTreeTableNode root = new DefaultTreeTableNode( new Object[] { "Details", null } );
		// os tree 
		root.add( createOSTree() );

		// java tree 
		root.add( createJavaTree() );
		
		// locale tree 
		root.add( createLocaleTree() );
		
		// product tree 
		root.add( createProductTree() );
		
		// environment tree 
		root.add( createEnvTree() );

		// system properties 		
		root.add( createSystemTree() );
		
		// memory 		
		root.add( createMemoryTree() );	
        
        // configuration 		
        root.add( createConfigTree() );	

        // log details 
        root.add( createLoggerTree() );
		
		// The order of the add calls above sets the order of the top-level sections. The root
		// label "Details" is the only node label here that is not localized.
		return root;
	}
	
	/**
	 * Create the node with all os information. 
	 * 
	 * @return The os node complete with children. 
	 */
	private DefaultTreeTableNode createOSTree() {
		// The os node 
		DefaultTreeTableNode osNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.osnode.name" ), null } );
		// the name of the os 
		DefaultTreeTableNode childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.name" ), System.getProperty( "os.name" ) } );
		// System.getProperty returns null for an unset key, for example a missing
		// sun.os.patch.level. Such a row then has a null value and renders empty.
		osNode.add( childNode );
		// the version of the os 
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.version" ), System.getProperty( "os.version" ) } );
		osNode.add( childNode );
		// patchlevel 
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.patchLevel" ), System.getProperty( "sun.os.patch.level" ) } );
		osNode.add( childNode );
		// create architecture 
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.architecture" ), System.getProperty( "os.arch" ) } );
		osNode.add( childNode );
		// Four leaf rows: name, version, patch level and architecture.
		return osNode;
	}	
	
	/**
	 * Create the locale tree. 
	 * 
	 * @return The locale tree. 
	 */
	private DefaultTreeTableNode createLocaleTree() {
		// Country, language and file encoding come from the user.country, user.language and
		// file.encoding system properties.
		DefaultTreeTableNode localeNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createLocaleTree.locale" ), null } );
		DefaultTreeTableNode childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createLocaleTree.country" ), System.getProperty( "user.country" ) } );
		localeNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createLocaleTree.language" ), System.getProperty( "user.language" ) } );
		localeNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createLocaleTree.fileEncoding" ), System.getProperty( "file.encoding" ) } );
		localeNode.add( childNode );
		return localeNode;
	}	
	
	/**
	 * Create the java node. 
	 * 
	 * @return The java tree node. 
	 */
	private DefaultTreeTableNode createJavaTree() {
		DefaultTreeTableNode javaNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createJavaTree.java" ), null } );
		DefaultTreeTableNode childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createJavaTree.runtime" ), System.getProperty( "java.runtime.name" ) } );
		javaNode.add( childNode );
		// Reuses the OS tree's localized "version" label rather than a key of its own.
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.version" ), System.getProperty( "java.version" ) } );
		javaNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createJavaTree.vendor" ), System.getProperty( "java.vendor" ) } );
		javaNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createJavaTree.vendorURL" ), System.getProperty( "java.vendor.url" ) } );
		javaNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createJavaTree.classPath" ), System.getProperty( "java.class.path" ) } );
		javaNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createJavaTree.libraryPath" ), System.getProperty( "java.library.path" ) } );
		javaNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createJavaTree.home" ), System.getProperty( "java.home" ) } );
		javaNode.add( childNode );
		// Paths such as the class path and the library path appear as one unsplit string each.
		return javaNode;
	}	
	
	/**
	 * Create the memory node. 
	 * 
	 * @return The memory subtree. 
	 */
	private DefaultTreeTableNode createMemoryTree() {
		DefaultTreeTableNode memNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createMemoryTree.memory" ), null } );
		// The three memory figures are snapshots taken when the dialog is built and are not
		// updated later. maxMemory returns Long.MAX_VALUE when the heap has no limit.
		DefaultTreeTableNode childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createMemoryTree.maxHeapSize" ), StringUtilities.convertToOptimalFileSize( Runtime.getRuntime().maxMemory() ) } );
		memNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createMemoryTree.freeMemory" ), StringUtilities.convertToOptimalFileSize( Runtime.getRuntime().freeMemory() ) } );
		memNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createMemoryTree.totalMemory" ), StringUtilities.convertToOptimalFileSize( Runtime.getRuntime().totalMemory() ) } );
		memNode.add( childNode );
		return memNode;
	}
	
	/**
	 * Create the product node. 
	 * 
	 * @return The product node. 
	 */
	private DefaultTreeTableNode createProductTree() {
		DefaultTreeTableNode productNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createProductTree.product" ), null } );
		// Reuses the OS tree's "name" and "version" labels for the product rows.
		DefaultTreeTableNode childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.name" ), JXDKUtilities.getProductName() } );
		productNode.add( childNode );
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.version" ), JXDKUtilities.getProductVersionCompleteString() } );
		productNode.add( childNode );	
		childNode = new DefaultTreeTableNode( new Object[] { 
                GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createProductTree.JMDKVersion" ), JXDKUtilities.getJMDKVersion() } );
		productNode.add( childNode );	
		// The home row reuses the Java home label, but its value is the client directory from
		// PluginLoader.
		childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createJavaTree.home" ), PluginLoader.getClientDir() } );
		productNode.add( childNode );	
		DefaultTreeTableNode modulesNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createProductTree.modules" ), null } );
		List<Module> modules = PluginLoader.getInstance().getModules();
		// An empty module list gives a single "None" row, so the Modules branch never appears
		// without children.
		if ( modules.isEmpty() ) {
			childNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.MergeDialog.DisplayName.None" ), null } );
			modulesNode.add( childNode );	
		}
		else {
			for ( Module module : modules ) {
				// Each module becomes a branch named after the module, with three leaves: file,
				// description and version.
				DefaultTreeTableNode moduleNode = new DefaultTreeTableNode( new Object[] { module.getName(), null } );
				moduleNode.add( new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.FileMenu.Label" ), module.getFile() } ) );
				moduleNode.add( new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.PropertiesDialog.DescriptionAndKeywords.short" ), module.getDescription() } ) );
				moduleNode.add( new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createOSTree.version" ), module.getVersion() } ) );
				modulesNode.add( moduleNode );	
			}
		}
		productNode.add( modulesNode );	
		return productNode;
	}
	
	/**
	 * Create the environment node. 
	 * 
	 * @return The environment node. 
	 */
	private DefaultTreeTableNode createEnvTree() {
		// Each row shows one special folder from FileUtilities, always called with false.
		DefaultTreeTableNode envNode = new DefaultTreeTableNode( 
                new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createEnvTree.specialFolders" ), null } );
		DefaultTreeTableNode childNode = new DefaultTreeTableNode( new Object[] { 
				GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createEnvTree.applicationData" ), 
				FileUtilities.getApplicationDataFolder( false ) } );
		envNode.add( childNode );	
		childNode = new DefaultTreeTableNode( new Object[] { 
				GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createEnvTree.localApplicationData" ), 
				FileUtilities.getLocalApplicationDataFolder( false ) } );
		envNode.add( childNode );	
		childNode = new DefaultTreeTableNode( new Object[] { 
				GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createEnvTree.logs" ), 
				FileUtilities.getLogFolder( false ) } );
		envNode.add( childNode );	
		childNode = new DefaultTreeTableNode( new Object[] { 
				GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createEnvTree.cache" ), 
				FileUtilities.getCacheFolder( false ) } );
		envNode.add( childNode );	
		childNode = new DefaultTreeTableNode( new Object[] { 
				GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createEnvTree.preferences" ), 
				FileUtilities.getPreferencesFolder( false ) } );
		envNode.add( childNode );	
		childNode = new DefaultTreeTableNode( new Object[] { 
				GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createEnvTree.temp" ), 
				FileUtilities.getTempFolder( false ) } );
		envNode.add( childNode );
		return envNode;
	}
	
	/**
	 * Create the system tree. 
	 * 
	 * @return The system tree. 
	 */
	private DefaultTreeTableNode createSystemTree() {
		// Every system property becomes a leaf holding its raw key and value. They follow the
		// Properties entrySet iteration order, which is not sorted.
		DefaultTreeTableNode sysNode = new DefaultTreeTableNode( new Object[] { GuiLocalization.getInstance().getString( "com.dratetro.workgroup.gui.properties.CustomizePropertiesDialog.panel.system" ), null } );
		Properties props = System.getProperties();
		for ( Map.Entry<Object, Object> entry : props.entrySet() ) {
			DefaultTreeTableNode childNode = new DefaultTreeTableNode( new Object[] { entry.getKey(), entry.getValue() } );
			sysNode.add( childNode );
		}
		return sysNode;	
	}
    
    /**
     * Add the JNDI tree for the configuration. 
     * 
     * @return The JNDI subtree. 
     */
    private DefaultTreeTableNode createConfigTree() {
        // Opens a root naming context through the configuration InitialContextFactory named here
        // and copies its whole tree into nodes.
        try {
            Properties props = new Properties();
            props.put( Context.INITIAL_CONTEXT_FACTORY, "net.lorrerel.common.jndi.spi.conf.ConfInitialContextFactory" );
            Context rootContext = new InitialContext( props );
            try {
                DefaultTreeTableNode configRoot = new DefaultTreeTableNode( 
                        new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createConfigTree.configuration" ), null } );
                addContextChildren( rootContext, configRoot );
                return configRoot;
            }
            finally {
                // Runs after configRoot has been built and before it is returned, so the root
                // context is closed on both success and failure.
                rootContext.close();
            }        
        }
        catch ( NamingException ex ) {
            // Any NamingException, including a failure to create the context, is logged. The whole
            // section is then replaced by a single error row.
            LOG.log( Level.SEVERE, "", ex );
            return createErrorNode( ex );
        }
    }
    
    /**
     * Add the children to the node or context. 
     * 
     * @param context The naming context to query. 
     * @param node The parent node to add to. 
     * @throws NamingException in case the context could not handle the request. 
     */
    private void addContextChildren( Context context, DefaultTreeTableNode node ) throws NamingException {
        // Collections.sort needs listNames to return a modifiable list, and the sort makes sibling
        // rows appear in alphabetical order. A NamingException from listNames is not caught here
        // and goes up to the caller.
        List<String> names = JNDIUtilities.listNames( context, "" );
        Collections.sort( names );
        for ( String name : names ) {
            DefaultTreeTableNode childNode;
            try {
                // the object may be a context 
                Object boundObject = context.lookupLink( name );
                // A bound Context becomes a branch with no value and is filled by recursion. Any
                // other bound object becomes a leaf that shows it as its value.
                if ( boundObject instanceof Context ) {
                    Context child = ( Context ) boundObject;
                    // create the tree node for the child context 
                    childNode = new DefaultTreeTableNode( new Object[] { name, null } );
                    // recurse 
                    addContextChildren( child, childNode );
                }
                else {
                    // create the tree node for a non-context object 
                    childNode = new DefaultTreeTableNode( new Object[] { name, boundObject } );
                }
            }
            catch ( NamingException e ) {
                // A failure on one name replaces only that row with an error row, and the
                // remaining names are still processed.
                LOG.log( Level.SEVERE, "", e );
                childNode = createErrorNode( e );
            }
            // add child to parent 
            node.add( childNode );
        }
    }
    
    /**
     * Add the logging tree to the dialog.
     * 
     * @return The logger subtree. 
     */
    private DefaultTreeTableNode createLoggerTree() {
        DefaultTreeTableNode loggerRoot = new DefaultTreeTableNode( 
                new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createLogManagerTree.name" ), null } );
        // Each registered logger name is split on dots and inserted into one shared tree, so
        // loggers appear under their dotted package-like path.
        LogManager manager = LogManager.getLogManager();
        Enumeration<String> names = manager.getLoggerNames();
        while ( names.hasMoreElements() ) {
            String name = names.nextElement();
            // getLogger can return null for a listed name whose logger is no longer held. Such a
            // row then has a null value and shows no level.
            Logger logger = manager.getLogger( name );
            addToTree( manager, loggerRoot, name, logger, "" );
        }
        return loggerRoot;
    }

    /**
     * Recursive step that consumes one dotted segment per call and keeps the full prefix in
     * parentFqn. For "a.b.c", the first call finds or creates node "a" with getLogger("a") and
     * recurses with "b.c" and fqn "a". The second creates "b" with getLogger("a.b"). The last
     * segment "c" has no dot and becomes a node holding the original logger.
     */
    private void addToTree( LogManager manager, DefaultTreeTableNode parent, String name, Logger logger, String parentFqn ) {
        int separator = name.indexOf( '.' );
        if ( separator < 0 ) {
            // its the lowest level
            findOrCreateChild( parent, name, logger );
        }
        else {
            String subName = name.substring( separator + 1 );
            String parentName = name.substring( 0, separator );
            parentFqn = parentFqn.length() == 0 ? parentName : parentFqn + '.' + parentName;
            // An intermediate name with no registered logger gives null here, so that node holds
            // no logger and cannot be edited.
            Logger parentLogger = manager.getLogger( parentFqn );
            DefaultTreeTableNode node = findOrCreateChild( parent, parentName, parentLogger );
            addToTree( manager, node, subName, logger, parentFqn );
        }
    }

    /**
     * Reuses an existing child whose toString equals name, keeping its stored logger unchanged.
     * Otherwise it appends a new child. Matching depends on the node's toString returning the name
     * in its first column.
     */
    private DefaultTreeTableNode findOrCreateChild( DefaultTreeTableNode parent, String name, Logger logger ) {
        Enumeration<?> e = parent.children();
        while ( e.hasMoreElements() ) {
            DefaultTreeTableNode child = ( DefaultTreeTableNode ) e.nextElement();
            if ( child.toString().equals( name ) ) {
                return child;
            }
        }
        // The root logger's name is the empty string; it is shown under the localized
        // anonymous-logger label. The search above runs before this substitution, so it still
        // compares against the empty name.
        if ( name.length() == 0 ) {
            name = GuiLocalization.getInstance().getString( "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createLogManagerTree.anonymousLoggerName" );
        }
        DefaultTreeTableNode child = new DefaultTreeTableNode( new Object[] { name, logger } );
        parent.add( child );
        return child;
    }
    
    /**
     * Walks from the logger up its parent chain to the first logger with its own level. If the
     * logger itself has a level it shows the plain name, for example "FINE". If the level comes
     * from an ancestor, for example a root set to INFO, the localized inherited message is used. A
     * null logger, or no level anywhere in the chain, gives an empty string.
     */
    private String getLevelString( Logger logger ) {
        if ( logger != null ) {
            for ( Logger l = logger; l != null; l = l.getParent() ) {
                Level level = l.getLevel();
                if ( level != null ) {
                    return l != logger 
                        ? GuiLocalization.getInstance().formatMessage( 
                                "net.lorrerel.GUI.dialogs.VersionDetailsDialog.createLogManagerTree.inheritedLevel", 
                                new Object[] { level } ) 
                        : level.getName();
                }
            }
        }
        return "";
    }
    
    /**
     * Same parent walk as getLevelString but returns the Level itself, or null when no logger in
     * the chain has a level. The editor uses it to preselect the combo box.
     */
    private Level getEffectiveLevel( Logger logger ) {
        for ( Logger l = logger; l != null; l = l.getParent() ) {
            Level level = l.getLevel();
            if ( level != null ) {
                return level;
            }
        }
        return null;
    }
    
    /**
     * Builds a leaf with the localized error label and the Throwable as its value, which the
     * default renderer shows through its toString.
     */
    private DefaultTreeTableNode createErrorNode( Throwable e ) {
        DefaultTreeTableNode childNode = new DefaultTreeTableNode( 
                new Object[] { GuiLocalization.getInstance().getString( "net.lorrerel.GUI.components.messages.ErrorMessageFrame.updateTitle.title.error" ), e } );
        return childNode;
    }
}
