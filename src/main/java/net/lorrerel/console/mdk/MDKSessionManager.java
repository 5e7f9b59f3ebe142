package net.lorrerel.console.mdk;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.connection.InvalidSessionIdException;

/**
 * Server-side session manager for all MDKSession objects
 */
public class MDKSessionManager
{
    /// Session counter (accumulating counter)
    private int sessionCounter  = 0;
    /**
     * Maps an Integer session ID to an MDKSession. Lookups rely on Integer equality, so autoboxed
     * int IDs match.
     */
    private Map map_mdkSessions;
    /**
     * A separate counter for reader thread names, starting at 0 and unrelated to session IDs.
     */
    private int uniqueID = 0;

    private static MDKSessionManager globalInstance;


    /**
     * The session manager is designed to be global.
     * @return the instance of this manager class
     */
    public static synchronized MDKSessionManager getInstance()
    {
        if(globalInstance == null)
            globalInstance = new MDKSessionManager();
        return globalInstance;
    }


    /** Constructs an empty SessionHandler
     */
    private MDKSessionManager()
    {
        map_mdkSessions = new HashMap();
    }


    /**
     * Creates and adds a new session object with a fresh session ID to the manager's session map.
     * @param globalLastSessionId from client we get a given sessionId that is the last one encounted so far
     * @return the new session object maped with a session id
     */
    public synchronized MDKSession createSession(MDKStrategy strategy, int globalLastSessionId)
    {
        // Incremented before use, so the first session ID is 1.
        sessionCounter++;
        // add one here so next session is going to have a unique id
        if (globalLastSessionId >= sessionCounter)
        {
            // The counter moves past the last ID the client has seen. For example, with the
            // counter at 3 and a client value of 7, the session gets 8 and the next ID is 9. With
            // a client value of 2, the session gets 4.
            globalLastSessionId = globalLastSessionId + 1;
            sessionCounter = globalLastSessionId;
        }

        MDKSession session = new MDKSession(sessionCounter, strategy);
        // A session stays in the map until removeSession is called, normally from the killer task.
        map_mdkSessions.put(new Integer(sessionCounter), session);
        return session;
    }


    /**
     * Gets the MDKSession object mapped to the given session ID. If sessionID is invalid an
     * {@link net.lorrerel.JXDK.connection.InvalidSessionIdException InvalidSessionIdException} is thrown.
     * @param sessionID the session's ID to search for
     * @return the MDKSession object mapped to this session ID
     * @throws net.lorrerel.JXDK.connection.InvalidSessionIdException if sessionID can not be found in the session map
     */
    public synchronized MDKSession getSession(Integer sessionID) throws InvalidSessionIdException
    {
        // find the targetID in the map
        MDKSession session = (MDKSession)map_mdkSessions.get(sessionID);
        // is not in the map --> invalid target
        if (session == null)
        {
            // Also thrown for IDs that have been removed, and for INVALID_SESSION.
            throw new InvalidSessionIdException();
        }
        return session;
    }

    
    /**
     * Called when the session is not needed anymore to clean-up
     */
    public synchronized void removeSession(Integer sessionID)
    {
        // Removing an unknown ID does nothing.
        map_mdkSessions.remove(sessionID);
    }

    /**
     * Create an at this moment unused session ID (started with 1)
     */
    public synchronized int getNewSessionID()
    {
        // Shares the counter with createSession, so IDs from both methods do not repeat until the
        // int range wraps around.
        sessionCounter++;
        return sessionCounter;
    }


    /**
     * Determines whether the given session ID belongs to a session in use.
     * @param sessionID the session ID to check
     * @return true if it's a session in use
     */
    public synchronized boolean isValidSessionID(Integer sessionID)
    {
        if(map_mdkSessions.get(sessionID) == null)
            return false;

        return true;
    }


    /**
     * Gets a unique id which is used for naming MDKReader objects
     * @return the unique id
     */
    public synchronized int getUniqueID()
    {
        // Post-increment: the first caller gets 0.
        return uniqueID++;
    }
}
