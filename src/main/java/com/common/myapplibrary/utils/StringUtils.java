/*
 * Builds SpannableStrings in which one character range gets an absolute size, a color or both, and
 * fills a TextView from simple HTML. Each styling method turns null text into an empty string and
 * checks the range with inRange. When the check fails, it returns the text unstyled instead of
 * throwing. Sizes go through sp, so they follow the user's font scale.
 */
package com.common.myapplibrary.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Styled text: part of a string in another size (sp) or color.
 */
public class StringUtils {

    /**
     * sizeSp is converted to pixels first, because the AbsoluteSizeSpan built here takes a pixel
     * size.
     */
    public static CharSequence changePartTextSize(Context context, String text, int sizeSp, int start, int end) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (inRange(span, start, end)) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the style from spreading to text later inserted at
            // either edge of the range.
            span.setSpan(new AbsoluteSizeSpan(sp(context, sizeSp)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static CharSequence changePartTextColor(Context context, String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (inRange(span, start, end)) {
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static CharSequence changePartTextSizeAndColor(Context context, String text, int sizeSp, int color, int start, int end) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (inRange(span, start, end)) {
            span.setSpan(new AbsoluteSizeSpan(sp(context, sizeSp)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Shows simple HTML (font color, big) in the view; a null view is skipped.
     */
    @SuppressWarnings("deprecation")
    public static void setHtml(TextView textView, String html) {
        if (textView == null) {
            return;
        }
        textView.setText(Html.fromHtml(html == null ? "" : html));
    }

    private static boolean inRange(CharSequence text, int start, int end) {
        // end is exclusive: for "abcdef", (0, 6) passes, while (2, 2) and (3, 7) are rejected.
        return start >= 0 && start < end && end <= text.length();
    }

    private static int sp(Context context, int sizeSp) {
        // applyDimension scales by density times font scale, and +0.5 rounds before the int cast;
        // for example, 14sp at a combined scale of 2.75 gives 38.5, then 39.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
