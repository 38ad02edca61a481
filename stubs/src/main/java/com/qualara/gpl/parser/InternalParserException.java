// Stand-in: an unexpected failure inside the GPL parser, kept as the cause (replaced by its description when it has no message).
package com.qualara.gpl.parser;

public class InternalParserException extends Exception {

    public InternalParserException(RuntimeException failure) {
        super("Internal GPL parser error", failure.getMessage() != null ? failure : new IllegalStateException(failure.toString()));
    }
}
