// ServiceStandIn: a local stand-in for the photo-sharing service, used by the tests and the README.
// It answers the service's host names (mapped to 127.0.0.1 by a JVM hosts file, see ./hosts) over
// HTTPS on 127.0.0.1:443 from its own data file (see data.txt) and serves the files in media/ beside it.
// Run: java stubs/service/ServiceStandIn.java <dataFile> <keystore.p12> <password>
// It prints "ready" once serving and runs until killed. JDK only.

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class ServiceStandIn {
    static final String MEDIA = "https://media.stand-in.test/";
    static final Set<String> POST = Set.of("p", "reel", "tv");
    static final Map<String, String[]> users = new HashMap<>(), usersById = new HashMap<>(); // [name, id, pic, picHd]
    static final Map<String, List<String[]>> stories = new HashMap<>(); // user id -> [story id, media]
    static final Map<String, String[]> posts = new HashMap<>(); // code -> [code, shape, id, media...]
    static Path mediaDir;

    public static void main(String[] a) throws Exception {
        Path data = Path.of(a[0]).toAbsolutePath();
        mediaDir = data.getParent().resolve("media");
        for (String line : Files.readAllLines(data)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            String[] rest = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "" -> { }
                case "user" -> { users.put(f[1], rest); usersById.put(f[2], rest); }
                case "story" -> stories.computeIfAbsent(users.get(f[1])[1], k -> new ArrayList<>()).add(new String[] {f[2], f[3]});
                case "post" -> posts.put(f[1], rest);
                default -> throw new IllegalArgumentException("bad data line: " + line);
            }
        }
        char[] password = a[2].toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(a[1]), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ServiceStandIn::handle);
        server.start();
        System.out.println("ready");
        System.out.flush();
    }

    static void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String[] p = Arrays.stream(ex.getRequestURI().getPath().split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            // Any Cookie header containing ds_user_id=, with any value, counts as logged in here,
            // while the real service requires a valid session.
            boolean login = String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())).contains("ds_user_id=");
            Object answer = route(host, p, login);
            if (answer instanceof Path file) {
                send(ex, 200, file.toString().endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file));
            } else if (answer instanceof String json) {
                send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else {
                int status = (Integer) answer;
                String message = status == 403 ? "login_required" : "not found";
                send(ex, status, "application/json", ("{\"status\":\"fail\",\"message\":\"" + message + "\"}").getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** The answer to a request: a JSON string, a media file, or an HTTP error status. */
    static Object route(String host, String[] p, boolean login) {
        int n = p.length;
        switch (host) {
            case "www.instagram.com", "instagram.com" -> {
                if (n == 1 || (n == 2 || n == 3) && p[0].equals("stories")) { // profile or story link
                    String[] user = users.get(p[n == 1 ? 0 : 1]);
                    return !login ? 403 : user == null ? 404 : userJson(user);
                }
                if (n == 2 && POST.contains(p[0]) || n == 3 && POST.contains(p[1])) {
                    String[] post = posts.get(p[n - 1]);
                    return post == null ? 404 : postJson(post);
                }
            }
            case "i.instagram.com" -> {
                if (n == 6 && String.join("/", p).matches("api/v1/feed/user/[^/]+/reel_media")) {
                    if (!login) return 403;
                    if (!usersById.containsKey(p[4])) return 404;
                    StringJoiner items = new StringJoiner(",");
                    for (String[] s : stories.getOrDefault(p[4], List.of())) items.add(item(s[0], s[1], "null"));
                    return "{\"items\":[" + items + "]}";
                }
            }
            case "media.stand-in.test" -> { // a plain file name: no '/', no "..", no hidden files
                if (n == 1 && p[0].matches("[\\w-]+\\.(jpg|mp4)") && Files.isRegularFile(mediaDir.resolve(p[0]))) {
                    return mediaDir.resolve(p[0]);
                }
            }
            default -> { }
        }
        return 404;
    }

    static String userJson(String[] u) {
        return "{\"graphql\":{\"user\":{\"username\":" + q(u[0]) + ",\"id\":" + q(u[1])
                + ",\"profile_pic_url\":" + q(MEDIA + u[2]) + ",\"profile_pic_url_hd\":" + q(MEDIA + u[3]) + "}}}";
    }

    static String postJson(String[] post) {
        String id = post[2];
        String[] media = Arrays.copyOfRange(post, 3, post.length);
        boolean many = media.length > 1;
        StringJoiner children = new StringJoiner(",");
        if (post[1].equals("items")) { // a carousel is one item listing its children (and showing the first)
            for (int i = 0; i < media.length; i++) children.add(item(id + "_" + (i + 1), media[i], "null"));
            return "{\"items\":[" + item(id, media[0], many ? "[" + children + "]" : "null") + "]}";
        }
        for (int i = 0; i < media.length; i++) {
            children.add("{\"node\":" + node(graphType(media[i]), id + "_" + (i + 1), media[i]) + "}}");
        }
        String sidecar = many ? ",\"edge_sidecar_to_children\":{\"edges\":[" + children + "]}" : "";
        return "{\"graphql\":{\"shortcode_media\":" + node(many ? "GraphSidecar" : graphType(media[0]), id, media[0]) + sidecar + "}}}";
    }

    /** One media in the "items" shape. */
    static String item(String id, String media, String carousel) {
        return "{\"id\":" + q(id) + ",\"media_type\":\"" + (isVideo(media) ? 2 : 1) + "\""
                + ",\"image_versions2\":{\"candidates\":[" + link(thumbnail(media)) + "]}"
                + ",\"video_versions\":[" + (isVideo(media) ? link(media) : "") + "],\"carousel_media\":" + carousel + "}";
    }

    /** One media in the "graphql" shape, without its closing brace (a sidecar adds its children). */
    static String node(String type, String id, String media) {
        String pic = thumbnail(media);
        return "{\"__typename\":" + q(type) + ",\"id\":" + q(id) + ",\"display_url\":" + q(MEDIA + pic)
                + ",\"display_resources\":[" + link(pic + "?w=320") + "," + link(pic + "?w=640") + "," + link(pic + "?w=1080") + "]"
                + (type.equals("GraphVideo") ? ",\"video_url\":" + q(MEDIA + media) : "");
    }

    /** A media link as the service gives it: both "url" and "src". */
    static String link(String file) { return "{\"url\":" + q(MEDIA + file) + ",\"src\":" + q(MEDIA + file) + "}"; }
    static boolean isVideo(String media) { return media.endsWith(".mp4"); }
    static String thumbnail(String media) { return media.replaceFirst("\\.mp4$", ".jpg"); }
    static String graphType(String media) { return isVideo(media) ? "GraphVideo" : "GraphImage"; }
    static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
