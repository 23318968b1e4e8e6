// Stand-in for the FennoLor account server, for tests and runs: the endpoints the SDK calls, over
// HTTPS on the loopback interface, with all state in memory. Not the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class AccountServer {
    /** The host name the client sends in its Host header and checks the certificate against. */
    public static final String HOST = "account.fennolor.test";
    private static final String APP_ID = "10001";
    private static final String RET = "retcode", RES = "rescode", PAGE = null;

    /** An account as a test sees it; username is set for a name account, email for an email one. */
    public record Account(String openid, String userid, String token, String username, String email,
                          String cellphone, int usertype, int showtype, String showname,
                          List<String> boundPlatforms) {
    }

    /** A bill; state is "unpaid", "paid" or "cancelled". */
    public record Bill(String billId, String openid, String orderId, String productId, String amount,
                       String currency, String payType, String state, String cancelType) {
        Bill with(String newState, String newCancelType) {
            return new Bill(billId, openid, orderId, productId, amount, currency, payType, newState, newCancelType);
        }
    }

    /**
     * One login identity. plat is "guest", "zloong" (name or email with a password), "facebook" or
     * "googleplay". Accounts with the same userid are bound together.
     */
    private static final class Acc {
        String openid, userid, token, plat, name, md5, uid, cellphone;

        Acc(String plat, String userid) {
            this.plat = plat;
            this.userid = userid;
        }

        boolean isEmail() {
            return plat.equals("zloong") && name.contains("@");
        }

        int usertype() {
            return switch (plat) {
                case "guest" -> 1;
                case "zloong" -> isEmail() ? 4 : 0;
                default -> 0x10;
            };
        }

        int showtype() {
            return switch (plat) {
                case "guest" -> 4;
                case "zloong" -> isEmail() ? 3 : 1;
                case "facebook" -> 6;
                default -> 7;
            };
        }
    }

    /** An error reply: the code, a readable text, and any extra keys. */
    private static final class Fail extends Exception {
        final int code;
        final Object[] extra;

        Fail(int code, String message, Object... extra) {
            super(message);
            this.code = code;
            this.extra = extra;
        }
    }

    private interface Handler {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** codeKey is the key the caller reads its code from; null for an HTML page. */
    private record Route(String codeKey, Handler handler) {
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Crypto crypto;
    private final HttpsServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    // State, guarded by this.
    private final List<Acc> accounts = new ArrayList<>();
    private final Map<String, Acc> guests = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<String> sigs = new HashSet<>(), rands = new HashSet<>();
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private List<String> hiddenPlatforms = List.of();
    private String playPublicKey;
    private int newestVersion;
    private String downloadUrl, packageMd5;
    private boolean badUpdateSignature;
    private long lastId = 10000000;

    private AccountServer(int port) throws Exception {
        crypto = new Crypto(System.getProperty("fennolor.server.keystore", "stubs/server/account-server.p12"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh RSA key pair is made at every start and its private half is dropped, so no
        // purchase signature verifies against this key until setGooglePlayPublicKey installs the
        // public key of the pair that signed it. Google Play signs purchases with the app's own
        // key from the Play Console instead.
        playPublicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());

        on("/api/sig", RET, this::sig);
        on("/api/get_thirdplat_hide", RET, p -> map("thirdplats", hiddenPlatforms));
        on("/api/get_rand_for_captcha", RET, this::rand);
        on("/api/get_rand_for_emailcaptcha", RET, this::rand);
        on("/api/get_sms_captcha", RET, this::captcha);
        on("/api/get_email_captcha", RET, this::captcha);
        on("/api/findpasswd_by_email", RET, this::findPassword);
        on("/api/findpasswd_by_cellphone", RET, this::findPassword);
        on("/api/check_game_update", RET, this::checkUpdate);
        on("/api/cancel_billid_with_openid", RET, this::cancelBill);
        on("/account2/guest_login", RES, this::guestLogin);
        on("/account2/user_register", RES, this::register);
        on("/account2/login_with_passwd", RES, p -> reply(byPassword(p)));
        on("/account2/login_with_token", RES, p -> reply(auth(p)));
        on("/account2/media_user_login", RES, this::mediaLogin);
        on("/account2/bind_new_account", RES, this::bindNewAccount);
        on("/account2/bind_with_passwd", RES, this::bindWithPassword);
        on("/account2/bind_media_account", RES, this::bindMediaAccount);
        on("/account2/get_bind_info", RES, p -> reply(auth(p)));
        on("/account2/unbind_account", RES, this::unbind);
        on("/account2/get_googleplay_billid_with_openid", RET, this::googleBill);
        on("/account2/get_flexion_billid_with_openid", RET, this::flexionBill);
        on("/account2/check_google_receipt_with_openid", RET, this::checkGoogleReceipt);
        on("/account2/check_flexion_receipt_with_openid", RET, p -> paid(payable(p, 10044)));
        on("/usercenter2/getusercenterjsp", PAGE, this::userCenterPage);
        on("/usercenter/getbindjsp", PAGE, this::bindPage);
        on("/agreement", PAGE, p -> page("User agreement",
                "<p>The account server stand-in has no real agreement.</p>" + button("Close", js("agreement.close"))));

        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(crypto.sslContext()));
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts on the loopback interface; port 0 takes any free port. */
    public static AccountServer start(int port) throws Exception {
        AccountServer server = new AccountServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "https://localhost:" + http.getAddress().getPort();
    }

    public String appId() {
        return APP_ID;
    }

    public String appKey() {
        return crypto.appKey;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        AccountServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        // Optionally the newest version the update check offers: versionCode, download URL, package MD5.
        if (args.length > 1) {
            server.setNewestVersion(Integer.parseInt(args[1]), args[2], args[3]);
        }
        System.out.println("Account server stand-in running");
        System.out.println("  url:     " + server.url());
        System.out.println("  host:    " + HOST);
        System.out.println("  app id:  " + server.appId());
        System.out.println("  app key: " + server.appKey());
        if (args.length > 1) {
            System.out.println("  update:  version " + args[1] + " at " + args[2]);
        }
    }

    // ---- Accessors and settings for tests and runs ----

    public synchronized List<Account> accounts() {
        return accounts.stream().map(this::view).toList();
    }

    /** The account with this openid, or with this name, email or cellphone; null if none. */
    public synchronized Account account(String key) {
        Acc a = accounts.stream().filter(x -> x.openid.equals(key)).findFirst().orElse(find(key));
        return a == null ? null : view(a);
    }

    public synchronized String lastCaptcha(String address) {
        return captchas.get(address);
    }

    public synchronized List<Bill> bills() {
        return List.copyOf(bills.values());
    }

    public synchronized Bill bill(String billId) {
        return bills.get(billId);
    }

    /** The third-party platforms the SDK is told to hide (/api/get_thirdplat_hide). */
    public synchronized void setHiddenPlatforms(String... platforms) {
        hiddenPlatforms = List.of(platforms);
    }

    /** The newest game version the update check offers to older installs. */
    public synchronized void setNewestVersion(int version, String downloadUrl, String packageMd5) {
        newestVersion = version;
        this.downloadUrl = downloadUrl;
        this.packageMd5 = packageMd5;
    }

    /** When set, the update check signs something other than what it sends. */
    public synchronized void setBadUpdateSignature(boolean bad) {
        badUpdateSignature = bad;
    }

    /** The Google Play public key (Base64 X.509 RSA) that purchase signatures are checked with. */
    public synchronized void setGooglePlayPublicKey(String base64X509) {
        playPublicKey = base64X509;
    }

    /** The account holding this token gets a new one, so the old token becomes unknown. */
    public synchronized void expireToken(String token) {
        for (Acc a : accounts) {
            if (a.token.equals(token)) {
                a.token = hex(16);
                log("token of " + a.name + " expired");
            }
        }
    }

    /** Forgets every issued signature, so the next request carrying one gets 10038. */
    public synchronized void forgetSignatures() {
        sigs.clear();
    }

    /** Adds a name or email account with this password, as if it had registered. */
    public synchronized void addUser(String name, String password) throws GeneralSecurityException {
        Acc a = add(new Acc("zloong", null));
        a.name = name;
        a.md5 = HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5")
                .digest(password.getBytes(StandardCharsets.UTF_8)));
        log("added " + name);
    }

    /** Gives a name or email account a cellphone, for the retrieval of passwords by SMS. */
    public synchronized void setCellphone(String name, String cellphone) {
        Acc a = find(name);
        if (a == null) {
            throw new IllegalArgumentException("no account " + name);
        }
        a.cellphone = cellphone;
    }

    // ---- HTTP ----

    private void on(String path, String codeKey, Handler handler) {
        routes.put(path, new Route(codeKey, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found");
                return;
            }
            Map<String, String> p = Codec.form(exchange.getRequestURI().getRawQuery());
            p.putAll(Codec.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object reply;
            synchronized (this) {
                reply = call(route, p);
            }
            boolean page = route.codeKey() == null;
            send(exchange, 200, page ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    page ? (String) reply : Codec.json(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private Object call(Route route, Map<String, String> p) throws Exception {
        String codeKey = route.codeKey();
        try {
            if (p.containsKey("appid") && !APP_ID.equals(p.get("appid"))) {
                throw new Fail(10001, "Unknown app id");
            }
            if (p.containsKey("sig") && !sigs.contains(p.get("sig"))) {
                throw new Fail(10038, "The signature is unknown; fetch a new one");
            }
            Object reply = route.handler().handle(p);
            if (codeKey == null) {
                return reply;
            }
            Map<String, Object> out = map(codeKey, "0");
            ((Map<?, ?>) reply).forEach((k, v) -> out.put((String) k, v));
            return out;
        } catch (Fail f) {
            if (codeKey == null) {
                return page("Error", "<p>" + Codec.html(f.getMessage()) + "</p>" + button("Close", js("usercenter.closeUsercenter")));
            }
            Map<String, Object> out = map(codeKey, String.valueOf(f.code), codeKey.equals(RET) ? "errormsg" : "messige", f.getMessage());
            out.putAll(map(f.extra));
            return out;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    // ---- Signature, captchas, passwords ----

    private Object sig(Map<String, String> p) throws Fail {
        if (!APP_ID.equals(p.get("appid")) || !crypto.appKey.equals(p.get("appkey"))) {
            throw new Fail(10001, "Unknown app id or app key");
        }
        return map("sig", issue(sigs), "life", 86400);
    }

    private Object rand(Map<String, String> p) throws Fail {
        boolean used = find(address(p)) != null;
        if ("register".equals(p.get("operation_name")) && used) {
            throw new Fail(10016, "This address is already used by an account");
        }
        if ("getbackpasswd".equals(p.get("operation_name")) && !used) {
            throw new Fail(10017, "No account uses this address");
        }
        return map("rand", issue(rands));
    }

    private Object captcha(Map<String, String> p) throws Fail {
        String address = address(p);
        if (!rands.remove(timed(need(p, "rand_sign")))) {
            throw new Fail(10009, "The captcha key was not issued or is already used");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(address, code);
        // The six-digit code goes only to the console log and to the captchas map. No SMS or email
        // is sent, so a test must read the code back with lastCaptcha(address) before it sends the
        // code on.
        log("captcha for " + address + ": " + code);
        return map("errormsg", "");
    }

    private Object findPassword(Map<String, String> p) throws Fail {
        String address = address(p), md5 = password(p);
        checkCaptcha(address, p.get(p.containsKey("email") ? "emailcaptcha" : "smscaptcha"));
        Acc a = find(address);
        if (a == null) {
            throw new Fail(10017, "No account uses this address");
        }
        a.md5 = md5;
        log("password of " + a.name + " replaced");
        return map();
    }

    private static String address(Map<String, String> p) throws Fail {
        return need(p, p.containsKey("email") ? "email" : "cellphone");
    }

    private void checkCaptcha(String address, String code) throws Fail {
        if (code == null || !code.equals(captchas.get(address))) {
            throw new Fail(10008, "Wrong captcha");
        }
    }

    /** The MD5 hex of the typed password, from "passwd". */
    private String password(Map<String, String> p) throws Fail {
        return timed(need(p, "passwd")).toLowerCase();
    }

    /** Decrypts an RSAUtil.RSAEncode(getPasswordWithTime(value)) and returns value. */
    private String timed(String encrypted) throws Fail {
        try {
            String text = crypto.decrypt(encrypted);
            if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(text.substring(0, 10))) <= 300) {
                return text.substring(10);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // answered below
        }
        throw new Fail(10003, "An encrypted value is malformed or too old");
    }

    // ---- Accounts and binding ----

    private Object guestLogin(Map<String, String> p) throws Fail {
        String device = need(p, "dev_id");
        Acc a = guests.get(device);
        if (a == null) {
            a = add(new Acc("guest", null));
            a.name = "Guest" + a.openid;
            guests.put(device, a);
            log("guest " + a.openid + " created for device " + device);
        }
        return reply(a);
    }

    private Object register(Map<String, String> p) throws Fail {
        Acc a = new Acc("zloong", null);
        setNameAndPassword(a, p);
        add(a);
        log("registered " + a.name);
        return reply(a);
    }

    private Object mediaLogin(Map<String, String> p) throws Fail {
        String plat = platform(p), uid = need(p, "media_code");
        Acc a = media(plat, uid);
        if (a == null) {
            a = setMedia(add(new Acc(plat, null)), plat, uid);
            log("new " + plat + " account " + a.name);
        }
        return reply(a);
    }

    /** Registers a name or email account; a guest caller turns into it, others get it bound. */
    private Object bindNewAccount(Map<String, String> p) throws Fail {
        Acc caller = auth(p);
        checkNotBound(caller, "zloong");
        Acc a = caller.plat.equals("guest") ? caller : new Acc("zloong", caller.userid);
        setNameAndPassword(a, p);
        if (a != caller) {
            add(a);
        }
        log("bound new account " + a.name + " to user " + caller.userid);
        return reply(caller);
    }

    private Object bindWithPassword(Map<String, String> p) throws Fail {
        Acc caller = auth(p), a = byPassword(p);
        checkNotBound(caller, "zloong");
        if (group(a).size() > 1) {
            throw alreadyUsed(a);
        }
        a.userid = caller.userid;
        log("bound " + a.name + " to user " + caller.userid);
        return reply(caller);
    }

    /** Binds a Facebook or Google account; a guest caller turns into it. */
    private Object bindMediaAccount(Map<String, String> p) throws Fail {
        Acc caller = auth(p);
        String plat = platform(p), uid = need(p, "media_code");
        Acc used = media(plat, uid);
        if (used != null) {
            throw alreadyUsed(used);
        }
        checkNotBound(caller, plat);
        Acc a = setMedia(caller.plat.equals("guest") ? caller : add(new Acc(plat, caller.userid)), plat, uid);
        log("bound " + a.name + " to user " + caller.userid);
        return reply(caller);
    }

    /** Unbinds the account whose openid and token come; the last one of a user stays. */
    private Object unbind(Map<String, String> p) throws Fail {
        Acc a = auth(p);
        List<Acc> group = group(a);
        if (group.size() == 1) {
            throw new Fail(10175, "The last bound account cannot be unbound");
        }
        a.userid = newId();
        log("unbound " + a.name);
        return reply(group.get(group.get(0) == a ? 1 : 0));
    }

    private void setNameAndPassword(Acc a, Map<String, String> p) throws Fail {
        String name = need(p, "name"), md5 = password(p);
        if (find(name) != null) {
            throw new Fail(10005, "The name " + name + " is already taken");
        }
        if (name.contains("@")) {
            checkCaptcha(name, p.get("code"));
        }
        a.plat = "zloong";
        a.name = name;
        a.md5 = md5;
    }

    private static Acc setMedia(Acc a, String plat, String uid) {
        a.plat = plat;
        a.uid = uid;
        a.name = plat + "_" + uid;
        return a;
    }

    private static String platform(Map<String, String> p) throws Fail {
        String plat = need(p, "media_plat");
        if (!plat.equals("facebook") && !plat.equals("googleplay")) {
            throw new Fail(10002, "Unsupported platform " + plat);
        }
        return plat;
    }

    private void checkNotBound(Acc caller, String plat) throws Fail {
        if (group(caller).stream().anyMatch(b -> b.plat.equals(plat))) {
            throw new Fail(10171, "A " + plat + " account is already bound to this user");
        }
    }

    private static Fail alreadyUsed(Acc a) {
        return new Fail(10170, "This " + a.plat + " account is already used by another user", "showtype", a.showtype());
    }

    private Acc add(Acc a) {
        a.openid = newId();
        a.userid = a.userid == null ? newId() : a.userid;
        a.token = hex(16);
        accounts.add(a);
        return a;
    }

    private Acc auth(Map<String, String> p) throws Fail {
        return auth(p.get("openid"), p.get("token"));
    }

    private Acc auth(String openid, String token) throws Fail {
        for (Acc a : accounts) {
            if (a.openid.equals(openid) && a.token.equals(token)) {
                return a;
            }
        }
        throw new Fail(10071, "The login token is unknown or expired; please log in again");
    }

    private Acc byPassword(Map<String, String> p) throws Fail {
        Acc a = find(need(p, "name"));
        if (a == null || !password(p).equals(a.md5)) {
            throw new Fail(10006, "Wrong name or password");
        }
        return a;
    }

    /** The name or email account with this name, or the account with this cellphone. */
    private Acc find(String name) {
        for (Acc a : accounts) {
            if (a.plat.equals("zloong") && a.name.equalsIgnoreCase(name) || name.equals(a.cellphone)) {
                return a;
            }
        }
        return null;
    }

    private Acc media(String plat, String uid) {
        return accounts.stream().filter(a -> a.plat.equals(plat) && a.uid.equals(uid)).findFirst().orElse(null);
    }

    private List<Acc> group(Acc a) {
        return accounts.stream().filter(b -> b.userid.equals(a.userid)).toList();
    }

    /** The login reply: the account, and as userData all accounts bound with it, this one first. */
    private Map<String, Object> reply(Acc a) {
        List<Object> list = new ArrayList<>(List.of(fields(a)));
        group(a).stream().filter(b -> b != a).forEach(b -> list.add(fields(b)));
        Map<String, Object> out = fields(a);
        out.put("userid", a.userid);
        out.put("userData", map("accounts", list));
        return out;
    }

    private static Map<String, Object> fields(Acc a) {
        return map("openid", a.openid, "token", a.token, "usertype", a.usertype(), "showtype", a.showtype(), "showname", a.name);
    }

    private Account view(Acc a) {
        boolean named = a.plat.equals("zloong");
        return new Account(a.openid, a.userid, a.token, named && !a.isEmail() ? a.name : null, a.isEmail() ? a.name : null,
                a.cellphone, a.usertype(), a.showtype(), a.name, group(a).stream().map(b -> b.plat).toList());
    }

    // ---- User-center pages ----

    private Object userCenterPage(Map<String, String> p) throws Fail {
        Acc a = auth(p);
        Map<String, Object> r = reply(a);
        String update = js("usercenter.updateTokenToClient", a.openid, a.name, "" + a.showtype(), "" + a.usertype(), a.token,
                a.cellphone == null ? "" : a.cellphone, a.isEmail() ? a.name : "", "", a.userid, Codec.json(r.get("userData")));
        return page("Account " + Codec.html(a.name), "<p>openid " + a.openid + ", user " + a.userid + "</p>"
                + button("Update the game's login", update) + button("Close", js("usercenter.closeUsercenter")));
    }

    private Object bindPage(Map<String, String> p) throws Fail {
        Acc a = auth(p);
        StringBuilder body = new StringBuilder();
        for (String plat : List.of("zloong", "facebook", "googleplay")) {
            Acc bound = group(a).stream().filter(b -> b.plat.equals(plat)).findFirst().orElse(null);
            body.append("<p>").append(plat).append(": ").append(bound == null
                    ? "not bound " + button("Bind", js("bindaccount.bindAccount", plat, a.openid, a.token))
                    : Codec.html(bound.name) + " " + button("Unbind", js("bindaccount.unBind", plat, bound.openid, bound.token)))
                    .append("</p>");
        }
        return page("Bound accounts", body + button("Close", js("bindaccount.closeWebPage")));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String button(String label, String script) {
        return "<button onclick='" + script + "'>" + label + "</button> ";
    }

    private static String js(String function, String... args) {
        return function + "(" + Arrays.stream(args).map(Codec::quote).collect(Collectors.joining(",")) + ")";
    }

    // ---- Bills and the update check ----

    private Map<String, Object> newBill(Map<String, String> p, String payType) throws Fail {
        Acc a = auth(p);
        Bill b = new Bill(newId(), a.openid, need(p, "order_id"), need(p, "product_id"), need(p, "amount"),
                need(p, "currency"), payType, "unpaid", "");
        bills.put(b.billId(), b);
        log("bill created: " + b);
        return map("bill_id", b.billId(), "order_id", b.orderId(), "product_id", b.productId(), "amount", b.amount(),
                "currency", b.currency());
    }

    private Object googleBill(Map<String, String> p) throws Exception {
        Map<String, Object> out = newBill(p, "googlepay");
        out.put("encrypted_publickey", crypto.encryptWithPrivateKey(playPublicKey));
        return out;
    }

    private Object flexionBill(Map<String, String> p) throws Fail {
        Map<String, Object> out = newBill(p, "flexionpay");
        out.put("ext_info", p.getOrDefault("ext_info", ""));
        return out;
    }

    /** The caller's unpaid bill; paidCode answers a bill already paid. */
    private Bill payable(Map<String, String> p, int paidCode) throws Fail {
        Acc a = auth(p);
        Bill b = bills.get(need(p, "bill_id"));
        if (b == null || !b.openid().equals(a.openid)) {
            throw new Fail(10124, "No such bill for this account");
        }
        if (b.state().equals("paid")) {
            throw new Fail(paidCode, "This bill is already paid");
        }
        if (!b.state().equals("unpaid")) {
            throw new Fail(10045, "This bill was cancelled");
        }
        return b;
    }

    private Object checkGoogleReceipt(Map<String, String> p) throws Fail {
        Bill b = payable(p, 10126);
        String signature = p.get("signature");
        if (signature != null && !signature.isEmpty()
                && !Crypto.verify("SHA1withRSA", playPublicKey, p.getOrDefault("signed_data", ""), signature)) {
            throw new Fail(10122, "The purchase signature does not verify");
        }
        return paid(b);
    }

    private Object paid(Bill b) {
        bills.put(b.billId(), b.with("paid", ""));
        log("bill " + b.billId() + " paid");
        return map("bill_id", b.billId(), "order_id", b.orderId());
    }

    private Object cancelBill(Map<String, String> p) throws Fail {
        Bill b = bills.get(need(p, "bill_id"));
        if (b == null) {
            throw new Fail(10124, "No such bill");
        }
        auth(b.openid(), p.get("token"));
        if (!b.state().equals("unpaid")) {
            throw new Fail(10045, "Only an unpaid bill can be cancelled");
        }
        String cancelType = p.getOrDefault("cancel_type", "");
        bills.put(b.billId(), b.with("cancelled", cancelType));
        log("bill " + b.billId() + " cancelled (" + cancelType + ")");
        return map();
    }

    private Object checkUpdate(Map<String, String> p) throws Exception {
        int installed;
        try {
            installed = Integer.parseInt(need(p, "version"));
        } catch (NumberFormatException e) {
            throw new Fail(10002, "The version is not a number");
        }
        if (downloadUrl == null || installed >= newestVersion) {
            return map();
        }
        String version = String.valueOf(newestVersion), signed = downloadUrl + packageMd5 + version;
        return map(RET, "10068", "version", version, "downloadurl", downloadUrl, "packagemd5", packageMd5,
                "sign", crypto.sign(badUpdateSignature ? signed + "-tampered" : signed));
    }

    // ---- Helpers ----

    private static String need(Map<String, String> p, String key) throws Fail {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(10002, "Missing parameter " + key);
        }
        return value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private String issue(Set<String> issued) {
        String value = hex(16);
        issued.add(value);
        return value;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private String newId() {
        return String.valueOf(++lastId);
    }

    private static void log(String line) {
        System.out.println("[account-server] " + line);
    }
}
