package net.lorrerel.common.zip;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import net.lorrerel.common.ToStringHelper;

/**
 * Represents the extended timestamp field.
 */
public class ExtendedTimestampExtraField implements ZipExtraField {

    public static final short ID = 0x5455;

    /** The index within the dates for the modification time. */
    private static final int MOD_TIME_INDEX = 0;
    /** The index within the dates for the access time. */
    private static final int ACCESS_TIME_INDEX = 1;
    /** The index within the dates for the creation time. */
    private static final int CREATION_TIME_INDEX = 2;

    private final Date[] dates;

    ExtendedTimestampExtraField(){
        // There are eight slots, one per flag bit; only the first three have accessors, but init
        // can fill the rest and format writes them back.
        this.dates = new Date[8];
    }

    /**
     * Create a new extended timestamp field.
     * @param modTime The modtime. If null, the flag will not be set.
     * @param accessTime The access time. If null, the flag will not be set.
     * @param creationTime The creation time. If null, the flag will not be set.
     */
    public ExtendedTimestampExtraField(Date modTime,
                                       Date accessTime,
                                       Date creationTime){
        this();
        this.dates[MOD_TIME_INDEX] = cloneDate(modTime);
        this.dates[ACCESS_TIME_INDEX] = cloneDate(accessTime);
        this.dates[CREATION_TIME_INDEX] = cloneDate(creationTime);
    }

    public Date getModificationTime(){
        return getDate(MOD_TIME_INDEX);
    }

    public Date getAccessTime(){
        return getDate(ACCESS_TIME_INDEX);
    }

    public Date getCreationTime(){
        return getDate(CREATION_TIME_INDEX);
    }

    private Date getDate(int index){
        return cloneDate(this.dates[index]);
    }

    /**
     * Dates are copied in and out so callers cannot mutate this field's state.
     */
    private Date cloneDate(Date date) {
        return date != null
                ? (Date)date.clone()
                : null;
    }

    public short getId() {
        return ExtendedTimestampExtraField.ID;
    }

    public int getLength() throws IOException {
        // The size is one flag byte plus four bytes per present date; for example, mod and
        // creation times give 9.
        return 1 + 4 * getNumberOfDates();
    }

    private int getNumberOfDates(){
        int count = 0;
        for (Date date : dates){
            if (date != null){
                count++;
            }
        }
        return count;
    }

    /**
     * Bit i is set when slot i holds a date; for example, mod plus creation gives 0b101 = 5.
     */
    private int getFlags(){
        int result = 0;
        for (int i = 0; i < dates.length; ++i){
            if (dates[i] != null){
                result = result | (1 << i);
            }
        }
        return result;
    }

    public void format(ImageOutputStream out) throws IOException {
        out.writeByte(getFlags());
        for (Date date : dates){
            if (date != null){
                // Times are stored as 32-bit seconds, so milliseconds are dropped and dates past
                // the signed int range wrap.
                out.writeInt((int) (date.getTime() / 1000));
            }
        }
    }

    /**
     * The flags byte decides how many times follow; reading stops once the field's length is used
     * up, so times announced beyond it are left unset.
     */
    public void init(ImageInputStream in, short id, int length) throws IOException {
        byte flags = in.readByte();
        int remaining = length - 1;
        for (int i = 0; i < dates.length && remaining >= 4; ++i){
            if ((flags & (1 << i)) != 0) {
                // The 1000L factor widens to long before multiplying, which avoids int overflow.
                this.dates[i] = new Date(in.readInt() * 1000L);
                remaining -= 4;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExtendedTimestampExtraField that = (ExtendedTimestampExtraField) o;
        return Arrays.equals(dates, that.dates);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(dates);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("accessTime",getAccessTime())
                .append("creationTime",getCreationTime())
                .append("modificationTime",getModificationTime())
                .toString();
    }
}
