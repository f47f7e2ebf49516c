/*
 * Runs a loopback HTTP server that answers XML-RPC login, search and logout calls from the
 * subtitle files of one folder, and serves each file gzip-compressed under its 1-based position in
 * the sorted listing. install starts the single server on first use, swaps in the folder, and
 * points the app's settings and the shadowed network state at it. A search needs a token from
 * LogIn and matches each query either by video size and hash or by every keyword in the file name.
 */
package stubs.subtitles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import settings.SettingsManager;

/**
 * Stand-in for the online subtitle service (tests and the start harness only, never the app): a
 * small XML-RPC-over-HTTP server on loopback that answers the calls the app's subtitle client
 * makes (LogIn, SearchSubtitles, LogOut) from the subtitle files under one folder, and serves a
 * file's download link gzip-compressed. A subtitle's language is the ISO 639-1 code before its
 * extension ("Night.Ferry.en.srt"); files without one are not offered. A search by file hash and
 * size finds the subtitles named after a video of the folder with that hash and size (the hash
 * computed as the client computes it); a search by keyword finds the subtitles whose file name
 * holds every word of it.
 */
public final class SubtitleServiceStub {
    /** System property naming the subtitles folder for the start harness. */
    public static final String ROOT_PROPERTY = "stubs.subtitles.root";

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "avi", "mov", "webm", "m4v", "3gp", "wmv", "flv", "mpg", "ts");
    private static final List<String> SUBTITLE_EXTENSIONS = Arrays.asList("srt", "ass", "ssa", "vtt", "ttml", "dfxp", "sub");
    private static final int HASH_CHUNK = 64 * 1024;

    /** One server for the whole run: the app's client keeps the first address it was given. */
    private static SubtitleServiceStub running;

    private volatile File folder;
    private final HttpServer http;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
    };

    private SubtitleServiceStub() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/xml-rpc", this::answerCall);
        http.createContext("/download/", this::answerDownload);
        rpc.setHandlerMapping(name -> request -> call(name, request));
        http.start();
    }

    /**
     * Serves the subtitles of folder (starting the service on the first call), points the app's
     * subtitle service setting at it and reports the device's network as connected.
     */
    public static synchronized void install(File folder) throws IOException {
        if (running == null) {
            running = new SubtitleServiceStub();
        }
        running.folder = folder;
        SettingsManager.getInstance().setSubtitleServerUrl(running.base() + "/xml-rpc");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void answerCall(HttpExchange exchange) throws IOException {
        XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
        try {
            rpc.execute(config, new ServerStreamConnection() {
                @Override
                public InputStream newInputStream() {
                    return exchange.getRequestBody();
                }

                @Override
                public OutputStream newOutputStream() throws IOException {
                    exchange.getResponseHeaders().set("Content-Type", "text/xml");
                    exchange.sendResponseHeaders(200, 0);
                    return exchange.getResponseBody();
                }

                @Override
                public void close() {
                    exchange.close();
                }
            });
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private void answerDownload(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/download/".length());
        List<File> subtitles = subtitles();
        // A download id is only the file's position in the folder listing as it is now, so adding
        // or removing a subtitle file between a search and its download makes the same id name
        // another file or none, whereas the real service gives each subtitle file a fixed id.
        int index = id.matches("\\d{1,9}") ? Integer.parseInt(id) - 1 : -1;
        if (index < 0 || index >= subtitles.size()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/x-gzip");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
            Files.copy(subtitles.get(index).toPath(), out);
        }
    }

    private Object call(String method, XmlRpcRequest request) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", "200 OK");
        if ("LogIn".equals(method)) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            answer.put("token", token);
        } else if ("LogOut".equals(method)) {
            tokens.remove(request.getParameter(0));
        } else if (!"SearchSubtitles".equals(method)) {
            answer.put("status", "405 Method not allowed");
        } else if (!tokens.contains(request.getParameter(0))) {
            answer.put("status", "401 Unauthorized");
        } else {
            answer.put("data", search((Object[]) request.getParameter(1), limit(request)).toArray());
        }
        return answer;
    }

    /** The result limit: a struct's "limit" or the first value of an array; 500 without one. */
    private static int limit(XmlRpcRequest request) {
        Object given = request.getParameterCount() > 2 ? request.getParameter(2) : null;
        if (given instanceof Map) {
            given = ((Map<?, ?>) given).get("limit");
        } else if (given instanceof Object[] && ((Object[]) given).length > 0) {
            given = ((Object[]) given)[0];
        }
        return given instanceof Number ? ((Number) given).intValue() : 500;
    }

    private List<Map<String, String>> search(Object[] queries, int limit) {
        List<File> subtitles = subtitles();
        List<Map<String, String>> found = new ArrayList<>();
        for (Object item : queries) {
            Map<?, ?> query = (Map<?, ?>) item;
            List<String> languages = Arrays.asList(String.valueOf(query.get("sublanguageid")).split(","));
            for (int i = 0; i < subtitles.size() && found.size() < limit; i++) {
                File file = subtitles.get(i);
                String language = languageOf(file);
                boolean wanted = languages.contains("all") || languages.contains(SubtitleRequest.toBibliographicCode(language));
                if (wanted && matches(query, file)) {
                    found.add(describe(i + 1, file, language));
                }
            }
        }
        return found;
    }

    private boolean matches(Map<?, ?> query, File subtitle) {
        Object hash = query.get("moviehash");
        if (hash != null) {
            for (File video : files(VIDEO_EXTENSIONS)) {
                String size = String.valueOf(video.length());
                if (size.equals(query.get("moviebytesize")) && String.valueOf(hash).equalsIgnoreCase(hash(video))
                        && subtitle.getName().startsWith(baseName(video) + ".")) {
                    return true;
                }
            }
            return false;
        }
        List<String> words = words(String.valueOf(query.get("query")));
        return !words.isEmpty() && words(subtitle.getName()).containsAll(words);
    }

    private Map<String, String> describe(int id, File file, String language) {
        Map<String, String> row = new HashMap<>();
        row.put("IDSubtitleFile", String.valueOf(id));
        row.put("SubFileName", file.getName());
        row.put("SubEncoding", encodingOf(file));
        row.put("SubFormat", extension(file));
        row.put("ISO639", language);
        row.put("LanguageName", new Locale(language).getDisplayLanguage(Locale.ENGLISH));
        row.put("SubSize", String.valueOf(file.length()));
        row.put("SubDownloadLink", base() + "/download/" + id);
        return row;
    }

    /** The subtitle files of the folder that name their language, in a fixed order. */
    private List<File> subtitles() {
        List<File> out = new ArrayList<>();
        for (File file : files(SUBTITLE_EXTENSIONS)) {
            if (languageOf(file) != null) {
                out.add(file);
            }
        }
        return out;
    }

    private List<File> files(List<String> extensions) {
        try (Stream<java.nio.file.Path> walk = Files.walk(folder.toPath())) {
            return walk.map(java.nio.file.Path::toFile)
                    .filter(f -> f.isFile() && extensions.contains(extension(f)))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private static String languageOf(File subtitle) {
        String base = baseName(subtitle);
        String code = base.substring(base.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return code.length() == 2 && Arrays.asList(Locale.getISOLanguages()).contains(code) ? code : null;
    }

    private static String encodingOf(File file) {
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "ISO-8859-1";
        } catch (IOException e) {
            return null;
        }
    }

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                out.add(word);
            }
        }
        return out;
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The service's file hash: the size plus the 64-bit little-endian words of the first and the
     * last 64 KB, as 16 hex digits.
     */
    private static String hash(File video) {
        try (RandomAccessFile in = new RandomAccessFile(video, "r")) {
            long size = in.length();
            int chunk = (int) Math.min(HASH_CHUNK, size);
            long sum = size;
            for (long offset : new long[]{0, Math.max(0, size - HASH_CHUNK)}) {
                byte[] bytes = new byte[chunk];
                in.seek(offset);
                in.readFully(bytes);
                ByteBuffer words = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                while (words.remaining() >= 8) {
                    sum += words.getLong();
                }
            }
            return String.format(Locale.US, "%016x", sum);
        } catch (IOException e) {
            return null;
        }
    }
}
