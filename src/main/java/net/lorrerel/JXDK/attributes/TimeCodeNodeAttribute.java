/*
 * Reads one string property and parses it into a TimeCode at the configured frame rate. Both eval
 * variants wrap a parse failure in PropertyTypeException, so bad text fails even when a default is
 * given.
 */
package net.lorrerel.JXDK.attributes;

import java.text.ParseException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.wghelpers.timecode.TimeCode;

public final class TimeCodeNodeAttribute extends SingleKeyAttribute<TimeCode> {

    /**
     * Frame rate passed to every parse; the same stored string gives different time codes at
     * different rates.
     */
    private final float fps;

    public TimeCodeNodeAttribute(PropertyKey singleKey, float fps) {
        super(singleKey, TimeCode.class);
        this.fps = fps;
    }

    public float getFps() {
        return fps;
    }

    @Override
    protected TimeCode eval(PropertyMap valueMap) throws CommandFailedException {
        String value = valueMap.getString(getSingleKey());
        try {
            return TimeCode.valueOf(fps, value);
        } catch (ParseException e) {
            throw new PropertyTypeException(getSingleKey(), e);
        }
    }

    @Override
    protected TimeCode eval(PropertyMap valueMap, TimeCode defaultValue) throws CommandFailedException {
        // A null lookup result means the key is absent and gives the default; only present strings
        // are parsed.
        String value = valueMap.getString(getSingleKey(), null);
        if (value == null) {
            return defaultValue;
        } else {
            try {
                return TimeCode.valueOf(fps, value);
            } catch (ParseException e) {
                throw new PropertyTypeException(getSingleKey(), e);
            }
        }
    }
}
