package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.JXDK.connection.Response;

/**
 * the response to the MobFormatsRequests
 */
public class MobFormatsResponse implements Response {


    /**
     * all results
     */
    private final List<Result> results;


    /**
     * constructor
     * @param results all results
     */
    public MobFormatsResponse(List<Result> results) {
        // Rejects null, which keeps results() non-null.
        if(results == null) {
            throw new IllegalArgumentException("results");
        }
        // The list is kept as given, not copied, so the caller can still change its contents.
        this.results = results;
    }


    /**
     * get all contained results
     * @return all results
     */
    public List<Result> results() {
        // Returns the stored, modifiable list itself.
        return results;
    }



    /**
     *  the result object containing the relation
     * between a mob ID and a format
     */
    public static class Result {

        /**
         * the mobID
         */
        private String mobId;

        /**
         * the mob format
         */
        private String format;


        /**
         * constructor to properly set the fields
         * @param mobId the mobID
         * @param format the mob format
         */
        public Result(String mobId, String format) {
            // Neither value is checked for null.
            this.mobId = mobId;
            this.format = format;
        }


        /**
         * get the mobID
         * @return the mobID
         */
        public String getMobId() {
            // May be null, since the constructor accepts any value.
            return mobId;
        }

        /**
         * get the format
         * @return the format
         */
        public String getFormat() {
            // May be null, since the constructor accepts any value.
            return format;
        }
    }


}
