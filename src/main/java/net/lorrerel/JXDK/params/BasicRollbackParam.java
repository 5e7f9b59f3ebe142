/*
 * Parameters for a rollback: a comment, whether to fetch a local copy, and a CRLF conversion flag.
 * The flag starts from the stored settings and writeToSettings writes it back. toString goes
 * through appendParams, which subclasses can extend to add their own fields.
 */
package net.lorrerel.JXDK.params;

import net.lorrerel.JXDK.commands.CommandSettingUtilities;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

public class BasicRollbackParam implements Param {
    /**
     * Starts empty, and setComment refuses null, so getComment never returns null.
     */
    private String comment = "";
    private boolean getLocalCopy;
    private boolean convertCRLF;


    public BasicRollbackParam() {
        convertCRLF = CommandSettingUtilities.getConvertCRLF();
    }

    public boolean getConvertCRLF() {
        return convertCRLF;
    }

    public void setConvertCRLF(boolean convertCRLF) {
        this.convertCRLF = convertCRLF;
    }

    public boolean getGetLocalCopy() {
        return getLocalCopy;
    }

    public void setGetLocalCopy(boolean getLocalCopy) {
        this.getLocalCopy = getLocalCopy;
    }

    public void setComment(String com) {
        if (com == null) {
            throw new NullPointerException();
        }
        comment = com;
    }

    /**
     * Makes a field-by-field copy. super.clone only throws when Cloneable is missing, and Param
     * extends Cloneable, so the catch is unreachable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public String getComment() {
        return comment;
    }

    public void writeToSettings() {
        CommandSettingUtilities.writeConvertCRLF(convertCRLF);
    }

    /**
     * convertCRLF is not included in this output.
     */
    protected void appendParams(@NonNls ToStringHelper s) {
        s.append("comment", comment);
        s.append("getLocalCopy", getLocalCopy);
    }

    public String toString() {
        ToStringHelper s = new ToStringHelper(this);
        appendParams(s);
        return s.toString();
    }
}
