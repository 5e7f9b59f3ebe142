/*
 * Sends a PlatformFile as its server path through the stream's file write, and on read rebuilds it
 * by passing that path to PlatformManager, tagged with Hpp type 2, subtype 2.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Serializes platform files as server paths.
 */
public class PlatformFileSerializer implements HppSerializer<PlatformFile> {

    @Override
    public Class<PlatformFile> getType() {
        return PlatformFile.class;
    }

    @Override
    public void write(HppOutputStream out, PlatformFile file) throws IOException {
        // Only the server path goes onto the stream, so anything about the file that the path does
        // not capture is not carried across.
        out.writeFile(file.toServerPath());
    }

    @Override
    public PlatformFile read(HppInputStream in) throws IOException {
        return PlatformManager.fileFromServerPath(in.readFile());
    }

    @Override
    public short getHppType() {
        return 2;
    }

    @Override
    public short getHppSubType() {
        // Type 2 is shared with strings (subtype 0) and URLs (subtype 1); only the subtype tells
        // these three apart.
        return 2;
    }
}
