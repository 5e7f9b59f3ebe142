package net.lorrerel.GUI.model.cumulator;

/**
 * Adds up long values; a null counts as nothing.
 */
public class LongCumulator implements Cumulator<Long> {

    public Long cumulate(Long value1, Long value2) {
        if (value1 == null)
            return value2;
        if (value2 == null)
            return value1;
        return value1 + value2;
    }
}
