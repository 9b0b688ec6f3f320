// Stand-in for the backgrounds web service of the backgrounds picker (BackgroundSystem's GetCategories.php and
// GetBackgrounds.php on backgrounds.example), which can't be had. It keeps a few categories of placeholder images
// that it makes itself (one solid colour each, in the sizes it lists) and serves the JSON and the images from the
// given server. The app reaches it through the JVM proxy setting (http.proxyHost/http.proxyPort).
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class BackgroundsService {

    public static final String PATH = "/SEGAds/webservices/BackgroundSystem/";
    // The app the categories are kept for; any other PackageName gets none.
    public static final String PACKAGE_NAME = "com.ixmezo.photoblender";
    // name, colour, number of backgrounds
    public static final Object[][] CATEGORIES = {
            {"Nature", 0x4CAF50, 12},
            {"City Lights", 0xFFC107, 160},
            {"Sky", 0x2196F3, 5},
    };
    // webformat sizes, taken in turn; the large image is twice as big.
    public static final int[][] SIZES = {{640, 427}, {640, 960}, {640, 640}};

    public static void register(HttpServer server) {
        server.createContext(PATH + "GetCategories.php", BackgroundsService::getCategories);
        server.createContext(PATH + "GetBackgrounds.php", BackgroundsService::getBackgrounds);
        server.createContext(PATH + "images/", BackgroundsService::getImage);
    }

    static void getCategories(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        StringBuilder data = new StringBuilder();
        int count = 0;
        if (PACKAGE_NAME.equals(query.get("PackageName"))) {
            for (int i = 0; i < CATEGORIES.length; i++) {
                if (count++ > 0) data.append(',');
                data.append("{\"DisplayCategoryName\":").append(quote((String) CATEGORIES[i][0]))
                        .append(",\"CategoryThumb\":").append(quote(base(exchange) + "images/" + i + "/thumb.png")).append('}');
            }
        }
        send(exchange, 200, "application/json; charset=utf-8",
                ("{\"data\":[" + data + "],\"row_count\":" + count + "}").getBytes(StandardCharsets.UTF_8));
    }

    static void getBackgrounds(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int category = PACKAGE_NAME.equals(query.get("PackageName")) ? categoryIndex(query.get("Category")) : -1;
        int total = category < 0 ? 0 : (Integer) CATEGORIES[category][2];
        int page = Integer.parseInt(query.getOrDefault("PageNo", "1"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "150"));
        StringBuilder hits = new StringBuilder();
        for (int n = (page - 1) * perPage; n < Math.min(page * perPage, total); n++) {
            int[] size = SIZES[n % SIZES.length];
            if (hits.length() > 0) hits.append(',');
            hits.append("{\"webformatURL\":").append(quote(base(exchange) + "images/" + category + "/" + n + "_640.png"))
                    .append(",\"largeImageURL\":").append(quote(base(exchange) + "images/" + category + "/" + n + ".png"))
                    .append(",\"webformatWidth\":").append(size[0])
                    .append(",\"webformatHeight\":").append(size[1]).append('}');
        }
        send(exchange, 200, "application/json; charset=utf-8",
                ("{\"totalHits\":" + total + ",\"hits\":[" + hits + "]}").getBytes(StandardCharsets.UTF_8));
    }

    // images/<category>/thumb.png, images/<category>/<n>_640.png (webformat) and images/<category>/<n>.png (large)
    static void getImage(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(PATH.length() + "images/".length()).split("/");
        try {
            int category = Integer.parseInt(parts[0]);
            int colour = (Integer) CATEGORIES[category][1];
            String name = parts[1].replace(".png", "");
            if (name.equals("thumb")) {
                send(exchange, 200, "image/png", png(200, 200, colour));
                return;
            }
            boolean webformat = name.endsWith("_640");
            int n = Integer.parseInt(name.replace("_640", ""));
            if (n >= (Integer) CATEGORIES[category][2]) throw new IndexOutOfBoundsException(name);
            int[] size = SIZES[n % SIZES.length];
            int scale = webformat ? 1 : 2;
            // a lighter shade for each image, so neighbours differ
            int shade = (n % 5) * 24;
            int rgb = (Math.min(255, (colour >> 16) + shade) << 16) | (Math.min(255, ((colour >> 8) & 0xff) + shade) << 8)
                    | Math.min(255, (colour & 0xff) + shade);
            send(exchange, 200, "image/png", png(size[0] * scale, size[1] * scale, rgb));
        } catch (RuntimeException e) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static int categoryIndex(String name) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i][0].equals(name)) return i;
        }
        return -1;
    }

    // the images are served from the host the request was sent to (backgrounds.example through the proxy).
    static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "backgrounds.example" : host) + PATH;
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // a solid-colour PNG of the given size
    static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
