/*
 * Stand-in for xyz.klinker:enlarged-numbers (not served by any registry): enlarges every number in a
 * text by a size multiplier, and makes it bold when asked.
 */
package xyz.klinker.enlarged_numbers;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnlargedNumbersFactory {
    /** A run of digits, with any "." or "," between digits, such as 1,024 or 2.5. */
    private static final Pattern NUMBER = Pattern.compile("\\d+([.,]\\d+)*");

    public static SpannableString build(CharSequence text, float multiplier, boolean bold) {
        SpannableString result = new SpannableString(text);
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            result.setSpan(new RelativeSizeSpan(multiplier), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                result.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
