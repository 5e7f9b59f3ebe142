package net.lorrerel.GUI.model.filters;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import net.lorrerel.common.StringUtilities;

/**
 * Exclusions win over inclusions; once any inclusion is added, non-matching files are rejected but
 * directories fall through to the name rejections.
 */
public final class RegExFileFilter extends LocalFileFilter {
    private ArrayList exclusionPatterns = new ArrayList();
    private ArrayList inclusionPatterns = new ArrayList();
    private boolean useInclusionFilter = false;

    public RegExFileFilter() {
    }

    /**
     * Add an exclusion pattern to the file filter
     *
     * @param expression
     *            Expression to be used when filtering
     */
    public void addExcludeExpression(String expression) {
        // The expression is turned into a regex by escapeWildCards first; compile throws on an
        // invalid result.
        String regExp = StringUtilities.escapeWildCards(expression);
        Pattern pattern = Pattern.compile(regExp);
        exclusionPatterns.add(pattern);
    }

    /**
     * Add an inclusion pattern to the file filter
     *
     */
    public void addIncludeExpression(String expression) {
        String regExp = StringUtilities.escapeWildCards(expression);
        Pattern pattern = Pattern.compile(regExp);
        inclusionPatterns.add(pattern);
        useInclusionFilter = true;
    }

    public boolean accept(File file) {
        // Return false if the filename matches a pattern in the exclude filter
        Iterator exclusionIter = exclusionPatterns.iterator();
        while (exclusionIter.hasNext()) {
            Pattern pattern = (Pattern) exclusionIter.next();
            String name = file.getName();
            // matches() requires the whole file name to match, not just a part of it.
            if (pattern.matcher(name).matches()) {
                return false;
            }
        }

        // Return true if the filename matches a pattern in the include filter
        Iterator inclusionIter = inclusionPatterns.iterator();
        while (inclusionIter.hasNext()) {
            Pattern pattern = (Pattern) inclusionIter.next();
            String name = file.getName();
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }

        // If we have an inclusion filter, return false for non-directories
        if (useInclusionFilter && !file.isDirectory()) {
            return false;
        } else {
            // Call the super class
            return super.accept(file);
        }
    }
}
