/*
 * Registers six MDK HPP object classes with the shared HppClassObjectFactory, each under its id
 * from HPPClassIds, so the factory can map an id read from a stream to a class. Registration runs
 * once, in the private constructor, the first time init() is called.
 */
package net.lorrerel.console.mdk.hppObjects;

import net.lorrerel.io.hpp.HppClassObjectFactory;

/**
 * Registers the MDK HPP classes with the HPP class object factory.
 */
public class FactoryInitializer {

    /**
     * Holder is loaded only when init() first reads it, and JVM class initialization builds the
     * single instance exactly once, even across threads.
     */
    private static class Holder {

        private static final FactoryInitializer init = new FactoryInitializer();
    }

    private FactoryInitializer() {
        HppClassObjectFactory hppFactory = HppClassObjectFactory.getInstance();
        hppFactory.registerClass(HPPClassIds.MDKHPP_VARIANTARRAY_OBJECT_CLASSID,
                MDKHPPVariantArrayObject.class);
        hppFactory.registerClass(HPPClassIds.MDKHPP_LONGARRAY_CLASSID,
                MDKHPPLongArray.class);
        hppFactory.registerClass(
                HPPClassIds.MDKHPP_VARIANTARRAY_OF_VARIANTPAIRS_OBJECT_CLASSID,
                MDKHPPNodeCollectionGetPropertiesObject.class);
        hppFactory.registerClass(HPPClassIds.MDKHPP_OBJECTINFOARRAY_CLASSID,
                MDKHPPObjectInfoArray.class);
        hppFactory.registerClass(HPPClassIds.MDKHPP_VARIANT_OBJECT_CLASSID,
                MDKHPPVariantObject.class);
        hppFactory.registerClass(HPPClassIds.MDKHPP_VARIANTPAIR_OBJECT_CLASSID,
                MDKHPPVariantPairObject.class);
    }

    public static FactoryInitializer init() {
        return Holder.init;
    }
}
