package net.lorrerel.JXDK.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this builder to create a PhoneticCondition comfortably.
 * You need to provide an operator (use phrase() to provide a proper phrase builder).
 * Optional is language, recall and within.
 */
public class PhoneticConditionBuilder {
    /**
     * Left null when the builder is created with a null operator; create() then throws
     * NullPointerException.
     */
    private PhoneticCondition.Operator operator;

    /**
     * NaN and -1 are the unset markers that PhoneticCondition recognises.
     */
    private float recall = Float.NaN;

    private String language = null;

    private int within = -1;

    private List<PhoneticCondition.Phrase> phrases;


    /* CTOR */
    public PhoneticConditionBuilder(PhoneticCondition.Operator operator) {
        this.operator = operator;
        // The condition wraps this list without copying, so adding phrases after create() also
        // changes conditions already built.
        this.phrases = new ArrayList<PhoneticCondition.Phrase>(5);
    }

    public static PhoneticConditionBuilder and() {
        return new PhoneticConditionBuilder(PhoneticCondition.Operator.AND);
    }

    public static PhoneticConditionBuilder or() {
        return new PhoneticConditionBuilder(PhoneticCondition.Operator.OR);
    }




    /**
     * Fluent, fluent, fluent ;-)
     */
    public PhoneticConditionBuilder recall(float recall) {
        this.recall = recall;
        return this;
    }


    public PhoneticConditionBuilder language(String language) {
        this.language = language;
        return this;
    }


    public PhoneticConditionBuilder within(int within) {
        this.within = within;
        return this;
    }




    /**
     * Builds the phrase immediately, so invalid phrase settings throw here rather than in
     * create().
     */
    public PhoneticConditionBuilder add(PhraseBuilder phrase) {
        return add(phrase.create());
    }

    public PhoneticConditionBuilder add(PhoneticCondition.Phrase phrase) {
        phrases.add(phrase);
        return this;
    }




    /**
     * Finishing the build-process and creating the real PhoneticCondition.
     * Throws NullPointerException if no operator was provided and
     * IllegalArgumentException if no phrase was added or the recall is out of range.
     *
     * @return PhoneticCondition
     */
    public PhoneticCondition create() {
        // Reuses the builder's own phrase list; an empty list makes this throw
        // IllegalArgumentException.
        return new PhoneticCondition(operator, recall, language, within, phrases);
    }


    public static PhraseBuilder phrase() {
        return new PhraseBuilder();
    }

    public static PhraseBuilder phrase(String text) {
        return new PhraseBuilder(text);
    }






    /**
     * PhraseBuilder helps to construct a Phrase comfortably.
     */
    public static class PhraseBuilder {
        private String text;

        /**
         * NaN means unset; Phrase turns it into -1.0f.
         */
        private float falsePositiveRate = Float.NaN;

        private float threshold = Float.NaN;


        /* CTOR */
        public PhraseBuilder() {
        }

        public PhraseBuilder(String text) {
            this.text = text;
        }


        /**
         * Fluent, fluent, fluent ;-)
         */
        public PhraseBuilder text(String text) {
            this.text = text;
            return this;
        }



        /**
         * Can't be combined with threshold.
         */
        public PhraseBuilder falsePositiveRate(float falsePositiveRate) {
            this.falsePositiveRate = falsePositiveRate;
            return this;
        }


        /**
         * Can't be combined with falsePositiveRate.
         */
        public PhraseBuilder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }



        /**
         * Creating the final Phrase ... can throw exceptions.
         *
         * @return Phrase
         */
        public PhoneticCondition.Phrase create() {
            // Throws NullPointerException if no text was set, and IllegalArgumentException if both
            // rate and threshold were set.
            return new PhoneticCondition.Phrase(text, falsePositiveRate, threshold);
        }
    }
}
