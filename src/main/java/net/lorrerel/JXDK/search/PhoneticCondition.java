/*
 * Describes a search condition that matches assets holding phrases phonetically close to one or
 * more given phrases, joined by an AND or OR operator, with optional recall, language and within
 * settings. Unset numeric settings are marked by sentinel values: recall counts as set only when
 * it is zero or more, within only when it is above zero, and each Phrase stores -1.0 for an unset
 * false positive rate or threshold. All constructors funnel into one that checks the operator, the
 * recall range and the phrase list before storing them in final fields. Visitors reach it through
 * accept, and it refuses negation.
 */
package net.lorrerel.JXDK.search;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * "Asset contains phrases that are phonetically similar to the input phrases"
 */
public class PhoneticCondition extends AbstractCondition {
    /* operator */
    private final Operator operator;


    /* recall: only values >= 0 count as specified */
    private final float recall;

    /**
     * NaN fails this test because every comparison with NaN is false, so the NaN passed by the
     * shorter constructors means unspecified, as does any negative value.
     */
    public static boolean isRecallSpecified(float recall) {
        return (recall >= 0.0);
    }


    /* language */
    private final String language;


    /* within */
    private final int within;

    /**
     * Zero and negatives, such as the default -1, mean no within limit was given.
     */
    public static boolean isWithinSpecified(int within) {
        return (within > 0);
    }


    /* phrases */
    private final List<Phrase> phrases;


    /* CTOR */
    public PhoneticCondition(Operator operator, List<Phrase> phrases) {
        // Delegates to the language/within constructor with a null language and within -1, so
        // recall ends up NaN and within is unspecified.
        this(operator, null, -1, phrases);
    }

    public PhoneticCondition(Operator operator, String language, List<Phrase> phrases) {
        // NaN recall and within -1 both fall on the unspecified side of their checks.
        this(operator, Float.NaN, language, -1, phrases);
    }

    public PhoneticCondition(Operator operator, String language, int within, List<Phrase> phrases) {
        this(operator, Float.NaN, language, within, phrases);
    }

    /**
     * Every other constructor ends here: operator must be non-null, recall must lie in 0.0 to 1.0
     * when specified, and phrases must hold at least one element, while language and within are
     * stored without checks.
     */
    public PhoneticCondition(Operator operator, float recall, String language, int within, List<Phrase> phrases) {
        if(operator == null) {
            throw new NullPointerException("operator");
        }
        this.operator = operator;

        // Only a specified recall is range-checked: 1.5 throws, while NaN or -0.5 pass this test
        // and are stored unchanged, counting as unspecified.
        if(isRecallSpecified(recall) && !((recall >= 0.0) && (recall <= 1.0))) {
            throw new IllegalArgumentException("Invalid parameter: recall should be 0.0 - 1.0");
        }
        this.recall = recall;


        this.language = language;
        this.within = within;

        if((phrases == null) || phrases.isEmpty()) {
            throw new IllegalArgumentException("Invalid parameter: phrases should be specified");
        }
        // The read-only wrapper makes add or remove calls on the list returned by getPhrases throw
        // UnsupportedOperationException.
        this.phrases = Collections.unmodifiableList(phrases);
    }




    public Operator getOperator() {
        return operator;
    }



    public float getRecall() {
        return recall;
    }

    public boolean isRecallSpecified() {
        return isRecallSpecified(recall);
    }



    public String getLanguage() {
        return language;
    }



    public int getWithin() {
        return within;
    }

    public boolean isWithinSpecified() {
        return isWithinSpecified(within);
    }



    public List<Phrase> getPhrases() {
        return phrases;
    }

    /**
     * An index outside 0 to getPhraseCount()-1 throws IndexOutOfBoundsException from the list.
     */
    public Phrase getPhrase(int index) {
        return phrases.get(index);
    }

    public String getPhraseText(int index) {
        return getPhrase(index).getText();
    }

    public int getPhraseCount() {
        return phrases.size();
    }



    /**
     * Watch out: PhoneticCondition can't be negated!
     */
    @Override
    public Condition negate() {
        // Any call throws AssertionError, so code that negates query trees must not reach a
        // PhoneticCondition.
        throw new AssertionError("It is not allowed to negate a PhoneticCondition");
    }




    /**
     * Dispatches to visitPhonetic, the visitor callback for this node type.
     */
    public <T> T accept(QueryNodeVisitor<T> visitor) throws CommandFailedException {
        return visitor.visitPhonetic(this);
    }



    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        PhoneticCondition condition = (PhoneticCondition) o;

        // Float.compare treats two NaN recalls as equal, so two conditions built without recall
        // compare equal, while 0.0 and -0.0 count as different.
        if(Float.compare(condition.recall, recall) != 0) {
            return false;
        }
        if(within != condition.within) {
            return false;
        }
        if(language != null ? !language.equals(condition.language) : condition.language != null) {
            return false;
        }
        if(operator != condition.operator) {
            return false;
        }
        // List equality is order-sensitive: phrases [a, b] and [b, a] make different conditions.
        return ((phrases != null) ? phrases.equals(condition.phrases) : (condition.phrases == null));
    }

    @Override
    public int hashCode() {
        int result = (operator != null) ? operator.hashCode() : 0;
        // 0.0 and -0.0 both hash to 0 here; NaN hashes through its canonical bits, so the NaN
        // recalls that equals treats as equal also hash alike.
        result = 31 * result + (recall != 0.0f ? Float.floatToIntBits(recall) : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + within;
        result = 31 * result + (phrases != null ? phrases.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PhoneticCondition{" +
                "operator=" + operator +
                ", recall=" + recall +
                ", language='" + language + '\'' +
                ", within=" + within +
                ", phrases=" + phrases +
                '}';
    }


    /** AND/OR */
    public enum Operator {
        AND,
        OR
    }


    /**
     * A phrase is immutable.
     * You must provide the "text" when creating the Phrase.
     * Optional are the false positive rate
     * and the threshold, but only one of these both may be set, not both.
     */
    public static class Phrase { // imutable: final fields
        /**
         * Never null; the constructor rejects a null text.
         */
        private final String text;

        /**
         * Stored as -1.0f when not given; at most one of falsePositiveRate and threshold is zero
         * or more.
         */
        private final float falsePositiveRate;
        private final float threshold;


        /* CTOR */
        public Phrase(String text) {
            this(text, -1.0f, -1.0f);
        }

        /**
         * A value counts as given when it is zero or more; giving both throws
         * IllegalArgumentException, and an unset value, negative or NaN, is stored as -1.0f.
         * Example: ("x", 0.2f, NaN) stores 0.2 and -1.0, while ("x", 0.2f, 0.5f) throws.
         */
        public Phrase(String text, float falsePositiveRate, float threshold) {
            if(text == null) {
                throw new NullPointerException("text");
            }
            this.text = text;

            if(isFalsePositiveRateSpecified(falsePositiveRate)) {
                if(isThresholdSpecified(threshold)) {
                    throw new IllegalArgumentException("Invalid parameters: falsePositiveRate|threshold");
                }
                this.falsePositiveRate = falsePositiveRate;
            } else {
                this.falsePositiveRate = -1.0f;
            }

            if(isThresholdSpecified(threshold)) {
                if(isFalsePositiveRateSpecified(falsePositiveRate)) {
                    throw new IllegalArgumentException("Invalid parameters: falsePositiveRate|threshold");
                }
                this.threshold = threshold;
            } else {
                this.threshold = -1.0f;
            }
        }




        public String getText() {
            return text;
        }



        public float getFalsePositiveRate() {
            return falsePositiveRate;
        }

        public float getThreshold() {
            return threshold;
        }

        public boolean isFalsePositiveRateSpecified() {
            return PhoneticCondition.Phrase.isFalsePositiveRateSpecified(falsePositiveRate);
        }

        public boolean isThresholdSpecified() {
            return PhoneticCondition.Phrase.isThresholdSpecified(threshold);
        }

        public static boolean isFalsePositiveRateSpecified(float falsePositiveRate) {
            // NaN and negative values return false.
            return (falsePositiveRate >= 0);
        }

        public static boolean isThresholdSpecified(float threshold) {
            return (threshold >= 0);
        }



        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            }
            if((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            Phrase phrase = (Phrase) o;

            // Because the constructor stores every unset value as -1.0f, a phrase built with NaN
            // equals one built with -1 for the same field.
            if(Float.compare(phrase.falsePositiveRate, falsePositiveRate) != 0) {
                return false;
            }
            if(Float.compare(phrase.threshold, threshold) != 0) {
                return false;
            }
            return (text != null) ? text.equals(phrase.text) : (phrase.text == null);

        }

        @Override
        public int hashCode() {
            int result = (text != null) ? text.hashCode() : 0;
            result = 31 * result + (falsePositiveRate != 0.0f ? Float.floatToIntBits(falsePositiveRate) : 0);
            result = 31 * result + (threshold != 0.0f ? Float.floatToIntBits(threshold) : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Phrase{" +
                    "text='" + text + '\'' +
                    ", falsePositiveRate=" + falsePositiveRate +
                    ", threshold=" + threshold +
                    '}';
        }
    }
}
