/*
 * Builds a stub subtitle service over a folder holding a random video and three subtitle files. It
 * then searches for a copy of that video on the device, stored under another name and with a
 * keyword that matches a different subtitle. The single expected result follows from three things.
 * The video is matched by its content, not its name. Only the saved languages are kept, so the
 * German file is dropped. The keyword's file is not returned.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubs.subtitles.SubtitleServiceStub;
import util.AppHolder;

/**
 * The subtitle search asks by the video's file hash and size first: a video the service knows
 * gets its own subtitles, in the chosen languages, and the keyword is not used.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleHttpClientTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aVideoTheServiceKnowsByHashGetsItsSubtitlesAndNotTheKeywordOnes() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Seed 7 gives the same 150 * 1024 + 13 = 153613 bytes every run, so hash and size are
        // stable.
        byte[] content = new byte[150 * 1024 + 13];
        new Random(7).nextBytes(content);
        File service = temp.newFolder("service");
        Files.write(new File(service, "Night Ferry.mp4").toPath(), content);
        // All three files have the same one-cue body, so only their names tell them apart.
        for (String name : new String[]{"Night Ferry.en.srt", "Night Ferry.de.srt", "Other.en.srt"}) {
            Files.write(new File(service, name).toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHi\n".getBytes());
        }
        SubtitleServiceStub.install(service);
        // The same video under another name on the device.
        File video = new File(temp.newFolder("device"), "clip.mp4");
        // Same bytes as "Night Ferry.mp4", so hash and size match even though the name "clip" does
        // not.
        Files.write(video.toPath(), content);
        MediaItem item = new MediaItem();
        item.setPath(video.getPath());

        // "Other" would match "Other.en.srt"; that file is missing from the result, so the hash
        // match won over the keyword.
        SubtitleRequest request = new SubtitleRequest().setMediaItem(item)
                .setLanguages(SubtitleLanguages.getSavedLanguages()).setKeyword("Other").setSource("test");
        List<String> titles = new ArrayList<>();
        for (SubtitleInfo info : SubtitleHttpClient.search(request)) {
            titles.add(info.getTitle() + " " + info.getLanguageCode());
        }
        assertEquals(List.of("Night Ferry.en.srt en"), titles);
    }
}
