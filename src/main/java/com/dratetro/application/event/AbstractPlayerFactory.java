/*
 * Creates one player per factory lazily through the subclass hook internalCreate. Init jobs
 * submitted before the player exists are queued and run once, right after creation. The
 * initialized flag gates getPlayer and decides whether a job runs at once or is queued.
 * releasePlayer marks the factory released, drops queued jobs and closes the player on a separate
 * job. The mutating methods are synchronized on the factory, and the volatile flag lets
 * isInitialized be read without the lock.
 */
package com.dratetro.application.event;

import com.dratetro.player.ui.media.ExtendedPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.job.Job;

/** Implementation for the {@link PlayerFactory}, which already implemnts init and shutdown of Players. */
public abstract class AbstractPlayerFactory implements PlayerFactory
{

    /**
     * You can use that to track when a Player is ready to show.
     */
    private volatile boolean initialized = false;

    /**
     * Player instance.
     */
    private ExtendedPlayer player;

    /**
     * This per-instance logger is named after the runtime subclass, while LOG below is named after
     * this base class.
     */
    private Logger log = Logger.getLogger(getClass().getName());

    /** Holds all runnables, that should be started when the player is ready. */
    private List<InitJob> initJobs = new ArrayList<InitJob>();
    private static Logger LOG = Logger.getLogger(AbstractPlayerFactory.class.getName());

    private boolean released = false;

    /**
     * Method for for instantiating a player.
     * 
     * @return player instance.
     * @throws CreatePlayerFailedException
     *             -
     */
    @Override
    public synchronized final ExtendedPlayer createPlayer() throws CreatePlayerFailedException
    {
        // Only the first call creates the player, and later calls return the stored one. If
        // internalCreate throws, initialized stays false and the queued jobs stay pending, so a
        // later call tries again.
        if (!isInitialized())
        {
            long start = System.currentTimeMillis();
            player = internalCreate();

            // Set before the init jobs run, so a job that calls getPlayer or doIfInitialized sees
            // a ready factory; the lock is reentrant, so this does not block.
            initialized = true;
            long end = System.currentTimeMillis();

            log.finest("Create player duration: " + (end - start) + " ms");

            // Jobs run on the thread that called createPlayer, while it still holds the factory
            // lock.
            executeInitJobs();
        }
        return player;
    }

    private void executeInitJobs()
    {
        long start = System.currentTimeMillis();
        for (InitJob run : initJobs)
        {
            run.run(player);
        }
        long duration = System.currentTimeMillis() - start;
        LOG.finer("execution of player init jobs takes " + duration + " ms");
        // Clearing after the loop means each job queued before creation runs once.
        initJobs.clear();
    }

    @Override
    public synchronized void releasePlayer()
    {
        // Marking the factory initialized here makes later createPlayer calls skip internalCreate
        // and return the stored player.
        initialized = true;
        released  = true;
        initJobs.clear();
        if (player != null)
        {
            // Close runs on its own job, so releasePlayer returns without waiting for the player
            // to shut down.
            Job releasePlayer = new Job()
            {
                @Override
                public void run()
                {
                    player.close();
                }
            };
            releasePlayer.start();
        }
    }

    public final synchronized ExtendedPlayer getPlayer()
    {
        if (!isInitialized())
        {
            // Fails fast for callers that skip the isInitialized check.
            throw new AssertionError("Player not initialized");
        }
        return player;
    }

    @Override
    public synchronized void doIfInitialized(InitJob runnable)
    {
        // Must be called off the GUI thread, because the job may run right here in this call.
        DebugUtilities.assertIsNotGuiThread();
        
        // After release, new jobs are dropped without running.
        if(released)
        {
            return;
        }

        if (isInitialized())
        {
            runnable.run(player);
        }
        else
        {
            // A queued job runs later inside createPlayer, on the thread that creates the player.
            initJobs.add(runnable);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Method for for instantiating a player.
     * 
     * @return player instance.
     * @throws CreatePlayerFailedException
     *             -
     */
    protected abstract ExtendedPlayer internalCreate() throws CreatePlayerFailedException;

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            ExtendedPlayer player = getPlayer();
            if(player != null)
            {
                assert !player.getVisualComponent().isDisplayable() : "Player closed by AbstractPlayerFactory but VisualComponent is still in Component hierarchy";
                player.close();
            }
        }
        finally
        {
            super.finalize();
        }
    };
}
