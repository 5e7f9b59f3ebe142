package net.lorrerel.JXDK;

import java.util.Date;

class ServerTime {
    private ServerTime() {}
    
    /**
     * A Date carrying an extra nanosecond field next to its millisecond time.
     */
    private static class NanoDate extends Date {
        //=============
        // Variables
        //=============
        
        /**
         * Use serialVersionUID for interoperability.
         */
        private static final long serialVersionUID =     -7320179335960698095L;

        private int nanos;
        
        //=============
        // Methods
        //=============
        
        public NanoDate(long time) {
            this(time, 0);
        }
        
        public NanoDate(long time, int nanos) {
            super(time);
            setNanos(nanos);
        }

        public int getNanos() {
            return nanos;
        }
        
        public void setNanos(final int nanos) {
            // nanos may be negative and ranges from -999999999 to 999999999. It is not normalised
            // into the millisecond value, so time 1000 with nanos 0 differs from time 999 with
            // nanos 1000000.
            if ((nanos > 999999999) || (nanos < -999999999))
                throw new IllegalArgumentException("nanos > 999999999 or < -999999999");
            
            this.nanos = nanos;
        }

         /**
         * Compares two Dates for equality.
         * If the argument is a <code>NanoDate</code>, the result is true
         * if and only if it has the same <code>nanos</code> value and 
         * <code>getTime</code> value as this object; otherwise
         * <code>Date.equals</code> decides.<p>
         *
         * @param   obj   the object to compare with.
         * @return  <code>true</code> if the objects are the same;
         *          <code>false</code> otherwise.
         * @see     java.util.Date#getTime()
         */ 
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NanoDate) {
                final NanoDate n = (NanoDate) obj;

                // A NanoDate equals only a NanoDate with the same millisecond time and nanos.
                // Compared with a plain Date, super.equals() ignores nanos.
                return n.nanos == this.nanos && n.getTime() == this.getTime();
            }

            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            // nanos is mixed into the hash. For example, nanos 0 leaves the Date hash unchanged.
            return super.hashCode() ^ nanos;
        }
    }
}
