/*
 * IOException raised when stream contents break the HPP layout, such as a bad header, tag or
 * length.
 */
package net.lorrerel.io.hpp;

import java.io.IOException;

public class HppFormatException extends IOException {

    public HppFormatException() {
    }
    
    public HppFormatException(String s) {
        super(s);
    }
    
    public HppFormatException(Throwable cause) {
        super(cause.getMessage());
        initCause(cause);
    }

}
