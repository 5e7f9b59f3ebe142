/*
 * Mutable MergeData record of a merge outcome: node, property list, result file, and two
 * ResultType values, one for content and one for structure. The package-private no-argument
 * constructor starts with everything null and both types set to MANUAL_TYPE. Package-private
 * setters let code in this package change the file and the types, while the node and list setters
 * are public. The constructor and the type setters keep both result types non-null.
 */
package net.lorrerel.JXDK.merge;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;

public class MergeResult implements MergeData {
    private ResultType contentType;
    private ResultType structureType;
    private PlatformFile resultFile;
    private DbNode node;
    private PropertyList list;

    MergeResult() {
        // Delegates to the full constructor so the non-null type check lives in one place, with
        // MANUAL_TYPE as the default for both types.
        this(null, null, null, ResultType.MANUAL_TYPE, ResultType.MANUAL_TYPE);
    }

    public MergeResult(DbNode node, PropertyList list,
                PlatformFile resultFile, ResultType contentType, ResultType structureType) {
        // Node, list and file may be null; only the two result types are required.
        if (contentType == null || structureType == null)
            throw new NullPointerException();

        this.node = node;
        this.list = list;
        this.resultFile = resultFile;
        this.contentType = contentType;
        this.structureType = structureType;
        return;
    }

    public PlatformFile getContentFile() {
        return resultFile;
    }

    void setContentFile(PlatformFile content) {
        resultFile = content;
    }

    public ResultType getContentResultType() {
        return contentType;
    }

    void setContentResultType(ResultType type) {
        if (type == null)
            throw new NullPointerException();
        contentType = type;
    }

    void setStructureResultType(ResultType type) {
        if (type == null)
            throw new NullPointerException();
        this.structureType = type;
    }

    public ResultType getStructureResultType() {
        return structureType;
    }

    public DbNode getDbNode() {
        return node;
    }

    public void setDbNode(DbNode node){
        this.node = node;
    }

    public PropertyList getPropertyList() {
        // Creates an empty PropertyList on the first read if none was set, so this getter never
        // returns null and later calls return the same instance. Calling setPropertyList(null)
        // brings this lazy creation back into effect.
        if (list == null)
            list = new PropertyList();
        return list;
    }

    public void setPropertyList(PropertyList list){
        this.list = list;
    }

    public String toString() {
        ToStringHelper helper = new ToStringHelper(this).appendProperties(this);
        return helper.toString();
    }
}
