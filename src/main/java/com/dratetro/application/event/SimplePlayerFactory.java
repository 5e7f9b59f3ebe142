/*
 * Adapts one existing ExtendedPlayer to PlayerFactory: every request returns that same player, it
 * always reports initialized, and releasing passes the player to a callback and stops later init
 * jobs from running.
 */
package com.dratetro.application.event;

import com.dratetro.player.ui.media.ExtendedPlayer;

import javax.media.Player;

import net.lorrerel.common.proxy.AlreadyDisposedException;

public class SimplePlayerFactory implements PlayerFactory
{

  private ExtendedPlayer player;

  private ReleasePlayerCallback disposeCallback;

  private boolean released = false;


  public SimplePlayerFactory( ExtendedPlayer player, ReleasePlayerCallback disposeCallback )
  {
    if( player == null )
      throw new NullPointerException( "player" );
    if( disposeCallback == null )
      throw new NullPointerException( "disposeCallback" );

    this.player = player;
    this.disposeCallback = disposeCallback;
  }

  public ExtendedPlayer createPlayer()
  {
    return player;
  }

  public ExtendedPlayer getPlayer()
  {
    return player;
  }

  public boolean isInitialized()
  {
    return true;
  }

  /**
   * Synchronized with releasePlayer, so a job never starts after release; a job that hits an
   * already disposed player is silently dropped.
   */
  public synchronized void doIfInitialized( InitJob runnable )
  {
    try
    {
      if( !released )
        runnable.run( player );
    }
    catch( AlreadyDisposedException e )
    {
      // player disposed 
      // do nothing
    }
  }

  public synchronized void releasePlayer()
  {
    this.released = true;
    disposeCallback.releasePlayer( player );
  }

  public interface ReleasePlayerCallback
  {
    void releasePlayer( Player player );
  }

}
