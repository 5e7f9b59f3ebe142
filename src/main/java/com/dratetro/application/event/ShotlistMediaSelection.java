/*
 * Wraps a Shotlist as a media selection whose annotation model, player factory and lifecycle come
 * from one of two internal strategies. The default strategy builds its own annotation model and
 * player factory and tears them down when its lifecycle is disposed. The shared strategy hands
 * back a model and player factory supplied by the caller, with a NullLifeCircle. The constructor
 * calls init on the strategy first, so the default strategy knows its shotlist and position model
 * before anything is built. The default lifecycle listens for rollbacks while initialized and, on
 * dispose, commits annotation changes in a background worker unless a rollback of the shotlist's
 * node marked them as discarded.
 */
package com.dratetro.application.event;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.application.model.PositionModel;
import com.dratetro.application.model.PostionModelSync;
import com.dratetro.editor.model.DbCommitAnnotationsCommand;
import com.dratetro.editor.model.MediaHandle;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.workgroup.abplugins.commands.shotlist.UpdateShotlistCommand;
import com.dratetro.workgroup.actions.ChangeLock;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.RollbackEvent;
import net.lorrerel.JXDK.events.RollbackListener;
import net.lorrerel.common.DebugUtilities;

public final class ShotlistMediaSelection extends AbstractMediaSelection
{

  private static final Logger LOG = Logger.getLogger(ShotlistMediaSelection.class.getName());
  
  private final MediaSelectionLifeCircle lifeCircle;
  
  private final Shotlist shotlist;
  
  private final PlayerFactory playerFactory;
  
  private final InternalFactory factory;
  
  /**
   * Each selection made here gets its own strategy, which builds the annotation model from the
   * shotlist and binds it to this selection's position model.
   */
  public static ShotlistMediaSelection createDefault( Shotlist shotlist )
  {
    return new ShotlistMediaSelection( shotlist, new DefFactory() );
  }
  
  /**
   * The given model and player factory are returned unchanged; SharedModelFactory's own code
   * neither builds nor releases them.
   */
  public static  ShotlistMediaSelection createShareModel( Shotlist shotlist, MediaAnnotationModel model, PlayerFactory factory )
  {
    return new ShotlistMediaSelection( shotlist, new SharedModelFactory( model, factory ) );
  }
  

  private ShotlistMediaSelection( Shotlist shotlist, InternalFactory factory )
  {
    if( shotlist == null )
      throw new NullPointerException( "shotlist" );
    if( factory == null )
      throw new NullPointerException( "factory" );
    
    // init must come before createLifeCircle and createPlayerFactory, because
    // DefFactory.createPlayerFactory calls createModel, which reads the shotlist and position
    // model stored by init.
    factory.init( shotlist, getPositionModel() );
    
    this.factory = factory;
    this.shotlist = shotlist;
    // The lifecycle receives this instance while playerFactory is still unassigned;
    // ShotlistLifeCircle only stores the reference here.
    this.lifeCircle = factory.createLifeCircle( this );
    // For DefFactory this already creates, syncs and starts the annotation model, because
    // MediaPlayerFactory is built with it.
    this.playerFactory = factory.createPlayerFactory();
  }


  public PlayerFactory getPlayerFactory()
  {
    return playerFactory;
  }

  /**
   * Both strategies return a cached model, so repeated calls give the same instance; with
   * DefFactory a fresh model is built only after the default lifecycle's dispose has cleared it.
   */
  public MediaAnnotationModel createModel()
  {
    return factory.createModel();
  }

  public MediaSelectionLifeCircle getLifeCircle()
  {
    return lifeCircle;
  }

  /**
   * Double dispatch: the visitor's shotlist-specific method receives this selection.
   */
  public <T> T accept( MediaSelectionVisitor<T> visitor )
  {
    return visitor.visitShotlistMediaSelection( this );
  }

  
  public Shotlist getMedia()
  {
    return shotlist;
  }
  
   
  /**
   * This node can be a LinkNode; ShotlistLifeCircle.postRollback resolves it to its target before
   * comparing.
   */
  public DbNode getNode()
  {
    return shotlist.getMediaHandle().getNode();
  }


  /**
   * Strategy the constructor calls in a fixed order: init once, then createLifeCircle, then
   * createPlayerFactory.
   */
  private interface InternalFactory
  {
    void init( Shotlist shotlist, PositionModel positionModel );

    MediaAnnotationModel createModel();

    PlayerFactory createPlayerFactory();

    MediaSelectionLifeCircle createLifeCircle( ShotlistMediaSelection shotlistMediaSelection );
  };
    

  
  /**
   * Lazily builds and caches the model, its position sync and the player factory; the anonymous
   * lifecycle from createLifeCircle shares and clears these same fields.
   */
  private static class DefFactory implements InternalFactory
  {
    private PostionModelSync sync;

    private Shotlist media;
    
    private PositionModel posModel;
    
    private MediaAnnotationModel model;
    
    private MediaPlayerFactory playerFactory;
    
    
    public void init( Shotlist shotlist, PositionModel model )
    {
      this.media = shotlist;
      this.posModel = model;
    }

    public MediaAnnotationModel createModel()
    {
      // Built on first use: the model comes from the shotlist, PostionModelSync links it to the
      // position model, and it is started only after the sync is installed.
      if( model == null )
      {
        model = MediaUtils.createModel( media );
        
        sync = new PostionModelSync( model, posModel );
        sync.install();
        model.start();
      }
      return model;
    }
    
    public PlayerFactory createPlayerFactory()
    {
      if( playerFactory == null )
        playerFactory = new MediaPlayerFactory( media, createModel() );
      return playerFactory;
    }

    
    public MediaSelectionLifeCircle createLifeCircle( ShotlistMediaSelection shotlistMediaSelection )
    {
      // An anonymous subclass so that dispose can reach this factory's model, sync and
      // playerFactory fields.
      return new ShotlistLifeCircle( shotlistMediaSelection, media )
      {
        @Override
        public void dispose()
        {
          DebugUtilities.assertIsGuiThread();
          // Model and sync are released only if they were built, and nulled so a later createModel
          // starts from scratch.
          if( model != null )
          {
            model.dispose();
            sync.uninstall();
            
            sync = null;
            model = null;
          }
          if( playerFactory != null )
          {
            playerFactory.releasePlayer();
          }
          // The base dispose checks the GUI thread and the started state again, removes the
          // rollback listener and may start a save; this runs after the model and player have been
          // released.
          super.dispose();
        }
      };
    }
  }


  /**
   * Background worker that commits the shotlist's annotations and then signals the optional
   * callback.
   */
  private static class SaveCangesJob extends AvidSwingWorker
  {
    private final OperationCallback callback;

    private final Shotlist media;

    public SaveCangesJob( OperationCallback callback, Shotlist media )
    {
      this.callback = callback;
      this.media = media;
    }

    @Override
    public Object construct() throws Exception
    {
      // The outer finally calls the callback whether the commit succeeds, throws, or is skipped
      // because the media is not stored.
      try
      {
        MediaHandle mediaHandle = media.getMediaHandle();
        // Checked again on the worker, since saveChanges only tested it before the job started.
        if( mediaHandle.isStored() )
        {
          // The commit runs while holding the shared ChangeLock monitor, so other code
          // synchronized on that lock cannot run during it.
          synchronized( ChangeLock.getInstance() )
          {
            DbNode node = mediaHandle.getNode();
            String name = DisplayNameAttribute.getInstance().get( node );
            
            // The shotlist's display name fills the localized message that the response handler
            // shows for this operation.
            String message = GuiLocalization.getInstance().formatMessage("Shotlist.Save.Responsehandler.Message", new Object[]{ name });
            
            ResponseHandler handler = NXNDialogUtilities.createDefaultResponseHandler( EditorApplication.getEditorFrame(), message,null );
            try
            {
              DbCommitAnnotationsCommand cmd = DbCommitAnnotationsCommand.create();
              // ASK_USER leaves it to the user how the shotlist itself gets updated during the
              // commit.
              cmd.setShotlistPolicy( UpdateShotlistCommand.Policy.ASK_USER );

              cmd.execute( handler, media );
            }
            finally
            {
              // The end event is fired even when execute throws, so the handler's operation is
              // always closed.
              handler.fireOperationEndEvent();
            }
          }
        }
      }
      finally
      {
        // The callback is called here from construct; the finished override below is empty.
        if( callback != null )
          callback.finished();
      }
      return null;
    }

    @Override
    public void finished()
    {

    }
  }

  /**
   * Passes through a model and player factory created elsewhere, ignoring the shotlist and
   * position model given to init.
   */
  private static class SharedModelFactory implements InternalFactory
  {
    private final MediaAnnotationModel model;
    
    private final PlayerFactory playerFactory;
    
    

    private SharedModelFactory( MediaAnnotationModel model, PlayerFactory playerFactory )
    {
      this.model = model;
      this.playerFactory = playerFactory;
    }


    public void init( Shotlist media, PositionModel model )
    {
    }

    public MediaAnnotationModel createModel()
    {
      return model;
    }

    public PlayerFactory createPlayerFactory()
    {
      return playerFactory;
    }

    public MediaSelectionLifeCircle createLifeCircle( ShotlistMediaSelection shotlistMediaSelection )
    {
      // Shared selections get a NullLifeCircle instead of a ShotlistLifeCircle, so they have no
      // rollback listener and no save on dispose from this class.
      return new NullLifeCircle();
    }

  }

  /**
   * Lifecycle that is registered as a rollback listener between initialize and dispose, and saves
   * the shotlist's annotations on dispose unless a rollback of its node came first.
   */
  static class ShotlistLifeCircle implements MediaSelectionLifeCircle, RollbackListener
  {
    /**
     * Guards the order: initialize and dispose must alternate, and each throws
     * IllegalStateException when called out of turn.
     */
    private boolean started;

    private final Shotlist shotlist;

    /**
     * Volatile because postRollback writes it and dispose, which asserts the GUI thread, reads it;
     * once set it is never cleared, so every later dispose skips the save.
     */
    private volatile boolean discardChanges = false;

    private final ShotlistMediaSelection shotlistMediaSelection;


    ShotlistLifeCircle( ShotlistMediaSelection shotlistMediaSelection, Shotlist shotlist )
    {
      if( shotlist == null )
        throw new NullPointerException( "shotlist" );
      if( shotlistMediaSelection == null )
        throw new NullPointerException( "shotlistMediaSelection" );
      this.shotlist = shotlist;
      this.shotlistMediaSelection = shotlistMediaSelection;
    }

    public boolean isInitialized()
    {
      return started;
    }

    public void initialize()
    {
      if( isInitialized() )
        throw new IllegalStateException( "MediaSelectionLifeCircle is aleady started" );
      started = true;
      // Registration is paired with the removal in dispose.
      NodeEventModel.getInstance().addRollbackListener( this );
    }

    public void dispose()
    {
      DebugUtilities.assertIsGuiThread();
      if( !isInitialized() )
        throw new IllegalStateException( "MediaSelectionLifeCircle is not started" );
      
      NodeEventModel.getInstance().removeRollbackListener( this );
      started = false;
      // Dispose saves with no callback, so nothing is told when the commit ends.
      if( !discardChanges )
        saveChanges( null );
    }

    /**
     * Only a stored shotlist starts a worker; otherwise a non-null callback is called at once on
     * the caller's thread, so callers get finished in both cases.
     */
    public void saveChanges( final OperationCallback callback )
    {
      if( shotlist.getMediaHandle().isStored() )
      {
        new SaveCangesJob( callback, shotlist ).start();
      }
      else if( callback != null )
        callback.finished();
    }

    public void preRollback( RollbackEvent e ) throws CommandFailedException, OperationVetoException
    {
    }

    public void postRollback( RollbackEvent e ) throws CommandFailedException, OperationVetoException
    {
      // A link is resolved to its target so the check below compares against the node the rollback
      // reports.
      Node shotlistNode = shotlist.getMediaHandle().getNode();
      try
      {
        if( shotlistNode instanceof LinkNode )
          shotlistNode = ((LinkNode) shotlistNode).getTarget();

      }
      catch( CommandFailedException ex )
      {
        // If the target cannot be read, the link node itself is compared instead.
        LOG.log( Level.SEVERE, "Cannot get target of link. " , ex );
      }
      
      // Compared by identity: only a rollback of this exact node object discards the pending
      // changes.
      if( e.getNode() == shotlistNode )
      {
        discardChanges = true;

        refreshCurrentSelection();
      }
    }


    private void refreshCurrentSelection()
    {
      // Run later on the GUI thread, and refreshed only if this selection still occupies the
      // LOGGING slot, so a selection that has since been replaced triggers no refresh.
      SwingTask.invokeLater( new Runnable()
      {
        public void run()
        {
          if( MediaSelectionMgr.getInstance().getSelection( MediaSelectionMgr.Slot.LOGGING ) == shotlistMediaSelection )
            MediaSelectionMgr.getInstance().refresh();
        }
      } );
    }


    public void failedRollback( RollbackEvent e ) throws CommandFailedException, OperationVetoException
    {
    }

  }

}
