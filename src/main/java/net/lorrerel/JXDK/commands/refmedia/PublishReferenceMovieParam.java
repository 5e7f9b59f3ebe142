package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.common.ToStringHelper;

/**
 * Parameters of publishing a reference movie.
 */
public class PublishReferenceMovieParam {

    /**
     * A file mob published in the reference movie and the number of audio channels it has there.
     */
    public static final class MediaInfo {
        private final String fmobId;
        private final int numChannels;

        public MediaInfo(String fmobId, int numChannels) {
            // The null check lets equals and hashCode use fmobId without guarding it.
            if (fmobId == null) throw new NullPointerException("fmobId");
            this.fmobId = fmobId;
            this.numChannels = numChannels;
        }

        public String getFmobId() {
            return fmobId;
        }

        public int getNumChannels() {
            return numChannels;
        }

        public boolean equals(Object o) {
            // Equal only when both the file mob and the channel count match.
            return o instanceof MediaInfo && fmobId.equals(((MediaInfo) o).fmobId)
                    && numChannels == ((MediaInfo) o).numChannels;
        }

        public int hashCode() {
            // Built from the same two fields as equals, so equal objects hash alike.
            return 31 * fmobId.hashCode() + numChannels;
        }

        public String toString() {
            return new ToStringHelper(this).append("fmobId", fmobId).append("numChannels", numChannels).toString();
        }
    }
}
