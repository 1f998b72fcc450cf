/* Stand-in for com.mathworks.util.LanguageUtils, which can't be had: written from this project's callers. */
package com.mathworks.util;

import java.util.Locale;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** True when the default locale's language is Chinese, Japanese or Korean. */
    public static boolean isCJK() {
        String language = Locale.getDefault().getLanguage();
        return "zh".equals(language) || "ja".equals(language) || "ko".equals(language);
    }
}
