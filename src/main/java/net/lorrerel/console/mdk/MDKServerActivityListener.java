/*
 * Writes each server activity event as a block of labelled lines to a single file shared through
 * getInstance. Events are dropped until setPlatformFile names a target file. handleServerActivity
 * creates the file if it is missing, then opens a stream for each event. It writes the name,
 * input, output and source handle, and closes the stream.
 */
package net.lorrerel.console.mdk;

import java.io.IOException;
import java.io.OutputStream;

import net.lorrerel.JXDK.events.ServerActivityEvent;
import net.lorrerel.JXDK.events.ServerActivityListener;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * A listener which writes out triggered activities into a text file
 */
public class MDKServerActivityListener implements ServerActivityListener
{
    /**
     * Stays null until setPlatformFile is called; while it is null, handleServerActivity returns
     * at once and every event is lost.
     */
    private PlatformFile file  = null;

    private static MDKServerActivityListener globalInstance;

    /**
     * Listeners can just write their activities at one place, so it is designed to be global
     */
    public static synchronized MDKServerActivityListener getInstance()
    {
        // Lazy creation is done under the class lock, so concurrent first callers still get one
        // instance.
        if(globalInstance == null)
        {
            globalInstance = new MDKServerActivityListener();
        }
        return globalInstance;
    }

    /**
     * Sets the file the activities are written to.
     */
    public synchronized void setPlatformFile(String filepath)
    {
        this.file = PlatformManager.fileFromLocalPath(filepath);
    }


    /**
     * Outputs the event name, input/output parameters and handle into the log file
     */
    public void handleServerActivity(ServerActivityEvent event)
    {
        if(file == null)
            return;

        if(!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch(IOException ex)
            {
                Log.write(ex);
                // If the file cannot be created, the error is logged and only this event is
                // skipped; later events try again.
                return;
            }
        }

        String activityName = event.getActivityName();
        String activityInput = event.getInput();
        String activityOutput = event.getOutput();
        String activityHandle = event.getHandle().toString();

        try
        {
            // A fresh stream is opened for every event and closed after the record is written.
            OutputStream os = file.getOutputStream(true);

            String name     = "\nName: ";
            String in       = "\nInput: ";
            String out      = "\nOutput: ";
            String handle   = "\nSource Handle: ";
            // A single line-feed byte ends the record, so each record has a leading newline, four
            // labelled lines and a trailing newline.
            byte[] newline = {10};

            // getBytes with no argument encodes in the platform default charset.
            os.write(name.getBytes());
            os.write(activityName.getBytes());
            os.write(in.getBytes());
            os.write(activityInput.getBytes());
            os.write(out.getBytes());
            os.write(activityOutput.getBytes());
            os.write(handle.getBytes());
            os.write(activityHandle.getBytes());
            os.write(newline);

            os.flush();
            os.close();
        }
        catch(IOException ex)
        {
            Log.write(ex);
        }
    }
}
