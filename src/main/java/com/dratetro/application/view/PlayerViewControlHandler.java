/*
 * Turns media player controller events into what the player's preview area shows: an error
 * message, a delayed progress message, or the live video with its controls enabled. Most visible
 * changes go through one shared CallableTimer, which keeps at most one pending task. A newer event
 * therefore replaces an older task that has not yet fired, and reaching Prefetched or Started
 * cancels a pending seeking message. Errors are shown at once, and progress messages after a short
 * delay.
 */
package com.dratetro.application.view;

import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerControl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.CachingControlEvent;
import javax.media.ConnectionErrorEvent;
import javax.media.Controller;
import javax.media.ControllerAdapter;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.DataLostErrorEvent;
import javax.media.DataStarvedEvent;
import javax.media.InternalErrorEvent;
import javax.media.MediaTimeSetEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.TransitionEvent;
import javax.swing.JComponent;
import javax.swing.Timer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.proxy.AlreadyDisposedException;

public class PlayerViewControlHandler extends ControllerAdapter
{
   private static final Logger LOG = Logger.getLogger(PlayerViewControlHandler.class.getName());

   private final ExtendedPlayer player;

   private final JComponent previewContainer;

   /**
    * Shared by every handler below, and each call replaces the task still pending.
    */
   private final CallableTimer callableTimer = new CallableTimer();

   private Component controlComponent;

   /**
    * Milliseconds before a progress message or the switch to playback mode takes effect.
    */
   private static final int PROGRESS_MESSAGE_DELAY = 20;

   /**
    * Read from configuration in the constructor, with 500 ms when unset, and used to hold back the
    * seeking message while prefetching.
    */
   private final int SEEKING_MESSAGE_DELAY;

   public PlayerViewControlHandler(ExtendedPlayer player, JComponent previewContainer)
   {
      if (player == null)
      {
         throw new NullPointerException("player");
      }

      SEEKING_MESSAGE_DELAY = Configuration.getInstance().getInt("com.dratetro.player.ui.media.Player.seekingMessageDelay", 500);

      this.player = player;

      // Fetched once here and reused by playbackMode to re-enable the controls.
      controlComponent = player.getControl(PlayerControl.class).getControlComponent();

      this.previewContainer = previewContainer;
   }

   private void showError(final String text)
   {
      // With delay 0 the error shows on the next timer firing on the event dispatch thread, and it
      // replaces any pending progress message.
      callableTimer.call(new Callable<Void>()
      {
         @Override
         public Void call() throws Exception
         {
            player.getVisualComponent().setVisible(false);
            setPreviewVisible(true);
            player.getProgressIndicator().showError(text);
            previewContainer.revalidate();
            previewContainer.repaint();
            return null;
         }
      }, 0);
   }

   private void setPreviewVisible(boolean visible)
   {
      previewContainer.setVisible(visible);
   }

   public void internalError(InternalErrorEvent ie)
   {
      LOG.log(Level.SEVERE, "internalError:" + ie.getMessage());
      // show error
      showError(GuiLocalization.getInstance().getString("com.dratetro.player.ui.media.Player.errorMessages.unknownError"));
   }

   public void resourceUnavailable(ResourceUnavailableEvent ee)
   {
      LOG.log(Level.SEVERE, "resourceUnavailable:" + ee.getMessage());
      showError(ee.getMessage());

   }

   public void controllerClosed(ControllerClosedEvent ee)
   {
      // Drops any pending message or mode switch so nothing is shown for a closed controller.
      callableTimer.abort();

      LOG.info("controllerClosed " + ee.getMessage());
   }

   public void controllerError(ControllerErrorEvent controllerErrorEvent)
   {
      LOG.warning("controllerErrorEvent: " + controllerErrorEvent);
      showError(controllerErrorEvent.getMessage());
   }

   public void dataLostError(DataLostErrorEvent dataLostErrorEvent)
   {
      showError(GuiLocalization.getInstance().getString("com.dratetro.player.ui.media.Player.errorMessages.dataLost"));
   }

   public void dataStarved(DataStarvedEvent dataStarvedEvent)
   {
      showError(GuiLocalization.getInstance().getString("com.dratetro.player.ui.media.Player.errorMessages.dataStarved"));
   }

   public void connectionError(ConnectionErrorEvent connectionErrorEvent)
   {
      LOG.warning("connectionErrorEvent: " + connectionErrorEvent);
      showError(GuiLocalization.getInstance().getString("com.dratetro.player.ui.media.Player.errorMessages.connectionError"));
   }

   public void transition(TransitionEvent transitionEvent)
   {
      int current = transitionEvent.getCurrentState();
      // If Prefetched or Started arrives within the delay, the abort in the next branch cancels
      // this message before it appears.
      if (current == Controller.Prefetching)
      {
         // Prefetching: show the seeking message after a delay
         showProgressMessage(GuiLocalization.getInstance().getString("com.dratetro.player.ui.media.Player.message.seeking"), SEEKING_MESSAGE_DELAY);
      }
      else if (current == Controller.Prefetched || current == Controller.Started)
      {
         // Prefetched or started: hide the progress indicator
         callableTimer.abort();
         // Hidden directly rather than through the timer, so a message that is already showing is
         // hidden as well.
         player.getProgressIndicator().setVisible(false);
      }
   }

   public void cachingControl(CachingControlEvent cachingControlEvent)
   {
      showProgressMessage(GuiLocalization.getInstance().getString("com.dratetro.player.ui.media.Player.message.connecting"));
   }

   public void mediaTimeSet(MediaTimeSetEvent mediaTimeSetEvent)
   {
   }

   public void stop(final StopEvent stopEvent)
   {
      // Acts only once the stop has reached its target state.
      if (stopEvent.getTargetState() == stopEvent.getCurrentState())
      {
         showPlaybackMode();
      }
   }

   public void start(StartEvent startEvent)
   {
      showPlaybackMode();
   }

   /**
    * Scheduled with the default 20 ms delay, so an error or progress message arriving within that
    * window replaces the switch.
    */
   private void showPlaybackMode()
   {
      callableTimer.call(new Callable<Void>()
      {
         @Override
         public Void call() throws Exception
         {
            playbackMode();
            return null;
         }
      });
   }

   private void showProgressMessage(final String message)
   {
      showProgressMessage(message, PROGRESS_MESSAGE_DELAY);
   }

   private void showProgressMessage(final String message, int delay)
   {
      callableTimer.call(new Callable<Void>()
      {
         @Override
         public Void call() throws Exception
         {
            // Ignores a progress indicator that was disposed before the delayed message fired.
            try
            {
               player.getProgressIndicator().show(message);
            }
            catch (AlreadyDisposedException e)
            {
            }
            return null;
         }
      }, delay);
   }

   private void playbackMode()
   {
      controlComponent.setEnabled(true);
      setPreviewVisible(false);
      // Runs inside the timer's own callback, so this stops the timer that is firing.
      callableTimer.abort();
      player.getProgressIndicator().setVisible(false);
      player.getVisualComponent().setVisible(true);
   }

   /**
    * Single-slot scheduler around a Swing Timer: the callable runs once on the event dispatch
    * thread after the delay, disposed-object failures are ignored, and other exceptions are
    * logged.
    */
   private static final class CallableTimer
   {
      private Timer timer;

      public void abort()
      {
         if (timer != null)
         {
            timer.stop();
         }
      }

      public void call(Callable<Void> callable)
      {
         call(callable, PlayerViewControlHandler.PROGRESS_MESSAGE_DELAY);
      }

      public void call(final Callable<Void> callable, int delay)
      {
         // Stopping the running timer discards its callable, which has not run yet, and the field
         // then refers to the new timer.
         if (timer != null && timer.isRunning())
         {
            timer.stop();
         }
         timer = new Timer(delay, new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  callable.call();
               }
               catch (AlreadyDisposedException e1)
               {
                  // Ignore
               }
               catch (Exception e1)
               {
                  LOG.log(Level.SEVERE, "", e1);
               }
               finally
               {
                  // Swing timers repeat by default, and stopping the current timer here keeps the
                  // callable from running again.
                  if (timer != null)
                  {
                     timer.stop();
                  }
               }
            }
         });
         timer.start();
      }
   }
}
