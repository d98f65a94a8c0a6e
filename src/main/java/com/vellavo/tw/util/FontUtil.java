package com.vellavo.tw.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Coloured HTML fragments for Html.fromHtml, and text in a custom typeface.
 */
public class FontUtil {
    /**
     * label followed by value in the colour, then a gap so fragments can be chained:
     * ("体能", "+2", pink) gives 体能<font color="#ff6699">+2</font>&nbsp;&nbsp;
     */
    public static String getHtmlString(String label, String value, int color) {
        return label + getHtmlString(value, color) + "&nbsp;&nbsp;";
    }

    /**
     * text in the colour; the alpha byte is ignored.
     */
    public static String getHtmlString(String text, int color) {
        return "<font color=\"" + String.format("#%06x", color & 0x00ffffff) + "\">" + text + "</font>";
    }

    public static void setTvText(TextView tv, String text, Typeface typeface) {
        tv.setTypeface(typeface);
        tv.setText(text);
    }
}
