/*
 * Resolves the local file-system path of a version-controlled file or folder from prefetched
 * properties and converts backslashes to the platform separator. The three-argument getInternal
 * dispatches on node type through a one-off visitor command. The two-argument form calls it with a
 * null default and turns a null result into a missing-property error.
 */
package net.lorrerel.JXDK.attributes;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

/**
 * Reads the local file system path of a version controlled file or folder.
 */
public class LocalFilePathAttribute extends AbstractNodeAttribute<String> {

    /**
     * Keys that getInternal reads from the value map, so callers must prefetch them. The list
     * cannot be modified.
     */
    private static final List<PropertyKey> PREFETCH_KEYS = Collections
            .unmodifiableList(Arrays.asList(new PropertyKey[]
                    {PropertyKey.CHECKOUTPATH_DIRECT, PropertyKey.LOCALPATH_DIRECT,
                     PropertyKey.FLAGS_DIRECT}));
    
    /**
     * Created on first use by getInstance rather than when the class loads.
     */
    private static LocalFilePathAttribute INSTANCE;
    
    public static LocalFilePathAttribute getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocalFilePathAttribute();
        }
        return INSTANCE;
    }
    
    private LocalFilePathAttribute() {
        super(PREFETCH_KEYS, String.class);
    }

    @Override
    public String getInternal(Node node, final PropertyMap valueMap, final String defaultValue)
            throws CommandFailedException {
        try {
            return new AbstractVisitorCommand<String>() {
                @Override
                public void visitVersionControlFile(VersionControlFileNode node)
                        throws CommandFailedException, OperationVetoException {
                    // A checked-out file is resolved from the checkout path property. Any other
                    // file is resolved from the local path property.
                    if (node.isCheckedOut()) {
                        setResult(toLocalPath(valueMap.getString(PropertyKey.CHECKOUTPATH_DIRECT,
                                defaultValue)));
                    } else {
                        setResult(toLocalPath(valueMap.getString(PropertyKey.LOCALPATH_DIRECT,
                                defaultValue)));
                    }
                }

                @Override
                public void visitVersionControlFolder(VersionControlFolderNode node)
                        throws CommandFailedException, OperationVetoException {
                    setResult(toLocalPath(valueMap.getString(PropertyKey.LOCALPATH_DIRECT,
                            defaultValue)));
                }

                private String toLocalPath(String path) {
                    // Example: where the separator is '/', "C:\work\a.txt" becomes
                    // "C:/work/a.txt". Where the separator is a backslash, the path is unchanged,
                    // and a null path stays null.
                    return (path != null ? path.replace('\\', File.separatorChar) : null);
                }
            }.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
        } catch (OperationVetoException ove) {
            // A veto is not expected from this visitor, so it is rethrown as an AssertionError
            // rather than declared.
            throw new AssertionError(ove);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        String value = getInternal(node, valueMap, null);
        if (value == null) {
            // The error always names the local path key, even for a checked-out file whose
            // checkout path was the one looked up.
            throw new PropertyNotSetException(PropertyKey.LOCALPATH_DIRECT);
        }
        return value;
    }



}
