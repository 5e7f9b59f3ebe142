package com.dratetro.workgroup.abplugins.filter;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;

/**
 * Keeps the in-memory filter model up-to-date. Changes to the model are saved
 * to te disk when the method saveModel() is called.
 * <p/>
 * The model has to be saved to the Settings manually by calling saveModel on
 * the controller; saving the Model state does not notify any view components.
 */
public class MimeTypeFilterController
{
	
	private static String[] DEFAULT_ACTIVE_MIME_TYPES =
			{
			        "com.dratetro.workgroup.Property.System.ReferencedAsset"
			};
	
	/**
	 * After changes have been made and the actual state has to be saved, this
	 * model will be cloned and given to the ViewNodeFilter, so that after saving
	 * the filter will be active with the stored model.
	 */
	private MimeTypeFilterModel model;
	private MimeTypeViewFilter mimeTypeViewFilter;
	private PropertyViewFilter propertyViewFilter;
	/**
	 * Lazily created singleton with no synchronization, so use it from a single thread.
	 */
	private static MimeTypeFilterController instance;
	
	/**
	 * Both filters share the loaded model and are registered globally when the controller is first
	 * created.
	 */
	private MimeTypeFilterController()
	{
		model = createViewFilterModel();
		
		mimeTypeViewFilter = new MimeTypeViewFilter(model);
		propertyViewFilter = new PropertyViewFilter(AvPropertyKeys.REFERENCED_ASSET, model);
		
		// Repeats what the constructor already did and fires the change event a second time.
		mimeTypeViewFilter.setModel(model);
		DefaultViewNodeFilter.addFilter(mimeTypeViewFilter);
		DefaultViewNodeFilter.addFilter(propertyViewFilter);
	}
	
	public static MimeTypeFilterController getInstance()
	{
		if(instance == null)
			instance = new MimeTypeFilterController();
		return instance;
	}
	
	/**
	 * Creates and loads the saved ViewFilterModel, if possible.
	 */
	private MimeTypeFilterModel createViewFilterModel()
	{
		final MimeTypeFilterModel loadedModel = new MimeTypeFilterModel(DEFAULT_ACTIVE_MIME_TYPES);
		loadedModel.restoreState();
		return loadedModel;
	}
	
	/**
	 * Saves the given model as the current model of the MimeFilter Controller .
	 * After this, all trees should update themselves to show changed elements.
	 *
	 * @param model
	 */
	public void saveModel(MimeTypeFilterModel model)
	{
		// The given model is stored, not copied; edit a copy from getViewFilterModel before
		// passing it in.
		this.model = model;
		model.saveState();
		mimeTypeViewFilter.setModel(model);
		propertyViewFilter.setModel(model);
	}
	
	/**
	 * Returns a <strong>copy</strong> of the current ViewFilterModel. Copy,
	 * so that the model can be modifies, and then propagated to the filter by
	 * calling saveModel.
	 */
	public MimeTypeFilterModel getViewFilterModel()
	{
		//create model if it is null - this is an error state, but we can recover.
		if(model == null)
			model = createViewFilterModel();
		
		// A copy is returned so edits take effect only through saveModel.
		return model.getClone();
	}
}
