package com.pelritec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The game server stand-in.
 *
 * <p>It stands for the PelriTec and SG game servers, which are not reachable (their addresses were hidden in a
 * native library). It is a plain JDK HTTP server on loopback that keeps accounts, tokens, orders and sent phone
 * codes in memory, and answers each endpoint the SDK calls with the fields the SDK reads, computed from the
 * request, plus the error codes the SDK branches on. The SDK finds it through the one server setting, the system
 * property {@code pelritec.server} (default {@code http://127.0.0.1:18686/}), read by
 * {@code PelriTecNativeMethod.getServerUrl()}.
 *
 * <h3>Use</h3>
 * In a test: {@code PelriTecGameServer server = PelriTecGameServer.start(0);} (0 = any free port), then
 * {@code System.setProperty("pelritec.server", server.baseUrl())} before any SDK class reads the setting, and
 * {@code server.stop()} at the end. From the command line: {@code java com.pelritec.server.PelriTecGameServer [port]}
 * (default port {@value #DEFAULT_PORT}).
 *
 * <h3>URL layout (below the base URL)</h3>
 * <ul>
 * <li>PelriTec: {@code user/login|logout|checkLogin|visitor|Oauth|bindThirdOauth},
 *     {@code pay/payChannels|createOrder|gNotify}; answers {@code {"errno":1000,"errmsg":"","data":{..}}}.</li>
 * <li>SG: {@code sg/<location>/<name>} (any location; SGConfig uses osea, cn, tw) with name one of login, regist,
 *     try, fastSign, bind, initServer, oauthToken, getInviter, inviteFriend, otherBind, recharge, pay, mobileBind,
 *     sendAuthCode, resetPwdByOld, checkAuthCode, resetPwdByCode, orderInfo, userInfo, logActive, cancelOrder,
 *     getLoginMsg, reportOnlineTime, uploadLog, logUpdate; answers
 *     {@code {"status":1000,"message":"","lang":"","info":{..}}} (info always present; logUpdate also carries
 *     errno/errmsg, which SGUpdateLogPost reads).</li>
 * </ul>
 * Requests are multipart forms as the SDK's HTTP clients write them (url-encoded forms and query strings are read
 * too). Unknown paths get HTTP 404.
 */
public final class PelriTecGameServer {

    /** The port used by {@link #main(String[])} when none is given, and the SDK's default server setting. */
    public static final int DEFAULT_PORT = 18686;

    // ---------------------------------------------------------------- PelriTec error codes
    /** Success, for both APIs. */
    public static final int OK = 1000;
    /** PelriTec: a required parameter is missing or not readable (login, visitor, Oauth, bindThirdOauth, createOrder, gNotify). */
    public static final int PT_BAD_PARAM = 1001;
    /** PelriTec: login: no such user; Oauth/bindThirdOauth: channel not supported; createOrder: pay channel not offered; gNotify: unknown order. */
    public static final int PT_1002 = 1002;
    /** PelriTec: login: wrong password; Oauth/bindThirdOauth: third-party uid missing; gNotify: gSku is not the order's goods. */
    public static final int PT_1003 = 1003;
    /** PelriTec: checkLogin/logout/payChannels/createOrder: token missing or unknown; Oauth/bindThirdOauth: third-party token missing; gNotify: order cancelled. */
    public static final int PT_1004 = 1004;
    /** PelriTec: account disabled (login, checkLogin, visitor, Oauth); bindThirdOauth: not logged in (PelriTec token missing or unknown). */
    public static final int PT_1005 = 1005;
    /** PelriTec: visitor: this device's guest account is bound to a third-party account; bindThirdOauth: the third-party account is bound to another account. */
    public static final int PT_1006 = 1006;
    /** PelriTec: bindThirdOauth: this account is already bound to another account of that channel. */
    public static final int PT_1007 = 1007;

    // ---------------------------------------------------------------- SG error codes
    /** SG: a required parameter is missing or not readable. */
    public static final int SG_BAD_PARAM = 100201;
    /** SG: the user name (or mobile) is already registered. */
    public static final int SG_USER_EXISTS = 100202;
    /** SG: no such user (login; SGCore then registers the user). */
    public static final int SG_NO_USER = 100203;
    /** SG: wrong password. */
    public static final int SG_WRONG_PASSWORD = 100204;
    /** SG: me_sso token missing or unknown. */
    public static final int SG_BAD_TOKEN = 100205;
    /** SG: wrong phone code (or none sent to that mobile). */
    public static final int SG_WRONG_CODE = 100206;
    /** SG: the mobile is already bound to another account. */
    public static final int SG_MOBILE_TAKEN = 100207;
    /** SG: bind: the account is not a trial account. */
    public static final int SG_NOT_TRIAL = 100208;
    /** SG: otherBind: the third-party account is bound to another account. */
    public static final int SG_OAUTH_TAKEN = 100209;
    /** SG: pay: the balance is lower than the amount (info.amount = balance). */
    public static final int SG_LOW_BALANCE = 130101;
    /** SG: unknown order (recharge, orderInfo, cancelOrder). */
    public static final int SG_NO_ORDER = 130102;
    /** SG: cancelOrder: the order is already paid. */
    public static final int SG_ORDER_PAID = 130103;

    private static final List<String> OAUTH_CHANNELS = Arrays.asList("google", "facebook");

    // ================================================================ public views

    /** A request the server received. */
    public static final class Received {
        /** HTTP method. */
        public final String method;
        /** The request path, e.g. {@code /user/login} or {@code /sg/osea/login}. */
        public final String path;
        /** "pelritec", "sg" or "" (unknown path). */
        public final String api;
        /** The endpoint name (last path segment), e.g. {@code login}, {@code gNotify}. */
        public final String name;
        /** SG location segment ("" for PelriTec). */
        public final String location;
        /** Form fields (multipart, url-encoded and query), in order. */
        public final Map<String, String> params;
        /** The raw request body. */
        public final String body;
        /** The JSON the server answered. */
        public final String response;
        /** The errno/status the server answered. */
        public final int code;
        public final long timeMillis;

        Received(String method, String path, String api, String name, String location,
                 Map<String, String> params, String body, String response, int code) {
            this.method = method;
            this.path = path;
            this.api = api;
            this.name = name;
            this.location = location;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
            this.body = body;
            this.response = response;
            this.code = code;
            this.timeMillis = System.currentTimeMillis();
        }

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + " -> " + response;
        }
    }

    /** One pay channel of the payChannels answer. */
    public static final class PayChannel {
        public final String name;
        public final String payChannel;
        public final String childChannel;
        public final boolean status;

        public PayChannel(String name, String payChannel, String childChannel, boolean status) {
            this.name = name;
            this.payChannel = payChannel;
            this.childChannel = childChannel;
            this.status = status;
        }

        public static PayChannel of(String name, String payChannel, String childChannel, boolean status) {
            return new PayChannel(name, payChannel, childChannel, status);
        }

        /** The default channel: Google Play (payChannel "google", opened by PelriTecGOOGLE). */
        public static PayChannel google() {
            return new PayChannel("Google Play", "google", "1", true);
        }

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("name", name);
            m.put("payChannel", payChannel);
            m.put("childChannel", childChannel);
            m.put("status", status);
            return m;
        }
    }

    /** A PelriTec account. */
    public static final class Account {
        public final String uid;
        public volatile String uname;
        volatile String passwordMd5 = "";
        public volatile String mobile = "";
        public volatile String identify = "0";
        public volatile int balance;
        public volatile boolean trial;
        public volatile boolean disabled;
        /** The device whose guest account this is ("" otherwise). */
        public volatile String deviceId = "";
        /** Bound third-party accounts: channel -> third-party uid. */
        public final Map<String, String> channels = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        Account(String uid, String uname) {
            this.uid = uid;
            this.uname = uname;
        }

        @Override
        public String toString() {
            return "Account[uid=" + uid + ", uname=" + uname + ", trial=" + trial + ", channels=" + channels + "]";
        }
    }

    /** An SG account. */
    public static final class SgAccount {
        public final String uid;
        public volatile String username;
        volatile String passwordMd5 = "";
        public volatile String mobile = "";
        public volatile boolean trial;
        public volatile String deviceId = "";
        public volatile String oauthName = "";
        public volatile String serverId = "";
        /** Game coins. */
        public volatile double balance;
        /** Bound third-party accounts (otherBind): channelId -> third-party uid. */
        public final Map<String, String> channels = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        SgAccount(String uid, String username) {
            this.uid = uid;
            this.username = username;
        }

        @Override
        public String toString() {
            return "SgAccount[uid=" + uid + ", username=" + username + ", mobile=" + mobile + ", trial=" + trial + "]";
        }
    }

    /** An order made by pay/createOrder. */
    public static final class Order {
        public static final String CREATED = "created";
        public static final String PAID = "paid";
        public static final String CANCELLED = "cancelled";

        public final String orderId;
        /** The PelriTec uid of the buyer. */
        public final String uid;
        /** The game's own order id (the request's orderId). */
        public final String gameOrderId;
        public final String goodsId;
        public final String goodsName;
        public final int amount;
        public final String payChannel;
        public final String childChannel;
        public final String notifyUrl;
        public final String ext;
        public final String serverId;
        public volatile String status = CREATED;
        /** How many gNotify reports named this order. */
        public volatile int notifyCount;
        /** The last purchaseData reported by gNotify. */
        public volatile String purchaseData = "";

        Order(String orderId, String uid, Map<String, String> p) {
            this.orderId = orderId;
            this.uid = uid;
            this.gameOrderId = get(p, "orderId");
            this.goodsId = get(p, "goodsId");
            this.goodsName = get(p, "goodsName");
            this.amount = parseInt(get(p, "amount"), 0);
            this.payChannel = get(p, "payChannel");
            this.childChannel = get(p, "channelId");
            this.notifyUrl = get(p, "notify");
            this.ext = get(p, "ext");
            this.serverId = get(p, "serverId");
        }

        @Override
        public String toString() {
            return "Order[" + orderId + ", uid=" + uid + ", goods=" + goodsId + ", amount=" + amount + ", " + status + "]";
        }
    }

    // ================================================================ state

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final List<Received> received = new ArrayList<Received>();

    private int nextPtUid = 100001;
    private final Map<String, Account> ptAccounts = new LinkedHashMap<String, Account>();          // uid ->
    private final Map<String, String> ptTokens = new LinkedHashMap<String, String>();              // token -> uid
    private final Map<String, String> ptGuestByDevice = new LinkedHashMap<String, String>();       // deviceId -> uid
    private final Map<String, String> ptBindings = new LinkedHashMap<String, String>();            // channel:openid -> uid

    private int nextSgUid = 500001;
    private final Map<String, SgAccount> sgAccounts = new LinkedHashMap<String, SgAccount>();      // uid ->
    private final Map<String, String> sgTokens = new LinkedHashMap<String, String>();              // me_sso -> uid
    private final Map<String, String> sgTrialByDevice = new LinkedHashMap<String, String>();       // deviceId -> uid
    private final Map<String, String> sgBindings = new LinkedHashMap<String, String>();            // channelId:openid -> uid
    private final Map<String, String> sentCodes = new LinkedHashMap<String, String>();             // mobile -> code
    private final List<Map<String, String>> invites = new ArrayList<Map<String, String>>();

    private int nextOrder = 1;
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();

    private final List<String> uploadedLogLines = new ArrayList<String>();
    private final List<String> logUpdateLines = new ArrayList<String>();
    private final List<Map<String, String>> onlineTimeReports = new ArrayList<Map<String, String>>();

    // configurable answers
    private volatile String announcement;   // null: computed from the request
    private volatile String display = "0";
    private volatile String supportMsg;     // null: computed from the request
    private volatile String wechatMsg = "";
    private volatile String prohibit = "";
    private final String[] ext = {"", "", ""};
    private volatile List<PayChannel> payChannels = Collections.singletonList(PayChannel.google());
    private volatile String certification = "2";
    private volatile String payable = "1";
    private volatile String coinName = "GameCoin";
    private volatile double moneyToCoinRetio = 10.0;
    private volatile double giftCoinRetio = 0.0;

    private PelriTecGameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pelritec-game-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    // ================================================================ start / stop

    /**
     * Starts a stand-in on 127.0.0.1.
     *
     * @param port the port, 0 for any free port
     */
    public static PelriTecGameServer start(int port) throws IOException {
        return new PelriTecGameServer(port);
    }

    /** Stops the server at once. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:<port>/}: the value for the server setting (system property pelritec.server). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Runs the stand-in until the process is stopped: {@code [port]} (default {@value #DEFAULT_PORT}). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        final PelriTecGameServer server = start(port);
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        System.out.println("PelriTec game server stand-in listening on " + server.baseUrl()
                + " (run the SDK with -Dpelritec.server=" + server.baseUrl() + ")");
        stopped.await();
    }

    // ================================================================ hooks for tests: what was received

    /** Every request received so far, oldest first. */
    public synchronized List<Received> requests() {
        return new ArrayList<Received>(received);
    }

    /** The requests to one endpoint, by its name (last path segment, e.g. "login", "gNotify", "uploadLog") or by a path suffix ("user/login", "sg/osea/login"). */
    public synchronized List<Received> requests(String endpoint) {
        List<Received> list = new ArrayList<Received>();
        for (Received r : received) {
            if (matches(r, endpoint)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The last request to an endpoint (see {@link #requests(String)}), or null. */
    public synchronized Received lastRequest(String endpoint) {
        List<Received> list = requests(endpoint);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Waits until at least {@code count} requests to an endpoint have been answered, or the time is up.
     *
     * @return the requests to that endpoint (fewer than count when the time ran out)
     */
    public synchronized List<Received> awaitRequests(String endpoint, int count, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<Received> list = requests(endpoint);
            long left = end - System.currentTimeMillis();
            if (list.size() >= count || left <= 0) {
                return list;
            }
            wait(left);
        }
    }

    public synchronized void clearRequests() {
        received.clear();
    }

    /** The log lines posted to sg/../uploadLog (SGDataCenter, SGGameProxy), each read as its url-encoded fields (func, ...). */
    public synchronized List<Map<String, String>> uploadedLogs() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (String line : uploadedLogLines) {
            list.add(parseLogLine(line));
        }
        return list;
    }

    /** The uploaded log lines whose func is the given one (e.g. "logActive", "IAPLog", "logRoleCreate"). */
    public synchronized List<Map<String, String>> uploadedLogs(String func) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : uploadedLogs()) {
            if (func.equals(m.get("func"))) {
                list.add(m);
            }
        }
        return list;
    }

    /** The raw log lines posted to uploadLog. */
    public synchronized List<String> uploadedLogLines() {
        return new ArrayList<String>(uploadedLogLines);
    }

    /** The lines posted to sg/../logUpdate (SGUpdateLogPost), read as fields (func=logUpdateStart, ...). */
    public synchronized List<Map<String, String>> logUpdates() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (String line : logUpdateLines) {
            list.add(parseLogLine(line));
        }
        return list;
    }

    /** The online-time reports (reportOnlineTime's data object: game, uid, duration, ...). */
    public synchronized List<Map<String, String>> onlineTimeReports() {
        return new ArrayList<Map<String, String>>(onlineTimeReports);
    }

    /** The last phone code sent to a mobile by sendAuthCode, or null. */
    public synchronized String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    // ================================================================ hooks for tests: state

    /** A PelriTec order by its orderId (or by the game's order id), or null. */
    public synchronized Order order(String orderId) {
        return findOrder(orderId);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    /** A PelriTec account by uid or uname, or null. */
    public synchronized Account account(String uidOrUname) {
        Account a = ptAccounts.get(uidOrUname);
        if (a != null) {
            return a;
        }
        for (Account b : ptAccounts.values()) {
            if (b.uname.equals(uidOrUname)) {
                return b;
            }
        }
        return null;
    }

    /** The PelriTec account a token belongs to, or null (also after logout). */
    public synchronized Account accountByToken(String token) {
        String uid = token == null ? null : ptTokens.get(token);
        return uid == null ? null : ptAccounts.get(uid);
    }

    /** The PelriTec guest account of a device, or null. */
    public synchronized Account guestAccount(String deviceId) {
        String uid = ptGuestByDevice.get(deviceId);
        return uid == null ? null : ptAccounts.get(uid);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<Account>(ptAccounts.values());
    }

    /** Adds a PelriTec account that user/login accepts (the client sends md5(password)). */
    public synchronized Account addAccount(String uname, String password) {
        Account a = newPtAccount(uname);
        a.passwordMd5 = md5(password);
        return a;
    }

    /** Disables (or enables) a PelriTec account: login, checkLogin, visitor and Oauth answer 1005. */
    public synchronized void setDisabled(String uid, boolean disabled) {
        Account a = ptAccounts.get(uid);
        if (a != null) {
            a.disabled = disabled;
        }
    }

    /** An SG account by uid, user name or mobile, or null. */
    public synchronized SgAccount sgAccount(String key) {
        SgAccount a = sgAccounts.get(key);
        return a != null ? a : findSgUser(key);
    }

    /** The SG account a me_sso token belongs to, or null. */
    public synchronized SgAccount sgAccountByToken(String meSso) {
        String uid = meSso == null ? null : sgTokens.get(meSso);
        return uid == null ? null : sgAccounts.get(uid);
    }

    public synchronized List<SgAccount> sgAccounts() {
        return new ArrayList<SgAccount>(sgAccounts.values());
    }

    /** Adds an SG account that sg/../login accepts (the client sends md5(password)). */
    public synchronized SgAccount addSgAccount(String username, String password) {
        SgAccount a = newSgAccount(username);
        a.passwordMd5 = md5(password);
        return a;
    }

    /** Sets the game-coin balance of an SG account (uid, user name or mobile) that sg/../pay spends. */
    public synchronized void setSgBalance(String key, double balance) {
        SgAccount a = sgAccount(key);
        if (a != null) {
            a.balance = balance;
        }
    }

    // ================================================================ hooks for tests: configurable answers

    /** getLoginMsg's announcement and display ("1" when shown). A null announcement is computed from the request. */
    public void setNotice(String announcement, boolean display) {
        this.announcement = announcement;
        this.display = display ? "1" : "0";
    }

    /** getLoginMsg's supportMsg (customer service text; null: computed from the request). */
    public void setSupportMsg(String supportMsg) {
        this.supportMsg = supportMsg;
    }

    public void setWechatMsg(String wechatMsg) {
        this.wechatMsg = wechatMsg == null ? "" : wechatMsg;
    }

    /** getLoginMsg's prohibit text. */
    public void setProhibit(String prohibit) {
        this.prohibit = prohibit == null ? "" : prohibit;
    }

    /** getLoginMsg's ext1, ext2 or ext3 (index 1 to 3). */
    public void setExt(int index, String value) {
        synchronized (ext) {
            ext[index - 1] = value == null ? "" : value;
        }
    }

    /** The channels pay/payChannels offers (default: one, {@link PayChannel#google()}). */
    public void setPayChannels(PayChannel... channels) {
        this.payChannels = Collections.unmodifiableList(new ArrayList<PayChannel>(Arrays.asList(channels)));
    }

    public void setPayChannels(List<PayChannel> channels) {
        this.payChannels = Collections.unmodifiableList(new ArrayList<PayChannel>(channels));
    }

    /** payChannels' certification ("0" not certified, "1" minor, "2" adult; null leaves the field out). Default "2". */
    public void setCertification(String certification) {
        this.certification = certification;
    }

    /** payChannels' payable ("0" refused, "1" allowed; null leaves the field out). Default "1". */
    public void setPayable(String payable) {
        this.payable = payable;
    }

    /** initServer's coinName, moneyToCoinRetio and giftCoinRetio (defaults GameCoin, 10, 0). */
    public void setCoin(String coinName, double moneyToCoinRetio, double giftCoinRetio) {
        this.coinName = coinName;
        this.moneyToCoinRetio = moneyToCoinRetio;
        this.giftCoinRetio = giftCoinRetio;
    }

    // ================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int httpStatus = 200;
        String answer;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = boundaryOf(contentType);
            if (boundary != null) {
                parseMultipart(body, boundary, params);
            } else if (!body.isEmpty()) {
                parseUrlEncoded(body, params);
            }

            List<String> segments = new ArrayList<String>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
            String api = "";
            String location = "";
            String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            int sg = segments.indexOf("sg");
            if (sg >= 0 && sg < segments.size() - 1) {
                api = "sg";
                location = sg < segments.size() - 2 ? segments.get(sg + 1) : "";
            } else if (segments.size() >= 2) {
                String group = segments.get(segments.size() - 2);
                if ("user".equals(group) || "pay".equals(group)) {
                    api = "pelritec";
                }
            }

            Answer a;
            synchronized (this) {
                if ("sg".equals(api)) {
                    a = sg(name, params);
                } else if ("pelritec".equals(api)) {
                    a = pelriTec(segments.get(segments.size() - 2), name, params);
                } else {
                    a = null;
                }
                if (a == null) {
                    httpStatus = 404;
                    a = new Answer(404, "{\"errno\":404,\"errmsg\":\"no such endpoint: " + path.replace("\"", "")
                            + "\",\"status\":404,\"message\":\"no such endpoint\",\"lang\":\"\",\"info\":{}}");
                }
                received.add(new Received(method, path, api, name, location, params, body, a.json, a.code));
                notifyAll();
            }
            answer = a.json;
        } catch (Throwable t) {
            httpStatus = 500;
            answer = "{\"errno\":500,\"errmsg\":\"" + String.valueOf(t).replace("\"", "'")
                    + "\",\"status\":500,\"message\":\"server error\",\"lang\":\"\",\"info\":{}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    private static final class Answer {
        final int code;
        final String json;

        Answer(int code, String json) {
            this.code = code;
            this.json = json;
        }
    }

    private static Answer pt(int errno, String errmsg, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errno", errno);
        m.put("errmsg", errno == OK ? "" : errmsg);
        m.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
        return new Answer(errno, Json.write(m));
    }

    private static Answer ptError(int errno, String errmsg) {
        return pt(errno, errmsg, null);
    }

    private static Answer sgAnswer(int status, String message, Map<String, Object> info) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        m.put("message", status == OK ? "" : message);
        m.put("lang", "");
        m.put("info", info == null ? new LinkedHashMap<String, Object>() : info);
        return new Answer(status, Json.write(m));
    }

    private static Answer sgError(int status, String message) {
        return sgAnswer(status, message, null);
    }

    // ================================================================ PelriTec API

    private Answer pelriTec(String group, String name, Map<String, String> p) {
        if ("user".equals(group)) {
            switch (name) {
                case "login":
                    return ptLogin(p);
                case "logout":
                    return ptLogout(p);
                case "checkLogin":
                    return ptCheckLogin(p);
                case "visitor":
                    return ptVisitor(p);
                case "Oauth":
                    return ptOauth(p);
                case "bindThirdOauth":
                    return ptBindThirdOauth(p);
                default:
                    return null;
            }
        }
        switch (name) {
            case "payChannels":
                return ptPayChannels(p);
            case "createOrder":
                return ptCreateOrder(p);
            case "gNotify":
                return ptGNotify(p);
            default:
                return null;
        }
    }

    /** uname + password (md5): 1001 missing, 1002 no such user, 1003 wrong password, 1005 disabled. */
    private Answer ptLogin(Map<String, String> p) {
        String uname = get(p, "uname");
        String password = get(p, "password");
        if (uname.isEmpty() || password.isEmpty()) {
            return ptError(PT_BAD_PARAM, "uname and password are required");
        }
        Account a = account(uname);
        if (a == null || !a.uname.equals(uname)) {
            return ptError(PT_1002, "user " + uname + " does not exist");
        }
        if (a.disabled) {
            return ptError(PT_1005, "account " + a.uid + " is disabled");
        }
        if (a.passwordMd5.isEmpty() || !a.passwordMd5.equalsIgnoreCase(password)) {
            return ptError(PT_1003, "wrong password");
        }
        return pt(OK, "", ptUser(a, newPtToken(a), false));
    }

    /** token: invalidated; 1004 when missing or unknown. Answers empty data, so the client drops its user. */
    private Answer ptLogout(Map<String, String> p) {
        String token = get(p, "token");
        if (token.isEmpty() || ptTokens.remove(token) == null) {
            return ptError(PT_1004, "token is invalid");
        }
        return pt(OK, "", null);
    }

    /** token -> the user; 1004 missing/unknown token, 1005 disabled. */
    private Answer ptCheckLogin(Map<String, String> p) {
        String token = get(p, "token");
        Account a = accountByToken(token);
        if (a == null) {
            return ptError(PT_1004, "token is invalid, please log in again");
        }
        if (a.disabled) {
            return ptError(PT_1005, "account " + a.uid + " is disabled");
        }
        return pt(OK, "", ptUser(a, token, false));
    }

    /** deviceId -> the device's guest account (made on first call, flag 1); 1001 no deviceId, 1006 the guest account is bound to a third party, 1005 disabled. */
    private Answer ptVisitor(Map<String, String> p) {
        String deviceId = get(p, "deviceId");
        if (deviceId.isEmpty()) {
            return ptError(PT_BAD_PARAM, "deviceId is required");
        }
        Account a = guestAccount(deviceId);
        boolean isNew = false;
        if (a == null) {
            a = newPtAccount(null);
            a.uname = "ly" + a.uid;
            a.trial = true;
            a.deviceId = deviceId;
            ptGuestByDevice.put(deviceId, a.uid);
            isNew = true;
        } else if (!a.channels.isEmpty()) {
            return ptError(PT_1006, "this device's guest account is bound to " + a.channels.keySet()
                    + ", please log in with it");
        }
        if (a.disabled) {
            return ptError(PT_1005, "account " + a.uid + " is disabled");
        }
        return pt(OK, "", ptUser(a, newPtToken(a), isNew));
    }

    /** The third-party login's data: {channel, channelParam:{uid, token}, token, game}. */
    private static final class OauthData {
        Answer error;
        String channel;
        String openId;
        String pelriTecToken;
    }

    private static OauthData readOauthData(Map<String, String> p) {
        OauthData d = new OauthData();
        Map<String, Object> data = Json.parseObject(get(p, "data"));
        if (data == null) {
            d.error = ptError(PT_BAD_PARAM, "data is missing or is not JSON");
            return d;
        }
        d.channel = Json.str(data, "channel").toLowerCase(Locale.ENGLISH);
        if (!OAUTH_CHANNELS.contains(d.channel)) {
            d.error = ptError(PT_1002, "channel '" + d.channel + "' is not supported");
            return d;
        }
        Map<String, Object> cp = Json.parseObject(Json.str(data, "channelParam"));
        d.openId = Json.str(cp, "uid");
        if (d.openId.isEmpty()) {
            d.error = ptError(PT_1003, "the " + d.channel + " uid is missing");
            return d;
        }
        if (Json.str(cp, "token").isEmpty()) {
            d.error = ptError(PT_1004, "the " + d.channel + " token is missing");
            return d;
        }
        d.pelriTecToken = Json.str(data, "token");
        if (d.pelriTecToken.isEmpty()) {
            d.pelriTecToken = get(p, "token");
        }
        return d;
    }

    /** Third-party login (data JSON): the account bound to channel+uid, made when new (flag 1); 1001-1004 (see readOauthData), 1005 disabled. */
    private Answer ptOauth(Map<String, String> p) {
        OauthData d = readOauthData(p);
        if (d.error != null) {
            return d.error;
        }
        String key = d.channel + ":" + d.openId;
        String uid = ptBindings.get(key);
        Account a;
        boolean isNew = false;
        if (uid == null) {
            a = newPtAccount(d.channel + "_" + d.openId);
            a.channels.put(d.channel, d.openId);
            ptBindings.put(key, a.uid);
            isNew = true;
        } else {
            a = ptAccounts.get(uid);
        }
        if (a.disabled) {
            return ptError(PT_1005, "account " + a.uid + " is disabled");
        }
        return pt(OK, "", ptUser(a, newPtToken(a), isNew));
    }

    /** Binds channel+uid to the token's account; 1001-1004 (see readOauthData), 1005 not logged in, 1006 bound to another account, 1007 this account has another account of that channel. */
    private Answer ptBindThirdOauth(Map<String, String> p) {
        OauthData d = readOauthData(p);
        if (d.error != null) {
            return d.error;
        }
        Account a = accountByToken(d.pelriTecToken);
        if (a == null) {
            return ptError(PT_1005, "not logged in (token is invalid)");
        }
        String key = d.channel + ":" + d.openId;
        String owner = ptBindings.get(key);
        if (owner != null && !owner.equals(a.uid)) {
            return ptError(PT_1006, "this " + d.channel + " account is already bound to another account");
        }
        String mine = a.channels.get(d.channel);
        if (mine != null && !mine.equals(d.openId)) {
            return ptError(PT_1007, "this account is already bound to another " + d.channel + " account");
        }
        a.channels.put(d.channel, d.openId);
        a.trial = false;
        ptBindings.put(key, a.uid);
        return pt(OK, "", ptUser(a, d.pelriTecToken, false));
    }

    /** token -> payChannels[name, payChannel, childChannel, status], certification, payable; 1004 bad token. */
    private Answer ptPayChannels(Map<String, String> p) {
        if (accountByToken(get(p, "token")) == null) {
            return ptError(PT_1004, "token is invalid, please log in again");
        }
        List<Object> list = new ArrayList<Object>();
        for (PayChannel c : payChannels) {
            list.add(c.toJson());
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("payChannels", list);
        if (certification != null) {
            data.put("certification", certification);
        }
        if (payable != null) {
            data.put("payable", payable);
        }
        data.put("type", get(p, "type"));
        return pt(OK, "", data);
    }

    /** token + order fields -> orderId, payParam; 1004 bad token, 1001 no amount / notify URL, 1002 pay channel not offered. */
    private Answer ptCreateOrder(Map<String, String> p) {
        Account a = accountByToken(get(p, "token"));
        if (a == null) {
            return ptError(PT_1004, "token is invalid, please log in again");
        }
        if (parseInt(get(p, "amount"), 0) <= 0) {
            return ptError(PT_BAD_PARAM, "amount must be a positive number");
        }
        if (get(p, "notify").isEmpty()) {
            return ptError(PT_BAD_PARAM, "notify (the game's callback URL) is required");
        }
        String channel = get(p, "payChannel");
        boolean offered = false;
        for (PayChannel c : payChannels) {
            if (c.status && c.payChannel.equalsIgnoreCase(channel)) {
                offered = true;
            }
        }
        if (!offered) {
            return ptError(PT_1002, "pay channel '" + channel + "' is not offered");
        }
        String orderId = String.format(Locale.ENGLISH, "PT%d%05d", System.currentTimeMillis() / 1000L, nextOrder++);
        Order order = new Order(orderId, a.uid, p);
        orders.put(orderId, order);

        Map<String, Object> payParam = new LinkedHashMap<String, Object>();
        payParam.put("orderId", orderId);
        payParam.put("goodsId", order.goodsId);
        payParam.put("amount", order.amount);
        payParam.put("payChannel", order.payChannel);
        payParam.put("childChannel", order.childChannel);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderId", orderId);
        data.put("payParam", Json.write(payParam));
        data.put("amount", order.amount);
        return pt(OK, "", data);
    }

    /** Google purchase report: pelritec = {orderid, goodsId, amount, game}. A known order: 1000 (paid); 1001 unreadable, 1002 unknown order, 1003 gSku is not the order's goods, 1004 order cancelled. */
    private Answer ptGNotify(Map<String, String> p) {
        Map<String, Object> payload = Json.parseObject(get(p, "pelritec"));
        String orderId = Json.str(payload, "orderid");
        if (payload == null || orderId.isEmpty()) {
            return ptError(PT_BAD_PARAM, "pelritec (the order payload) is missing or has no orderid");
        }
        Order order = orders.get(orderId);
        if (order == null) {
            return ptError(PT_1002, "order " + orderId + " does not exist");
        }
        String sku = get(p, "gSku");
        if (!sku.isEmpty() && !order.goodsId.isEmpty() && !sku.equals(order.goodsId)) {
            return ptError(PT_1003, "purchased goods " + sku + " are not the order's goods " + order.goodsId);
        }
        if (Order.CANCELLED.equals(order.status)) {
            return ptError(PT_1004, "order " + orderId + " was cancelled");
        }
        order.status = Order.PAID;
        order.notifyCount++;
        order.purchaseData = get(p, "purchaseData");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderId", orderId);
        data.put("amount", order.amount);
        data.put("status", order.status);
        return pt(OK, "", data);
    }

    private Account newPtAccount(String uname) {
        Account a = new Account(String.valueOf(nextPtUid++), uname);
        if (uname == null) {
            a.uname = a.uid;
        }
        ptAccounts.put(a.uid, a);
        return a;
    }

    private String newPtToken(Account a) {
        String token = randomHex(16);
        ptTokens.put(token, a.uid);
        return token;
    }

    /** The user fields PelriTecUser.update reads. */
    private static Map<String, Object> ptUser(Account a, String token, boolean isNew) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", a.uid);
        m.put("uname", a.uname);
        m.put("mobile", a.mobile);
        m.put("flag", isNew ? "1" : "0");
        m.put("token", token);
        m.put("identify", a.identify);
        m.put("balance", String.valueOf(a.balance));
        m.put("is_trial", a.trial ? "1" : "0");
        synchronized (a.channels) {
            if (!a.channels.isEmpty()) {
                // left out when none: PelriTecUser then records ["null"], which the bind screen expects
                m.put("channel", new ArrayList<Object>(a.channels.keySet()));
            }
        }
        return m;
    }

    // ================================================================ SG API

    private Answer sg(String name, Map<String, String> p) {
        switch (name) {
            case "login":
                return sgLogin(p);
            case "regist":
                return sgRegist(p);
            case "try":
                return sgTry(p);
            case "fastSign":
                return sgFastSign(p);
            case "bind":
                return sgBind(p);
            case "initServer":
                return sgInitServer(p);
            case "oauthToken":
                return sgOauthToken(p);
            case "getInviter":
                return sgGetInviter(p);
            case "inviteFriend":
                return sgInviteFriend(p);
            case "otherBind":
                return sgOtherBind(p);
            case "recharge":
                return sgRecharge(p);
            case "pay":
                return sgPay(p);
            case "mobileBind":
                return sgMobileBind(p);
            case "sendAuthCode":
                return sgSendAuthCode(p);
            case "resetPwdByOld":
                return sgResetPwdByOld(p);
            case "checkAuthCode":
                return sgCheckAuthCode(p);
            case "resetPwdByCode":
                return sgResetPwdByCode(p);
            case "orderInfo":
                return sgOrderInfo(p);
            case "userInfo":
                return sgUserInfo(p);
            case "logActive":
                return sgAnswer(OK, "", null);
            case "cancelOrder":
                return sgCancelOrder(p);
            case "getLoginMsg":
                return sgGetLoginMsg(p);
            case "reportOnlineTime":
                return sgReportOnlineTime(p);
            case "uploadLog":
                return sgUploadLog(p);
            case "logUpdate":
                return sgLogUpdate(p);
            default:
                return null;
        }
    }

    /** username (or mobile) + password (md5) -> uid, username, mobile, me_sso, amount, is_trial; 100201, 100203 no such user, 100204 wrong password. */
    private Answer sgLogin(Map<String, String> p) {
        String username = get(p, "username");
        String password = get(p, "password");
        if (username.isEmpty() || password.isEmpty()) {
            return sgError(SG_BAD_PARAM, "username and password are required");
        }
        SgAccount a = findSgUser(username);
        if (a == null) {
            return sgError(SG_NO_USER, "user " + username + " does not exist");
        }
        if (!a.passwordMd5.equalsIgnoreCase(password)) {
            return sgError(SG_WRONG_PASSWORD, "wrong password");
        }
        return sgAnswer(OK, "", sgUser(a, newSgToken(a)));
    }

    /** username or mobile + password -> the new user (as login); 100201, 100202 name taken, 100207 mobile taken. */
    private Answer sgRegist(Map<String, String> p) {
        String username = get(p, "username");
        String mobile = get(p, "mobile");
        String password = get(p, "password");
        if (password.isEmpty() || (username.isEmpty() && mobile.isEmpty())) {
            return sgError(SG_BAD_PARAM, "username or mobile, and password, are required");
        }
        if (!username.isEmpty() && findSgUser(username) != null) {
            return sgError(SG_USER_EXISTS, "user " + username + " already exists");
        }
        if (!mobile.isEmpty() && findSgUser(mobile) != null) {
            return sgError(SG_MOBILE_TAKEN, "mobile " + mobile + " is already registered");
        }
        SgAccount a = newSgAccount(username.isEmpty() ? mobile : username);
        a.mobile = mobile;
        a.passwordMd5 = password;
        a.deviceId = get(p, "deviceId");
        a.oauthName = Json.str(Json.parseObject(get(p, "userChannel")), "oauthName");
        return sgAnswer(OK, "", sgUser(a, newSgToken(a)));
    }

    /** deviceId -> the device's trial account's username and password (md5), made when the device has none; 100201 no deviceId. */
    private Answer sgTry(Map<String, String> p) {
        String deviceId = get(p, "deviceId");
        if (deviceId.isEmpty()) {
            return sgError(SG_BAD_PARAM, "deviceId is required");
        }
        String uid = sgTrialByDevice.get(deviceId);
        SgAccount a = uid == null ? null : sgAccounts.get(uid);
        if (a == null || !a.trial) {
            a = newSgAccount(null);
            a.username = "sgtry" + a.uid;
            a.passwordMd5 = md5(deviceId + ":" + a.uid + ":" + randomHex(4));
            a.trial = true;
            a.deviceId = deviceId;
            sgTrialByDevice.put(deviceId, a.uid);
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("username", a.username);
        info.put("password", a.passwordMd5);
        return sgAnswer(OK, "", info);
    }

    /** password -> a new account with a made-up username; 100201. */
    private Answer sgFastSign(Map<String, String> p) {
        String password = get(p, "password");
        if (password.isEmpty()) {
            return sgError(SG_BAD_PARAM, "password is required");
        }
        SgAccount a = newSgAccount(null);
        a.username = "sg" + a.uid;
        a.passwordMd5 = password;
        a.deviceId = get(p, "deviceId");
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("uid", a.uid);
        info.put("username", a.username);
        return sgAnswer(OK, "", info);
    }

    /** me_sso (trial) + username + password: the trial account gets them; 100205, 100201, 100208 not trial, 100202 name taken. */
    private Answer sgBind(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        String username = get(p, "username");
        String password = get(p, "password");
        if (username.isEmpty() || password.isEmpty()) {
            return sgError(SG_BAD_PARAM, "username and password are required");
        }
        if (!a.trial) {
            return sgError(SG_NOT_TRIAL, "account " + a.username + " is not a trial account");
        }
        SgAccount other = findSgUser(username);
        if (other != null && other != a) {
            return sgError(SG_USER_EXISTS, "user " + username + " already exists");
        }
        a.username = username;
        a.passwordMd5 = password;
        a.trial = false;
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("uid", a.uid);
        info.put("username", a.username);
        return sgAnswer(OK, "", info);
    }

    /** me_sso + serverId -> productName, serverName, coinName, moneyToCoinRetio, giftCoinRetio; 100205, 100201. */
    private Answer sgInitServer(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        String serverId = get(p, "serverId");
        if (serverId.isEmpty()) {
            return sgError(SG_BAD_PARAM, "serverId is required");
        }
        a.serverId = serverId;
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("productName", "Game " + get(p, "productId"));
        info.put("serverName", "Server " + serverId);
        info.put("coinName", coinName);
        info.put("moneyToCoinRetio", moneyToCoinRetio);
        info.put("giftCoinRetio", giftCoinRetio);
        return sgAnswer(OK, "", info);
    }

    /** channelId + channelParam -> oauthId (uid/openid/id of the JSON, else a hash of the text), oauthName; 100201. */
    private Answer sgOauthToken(Map<String, String> p) {
        String channelId = get(p, "channelId");
        String channelParam = get(p, "channelParam");
        if (channelId.isEmpty() || channelParam.isEmpty()) {
            return sgError(SG_BAD_PARAM, "channelId and channelParam are required");
        }
        Map<String, Object> cp = Json.parseObject(channelParam);
        String oauthId = firstOf(cp, "uid", "openid", "openId", "oauthId", "userId", "id");
        if (oauthId.isEmpty()) {
            oauthId = md5(channelParam).substring(0, 16);
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("channelId", channelId);
        info.put("oauthId", oauthId);
        info.put("oauthName", firstOf(cp, "name", "nickname", "oauthName", "userName"));
        return sgAnswer(OK, "", info);
    }

    /** me_sso -> userInvites: the invitations (inviteFriend) naming one of this account's third-party uids; 100205. */
    private Answer sgGetInviter(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        List<String> mine = new ArrayList<String>(a.channels.values());
        int at = a.username.lastIndexOf('@');   // third-party accounts made by SGCore.checkSign: oauthId@channel
        if (at > 0) {
            mine.add(a.username.substring(0, at));
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> invite : invites) {
            if (mine.contains(invite.get("channelUid"))) {
                list.add(new LinkedHashMap<String, Object>(invite));
            }
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("userInvites", list);
        return sgAnswer(OK, "", info);
    }

    /** me_sso + channelId + invitedChannelUids[i] -> recorded; 100205, 100201. */
    private Answer sgInviteFriend(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        String channelId = get(p, "channelId");
        if (channelId.isEmpty()) {
            return sgError(SG_BAD_PARAM, "channelId is required");
        }
        int count = 0;
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().startsWith("invitedChannelUids[") && !e.getValue().isEmpty()) {
                Map<String, String> invite = new LinkedHashMap<String, String>();
                invite.put("channelId", channelId);
                invite.put("channelUid", e.getValue());
                invite.put("inviterUid", a.uid);
                invite.put("inviterName", a.username);
                invite.put("productId", get(p, "productId"));
                invites.add(invite);
                count++;
            }
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("invited", count);
        return sgAnswer(OK, "", info);
    }

    /** me_sso + channelId + channelParam (JSON with uid/openid) -> bound; 100205, 100201, 100209 bound to another account. */
    private Answer sgOtherBind(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        String channelId = get(p, "channelId");
        String openId = firstOf(Json.parseObject(get(p, "channelParam")), "uid", "openid", "openId", "oauthId", "id");
        if (channelId.isEmpty() || openId.isEmpty()) {
            return sgError(SG_BAD_PARAM, "channelId and channelParam with a uid are required");
        }
        String key = channelId + ":" + openId;
        String owner = sgBindings.get(key);
        if (owner != null && !owner.equals(a.uid)) {
            return sgError(SG_OAUTH_TAKEN, "this third-party account is bound to another account");
        }
        sgBindings.put(key, a.uid);
        a.channels.put(channelId, openId);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("channelId", channelId);
        info.put("oauthId", openId);
        return sgAnswer(OK, "", info);
    }

    /** channelId + orderId (+ me_sso to credit coins) -> deleteOrder; a known order is paid; 100201, 130102 unknown order. */
    private Answer sgRecharge(Map<String, String> p) {
        String orderId = get(p, "orderId");
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        if (orderId.isEmpty() || get(p, "channelId").isEmpty()) {
            info.put("deleteOrder", "0");
            return sgAnswer(SG_BAD_PARAM, "channelId and orderId are required", info);
        }
        Order order = findOrder(orderId);
        info.put("deleteOrder", "1");
        if (order == null) {
            return sgAnswer(SG_NO_ORDER, "order " + orderId + " does not exist", info);
        }
        if (!Order.PAID.equals(order.status)) {
            order.status = Order.PAID;
            SgAccount a = sgAccountByToken(get(p, "me_sso"));
            if (a != null) {
                a.balance += order.amount * moneyToCoinRetio;
            }
        }
        info.put("orderId", order.orderId);
        info.put("status", order.status);
        return sgAnswer(OK, "", info);
    }

    /** me_sso + amount (game coins) -> spent, amount = balance left; 130101 with amount = balance when too low; 100205, 100201. */
    private Answer sgPay(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        double amount;
        try {
            amount = Double.parseDouble(get(p, "amount"));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (amount <= 0) {
            return sgError(SG_BAD_PARAM, "amount must be a positive number");
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        if (a.balance < amount) {
            info.put("amount", number(a.balance));
            return sgAnswer(SG_LOW_BALANCE, "balance " + number(a.balance) + " is lower than " + number(amount), info);
        }
        a.balance -= amount;
        info.put("amount", number(a.balance));
        info.put("payExt", get(p, "payExt"));
        return sgAnswer(OK, "", info);
    }

    /** me_sso + mobile + authCode (+ password) -> mobile bound; 100205, 100201, 100206 wrong code, 100207 mobile taken. */
    private Answer sgMobileBind(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        String mobile = get(p, "mobile");
        if (mobile.isEmpty()) {
            return sgError(SG_BAD_PARAM, "mobile is required");
        }
        if (!codeMatches(mobile, get(p, "authCode"))) {
            return sgError(SG_WRONG_CODE, "wrong code");
        }
        SgAccount other = findSgUser(mobile);
        if (other != null && other != a) {
            return sgError(SG_MOBILE_TAKEN, "mobile " + mobile + " is bound to another account");
        }
        a.mobile = mobile;
        if (!get(p, "password").isEmpty()) {
            a.passwordMd5 = get(p, "password");
        }
        sentCodes.remove(mobile);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("mobile", mobile);
        return sgAnswer(OK, "", info);
    }

    /** mobile + authType (1 needs me_sso) -> a 6-digit code is "sent" (read it with sentCode(mobile)); 100201, 100205. */
    private Answer sgSendAuthCode(Map<String, String> p) {
        String mobile = get(p, "mobile");
        if (mobile.isEmpty()) {
            return sgError(SG_BAD_PARAM, "mobile is required");
        }
        String authType = get(p, "authType");
        if ("1".equals(authType) && sgAccountByToken(get(p, "me_sso")) == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        sentCodes.put(mobile, code);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("mobile", mobile);
        info.put("authType", authType);
        return sgAnswer(OK, "", info);
    }

    /** me_sso + password + newPassword (md5) -> changed; 100205, 100201, 100204 wrong password. */
    private Answer sgResetPwdByOld(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        String password = get(p, "password");
        String newPassword = get(p, "newPassword");
        if (password.isEmpty() || newPassword.isEmpty()) {
            return sgError(SG_BAD_PARAM, "password and newPassword are required");
        }
        if (!a.passwordMd5.equalsIgnoreCase(password)) {
            return sgError(SG_WRONG_PASSWORD, "wrong password");
        }
        a.passwordMd5 = newPassword;
        return sgAnswer(OK, "", null);
    }

    /** mobile + authCode -> checked; 100201, 100206 wrong code. */
    private Answer sgCheckAuthCode(Map<String, String> p) {
        String mobile = get(p, "mobile");
        if (mobile.isEmpty() || get(p, "authCode").isEmpty()) {
            return sgError(SG_BAD_PARAM, "mobile and authCode are required");
        }
        if (!codeMatches(mobile, get(p, "authCode"))) {
            return sgError(SG_WRONG_CODE, "wrong code");
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("mobile", mobile);
        return sgAnswer(OK, "", info);
    }

    /** mobile + authCode + newPassword (md5) -> the mobile's account gets it; 100201, 100206 wrong code, 100203 no account has the mobile. */
    private Answer sgResetPwdByCode(Map<String, String> p) {
        String mobile = get(p, "mobile");
        String newPassword = get(p, "newPassword");
        if (mobile.isEmpty() || get(p, "authCode").isEmpty() || newPassword.isEmpty()) {
            return sgError(SG_BAD_PARAM, "mobile, authCode and newPassword are required");
        }
        if (!codeMatches(mobile, get(p, "authCode"))) {
            return sgError(SG_WRONG_CODE, "wrong code");
        }
        SgAccount a = null;
        for (SgAccount b : sgAccounts.values()) {
            if (mobile.equals(b.mobile)) {
                a = b;
            }
        }
        if (a == null) {
            return sgError(SG_NO_USER, "no account has mobile " + mobile);
        }
        a.passwordMd5 = newPassword;
        sentCodes.remove(mobile);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("username", a.username);
        return sgAnswer(OK, "", info);
    }

    /** orderId -> status ("0" created, "1" paid, "2" cancelled), errorMessage; 100201, 130102 unknown order. */
    private Answer sgOrderInfo(Map<String, String> p) {
        String orderId = get(p, "orderId");
        if (orderId.isEmpty()) {
            return sgError(SG_BAD_PARAM, "orderId is required");
        }
        Order order = findOrder(orderId);
        if (order == null) {
            return sgError(SG_NO_ORDER, "order " + orderId + " does not exist");
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("orderId", order.orderId);
        info.put("status", Order.PAID.equals(order.status) ? "1" : Order.CANCELLED.equals(order.status) ? "2" : "0");
        info.put("errorMessage", Order.CANCELLED.equals(order.status) ? "order was cancelled" : "");
        info.put("amount", order.amount);
        return sgAnswer(OK, "", info);
    }

    /** me_sso -> uid, username, amount (game coins); 100205. */
    private Answer sgUserInfo(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            return sgError(SG_BAD_TOKEN, "me_sso is invalid");
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("uid", a.uid);
        info.put("username", a.username);
        info.put("mobile", a.mobile);
        info.put("amount", number(a.balance));
        return sgAnswer(OK, "", info);
    }

    /** orderId -> cancelled; 100201, 130102 unknown order, 130103 already paid. */
    private Answer sgCancelOrder(Map<String, String> p) {
        String orderId = get(p, "orderId");
        if (orderId.isEmpty()) {
            return sgError(SG_BAD_PARAM, "orderId is required");
        }
        Order order = findOrder(orderId);
        if (order == null) {
            return sgError(SG_NO_ORDER, "order " + orderId + " does not exist");
        }
        if (Order.PAID.equals(order.status)) {
            return sgError(SG_ORDER_PAID, "order " + orderId + " is already paid");
        }
        order.status = Order.CANCELLED;
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("orderId", order.orderId);
        return sgAnswer(OK, "", info);
    }

    /** data = {game, platform, osType, adChannelId} -> announcement, display, supportMsg, wechatMsg, ext1-3, prohibit; 100201. */
    private Answer sgGetLoginMsg(Map<String, String> p) {
        Map<String, Object> data = Json.parseObject(get(p, "data"));
        if (data == null) {
            return sgError(SG_BAD_PARAM, "data is missing or is not JSON");
        }
        String game = Json.str(data, "game");
        String platform = Json.str(data, "platform");
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("announcement", announcement != null ? announcement
                : "Welcome to game " + game + " (" + platform + ")!");
        info.put("display", display);
        info.put("supportMsg", supportMsg != null ? supportMsg
                : "Customer service for game " + game + "<br>support@pelritec.example");
        info.put("wechatMsg", wechatMsg);
        synchronized (ext) {
            info.put("ext1", ext[0]);
            info.put("ext2", ext[1]);
            info.put("ext3", ext[2]);
        }
        info.put("prohibit", prohibit);
        return sgAnswer(OK, "", info);
    }

    /** data = {game, uid, duration, ...} -> recorded; 100201. */
    private Answer sgReportOnlineTime(Map<String, String> p) {
        Map<String, Object> data = Json.parseObject(get(p, "data"));
        if (data == null) {
            return sgError(SG_BAD_PARAM, "data is missing or is not JSON");
        }
        Map<String, String> report = new LinkedHashMap<String, String>();
        for (String key : data.keySet()) {
            report.put(key, Json.str(data, key));
        }
        onlineTimeReports.add(report);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("uid", report.get("uid"));
        return sgAnswer(OK, "", info);
    }

    /** data = JSON array of log lines -> recorded, info.count; 100201. */
    private Answer sgUploadLog(Map<String, String> p) {
        List<Object> lines = Json.parseArray(get(p, "data"));
        if (lines == null) {
            return sgError(SG_BAD_PARAM, "data is missing or is not a JSON array");
        }
        for (Object line : lines) {
            uploadedLogLines.add(line instanceof String ? (String) line : Json.write(line));
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("count", lines.size());
        return sgAnswer(OK, "", info);
    }

    /** url-encoded data = JSON array of lines -> recorded; answers errno (read by SGUpdateLogPost) and status; 100201 / errno 1001. */
    private Answer sgLogUpdate(Map<String, String> p) {
        List<Object> lines = Json.parseArray(get(p, "data"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (lines == null) {
            m.put("errno", PT_BAD_PARAM);
            m.put("errmsg", "data is missing or is not a JSON array");
            m.put("status", SG_BAD_PARAM);
            m.put("message", "data is missing or is not a JSON array");
            m.put("lang", "");
            m.put("info", new LinkedHashMap<String, Object>());
            return new Answer(SG_BAD_PARAM, Json.write(m));
        }
        for (Object line : lines) {
            logUpdateLines.add(line instanceof String ? (String) line : Json.write(line));
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("count", lines.size());
        m.put("errno", OK);
        m.put("errmsg", "");
        m.put("status", OK);
        m.put("message", "");
        m.put("lang", "");
        m.put("info", info);
        m.put("data", info);
        return new Answer(OK, Json.write(m));
    }

    private SgAccount newSgAccount(String username) {
        SgAccount a = new SgAccount(String.valueOf(nextSgUid++), username);
        if (username == null) {
            a.username = a.uid;
        }
        sgAccounts.put(a.uid, a);
        return a;
    }

    private String newSgToken(SgAccount a) {
        String token = randomHex(16);
        sgTokens.put(token, a.uid);
        return token;
    }

    private SgAccount findSgUser(String usernameOrMobile) {
        if (usernameOrMobile == null || usernameOrMobile.isEmpty()) {
            return null;
        }
        for (SgAccount a : sgAccounts.values()) {
            if (usernameOrMobile.equals(a.username)) {
                return a;
            }
        }
        for (SgAccount a : sgAccounts.values()) {
            if (usernameOrMobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** The user fields SGUser.update reads. */
    private static Map<String, Object> sgUser(SgAccount a, String meSso) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", a.uid);
        m.put("username", a.username);
        m.put("mobile", a.mobile);
        m.put("me_sso", meSso);
        m.put("amount", number(a.balance));
        m.put("is_trial", a.trial ? "1" : "0");
        return m;
    }

    private boolean codeMatches(String mobile, String code) {
        String sent = sentCodes.get(mobile);
        return sent != null && sent.equals(code.trim());
    }

    private Order findOrder(String orderId) {
        if (orderId == null || orderId.isEmpty()) {
            return null;
        }
        Order order = orders.get(orderId);
        if (order != null) {
            return order;
        }
        for (Order o : orders.values()) {
            if (orderId.equals(o.gameOrderId)) {
                return o;
            }
        }
        return null;
    }

    // ================================================================ helpers

    private static boolean matches(Received r, String endpoint) {
        if (endpoint == null || endpoint.isEmpty()) {
            return true;
        }
        String e = endpoint.startsWith("/") ? endpoint : "/" + endpoint;
        return r.path.endsWith(e) || r.name.equals(endpoint);
    }

    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String firstOf(Map<String, Object> object, String... keys) {
        for (String key : keys) {
            String v = Json.str(object, key);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    static int parseInt(String s, int fallback) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Lower-case hex MD5 of a UTF-8 string, as the SDK's md5 helpers write it (compared case-insensitively). */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ENGLISH).startsWith("multipart/")) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String t = part.trim();
            if (t.toLowerCase(Locale.ENGLISH).startsWith("boundary=")) {
                String b = t.substring("boundary=".length()).trim();
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    /**
     * Reads a multipart body as the SDK's clients write it: parts separated by "--boundary", each
     * "Content-Disposition: form-data; name=\"key\"" + blank line + value, with no closing "--boundary--"
     * (a standard body, e.g. from curl -F, reads too). Nested-bundle keys written as "\"parent[key]" lose the quote.
     */
    private static void parseMultipart(String body, String boundary, Map<String, String> params) {
        for (String part : body.split(java.util.regex.Pattern.quote("--" + boundary), -1)) {
            if (part.startsWith("\r\n")) {
                part = part.substring(2);
            } else if (part.startsWith("\n")) {
                part = part.substring(1);
            }
            int headerEnd = part.indexOf("\r\n\r\n");
            int sepLen = 4;
            if (headerEnd < 0) {
                headerEnd = part.indexOf("\n\n");
                sepLen = 2;
            }
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0 || !headers.toLowerCase(Locale.ENGLISH).contains("content-disposition")) {
                continue;
            }
            String rest = headers.substring(nameAt + 6);
            int lineEnd = rest.indexOf('\n');
            String line = lineEnd >= 0 ? rest.substring(0, lineEnd).trim() : rest.trim();
            int close = line.indexOf("\"; ");
            String name = close >= 0 ? line.substring(0, close) : (line.endsWith("\"") ? line.substring(0, line.length() - 1) : line);
            if (name.startsWith("\"")) {
                name = name.substring(1);
            }
            String value = part.substring(headerEnd + sepLen);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            } else if (value.endsWith("\n")) {
                value = value.substring(0, value.length() - 1);
            }
            params.put(name, value);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Reads a log line "func=x&key=value&..." (values url-encoded, or not, as SGUpdateLogPost writes them). */
    private static Map<String, String> parseLogLine(String line) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        parseUrlEncoded(line, m);
        return m;
    }

    @Override
    public String toString() {
        return "PelriTecGameServer[" + baseUrl() + "]";
    }
}
