// Stand-in for the app's content server (no such service can be had): JDK HttpServer over a small data folder.
package com.melnetor.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the data folder and the beauty contest. Generic routes: GET /list/&lt;kind&gt; (the folders of
 * data/&lt;kind&gt; as {fileName, downloadUrl, iconUrl}), GET /zip/&lt;kind&gt;/&lt;name&gt; (that folder zipped, entries
 * relative to it), GET /file/&lt;path&gt; (a file under the data folder). Contest routes: GET /contest/works (the
 * works to vote on), POST /contest/vote/&lt;workId&gt;, POST /contest/join?instagramId=… (body: the image),
 * GET /contest/rank (works by likes, each with its defeat percentage and Instagram link),
 * GET /contest/image/&lt;workId&gt;. Works start from data/works/works.txt (lines "file date likes [instagramId]");
 * votes and joins are kept in memory.
 */
public class ContentServer {

    private static class Work {
        String id, time, instagramId;
        byte[] image;
        int likes;
    }

    private final HttpServer http;
    private final File dataDir;
    private final List<Work> works = new ArrayList<Work>();

    private ContentServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        for (String line : Files.readAllLines(new File(this.dataDir, "works/works.txt").toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 3) {
                continue;
            }
            Work work = new Work();
            work.id = fields[0].substring(0, fields[0].lastIndexOf('.'));
            work.image = Files.readAllBytes(new File(this.dataDir, "works/" + fields[0]).toPath());
            work.time = fields[1];
            work.likes = Integer.parseInt(fields[2]);
            work.instagramId = fields.length > 3 ? fields[3] : "";
            works.add(work);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ContentServer.this.handle(ex);
            }
        });
        http.start();
    }

    /** Starts the server on port (0 = a free port) over dataDir. */
    public static ContentServer start(File dataDir, int port) throws IOException {
        return new ContentServer(dataDir, port);
    }

    public String getUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Arguments: [data folder, default stubs/contentserver-data] [port, default 8080]. */
    public static void main(String[] args) throws IOException {
        ContentServer server = start(new File(args.length > 0 ? args[0] : "stubs/contentserver-data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Content server at " + server.getUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.substring(1).split("/", 3);
            String base = getUrl();
            if (path.startsWith("/list/") && parts.length == 2) {
                StringBuilder json = new StringBuilder("[");
                File[] dirs = new File(dataDir, parts[1]).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        return f.isDirectory();
                    }
                });
                if (dirs != null) {
                    Arrays.sort(dirs);
                    for (File d : dirs) {
                        String item = parts[1] + "/" + d.getName();
                        json.append(json.length() > 1 ? "," : "").append("{\"fileName\":").append(quote(d.getName()))
                                .append(",\"downloadUrl\":").append(quote(base + "/zip/" + item))
                                .append(",\"iconUrl\":").append(quote(base + "/file/" + item + "/icon.png")).append('}');
                    }
                }
                send(ex, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/zip/") && parts.length == 3) {
                File dir = inData(parts[1] + "/" + parts[2]);
                if (dir == null || !dir.isDirectory()) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    addToZip(zip, dir, "");
                }
                send(ex, 200, "application/zip", bytes.toByteArray());
            } else if (path.startsWith("/file/")) {
                File file = inData(path.substring("/file/".length()));
                if (file == null || !file.isFile()) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, orBinary(URLConnection.guessContentTypeFromName(file.getName())), Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/contest/")) {
                handleContest(ex, parts);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private void handleContest(HttpExchange ex, String[] parts) throws IOException {
        String route = parts.length > 1 ? parts[1] : "";
        Work work = parts.length > 2 ? find(parts[2]) : null;
        if (route.equals("works")) {
            StringBuilder json = new StringBuilder("[");
            for (Work each : works) {
                json.append(json.length() > 1 ? "," : "").append("{\"workId\":").append(quote(each.id))
                        .append(",\"imgUrl\":").append(quote("/contest/image/" + each.id))
                        .append(",\"instagramId\":").append(quote(each.instagramId)).append('}');
            }
            sendJson(ex, json.append(']').toString());
        } else if (route.equals("vote") && work != null) {
            work.likes++;
            sendJson(ex, "{\"workId\":" + quote(work.id) + ",\"likes\":" + work.likes + "}");
        } else if (route.equals("join") && ex.getRequestMethod().equals("POST")) {
            String query = ex.getRequestURI().getRawQuery();
            Work added = new Work();
            added.id = "p" + (works.size() + 1);
            added.instagramId = query != null && query.startsWith("instagramId=")
                    ? URLDecoder.decode(query.substring("instagramId=".length()), "UTF-8") : "";
            added.time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            try (InputStream in = ex.getRequestBody()) {
                added.image = in.readAllBytes();
            }
            works.add(added);
            sendJson(ex, "{\"workId\":" + quote(added.id) + "}");
        } else if (route.equals("rank")) {
            List<Work> sorted = new ArrayList<Work>(works);
            sorted.sort(new Comparator<Work>() {
                @Override
                public int compare(Work a, Work b) {
                    return b.likes - a.likes;
                }
            });
            StringBuilder json = new StringBuilder("[");
            for (Work each : sorted) {
                int beaten = 0;
                for (Work other : works) {
                    beaten += other.likes < each.likes ? 1 : 0;
                }
                json.append(json.length() > 1 ? "," : "").append("{\"workId\":").append(quote(each.id))
                        .append(",\"imgUrl\":").append(quote("/contest/image/" + each.id))
                        .append(",\"likes\":").append(each.likes)
                        .append(",\"defeat\":").append(beaten * 100 / Math.max(1, works.size() - 1))
                        .append(",\"createTime\":").append(quote(each.time))
                        .append(",\"instagramUrl\":")
                        .append(quote(each.instagramId.isEmpty() ? "" : "https://www.instagram.com/" + each.instagramId))
                        .append('}');
            }
            sendJson(ex, json.append(']').toString());
        } else if (route.equals("image") && work != null) {
            send(ex, 200, orBinary(URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(work.image))), work.image);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private Work find(String id) {
        for (Work work : works) {
            if (work.id.equals(id)) {
                return work;
            }
        }
        return null;
    }

    /** The file at a relative path inside the data folder, or null when the path leads out of it. */
    private File inData(String relative) throws IOException {
        File f = new File(dataDir, relative).getCanonicalFile();
        return f.getPath().startsWith(dataDir.getPath() + File.separator) ? f : null;
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String orBinary(String type) {
        return type != null ? type : "application/octet-stream";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
