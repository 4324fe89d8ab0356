package com.galnerex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * 【替身】应用后端服务器的替身（stand-in）：真正的后端无法获得，这里用 JDK 自带的 com.sun.net.httpserver
 * 在 127.0.0.1 上做它的工作。只由测试和启动器使用，也可单独运行：{@code main [端口]}（在项目根目录运行）。
 * <p>
 * 数据：启动时从 stubs/backend-data/（或系统属性 backend.data.dir 指定的目录）读入，users.json 是用户；
 * 应用改动的数据只保存在内存里，进程结束即丢弃。files/ 下的文件按 /files/... 原样提供（头像、媒体）。
 * <p>
 * 响应外壳与应用的 RetrofitClient 一致：{"code":200,"msg":"ok","data":...}；拒绝时 code 为 HTTP 状态码（如 401），
 * msg 是给用户看的原因。
 * <p>
 * 登录核对账号和密码并发放随机 token（保存在内存里）；之后的接口用 {@link #requireUser} 核对 token
 * （请求头或参数 access-token），缺少或不对就拒绝。
 * <p>
 * 加接口：在 {@link #registerRoutes()} 里加一行 {@code route(API + "路径", this::处理方法)}，
 * 或在别的类里调用 {@link #route}；处理方法返回 data（任意可由 Gson 转换的对象），拒绝时抛出 {@link Refusal}。
 */
public final class BackendServer {

    /**
     * 默认端口（与 AppConfigs.API_BASE_URL 一致）
     */
    public static final int DEFAULT_PORT = 18089;

    /**
     * 原生接口的路径前缀（对应 AppConfigs.NATIVE_URL）
     */
    public static final String API = "/api/";

    /**
     * 文件的路径前缀（data 目录下的 files/）
     */
    public static final String FILES = "/files/";

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer mServer;
    private final File mDataDir;
    private final Map<String, Handler> mRoutes = new ConcurrentHashMap<>();
    private final List<JsonObject> mUsers;
    /**
     * token → 用户
     */
    private final Map<String, JsonObject> mTokens = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * 应用上传的文件（files/ 下的路径 → 内容），只在内存里
     */
    private final Map<String, byte[]> mUploads = new ConcurrentHashMap<>();

    /**
     * 一个接口的处理：返回 data，拒绝时抛出 Refusal
     */
    public interface Handler {
        Object handle(Request request) throws Refusal;
    }

    /**
     * 一次请求：查询参数和 x-www-form-urlencoded 表单参数合在 params 里
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, List<String>> headers;
        public final String contentType;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            parseParams(exchange.getRequestURI().getRawQuery());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseParams(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }
    }

    /**
     * 服务器拒绝请求：status 是 HTTP 状态码（也作为外壳里的 code），消息给用户看
     */
    public static final class Refusal extends Exception {
        public final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mUsers = new ArrayList<>();
        for (JsonElement user : readData("users.json").getAsJsonArray()) {
            mUsers.add(user.getAsJsonObject());
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.createContext("/", this::dispatch);
        registerRoutes();
    }

    /**
     * 在 127.0.0.1:port 上启动
     */
    public static BackendServer start(int port) throws IOException {
        File dataDir = new File(System.getProperty("backend.data.dir", "stubs/backend-data"));
        if (!new File(dataDir, "users.json").isFile()) {
            throw new IOException("找不到后端数据目录：" + dataDir.getAbsolutePath());
        }
        BackendServer server = new BackendServer(port, dataDir);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * 本服务的根地址，如 http://127.0.0.1:18089
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * 登记一个接口
     */
    public void route(String path, Handler handler) {
        mRoutes.put(path, handler);
    }

    /**
     * 读 data 目录下的 JSON 文件
     */
    public JsonElement readData(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(mDataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /**
     * 所有用户（内存里的数据，改动保留到进程结束）
     */
    public List<JsonObject> users() {
        return mUsers;
    }

    /**
     * 保存上传的文件（只在内存里），返回它的地址路径 /files/path
     */
    public String putFile(String path, byte[] data) {
        mUploads.put(path, data);
        return FILES + path;
    }

    /**
     * 核对请求带的 token（请求头或参数 access-token），返回它对应的用户
     *
     * @throws Refusal 缺少 token 或 token 不对
     */
    public JsonObject requireUser(Request request) throws Refusal {
        String token = request.header("access-token");
        if (token == null || token.isEmpty()) {
            token = request.param("access-token");
        }
        JsonObject user = token == null ? null : mTokens.get(token);
        if (user == null) {
            throw new Refusal(401, "登录已失效，请重新登录");
        }
        return user;
    }

    /**
     * 把用户转成给应用的资料：不含密码，头像是完整地址
     */
    public JsonObject publicUser(JsonObject user) {
        JsonObject result = user.deepCopy();
        result.remove("password");
        String avatar = result.has("avatar") ? result.get("avatar").getAsString() : "";
        if (avatar.startsWith("/")) {
            result.addProperty("avatar", baseUrl() + avatar);
        }
        return result;
    }

    private void registerRoutes() {
        route(API + "user/login", this::login);
        PracticeRoutes.register(this);
        SettingsRoutes.register(this);
        MockExamRoutes.register(this, AnswerRoutes.register(this));
        RecordsRoutes.register(this);
        DubbingRoutes.register(this);
        HistoryRoutes.register(this);
    }

    /**
     * 登录：username + password，成功时返回用户资料和新发放的 token
     */
    private Object login(Request request) throws Refusal {
        String username = request.param("username");
        String password = request.param("password");
        for (JsonObject user : mUsers) {
            if (user.get("username").getAsString().equals(username)
                    && user.get("password").getAsString().equals(password)) {
                byte[] bytes = new byte[16];
                mRandom.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) {
                    token.append(String.format("%02x", b));
                }
                mTokens.put(token.toString(), user);
                JsonObject result = publicUser(user);
                result.addProperty("token", token.toString());
                return result;
            }
        }
        throw new Refusal(401, "账号或密码错误");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(FILES)) {
                serveFile(exchange, path);
                return;
            }
            Request request = new Request(exchange);
            Handler handler = mRoutes.get(path);
            if (handler == null) {
                send(exchange, 404, envelope(404, "接口不存在", null));
                return;
            }
            Object data;
            try {
                data = handler.handle(request);
            } catch (Refusal refusal) {
                send(exchange, refusal.status, envelope(refusal.status, refusal.getMessage(), null));
                return;
            }
            send(exchange, 200, envelope(200, "ok", data == null ? new JsonObject() : GSON.toJsonTree(data)));
        } catch (RuntimeException e) {
            send(exchange, 500, envelope(500, "服务器内部错误", null));
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] upload = mUploads.get(path.substring(FILES.length()));
        if (upload != null) {
            String type = URLConnection.guessContentTypeFromName(path);
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, upload.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(upload);
            }
            return;
        }
        File root = new File(mDataDir, "files").getCanonicalFile();
        File file = new File(root, path.substring(FILES.length())).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            send(exchange, 404, envelope(404, "文件不存在", null));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        return envelope;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port);
        System.out.println("后端替身已启动：" + server.baseUrl() + "/");
        Thread.currentThread().join();
    }
}
