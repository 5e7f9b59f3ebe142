/*
 * Describes one use of the connection, either as a start event with only the activity name and
 * input, or as an end event that also carries output and a duration in microseconds. Both public
 * constructors feed a private one that rejects a null name or handle and fixes the duration once.
 * Input and output are given out as text built by ArrayUtilities, with placeholder text when they
 * are null.
 */
package net.lorrerel.JXDK.events;

import java.util.EventObject;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ToStringHelper;

/** Generated when the connection resource is <b>used</b>. */
public class ServerActivityEvent extends EventObject {
	private final String activityName;
	private final Object input;
	private final Handle handle;
	private final Object output;

	private final boolean startEvent;
	private final long durationMicros;

	/**
	 * A start event always gets -1 as its duration, so the -1000 and -500 times passed here are
	 * never read.
	 */
	public ServerActivityEvent(Object source, String activityName, Object input) {
		this( true, source, activityName, input,
				Handle.INVALID_HANDLE,
				null, -1000,-500 );
	}

	/**
	 * Both public constructors use Handle.INVALID_HANDLE, so getHandle returns that for events
	 * built through them.
	 */
	public ServerActivityEvent(Object source, String activityName, Object input, Object output,
							   long startTimeMicros, long endTimeMicros ) {
		this( false, source, activityName, input,
				Handle.INVALID_HANDLE,
				output, startTimeMicros, endTimeMicros );
	}

	private ServerActivityEvent(boolean startEvent, Object source, String activityName,
							    Object input, Handle handle, Object output,
								long startTimeMicros, long endTimeMicros) {
		super(source);
		if(activityName == null)
			throw new NullPointerException("activityName");
		if(handle == null)
			throw new NullPointerException("handle");
		this.startEvent = startEvent;
		this.activityName = activityName;
		this.input = input;
		this.handle = handle;
		this.output = output;
		// Negative durations mark special cases: -1 for a start event and -2 for an end event with
		// a start time of zero.
		if(startEvent) {
			durationMicros = -1;
		}
		else {
			// A start time of zero yields -2 instead of a difference. Otherwise, for example,
			// start 1000 and end 1750 give 750.
			if(startTimeMicros == 0)
				durationMicros = -2;
			else
				durationMicros = endTimeMicros - startTimeMicros;
		}
	}

	public boolean isStartEvent() {
		return startEvent;
	}

	public long getDurationMicros() {
		return durationMicros;
	}
	
	public String getActivityName() {
		return activityName;
	}

	/**
	 * Returns formatted text, not the raw input object. A null input gives a fixed placeholder
	 * string.
	 */
	public String getInput() {
		return input != null ? formatObject(input) : "- no input -";
	}

	public String getOutput() {
		return output != null ? formatObject(output) : "- no output -";
	}

	public Handle getHandle() {
		return handle;
	}

	private String formatObject(Object obj) {
		return ArrayUtilities.appendObject(obj, new StringBuilder()).toString();
	}

	@Override
	public String toString() {
		return new ToStringHelper( this )
			.append( "source", source )
			.append( "activityName", activityName )
			.append( "input", input )
			.append( "handle", handle )
			.append( "output", output )
			.append( "startEvent", startEvent )
			.append( "duration", durationMicros )
			.toString();
	}
}
