package com.dratetro.application.event;

import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFactory;

import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.JXDK.Node;

/**
 * This abstraction defines what the current selection is and also what to do on notifications
 * like save or close in order to do the semantics of the selection.
 */
public interface MediaSelection
{	
    /**Callback for long running operations*/
    public interface OperationCallback
    {
		/**You will get this notification when the asynchronous operation is done*/
    	public void finished();
    }
	
    /**
     * Shared empty selection; it has no node, answers visitors with visitEmptyMediaSelection and
     * returns a null media object instead of null.
     */
    public static final MediaSelection EMPTY_SELECTION = new PreviewMediaSelection(null)
    {
    	@Override
    	public <T> T accept(final MediaSelectionVisitor<T> visitor)
		{
			return visitor.visitEmptyMediaSelection();
		}

    	@Override
    	public Media getMedia()
    	{
    		return MediaFactory.createNullMedia();
    	}
    	
    	@Override
    	public String toString()
    	{
    		return "EmptySelection";
    	}
    };

    /**determine if selection is empty*/
    public boolean isEmptySelection();
    
	public Node getNode();
	public Media getMedia();
	
	public MediaSelectionLifeCircle getLifeCircle();
	
	/**Double dispatch*/
	public <T> T accept(final MediaSelectionVisitor<T> visitor);

	/**Stores all changes which are not already stored.
	 * The changes to be saved can be on the selected portion
	 * of the media or on the properties of the media
	 * 
	 * @param callback will be notified when saving is finished if this is asynchronous
	 */
	public void saveChanges(final OperationCallback callback);

	
	/**
	 * Loads the user settings for the selection, if any.
	 * @param strategy The persist strategy to load.
	 */
	public void loadUserSettings(final PersistStrategy strategy);
	
	/**
	 * <p>
	 * Saves the user settings of the currently selected media clip.
	 * </p>
	 * <p>
	 * The user settings can be loaded by using {@link MediaSelection#loadUserSettings(PersistStrategy)} using exactly
	 * the same {@link PersistStrategy} object.
	 * </p>
	 * @param strategy The persistStrategy to save.
	 */
	public void saveUserSettings(final PersistStrategy strategy);
    
    /**
     * This is the empty life circle for the empty selection
     */
    public final class NullLifeCircle implements MediaSelectionLifeCircle
    {
    	/**
    	 * Set by initialize and cleared by dispose; no other state is tracked.
    	 */
    	private boolean started;
    	
    	/**{@inheritDoc}
    	 * <p>
    	 * The NullLifeCircle has a simple state handling: it is initialized
    	 * between initialize() and dispose().
    	 */
		public boolean isInitialized()
		{
			return started;
		}
		/**{@inheritDoc}*/
		public void initialize()
		{
			this.started = true;
		}
		/**{@inheritDoc}*/
		public void dispose()
		{
			this.started = false;
		}
		/**{@inheritDoc}*/
		public void saveChanges(final OperationCallback callback)
		{
			// Nothing to save, so the callback fires immediately on the calling thread; a null
			// callback is allowed.
			if(callback != null)
				callback.finished();
		}
    };
}
