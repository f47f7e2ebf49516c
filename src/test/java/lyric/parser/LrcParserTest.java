/*
 * Feeds LRC text to LrcParser through a reader supplier and checks the resulting lines and status
 * codes. Lines are sorted by time, shifted by the offset tag, merged when their times are equal,
 * and continuation lines are appended to the preceding timed line. Untimed, empty and unreadable
 * input each give their own status.
 */
package lyric.parser;

import static org.junit.Assert.assertEquals;

import app.lyric.LyricLine;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    /**
     * The parser takes a supplier rather than a reader, so a supplier that throws can model
     * unreadable input.
     */
    private static LyricResult parse(String text) {
        return new LrcParser().parse(() -> new BufferedReader(new StringReader(text)));
    }

    @Test
    public void timedLrcBecomesSortedLinesShiftedByTheOffset() {
        LyricResult result = parse("[ti:Song]\n[offset:500]\n[00:03][00:05]Hi\ncontinued\n[00:01.5]Hello\n");
        assertEquals(0, result.getStatus());
        List<LyricLine> lines = result.getLyrics();
        // There are four lines: one beginning at -501, ahead of the three timed ones.
        assertEquals(4, lines.size());
        assertEquals(-501L, lines.get(0).getBeginTime());
        // 1.5 s minus the 500 ms offset gives 1000 ms.
        assertEquals(1000L, lines.get(1).getBeginTime());
        assertEquals("Hello", lines.get(1).getLyricText());
        assertEquals(2500L, lines.get(2).getBeginTime());
        assertEquals("Hi", lines.get(2).getLyricText());
        assertEquals(4500L, lines.get(3).getBeginTime());
        // The continuation line joins only the later [00:05] copy: 5000 - 500 = 4500.
        assertEquals("Hi\ncontinued", lines.get(3).getLyricText());
    }

    @Test
    public void fractionsScaleByTheirDigitsAndEqualTimesMerge() {
        // The fraction scales by its number of digits: .05 and .050 are both 50 ms, so a and b
        // share 1050 and merge, while .5 is 500 ms, giving 2500.
        List<LyricLine> lines = parse("[00:01.05]a\n[00:01.050]b\n[00:02.5]c\n").getLyrics();
        assertEquals(1050L, lines.get(1).getBeginTime());
        assertEquals("a\nb", lines.get(1).getLyricText());
        assertEquals(2500L, lines.get(2).getBeginTime());
    }

    @Test
    public void untimedEmptyAndUnreadableTextGetTheirStatus() {
        LyricResult untimed = parse("just words\n");
        // Text with no time tag gets status 5 and is kept whole as a single line.
        assertEquals(5, untimed.getStatus());
        assertEquals("just words\n", ((LyricLine) untimed.getLyrics().get(0)).getLyricText());
        // Only a metadata tag and a blank line give status 4.
        assertEquals(4, parse("[ar:Someone]\n\n").getStatus());
        // A supplier that throws IOException gives status 3.
        assertEquals(3, new LrcParser().parse(() -> {
            throw new IOException("gone");
        }).getStatus());
    }
}
