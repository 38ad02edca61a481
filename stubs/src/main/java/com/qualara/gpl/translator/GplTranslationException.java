// Stand-in: a GPL statement that parsed but can't be translated to ViZml; the message names the problem.
package com.qualara.gpl.translator;

public class GplTranslationException extends Exception {

    public GplTranslationException(String message) {
        super(message);
    }
}
