/*
 * Adds an optional MIME type, null by default, to the local-create parameters and appends it after
 * the inherited fields in toString output.
 */
package net.lorrerel.JXDK.params;

import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

public class CreateParam extends LocalCreateParam {

    private String mimeType = null;

    /**
     * The constructor is protected, so instances come only from subclasses or from code in this
     * package.
     */
    protected CreateParam() {
    }

    public void setMimeType(@NonNls String mimetype) {
        this.mimeType = mimetype;
    }

    public String getMimeType() {
        return mimeType;
    }

    protected void appendParams(@NonNls ToStringHelper s) {
        super.appendParams(s);
        s.append("mimeType", mimeType);
    }
}
