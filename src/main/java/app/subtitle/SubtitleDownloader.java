/*
 * Runs subtitle searches and downloads off the calling thread: each method hands a task to
 * BackgroundExecutor, which calls SubtitleHttpClient and posts the outcome to MainThreadBus as a
 * SubtitleSearchEvent or SubtitleDownloadEvent. Callers get no return value and must listen for
 * those events, which carry the original request so a result can be matched to it.
 */
package app.subtitle;

import app.event.MainThreadBus;

import subtitleevent.SubtitleDownloadEvent;
import subtitleevent.SubtitleSearchEvent;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

import executor.BackgroundExecutor;

public abstract class SubtitleDownloader {
    /**
     * 查询字幕
     */
    public static void searchSubtitles(final SubtitleRequest request) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<SubtitleInfo> subtitleInfos = SubtitleHttpClient.search(request);
                MainThreadBus.getInstance().post(new SubtitleSearchEvent(request, subtitleInfos));
            }
        });
    }


    /**
     * 下载字幕
     */
    public static void downloadSubtitle(final SubtitleRequest request, final SubtitleInfo subtitleInfo, final String subtitleDir) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String subtitlePath = SubtitleHttpClient.downloadToFile(subtitleInfo, subtitleDir);
                // subtitlePath is null when downloadToFile fails, so listeners must check it
                // before use.
                MainThreadBus.getInstance().post(new SubtitleDownloadEvent(request, subtitleInfo, subtitlePath));
            }
        });
    }
}
