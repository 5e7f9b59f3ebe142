package net.lorrerel.GUI.admin.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Datenstrucktur fuer die Gruppierung von Attributen.
 * <p>
 * Hierbei wird eine hierarchische Struktur definiert mit einem rootGroup.
 * Der rootGroup beinhaltet alle Attribute der gesamten Gruppenhierarchie
 */
public class PropertyGroup
{
    /**
     * Direct children of this group, both subgroups and items, in insertion order.
     */
    private List<Object> collection = new ArrayList<Object>();
    /**
     * Filled only on the root group; it holds every item added anywhere in the hierarchy.
     */
    private List<SettingsPropertyItem<?>> items = new ArrayList<SettingsPropertyItem<?>>();
    private PropertyGroup rootGroup;
    private String name;

    /**
     * Konstruktor fuer eine Gruppe.  Falls rootGruppe null ist wird dieses Objekt als
     * rootGruppe gesetzt.
     *
     * @param name        Name der Eigenschaften Gruppe
     * @param rootGruppe  Wurzelgruppe dieser Gruppe.
     */
    public PropertyGroup( String name, PropertyGroup rootGruppe )
    {
        this.name = name;
        rootGroup = rootGruppe;
        if ( rootGroup == null )
        {
            // A group without a root is its own root, so items added to it go into its own list.
            rootGroup = this;
        }
    }


    /**
     * fuegt eine neue Untergruppe hinzu
     *
     * @param group neue Gruppierung
     */
    public void add( PropertyGroup group )
    {
        // Adding a subgroup does not copy its items into this root. Only items added later through
        // the subgroup reach that subgroup's own root.
        collection.add( group );
    }


    /**
     * fuegt ein neues Attribut hinzu
     *
     * @param item neues Attribut
     */
    public void add( SettingsPropertyItem<?> item )
    {
        collection.add( item );
        // Items are always registered with the root. Adding the same item twice lists it twice.
        rootGroup.items.add( item );
    }


    /**
     * gibt die Bezeichnung der Gruppe zurueck
     *
     * @return Bezeichnung der Gruppe
     */
    public String getName()
    {
        return name;
    }


    /**
     * gibt alle Untergruppen und Attribute der Gruppe zurueck
     *
     * @return Liste von PropertyGruppen und Attributen
     */
    public List<Object> getCollection()
    {
        return Collections.unmodifiableList( collection );
    }


    /**
     * gibt alle enthaltenen Attribute der Gruppen zurueck
     *
     * @return Liste von Attributen
     */
    public List<SettingsPropertyItem<?>> getSettingsPropertyItems()
    {
        // Called on any group, this returns the items of the whole hierarchy, not just this
        // group's.
        return Collections.unmodifiableList( rootGroup.items );
    }

}
