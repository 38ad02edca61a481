// Stand-in: an unexpected failure inside the GPL parser, kept as the cause.
package com.qualara.gpl.parser;

public class InternalParserException extends Exception {

    public InternalParserException(RuntimeException failure) {
        super("Internal GPL parser error", failure);
    }
}
