/*
 * Registry entry that routes any HppClassObject to the stream's class-object read and write,
 * tagged TYPE_OBJECT with sub-type zero; because the registry matches with isAssignableFrom, every
 * implementing class uses it.
 */
package net.lorrerel.io.hpp;

import java.io.IOException;

public class HppClassObjectSerializer implements HppSerializer<HppClassObject> {
    public Class<HppClassObject> getType() {
        return HppClassObject.class;
    }
    
    public void write(HppOutputStream out, HppClassObject obj) throws IOException {
        out.writeHPPClassObject(obj);
    }
    
    public HppClassObject read(HppInputStream in) throws IOException {
        return in.readClassObject();
    }
    
    public short getHppType() {
        return HppTokens.TYPE_OBJECT;
    }
    
    public short getHppSubType() {
        return 0;
    }
}
