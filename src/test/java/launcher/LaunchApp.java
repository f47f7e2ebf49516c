package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import data.BackgroundTask;
import data.LibraryFixture;
import stubs.media.MediaStoreStub;
import stubs.media.PacedAudioTrack;
import stubs.media.PlaybackParamsMediaPlayer;
import stubs.subtitles.SubtitleServiceStub;

/**
 * "Start the program": launches the manifest's MAIN/LAUNCHER activity under Robolectric on the
 * audio files of one folder (-Dstubs.media.root=DIR; without it three sample WAV files written to
 * target/sample-music), served through the MediaStore stand-in, with the subtitle service
 * stand-in on the subtitles of another (-Dstubs.subtitles.root=DIR; without it an empty
 * target/sample-subtitles) and the network reported connected, waits for the library scan,
 * prints every visible text and writes a PNG. Not a *Test class, so a normal `mvn test`
 * skips it; run it with `mvn -Prun test` (or `mvn test -Dtest=LaunchApp`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PacedAudioTrack.class, PlaybackParamsMediaPlayer.class})
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Without a launcher activity the run prints a note and ends without failing.
        if (found.isEmpty()) {
            System.out.println("[launch] there is no MAIN/LAUNCHER activity in the manifest of "
                    + app.getPackageName() + " yet: nothing to start");
            return;
        }
        String root = System.getProperty(MediaStoreStub.ROOT_PROPERTY);
        File music = root != null ? new File(root) : sampleMusic();
        // Installed before the activity is built, because the first screen starts the library
        // scan.
        MediaStoreStub.install(music);
        System.out.println("[launch] music folder " + music.getAbsolutePath());
        String subtitles = System.getProperty(SubtitleServiceStub.ROOT_PROPERTY);
        File subtitleDir = subtitles != null ? new File(subtitles) : new File("target/sample-subtitles");
        // Creates the default folder so an empty one exists when no property is given.
        subtitleDir.mkdirs();
        SubtitleServiceStub.install(subtitleDir);
        System.out.println("[launch] subtitles folder " + subtitleDir.getAbsolutePath());
        // If several activities match, the first is started.
        String className = found.get(0).activityInfo.name;
        System.out.println("[launch] application=" + app.getClass().getName() + " activity=" + className);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be drawn.
        Activity activity = Robolectric.buildActivity(cls, new Intent(main).setClassName(app, className))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first screen starts the library scan on the database thread; its lists fill once
        // the scan is done and the main thread has run the results.
        java.util.concurrent.CountDownLatch scanned = new java.util.concurrent.CountDownLatch(1);
        // The countdown goes to the same background executor as the scan. The await result is
        // ignored, so after 20 s the run goes on regardless.
        BackgroundTask.execute(scanned::countDown);
        scanned.await(20, java.util.concurrent.TimeUnit.SECONDS);
        // Gives results posted from background threads about 1 s, in ten steps, to reach the main
        // thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = activity.getWindow().getDecorView();
        printTexts(decor, "");

        // The bitmap matches the decor view's laid-out size; drawing real pixels relies on the
        // NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot.dir property overrides the default target/screenshots.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, "launch-" + cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screenshot " + png.getAbsolutePath()
                + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    // Writes three WAV files of 70, 75 and 80 seconds, two sharing an artist and album, into a
    // fixed folder under target.
    private static File sampleMusic() throws Exception {
        File dir = new File("target/sample-music");
        LibraryFixture.wav(dir, "Morning.wav", 70, "Sample Artist", "Sample Album", "Pop");
        LibraryFixture.wav(dir, "Noon.wav", 75, "Sample Artist", "Sample Album", "Pop");
        LibraryFixture.wav(dir, "Night.wav", 80, "Other Artist", "Other Album", "Jazz");
        return dir;
    }

    private static void printTexts(View v, String indent) {
        // isShown is false when the view or any ancestor is hidden, so a hidden view's whole
        // subtree is skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println("[launch] text: " + t + "    <" + v.getClass().getSimpleName() + ">");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
