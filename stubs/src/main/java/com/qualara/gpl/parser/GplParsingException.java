// Stand-in: a GPL syntax error, carrying the text of the failed statement; its cause says what was expected where.
package com.qualara.gpl.parser;

public class GplParsingException extends Exception {

    private final String badText;

    public GplParsingException(String badText, Exception cause) {
        super(cause.getMessage(), cause);
        this.badText = badText;
    }

    public String getBadText() {
        return badText;
    }
}
