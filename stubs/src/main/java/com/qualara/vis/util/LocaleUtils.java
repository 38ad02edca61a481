// Stand-in: reads a locale written as language_COUNTRY.
package com.qualara.vis.util;

import java.util.Locale;

public class LocaleUtils {

    public static Locale getLocale(String name) {
        return Locale.forLanguageTag(name.replace('_', '-'));
    }
}
