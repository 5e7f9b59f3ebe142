/*
 * Abstract layer over BasicCreateParam that adds a create-local-copy flag, switched on by the
 * constructor and printed after the inherited fields.
 */
package net.lorrerel.JXDK.params;

import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

public abstract class LocalCreateParam extends BasicCreateParam {

    private boolean createLocal;

    protected LocalCreateParam() {
        // Goes through the setter so the default becomes true rather than the field's initial
        // false.
        setCreateLocalCopy(true);
    }
    
    public boolean getCreateLocalCopy() {
        return createLocal;
    }

    public void setCreateLocalCopy(boolean createLocal) {
        this.createLocal = createLocal;
    }
    
    protected void appendParams(@NonNls ToStringHelper s) {
        super.appendParams(s);
        s.append("createLocalCopy", createLocal);
    }
}
