// Stand-in for the themes server and the weather API: one HTTP server on 127.0.0.1 with the routes
// RequestUtils builds (theme list and detail, theme files, device registration, coupon check, current
// weather), serving the themes and cities under stubs/stubserver/data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final String THEMES_URL_PROPERTY = "slickwatchface.themes.url";
    public static final String WEATHER_URL_PROPERTY = "slickwatchface.weather.url";
    /** Folder holding themes.json, cities.json and one folder of files per theme. */
    public static final String DATA_DIR_PROPERTY = "slickwatchface.stubserver.data";
    private static final String DEFAULT_DATA_DIR = "stubs/stubserver/data";

    /** Farthest a coordinate may be from a known city, in km, to get that city's weather. */
    private static final double MAX_CITY_DISTANCE_KM = 100;

    private static final Gson gson = new Gson();

    private static final List<Map<String, String>> registeredDevices = new ArrayList<>();

    private static StubServer shared;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final File dataDir;
    private final List<ThemeData> themes;
    private final List<City> cities;
    /** "dir/name" of every servable file, so only listed files go out. */
    private final Map<String, File> servedFiles = new HashMap<>();

    /** One entry of data/themes.json. */
    private static final class ThemeData {
        int id;
        String name;
        int layout;
        String dir;
        int version;
        String sku;
        String price;
        String preview;
        String[] files;
        transient String checksum;
    }

    /** One entry of data/cities.json; icon is the weather icon code the city reports. */
    private static final class City {
        String name;
        String country;
        double lat;
        double lon;
        String icon;
        double temp;
    }

    private StubServer(int port) throws IOException {
        dataDir = new File(System.getProperty(DATA_DIR_PROPERTY, DEFAULT_DATA_DIR)).getAbsoluteFile();
        themes = gson.fromJson(readText(new File(dataDir, "themes.json")),
                new TypeToken<List<ThemeData>>() { }.getType());
        cities = gson.fromJson(readText(new File(dataDir, "cities.json")),
                new TypeToken<List<City>>() { }.getType());
        for (ThemeData theme : themes) {
            for (String name : theme.files) {
                servedFiles.put(theme.dir + "/" + name, themeFile(theme, name));
            }
            servedFiles.put(theme.dir + "/" + theme.preview, themeFile(theme, theme.preview));
            theme.checksum = themeChecksum(theme);
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on the port (0 = a free port). */
    public static synchronized StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts one server for this JVM on a free port the first time, and points both RequestUtils
     * settings at it on every call. The instance is per class loader, so each Robolectric sandbox
     * that calls this gets its own server and re-points the settings to it. Do not stop it.
     */
    public static synchronized StubServer ensureStarted() {
        if (shared == null) {
            shared = start(0);
        }
        System.setProperty(THEMES_URL_PROPERTY, shared.baseUrl());
        System.setProperty(WEATHER_URL_PROPERTY, shared.baseUrl());
        return shared;
    }

    /** Serves until killed; an optional argument picks the port. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server at " + server.baseUrl());
        System.out.println("-D" + THEMES_URL_PROPERTY + "=" + server.baseUrl()
                + " -D" + WEATHER_URL_PROPERTY + "=" + server.baseUrl());
    }

    /** For example "http://127.0.0.1:41234", without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every device registered so far (uid, regid, api as posted), oldest first. */
    public static List<Map<String, String>> registeredDevices() {
        synchronized (registeredDevices) {
            return new ArrayList<>(registeredDevices);
        }
    }

    // Routes

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String[] parts = path.split("/");
            if (method.equals("GET") && (path.equals("/theme") || path.equals("/theme/"))) {
                sendJson(exchange, 200, result(themeList(themes)));
            } else if (method.equals("GET") && parts.length == 3 && parts[1].equals("theme")) {
                ThemeData theme = findTheme(parts[2]);
                if (theme == null) {
                    sendJson(exchange, 404, error("404", "theme not found"));
                } else {
                    sendJson(exchange, 200, result(themeList(Collections.singletonList(theme))));
                }
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
            } else if (method.equals("POST") && path.equals("/device")) {
                registerDevice(exchange);
            } else if (method.equals("GET") && parts.length == 4 && parts[1].equals("coupon")
                    && parts[3].equals("check")) {
                // A licence-type check with no licences: every code is refused.
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("result", 0);
                answer.put("message", "invalid or expired");
                sendJson(exchange, 200, answer);
            } else if (method.equals("GET") && path.equals("/data/2.5/weather")) {
                weather(exchange);
            } else {
                sendJson(exchange, 404, error("404", "not found"));
            }
        } finally {
            exchange.close();
        }
    }

    private ThemeData findTheme(String id) {
        for (ThemeData theme : themes) {
            if (String.valueOf(theme.id).equals(id)) {
                return theme;
            }
        }
        return null;
    }

    /** Themes in the shape StoredTheme reads, file URLs pointing back at this server. */
    private List<Map<String, Object>> themeList(List<ThemeData> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (ThemeData theme : list) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", theme.id);
            json.put("name", theme.name);
            json.put("layout", theme.layout);
            json.put("version", theme.version);
            json.put("checksum", theme.checksum);
            json.put("sku", theme.sku);
            json.put("price", theme.price);
            json.put("enabled", true);
            json.put("preview", fileUrl(theme, theme.preview));
            List<String> urls = new ArrayList<>();
            for (String file : theme.files) {
                urls.add(fileUrl(theme, file));
            }
            json.put("files", urls);
            result.add(json);
        }
        return result;
    }

    private String fileUrl(ThemeData theme, String file) {
        return baseUrl + "/files/" + theme.dir + "/" + file;
    }

    private void sendFile(HttpExchange exchange, String key) throws IOException {
        File file = servedFiles.get(key);
        if (file == null || !file.isFile()) {
            sendJson(exchange, 404, error("404", "file not found"));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void registerDevice(HttpExchange exchange) throws IOException {
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || !body.isJsonObject()) {
            sendJson(exchange, 400, error("400", "expected a JSON object"));
            return;
        }
        Map<String, String> device = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            device.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        synchronized (registeredDevices) {
            registeredDevices.add(device);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        sendJson(exchange, 200, answer);
    }

    /**
     * Current weather in the shape the weather API gives: by "q" (a city name, anything after a
     * comma ignored) or by "lat" and "lon" (the nearest city within MAX_CITY_DISTANCE_KM).
     */
    private void weather(HttpExchange exchange) throws IOException {
        // Only q, lat and lon are read. Any API key or units parameter is ignored, so a request is
        // never refused for its key. The real weather API rejects a request that lacks a valid
        // key.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        City city = null;
        if (query.containsKey("q")) {
            String name = query.get("q").split(",")[0].trim();
            for (City c : cities) {
                if (c.name.equalsIgnoreCase(name)) {
                    city = c;
                    break;
                }
            }
        } else if (query.containsKey("lat") && query.containsKey("lon")) {
            double lat;
            double lon;
            try {
                lat = Double.parseDouble(query.get("lat"));
                lon = Double.parseDouble(query.get("lon"));
            } catch (NumberFormatException e) {
                sendJson(exchange, 400, error("400", "wrong latitude or longitude"));
                return;
            }
            // Coordinates more than 100 km from every city get a 404 here, while the real weather
            // API answers for any valid coordinates. For example, with a single city at (0, 0), a
            // request for (0, 1) is about 6371 × π/180 ≈ 111.2 km away and finds no city.
            double nearest = MAX_CITY_DISTANCE_KM;
            for (City c : cities) {
                double distance = distanceKm(lat, lon, c.lat, c.lon);
                if (distance <= nearest) {
                    nearest = distance;
                    city = c;
                }
            }
        } else {
            sendJson(exchange, 400, error("400", "Nothing to geocode"));
            return;
        }
        if (city == null) {
            sendJson(exchange, 404, error("404", "city not found"));
            return;
        }

        String[] condition = condition(city.icon);
        Map<String, Object> weather = new LinkedHashMap<>();
        // The condition id, main and description are fixed for each icon code, and any code not
        // listed becomes mist. main.temp (set below) is the city's stored value whatever units are
        // asked for. The real weather API converts the temperature to the requested units, which
        // default to Kelvin.
        weather.put("id", Integer.parseInt(condition[0]));
        weather.put("main", condition[1]);
        weather.put("description", condition[2]);
        weather.put("icon", city.icon);

        Map<String, Object> coord = new LinkedHashMap<>();
        coord.put("lon", city.lon);
        coord.put("lat", city.lat);
        Map<String, Object> main = new LinkedHashMap<>();
        main.put("temp", city.temp);
        Map<String, Object> sys = new LinkedHashMap<>();
        sys.put("country", city.country);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("coord", coord);
        answer.put("weather", Collections.singletonList(weather));
        answer.put("main", main);
        answer.put("sys", sys);
        answer.put("name", city.name);
        answer.put("cod", 200);
        sendJson(exchange, 200, answer);
    }

    /** Condition id, main and description that go with an icon code such as "10d". */
    private static String[] condition(String icon) {
        switch (icon.substring(0, 2)) {
            case "01": return new String[] {"800", "Clear", "clear sky"};
            case "02": return new String[] {"801", "Clouds", "few clouds"};
            case "03": return new String[] {"802", "Clouds", "scattered clouds"};
            case "04": return new String[] {"803", "Clouds", "broken clouds"};
            case "09": return new String[] {"521", "Rain", "shower rain"};
            case "10": return new String[] {"500", "Rain", "light rain"};
            case "11": return new String[] {"211", "Thunderstorm", "thunderstorm"};
            case "13": return new String[] {"600", "Snow", "light snow"};
            default: return new String[] {"701", "Mist", "mist"};
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Checksum, as ExternalFileUtils.getThemeChecksum computes it over the downloaded files

    /**
     * SHA-256 (lowercase hex) of the concatenated "fileName" + SHA-256(file bytes) of every file,
     * in the order of the file list.
     */
    private String themeChecksum(ThemeData theme) throws IOException {
        StringBuilder buffer = new StringBuilder();
        for (String name : theme.files) {
            buffer.append(name).append(sha256(Files.readAllBytes(themeFile(theme, name).toPath())));
        }
        return sha256(buffer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Helpers

    private static Map<String, Object> result(Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        return answer;
    }

    private static Map<String, Object> error(String cod, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cod", cod);
        answer.put("message", message);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private File themeFile(ThemeData theme, String name) {
        return new File(new File(dataDir, theme.dir), name);
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
