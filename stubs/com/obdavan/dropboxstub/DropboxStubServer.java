package com.obdavan.dropboxstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local stand-in for the Dropbox API v2 servers (api.dropboxapi.com and content.dropboxapi.com), for the
 * routes the backup screen calls through dropbox-core-sdk 3.0.11: files/list_folder, files/list_folder/continue,
 * files/upload, files/download, files/delete_v2, files/delete and auth/token/revoke. Written from the
 * SDK's calls and Dropbox's documented wire format. Files are stored for real under the given folder;
 * each call must carry "Authorization: Bearer &lt;token&gt;" with a token the server knows (revoke forgets it).
 * Both hosts are served on the one base URL that start() returns (their paths are distinct): the client
 * reaches it through an HttpRequestor that rewrites "https://api.dropboxapi.com/" and
 * "https://content.dropboxapi.com/" to that base URL. Not part of the app: runs and tests only.
 */
public class DropboxStubServer {
    private static final String JSON = "application/json";
    private final File root;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final Object lock = new Object();
    private HttpServer server;
    private ExecutorService executor;
    private int pageSize = 500;

    public DropboxStubServer(File root, String token) {
        this.root = root;
        tokens.add(token);
    }

    /** Starts on an ephemeral port of 127.0.0.1 and returns the base URL "http://127.0.0.1:PORT". */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        if (!root.isDirectory() && !root.mkdirs()) throw new IOException("cannot create " + root);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return getBaseUrl();
    }

    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Makes another token valid, as a new sign-in would. */
    public void addToken(String token) { tokens.add(token); }

    public boolean isTokenValid(String token) { return tokens.contains(token); }

    /** Entries per list_folder page (has_more and list_folder/continue beyond it). */
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }

    public File getRoot() { return root; }

    /** A reply other than 200: status and JSON (or text) body. */
    private static class ApiError extends Exception {
        final int status;
        final String body;

        ApiError(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }

    /** A 409 route error as the SDK reads it (the "error" union; error_summary is for people). */
    private static ApiError routeError(String summary, Map<String, Object> error) {
        return error(409, summary, error);
    }

    /** A route error of a path argument: {".tag": tag, tag: {".tag": reason}}. */
    private static ApiError pathError(String tag, String reason) {
        return routeError(tag + "/" + reason + "/..", union(tag, union(reason, null)));
    }

    private static ApiError error(int status, String summary, Map<String, Object> error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_summary", summary);
        m.put("error", error);
        return new ApiError(status, JSONValue.toJSONString(m));
    }

    /** {".tag": tag, tag: value} or {".tag": tag} when value is null. */
    private static Map<String, Object> union(String tag, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(".tag", tag);
        if (value != null) m.put(tag, value);
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestURI().getPath();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
            if (arg != null) arg = new String(arg.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] body = readAll(ex.getRequestBody());
            if (!"POST".equals(ex.getRequestMethod())) throw new ApiError(405, "\"POST only\"");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7).trim())) {
                throw error(401, "invalid_access_token/..", union("invalid_access_token", null));
            }
            // content routes take their arguments from the Dropbox-API-Arg header, the others from the body
            boolean content = route.equals("/2/files/upload") || route.equals("/2/files/download");
            Map<String, Object> a = route.equals("/2/auth/token/revoke") ? null
                    : args(content ? arg : new String(body, StandardCharsets.UTF_8));
            synchronized (lock) {
                switch (route) {
                    case "/2/files/list_folder": listFolder(ex, a); break;
                    case "/2/files/list_folder/continue": listContinue(ex, a); break;
                    case "/2/files/upload": upload(ex, a, body); break;
                    case "/2/files/download": download(ex, a); break;
                    case "/2/files/delete_v2": delete(ex, a, true); break;
                    case "/2/files/delete": delete(ex, a, false); break;
                    case "/2/auth/token/revoke":
                        tokens.remove(auth.substring(7).trim());
                        reply(ex, 200, JSON, "null".getBytes(StandardCharsets.UTF_8));
                        break;
                    default: throw new ApiError(400, "Unknown API function: \"" + route + "\"");
                }
            }
        } catch (ApiError e) {
            reply(ex, e.status, e.body.startsWith("{") || e.body.startsWith("\"") ? JSON : "text/plain; charset=utf-8",
                    e.body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> args(String json) throws ApiError {
        try {
            Object o = json == null ? null : JSONValue.parseWithException(json);
            if (o instanceof Map) return (Map<String, Object>) o;
        } catch (ParseException e) {
            // falls through to the 400 below
        }
        throw new ApiError(400, "Error in call to API function: could not decode input as JSON");
    }

    private static String tagOf(Object o, String dflt) {
        if (o instanceof String) return (String) o;
        if (o instanceof Map && ((Map<?, ?>) o).get(".tag") != null) return String.valueOf(((Map<?, ?>) o).get(".tag"));
        return dflt;
    }

    /** Maps a Dropbox path ("" or "/a/b", any case) to the file under root, matching existing names case-insensitively. */
    private File resolve(Object pathArg, String errorTag) throws ApiError {
        String path = pathArg instanceof String ? (String) pathArg : null;
        // Dropbox also accepts "id:" and "rev:" path forms; here only "" and paths starting with
        // "/" are taken, and anything else is malformed_path.
        if (path == null || !(path.isEmpty() || path.startsWith("/"))) {
            throw pathError(errorTag, "malformed_path");
        }
        File f = root;
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            if (seg.equals(".") || seg.equals("..") || seg.indexOf('\\') >= 0) {
                throw pathError(errorTag, "malformed_path");
            }
            File next = new File(f, seg);
            String[] names = f.isDirectory() ? f.list() : null;
            if (names != null && !next.exists()) {
                for (String n : names) if (n.equalsIgnoreCase(seg)) next = new File(f, n);
            }
            f = next;
        }
        return f;
    }

    private String displayPath(File f) {
        return f.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
    }

    private Map<String, Object> metadata(File f, boolean withTag) {
        Map<String, Object> m = new LinkedHashMap<>();
        String display = displayPath(f);
        String lower = display.toLowerCase(Locale.ROOT);
        if (withTag) m.put(".tag", f.isDirectory() ? "folder" : "file");
        m.put("name", f.getName());
        m.put("id", String.format("id:%08x", lower.hashCode()));
        if (!f.isDirectory()) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = fmt.format(new Date(f.lastModified()));
            // Dropbox keeps the client_modified that an upload passes; here both times are the
            // file's modification time, and that argument is ignored.
            m.put("client_modified", time);
            m.put("server_modified", time);
            m.put("rev", rev(f));
            m.put("size", f.length());
        }
        m.put("path_lower", lower);
        m.put("path_display", display);
        return m;
    }

    private static String rev(File f) {
        // Dropbox gives each revision its own rev; this one is the modification time in hex
        // followed by the low 16 bits of the size, so two writes of equal size within one
        // timestamp tick get the same rev and pass an update-mode check meant for the other.
        return String.format("%011x%04x", f.lastModified(), f.length() & 0xffff);
    }

    private void listFolder(HttpExchange ex, Map<String, Object> a) throws ApiError, IOException {
        File dir = resolve(a.get("path"), "path");
        if (!dir.exists()) throw pathError("path", "not_found");
        if (!dir.isDirectory()) throw pathError("path", "not_folder");
        // The request's limit argument is ignored; only setPageSize sets the page length.
        page(ex, displayPath(dir), Boolean.TRUE.equals(a.get("recursive")), 0);
    }

    private void listContinue(HttpExchange ex, Map<String, Object> a) throws ApiError, IOException {
        try {
            String[] c = new String(Base64.getUrlDecoder().decode(String.valueOf(a.get("cursor"))), StandardCharsets.UTF_8).split("\n", -1);
            if (c.length == 3 && resolve(c[0], "path").isDirectory()) {
                page(ex, c[0], Boolean.parseBoolean(c[1]), Integer.parseInt(c[2]));
                return;
            }
        } catch (IllegalArgumentException e) {
            // a cursor this server did not make: reset, as below
        }
        throw routeError("reset/..", union("reset", null));
    }

    private void page(HttpExchange ex, String path, boolean recursive, int from) throws ApiError, IOException {
        List<File> all = new ArrayList<>();
        collect(resolve(path, "path"), recursive, all);
        int to = Math.min(all.size(), from + pageSize);
        List<Object> entries = new ArrayList<>();
        for (File f : all.subList(Math.min(from, to), to)) entries.add(metadata(f, true));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("entries", entries);
        // Unlike a Dropbox cursor, this one holds only the path, the recursive flag and an offset
        // into the sorted listing: continue never reports deleted entries, and files added or
        // removed between calls shift which entries the next page holds.
        String cursor = path + "\n" + recursive + "\n" + to;
        m.put("cursor", Base64.getUrlEncoder().encodeToString(cursor.getBytes(StandardCharsets.UTF_8)));
        m.put("has_more", to < all.size());
        replyJson(ex, m);
    }

    private static void collect(File dir, boolean recursive, List<File> out) {
        String[] names = dir.list();
        if (names == null) return;
        Arrays.sort(names);
        for (String n : names) {
            if (n.startsWith(".upload-")) continue;
            File f = new File(dir, n);
            out.add(f);
            if (recursive && f.isDirectory()) collect(f, true, out);
        }
    }

    private void upload(HttpExchange ex, Map<String, Object> a, byte[] body) throws ApiError, IOException {
        File f = resolve(a.get("path"), "path");
        if (f.equals(root)) throw pathError("path", "malformed_path");
        String mode = tagOf(a.get("mode"), "add");
        boolean autorename = Boolean.TRUE.equals(a.get("autorename"));
        if (f.exists()) {
            boolean clash = f.isDirectory() || "add".equals(mode)
                    || ("update".equals(mode) && !(a.get("mode") instanceof Map && rev(f).equals(((Map<?, ?>) a.get("mode")).get("update"))));
            if (clash && autorename) {
                String n = f.getName();
                int dot = n.lastIndexOf('.') > 0 ? n.lastIndexOf('.') : n.length();
                for (int i = 1; f.exists(); i++) f = new File(f.getParentFile(), n.substring(0, dot) + " (" + i + ")" + n.substring(dot));
            } else if (clash) {
                Map<String, Object> failed = new LinkedHashMap<>();
                failed.put(".tag", "path");
                failed.put("reason", union("conflict", union(f.isDirectory() ? "folder" : "file", null)));
                failed.put("upload_session_id", "stub");
                throw routeError("path/conflict/" + (f.isDirectory() ? "folder" : "file") + "/..", failed);
            }
        }
        File parent = f.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
        File tmp = new File(parent, ".upload-" + Thread.currentThread().getId());
        try (OutputStream out = new FileOutputStream(tmp)) {
            // Dropbox refuses bodies over 150 MB on this route; here any size is written.
            out.write(body);
        }
        if (f.exists() && !f.delete() || !tmp.renameTo(f)) throw new IOException("cannot store " + f);
        replyJson(ex, metadata(f, false));
    }

    private void download(HttpExchange ex, Map<String, Object> a) throws ApiError, IOException {
        File f = resolve(a.get("path"), "path");
        if (!f.exists()) throw pathError("path", "not_found");
        if (f.isDirectory()) throw pathError("path", "not_file");
        byte[] data;
        try (InputStream in = new FileInputStream(f)) {
            data = readAll(in);
        }
        String result = JSONValue.toJSONString(metadata(f, false));
        StringBuilder ascii = new StringBuilder();
        for (char ch : result.toCharArray()) {
            if (ch < 0x7f) ascii.append(ch);
            else ascii.append(String.format("\\u%04x", (int) ch));
        }
        ex.getResponseHeaders().set("Dropbox-API-Result", ascii.toString());
        reply(ex, 200, "application/octet-stream", data);
    }

    private void delete(HttpExchange ex, Map<String, Object> a, boolean v2) throws ApiError, IOException {
        File f = resolve(a.get("path"), "path_lookup");
        if (f.equals(root) || !f.exists()) {
            throw pathError("path_lookup", "not_found");
        }
        Map<String, Object> meta = metadata(f, true);
        deleteTree(f);
        if (v2) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("metadata", meta);
            meta = m;
        }
        replyJson(ex, meta);
    }

    private static void deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        if (!f.delete()) throw new IOException("cannot delete " + f);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void replyJson(HttpExchange ex, Map<String, Object> m) throws IOException {
        reply(ex, 200, JSON, JSONValue.toJSONString(m).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
