/*
 * Writes each line's tag from its begin time in milliseconds, then its text, joining lines with
 * '\n' and no trailing newline. Lines with a negative begin time get no tag.
 */
package lyricfile;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import app.lyric.LyricLine;
import app.lyric.LyricText;

/**
 * Turns loaded lyrics back into editable LRC text: one line per lyric line, timed lines led by
 * their "[mm:ss.xx]" tag drawn in the highlight colour.
 */
public final class LyricTextBuilder {

    private LyricTextBuilder() {
    }

    public static CharSequence buildLyricText(LyricText lyricText, int highlightColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int count = lyricText.getLineCount();
        for (int i = 0; i < count; i++) {
            LyricLine line = lyricText.getLyricLine(i);
            long time = line.getBeginTime();
            if (time >= 0) {
                int start = builder.length();
                // Example: 83456 ms gives 83456 / 60000 = 1, 83456 / 1000 % 60 = 23, 456 / 10 =
                // 45, so "[01:23.45]".
                builder.append(String.format(Locale.ROOT, "[%02d:%02d.%02d]",
                        time / 60000, time / 1000 % 60, time % 1000 / 10));
                // Exclusive bounds keep the lyric text appended next from taking the colour.
                builder.setSpan(new ForegroundColorSpan(highlightColor), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (line.getLyricText() != null) {
                builder.append(line.getLyricText());
            }
            if (i < count - 1) {
                builder.append('\n');
            }
        }
        return builder;
    }
}
