/*
 * Stand-in replacement for the shop's PHP web service (service_*.php under UserFunction.service_url),
 * used by the tests and the start command. It runs in-process on 127.0.0.1 and a free port, keeps its
 * state in memory seeded from shop-data.json, and serves placeholder and uploaded images itself.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

    private final HttpServer http;
    private final Shop shop;
    private final byte[] placeholder;
    private final List<String> log = new ArrayList<>();

    private ShopServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (InputStream in = ShopServer.class.getResourceAsStream("/placeholder.png")) {
            placeholder = in.readAllBytes();
        }
        String data;
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json")) {
            data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            shop = new Shop(new JSONObject(data), "http://127.0.0.1:" + http.getAddress().getPort() + "/images/", this::log);
        } catch (JSONException e) {
            throw new IOException("shop-data.json: " + e.getMessage(), e);
        }
        http.createContext("/service/", this::service);
        http.createContext("/images/", this::image);
    }

    public static ShopServer start() throws IOException {
        ShopServer s = new ShopServer();
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/service/";
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Approves a waiting recipe, as the shop's staff would. */
    public void approveRecipe(int rid) {
        shop.approve(rid);
    }

    public void stop() {
        http.stop(0);
    }

    private void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[shop-server] " + line);
    }

    private void service(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String path = ex.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        String reply;
        try {
            reply = shop.handle(file, p).toString();
        } catch (Exception e) {
            reply = "{\"ack\":0,\"ack_msg\":" + JSONObject.quote("Server error: " + e) + "}";
        }
        send(ex, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        ex.getRequestBody().close();
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = shop.upload(name);
        if (body != null) {
            send(ex, name.endsWith(".jpg") ? "image/jpeg" : "image/png", body);
        } else if (name.endsWith(".png")) {
            send(ex, "image/png", placeholder);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
