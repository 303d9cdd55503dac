/*
 * Stand-in for the JClass class of this name (the library is not served by any registry):
 * thrown when a component cannot be encoded as an image.
 */
package com.klg.jclass.util.swing.encode;

public class EncoderException extends Exception {

    public EncoderException(String message) {
        super(message);
    }
}
