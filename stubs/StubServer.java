// Stand-in for the weather and theme servers the launcher calls, which can't be had here.
// Run with plain java (no build): java stubs/StubServer.java [port]
// The hosts weather-service.example, weather-search.example, weather.example and
// theme-server.example are pointed at 127.0.0.1 by /etc/hosts; the default port is 80.
// Answers come from the data beside this file: weather-cities.txt and the themes/ folder.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    private static final Path DIR = Paths.get(System.getProperty("stubs.dir", "stubs"));
    private static final Path THEMES = DIR.resolve("themes");

    /** A city of weather-cities.txt: cityId|city|state|country|lat|lng|aqi|feelLike|its days. */
    record City(String id, String city, String state, String country, double lat, double lng,
            String aqi, String feelLike, String[] days) {
    }

    private static final List<City> CITIES = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("weather-cities.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            CITIES.add(new City(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]),
                    f[6], f[7], Arrays.copyOfRange(f, 8, f.length)));
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/client/getWeather.html", ex -> json(ex, weather(query(ex).get("w"))));
        server.createContext("/client/search.html", ex -> json(ex, search(query(ex).get("k"))));
        server.createContext("/client/gps.html", ex -> json(ex, gps(query(ex).get("latlng"))));
        server.createContext("/themes/newlist.html", ex -> json(ex, themes(ex)));
        server.createContext("/themes/", StubServer::themeFile);
        server.start();
        System.out.println("Stub server on 127.0.0.1:" + port);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String cityJson(City c) {
        return "{\"cityId\":" + q(c.id()) + ",\"city\":" + q(c.city()) + ",\"state\":" + q(c.state())
                + ",\"country\":" + q(c.country()) + "}";
    }

    private static String weather(String id) {
        City c = CITIES.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
        if (c == null) {
            return "{\"head\":{\"result\":\"0\"}}";
        }
        String forecasts = Arrays.stream(c.days()).map(day -> {
            String[] d = day.split(":");
            return "{\"status\":" + q(d[0]) + ",\"statusType\":" + q(d[1]) + ",\"high\":" + q(d[2])
                    + ",\"low\":" + q(d[3]) + "}";
        }).collect(Collectors.joining(","));
        String aqi = "-".equals(c.aqi()) ? "null"
                : "{\"aqi\":" + q(c.aqi()) + ",\"qualityType\":" + q(Integer.parseInt(c.aqi()) > 100 ? "3" : "1") + "}";
        return "{\"head\":{\"result\":\"1\"},\"weather\":{\"city\":" + cityJson(c)
                + ",\"currentWeather\":{\"feelLike\":" + q(c.feelLike()) + "},\"forecasts\":[" + forecasts
                + "],\"aqi\":" + aqi + "}}";
    }

    private static String cities(List<City> found) {
        return "{\"head\":{\"result\":\"" + (found.isEmpty() ? 0 : 1) + "\"},\"cities\":["
                + found.stream().map(StubServer::cityJson).collect(Collectors.joining(",")) + "]}";
    }

    private static String search(String key) {
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        return cities(CITIES.stream().filter(c -> !k.isEmpty() && c.city().toLowerCase(Locale.ROOT).startsWith(k))
                .collect(Collectors.toList()));
    }

    private static String gps(String latlng) {
        String[] p = latlng == null ? new String[0] : latlng.split(",");
        if (p.length < 2) {
            return cities(List.of());
        }
        double lat = Double.parseDouble(p[0].trim());
        double lng = Double.parseDouble(p[1].trim());
        City nearest = CITIES.stream().min((a, b) -> Double.compare(
                Math.hypot(a.lat() - lat, a.lng() - lng), Math.hypot(b.lat() - lat, b.lng() - lng))).orElse(null);
        return cities(nearest == null ? List.of() : List.of(nearest));
    }

    /** The themes of the themes folder whose id is above startid, newest id last. */
    private static String themes(HttpExchange ex) throws IOException {
        int startId = Integer.parseInt(query(ex).getOrDefault("startid", "0"));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/themes/";
        List<String> found = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(THEMES)) {
            for (Path dir : dirs.sorted().collect(Collectors.toList())) {
                int id = Integer.parseInt(dir.getFileName().toString());
                if (id <= startId) {
                    continue;
                }
                String xml = Files.readString(dir.resolve("theme.xml"));
                String previews = Stream.of("preview_0.png", "preview_1.png", "preview_2.png")
                        .map(p -> base + id + "/" + p).collect(Collectors.joining(","));
                found.add("{\"id\":" + id + ",\"name\":" + q(attribute(xml, "name")) + ",\"author\":"
                        + q(attribute(xml, "author")) + ",\"time\":" + q(attribute(xml, "time"))
                        + ",\"desc_zh\":" + q(attribute(xml, "description")) + ",\"desc_en\":"
                        + q(attribute(xml, "description")) + ",\"size\":" + zip(dir).length
                        + ",\"downloadUrl\":" + q(base + id + ".zip") + ",\"preview\":" + q(previews)
                        + ",\"themeType\":0,\"loadState\":0}");
            }
        }
        return "{\"xhthemes\":[" + String.join(",", found) + "],\"message\":{\"pageNum\":1,\"errorCode\":\"0\","
                + "\"message\":\"ok\",\"isMore\":false}}";
    }

    private static String attribute(String xml, String name) {
        int at = xml.indexOf(name + "=\"");
        return at < 0 ? "" : xml.substring(at + name.length() + 2, xml.indexOf('"', at + name.length() + 2));
    }

    /** /themes/ID.zip: the theme's folder zipped; /themes/ID/FILE: one of its files. */
    private static void themeFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/themes/".length());
        if (path.endsWith(".zip")) {
            Path dir = THEMES.resolve(path.substring(0, path.length() - 4)).normalize();
            if (dir.startsWith(THEMES) && Files.isDirectory(dir)) {
                send(ex, 200, "application/zip", zip(dir));
                return;
            }
        } else {
            Path file = THEMES.resolve(path).normalize();
            if (file.startsWith(THEMES) && Files.isRegularFile(file)) {
                send(ex, 200, "image/png", Files.readAllBytes(file));
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.list(dir)) {
            for (Path file : files.sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
