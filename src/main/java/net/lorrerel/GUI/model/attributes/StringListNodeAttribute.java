/*
 * Turns the value stored under one property key into an unmodifiable list of strings by splitting
 * its text on '|' characters.
 */
package net.lorrerel.GUI.model.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;

public class StringListNodeAttribute extends DefaultNodeAttribute<List<String>> {

    public StringListNodeAttribute(PropertyKey singleKey) {
        super(singleKey, List.class);
    }

    @Override
    protected List<String> eval(PropertyMap valueMap) throws CommandFailedException {
        return eval(valueMap, null);
    }

    protected List<String> eval(PropertyMap valueMap, List<String> defaultValue)
            throws CommandFailedException {

        // Only the first key is read, which is the single key passed to the constructor.
        PropertyKey key = getKeys().iterator().next();
        Object value = valueMap.get(key);
        if (value != null) {
            String str_value = value.toString();
            // StringTokenizer skips empty tokens, so "a||b|" gives [a, b] and a lone "|" gives an
            // empty list.
            StringTokenizer tokenizer = new StringTokenizer(str_value, "|");
            List<String> list = new ArrayList<String>();
            while (tokenizer.hasMoreTokens()) {
                list.add(tokenizer.nextToken());
            }
            return Collections.unmodifiableList(list);
        } else {
            // A missing value gives an empty list rather than null.
            return Collections.emptyList();
        }
    }
}
