/*
 * Stand-in for the paper's mobile news server, used by the tests and the start; not the real server.
 *
 * Runs on the JDK's built-in HTTP server, bound to 127.0.0.1. Channels, news, headlines and the
 * version number come from news.txt beside this file; registered users live in memory only.
 * Run on its own with: java stubs/server/newsserver/NewsServer.java 8080
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class NewsServer {

    record News(String id, String date, String title, String summary) {}

    static class User {   // city and channels are replaced, never mutated, by city/book
        final String password, nickname;
        volatile String city = "石家庄";
        volatile List<String> channels;

        User(String password, String nickname, List<String> channels) {
            this.password = password; this.nickname = nickname; this.channels = channels;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, String> channelTitles = new LinkedHashMap<>();   // id -> title, file order
    private final Map<String, List<News>> channelNews = new HashMap<>();       // id -> news, newest first
    private final Map<String, News> allNews = new HashMap<>();                 // news id -> news (items and headlines)
    private final List<News> headlines = new ArrayList<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private String version = "0";

    private NewsServer(int port) throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static NewsServer start(int port) {
        try { return new NewsServer(port); } catch (IOException e) {
            throw new IllegalStateException("cannot start news server: " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("News server stand-in running at " + s.baseUrl());
    }

    private void loadData() throws IOException {
        InputStream in = NewsServer.class.getResourceAsStream("news.txt");
        if (in == null) in = Files.newInputStream(Path.of("stubs/server/newsserver/news.txt"));   // single-file launch
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|");
                switch (f[0]) {
                    case "version" -> version = f[1];
                    case "channel" -> {
                        channelTitles.put(f[1], f[2]);
                        channelNews.put(f[1], new ArrayList<>());
                    }
                    case "news" -> {
                        List<News> list = channelNews.get(f[1]);
                        News n = new News(f[1] + "-" + (list.size() + 1), f[2], f[3], f[4]);
                        list.add(n);
                        allNews.put(n.id(), n);
                    }
                    case "headline" -> {
                        if (headlines.size() >= 5) continue;
                        News n = new News("h" + (headlines.size() + 1), f[1], f[2], f[3]);
                        headlines.add(n);
                        allNews.put(n.id(), n);
                    }
                    default -> throw new IOException("bad line in news.txt: " + line);
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (!ex.getRequestMethod().equals("GET")) {
                notFound(ex);
            } else if (path.startsWith("pic/") && path.endsWith(".png")) {
                picture(ex, path.substring(4, path.length() - 4));
            } else if (path.equals("article")) {
                article(ex, q);
            } else {
                String xml = switch (path) {
                    case "login" -> login(q);
                    case "register" -> register(q);
                    case "city" -> updateUser(q, u -> u.city = q.getOrDefault("city", ""));
                    case "book" -> updateUser(q, u -> u.channels = splitIds(q.getOrDefault("channels", "")));
                    case "channels" -> channels();
                    case "headlines" -> newsList(null, headlines);
                    case "newslist" -> newsPage(q);
                    case "version" -> "<version ver=\"" + esc(version) + "\" url=\"" + esc(baseUrl() + "download/yzdsb.apk") + "\"/>";
                    default -> null;
                };
                if (xml == null) notFound(ex);
                else send(ex, 200, "text/xml; charset=utf-8", xml);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private String login(Map<String, String> q) {
        User u = users.get(q.getOrDefault("user", ""));
        if (u == null || !u.password.equals(q.getOrDefault("pass", ""))) {
            return "<result status=\"failed\" msg=\"用户名或密码错误\"/>";
        }
        StringBuilder ids = new StringBuilder();
        for (String id : u.channels) ids.append(id).append(',');
        return "<result status=\"success\" msg=\"登录成功\" user=\"" + esc(u.nickname) + "\" city=\"" + esc(u.city)
                + "\" weather=\"晴\" channels=\"" + esc(ids.toString()) + "\"/>";
    }

    private String register(Map<String, String> q) {
        String account = q.getOrDefault("user", "").trim();
        String pass = q.getOrDefault("pass", "");
        String nick = q.getOrDefault("nick", "").trim();
        if (account.isEmpty() || pass.isEmpty()) {
            return "<result status=\"failed\" msg=\"用户名和密码不能为空\"/>";
        }
        if (nick.isEmpty()) nick = account;
        User fresh = new User(pass, nick, new ArrayList<>(channelTitles.keySet()));
        if (users.putIfAbsent(account, fresh) != null) {
            return "<result status=\"failed\" msg=\"用户名已存在\"/>";
        }
        return "<result status=\"success\" msg=\"注册成功\" user=\"" + esc(nick) + "\"/>";
    }

    private String updateUser(Map<String, String> q, Consumer<User> change) {
        User u = users.get(q.getOrDefault("user", ""));
        if (u == null) return "<result status=\"failed\" msg=\"用户不存在\"/>";
        change.accept(u);
        return "<result status=\"success\" msg=\"已更新\"/>";
    }

    private String channels() {
        StringBuilder sb = new StringBuilder("<channels>\n");
        for (Map.Entry<String, String> c : channelTitles.entrySet()) {
            List<News> list = channelNews.get(c.getKey());
            News newest = list.isEmpty() ? new News("", "", "", "") : list.get(0);
            sb.append("<channel id=\"").append(esc(c.getKey())).append("\" title=\"").append(esc(c.getValue()))
              .append("\" url=\"").append(esc(baseUrl() + "category?id=" + c.getKey()))
              .append("\" total=\"").append(list.size()).append("\" date=\"").append(esc(newest.date()))
              .append("\" headline=\"").append(esc(newest.title())).append("\" digest=\"").append(esc(newest.summary()))
              .append("\"/>\n");
        }
        return sb.append("</channels>").toString();
    }

    private String newsPage(Map<String, String> q) {
        List<News> list = channelNews.get(q.getOrDefault("id", ""));
        if (list == null) return null;
        int page = Math.max(1, toInt(q.get("page"), 1));
        int size = toInt(q.get("size"), 10);
        if (size <= 0) size = 10;
        long from = (long) (page - 1) * size;
        List<News> part = from >= list.size() ? List.of()
                : list.subList((int) from, (int) Math.min(list.size(), from + size));
        return newsList(String.valueOf(list.size()), part);
    }

    private String newsList(String total, List<News> items) {
        StringBuilder sb = new StringBuilder(total == null ? "<list>\n" : "<list total=\"" + total + "\">\n");
        for (News n : items) {
            sb.append("<news id=\"").append(esc(n.id())).append("\" title=\"").append(esc(n.title()))
              .append("\" date=\"").append(esc(n.date())).append("\" url=\"").append(esc(baseUrl() + "article?id=" + n.id()))
              .append("\" picurl=\"").append(esc(baseUrl() + "pic/" + n.id() + ".png"))
              .append("\" summary=\"").append(esc(n.summary())).append("\"/>\n");
        }
        return sb.append("</list>").toString();
    }

    private void picture(HttpExchange ex, String name) throws IOException {
        if (!allNews.containsKey(name)) { notFound(ex); return; }
        int h = name.hashCode() * 0x9E3779B9;
        Color colour = new Color(64 + (h & 0x7F), 64 + ((h >> 8) & 0x7F), 64 + ((h >> 16) & 0x7F));
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private void article(HttpExchange ex, Map<String, String> q) throws IOException {
        News n = allNews.get(q.getOrDefault("id", ""));
        if (n == null) { notFound(ex); return; }
        String body = "1".equals(q.get("night"))
                ? "<body style=\"background:#111;color:#ccc\" class=\"night\">"
                : "<body style=\"background:#fff;color:#222\" class=\"day\">";
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(n.title()) + "</title></head>\n"
                + body + "\n<h1>" + esc(n.title()) + "</h1>\n<p class=\"date\">" + esc(n.date()) + "</p>\n<p>"
                + esc(n.summary()) + "</p>\n<p class=\"user\">用户: " + esc(q.getOrDefault("username", "")) + "</p>\n</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(k, v);   // malformed %-escape: keep it raw
            }
        }
        return q;
    }

    private static List<String> splitIds(String s) {
        List<String> ids = new ArrayList<>();
        for (String id : s.split(",")) {
            if (!id.isBlank()) ids.add(id.trim());
        }
        return ids;
    }

    private static int toInt(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return fallback; }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found");
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
