/*
 * Talks to an XML-RPC subtitle server and downloads subtitle files over HTTP. search checks
 * connectivity and logs in to get a shared token. It then runs a file-based query, falls back to a
 * name-based one, and the last of any overlapping searches to finish logs out. The RPC client is
 * built once from the configured server URL and reused afterwards, so only the first caller's user
 * agent goes into its config. downloadToFile streams a gzip body into a temporary file inside the
 * target directory and renames it into place.
 */
package app.subtitle;

import android.text.TextUtils;
import android.util.Log;

import subtitle.LanguageFilter;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import settings.SettingsManager;
import util.AppHolder;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.NetworkUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

abstract class SubtitleHttpClient {

    /**
     * Session token from LogIn; null means not logged in. login sets it, logout clears it, and
     * search passes it as the first argument of every query.
     */
    private static volatile String loginToken;
    /**
     * Number of searches between a successful login and their finally block; the session is ended
     * only when this drops back to zero, so overlapping searches don't log each other out.
     */
    private static final AtomicInteger activeSearches = new AtomicInteger();
    private static volatile XmlRpcClient rpcClient;

    /**
     * Double-checked locking creates the client once, and the volatile field makes the configured
     * client visible to other threads. userAgent only matters on the first call. A failure while
     * filling the config is logged and the client is still stored, so later calls reuse it rather
     * than retrying.
     */
    private static XmlRpcClient getRpcClient(String userAgent) {
        if (rpcClient == null) {
            synchronized (SubtitleHttpClient.class) {
                if (rpcClient == null) {
                    XmlRpcClient target = new XmlRpcClient();
                    XmlRpcClientConfigImpl cfg = new XmlRpcClientConfigImpl();
                    try {
                        cfg.setServerURL(new URL(SettingsManager.getInstance().getSubtitleServerUrl()));
                        cfg.setUserAgent(userAgent);
                        cfg.setGzipCompressing(false);
                        cfg.setGzipRequesting(false);
                    } catch (Exception e) {
                        Logger.error("SubtitleHttpClient", e);
                    }
                    target.setConfig(cfg);
                    rpcClient = target;
                }
            }
        }
        return rpcClient;
    }

    /**
     * 登陆
     */
    public static boolean login(String userAgent) {
        // A held token returns true at once, so concurrent searches share one session.
        if (loginToken == null) {
            if (Logger.enabled) {
                Log.e("SubtitleHttpClient", "login");
            }
            Object[] loginParams = new Object[]{"", "", "en", userAgent};
            try {
                HashMap<String, Object> result = (HashMap<String, Object>) getRpcClient(userAgent).execute("LogIn", loginParams);
                if (Logger.enabled) {
                    Log.e("SubtitleHttpClient", "login result:" + result.toString());
                }
                String status = (String) result.get("status");
                // Success needs status "200 OK" and a nonempty token. Any other status, an empty
                // token or an exception (a failed cast included) returns false and leaves
                // loginToken null, so the next call tries again.
                if ("200 OK".equals(status)) {
                    String token = (String) result.get("token");
                    if (!TextUtils.isEmpty(token)) {
                        loginToken = token;
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.error("SubtitleHttpClient", e);
            }
            return false;
        }
        return true;
    }

    /**
     * 注销
     */
    public static boolean logout(String userAgent) {
        if (loginToken != null) {
            if (Logger.enabled) {
                Log.e("SubtitleHttpClient", "logout");
            }
            Object[] logoutParams = new Object[]{loginToken};
            // The token is cleared before the remote call, so a failed LogOut still leaves the
            // client logged out locally and the next search logs in afresh; the method returns
            // true in every case.
            loginToken = null;
            try {
                XmlRpcClient client = getRpcClient(userAgent);
                client.execute("LogOut", logoutParams);
            } catch (Exception e) {
                Logger.error("SubtitleHttpClient", e);
            }
        }
        return true;
    }

    /**
     * Adds entries to result only when status is "200 OK" and data is non-null. An entry whose
     * SubSize is missing or not a long makes parseLong throw; it is logged and skipped without
     * stopping the loop. Entries whose lowercased language code is not in
     * LanguageFilter.getLanguageCodes(false) are dropped.
     */
    private static void parseSearchResults(List<SubtitleInfo> result, HashMap<String, Object> hashMap) {
        String status = (String) hashMap.get("status");
        if (status.equals("200 OK")) {
            Object[] items = (Object[]) hashMap.get("data");
            if (items != null) {
                // Fetched once per response rather than once per entry.
                List<String> languages = LanguageFilter.getLanguageCodes(false);
                for (Object item : items) {
                    HashMap<String, String> map = (HashMap<String, String>) item;
                    try {
                        SubtitleInfo subInfo = new SubtitleInfo();
                        subInfo.setId(map.get("IDSubtitleFile"));
                        subInfo.setTitle(map.get("SubFileName"));
                        subInfo.setEncoding(map.get("SubEncoding"));
                        subInfo.setFormat(map.get("SubFormat"));
                        subInfo.setLanguageCode(map.get("ISO639"));
                        subInfo.setLanguageName(map.get("LanguageName"));
                        subInfo.setSize(Long.parseLong(map.get("SubSize")));
                        subInfo.setDownloadLink(map.get("SubDownloadLink"));
                        if (languages.contains(subInfo.getLanguageCode().toLowerCase())) {
                            result.add(subInfo);
                        }
                    } catch (Exception e) {
                        Logger.error("SubtitleHttpClient", e);
                    }
                }
            }
        }
    }

    /**
     * 搜索
     */
    public static ArrayList<SubtitleInfo> search(SubtitleRequest request) {
        // An empty list comes back for no network, a failed login, an exception or no matches, and
        // callers cannot tell these cases apart.
        ArrayList<SubtitleInfo> subInfos = new ArrayList<>();
        if (!NetworkUtils.isConnected(AppHolder.getInstance().getContext())) {
            if (Logger.enabled) {
                Log.e("SubtitleHttpClient", "search: net connect failed");
            }
            return subInfos;
        }
        if (!login(request.getUserAgent())) {
            if (Logger.enabled) {
                Log.e("SubtitleHttpClient", "search: login failed");
            }
            return subInfos;
        }
        // Incremented only after a successful login, so each increment is paired with exactly one
        // decrement in the finally block.
        activeSearches.incrementAndGet();
        try {
            // Each query holds the token, the request's query list and an options array containing
            // 50; both are built before either call.
            Object[] queryFile = new Object[]{loginToken, request.getFileQueries(), new Object[]{50}};
            Object[] queryName = new Object[]{loginToken, request.getNameQueries(), new Object[]{50}};
            XmlRpcClient client = getRpcClient(request.getUserAgent());
            HashMap<String, Object> map = (HashMap<String, Object>) client.execute("SearchSubtitles", queryFile);
            parseSearchResults(subInfos, map);
            // Name-based query runs when the file-based query found nothing.
            if (subInfos.isEmpty()) {
                map = (HashMap<String, Object>) client.execute("SearchSubtitles", queryName);
                parseSearchResults(subInfos, map);
            }
        } catch (Exception e) {
            Logger.error("SubtitleHttpClient", e);
        } finally {
            // 最后一个搜索结束时注销
            if (activeSearches.decrementAndGet() == 0) {
                logout(request.getUserAgent());
            }
        }
        return subInfos;
    }

    /**
     * 下载字幕文件
     */
    public static String downloadToFile(SubtitleInfo info, String subtitleDir) {
        BufferedReader bufferedReader = null;
        BufferedWriter writer = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(info.getDownloadLink());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(20 * 1000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Any response other than 200 skips to the final return null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Input is decoded with the subtitle's declared encoding, or utf-8 when none is
                // given; the output is always written as utf-8.
                String charset = info.getEncoding();
                if (charset == null) {
                    charset = "utf-8";
                }
                File tempFile = new File(subtitleDir, info.getTitle() + ".tmp");
                File file = new File(subtitleDir, info.getTitle());
                // Both paths are canonicalized and must lie under subtitleDir, so a title such as
                // "../x.srt" resolves outside it and is refused with null before anything is read
                // or written.
                if (!isInsideDir(subtitleDir, tempFile) || !isInsideDir(subtitleDir, file)) {
                    return null;
                }
                // The body is always read as gzip; a body that is not gzip makes the
                // GZIPInputStream constructor throw, which is caught, and the method returns null.
                bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), charset));
                FileUtils.createFile(tempFile.getPath(), true);
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "utf-8"));
                String readLine;
                while ((readLine = bufferedReader.readLine()) != null) {
                    // Every line is rewritten with a CRLF ending, whatever line endings the source
                    // used.
                    writer.write(readLine + "\r\n");
                }
                writer.flush();
                // An empty temp file is never renamed. Otherwise any existing file with the same
                // title is deleted first so renameTo can take its name; a failed rename returns
                // null.
                if (tempFile.length() > 0) {
                    if (file.exists()) {
                        file.delete();
                    }
                    if (tempFile.renameTo(file)) {
                        return file.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SubtitleHttpClient", e);
        } finally {
            // Each stream is closed quietly and the connection is disconnected on every path,
            // including the early return on a bad title.
            IoUtils.closeQuietly(bufferedReader);
            IoUtils.closeQuietly(writer);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * The trailing separator stops a sibling directory from passing as a prefix. For example, dir
     * "/data/subs" becomes "/data/subs/", so "/data/subs/a.srt" passes and "/data/subs2/a.srt"
     * fails. A null dir resolves to the current working directory through new File("").
     */
    private static boolean isInsideDir(String dir, File file) throws IOException {
        String base = new File(dir == null ? "" : dir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
