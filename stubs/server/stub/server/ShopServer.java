// Stand-in for the shop's HTTP server, which can't be had: serves the app's requests from a JSON data file.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    private static final String TEXT = "text/html; charset=utf-8";
    private static final byte[] PNG = Base64.getDecoder().decode( // 1x1 blank, served for every image name
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static final String[] LISTS = {"users", "history", "prizes", "cats", "shops", "products", "orders",
            "questions", "withdraws", "comments", "peyks", "peykRequests", "votes", "intro"};

    private final JSONObject data;
    private final HttpServer http;
    private final ServerSocket front;

    private ShopServer(int port, JSONObject data) throws Exception {
        this.data = data;
        for (String key : LISTS) {
            if (data.optJSONArray(key) == null) {
                data.put(key, new JSONArray());
            }
        }
        InetAddress local = InetAddress.getLoopbackAddress();
        front = new ServerSocket(port, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/", this::serve);
        http.start();
        daemon(() -> {
            try {
                while (true) {
                    relay(front.accept());
                }
            } catch (IOException stopped) {
                // stop() closed the socket
            }
        });
    }

    public static ShopServer start(int port, String dataFile) {
        String file = dataFile != null ? dataFile : "stubs/server/data.json";
        try {
            return new ShopServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException("shop server: can't start on port " + port + " with " + file, e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public JSONObject data() {
        return data;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null).baseUrl());
    }

    // HttpServer itself answers 404 to "GET //x.php" (it reads "x.php" as a host), so the public port folds
    // the leading slashes of each connection's request line and pipes it to the HttpServer and back.
    private void relay(Socket client) throws IOException {
        Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
        daemon(() -> {
            try (Socket c = client; Socket s = server) {
                InputStream in = c.getInputStream();
                StringBuilder line = new StringBuilder();
                for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                    line.append((char) b); // one byte a char: ISO-8859-1 both ways
                }
                String fixed = line.toString().trim().replaceFirst(" /+", " /") + "\r\nConnection: close\r\n";
                s.getOutputStream().write(fixed.getBytes(StandardCharsets.ISO_8859_1));
                daemon(() -> pipe(in, server));
                pipe(s.getInputStream(), c);
            } catch (IOException gone) {
                // a side closed
            }
        });
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // a side is done
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        try {
            Map<String, String> p = params(ex);
            if (path.startsWith("/Opitures/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.equals("/kifpul_charge.php")) { // the payment gateway: always unpaid
                ex.getResponseHeaders().set("Location", get(p, "callback") + "false");
                send(ex, 302, TEXT, new byte[0]);
            } else {
                Object a = answer(path, p, ex.getRequestMethod().equals("POST"), ex.getRequestHeaders().getFirst("Host"));
                String type = a instanceof JSONObject ? "application/json; charset=utf-8" : TEXT;
                send(ex, a == null ? 404 : 200, type, String.valueOf(a == null ? "not found" : a).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, TEXT, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer (JSONObject or text) to one request, null for an unknown one. */
    private Object answer(String path, Map<String, String> p, boolean post, String host) throws Exception {
        String uid = get(p, "uid");
        JSONObject user = find("users", uid);
        switch (path) {
            case "/bashgah.php": {
                JSONObject a = new JSONObject().put("emtiaz", user == null ? 0 : user.opt("emtiaz"));
                if (get(p, "what").equals("history")) {
                    return a.put("history", page(newest(rows("history", "uid", uid)), 50, p));
                }
                return get(p, "what").equals("bashgah_prizes") ? a.put("prizes", list("prizes")) : null;
            }
            case "/getQuestionAnswer.php": {
                if (!post) {
                    return new JSONObject().put("questions", page(where(rows("questions", "pid", get(p, "pid")), "approved", "1"), 20, p));
                }
                String msg = get(p, "msg").trim();
                if (user == null || uid.equals("0") || msg.isEmpty()) {
                    return "err";
                }
                list("questions").put(new JSONObject().put("id", nextId("questions")).put("pid", get(p, "pid")).put("uid", uid)
                        .put("name", user.optString("name")).put("question", msg).put("answer", "").put("approved", 0));
                return "ok";
            }
            case "/getKifWithdraw.php":
                return new JSONObject().put("withdraws", new JSONArray(newest(rows("withdraws", "uid", uid))));
            case "/kifpul_req.php": {
                long amount = num(get(p, "mablagh"));
                if (amount <= 0) {
                    return "مبلغ وارد شده معتبر نیست";
                }
                if (user == null || amount > user.optLong("kifpul")) {
                    return "مبلغ درخواستی بیشتر از موجودی کیف پول شماست";
                }
                String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
                list("withdraws").put(new JSONObject().put("id", nextId("withdraws")).put("uid", uid).put("mablagh", amount)
                        .put("date", today).put("stat", "در انتظار بررسی"));
                user.put("kifpul", user.optLong("kifpul") - amount);
                return "ok";
            }
            case "/getOrderMains.php": {
                List<JSONObject> orders = rows("orders", "uid", uid);
                return new JSONObject().put("amadeSaziSefaresh", count(orders, "3")).put("allOrders", count(orders, "waitingPayment"))
                        .put("tahvilshode", count(orders, "9")).put("marjue", count(orders, "11")).put("laghv", count(orders, "10"))
                        .put("name", user == null ? "" : user.optString("name"));
            }
            case "/getOrders.php": {
                List<JSONObject> orders = rows("orders", "uid", uid);
                String stat = get(p, "stat");
                return new JSONObject().put("orders", new JSONArray(stat.equals("999") ? orders : where(orders, "stat", stat)));
            }
            case "/getPeyks.php":
                return new JSONObject().put("peyks", list("peyks"));
            case "/peyk_request.php": {
                JSONObject request = new JSONObject(p);
                request.remove("n");
                list("peykRequests").put(request);
                return "ok";
            }
            case "/getProductsTezol.php":
                return products(p);
            case "/getSearchMarketPlace.php": {
                JSONArray shops = new JSONArray();
                for (JSONObject shop : items("shops")) {
                    for (JSONObject product : rows("products", "sellerId", shop.optString("id"))) {
                        if (titleHas(product, get(p, "search"))) {
                            shops.put(new JSONObject(shop, new String[]{"id", "name", "logo", "address"}));
                            break;
                        }
                    }
                }
                return new JSONObject().put("shops", shops);
            }
            case "/getCatsTezol.php":
                return new JSONObject().put("cats", list("cats"));
            case "/sellers/getShops.php": {
                if (post) {
                    return nearestShop(dbl(get(p, "lat")), dbl(get(p, "lon")));
                }
                if (!p.containsKey("mapAct")) {
                    return find("shops", get(p, "id"));
                }
                List<JSONObject> placed = items("shops");
                placed.removeAll(where(placed, "lat", ""));
                return new JSONObject().put("shops", new JSONArray(placed));
            }
            case "/getLikeDislike.php":
                return vote(find("shops", get(p, "id")), uid, get(p, "what").equals("like") ? "like" : "disLike");
            case "/getDefLocation.php":
                return data.optJSONObject("defLocation");
            case "/getIntro.php": {
                JSONArray slides = new JSONArray();
                for (int i = 0; i < list("intro").length(); i++) {
                    slides.put(new JSONObject().put("img", "http://" + host + "/Opitures/" + list("intro").optString(i)));
                }
                return new JSONObject().put("contacts", slides);
            }
            case "/login.php": {
                String mobile = get(p, "mobile").trim();
                if (mobile.isEmpty()) {
                    return "err";
                }
                List<JSONObject> found = rows("users", "mobile", mobile);
                if (found.isEmpty()) {
                    found.add(new JSONObject().put("id", nextId("users")).put("mobile", mobile).put("name", "کاربر")
                            .put("emtiaz", 0).put("kifpul", 0));
                    list("users").put(found.get(0));
                }
                return new JSONObject().put("uid", found.get(0).optString("id"));
            }
            case "/getComments.php":
                return new JSONObject().put("comments", new JSONArray(newest(rows("comments", "shopId", get(p, "id")))));
            default:
                return null;
        }
    }

    /** getProductsTezol.php: a barcode look-up (pid), a category's products (from=cats) or a title search. */
    private Object products(Map<String, String> p) throws Exception {
        boolean fromCats = get(p, "from").equals("cats");
        if (!fromCats && p.containsKey("pid")) {
            List<JSONObject> found = rows("products", "barcode", get(p, "pid"));
            return get(p, "pid").isEmpty() || found.isEmpty() ? "#not" : new JSONObject().put("products", new JSONArray(found));
        }
        String cat = get(p, fromCats ? "id" : "catId");
        String shopId = fromCats ? get(p, "shopId") : "";
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : items("products")) {
            String c = product.optString("category");
            if ((fromCats ? inCategory(c, cat) : cat.isEmpty() || cat.equals("0") || cat.equals(c)) && titleHas(product, get(p, "search"))
                    && (shopId.isEmpty() || shopId.equals(product.optString("sellerId")))) {
                found.add(product);
            }
        }
        JSONObject a = new JSONObject().put("products", page(found, 20, p));
        JSONObject shop = find("shops", shopId);
        return fromCats ? a.put("restuan", shop == null ? 0 : shop.optInt("restuan")) : a;
    }

    private static boolean titleHas(JSONObject product, String search) {
        return product.optString("title").toLowerCase().contains(search.trim().toLowerCase());
    }

    /** Whether category c is cat or lies under it ("0" holds them all). */
    private boolean inCategory(String c, String cat) {
        for (int i = 0; i <= list("cats").length() && !c.isEmpty(); i++) {
            if (c.equals(cat)) {
                return true;
            }
            JSONObject parent = find("cats", c);
            c = c.equals("0") || parent == null ? "" : parent.optString("parentId");
        }
        return false;
    }

    /** The nearest shop whose delivery radius (km) reaches (lat, lon). */
    private JSONObject nearestShop(double lat, double lon) throws Exception {
        JSONObject best = null;
        double bestKm = 0;
        for (JSONObject shop : items("shops")) {
            double lat2 = dbl(shop.optString("lat")), dLon = Math.toRadians(dbl(shop.optString("lon")) - lon);
            double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(h)); // haversine
            if (km <= shop.optDouble("radius") && (best == null || km < bestKm)) {
                best = shop;
                bestKm = km;
            }
        }
        if (best != null && best.optInt("active") == 1 && best.optInt("tatil") == 0) {
            return new JSONObject().put("id", best.optString("id")).put("shopName", best.optString("name"));
        }
        JSONObject none = new JSONObject().put("id", "");
        return best == null ? none : none.put("err", "نزدیک‌ترین فروشگاه به شما در حال حاضر سفارش نمی‌پذیرد");
    }

    /** One like or dislike of a shop per user; a switched vote moves one count from the other side. */
    private Object vote(JSONObject shop, String uid, String what) throws Exception {
        if (shop == null) {
            return null;
        }
        List<JSONObject> mine = where(rows("votes", "uid", uid), "id", shop.optString("id"));
        if (!mine.isEmpty() && mine.get(0).optString("what").equals(what)) {
            return "#errشما قبلا نظر خود را ثبت کرده‌اید";
        }
        String up = what.equals("like") ? "likes" : "dislike", down = what.equals("like") ? "dislike" : "likes";
        if (mine.isEmpty()) {
            mine.add(new JSONObject().put("uid", uid).put("id", shop.optString("id")));
            list("votes").put(mine.get(0));
        } else {
            shop.put(down, Math.max(0, shop.optInt(down) - 1));
        }
        mine.get(0).put("what", what);
        shop.put(up, shop.optInt(up) + 1);
        return new JSONObject().put("likes", shop.optInt("likes")).put("dislikes", shop.optInt("dislike"));
    }

    // ---- data helpers

    private JSONArray list(String key) {
        return data.optJSONArray(key);
    }

    private List<JSONObject> items(String key) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < list(key).length(); i++) {
            rows.add(list(key).optJSONObject(i));
        }
        return rows;
    }

    private static List<JSONObject> where(List<JSONObject> rows, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.optString(field).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private List<JSONObject> rows(String key, String field, String value) {
        return where(items(key), field, value);
    }

    private JSONObject find(String key, String id) {
        List<JSONObject> found = rows(key, "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String count(List<JSONObject> orders, String stat) {
        return "" + where(orders, "stat", stat).size();
    }

    private String nextId(String key) {
        long max = 0;
        for (JSONObject row : items(key)) {
            max = Math.max(max, num(row.optString("id")));
        }
        return "" + (max + 1);
    }

    /** Highest id first. */
    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort((a, b) -> Long.compare(num(b.optString("id")), num(a.optString("id"))));
        return rows;
    }

    /** One page of rows; the page number may read "00", "01". */
    private static JSONArray page(List<JSONObject> rows, int size, Map<String, String> p) {
        int from = (int) Math.min(Math.max(0, num(get(p, "page"))) * size, rows.size());
        return new JSONArray(rows.subList(from, Math.min(from + size, rows.size())));
    }

    // ---- request helpers

    /** Query string and POST form; a repeated name keeps its last non-empty value. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = ex.getRequestMethod().equals("POST") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!name.isEmpty() && (!value.isEmpty() || !p.containsKey(name))) {
                p.put(name, value);
            }
        }
        return p;
    }

    private static String get(Map<String, String> p, String name) {
        return p.containsKey(name) ? p.get(name) : "";
    }

    private static long num(String s) {
        return s.trim().matches("-?\\d{1,18}") ? Long.parseLong(s.trim()) : 0;
    }

    private static double dbl(String s) {
        return s.trim().matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(s.trim()) : Double.NaN;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
