/*
 * Turns message text into a SpannableString in which bracketed tokens of one to three characters,
 * such as "[ab]", are drawn as images whose drawable id comes from MemeRepository. Tokens without
 * a drawable stay as plain text. The elapsed time is logged through LogUtils.
 */
package app.util2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import app.im.helper.ImManager;
import app.emoji.MemeRepository;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    public static SpannableString generateEmojiSpan(String msg) {
        // Null or empty input returns null, not an empty span.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        long startTime = System.currentTimeMillis();

        SpannableString spannableString = new SpannableString(msg);
        // The pattern matches "[" plus one to three characters other than line breaks plus "]".
        // For "hi[ok]", find() gives start 2 and end 6.
        Pattern patternEmotion = Pattern.compile("\\[.{1,3}\\]");
        Matcher matcherEmotion = patternEmotion.matcher(msg);
        while (matcherEmotion.find()) {
            int start = matcherEmotion.start();
            int end = matcherEmotion.end();
            int drawableId = MemeRepository.getDrawableId(matcherEmotion.group());
            // An id of -1 means no image for this token, so the text is left as it is.
            if (drawableId != -1) {
                ImageSpan span = new ImageSpan(ImManager.getInstance().getApplication(), drawableId);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image span.
                spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        LogUtils.logVerbose("EmoJiUtils-------", String.format("generateEmojiSpan time:%d",  System.currentTimeMillis() - startTime));

        return spannableString;
    }
}
