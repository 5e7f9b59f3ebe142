package com.dratetro.application.event;

import com.dratetro.application.EditorApplication;
import com.dratetro.editor.ui.event.EditingEvent;
import com.dratetro.editor.ui.event.EditingListener;
import com.dratetro.player.ui.media.ExtendedPlayer;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.events.DeleteService;
import net.lorrerel.GUI.util.ApplicationLifecycle;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.proxy.AlreadyDisposedException;

/**
 * This singleton gives access to the current selection and support the entities behind those selections.
 *
 * This manager will be created on first access to this class rather than on application startup.
 * This will have the advantages that the class loader don't have to load and connect all classes which are needed to
 * do a selection on each application start only if you want to create the first selection or something else has done it.
 */
public class MediaSelectionMgr
{
	/**
	 * Each slot owns its own selection model; only the slot in this.slot is forwarded to
	 * listeners.
	 */
	public static enum Slot
	{LOGGING, SHOTLIST_EDITING}

	private static final Logger LOG = Logger.getLogger(MediaSelectionMgr.class.getName());

	/**
	 * Eagerly created when the class is first loaded, so the constructor runs on first access to
	 * getInstance.
	 */
	private static final MediaSelectionMgr INSTANCE = new MediaSelectionMgr();

	private final NodeSelectionHandler handler;

	/** Listener support. */
	private final MediaSelectionEventSupport eventSupport = new MediaSelectionEventSupport(this);

	/**
	 * Stays null until the first slot is set; getSelection then returns EMPTY_SELECTION.
	 */
	private MediaSelectionModel currentModel;
	private MediaSelectionMgr.Slot slot;
	private Map<Slot, MediaSelectionModel> map = new HashMap<Slot, MediaSelectionModel>();
	private final FocusMediaSelectionModel shotlistSlotModel;

	private boolean adjusting;

	public static MediaSelectionMgr getInstance()
	{
		return INSTANCE;
	}

	public NodeViewContentHandler<?> getNodeSelectionHandler()
	{
		return this.handler;
	}

	/**
	 * Singleton constructor, see class javadoc above.
	 */
	private MediaSelectionMgr()
	{
		// install the refresh, delete and exit listeners of the application
		this.initApplicationListeners();

		final EventController controller = new EventController();

		final DefaultMediaSelectionModel loggingSlotModel = new DefaultMediaSelectionModel();
		// The logging slot is activated by the node selection handler through this request.
		this.handler = new NodeSelectionHandler(loggingSlotModel, new SlotRequest()
		{

			public void activateSlot()
			{
				setSlot(Slot.LOGGING);
			}

		});
		this.shotlistSlotModel = new FocusMediaSelectionModel(new SlotRequest()
		{

			public void activateSlot()
			{
				setSlot(Slot.SHOTLIST_EDITING);
			}

		});
		// Both models report to the controller, which switches slots and forwards events of the
		// current model only.
		controller.install(loggingSlotModel);
		controller.install(this.shotlistSlotModel);

		this.map.put(Slot.LOGGING, loggingSlotModel);
		this.map.put(Slot.SHOTLIST_EDITING, this.shotlistSlotModel);
	}

	public Slot getSlot()
	{
		return this.slot;
	}

	public void setSlot(final Slot slot)
	{
		if(slot == null) throw new NullPointerException("slot");
		if(this.slot != slot)
		{
			this.slot = slot;
			final MediaSelectionModel oldModel = this.currentModel;
			// Order matters: currentModel is switched before events fire, so listeners calling
			// getSelection already see the new slot's selection.
			this.currentModel = this.map.get(slot);
			// The will-change event carries the outgoing selection; on the first switch there is
			// none and it is skipped.
			if(oldModel != null)
				this.eventSupport.fireWillChangeEvent(oldModel.getSelection());
			this.setSelection(this.currentModel.getSelection());
		}
	}

	public void refresh(final int prevPlayerState)
	{
		DebugUtilities.assertIsGuiThread();
		// Reloading only applies to the logging slot; in other slots a refresh does nothing.
		if(this.getSlot() == Slot.LOGGING)
		{
			this.handler.reload(prevPlayerState);
		}
	}

	public void refresh()
	{
		DebugUtilities.assertIsGuiThread();
		// Captures the player state of an initialized timeline selection so reload can restore it;
		// other selections yield null, mapped to 0.
		Integer prevPlayerState = this.getSelection().accept(new AbstractMediaSelectionVisitor<Integer>()
		{
			@Override
			public Integer visitTimelineMediaSelection(final TimelineMediaSelection selection)
			{
				if(selection.getPlayerFactory().isInitialized())
				{
					final ExtendedPlayer player = selection.getPlayerFactory().getPlayer();
					return player.getState();
				}
				return 0;
			}
		});
		prevPlayerState = prevPlayerState == null ? 0 : prevPlayerState;
		this.refresh(prevPlayerState);
	}


	private void initApplicationListeners()
	{
		EditorApplication.getInstance().getRefreshService().registerRefreshable(new Refreshable()
		{
			public void refreshView()
			{
				MediaSelectionMgr.this.refresh();
			}
		});

		final DeleteService deleteService = EditorApplication.getInstance().getDeleteService();
		deleteService.addDeleteNotificationListener(new DeleteService.DeleteNotificationListener()
		{

			public void notifyPreDelete(final DeleteService.DeleteNotificationEvent e)
			{
				try
				{
					MediaSelectionMgr.LOG.finest("MediaSelectionMgr received a pre delete event. Set emtpy selection");
					// Runs synchronously on the GUI thread so the selection is empty before the
					// deletion proceeds; an interrupt just abandons the wait.
					SwingTask.invokeAndWait(new Runnable()
					{
						public void run()
						{
							final MediaSelectionModel loggingModel = MediaSelectionMgr.this.map.get(Slot.LOGGING);
							// sync the GUI (needed for logging mode)
							MediaSelectionMgr.this.setSlot(Slot.LOGGING);
							// update the model
							((MediaSelectionModel.Mutable)loggingModel).setSelection(MediaSelection.EMPTY_SELECTION);
						}
					});
				}
				catch(InvocationTargetException ex)
				{
					MediaSelectionMgr.LOG.log(Level.SEVERE, "", ex);
				}
				catch(java.lang.InterruptedException ex)
				{
					// ignored
				}
			}

			public void notifyPostDelete(final DeleteService.DeleteNotificationEvent e)
			{
				MediaSelectionMgr.LOG.finest("MediaSelectionMgr received a pos delete event. Set emtpy selection");
			}
		});

		final WindowManager frame = WindowManager.getInstance();
		frame.addExitHook(new SelectionExitHook());
	}

	private void setSelection(final MediaSelection selection)
	{
		this.eventSupport.fireChangeEvent(selection);
	}

	public MediaSelection getSelection()
	{
		return this.currentModel == null ? MediaSelection.EMPTY_SELECTION : this.currentModel.getSelection();
	}

	public MediaSelection getSelection(final Slot slot)
	{
		if(slot == null) throw new NullPointerException("slot");
		// Every Slot value has a model registered in the constructor, so this lookup does not
		// return null.
		return this.map.get(slot).getSelection();
	}

	public void addEditingListener(final EditingListener l)
	{
		this.eventSupport.addEditingListener(l);
	}

	public void removeEditingListener(final EditingListener l)
	{
		this.eventSupport.removeEditingListener(l);
	}

	public void addMediaSelectionListener(final MediaSelectionListener l)
	{
		this.eventSupport.addMediaSelectionListener(l);
	}

	public void removeMediaSelectionListener(final MediaSelectionListener l)
	{
		this.eventSupport.removeMediaSelectionListener(l);
	}

	public void registerComponent(final Component comp, final MediaSelectionSupport support)
	{
		this.shotlistSlotModel.registerComponent(comp, support);
	}

	public void unregisterComponent(final Component comp)
	{
		this.shotlistSlotModel.unregisterComponent(comp);
	}

	public void fireStopEditing()
	{
		this.eventSupport.fireStopEditing();
	}

	public void setSelectionAdjusting(final boolean b)
	{
		if(this.adjusting != b)
		{
			this.adjusting = b;
		}
	}

	/**
	 * @return <code>true</code>, if the selection is adjusting. Otherwise <code>false</code>.
	 */
	public boolean isSelectionAdjusting()
	{
		return this.adjusting;
	}

	private class SelectionExitHook implements ApplicationLifecycle.ExitHook
	{

		/**
		 * {@inheritDoc}
		 */
		public void prepareExit()
		{
			// Closes initialized timeline players of every slot, not just the current one, before
			// publishing the empty selection.
			for(final Slot slot : Slot.values())
			{
				// FIXME: Remove the try-catch block!
				// TODO we need to check for which selections saving AND closing is possible
				try
				{
					final MediaSelectionModel model = MediaSelectionMgr.this.map.get(slot);
					final MediaSelection mediaSelection = model.getSelection();
					mediaSelection.accept(new AbstractMediaSelectionVisitor<Void>()
					{
						@Override
						public Void visitTimelineMediaSelection(final TimelineMediaSelection selection)
						{
							if(selection.getPlayerFactory().isInitialized())
							{
								final ExtendedPlayer player = selection.getPlayerFactory().getPlayer();
								player.close();
							}
							return null;
						}
					});
				}
				catch(AlreadyDisposedException e)
				{
					// This is okay, because the app may be closed already
				}
			}
			MediaSelectionMgr.this.setSelection(MediaSelection.EMPTY_SELECTION);
		}

		/**
		 * {@inheritDoc}
		 */
		public void exit(final ResponseHandler handler) throws CommandFailedException, OperationVetoException
		{
			// Nothing to do during close
		}
	}

	/**
	 * This listener switches to the slot of the model that sent an event and forwards the events
	 * of the current model to the listeners of this manager.
	 */
	class EventController implements EditingListener, MediaSelectionListener
	{
		/** {@inheritDoc}*/
		public void stopEditing(final EditingEvent e)
		{
			this.selectSlot(e.getSource());
			// After selectSlot the source normally is the current model; the check still filters
			// events from models not in the map.
			if(e.getSource() == MediaSelectionMgr.this.currentModel)
				MediaSelectionMgr.this.eventSupport.fireStopEditing();
		}

		/** {@inheritDoc}*/
		public void mediaWillChange(final MediaSelectionEvent e)
		{
			this.selectSlot(e.getSource());
			if(e.getSource() == MediaSelectionMgr.this.currentModel)
				MediaSelectionMgr.this.eventSupport.fireWillChangeEvent(e.getSelection());
		}

		/** {@inheritDoc}*/
		public void mediaChanged(final MediaSelectionEvent e)
		{
			this.selectSlot(e.getSource());
			if(e.getSource() == MediaSelectionMgr.this.currentModel)
				MediaSelectionMgr.this.eventSupport.fireChangeEvent(e.getSelection());
		}

		private void selectSlot(final Object source)
		{
			// change the slot
			assert MediaSelectionMgr.this.map.containsValue(source);
			// Identity comparison, because the same model must map back to exactly its slot.
			for(final Map.Entry<Slot, MediaSelectionModel> entry : MediaSelectionMgr.this.map.entrySet())
			{
				if(entry.getValue() == source)
				{
					MediaSelectionMgr.this.setSlot(entry.getKey());
					break;
				}
			}
		}

		/**
		 * Install the listeners for the currentSelectionModel
		 * @param model
		 */
		public void install(final DefaultMediaSelectionModel model)
		{
			model.addEditingListener(this);
			model.addMediaSelectionListener(this);
		}
	}

	/**
	 * Callback interface to be notifies about refresh requests for changed slots.
	 */
	public static interface SlotRequest
	{

		/**
		 * This request is made when the slot should become the active one.
		 */
		public void activateSlot();
	}
}
