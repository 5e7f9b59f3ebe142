package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchResult;

import java.io.StringReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;

/**
 * Read-only attribute for extracting phonetic search results from a node
 *
 */
public class PhoneticSearchResultAttribute extends AbstractNodeAttribute<PhoneticSearchResult> {

    /**
     * Parse failures are logged at SEVERE here and then treated as "no result".
     */
    private static final Logger LOG = Logger.getLogger(PhoneticSearchResultAttribute.class.getName());

    private NodePropertiesContext context;

    /**
     * Registers no property keys, because the values are read directly from the node through the
     * context instead of from the value map.
     */
    private PhoneticSearchResultAttribute() {
        super(Collections.emptyList(), PhoneticSearchResult.class);
    }

    /**
     * Each call returns a new instance, so a context set on one instance never leaks into another.
     */
    public static PhoneticSearchResultAttribute getInstance() {
        return new PhoneticSearchResultAttribute();
    }

    public NodePropertiesContext getContext() {
        return context;
    }

    public void setContext(NodePropertiesContext context) {
        this.context = context;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#getInternal(net.lorrerel .JXDK.Node, net.lorrerel.JXDK.PropertyMap)
     */
    @Override
    public PhoneticSearchResult getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        return getInternal(node, valueMap, null);
    }

    /**
     * The default value is returned whenever eval yields null, which covers a missing context, a
     * missing score, empty hits or a parse failure.
     */
    public PhoneticSearchResult getInternal(Node node, PropertyMap valueMap, PhoneticSearchResult defaultValue) throws CommandFailedException {
        PhoneticSearchResult result = eval(node, valueMap);
        return (result != null) ? result : defaultValue;
    }

    private PhoneticSearchResult eval(Node node, PropertyMap valueMap) throws CommandFailedException {

        // oops we didn't set up the context
        if (context == null) {
            // Without a context there is nothing to read, so the attribute reports no result
            // rather than failing.
            return null;
        } else {
            // Set up the context so we can include the phonetic search query if needed
            NodeProperties props = node.properties(context);

            // calculate the overall score
            Object scoreValue = props.get(AvPropertyKeys.PHONETIC_RESULT_SCORE_DIRECT, null);
            // A result is built only when both the score and a non-empty hits string are present.
            if (scoreValue != null) {
                String resultString = props.getString(AvPropertyKeys.PHONETIC_RESULT_HITS_DIRECT, null);

                if (resultString != null && resultString.length() != 0) {
                    try {
                        // We already have the values so we should be ok
                        // with just taking scores from the node.
                        // But maybe not...
                        float score = 0.0F;
                        // A score that is neither a Number nor a parsable string stays 0.0, and
                        // the score parsed from the hits is kept.
                        try {
                            if (scoreValue instanceof Number) {
                                score = ((Number) scoreValue).floatValue();
                            } else {
                                score = Float.parseFloat(scoreValue.toString());
                            }
                        } catch (NumberFormatException e) {
                            // we get a default in this case
                        }
                        // parse the result
                        PhoneticSearchResult result = PhoneticSearchResult.parse(new StringReader(resultString));

                        // use the score from the NodeProperties if we got one
                        if (score != 0.0F) {
                            result = new PhoneticSearchResult(score, result.getHits());
                        }
                        return result;
                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, "Couldn't parse phonetic search result data due to error: " + e.getMessage(), e);
                    }
                }
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#set(net.lorrerel.JXDK.Node, java.lang.Object)
     */
    @Override
    public void set(Node node, PhoneticSearchResult value) throws CommandFailedException {
        // read only
    }

    /**
     * Sorts ascending by score, with null placed first. Two nulls compare as equal.
     */
    public static class PhoneticSearchResultComparator implements Comparator<PhoneticSearchResult> {

        public int compare(PhoneticSearchResult o1, PhoneticSearchResult o2) {
            if (o1 == null) {
                return (o2 == null) ? 0 : -1;
            } else if (o2 == null) {
                return 1;
            } else {
                float score1 = o1.getScore();
                float score2 = o2.getScore();
                if (score1 < score2) {
                    return -1;
                } else if (score1 > score2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

}
