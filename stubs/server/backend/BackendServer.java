/*
 * Stand-in for the app's CMS backend service, its device verification service and its
 * app-version service, for running and testing the app where the real backend cannot be had.
 * State lives in memory (class Store), seeded from the plain data file stubs/seed.json (or the
 * path in system property cms.seed); every reply is computed from the request and that state.
 *
 * Paths (base http://localhost:8089):
 *   /CMSService, /Transaction, /TransactionSummary  CMS JSON requests, told apart by the body
 *   /VerifyApk                                      device verification (Gson bean, no CMSRequest)
 *   /AppFeedbackService.asmx/GetAppVersion          app version (form POST: appName, platform)
 *
 * Start: java -cp <gson.jar>:<classes> backend.BackendServer [port]   (default 8089)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    static final String VERSION_PATH = "/AppFeedbackService.asmx/GetAppVersion";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Loads the seed (system property cms.seed, default stubs/seed.json) and listens on localhost; port 0 = any free port. */
    public static BackendServer start(int port) {
        try {
            String seedPath = System.getProperty("cms.seed", "stubs/seed.json");
            String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
            Store store = new Gson().fromJson(seed, Store.class);
            store.init();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            BackendServer server = new BackendServer(http, pool, store);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The in-memory state, for tests that need to read or change it directly. */
    public Store state() {
        return store;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port);
        System.out.println("Stand-in backend listening on http://localhost:" + server.port());
        // The HTTP dispatcher thread is not a daemon, so the JVM keeps running.
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            if (path.equals(VERSION_PATH)) {
                send(ex, 200, store.appVersion(form(body)));
            } else if (path.equals("/CMSService") || path.equals("/Transaction")
                    || path.equals("/TransactionSummary") || path.equals("/VerifyApk")) {
                JsonElement parsed;
                try {
                    parsed = new JsonParser().parse(body);
                } catch (RuntimeException e) {
                    parsed = null;
                }
                if (parsed == null || !parsed.isJsonObject()) {
                    sendText(ex, 400, "The request body is not a JSON object.");
                    return;
                }
                JsonObject reply = route(parsed.getAsJsonObject());
                if (reply == null) sendText(ex, 400, "Unknown operation.");
                else send(ex, 200, reply);
            } else {
                sendText(ex, 404, "Not found: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(ex, 500, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    /** Routing by the body's CMSRequest section and operation; null = not an operation of the app. */
    JsonObject route(JsonObject body) {
        JsonObject r = Store.obj(body, "CMSRequest");
        if (r == null) return store.verifyApk(body);
        JsonObject g;
        if ((g = Store.obj(r, "UserInfo")) != null) {
            JsonObject x;
            if ((x = Store.obj(g, "Login")) != null) {
                if (x.has("LoginID"))
                    return wrap("UserInfo", x.has("Language") || x.has("ValidateToken") ? store.login(x) : store.loginDetail(x));
                return wrap("UserInfo", store.transactionStatus(x));
            }
            if ((x = Store.obj(g, "LogOut")) != null) return wrap("UserInfo", store.logout(x));
            if ((x = Store.obj(g, "ForgotPwd")) != null) return wrap("UserInfo", store.forgotPassword(x));
            if ((x = Store.obj(g, "ChangePwd")) != null) return wrap("UserInfo", store.changePassword(x));
            if ((x = Store.obj(g, "SetTRXPwd")) != null) return wrap("UserInfo", store.setTransactionPassword(x));
            return null;
        }
        if ((g = Store.obj(r, "MasterData")) != null) return wrap("MastersDetails", store.masterData(g));
        if ((g = Store.obj(r, "CollectionDetails")) != null) return wrap("CollectionDetails", store.collectionDetails(g));
        if ((g = Store.obj(r, "AuthoriseData")) != null) {
            JsonObject x;
            if ((x = Store.obj(g, "AuthoriseTRX")) != null) return wrap("AuthoriseData", store.authorise(x));
            if ((x = Store.obj(g, "CancelRequest")) != null) return wrap("AuthoriseData", store.cancelRequest(x));
            return null;
        }
        if ((g = Store.obj(r, "FeedbackData")) != null) {
            JsonObject x;
            if ((x = Store.obj(g, "SaveIncident")) != null) return wrap("FeedbackDetails", store.saveIncident(x));
            if ((x = Store.obj(g, "GetCOD")) != null) return wrap("FeedbackDetails", store.getCod(x));
            if ((x = Store.obj(g, "SaveFeedback")) != null) return wrap("FeedbackDetails", store.saveFeedback(x));
            if ((x = Store.obj(g, "PendingFeedback")) != null) return wrap("FeedbackDetails", store.pendingFeedback(x));
            if ((x = Store.obj(g, "ConfirmFeedback")) != null) return wrap("FeedbackDetails", store.confirmFeedback(x));
            return null;
        }
        if ((g = Store.obj(r, "CreateTransReq")) != null) {
            JsonObject x;
            if ((x = Store.obj(g, "CreateTrans")) != null) return wrap("CreateTransRes", store.createTransaction(g, x));
            if ((x = Store.obj(g, "VerifyHCN")) != null) return wrap("CreateTransRes", store.verifyHcn(g, x));
            return null;
        }
        if ((g = Store.obj(r, "SaveDenomination")) != null) {
            JsonObject x;
            if ((x = Store.obj(g, "Denomination")) != null) return wrap("SaveDenomination", store.saveDenomination(g, x));
            if ((x = Store.obj(g, "Reason")) != null) return wrap("SaveDenomination", store.saveReason(g, x));
            return null;
        }
        if ((g = Store.obj(r, "UploadScan")) != null) return wrap("UploadScan", store.uploadScan(g));
        if ((g = Store.obj(r, "ViewScan")) != null) return wrap("ViewScan", store.viewScan(g));
        if ((g = Store.obj(r, "ProceedAuthorisation")) != null) return wrap("ProceedAuthorisation", store.proceedAuthorisation(g));
        return null;
    }

    static JsonObject wrap(String wrapper, JsonObject content) {
        JsonObject inner = new JsonObject();
        inner.add(wrapper, content);
        JsonObject outer = new JsonObject();
        outer.add("CMSResponse", inner);
        return outer;
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] b = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
