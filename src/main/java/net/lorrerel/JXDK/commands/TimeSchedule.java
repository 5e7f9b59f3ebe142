package net.lorrerel.JXDK.commands;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import net.lorrerel.JXDK.connection.MalformedDataException;

/**
 * The Class TimeSchedule.
 */
public abstract class TimeSchedule {

    /**
     * Instantiates a new time schedule.
     */
    private TimeSchedule() {}
    
    /**
     * Accepts.
     * 
     * @param visitor
     *        the visitor
     */
    public abstract void accepts(Visitor visitor);
    
    /**
     * Once a day.
     * 
     * @param startTime
     *        the start time
     * 
     * @return
     *         the time schedule
     */
    public static OnceADay onceADay(TimeOfDay startTime) {
        // Factory for the daily variant; a null start time is rejected by the OnceADay constructor
        // with a NullPointerException.
        return new OnceADay(startTime);
    }
    
    /**
     * Interval.
     * 
     * @param hours
     *        the hours
     * 
     * @return
     *         the time schedule
     */
    public static Interval interval(int hours) {
        // Factory for the repeating variant; hours below 1 are rejected by the Interval
        // constructor with an IllegalArgumentException.
        return new Interval(hours);
    }
    
    /**
     * Custom.
     * 
     * @param startTimes
     *        the start times
     * 
     * @return
     *         the time schedule
     */
    public static Custom custom(Set startTimes) {
        // The set is copied when the schedule is built, so changing the caller's set afterwards
        // does not change this schedule.
        return new Custom(startTimes);
    }

    /**
     * Once a day
     *
     */
    public static class OnceADay extends TimeSchedule {
        private final TimeOfDay startTime;
        
        /**
         * Instantiates a new once a day.
         * 
         * @param startTime
         *        the start time
         */
        private OnceADay(TimeOfDay startTime) {
            super();
            
            // Rejecting null here lets equals and hashCode dereference startTime without a check.
            if (startTime == null) throw new NullPointerException("startTime");
            
            this.startTime = startTime;
        }
        
        /**
         * Gets the start time.
         * 
         * @return
         *         the start time
         */
        public TimeOfDay getStartTime() {
            return startTime;
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.JXDK.commands.TimeSchedule#accepts(net.lorrerel.JXDK.commands.TimeSchedule.Visitor)
         */
        @Override
        public void accepts(Visitor visitor) {
            visitor.visitOnceADay(this);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null) return false;
            // Comparing classes rather than using instanceof keeps equals symmetric if a subclass
            // is ever added.
            if (getClass() != obj.getClass()) return false;
            
            // if the object is an OnceADay it should implement equals.
            return startTime.equals(((OnceADay)obj).startTime);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            return startTime.hashCode();
        }
    }

    
    /**
     * The Class Interval.
     */
    public static class Interval extends TimeSchedule {
        private final int hours;
        
        /**
         * Instantiates a new interval.
         * 
         * @param hours
         *        the hours
         */
        private Interval(int hours) {
            super();
            
            // Zero or negative intervals are refused, so any Interval that exists has at least one
            // hour.
            if (hours < 1) throw new IllegalArgumentException("hours must be greater than zero");
            
            this.hours = hours;
        }
        
        /**
         * Gets the hours.
         * 
         * @return
         *         the hours
         */
        public int getHours() {
            return hours;
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.JXDK.commands.TimeSchedule#accepts(net.lorrerel.JXDK.commands.TimeSchedule.Visitor)
         */
        @Override
        public void accepts(Visitor visitor) {
            visitor.visitInterval(this);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            
            // if the object is an Interval it should implement equals.
            return hours == ((Interval)obj).hours;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // The hour count is used directly as the hash, which matches equals because both
            // depend on hours alone.
            return hours;
        }
    }
    
    /**
     * The Class Custom.
     */
    public static class Custom extends TimeSchedule {
        private final Set startTimes;
        
        /**
         * Instantiates a new custom.
         * 
         * @param startTimes
         *        the start times
         */
        private Custom(Set startTimes) {
            super();
            
            if (startTimes == null) throw new NullPointerException("startTimes");
            
            // The constructor takes a defensive copy and then wraps it as read-only, so
            // getStartTimes can hand out the field and no caller can change it. An empty set is
            // allowed.
            this.startTimes = Collections.unmodifiableSet(new HashSet(startTimes));
        }
        
        /**
         * Gets the start times.
         * 
         * @return
         *         the start times
         */
        public Set getStartTimes() {
            return startTimes;
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.JXDK.commands.TimeSchedule#accepts(net.lorrerel.JXDK.commands.TimeSchedule.Visitor)
         */
        @Override
        public void accepts(Visitor visitor) {
            visitor.visitCustom(this);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            
            // if the object is an Custom it should implement equals.
            
            return startTimes.equals(((Custom)obj).startTimes);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // This delegates to the set's hash, so two schedules with the same times in a
            // different iteration order get the same hash and compare equal.
            return startTimes.hashCode();
        }
    }
    
    /**
     * From server string.
     * 
     * @param data
     *        the data
     * 
     * @return
     *         the time schedule
     * 
     * @throws MalformedDataException
     *         the malformed data exception
     */
    static TimeSchedule fromServerString(String data) throws MalformedDataException {
        // Null input fails with a NullPointerException. Empty input only trips the assert when
        // assertions are enabled; otherwise charAt(0) throws StringIndexOutOfBoundsException.
        if (data == null) throw new NullPointerException("data");

        assert data.length() > 0;

        char firstChar = data.charAt(0);
        // A prefix of "-" or "*" needs exactly five more characters for the time. Any other length
        // falls through to the IllegalArgumentException at the end, not a MalformedDataException.
        if (firstChar == '-' && data.length() == 6) {
            return TimeSchedule.onceADay(new TimeOfDay(data.substring(1)));
        }
        else if (firstChar == '*' && data.length() == 6) {
            // The interval travels as a time of day whose hour field holds the hour count, for
            // example "*" followed by the encoding of 6:00 means every 6 hours. The minutes are
            // ignored here.
            TimeOfDay time = new TimeOfDay(data.substring(1));
            return TimeSchedule.interval(time.getHourOfDay());
        }
        else if (firstChar == '+') {
            // Only "+" takes a comma-separated list. A lone "+" gives an empty Custom schedule.
            Set times = new HashSet();
            if (data.length() > 1) {
                // Empty tokens are skipped, so the trailing comma that toServerString writes does
                // not produce an extra entry.
                StringTokenizer tokenizer = new StringTokenizer(data.substring(1), ",", false);
                while (tokenizer.hasMoreTokens()) {
                    String dateString = tokenizer.nextToken();
                    times.add(new TimeOfDay(dateString));
                }
            }

            return TimeSchedule.custom(times);
        }

        throw new IllegalArgumentException("The data cannot be parsed to a valid backup time: " + data);
    }

    /**
     * To server string.
     * 
     * @return
     *         the string
     */
    String toServerString() {
        // Each variant writes its own encoding through the visitor, which keeps this method free
        // of type checks.
        TimeEncoder encoder = new TimeEncoder();
        accepts(encoder);
        return encoder.getResult();
    }

    /**
     * The Class TimeEncoder.
     */
    private static class TimeEncoder implements Visitor {
        
        /** The result. */
        private String result;

        /**
         * Sets the result.
         * 
         * @param result
         *        the new result
         */
        private void setResult(String result) {
            this.result = result;
        }

        /**
         * Gets the result.
         * 
         * @return
         *         the result
         */
        public String getResult() {
            return result;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.JXDK.commands.TimeSchedule.Visitor#visitOnceADay(net.lorrerel.JXDK.commands.TimeSchedule.OnceADay)
         */
        public void visitOnceADay(OnceADay time) {
            setResult("-" + time.getStartTime().toServerString());
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.JXDK.commands.TimeSchedule.Visitor#visitInterval(net.lorrerel.JXDK.commands.TimeSchedule.Interval)
         */
        public void visitInterval(Interval time) {
            // This mirrors fromServerString: the hour count is stored as the hour of a time whose
            // minute is 0. That only round-trips if TimeOfDay accepts the count as an hour.
            setResult("*" + new TimeOfDay(time.getHours(), 0).toServerString());
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.JXDK.commands.TimeSchedule.Visitor#visitCustom(net.lorrerel.JXDK.commands.TimeSchedule.Custom)
         */
        public void visitCustom(Custom time) {
            // Every entry is followed by a comma, the last one included. The order follows HashSet
            // iteration, so the string is not stable between equal schedules.
            StringBuffer sb = new StringBuffer("+");
            Iterator iter = time.getStartTimes().iterator();
            while (iter.hasNext()) {
                // The cast assumes every element is a TimeOfDay. Custom checks nothing, so any
                // other element type fails here with a ClassCastException.
                TimeOfDay startTime = (TimeOfDay)iter.next();
                sb.append(startTime.toServerString());
                sb.append(",");
            }

            setResult(sb.toString());
        }
    }
    
    /**
     * The Interface Visitor.
     */
    public interface Visitor {
        
        /**
         * Visit once a day.
         * 
         * @param time
         *        the time
         */
        void visitOnceADay(OnceADay time);
        
        /**
         * Visit interval.
         * 
         * @param interval
         *        the interval
         */
        void visitInterval(Interval interval);
        
        /**
         * Visit custom.
         * 
         * @param custom
         *        the custom
         */
        void visitCustom(Custom custom);
    }

}
