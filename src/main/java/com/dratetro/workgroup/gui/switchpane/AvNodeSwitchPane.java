/*
 * Builds the column model for a node switch pane from a project's layout attributes, its enabled
 * resolutions and any context-specific attributes, and switches the pane to an empty producer when
 * its project disconnects. applyDefaultModel hands the work to CreateModelWorker. The worker's
 * construct() calls createDefaultAttributeInfoModel, which must run off the GUI thread. Its
 * finished() installs the result and records it as the default view preset. A listener on
 * "currentProject" moves disconnectListener from the old project to the new one, so only the
 * current project is observed. revalidateModel drops columns the project no longer backs.
 */
package com.dratetro.workgroup.gui.switchpane;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModel;
import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;
import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.switchpane.menu.ViewPresetMenuBuilder;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.SearchAction;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.DragAndDropPolicyProvider;
import net.lorrerel.GUI.switchpane.GroupedTableView;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPanePersistHandler;
import net.lorrerel.GUI.switchpane.SwitchPaneView;
import net.lorrerel.GUI.switchpane.ThumbnailView;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.WeakTargetListener;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContainerModel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;

public class AvNodeSwitchPane extends NodeSwitchPane{
    
    /**
     * When getTarget() yields null, this listener unregisters itself from the event source. Being
     * a static class, it holds no implicit reference to the pane.
     */
    private PropertyChangeListener disconnectListener = new ProjectPropertyChangeListener(this);
    
    
    public AvNodeSwitchPane(AttributeInfoModel model, String name){
        this(model,name,null);
    }
    public AvNodeSwitchPane(AttributeInfoModel model, String name,DragAndDropPolicyProvider dragAndDropPolicyProvider){
        super(model,name,dragAndDropPolicyProvider);
        initDefaults();
    }
    /**
     * Only the current project still holds the listener, because the "currentProject" listener
     * already removed it from each project that was replaced.
     */
    public void dispose(){
        super.dispose();
        ProjectNode project = getCurrentProject();
        if (project != null){
            project.removePropertyChangeListener(disconnectListener);
        }
    }
    /**
     * The component name joins the pane name and the view type's component name with a dot, so a
     * pane "bin" with a component name "x" gives "bin.x". Any type other than the three handled
     * ones throws IllegalArgumentException.
     */
    protected SwitchPaneView createSwitchPaneView(ViewType type, AttributeInfoModel model) {
        String componentName = getName() + "." + type.getComponentName();
        
        if (type == ViewType.TABLE_VIEW) {
            // create a GroupedTableView instance
            SwitchPaneView view = new GroupedTableView(model, componentName);
            
            // remove the default editor for boolean columns
            ((GroupedTableView) view).getTable().setDefaultEditor(Boolean.class, null);
            view.setViewName(componentName);
            
            return view;
        }
        if ( type == ViewType.CARD_VIEW) {
            // create a ThumbnailView instance
            SwitchPaneView view = new ThumbnailView(type, model, componentName);
            view.setViewName(componentName);
            
            return view;
        }
        if ( type == ViewType.THUMBNAIL_VIEW) {
            // create a ThumbnailView instance
            SwitchPaneView view = new ThumbnailView(type, model, componentName);
            
            return view;
        }
        throw new IllegalArgumentException("unexpected view type");
    }
    
    private void initDefaults(){
        // getProjectFor maps null or any non-ProjectNode value to null, so either side of the
        // change may be absent without a NullPointerException.
        addPropertyChangeListener("currentProject", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
                ProjectNode oldProject = getProjectFor(evt.getOldValue());
                ProjectNode  newProject = getProjectFor(evt.getNewValue());
                if (oldProject != null){
                    oldProject.removePropertyChangeListener(disconnectListener);
                }
                if (newProject != null){
                    newProject.addPropertyChangeListener(disconnectListener);
                }
            }
        });
        
        // The F3 binding is installed only if the action factory supplies a SearchAction. It goes
        // into the focused-state input map of each view's default focus component that is a
        // JComponent, and only views present at this point get it.
        ViewContainerModel model = getViewContainer().getModel();
        // register F3 to search 
        AbstractGUIAction action = ActionManager.getActionFactory().getAction(SearchAction.class);
        if (action != null){
            for (int i = 0; i < model.getViewCount(); i++){
                View view = model.getView(i);
                if (view.getDefaultFocusComponent() != null && view.getDefaultFocusComponent() instanceof JComponent){
                    JComponent comp = (JComponent)view.getDefaultFocusComponent();
                    comp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F3,0), "searchAction");
                    comp.getActionMap().put("searchAction",action);
                }
            }            
        }
    }
    
    private ProjectNode getProjectFor(Object obj){
        if (obj instanceof ProjectNode){
            return (ProjectNode)obj;
        }
        return null;
    }
    
    /**
     * Apart from the parent node change itself, this does nothing more.
     */
    public void updateSettings(ProjectNode project){
        setParentNode(project);
    }
    
    /**
     * A null project falls back to the current project. If that is also null, applyDefaultModel
     * throws NullPointerException.
     */
    public void setToDefault(ProjectNode project, ViewPreset targetViewPreset) {
        if (project != null){
            applyDefaultModel(project,targetViewPreset);
        } else {
            applyDefaultModel(getCurrentProject(),targetViewPreset);
        }
    }
    
    /**
     * Applies the default column settings after determine the attributes for a
     * given project.
     */
    public void applyDefaultModel(ProjectNode project){
        applyDefaultModel(project,null);
    }
    
    /**
     * Applies the default column settings after determine the attributes for a
     * given project. If a view preset is given, the default attributes are
     * merged into it.
     */
    public void applyDefaultModel(ProjectNode project, ViewPreset targetViewPreset){
        // The null check fails on the caller's thread. Otherwise the method returns at once, and
        // the model is applied later, when the worker finishes.
        if (project == null){
            throw new NullPointerException("project");
        }
        CreateModelWorker worker = new CreateModelWorker(project,targetViewPreset);
        worker.start();
    }
    
    /**
     * The name column gets the sort state Boolean.FALSE. Subclasses may return null, in which case
     * every column is left unsorted (see the loop below).
     */
    protected Pair<String,Boolean> getDefaultSortInfo(){
        return Pair.valueOf(AttributeInfoFactory.COLUMN_IDENTIFIER_NAME,Boolean.FALSE);
    }
    
    protected List<AttributeInfo<?>> getDefaultAttributeInfos(ProjectNode project) throws CommandFailedException{
        return PropertyLayoutFactory.getLayoutColumnAttributes(project);
    }
    
    public AttributeInfoModel createDefaultAttributeInfoModel(ProjectNode project) throws CommandFailedException{
        return createDefaultAttributeInfoModel(project, null);
    }
    
    public AttributeInfoModel createDefaultAttributeInfoModel(ProjectNode project, ViewPreset targetViewPreset) throws CommandFailedException{
        // The project is queried synchronously for layout attributes and resolutions, so this must
        // not run on the GUI thread. A disconnected project fails with CommandFailedException
        // before any model is built.
        DebugUtilities.assertIsNotGuiThread();
        if (project == null){
            throw new NullPointerException("project");
        }
        if (!project.isConnected()){
            throw new CommandFailedException("project not connnected");
        }
        
        AttributeInfoModel defaulModel = null;
        AttributeInfoModel targetModel = null;
        
        // If no view preset is given we just create the default model
        if(targetViewPreset != null) {
            targetModel = createAttributeInfoModel(targetViewPreset);
        }
        
        // get all layout attribute infos
        List<AttributeInfo<?>> attributeInfos = new ArrayList<AttributeInfo<?>>(getDefaultAttributeInfos(project));
        ResolutionModel resolutionModel = new ResolutionModel();
        resolutionModel.loadModel(project);
        // Only enabled resolution items add columns here. revalidateModel, by contrast, accepts
        // all resolution items as valid.
        List resolutionInfos = resolutionModel.getEnabledItems();
        for(Iterator iter = resolutionInfos.iterator(); iter.hasNext();) {
            ResolutionModelItem resolutionModelItem = (ResolutionModelItem) iter.next();
            attributeInfos.add(resolutionModelItem.getAttributeInfo());
        }
        // add the optional context specific infos 
        if (nodeViewHandler != null){
            List<AttributeInfo<?>> contextSpecificAttributeInfos = nodeViewHandler.getContextSpecificAttributeInfos();
            if (contextSpecificAttributeInfos != null && !contextSpecificAttributeInfos.isEmpty()){
                attributeInfos.addAll(contextSpecificAttributeInfos);
            }
        }
        defaulModel = new AttributeInfoModel(attributeInfos);
        // fix sort states
        List allInfos = defaulModel.getAttributeInfos();
        Pair<String,Boolean> defaultSortingPair = getDefaultSortInfo();
        // Every column is reset. Only the column whose identifier equals the pair's first value
        // gets the pair's sort state. With the default pair, the name column gets FALSE and every
        // other column gets null.
        for (Iterator iter = allInfos.iterator(); iter.hasNext();) {
            AttributeInfo info = (AttributeInfo) iter.next();
            // set default sorting specified by data model if column not null
            if (defaultSortingPair != null && info.getIdentifier().equals(defaultSortingPair.getFirst())){
                info.getColumnInfo().setSortState(defaultSortingPair.getSecond());
            } else {
                info.getColumnInfo().setSortState(null);
            }    
            // no grouping...
            info.getColumnInfo().setGroupingState(null);
            // reset to default width if columns are hidden
            if (info.getColumnInfo().getColumnWidth() <= 30){
                info.getColumnInfo().setColumnWidth(info.getColumnInfo().getColumnDefaultWidth());
            }
        }
        
        // Columns already in the preset keep their settings, and default columns it lacks are
        // added. The same resolutionModel is passed on, so revalidateModel does not load it again.
        if (targetModel != null) {
            for (AttributeInfo info : defaulModel.getAttributeInfos()) {
                if (!targetModel.contains(info)) {
                    targetModel.addAttributeInfo(info);
                }
            }
            revalidateModel(targetModel,resolutionModel); //revalidate the target model, in case we just added new/invalid items.
            
            targetModel.reValidate();
            return targetModel;
            
        } else {
            // With no preset, the freshly built default model is returned.
            return defaulModel;         
        }
    }
	
    @Override
    protected void revalidateModel(AttributeInfoModel model, ResolutionModel resolutionModel) throws CommandFailedException{
        if (model == null){
            throw new NullPointerException("viewModel");
        }
        ProjectNode project = getCurrentProject();
        if (project == null){
            return;
        }
        List allValidItems = new ArrayList();
        allValidItems.addAll(AvPropertyModel.getSystemProperties(project));
        allValidItems.addAll(AvPropertyModel.getUserProperties(project));
        // get all resolution items
        if (resolutionModel == null) {
            // A null resolutionModel is replaced by one freshly loaded from the current project.
            resolutionModel = new ResolutionModel();
            resolutionModel.loadModel(project);
        }
        allValidItems.addAll(resolutionModel.getModelItems());
        List allValidAttributeInfos = new ArrayList(PropertyLayoutFactory.getMandatoryAttributeInfos());
        for (Iterator iter = allValidItems.iterator(); iter.hasNext();) {
            PropertyItem item = (PropertyItem) iter.next();
            allValidAttributeInfos.add(item.getAttributeInfo());
        }
        
        // Removals are collected first and applied after the loop, so the model is not changed
        // while its list is being iterated.
        List removeList = null;
        for (Iterator iter = model.getAttributeInfos().iterator(); iter.hasNext();) {
            AttributeInfo info = (AttributeInfo) iter.next();
            if (!allValidAttributeInfos.contains(info)){
                if (removeList == null){
                    removeList = new ArrayList();
                }
                if (nodeViewHandler == null){
                    removeList.add(info);
                } else 	if (!nodeViewHandler.isContextSpecificAttributeInfo(info)){
                    removeList.add(info);
                }
            }
        }
        // reValidate runs only when at least one column was removed.
        if (removeList != null){
            for (Iterator iter = removeList.iterator(); iter.hasNext();) {
                AttributeInfo info = (AttributeInfo) iter.next();
                model.removeAttributeInfo(info);
            }
            model.reValidate();
        }
    }
    
    /**
     * Runs on SwitchPanePersistHandler.PERSIST_QUEUE and carries the project and the optional
     * preset from applyDefaultModel into construct().
     */
    private class CreateModelWorker extends AvidSwingWorker<AttributeInfoModel> {
        
        private final ProjectNode project;
        private final ViewPreset targetViewPreset;
        
        
        public CreateModelWorker(ProjectNode project, ViewPreset targetViewPreset){
            super(SwitchPanePersistHandler.PERSIST_QUEUE);
            if (project == null){
                throw new NullPointerException("project");
            }
            this.targetViewPreset = targetViewPreset;
            this.project = project;
        }
        
        public AttributeInfoModel construct() throws Exception {
            // Called before the model is built. Its return value is not used.
            PropertyLayoutFactory.getLayoutProperties(project);
            return createDefaultAttributeInfoModel(project, targetViewPreset);
        }
        
        /**
         * A null result is raised as NullPointerException. The model is installed before the
         * preset is created, because createCurrentViewPreset captures the state just set. That
         * same preset object is then stored and made current.
         */
        public void finished() {
            AttributeInfoModel viewModel = get();
            if (viewModel == null){
                throw new NullPointerException("model");
            }
            
            setViewModel(viewModel,true);
            ViewPreset preset = createCurrentViewPreset(ViewPresetMenuBuilder.DEFAULT_VIEW_PRESET_NAME);
            setStoredViewPreset(preset);
            setCurrentViewPreset(preset);
        }
    }
    
    /**
     * Reacts only when "connected" becomes Boolean.FALSE (compared by identity). The producer swap
     * is deferred through SwingTask.invokeLater.
     */
    private static class ProjectPropertyChangeListener extends WeakTargetListener implements PropertyChangeListener{
        
        public ProjectPropertyChangeListener(AvNodeSwitchPane component){
            super(component);
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            final AvNodeSwitchPane target = (AvNodeSwitchPane)getTarget();
            if (target != null){
                if ("connected".equals(evt.getPropertyName()) && evt.getNewValue() == Boolean.FALSE){
                    SwingTask.invokeLater(new Runnable(){
                        public void run() {
                            target.setProducer(new EmptyNodeProducer());                            
                        }
                    });
                }
            } else {
                removeFromSource(evt,PropertyChangeListener.class);
            }
        }
        
    }
}
