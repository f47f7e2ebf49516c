/*
 * Keeps the current song, its cover and the last playback position, and builds the music
 * notification from them. A song change clears the cover and updates the media session's metadata
 * with no picture. It then asks the running play service to redraw, and reads the cover on a
 * background thread. The main handler brings the decoded cover back, and it is applied only if
 * that song is still current. buildNotification reads the same fields, so the service redraws from
 * whatever state the last update left.
 */
package notifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import app.widget.MediaSessionManager;

import config.ImageConfig;

import data.BackgroundTask;

import util.AppHolder;
import util.DialogDataStore;
import util.Logger;
import util.MainHandler;

import java.util.Locale;

/**
 * The music notification and the media session's song info, kept in step with the player: a new
 * song gets its cover read in the background and then shown. The play service shows what
 * buildNotification returns.
 */
public class PlayerNotifier {
    public static final String CHANNEL_ID = "music_playback";
    public static final int NOTIFICATION_ID = 0x6d75;
    private static final String TAG = "PlayerNotifier";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads only a fully
     * built instance.
     */
    private static volatile PlayerNotifier instance;

    /**
     * cover belongs to music; a null cover means it is not read yet or the song has none, and the
     * default picture is shown.
     */
    private Music music;
    private Bitmap cover;
    private int position;

    private PlayerNotifier() {
    }

    public static PlayerNotifier getInstance() {
        if (instance == null) {
            synchronized (PlayerNotifier.class) {
                if (instance == null) {
                    instance = new PlayerNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the new song at once with the default cover, then with its own cover once read.
     */
    public void onMusicChanged(final Music music) {
        // The cover is cleared before the redraw, so the previous song's picture is never shown
        // beside the new title.
        this.music = music;
        this.cover = null;
        MediaSessionManager.getInstance().updateMetadata(music, null);
        refresh();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread, since reading a file or an embedded picture and
                // decoding it can be slow.
                final Bitmap bitmap = readCover(music);
                if (bitmap == null) {
                    return;
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The captured parameter is compared with the field by identity: if
                        // another song was set while this cover was read, the stale cover is
                        // dropped.
                        if (music == PlayerNotifier.this.music) {
                            cover = bitmap;
                            MediaSessionManager.getInstance().updateMetadata(music, bitmap);
                            refresh();
                        }
                    }
                });
            }
        });
    }

    /**
     * Remembers where playback is; a paused notification shows it.
     */
    public void onProgress(int position) {
        // Only stored; it reaches the notification at the next redraw.
        this.position = position;
    }

    /**
     * Redraws the notification if the play service shows one.
     */
    private void refresh() {
        Context context = AppHolder.getInstance().getContext();
        // A redraw is requested only while the service runs, so a song change alone sends no
        // command to a stopped service.
        if (context != null && MusicPlayService.isRunning()) {
            MusicPlayService.startCommand(context, MusicPlayService.ACTION_UPDATE_NOTIFICATION);
        }
    }

    /**
     * The notification for the current song: title, artist, cover, and previous, play or pause,
     * next and close buttons, in the media style tied to the media session.
     */
    public Notification buildNotification(Context context, Music current, boolean playing) {
        createChannel(context);
        // The cached cover is used only when current is the same object as the stored song; any
        // other song gets the default picture.
        Bitmap largeIcon = current == music ? cover : null;
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_default_album);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notify_icon)
                .setContentTitle(current.getTitle())
                .setContentText(current.getArtist())
                .setLargeIcon(largeIcon)
                .setContentIntent(createContentIntent(context))
                .setDeleteIntent(MusicPlayService.createActionIntent(context, MusicPlayService.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(R.drawable.vector_notify_previous, context.getString(R.string.notify_previous),
                        MusicPlayService.createActionIntent(context, MusicPlayService.ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.vector_notify_pause : R.drawable.vector_notify_play,
                        context.getString(playing ? R.string.notify_pause : R.string.notify_play),
                        MusicPlayService.createActionIntent(context, MusicPlayService.ACTION_PLAY_PAUSE))
                .addAction(R.drawable.vector_notify_next, context.getString(R.string.notify_next),
                        MusicPlayService.createActionIntent(context, MusicPlayService.ACTION_NEXT))
                .addAction(R.drawable.vector_notify_close, context.getString(R.string.notify_close),
                        MusicPlayService.createActionIntent(context, MusicPlayService.ACTION_STOP));
        // Shown only when paused past the start, e.g. position 75000 and duration 200000 give
        // "1:15 / 3:20".
        if (!playing && position > 0) {
            builder.setSubText(formatTime(position) + " / " + formatTime(current.getDuration()));
        }
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2);
        MediaSessionCompat session = MediaSessionManager.getInstance().getMediaSession();
        // Without a session the style still applies, but it is not tied to a media session.
        if (session != null) {
            style.setMediaSession(session.getSessionToken());
        }
        builder.setStyle(style);
        return builder.build();
    }

    private static void createChannel(Context context) {
        // Notification channels exist only from Android 8.0; older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is made once, and an existing one is left as it is.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }

    private static PendingIntent createContentIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent the notification gets no content intent.
        if (intent == null) {
            return null;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, DialogDataStore.getPendingIntentFlags());
    }

    /**
     * The song's cover: its artwork file, else the picture embedded in the audio file; scaled
     * down to fit ImageConfig.maxArtSize. Null when it has none.
     */
    private static Bitmap readCover(Music music) {
        try {
            // The artwork file wins; if it cannot be decoded, the embedded picture is tried.
            if (!TextUtils.isEmpty(music.getArtwork())) {
                Bitmap bitmap = decode(music.getArtwork(), null);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            if (TextUtils.isEmpty(music.getPath())) {
                return null;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(music.getPath());
                byte[] picture = retriever.getEmbeddedPicture();
                return picture == null ? null : decode(null, picture);
            } finally {
                // The retriever is released even when reading throws.
                retriever.release();
            }
        } catch (Exception e) {
            // Any failure is logged and yields null, so the default cover stays.
            Logger.error(TAG, e);
            return null;
        }
    }

    private static Bitmap decode(String path, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size; nothing is allocated.
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        } else {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        // A size of zero or less means the data is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The sample doubles while the halved size still reaches maxArtSize. With a maxArtSize of
        // 500, a 2000x1500 picture goes from 1 to 2 (1000) and to 4 (500). It stops there because
        // 250 and 187 are below 500, so it decodes at about 500x375.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= ImageConfig.maxArtSize || options.outHeight / (sample * 2) >= ImageConfig.maxArtSize) {
            sample *= 2;
        }
        // The second pass decodes the pixels at the chosen power-of-two sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return path != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static String formatTime(int ms) {
        // Negative times count as 0, and minutes do not wrap into hours: 3725000 ms gives "62:05".
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
