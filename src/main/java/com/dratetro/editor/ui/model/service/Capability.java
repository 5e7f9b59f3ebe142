/*
 * Typed key that names a service interface, so that a service registry can store and look up
 * implementations by that interface. Each constant wraps one service interface, and valueOf builds
 * keys for any other interface. Two keys are equal when they wrap the same interface, so a key
 * made later by valueOf matches the matching constant in hash-based maps.
 */
package com.dratetro.editor.ui.model.service;

import net.lorrerel.common.ToStringHelper;

public final class Capability<T extends ModelService>
{
    public static final Capability<RemoveSegmentService> REMOVE_SEGMENT = valueOf(RemoveSegmentService.class);
    public static final Capability<RemoveAnnotationService> REMOVE_ANNOTATION = valueOf(RemoveAnnotationService.class);
    public static final Capability<CreateAnnotationService> CREATE_ANNOTATION = valueOf(CreateAnnotationService.class);

    public static final Capability<TransferImportService> TRANSFER_IMPORT = valueOf(TransferImportService.class);
    public static final Capability<TransferExportService> TRANSFER_EXPORT = valueOf(TransferExportService.class);
    public static final Capability<MoveSegmentService> MOVE_SEGMENT = valueOf(MoveSegmentService.class);

    public static final Capability<HeadFrameService> HEAD_FRAME = valueOf(HeadFrameService.class);
    public static final Capability<FrameNumberFormatterService> FRAME_NUMBER_FORMATTER = valueOf(FrameNumberFormatterService.class);

    public static final Capability<ContentService> CONTENT = valueOf(ContentService.class);


    /**
     * Creates a new instance on each call. Equality rests on the wrapped interface, not on
     * identity, so valueOf(ContentService.class) equals CONTENT.
     */
    public static <T extends ModelService> Capability<T> valueOf(Class<T> serviceInterface)
    {
        return new Capability<T>(serviceInterface);
    }

    private final Class<T> serviceInterface;

    private Capability(Class<T> serviceInterface)
    {
        if (serviceInterface == null)
        {
            throw new NullPointerException("serviceInterface");
        }
        // Only interface types pass this check. For example, DefaultContentService.class is
        // rejected here, while ContentService.class is accepted.
        if (serviceInterface.isInterface() == false)
        {
            throw new IllegalArgumentException("serviceInterface must be a interface.");
        }
        this.serviceInterface = serviceInterface;
    }

    public Class<T> getServiceInterface()
    {
        return serviceInterface;
    }

    @Override
    public String toString()
    {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final Capability that = (Capability) o;
        // Equality and hashCode both depend only on serviceInterface, which keeps them consistent
        // when keys are used in maps.
        if (!serviceInterface.equals(that.serviceInterface))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return serviceInterface.hashCode();
    }

}
