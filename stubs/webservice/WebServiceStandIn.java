// Stand-in for the community web service (the PHP endpoints under .../webservices/BraroRa/ named in
// brarora.ServiceUrls and Constants), which can't be had. A small server on the JDK's own HttpServer
// that keeps users, posts with their uploaded images, likes, follows and comments in memory and
// answers every endpoint from that data, as the app reads it. The app reaches it through the JVM
// proxy setting (http.proxyHost/https.proxyHost=127.0.0.1, http.proxyPort/https.proxyPort=<port>);
// endpoints are routed by file name, so both hosts of the app work. The community endpoints answer
// over https only: a CONNECT to the port opens a tunnel to a TLS server with the stand-in's own test
// certificate (standin.p12), any other request goes to a plain HTTP server. The backgrounds
// endpoints (BackgroundsService) live on both servers.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServiceStandIn {

    static class User {
        String uId, displayName, photoUrl, emailId, deviceToken;
        long timestamp;
    }

    static class Post {
        int id;
        String uId, text, remixFrom, fullUrl;
        int width, height;
        long timestamp;
    }

    static class Like {
        int id, postId;
        String likerId;
        long timestamp;
    }

    static class Follow {
        String uId, followerUId;
        long timestamp;
    }

    static class Comment {
        int id, postId;
        String uId, text;
        long timestamp;
    }

    static class Upload {
        String filename, contentType;
        byte[] data;
    }

    private static ServerSocket front;
    private static HttpServer plain;
    private static HttpsServer secure;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Like> likes = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Upload> images = new HashMap<>();
    private int nextId = 1;

    /** Starts a server with empty data on 127.0.0.1:port (0 = any free port); returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        plain = HttpServer.create(loopback, 0);
        secure = HttpsServer.create(loopback, 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        final WebServiceStandIn service = new WebServiceStandIn();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "web-service-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpServer server : new HttpServer[]{plain, secure}) {
            server.createContext("/", service::handle);
            BackgroundsService.register(server);
            server.setExecutor(executor);
            server.start();
        }
        int plainPort = plain.getAddress().getPort(), securePort = secure.getAddress().getPort();
        executor.execute(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    executor.execute(() -> route(client, plainPort, securePort, executor));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        front = listener;
        return listener.getLocalPort();
    }

    public static synchronized void stop() {
        if (front != null) {
            try {
                front.close();
            } catch (IOException ignored) {
                // already closed
            }
            plain.stop(0);
            secure.stop(0);
            front = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Web service stand-in on 127.0.0.1:" + port + " (start the app with"
                + " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=stubs/webservice/standin.p12 -Djavax.net.ssl.trustStorePassword=standin)");
    }

    /**
     * The stand-in's own test key and certificate (standin.p12 beside this file, password "standin", for
     * demo.example, server.example and backgrounds.example). It guards nothing: it only lets tests speak TLS.
     */
    private static SSLContext sslContext() throws IOException {
        char[] password = "standin".toCharArray();
        try (InputStream in = WebServiceStandIn.class.getResourceAsStream("standin.p12")) {
            if (in == null) throw new IOException("standin.p12 is not on the class path");
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Reads a request's head; CONNECT opens a tunnel to the TLS server, anything else goes to the plain one. */
    private static void route(Socket client, int plainPort, int securePort, ExecutorService executor) {
        try (client) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0; last != 0x0D0A0D0A; ) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
                last = (last << 8) | b;
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), connect ? securePort : plainPort)) {
                if (connect) {
                    byte[] established = "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
                    client.getOutputStream().write(established);
                } else {
                    backend.getOutputStream().write(head.toByteArray());
                }
                executor.execute(() -> pipe(client, backend));
                pipe(backend, client);
            }
        } catch (IOException ignored) {
            // the client or the server closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // either side closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!(exchange instanceof HttpsExchange)) {
                send(exchange, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/uploads/")) {
                Upload upload;
                synchronized (this) {
                    upload = images.get(name);
                }
                if (upload == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, upload.contentType, upload.data);
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, Upload> files = new HashMap<>();
            readParams(exchange, params, files);
            String base = baseUrl(exchange);
            Object answer;
            synchronized (this) {
                switch (name) {
                    case "GetPostsData.php": answer = getPosts(params); break;
                    case "CreateUpdateUserData.php": answer = createUpdateUser(params); break;
                    case "LikeUnlikePost.php": answer = likeUnlike(params); break;
                    case "UploadFollowerData.php": answer = followUnfollow(params); break;
                    case "UploadPostData.php": answer = uploadPost(params, files, base); break;
                    case "UploadCommentData.php": answer = uploadComment(params); break;
                    case "GetUserInfo.php": answer = getUserInfo(params); break;
                    case "GetUserInfoDetails.php": answer = getUserInfoDetails(params); break;
                    case "GetPostLikes.php": answer = getPostLikes(params); break;
                    case "GetPostComments.php": answer = getPostComments(params); break;
                    case "GetPostRemixes.php": answer = getPostRemixes(params); break;
                    default:
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- endpoints ----

    /**
     * First page (no direction) and DOWN: posts at or before timeStamp, newest first. UP: posts
     * after timeStamp, oldest first, since the app puts each one on top in turn. Both skip offset
     * and take limit.
     */
    private Object getPosts(Map<String, String> p) {
        String type = p.getOrDefault("requestType", "ALL");
        String userId = p.get("userId");
        String requesting = p.get("requestingUser");
        long time = parseLong(p.get("timeStamp"), System.currentTimeMillis());
        int offset = (int) parseLong(p.get("offset"), 0);
        int limit = (int) parseLong(p.get("limit"), 10);
        boolean up = "UP".equals(p.get("direction"));
        List<Post> selected = new ArrayList<>();
        for (Post post : posts) {
            boolean inFeed;
            if ("USER".equals(type)) {
                inFeed = userId != null && userId.equals(post.uId);
            } else if ("MYFEED".equals(type)) {
                inFeed = userId != null && isFollowing(userId, post.uId);
            } else {
                inFeed = true;
            }
            if (inFeed && (up ? post.timestamp > time : post.timestamp <= time)) {
                selected.add(post);
            }
        }
        Comparator<Post> oldestFirst = Comparator.<Post>comparingLong(x -> x.timestamp).thenComparingInt(x -> x.id);
        selected.sort(up ? oldestFirst : oldestFirst.reversed());
        List<Object> rows = new ArrayList<>();
        for (int i = offset; i < selected.size() && rows.size() < limit; i++) {
            rows.add(postJson(selected.get(i), requesting));
        }
        return success("jsonData", rows);
    }

    private Object createUpdateUser(Map<String, String> p) {
        String uId = p.get("uId");
        if (uId == null || uId.isEmpty()) {
            return failure("uId is required");
        }
        User user = users.get(uId);
        if (user == null) {
            user = new User();
            user.uId = uId;
            users.put(uId, user);
        }
        if (p.containsKey("displayName")) user.displayName = p.get("displayName");
        if (p.containsKey("photoURL")) user.photoUrl = p.get("photoURL");
        if (p.containsKey("emailId")) user.emailId = p.get("emailId");
        if (p.containsKey("deviceToken")) user.deviceToken = p.get("deviceToken");
        user.timestamp = parseLong(p.get("timestamp"), System.currentTimeMillis());
        return success(null, null);
    }

    private Object likeUnlike(Map<String, String> p) {
        Post post = findPost(p.get("postId"));
        String likerId = p.get("likerId");
        if (post == null || likerId == null || !users.containsKey(likerId)) {
            return failure("Unknown post or user");
        }
        Like existing = null;
        for (Like like : likes) {
            if (like.postId == post.id && like.likerId.equals(likerId)) existing = like;
        }
        if (existing != null) {
            likes.remove(existing);
        } else {
            Like like = new Like();
            like.id = nextId++;
            like.postId = post.id;
            like.likerId = likerId;
            like.timestamp = parseLong(p.get("timestamp"), System.currentTimeMillis());
            likes.add(like);
        }
        Map<String, Object> answer = success(null, null);
        answer.put("unliked", existing != null ? "1" : "0");
        answer.put("numberOfLikes", likeCount(post.id));
        return answer;
    }

    private Object followUnfollow(Map<String, String> p) {
        String uId = p.get("p_uId");
        String followerUId = p.get("p_follower_uId");
        if (uId == null || followerUId == null || !users.containsKey(uId) || !users.containsKey(followerUId)) {
            return failure("Unknown user");
        }
        Follow existing = null;
        for (Follow follow : follows) {
            if (follow.uId.equals(uId) && follow.followerUId.equals(followerUId)) existing = follow;
        }
        if (existing != null) {
            follows.remove(existing);
        } else {
            Follow follow = new Follow();
            follow.uId = uId;
            follow.followerUId = followerUId;
            follow.timestamp = parseLong(p.get("timestamp"), System.currentTimeMillis());
            follows.add(follow);
        }
        Map<String, Object> answer = success(null, null);
        answer.put("isFollowing", existing != null ? 0 : 1);
        return answer;
    }

    /**
     * The upload names no uid: the uploader is the user whose email is in the Google ID token (its
     * payload), else the one with the uploaded display name.
     */
    private Object uploadPost(Map<String, String> p, Map<String, Upload> files, String base) {
        Upload image = files.get("image");
        if (image == null || image.data.length == 0) {
            return failure("No image was uploaded");
        }
        User author = null;
        String email = tokenField(p.get("idToken"), "email");
        for (User user : users.values()) {
            if (email != null && email.equals(user.emailId)) author = user;
        }
        if (author == null && p.get("name") != null) {
            for (User user : users.values()) {
                if (p.get("name").equals(user.displayName)) author = user;
            }
        }
        if (author == null) {
            return failure("Unknown user");
        }
        Post post = new Post();
        post.id = nextId++;
        post.uId = author.uId;
        post.text = p.getOrDefault("text", "");
        post.remixFrom = findPost(p.get("remixFrom")) != null ? p.get("remixFrom") : "";
        post.timestamp = parseLong(p.get("timestamp"), System.currentTimeMillis());
        post.width = (int) parseLong(p.get("Width"), 0);
        post.height = (int) parseLong(p.get("Height"), 0);
        String extension = image.filename != null && image.filename.contains(".")
                ? image.filename.substring(image.filename.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : ".png";
        String fileName = "post" + post.id + extension;
        images.put(fileName, image);
        post.fullUrl = base + "uploads/" + fileName;
        posts.add(post);
        return success(null, null);
    }

    private Object uploadComment(Map<String, String> p) {
        Post post = findPost(p.get("postId"));
        String uId = p.get("uId");
        String text = p.get("comment_text");
        if (post == null || uId == null || !users.containsKey(uId) || text == null || text.isEmpty()) {
            return failure("Unknown post or user, or empty comment");
        }
        Comment comment = new Comment();
        comment.id = nextId++;
        comment.postId = post.id;
        comment.uId = uId;
        comment.text = text;
        comment.timestamp = parseLong(p.get("timestamp"), System.currentTimeMillis());
        comments.add(comment);
        return success(null, null);
    }

    private Object getUserInfo(Map<String, String> p) {
        User user = users.get(p.get("user"));
        if (user == null) {
            return failure("Unknown user");
        }
        int followers = 0, following = 0;
        for (Follow follow : follows) {
            if (follow.uId.equals(user.uId)) followers++;
            if (follow.followerUId.equals(user.uId)) following++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("displayName", str(user.displayName));
        data.put("photoUrl", str(user.photoUrl));
        data.put("NumberOfFollowers", followers);
        data.put("NumberOfFollowing", following);
        String requesting = p.get("requestingUser");
        data.put("isFollowing", requesting != null && isFollowing(requesting, user.uId) ? 1 : 0);
        return success("jsonData", data);
    }

    /** requestType FOLLOWING lists whom the user follows; anything else lists the followers. */
    private Object getUserInfoDetails(Map<String, String> p) {
        String uId = p.get("user");
        boolean following = "FOLLOWING".equals(p.get("requestType"));
        String prefix = following ? "following" : "follower";
        List<Object> rows = new ArrayList<>();
        for (Follow follow : follows) {
            String other = following ? (follow.followerUId.equals(uId) ? follow.uId : null)
                    : (follow.uId.equals(uId) ? follow.followerUId : null);
            if (other == null) continue;
            User user = users.get(other);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(prefix + "UId", other);
            row.put(prefix + "Name", str(user == null ? null : user.displayName));
            row.put(prefix + "PhotoURL", str(user == null ? null : user.photoUrl));
            rows.add(row);
        }
        return success("jsonData", rows);
    }

    private Object getPostLikes(Map<String, String> p) {
        Post post = findPost(p.get("postId"));
        List<Object> rows = new ArrayList<>();
        if (post != null) {
            for (int i = likes.size() - 1; i >= 0; i--) {
                Like like = likes.get(i);
                if (like.postId != post.id) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", like.id);
                row.put("timestamp", like.timestamp);
                putAuthor(row, like.likerId);
                rows.add(row);
            }
        }
        return success("jsonData", rows);
    }

    private Object getPostComments(Map<String, String> p) {
        Post post = findPost(p.get("postId"));
        List<Object> rows = new ArrayList<>();
        if (post != null) {
            for (Comment comment : comments) {
                if (comment.postId != post.id) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                putAuthor(row, comment.uId);
                row.put("id", String.valueOf(comment.id));
                row.put("comment_text", comment.text);
                row.put("timestamp", comment.timestamp);
                rows.add(row);
            }
        }
        return success("jsonData", rows);
    }

    private Object getPostRemixes(Map<String, String> p) {
        Post post = findPost(p.get("postId"));
        List<Object> rows = new ArrayList<>();
        if (post != null) {
            for (int i = posts.size() - 1; i >= 0; i--) {
                Post remix = posts.get(i);
                if (String.valueOf(post.id).equals(remix.remixFrom)) rows.add(shortPostJson(remix));
            }
        }
        return success("jsonData", rows);
    }

    // ---- data helpers ----

    private Map<String, Object> postJson(Post post, String requesting) {
        Map<String, Object> row = new LinkedHashMap<>();
        putAuthor(row, post.uId);
        row.put("full_url", post.fullUrl);
        row.put("text", post.text);
        row.put("remixFrom", post.remixFrom);
        row.put("timestamp", post.timestamp);
        row.put("id", post.id);
        row.put("numberOfLikes", likeCount(post.id));
        int commentCount = 0, remixCount = 0;
        for (Comment comment : comments) if (comment.postId == post.id) commentCount++;
        for (Post other : posts) if (String.valueOf(post.id).equals(other.remixFrom)) remixCount++;
        row.put("numberOfComments", commentCount);
        row.put("numberOfRemixes", remixCount);
        row.put("isFollowing", requesting != null && isFollowing(requesting, post.uId) ? 1 : 0);
        boolean liked = false;
        for (Like like : likes) if (like.postId == post.id && like.likerId.equals(requesting)) liked = true;
        row.put("isLiked", liked);
        Post original = findPost(post.remixFrom);
        if (original != null) {
            row.put("remixedPostData", shortPostJson(original));
        }
        row.put("Width", post.width);
        row.put("Height", post.height);
        return row;
    }

    private Map<String, Object> shortPostJson(Post post) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("postId", post.id);
        row.put("full_url", post.fullUrl);
        row.put("timestamp", post.timestamp);
        putAuthor(row, post.uId);
        return row;
    }

    private void putAuthor(Map<String, Object> row, String uId) {
        User user = users.get(uId);
        row.put("displayName", str(user == null ? null : user.displayName));
        row.put("photoUrl", str(user == null ? null : user.photoUrl));
        row.put("uId", uId);
    }

    private boolean isFollowing(String followerUId, String uId) {
        for (Follow follow : follows) {
            if (follow.followerUId.equals(followerUId) && follow.uId.equals(uId)) return true;
        }
        return false;
    }

    private int likeCount(int postId) {
        int count = 0;
        for (Like like : likes) if (like.postId == postId) count++;
        return count;
    }

    private Post findPost(String id) {
        if (id == null) return null;
        for (Post post : posts) {
            if (String.valueOf(post.id).equals(id.trim())) return post;
        }
        return null;
    }

    /** A field of the payload of a JWT-shaped ID token, or null. */
    private static String tokenField(String idToken, String field) {
        if (idToken == null) return null;
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) return null;
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("\"" + Pattern.quote(field) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(payload);
            return matcher.find() ? matcher.group(1).replace("\\/", "/").replace("\\\"", "\"") : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, Object> success(String key, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("response", "success");
        if (key != null) answer.put(key, data);
        return answer;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("response", "failure");
        answer.put("message", message);
        return answer;
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- HTTP helpers ----

    /** scheme://host/.../ of the request, the folder the endpoint file is in. */
    private static String baseUrl(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getAuthority() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        return (exchange instanceof HttpsExchange ? "https://" : "http://") + host + path.substring(0, path.lastIndexOf('/') + 1);
    }

    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, Upload> files) throws IOException {
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || body.length == 0) return;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        } else if (contentType.startsWith("multipart/form-data")) {
            Matcher matcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (matcher.find()) parseMultipart(body, matcher.group(1), params, files);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is skipped
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    Upload upload = new Upload();
                    upload.filename = filename.group(1);
                    upload.contentType = type.find() ? type.group(1).trim() : "application/octet-stream";
                    upload.data = content;
                    files.put(name.group(1), upload);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        appendJson(sb, value);
        return sb.toString();
    }

    private static void appendJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                appendJson(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                appendJson(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) sb.append(',');
                first = false;
                appendJson(sb, item);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
