/*
 * Contract for storing view factories under string ids, looking them up by id and listing the ids.
 */
package net.lorrerel.GUI.vcf;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

public interface ViewManager {

    void registerViewFactory(ViewFactory viewFactory, @NonNls String id);

    ViewFactory getViewFactory(@NonNls String id);

    Set<String> getKeys();
}
