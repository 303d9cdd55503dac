/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): thrown when text no longer fits in a fixed page frame (such as a header).
 */
package com.klg.jclass.page;

public class EndOfFrameException extends Exception {

    public EndOfFrameException(String message) {
        super(message);
    }
}
