/*
 * Checks the exclude expressions of a file filter: brackets, parentheses and plus in an expression
 * match themselves, while * still matches any run of characters.
 */
package net.lorrerel.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.lorrerel.GUI.model.filters.RegExFileFilter;

import org.junit.Test;

public class StringUtilitiesTest {
    @Test
    public void anImportFilterTakesBracketsParenthesesAndPlusInAFileNameAsPlainCharacters() {
        RegExFileFilter filter = new RegExFileFilter();
        // "report 1.pdf" is accepted later, which shows that the parentheses and the dot are not
        // read as a regex group and any-character.
        filter.addExcludeExpression("report (1).pdf");
        // "plan d.doc" is accepted, so the brackets are not a character class, which would match
        // the d and the a in that name.
        filter.addExcludeExpression("*[draft]*");
        // An unbalanced parenthesis, which must still work as a plain character.
        filter.addExcludeExpression("*(copy*");
        // "ccc notes.txt" is accepted, so the plus does not repeat the c before it.
        filter.addExcludeExpression("c++*");

        assertFalse(filter.accept(new File("report (1).pdf")));
        assertFalse(filter.accept(new File("plan [draft].doc")));
        assertFalse(filter.accept(new File("plan (copy 2).doc")));
        assertFalse(filter.accept(new File("c++ notes.txt")));
        assertTrue(filter.accept(new File("report 1.pdf")));
        assertTrue(filter.accept(new File("plan d.doc")));
        assertTrue(filter.accept(new File("ccc notes.txt")));
    }
}
