/*
 * Parses LRC-style lyric text into time-stamped lines. parse opens the resource, delegates to
 * parseReader and closes the reader in a finally block; any exception becomes status 3.
 * parseReader reads line by line. It drops lines with ID tags and takes the shift from offset
 * tags. A line led by time tags becomes one LyricLine per tag. Any other text joins the last timed
 * line, or is collected as untimed text if no timed line exists yet. At the end it adds the
 * untimed block at time -1, applies the offset, sorts by time and merges lines that share a time.
 */
package lyric.parser;

import android.text.TextUtils;

import app.lyric.LyricLine;
import lyric.TimeUtils;
import lyric.resource.LyricResource;
import util.IoUtils;
import util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LrcParser implements LyricParser {
    /**
     * Finds ch in str from index start up to, but not including, end, capped at the string
     * length; returns -1 when not found.
     */
    private int indexOf(char ch, String str, int start, int end) {
        int min = Math.min(end, str.length());
        while (start < min) {
            if (ch == str.charAt(start)) {
                return start;
            }
            start++;
        }
        return -1;
    }

    private boolean isTimeTagLine(String line) {
        // "[00:12]" is exactly the 7-character minimum. The second character must be a digit, so
        // tags such as "[ti:" never qualify.
        return line.length() >= 7 && line.charAt(0) == '[' && TimeUtils.digitValue(line.charAt(1)) != -1;
    }

    private boolean hasIdTag(String line) {
        // Tags are matched anywhere in the line, so a line holding an ID tag is dropped whole,
        // even when it also has time tags.
        return line.contains("[ti:") || line.contains("[ar:") || line.contains("[al:") || line.contains("[by:");
    }

    private boolean isOffsetTag(String line) {
        return line.startsWith("[offset:");
    }

    // Reads the leading [mm:ss] / [mm:ss.xx] tags; every tag gets the text that follows them
    private boolean parseLines(List lines, String line) {
        // The list is a reused buffer. parseReader copies its contents out before the next call
        // clears it.
        lines.clear();
        int length = line.length();
        int pos = 0;
        try {
            while (pos < length && '[' == line.charAt(pos)) {
                // If ']' is missing, close is -1, so the ':' and '.' searches cover nothing and
                // no tag is added; the loop then moves on one character.
                int close = indexOf(']', line, pos, length);
                int colon = indexOf(':', line, pos, close);
                int dot = indexOf('.', line, pos, close);
                if (colon != -1) {
                    if (dot == -1) {
                        // For example, "[01:05]" gives 1 * 60000 + 5 * 1000 = 65000 ms. A tag
                        // whose parts parse negative is skipped.
                        int minutes = TimeUtils.parseInt(line.substring(pos + 1, colon));
                        int seconds = TimeUtils.parseInt(line.substring(colon + 1, close));
                        if (minutes >= 0 && seconds >= 0) {
                            lines.add(new LyricLine(minutes * 60000L + seconds * 1000L));
                        }
                    } else {
                        String minutesText = line.substring(pos + 1, colon);
                        String secondsText = line.substring(colon + 1, dot);
                        String fractionText = line.substring(dot + 1, close);
                        int minutes = TimeUtils.parseInt(minutesText);
                        int seconds = TimeUtils.parseInt(secondsText);
                        int fraction = TimeUtils.parseInt(fractionText);
                        if (minutes >= 0 && seconds >= 0 && fraction >= 0) {
                            long time = minutes * 60000L + seconds * 1000L;
                            // The fraction is scaled by its digit count, so ".5", ".50" and ".500"
                            // all add 500 ms. Four or more digits add nothing.
                            if (fractionText.length() == 1) {
                                time += fraction * 100;
                            } else if (fractionText.length() == 2) {
                                time += fraction * 10;
                            } else if (fractionText.length() == 3) {
                                time += fraction;
                            }
                            lines.add(new LyricLine(time));
                        }
                    }
                }
                // This skips past ']' when it was found. When it was missing (close is -1), the
                // scan advances by exactly one character.
                pos = Math.max(pos + 1, close + 1);
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        }
        if (!lines.isEmpty()) {
            // All tags share the text after the last tag: "[00:01][00:05]La" yields two lines,
            // both with the text "La".
            String text = pos < length ? line.substring(pos) : "";
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                ((LyricLine) it.next()).setLyricText(text);
            }
            return true;
        }
        return false;
    }

    private int parseOffset(String line) {
        // The search starts at index 8, the length of "[offset:". For example, "[offset:500]"
        // gives 500, and a missing ']' gives -1, which parseReader treats as no shift.
        int end = indexOf(']', line, 8, line.length());
        if (end >= 0) {
            return TimeUtils.parseInt(line.substring(8, end));
        }
        return -1;
    }

    @Override
    public LyricResult parse(LyricResource lyricResource) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = lyricResource.open();
            return parseReader(bufferedReader);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
            // Failures to open or read the resource are all reported as status 3 with no lyric
            // list.
            return new LyricResult(3);
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }
    }

    public LyricResult parseReader(BufferedReader bufferedReader) throws IOException {
        ArrayList<LyricLine> lines = new ArrayList<>();
        ArrayList<LyricLine> parsed = new ArrayList<>();
        StringBuilder untimed = new StringBuilder();
        int status = 0;
        int offset = 0;
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            } else if (!TextUtils.isEmpty(readLine)) {
                // Lines over 512 characters are cut to 512 characters plus " ...".
                if (readLine.length() > 512) {
                    readLine = readLine.substring(0, 512) + " ...";
                }
                if (!hasIdTag(readLine)) {
                    if (isOffsetTag(readLine)) {
                        // A later offset tag replaces the value from an earlier one.
                        offset = parseOffset(readLine);
                    } else if (isTimeTagLine(readLine) && parseLines(parsed, readLine)) {
                        lines.addAll(parsed);
                    } else if (!lines.isEmpty()) {
                        LyricLine last = lines.get(lines.size() - 1);
                        // Continuation text is joined with a newline to the most recently added
                        // line, which is the last tag of the previous timed line.
                        last.setLyricText(last.getLyricText() + "\n" + readLine);
                    } else {
                        untimed.append(readLine);
                        untimed.append("\n");
                    }
                }
            }
        }
        String untimedText = untimed.toString();
        if (lines.isEmpty() && TextUtils.isEmpty(untimedText)) {
            // Status 4 means the input had neither timed lines nor untimed text.
            return new LyricResult(4);
        }
        // The untimed block is always added, even when its text is empty, once any timed line
        // exists.
        lines.add(new LyricLine(-1L, untimedText));
        // Every line, including the untimed one, is shifted back by the offset: with offset 500, a
        // line at 65000 moves to 64500. Offsets 0 and -1 leave times unchanged.
        if (!(offset == 0 || offset == -1)) {
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                LyricLine line = (LyricLine) it.next();
                line.setBeginTime(line.getBeginTime() - ((long) offset));
            }
        }
        // Collections.sort is stable, so lines with equal times keep their order from the file.
        Collections.sort(lines, (a, b) -> (int) (a.getBeginTime() - b.getBeginTime()));
        parsed.clear();
        LyricLine previous = null;
        long maxBeginTime = 0;
        // Lines with equal begin times are merged into the first one, joined by newlines. The
        // cleared parsed list is reused to hold the result.
        for (LyricLine line : lines) {
            if (maxBeginTime < line.getBeginTime()) {
                maxBeginTime = line.getBeginTime();
            }
            if (previous == null || previous.getBeginTime() != line.getBeginTime()) {
                parsed.add(line);
                previous = line;
            } else {
                previous.setLyricText(previous.getLyricText() + "\n" + line.getLyricText());
            }
        }
        // Status 5 when no line has a positive begin time
        if (maxBeginTime <= 0) {
            status = 5;
        }
        // Status stays 0 when any line begins after time 0.
        return new LyricResult(status, parsed);
    }
}
