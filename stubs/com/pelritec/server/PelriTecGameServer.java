// Stand-in for the PelriTec and SG game servers (not reachable): a plain HTTP server on loopback, see below.
package com.pelritec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The game server stand-in.
 *
 * <p>It stands for the PelriTec and SG game servers, which are not reachable (their addresses were hidden in a
 * native library). It is a plain JDK HTTP server on loopback that keeps accounts, tokens, orders and sent phone
 * codes in memory, and answers each endpoint the SDK calls with the fields the SDK reads, computed from the
 * request, plus the error codes the SDK branches on. The SDK finds it through the system property
 * {@code pelritec.server}, read by {@code PelriTecNativeMethod.getServerUrl()}.
 * <ul>
 * <li>PelriTec: {@code user/login|logout|checkLogin|visitor|Oauth|bindThirdOauth},
 *     {@code pay/payChannels|createOrder|gNotify}; answers {@code {"errno":1000,"errmsg":"","data":{..}}}, as does
 *     {@code sg/<location>/logUpdate} (SGUpdateLogPost reads errno).</li>
 * <li>SG: {@code sg/<location>/<name>}, each SGCore, SGDataCenter and SGGameProxy URL; answers
 *     {@code {"status":1000,"message":"","lang":"","info":{..}}} (info always present).</li>
 * </ul>
 * Requests are multipart forms as the SDK's HTTP clients write them (SGUpdateLogPost: url-encoded). Tests:
 * {@link #start(int)} with port 0 and {@link #baseUrl()}; standalone: {@code java com.pelritec.server.PelriTecGameServer
 * [port]} (default 18686).
 */
public final class PelriTecGameServer {

    private static final int OK = 1000;
    // PelriTec error codes (meanings per endpoint at the endpoints)
    private static final int PT_BAD_PARAM = 1001, PT_1002 = 1002, PT_1003 = 1003, PT_1004 = 1004, PT_1005 = 1005,
            PT_1006 = 1006, PT_1007 = 1007;
    // SG error codes
    private static final int SG_BAD_PARAM = 100201, SG_USER_EXISTS = 100202, SG_NO_USER = 100203,
            SG_WRONG_PASSWORD = 100204, SG_BAD_TOKEN = 100205, SG_WRONG_CODE = 100206, SG_MOBILE_TAKEN = 100207,
            SG_NOT_TRIAL = 100208, SG_OAUTH_TAKEN = 100209, SG_LOW_BALANCE = 130101, SG_NO_ORDER = 130102,
            SG_ORDER_PAID = 130103;

    /** A request the server answered. */
    public static final class Received {
        final String path;
        final Map<String, String> params;
        /** The errno/status answered. */
        public final int code;

        Received(String path, Map<String, String> params, int code) {
            this.path = path;
            this.params = params;
            this.code = code;
        }

        public String param(String key) {
            return params.getOrDefault(key, "");
        }
    }

    /** One pay channel of the payChannels answer. */
    public static final class PayChannel {
        final String name, payChannel, childChannel;
        final boolean status;

        private PayChannel(String name, String payChannel, String childChannel, boolean status) {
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
    }

    /** A PelriTec account. */
    public static final class Account {
        public final String uid;
        String uname;
        String passwordMd5 = "";
        boolean trial;
        /** Bound third-party accounts: channel -> third-party uid. */
        public final Map<String, String> channels = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        Account(String uid) {
            this.uid = uid;
            this.uname = uid;
        }
    }

    /** An SG account. */
    public static final class SgAccount {
        final String uid;
        public String username;
        String passwordMd5 = "";
        String mobile = "";
        boolean trial;
        /** Game coins. */
        double balance;
        /** Bound third-party accounts (otherBind): channelId -> third-party uid. */
        public final Map<String, String> channels = new LinkedHashMap<String, String>();

        SgAccount(String uid) {
            this.uid = uid;
            this.username = uid;
        }
    }

    /** An order made by pay/createOrder. */
    public static final class Order {
        public static final String CREATED = "created", PAID = "paid", CANCELLED = "cancelled";

        public final String orderId, goodsId, notifyUrl, ext, serverId;
        public final int amount;
        public volatile String status = CREATED;

        Order(String orderId, Map<String, String> p) {
            this.orderId = orderId;
            this.goodsId = get(p, "goodsId");
            this.amount = (int) Math.round(number(get(p, "amount")));
            this.notifyUrl = get(p, "notify");
            this.ext = get(p, "ext");
            this.serverId = get(p, "serverId");
        }
    }

    /** An error answer: thrown by an endpoint (or the checks it calls), answered by {@link #handle}. */
    private static final class Refused extends RuntimeException {
        final int code;
        final Map<String, Object> info;

        Refused(int code, String message) {
            this(code, message, null);
        }

        Refused(int code, String message, Map<String, Object> info) {
            super(message);
            this.code = code;
            this.info = info;
        }
    }

    // ================================================================ state

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Map<String, String>, Map<String, Object>>> endpoints = new HashMap<>();
    private final List<Received> received = new ArrayList<Received>();

    private int nextPtUid = 100001;
    private final Map<String, Account> ptAccounts = new LinkedHashMap<String, Account>();          // uid ->
    private final Map<String, String> ptTokens = new HashMap<String, String>();                    // token -> uid
    private final Map<String, String> ptGuestByDevice = new HashMap<String, String>();             // deviceId -> uid
    private final Map<String, String> ptBindings = new HashMap<String, String>();                  // channel:openid -> uid

    private int nextSgUid = 500001;
    private final Map<String, SgAccount> sgAccounts = new LinkedHashMap<String, SgAccount>();      // uid ->
    private final Map<String, String> sgTokens = new HashMap<String, String>();                    // me_sso -> uid
    private final Map<String, String> sgTrialByDevice = new HashMap<String, String>();             // deviceId -> uid
    private final Map<String, String> sgBindings = new HashMap<String, String>();                  // channelId:openid -> uid
    private final Map<String, String> sentCodes = new HashMap<String, String>();                   // mobile -> code
    private final List<Map<String, Object>> invites = new ArrayList<Map<String, Object>>();

    private int nextOrder = 1;
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();

    private final List<Map<String, String>> uploadedLogs = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> logUpdates = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> onlineTimeReports = new ArrayList<Map<String, String>>();

    // answers the tests set
    private final Map<String, Integer> refusals = new HashMap<String, Integer>();              // endpoint -> code of its next answer
    private String announcement;   // null: computed from the request
    private String display = "0";
    private String supportMsg;     // null: computed from the request
    private String prohibit = "";
    private List<PayChannel> payChannels = Collections.singletonList(PayChannel.google());
    private String certification = "2";
    private String payable = "1";
    private String coinName = "GameCoin";
    private double moneyToCoinRetio = 10.0;
    private double giftCoinRetio = 0.0;

    private PelriTecGameServer(int port) throws IOException {
        endpoints.put("user/login", this::ptLogin);
        endpoints.put("user/logout", this::ptLogout);
        endpoints.put("user/checkLogin", p -> ptUser(ptUserOf(p), get(p, "token"), false));
        endpoints.put("user/visitor", this::ptVisitor);
        endpoints.put("user/Oauth", this::ptOauth);
        endpoints.put("user/bindThirdOauth", this::ptBindThirdOauth);
        endpoints.put("pay/payChannels", this::ptPayChannels);
        endpoints.put("pay/createOrder", this::ptCreateOrder);
        endpoints.put("pay/gNotify", this::ptGNotify);
        endpoints.put("sg/login", this::sgLogin);
        endpoints.put("sg/regist", this::sgRegist);
        endpoints.put("sg/try", this::sgTry);
        endpoints.put("sg/fastSign", this::sgFastSign);
        endpoints.put("sg/bind", this::sgBind);
        endpoints.put("sg/initServer", this::sgInitServer);
        endpoints.put("sg/oauthToken", this::sgOauthToken);
        endpoints.put("sg/getInviter", this::sgGetInviter);
        endpoints.put("sg/inviteFriend", this::sgInviteFriend);
        endpoints.put("sg/otherBind", this::sgOtherBind);
        endpoints.put("sg/recharge", this::sgRecharge);
        endpoints.put("sg/pay", this::sgPay);
        endpoints.put("sg/mobileBind", this::sgMobileBind);
        endpoints.put("sg/sendAuthCode", this::sgSendAuthCode);
        endpoints.put("sg/resetPwdByOld", this::sgResetPwdByOld);
        endpoints.put("sg/checkAuthCode", this::sgCheckAuthCode);
        endpoints.put("sg/resetPwdByCode", this::sgResetPwdByCode);
        endpoints.put("sg/orderInfo", this::sgOrderInfo);
        endpoints.put("sg/userInfo", p -> map("amount", number(sgUserOf(p).balance)));
        endpoints.put("sg/logActive", p -> null);
        endpoints.put("sg/cancelOrder", this::sgCancelOrder);
        endpoints.put("sg/getLoginMsg", this::sgGetLoginMsg);
        endpoints.put("sg/reportOnlineTime", this::sgReportOnlineTime);
        endpoints.put("sg/uploadLog", p -> logLines(p, uploadedLogs, SG_BAD_PARAM));
        endpoints.put("sg/logUpdate", p -> logLines(p, logUpdates, PT_BAD_PARAM));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pelritec-game-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a stand-in on 127.0.0.1; port 0 for any free port. */
    public static PelriTecGameServer start(int port) throws IOException {
        return new PelriTecGameServer(port);
    }

    /** {@code http://127.0.0.1:<port>/}: the value for the server setting (system property pelritec.server). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Runs the stand-in until the process is stopped: {@code [port]} (default 18686). */
    public static void main(String[] args) throws Exception {
        PelriTecGameServer server = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : 18686);
        System.out.println("PelriTec game server stand-in listening on " + server.baseUrl()
                + " (run the SDK with -Dpelritec.server=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    // ================================================================ hooks for tests

    /** The requests to one endpoint, by a path suffix: "gNotify", "regist", "sg/osea/regist". */
    public synchronized List<Received> requests(String endpoint) {
        return received.stream().filter(r -> r.path.endsWith("/" + endpoint)).collect(Collectors.toList());
    }

    /** The last request to an endpoint (see {@link #requests(String)}), or null. */
    public synchronized Received lastRequest(String endpoint) {
        List<Received> list = requests(endpoint);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized void clearRequests() {
        received.clear();
    }

    /** The log lines posted to sg/../uploadLog whose func is the given one, each read as its url-encoded fields. */
    public synchronized List<Map<String, String>> uploadedLogs(String func) {
        return uploadedLogs.stream().filter(m -> func.equals(m.get("func")))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /** The lines posted to sg/../logUpdate (SGUpdateLogPost), read as fields (func=logUpdateStart, ...). */
    public synchronized List<Map<String, String>> logUpdates() {
        return new ArrayList<Map<String, String>>(logUpdates);
    }

    /** The online-time reports (reportOnlineTime's data object: game, uid, duration, ...). */
    public synchronized List<Map<String, String>> onlineTimeReports() {
        return new ArrayList<Map<String, String>>(onlineTimeReports);
    }

    /** The last phone code sent to a mobile by sendAuthCode, or null. */
    public synchronized String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** A PelriTec order by its orderId, or null. */
    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    /** A PelriTec account by uid or uname, or null. */
    public synchronized Account account(String uidOrUname) {
        Account a = ptAccounts.get(uidOrUname);
        return a != null ? a : byUname(uidOrUname);
    }

    /** The PelriTec account a token belongs to, or null (also after logout). */
    public synchronized Account accountByToken(String token) {
        return ptAccounts.get(ptTokens.get(token));
    }

    /** The PelriTec guest account of a device, or null. */
    public synchronized Account guestAccount(String deviceId) {
        return ptAccounts.get(ptGuestByDevice.get(deviceId));
    }

    /** Adds a PelriTec account that user/login accepts (the client sends md5(password)). */
    public synchronized Account addAccount(String uname, String password) {
        Account a = newPtAccount();
        a.uname = uname;
        a.passwordMd5 = md5(password);
        return a;
    }

    /** An SG account by user name or mobile, or null. */
    public synchronized SgAccount sgAccount(String usernameOrMobile) {
        return findSgUser(usernameOrMobile);
    }

    /** The SG account a me_sso token belongs to, or null. */
    public synchronized SgAccount sgAccountByToken(String meSso) {
        return sgAccounts.get(sgTokens.get(meSso));
    }

    /** Sets the game-coin balance (that sg/../pay spends) of an SG account, by user name or mobile. */
    public synchronized void setSgBalance(String usernameOrMobile, double balance) {
        findSgUser(usernameOrMobile).balance = balance;
    }

    /** getLoginMsg's announcement and display ("1" when shown). A null announcement is computed from the request. */
    public synchronized void setNotice(String announcement, boolean display) {
        this.announcement = announcement;
        this.display = display ? "1" : "0";
    }

    /** getLoginMsg's supportMsg (customer service text; null: computed from the request). */
    public synchronized void setSupportMsg(String supportMsg) {
        this.supportMsg = supportMsg;
    }

    /** getLoginMsg's prohibit text. */
    public synchronized void setProhibit(String prohibit) {
        this.prohibit = prohibit;
    }

    /** The next request to an endpoint ("user/checkLogin", "pay/createOrder") is refused with code. */
    public synchronized void refuseNext(String endpoint, int code) {
        refusals.put(endpoint, code);
    }

    /** The channels pay/payChannels offers (default: one, {@link PayChannel#google()}). */
    public synchronized void setPayChannels(PayChannel... channels) {
        this.payChannels = Arrays.asList(channels);
    }

    /** payChannels' certification ("0" not certified, "1" minor, "2" adult). Default "2". */
    public synchronized void setCertification(String certification) {
        this.certification = certification;
    }

    /** payChannels' payable ("0" refused, "1" allowed). Default "1". */
    public synchronized void setPayable(String payable) {
        this.payable = payable;
    }

    /** initServer's coinName, moneyToCoinRetio and giftCoinRetio (defaults GameCoin, 10, 0). */
    public synchronized void setCoin(String coinName, double moneyToCoinRetio, double giftCoinRetio) {
        this.coinName = coinName;
        this.moneyToCoinRetio = moneyToCoinRetio;
        this.giftCoinRetio = giftCoinRetio;
    }

    // ================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int httpStatus = 200;
        String answer;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<String, String>();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            int boundary = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (boundary >= 0) {
                parseMultipart(body, contentType.substring(boundary + 9).trim(), params);
            } else {
                parseUrlEncoded(body, params);
            }
            // <group>/<name>, the group of sg/<location>/<name> being "sg"
            String[] s = path.split("/", -1);
            int n = s.length;
            boolean sg = n >= 3 && "sg".equals(s[n - 3]);
            String name = s[n - 1];
            String key = n < 2 ? null : (sg ? "sg" : s[n - 2]) + "/" + name;
            Function<Map<String, String>, Map<String, Object>> endpoint = key == null ? null : endpoints.get(key);

            synchronized (this) {
                int code = OK;
                String message = "";
                Map<String, Object> data;
                if (endpoint == null) {
                    httpStatus = code = 404;
                    message = "no such endpoint: " + path;
                    data = null;
                } else {
                    try {
                        Integer refused = refusals.remove(key);
                        if (refused != null) {
                            throw new Refused(refused, "refused");
                        }
                        data = endpoint.apply(params);
                    } catch (Refused r) {
                        code = r.code;
                        message = r.getMessage();
                        data = r.info;
                    }
                }
                Object d = data == null ? map() : data;
                answer = Json.write(sg && !"logUpdate".equals(name)
                        ? map("status", code, "message", message, "lang", "", "info", d)
                        : map("errno", code, "errmsg", message, "data", d));
                received.add(new Received(path, params, code));
            }
        } catch (Throwable t) {
            httpStatus = 500;
            answer = Json.write(map("errno", 500, "errmsg", String.valueOf(t), "status", 500, "message", "server error"));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    // ================================================================ checks several endpoints share

    /** A request field that must not be empty, else the code. */
    private static String need(Map<String, String> p, String key, int code) {
        String v = get(p, key);
        if (v.isEmpty()) {
            throw new Refused(code, key + " is required");
        }
        return v;
    }

    /** A request field that must be a JSON object, else the code. */
    private static Map<String, Object> needObject(Map<String, String> p, String key, int code) {
        Map<String, Object> m = Json.parseObject(get(p, key));
        if (m == null) {
            throw new Refused(code, key + " is missing or is not a JSON object");
        }
        return m;
    }

    /** The PelriTec account of the request's token, else 1004. */
    private Account ptUserOf(Map<String, String> p) {
        Account a = accountByToken(get(p, "token"));
        if (a == null) {
            throw new Refused(PT_1004, "token is invalid, please log in again");
        }
        return a;
    }

    /** The SG account of the request's me_sso, else 100205. */
    private SgAccount sgUserOf(Map<String, String> p) {
        SgAccount a = sgAccountByToken(get(p, "me_sso"));
        if (a == null) {
            throw new Refused(SG_BAD_TOKEN, "me_sso is invalid");
        }
        return a;
    }

    /** The request's authCode must be the code last sent to the mobile, else 100206. */
    private void checkCode(String mobile, Map<String, String> p) {
        String sent = sentCodes.get(mobile);
        if (sent == null || !sent.equals(get(p, "authCode"))) {
            throw new Refused(SG_WRONG_CODE, "wrong code");
        }
    }

    /** The order named by the request's orderId: 100201 none given, 130102 unknown. */
    private Order knownOrder(Map<String, String> p) {
        String orderId = need(p, "orderId", SG_BAD_PARAM);
        Order order = orders.get(orderId);
        if (order == null) {
            throw new Refused(SG_NO_ORDER, "order " + orderId + " does not exist");
        }
        return order;
    }

    // ================================================================ PelriTec API

    /** uname + password (md5): 1001 missing, 1002 no such user, 1003 wrong password. */
    private Map<String, Object> ptLogin(Map<String, String> p) {
        String uname = need(p, "uname", PT_BAD_PARAM);
        String password = need(p, "password", PT_BAD_PARAM);
        Account a = byUname(uname);
        if (a == null) {
            throw new Refused(PT_1002, "user " + uname + " does not exist");
        }
        if (!a.passwordMd5.equalsIgnoreCase(password)) {
            throw new Refused(PT_1003, "wrong password");
        }
        return ptUser(a, newToken(ptTokens, a.uid), false);
    }

    /** token: invalidated; 1004 when missing or unknown. Answers empty data, so the client drops its user. */
    private Map<String, Object> ptLogout(Map<String, String> p) {
        if (ptTokens.remove(get(p, "token")) == null) {
            throw new Refused(PT_1004, "token is invalid");
        }
        return null;
    }

    /** deviceId -> the device's guest account (made on first call, flag 1); 1001 no deviceId, 1006 the guest account is bound to a third party. */
    private Map<String, Object> ptVisitor(Map<String, String> p) {
        String deviceId = need(p, "deviceId", PT_BAD_PARAM);
        Account a = guestAccount(deviceId);
        boolean isNew = a == null;
        if (isNew) {
            a = newPtAccount();
            a.uname = "ly" + a.uid;
            a.trial = true;
            ptGuestByDevice.put(deviceId, a.uid);
        } else if (!a.channels.isEmpty()) {
            throw new Refused(PT_1006, "this device's guest account is bound to " + a.channels.keySet()
                    + ", please log in with it");
        }
        return ptUser(a, newToken(ptTokens, a.uid), isNew);
    }

    /**
     * The third-party login's data {channel, channelParam:{uid, token}, token}: {channel, uid, PelriTec token};
     * 1001 unreadable, 1002 channel not google/facebook, 1003 no uid, 1004 no third-party token.
     */
    private static String[] oauthData(Map<String, String> p) {
        Map<String, Object> data = needObject(p, "data", PT_BAD_PARAM);
        String channel = Json.str(data, "channel").toLowerCase(Locale.ENGLISH);
        if (!channel.equals("google") && !channel.equals("facebook")) {
            throw new Refused(PT_1002, "channel '" + channel + "' is not supported");
        }
        Map<String, Object> cp = Json.parseObject(Json.str(data, "channelParam"));
        String openId = Json.str(cp, "uid");
        if (openId.isEmpty()) {
            throw new Refused(PT_1003, "the " + channel + " uid is missing");
        }
        if (Json.str(cp, "token").isEmpty()) {
            throw new Refused(PT_1004, "the " + channel + " token is missing");
        }
        return new String[] {channel, openId, Json.str(data, "token")};
    }

    /** Third-party login (data JSON): the account bound to channel+uid, made when new (flag 1); 1001-1004 (see oauthData). */
    private Map<String, Object> ptOauth(Map<String, String> p) {
        String[] d = oauthData(p);
        Account a = ptAccounts.get(ptBindings.get(d[0] + ":" + d[1]));
        boolean isNew = a == null;
        if (isNew) {
            a = newPtAccount();
            a.uname = d[0] + "_" + d[1];
            a.channels.put(d[0], d[1]);
            ptBindings.put(d[0] + ":" + d[1], a.uid);
        }
        return ptUser(a, newToken(ptTokens, a.uid), isNew);
    }

    /** Binds channel+uid to the token's account; 1001-1004 (see oauthData), 1005 not logged in, 1006 bound to another account, 1007 this account has another account of that channel. */
    private Map<String, Object> ptBindThirdOauth(Map<String, String> p) {
        String[] d = oauthData(p);
        Account a = accountByToken(d[2]);
        if (a == null) {
            throw new Refused(PT_1005, "not logged in (token is invalid)");
        }
        String owner = ptBindings.get(d[0] + ":" + d[1]);
        if (owner != null && !owner.equals(a.uid)) {
            throw new Refused(PT_1006, "this " + d[0] + " account is already bound to another account");
        }
        String mine = a.channels.get(d[0]);
        if (mine != null && !mine.equals(d[1])) {
            throw new Refused(PT_1007, "this account is already bound to another " + d[0] + " account");
        }
        a.channels.put(d[0], d[1]);
        a.trial = false;
        ptBindings.put(d[0] + ":" + d[1], a.uid);
        return ptUser(a, d[2], false);
    }

    /** token -> payChannels[name, payChannel, childChannel, status], certification, payable; 1004 bad token. */
    private Map<String, Object> ptPayChannels(Map<String, String> p) {
        ptUserOf(p);
        List<Object> list = new ArrayList<Object>();
        for (PayChannel c : payChannels) {
            list.add(map("name", c.name, "payChannel", c.payChannel, "childChannel", c.childChannel, "status", c.status));
        }
        return map("payChannels", list, "certification", certification, "payable", payable);
    }

    /** token + order fields -> orderId, payParam; 1004 bad token, 1001 no amount / notify URL, 1002 pay channel not offered. */
    private Map<String, Object> ptCreateOrder(Map<String, String> p) {
        ptUserOf(p);
        if (Math.round(number(get(p, "amount"))) <= 0) {
            throw new Refused(PT_BAD_PARAM, "amount must be a positive number");
        }
        need(p, "notify", PT_BAD_PARAM);
        String channel = get(p, "payChannel");
        if (payChannels.stream().noneMatch(c -> c.status && c.payChannel.equalsIgnoreCase(channel))) {
            throw new Refused(PT_1002, "pay channel '" + channel + "' is not offered");
        }
        Order order = new Order(
                String.format(Locale.ENGLISH, "PT%d%05d", System.currentTimeMillis() / 1000L, nextOrder++), p);
        orders.put(order.orderId, order);
        return map("orderId", order.orderId,
                "payParam", Json.write(map("orderId", order.orderId, "goodsId", order.goodsId, "amount", order.amount)));
    }

    /** Google purchase report: pelritec = {orderid, ...}. A known order: 1000 (paid); 1001 unreadable, 1002 unknown order, 1003 gSku is not the order's goods, 1004 order cancelled. */
    private Map<String, Object> ptGNotify(Map<String, String> p) {
        String orderId = Json.str(Json.parseObject(get(p, "pelritec")), "orderid");
        if (orderId.isEmpty()) {
            throw new Refused(PT_BAD_PARAM, "pelritec (the order payload) is missing or has no orderid");
        }
        Order order = orders.get(orderId);
        if (order == null) {
            throw new Refused(PT_1002, "order " + orderId + " does not exist");
        }
        String sku = get(p, "gSku");
        if (!sku.isEmpty() && !order.goodsId.isEmpty() && !sku.equals(order.goodsId)) {
            throw new Refused(PT_1003, "purchased goods " + sku + " are not the order's goods " + order.goodsId);
        }
        if (Order.CANCELLED.equals(order.status)) {
            throw new Refused(PT_1004, "order " + orderId + " was cancelled");
        }
        order.status = Order.PAID;
        return null;
    }

    private Account newPtAccount() {
        Account a = new Account(String.valueOf(nextPtUid++));
        ptAccounts.put(a.uid, a);
        return a;
    }

    private Account byUname(String uname) {
        return first(ptAccounts.values(), a -> a.uname.equals(uname));
    }

    /** The user fields PelriTecUser.update reads (no endpoint here sets a mobile, identity or balance). */
    private static Map<String, Object> ptUser(Account a, String token, boolean isNew) {
        Map<String, Object> m = map("uid", a.uid, "uname", a.uname, "mobile", "", "flag", isNew ? "1" : "0",
                "token", token, "identify", "0", "balance", "0", "is_trial", a.trial ? "1" : "0");
        synchronized (a.channels) {
            if (!a.channels.isEmpty()) {
                // left out when none: PelriTecUser then records ["null"], which the bind screen expects
                m.put("channel", new ArrayList<Object>(a.channels.keySet()));
            }
        }
        return m;
    }

    // ================================================================ SG API

    /** username (or mobile) + password (md5) -> the user; 100201, 100203 no such user, 100204 wrong password. */
    private Map<String, Object> sgLogin(Map<String, String> p) {
        String username = need(p, "username", SG_BAD_PARAM);
        String password = need(p, "password", SG_BAD_PARAM);
        SgAccount a = findSgUser(username);
        if (a == null) {
            throw new Refused(SG_NO_USER, "user " + username + " does not exist");
        }
        if (!a.passwordMd5.equalsIgnoreCase(password)) {
            throw new Refused(SG_WRONG_PASSWORD, "wrong password");
        }
        return sgUser(a);
    }

    /** username or mobile + password -> the new user (as login); 100201, 100202 name taken, 100207 mobile taken. */
    private Map<String, Object> sgRegist(Map<String, String> p) {
        String username = get(p, "username");
        String mobile = get(p, "mobile");
        String password = need(p, "password", SG_BAD_PARAM);
        if (username.isEmpty() && mobile.isEmpty()) {
            throw new Refused(SG_BAD_PARAM, "username or mobile is required");
        }
        if (findSgUser(username) != null) {
            throw new Refused(SG_USER_EXISTS, "user " + username + " already exists");
        }
        if (findSgUser(mobile) != null) {
            throw new Refused(SG_MOBILE_TAKEN, "mobile " + mobile + " is already registered");
        }
        SgAccount a = newSgAccount();
        a.username = username.isEmpty() ? mobile : username;
        a.mobile = mobile;
        a.passwordMd5 = password;
        return sgUser(a);
    }

    /** deviceId -> the device's trial account's username and password (md5), made when the device has none; 100201. */
    private Map<String, Object> sgTry(Map<String, String> p) {
        String deviceId = need(p, "deviceId", SG_BAD_PARAM);
        SgAccount a = sgAccounts.get(sgTrialByDevice.get(deviceId));
        if (a == null || !a.trial) {
            a = newSgAccount();
            a.username = "sgtry" + a.uid;
            a.passwordMd5 = randomHex();
            a.trial = true;
            sgTrialByDevice.put(deviceId, a.uid);
        }
        return map("username", a.username, "password", a.passwordMd5);
    }

    /** password -> a new account with a made-up username; 100201. */
    private Map<String, Object> sgFastSign(Map<String, String> p) {
        String password = need(p, "password", SG_BAD_PARAM);
        SgAccount a = newSgAccount();
        a.username = "sg" + a.uid;
        a.passwordMd5 = password;
        return map("username", a.username);
    }

    /** me_sso (trial) + username + password: the trial account gets them; 100205, 100201, 100208 not trial, 100202 name taken. */
    private Map<String, Object> sgBind(Map<String, String> p) {
        SgAccount a = sgUserOf(p);
        String username = need(p, "username", SG_BAD_PARAM);
        String password = need(p, "password", SG_BAD_PARAM);
        if (!a.trial) {
            throw new Refused(SG_NOT_TRIAL, "account " + a.username + " is not a trial account");
        }
        SgAccount other = findSgUser(username);
        if (other != null && other != a) {
            throw new Refused(SG_USER_EXISTS, "user " + username + " already exists");
        }
        a.username = username;
        a.passwordMd5 = password;
        a.trial = false;
        return null;
    }

    /** me_sso + serverId -> productName, serverName, coinName, moneyToCoinRetio, giftCoinRetio; 100205, 100201. */
    private Map<String, Object> sgInitServer(Map<String, String> p) {
        sgUserOf(p);
        String serverId = need(p, "serverId", SG_BAD_PARAM);
        return map("productName", "Game " + get(p, "productId"), "serverName", "Server " + serverId,
                "coinName", coinName, "moneyToCoinRetio", moneyToCoinRetio, "giftCoinRetio", giftCoinRetio);
    }

    /** channelId + channelParam -> oauthId (the JSON's uid, else a hash of the text), oauthName (its name); 100201. */
    private Map<String, Object> sgOauthToken(Map<String, String> p) {
        need(p, "channelId", SG_BAD_PARAM);
        String channelParam = need(p, "channelParam", SG_BAD_PARAM);
        Map<String, Object> cp = Json.parseObject(channelParam);
        String oauthId = Json.str(cp, "uid");
        return map("oauthId", oauthId.isEmpty() ? md5(channelParam).substring(0, 16) : oauthId,
                "oauthName", Json.str(cp, "name"));
    }

    /** me_sso -> userInvites: the invitations (inviteFriend) naming one of this account's third-party uids; 100205. */
    private Map<String, Object> sgGetInviter(Map<String, String> p) {
        SgAccount a = sgUserOf(p);
        List<String> mine = new ArrayList<String>(a.channels.values());
        int at = a.username.lastIndexOf('@');   // third-party accounts made by SGCore.checkSign: oauthId@channel
        if (at > 0) {
            mine.add(a.username.substring(0, at));
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> invite : invites) {
            if (mine.contains(invite.get("channelUid"))) {
                list.add(invite);
            }
        }
        return map("userInvites", list);
    }

    /** me_sso + channelId + invitedChannelUids[i] -> recorded; 100205, 100201. */
    private Map<String, Object> sgInviteFriend(Map<String, String> p) {
        SgAccount a = sgUserOf(p);
        String channelId = need(p, "channelId", SG_BAD_PARAM);
        p.forEach((key, uid) -> {
            if (key.startsWith("invitedChannelUids[") && !uid.isEmpty()) {
                invites.add(map("channelId", channelId, "channelUid", uid, "inviterUid", a.uid,
                        "inviterName", a.username));
            }
        });
        return null;
    }

    /** me_sso + channelId + channelParam (JSON with uid) -> bound; 100205, 100201, 100209 bound to another account. */
    private Map<String, Object> sgOtherBind(Map<String, String> p) {
        SgAccount a = sgUserOf(p);
        String channelId = get(p, "channelId");
        String openId = Json.str(Json.parseObject(get(p, "channelParam")), "uid");
        if (channelId.isEmpty() || openId.isEmpty()) {
            throw new Refused(SG_BAD_PARAM, "channelId and channelParam with a uid are required");
        }
        String owner = sgBindings.putIfAbsent(channelId + ":" + openId, a.uid);
        if (owner != null && !owner.equals(a.uid)) {
            throw new Refused(SG_OAUTH_TAKEN, "this third-party account is bound to another account");
        }
        a.channels.put(channelId, openId);
        return null;
    }

    /** channelId + orderId (+ me_sso to credit coins) -> deleteOrder; a known order is paid; 100201, 130102 unknown order. */
    private Map<String, Object> sgRecharge(Map<String, String> p) {
        Order order;
        try {
            need(p, "channelId", SG_BAD_PARAM);
            order = knownOrder(p);
        } catch (Refused r) {
            throw new Refused(r.code, r.getMessage(), map("deleteOrder", r.code == SG_NO_ORDER ? "1" : "0"));
        }
        if (!Order.PAID.equals(order.status)) {
            order.status = Order.PAID;
            SgAccount a = sgAccountByToken(get(p, "me_sso"));
            if (a != null) {
                a.balance += order.amount * moneyToCoinRetio;
            }
        }
        return map("deleteOrder", "1");
    }

    /** me_sso + amount (game coins) -> spent, amount = balance left; 130101 with amount = balance when too low; 100205, 100201. */
    private Map<String, Object> sgPay(Map<String, String> p) {
        SgAccount a = sgUserOf(p);
        double amount = number(get(p, "amount"));
        if (!(amount > 0)) {
            throw new Refused(SG_BAD_PARAM, "amount must be a positive number");
        }
        if (a.balance < amount) {
            throw new Refused(SG_LOW_BALANCE, "balance " + number(a.balance) + " is lower than " + number(amount),
                    map("amount", number(a.balance)));
        }
        a.balance -= amount;
        return map("amount", number(a.balance));
    }

    /** me_sso + mobile + authCode -> mobile bound; 100205, 100201, 100206 wrong code, 100207 mobile taken. */
    private Map<String, Object> sgMobileBind(Map<String, String> p) {
        SgAccount a = sgUserOf(p);
        String mobile = need(p, "mobile", SG_BAD_PARAM);
        checkCode(mobile, p);
        SgAccount other = findSgUser(mobile);
        if (other != null && other != a) {
            throw new Refused(SG_MOBILE_TAKEN, "mobile " + mobile + " is bound to another account");
        }
        a.mobile = mobile;
        sentCodes.remove(mobile);
        return null;
    }

    /** mobile + authType (1 needs me_sso) -> a 6-digit code is "sent" (tests read it with sentCode); 100201, 100205. */
    private Map<String, Object> sgSendAuthCode(Map<String, String> p) {
        String mobile = need(p, "mobile", SG_BAD_PARAM);
        if ("1".equals(get(p, "authType"))) {
            sgUserOf(p);
        }
        sentCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        return null;
    }

    /** me_sso + password + newPassword (md5) -> changed; 100205, 100201, 100204 wrong password. */
    private Map<String, Object> sgResetPwdByOld(Map<String, String> p) {
        SgAccount a = sgUserOf(p);
        String password = need(p, "password", SG_BAD_PARAM);
        String newPassword = need(p, "newPassword", SG_BAD_PARAM);
        if (!a.passwordMd5.equalsIgnoreCase(password)) {
            throw new Refused(SG_WRONG_PASSWORD, "wrong password");
        }
        a.passwordMd5 = newPassword;
        return null;
    }

    /** mobile + authCode -> checked; 100201, 100206 wrong code. */
    private Map<String, Object> sgCheckAuthCode(Map<String, String> p) {
        String mobile = need(p, "mobile", SG_BAD_PARAM);
        need(p, "authCode", SG_BAD_PARAM);
        checkCode(mobile, p);
        return null;
    }

    /** mobile + authCode + newPassword (md5) -> the mobile's account gets it; 100201, 100206 wrong code, 100203 no account has the mobile. */
    private Map<String, Object> sgResetPwdByCode(Map<String, String> p) {
        String mobile = need(p, "mobile", SG_BAD_PARAM);
        need(p, "authCode", SG_BAD_PARAM);
        String newPassword = need(p, "newPassword", SG_BAD_PARAM);
        checkCode(mobile, p);
        SgAccount a = first(sgAccounts.values(), b -> mobile.equals(b.mobile));
        if (a == null) {
            throw new Refused(SG_NO_USER, "no account has mobile " + mobile);
        }
        a.passwordMd5 = newPassword;
        sentCodes.remove(mobile);
        return null;
    }

    /** orderId -> status ("0" created, "1" paid, "2" cancelled), errorMessage; 100201, 130102 unknown order. */
    private Map<String, Object> sgOrderInfo(Map<String, String> p) {
        Order order = knownOrder(p);
        boolean cancelled = Order.CANCELLED.equals(order.status);
        return map("status", Order.PAID.equals(order.status) ? "1" : cancelled ? "2" : "0",
                "errorMessage", cancelled ? "order was cancelled" : "");
    }

    /** orderId -> cancelled; 100201, 130102 unknown order, 130103 already paid. */
    private Map<String, Object> sgCancelOrder(Map<String, String> p) {
        Order order = knownOrder(p);
        if (Order.PAID.equals(order.status)) {
            throw new Refused(SG_ORDER_PAID, "order " + order.orderId + " is already paid");
        }
        order.status = Order.CANCELLED;
        return null;
    }

    /** data = {game, platform, osType, adChannelId} -> announcement, display, supportMsg, wechatMsg, ext1-3, prohibit; 100201. */
    private Map<String, Object> sgGetLoginMsg(Map<String, String> p) {
        Map<String, Object> data = needObject(p, "data", SG_BAD_PARAM);
        String game = Json.str(data, "game");
        return map("announcement", announcement != null ? announcement
                        : "Welcome to game " + game + " (" + Json.str(data, "platform") + ")!",
                "display", display,
                "supportMsg", supportMsg != null ? supportMsg
                        : "Customer service for game " + game + "<br>support@pelritec.example",
                "wechatMsg", "", "ext1", "", "ext2", "", "ext3", "", "prohibit", prohibit);
    }

    /** data = {game, uid, duration, ...} -> recorded; 100201. */
    private Map<String, Object> sgReportOnlineTime(Map<String, String> p) {
        Map<String, Object> data = needObject(p, "data", SG_BAD_PARAM);
        Map<String, String> report = new LinkedHashMap<String, String>();
        for (String key : data.keySet()) {
            report.put(key, Json.str(data, key));
        }
        onlineTimeReports.add(report);
        return null;
    }

    /** uploadLog, logUpdate: data = JSON array of lines "func=x&key=value..." -> recorded, read as fields; the code when unreadable. */
    private static Map<String, Object> logLines(Map<String, String> p, List<Map<String, String>> into, int code) {
        List<Object> lines = Json.parseArray(get(p, "data"));
        if (lines == null) {
            throw new Refused(code, "data is missing or is not a JSON array");
        }
        for (Object line : lines) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            parseUrlEncoded(String.valueOf(line), fields);
            into.add(fields);
        }
        return null;
    }

    private SgAccount newSgAccount() {
        SgAccount a = new SgAccount(String.valueOf(nextSgUid++));
        sgAccounts.put(a.uid, a);
        return a;
    }

    /** The account with this user name, else the one with this mobile, else null. */
    private SgAccount findSgUser(String usernameOrMobile) {
        if (usernameOrMobile == null || usernameOrMobile.isEmpty()) {
            return null;
        }
        SgAccount a = first(sgAccounts.values(), b -> usernameOrMobile.equals(b.username));
        return a != null ? a : first(sgAccounts.values(), b -> usernameOrMobile.equals(b.mobile));
    }

    /** The user fields SGUser.update reads, with a new me_sso. */
    private Map<String, Object> sgUser(SgAccount a) {
        return map("uid", a.uid, "username", a.username, "mobile", a.mobile, "me_sso", newToken(sgTokens, a.uid),
                "amount", number(a.balance), "is_trial", a.trial ? "1" : "0");
    }

    // ================================================================ helpers

    private static <T> T first(Iterable<T> items, Predicate<T> test) {
        for (T item : items) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    private String newToken(Map<String, String> tokens, String uid) {
        String token = randomHex();
        tokens.put(token, uid);
        return token;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** A number field; 0 when it is not one. */
    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private String randomHex() {
        return String.format("%032x", new BigInteger(128, random));
    }

    /** Lower-case hex MD5 of a UTF-8 string, as the SDK's md5 helpers write it (compared case-insensitively). */
    private static String md5(String s) {
        try {
            return String.format("%032x",
                    new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a multipart body as the SDK's clients write it: parts separated by "--boundary", each
     * "Content-Disposition: form-data; name=\"key\"" + blank line + value + CRLF.
     */
    private static void parseMultipart(String body, String boundary, Map<String, String> params) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int name = part.indexOf("name=\"");
            int value = part.indexOf("\r\n\r\n");
            if (name < 0 || value < 0) {
                continue;
            }
            String v = part.substring(value + 4);
            params.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
        }
    }

    /** Reads "key=value&..." (values url-encoded, or not, as SGUpdateLogPost writes its lines). */
    private static void parseUrlEncoded(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(decode(eq >= 0 ? pair.substring(0, eq) : pair), decode(eq >= 0 ? pair.substring(eq + 1) : ""));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
