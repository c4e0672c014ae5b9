/*
 * Holds one <locale> element's lang, titleText, posText and negText attributes as read, possibly
 * null; InterceptInfo.findLocale matches lang against a "language_COUNTRY" string.
 */
package com.drarivio.shelper.intercept.config;

public final class LocaleInfo {
    public String lang;
    public String titleText;
    public String posText;
    public String negText;

    LocaleInfo(String lang, String titleText, String posText, String negText) {
        this.lang = lang;
        this.titleText = titleText;
        this.posText = posText;
        this.negText = negText;
    }

    @Override
    public final String toString() {
        return "ColorLocale{ lang = " + lang
                + " titleText = " + titleText + " posText = "
                + posText + " negText = " + negText + "}";
    }
}
