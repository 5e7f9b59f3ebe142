/*
 * Sends a URL as its toString text through the stream's URL write and parses that text back with
 * the URL constructor on read, tagged with Hpp type 2, subtype 1.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;
import java.net.URL;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

/**
 * Serializes URLs as URLs.
 */
public class UrlSerializer implements HppSerializer<URL> {

    @Override
    public Class<URL> getType() {
        return URL.class;
    }

    @Override
    public void write(HppOutputStream out, URL url) throws IOException {
        out.writeURL(url.toString());
    }

    @Override
    public URL read(HppInputStream in) throws IOException {
        // The URL constructor throws MalformedURLException, itself an IOException, when the text
        // read is not a valid URL with a known protocol.
        return new URL(in.readURL());
    }

    @Override
    public short getHppType() {
        return 2;
    }

    @Override
    public short getHppSubType() {
        return 1;
    }
}
