package net.lorrerel.GUI.export;

/**
 * Exports a representation of data contained in an object as
 * text which can later be parsed by a spreadsheet program.
 * The format is dependent upon the implementation.
 */
public interface StringExport {
    /* Operations */
    /**
     * Exports the data represented by this object, appending the
     * data to the accumulator.
     *
     * @param accumulator Data will be appended to the accumulator.
     */
    void export(StringBuilder accumulator);
}
