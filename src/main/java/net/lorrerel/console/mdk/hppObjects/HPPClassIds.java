/*
 * Fixed class ids that FactoryInitializer registers against the MDK HPP classes and that those
 * classes return from getClassId, so one constant ties each class to its id.
 */
package net.lorrerel.console.mdk.hppObjects;

/**
 * Id's used by the MDKHPPs
 *
 * Should be used together with the FactoryInitializer
 */
public class HPPClassIds {

    public static final long MDKHPP_VARIANTARRAY_OBJECT_CLASSID = -9100977289750165355L;
    public static final long MDKHPP_LONGARRAY_CLASSID = -7803831531326650652L;
    public static final long MDKHPP_VARIANTARRAY_OF_VARIANTPAIRS_OBJECT_CLASSID = 3512560459484185869L;
    public static final long MDKHPP_OBJECTINFOARRAY_CLASSID = -1113754142145100462L;
    public static final long MDKHPP_VARIANT_OBJECT_CLASSID = 5951789080006642116L;
    public static final long MDKHPP_VARIANTPAIR_OBJECT_CLASSID = -1197627904719238662L;
}
