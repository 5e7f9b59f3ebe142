/*
 * Holds an ordered list of search model elements under an identifier and a group operator, and
 * searches that list by identifier. Subclasses fill the list through add, which refuses null and
 * SearchModel elements. Callers read the list only through an unmodifiable view. Both lookup
 * methods hand the list to the static findSearchModelElements. That method walks the list
 * depth-first and, when asked, descends into nested containers, either stopping at the first match
 * or collecting every match.
 */
package net.lorrerel.GUI.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Base implementation for {@link SearchModelElementContainer}.
 */
public abstract class AbstractSearchModelContainer implements SearchModelElementContainer
{
    private  final String identifier;
    private final List<SearchModelElement> elements;
    private   Map<?,?>
    operatorMap;
    private  GroupOperator defaultOperator;

    /**
     * Creates a new instance.
     * 
     * @param   identifier                      the identifier
     * @param   defaultOperator the default operator
     */
    protected AbstractSearchModelContainer (final @NonNls String identifier, final GroupOperator
            defaultOperator)
    {
        this.identifier = identifier;
        // A null operator falls back to AND, so getDefaultOperator never returns null.
        this.defaultOperator = (defaultOperator != null) ? defaultOperator : GroupOperator.AND;
        this.elements = new ArrayList<SearchModelElement> ();

    }

    /**
     * Checks whether this model is a display only condition.
     * 
     * @return  {@code true} if this model is a display only condition, {@code false} otherwise
     */
    public boolean isDisplayOnlyCondition ()
    {
        return (false);
    }


    public String getIdentifier ()
    {
        return (this.identifier);
    }

    /**
     * Rejects null with a NullPointerException named "element". Rejects any SearchModel instance,
     * so a container can hold conditions and groups but not a whole model. Elements keep their
     * insertion order, and duplicates are allowed.
     */
    protected  void add (final SearchModelElement element)
    {
        checkIsNotNull(element, "element");

        if (element instanceof SearchModel)
        {
            throw (new IllegalArgumentException("SearchModel as sub element is not allowed."));
        }

        this.elements.add(element);
    }


    /**
     * The view is read-only but live, so elements added later through add show up in a list
     * obtained earlier.
     */
    public  List<SearchModelElement> getElements ()
    {
        return (Collections.unmodifiableList(this.elements));
    }


    /**
     * Returns the first match in depth-first pre-order, or null when nothing matches. For example,
     * [A("x"), G[B("x")]] yields A.
     */
    public SearchModelElement findSearchModelElement (final @NonNls Serializable identifier,
                                                      final boolean recursive)
    {
        final ArrayList<SearchModelElement> result = new ArrayList<SearchModelElement> ();
        findSearchModelElements(this.elements, identifier, result, recursive, true);

        return (result.isEmpty() ? null : result.get(0));
    }


    /**
     * Always returns a fresh, modifiable list, which is empty when nothing matches.
     */
    public List<SearchModelElement> findSearchModelElements (
            final @NonNls Serializable identifier, final boolean recursive)
    {
        final ArrayList<SearchModelElement> result = new ArrayList<SearchModelElement> ();
        findSearchModelElements(this.elements, identifier, result, recursive, false);

        return (result);
    }


    public  String toString ()
    {
        final ToStringHelper helper = new ToStringHelper(this);
        helper.appendProperties(this);

        return (helper.toString());
    }

    //------------------------------------------------------------------
    // static utility methods
    //------------------------------------------------------------------

    static  void findSearchModelElements (
            final List<SearchModelElement> elements, final @NonNls Serializable identifier,
            final List<SearchModelElement> result, final boolean recursive,
            final boolean onlyFirst)
    {
        // These checks run before the loop, so a null identifier throws even when the element list
        // is empty.
        checkIsNotNull(elements, "elements");
        checkIsNotNull(identifier, "identifier");
        checkIsNotNull(result, "result");

        for (final  SearchModelElement element : elements)
        {
            // Elements whose identifier is null never match. The argument's equals decides the
            // match, so a String argument only matches String identifiers.
            if ((element.getIdentifier() != null) && identifier.equals(element.getIdentifier()))
            {
                result.add(element);

                if (onlyFirst && (!result.isEmpty()))
                {
                    return;
                }
            }

            // The element itself is tested before its children, which gives pre-order. For
            // [A("x"), G[B("x")]] with all matches requested, the result is [A, B]. Without
            // recursion it is [A].
            if (recursive && (element instanceof SearchModelElementContainer))
            {
                final List<SearchModelElement> subElements =
                        ((SearchModelElementContainer)element).getElements();
                findSearchModelElements(subElements, identifier, result, recursive, onlyFirst);

                // Stops the outer loop as soon as a nested call has found the first match.
                if (onlyFirst && (!result.isEmpty()))
                {
                    return;
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------
    // static utility methods
    //-----------------------------------------------------------------------------------------

    static  void checkIsNotNull (final Object obj, final @NonNls String name) throws
            NullPointerException
    {
        if (obj == null)
        {
            // The parameter name becomes the exception message, for example "elements".
            throw (new NullPointerException(name));
        }
    }

    public GroupOperator getDefaultOperator() {
        return defaultOperator;
    }
}
