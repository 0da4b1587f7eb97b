// A stand-in for the game platform's servers (passport, pay, Taiwan pay, Google Play orders, stats, update, exit guide, slide bar), for tests and the example.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers by path (so any of the host names the code uses for a path works) over http on
 * {@code <stub.ip>:80} and https on {@code <stub.ip>:443}, with the key of the trust store that the
 * build made. Answers are computed from what was sent and from the accounts, codes, orders and gift
 * claims kept in memory; configuration (pay channels, menu, gifts, FAQ, messages, modules, update
 * file, exit guide, pages) is in {@code platform.json} beside this class.
 *
 * <p>Robolectric loads test classes once per sandbox class loader: every public call here runs on
 * the copy of the system class loader, so one JVM has one server and one state.
 */
public class PlatformServer {

    /** Starts the stand-in once per JVM; later calls do nothing. */
    public static void start() {
        owner("serve");
    }

    /** The last SMS code "sent" to a phone (it is also printed), or null. */
    public static String smsCode(String phone) {
        return (String) owner("smsCodeOf", phone);
    }

    /** The text of the captcha image given out under the session id (the s_id cookie), or null. */
    public static String captcha(String sessionId) {
        return (String) owner("captchaOf", sessionId);
    }

    /** A text message that the device with the number sent: to the up-register number, "password|mobile_token" registers that number. */
    public static void textMessage(String from, String to, String text) {
        owner("textMessageOf", from, to, text);
    }

    /** Makes a phone or game card good for one payment; every other card is refused. */
    public static void addCard(String cardId, String cardPassword) {
        owner("addCardOf", cardId, cardPassword);
    }

    private static Object owner(String name, String... args) {
        Class<?> owner;
        try {
            owner = Class.forName(PlatformServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            owner = PlatformServer.class;
        }
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            Method method = owner.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- state (only in the system class loader's copy) ----

    static class Account {
        String uid, name, email = "", phone = "", nickname, password;
        boolean guest;
    }

    private static JsonObject data;
    private static final SecureRandom random = new SecureRandom();
    private static int nextId = 10000001;
    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // uid -> account
    private static final Map<String, String> cookies = new HashMap<String, String>(); // authcookie -> uid
    private static final Map<String, String> guests = new HashMap<String, String>(); // macid -> uid
    private static final Map<String, String> thirdParty = new HashMap<String, String>(); // type:code -> uid
    private static final Map<String, String> smsCodes = new HashMap<String, String>(); // phone -> code
    private static final Map<String, String> phoneTokens = new HashMap<String, String>(); // token -> phone
    private static final Map<String, String> mobileTokens = new HashMap<String, String>(); // mobile_token -> uid, "" until its SMS arrives
    private static final Map<String, String> captchas = new HashMap<String, String>(); // s_id -> text
    private static final Set<String> cards = new HashSet<String>(); // cardId/password
    private static final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    private static final Map<String, String> claims = new HashMap<String, String>(); // game/card/uid -> code

    private static synchronized void serve() throws Exception {
        if (data != null) {
            return;
        }
        JsonObject config;
        try (InputStream in = PlatformServer.class.getResourceAsStream("platform.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        final String ip = System.getProperty("stub.ip", "127.0.0.1");
        String store = System.getProperty("javax.net.ssl.trustStore");
        final SSLContext ssl = store == null ? null : SSLContext.getInstance("TLS");
        if (ssl != null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            ssl.init(factory.getKeyManagers(), null, null);
        }
        // the servers' threads are made by this daemon thread, so they are daemons too and let the JVM end
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread() {
            public void run() {
                try {
                    listen(HttpServer.create(), ip, 80);
                    if (ssl != null) {
                        HttpsServer https = HttpsServer.create();
                        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                        listen(https, ip, 443);
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        data = config;
    }

    private static void listen(HttpServer server, String ip, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress(ip, port), 0);
        } catch (BindException e) {
            System.out.println("[stub] " + ip + ":" + port + " is in use: the stand-in already running there serves it");
            return;
        }
        server.createContext("/", PlatformServer::exchange);
        // one thread per exchange, so a slow or stalled client holds up no other request
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static synchronized String smsCodeOf(String phone) {
        return smsCodes.get(phone);
    }

    private static synchronized String captchaOf(String sessionId) {
        return captchas.get(sessionId);
    }

    private static synchronized void textMessageOf(String from, String to, String text) {
        String[] parts = text.split("\\|", 2);
        if (!to.equals(data.get("upRegisterNumber").getAsString()) || parts.length < 2 || !"".equals(mobileTokens.get(parts[1]))) return;
        if (find(from) != null) {
            System.out.println("[stub] " + from + " is already registered: the SMS registers nothing");
            return;
        }
        Account a = newAccount(from, parts[0], false);
        a.phone = from;
        mobileTokens.put(parts[1], a.uid);
    }

    private static synchronized void addCardOf(String cardId, String cardPassword) {
        cards.add(cardId + "/" + cardPassword);
    }

    // ---- HTTP ----

    private static void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        String type;
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            String host = exchange.getRequestHeaders().getFirst("Host");
            Object answer;
            synchronized (PlatformServer.class) {
                answer = answer(exchange, path, params, host == null ? "localhost" : host);
            }
            if (answer instanceof JsonElement) {
                type = "application/json; charset=UTF-8";
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof String) {
                type = "text/html; charset=UTF-8";
                body = ("<html><head><meta charset=\"utf-8\"></head><body>" + answer + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = path.endsWith(".png") || path.endsWith("captcha.php") ? "image/png" : path.endsWith(".gif") ? "image/gif"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain; charset=UTF-8";
                body = (byte[]) answer;
            } else {
                status = 404;
                type = "text/plain";
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The query string and the form body together: the code sends some calls by GET in one flow and POST in another. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decode(String text, Map<String, String> params) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("[&?]")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Object answer(HttpExchange exchange, String path, Map<String, String> p, String host) throws Exception {
        // passport
        if (path.endsWith("/apis/user/register.action")) return register(p.get("account"), p.get("passwd"), false, host);
        if (path.endsWith("/apis/user/login.action")) return login(p, host);
        if (path.endsWith("/apis/user/info.action")) return userInfo(p.get("authcookie"), host);
        if (path.endsWith("/apis/user/logout.action")) {
            cookies.remove(p.get("authcookie"));
            return passport("A00000", "");
        }
        if (path.endsWith("/apis/user/reset_passwd.action")) return resetPassword(p, host);
        if (path.endsWith("/apis/subaccount/login.action")) return guestLogin(p.get("macid"), host);
        if (path.endsWith("/apis/subaccount/set_email_password.action")) return guestBind(p);
        if (path.endsWith("/apis/phone/send_cellphone_authcode.action")) return sendSmsCode(p.get("cellphoneNumber"), p.get("requestType"));
        if (path.endsWith("/apis/phone/verify_cellphone_authcode.action")) return verifySmsCode(p.get("cellphoneNumber"), p.get("authCode"));
        if (path.endsWith("/apis/phone/cellphone_reg.action")) return phoneRegister(p, host);
        if (path.endsWith("/apis/phone/bind_phone.action")) return bindPhone(p);
        if (path.endsWith("/apis/phone/getCellphoneUpRegisterNumber.action")) {
            String token = randomText(32, "0123456789abcdef");
            mobileTokens.put(token, "");
            return ok("upRegisterNumber", data.get("upRegisterNumber"), "mobile_token", token);
        }
        if (path.endsWith("/apis/phone/getInfoByMobileToken.action")) return mobileTokenAccount(p.get("mobile_token"), host);
        if (path.endsWith("/apis/mobile_captcha.php")) {
            String sessionId = randomText(26, "0123456789abcdefghijklmnopqrstuvwxyz");
            String text = randomText(4, "0123456789");
            captchas.put(sessionId, text);
            exchange.getResponseHeaders().add("Set-Cookie", "s_id=" + sessionId + "; path=/");
            return captchaImage(text);
        }
        if (path.endsWith("/oauth/login.php") || path.endsWith("/facebook_login.action")) return thirdPartyPage(p);
        if (path.endsWith("oauth_callback.php")) return thirdPartyLogin(p.get("type"), p.get("code"), host);
        // pay
        if (path.endsWith("/loginkey")) return loginKey(p.get("uid"));
        if (path.endsWith("/interface/pay/paytype")) return data.get("paytype");
        if (path.endsWith("/mobile/api/paytype")) return data.get("twPaytype");
        if (path.endsWith("/interface/pay/gateway") || path.endsWith("/mobile/api/pay")) {
            return order(p, path.endsWith("/mobile/api/pay"), "GET".equals(exchange.getRequestMethod()));
        }
        if (path.endsWith("/interface/pay/checkSecurePay")) return checkAlipay(p.get("content"));
        if (path.endsWith("/interface/payRecordQuery")) return rechargeRecords(p);
        if (path.endsWith("/interface/googleplay")) {
            String key = randomText(8, "abcdefgh") + data.get("googlePlayKey").getAsString() + randomText(8, "abcdefgh");
            return json("status", 3, "msg", Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)));
        }
        if (path.endsWith("/pay_api/pay/createAppOrder")) return googlePlayOrder(p);
        if (path.endsWith("/pay_api/pay/submitAppOrder")) return googlePlayVerify(p);
        if (path.endsWith("/pay_api/pay/addAppLog")) return json("code", 1, "msg", "");
        // stats, crash reports and the update
        if (path.endsWith("/stat.gif")) return image("gif", 1, 1, 0xffffff);
        if (path.equals("/") || path.endsWith("/dz.zb") || path.endsWith("/crash.php")) return "OK".getBytes(StandardCharsets.UTF_8);
        if (path.endsWith("/key.php")) return randomText(16, "0123456789abcdef").getBytes(StandardCharsets.UTF_8);
        if (path.endsWith("_PPS_GAME.html")) {
            return forGame("update", path.substring(path.lastIndexOf('/') + 1, path.indexOf("_PPS_GAME.html")), host);
        }
        if (path.endsWith(".apk")) return apk(path);
        if (path.endsWith(".png")) return image("png", 48, 48, path.hashCode() & 0xffffff | 0x404040);
        if (path.endsWith("/app/quit_guide")) return config("exitGuide", host);
        // slide bar
        if (path.endsWith("/api_sidebar/menu")) return config("menu", host);
        if (path.endsWith("/api_sidebar/gamepackslist")) return giftList(p.get("game_id"), p.get("uid"), host);
        if (path.endsWith("/api_sidebar/getpacks")) return claimGift(p);
        if (path.endsWith("/api_sidebar/getgamefid")) return json("fid", forGame("forumFid", p.get("game_id"), host));
        if (path.endsWith("/getFaqInfo") || path.endsWith("/getTwFaqInfo")) {
            return json("status", "1", "data", data.getAsJsonObject("faq").get(path.endsWith("/getTwFaqInfo") ? "tw" : "cn"));
        }
        if (path.endsWith("/api_sidebar/getsidebarmsg")) return messages(p.get("game_id"), p.get("updated"), host);
        if (path.endsWith("/api_sidebar/getmodules")) return modules(host);
        // web pages
        for (Map.Entry<String, JsonElement> page : data.getAsJsonObject("pages").entrySet()) {
            if (path.endsWith(page.getKey())) return page.getValue().getAsString();
        }
        return null;
    }

    // ---- passport ----

    private static JsonObject passport(String code, String msg) {
        return json("code", code, "msg", msg);
    }

    private static JsonObject ok(Object... data) {
        return json("code", "A00000", "msg", "", "data", json(data));
    }

    private static String newCookie(Account a) {
        String cookie = randomText(32, "0123456789abcdef");
        cookies.put(cookie, a.uid);
        return cookie;
    }

    private static JsonObject signedIn(Account a, String cookie, String host) {
        return ok("authcookie", cookie, "userinfo", json("uid", a.uid, "icon", "http://" + host + "/img/face.png",
                "user_name", a.name, "email", a.email, "nickname", a.nickname, "phone", a.phone));
    }

    private static Account newAccount(String name, String password, boolean guest) {
        Account a = new Account();
        a.uid = String.valueOf(nextId++);
        a.name = name == null ? "user" + a.uid : name;
        a.nickname = guest ? "游客" + a.uid : a.name.replaceAll("@.*", "");
        a.password = password == null ? randomText(8, "abcdefghijkmnpqrstuvwxyz23456789") : password;
        a.guest = guest;
        accounts.put(a.uid, a);
        return a;
    }

    private static Account find(String account) {
        for (Account a : accounts.values()) {
            if (!a.guest && account != null && (account.equals(a.name) || account.equals(a.email) || account.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    private static Account byCookie(String cookie) {
        return cookie == null ? null : accounts.get(cookies.get(cookie));
    }

    private static JsonObject register(String account, String password, boolean phone, String host) {
        if (empty(account) || empty(password)) return passport("P00001", "账号和密码不能为空");
        if (find(account) != null) return passport("P00101", phone ? "该手机号已注册" : "该账号已被注册");
        Account a = newAccount(account, password, false);
        if (phone) {
            a.phone = account;
        } else if (account.contains("@")) {
            a.email = account;
        }
        return signedIn(a, newCookie(a), host);
    }

    private static JsonObject login(Map<String, String> p, String host) {
        Account a = find(p.get("account"));
        if (a == null) return passport("P00102", "账号不存在");
        if (!a.password.equals(p.get("passwd"))) return passport("P00104", "账号或密码错误");
        return signedIn(a, newCookie(a), host);
    }

    private static JsonObject userInfo(String cookie, String host) {
        Account a = byCookie(cookie);
        if (a == null) return passport("P00301", "登录已失效，请重新登录");
        return signedIn(a, cookie, host);
    }

    private static JsonObject guestLogin(String macid, String host) {
        if (empty(macid)) return passport("P00001", "参数错误");
        Account a = accounts.get(guests.get(macid));
        if (a == null) {
            a = newAccount(null, null, true);
            guests.put(macid, a.uid);
        }
        return signedIn(a, newCookie(a), host);
    }

    private static JsonObject guestBind(Map<String, String> p) {
        Account a = byCookie(p.get("authcookie"));
        String email = p.get("email");
        if (a == null) return passport("P00301", "登录已失效，请重新登录");
        if (!a.guest) return passport("P00103", "该账号不是游客账号");
        if (empty(email) || empty(p.get("passwd"))) return passport("P00001", "邮箱和密码不能为空");
        if (find(email) != null) return passport("P00101", "该邮箱已被注册");
        a.guest = false;
        a.name = a.email = email;
        a.nickname = email.replaceAll("@.*", "");
        a.password = p.get("passwd");
        return passport("A00000", "");
    }

    private static JsonObject sendSmsCode(String phone, String requestType) {
        if (phone == null || !phone.matches("1\\d{10}")) return passport("P00001", "手机号格式错误");
        boolean registered = find(phone) != null;
        if ("1".equals(requestType) && registered) return passport("P00101", "该手机号已注册");
        if ("3".equals(requestType) && registered) return passport("P00101", "该手机号已绑定其他账号");
        if ("6".equals(requestType) && !registered) return passport("P00102", "该手机号未绑定账号");
        String code = randomText(6, "0123456789");
        smsCodes.put(phone, code);
        // No text message reaches the phone. The code is only kept in smsCodes and printed, and
        // tests read it back through smsCode, whereas a real SMS service delivers it to the
        // device.
        System.out.println("[stub] SMS code for " + phone + ": " + code);
        return passport("A00000", "");
    }

    private static boolean smsCodeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    private static JsonObject verifySmsCode(String phone, String code) {
        if (!smsCodeMatches(phone, code)) return passport("P00107", "验证码错误或已过期");
        String token = randomText(32, "0123456789abcdef");
        phoneTokens.put(token, phone);
        return ok("token", token);
    }

    private static JsonObject phoneRegister(Map<String, String> p, String host) {
        String phone = p.get("cellphoneNumber");
        if (!smsCodeMatches(phone, p.get("authCode"))) return passport("P00107", "验证码错误或已过期");
        JsonObject answer = register(phone, p.get("password"), true, host);
        if ("A00000".equals(answer.get("code").getAsString())) smsCodes.remove(phone);
        return answer;
    }

    private static JsonObject bindPhone(Map<String, String> p) {
        String phone = p.get("cellphoneNumber");
        Account a = accounts.get(p.get("uid"));
        if (a == null) return passport("P00102", "账号不存在");
        if (!smsCodeMatches(phone, p.get("authCode"))) return passport("P00107", "验证码错误或已过期");
        if (find(phone) != null) return passport("P00101", "该手机号已绑定其他账号");
        a.phone = phone;
        smsCodes.remove(phone);
        return passport("A00000", "");
    }

    /** The account that the up-going SMS of this token registered; none until that SMS has arrived. */
    private static JsonObject mobileTokenAccount(String token, String host) {
        Account a = token == null ? null : accounts.get(mobileTokens.get(token));
        if (a == null) return passport("P00108", "注册信息不存在");
        return ok("authcookie", newCookie(a), "uid", a.uid, "icon", "http://" + host + "/img/face.png",
                "uname", a.name, "email", a.email, "phone", a.phone);
    }

    private static JsonObject resetPassword(Map<String, String> p, String host) {
        String token = p.get("token");
        Account a;
        if (!empty(token)) {
            a = find(phoneTokens.get(token));
            if (a == null) return passport("A00005", "重置密码失败，请重新验证手机");
        } else {
            a = byCookie(p.get("authcookie"));
            if (a == null) return passport("P00301", "登录已失效，请重新登录");
            if (!a.password.equals(p.get("oldpass"))) return passport("P00104", "原密码错误");
        }
        if (empty(p.get("newpass"))) return passport("P00001", "新密码不能为空");
        a.password = p.get("newpass");
        phoneTokens.remove(token);
        return ok("authcookie", newCookie(a));
    }

    private static String thirdPartyPage(Map<String, String> p) {
        String type = p.containsKey("type") ? p.get("type") : "11";
        String url = p.get("url");
        if (url != null && url.contains("%3A")) url = URLDecoder.decode(url, StandardCharsets.UTF_8);
        if (empty(url)) return "第三方登录（类型 " + type + "）";
        String back = url + (url.contains("?") ? "&" : "?") + "type=" + type + "&code=" + randomText(16, "0123456789abcdef");
        return "第三方登录（类型 " + type + "）<a id=\"authorize\" href=\"" + back + "\">授权登录</a>";
    }

    private static JsonObject thirdPartyLogin(String type, String code, String host) {
        if (empty(code)) return passport("P00307", "第三方登录已取消");
        Account a = accounts.get(thirdParty.get(type + ":" + code));
        if (a == null) {
            a = newAccount(null, null, false);
            a.nickname = "第三方用户" + a.uid;
            thirdParty.put(type + ":" + code, a.uid);
        }
        return signedIn(a, newCookie(a), host);
    }

    // ---- pay ----

    private static JsonObject loginKey(String uid) {
        if (uid == null || !accounts.containsKey(uid)) return json("time", 0, "sign", "");
        long time = System.currentTimeMillis() / 1000;
        return json("time", time, "sign", md5(uid + time + "stub"));
    }

    /** The channel with this id in the mainland or Taiwan channel list, or null. */
    private static JsonObject channel(String id, boolean taiwan) {
        for (JsonElement group : data.getAsJsonObject(taiwan ? "twPaytype" : "paytype").getAsJsonArray(taiwan ? "data" : "QUDAO")) {
            JsonObject g = group.getAsJsonObject();
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (String key : new String[] {"list", "czk", "yxk"}) {
                if (g.has(key)) g.getAsJsonArray(key).forEach(list::add);
            }
            if (!taiwan) list.add(g);
            for (JsonElement c : list) {
                JsonElement channelId = c.getAsJsonObject().get(taiwan ? "qudao_id" : "QUDAO_ID");
                if (channelId != null && channelId.getAsString().equals(id)) return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static Object order(Map<String, String> p, boolean taiwan, boolean webPage) {
        JsonObject channel = channel(p.get("qudao_id"), taiwan);
        int money = empty(p.get("money")) || !p.get("money").matches("\\d+") ? 0 : Integer.parseInt(p.get("money"));
        String error = !accounts.containsKey(p.get("user_id")) ? "用户不存在" : channel == null ? "充值渠道不存在"
                : money <= 0 ? "充值金额错误" : null;
        boolean card = p.containsKey("CardId");
        if (error == null && card && !cards.remove(p.get("CardId") + "/" + p.get("CardPwd"))) error = "卡号或密码错误";
        if (error != null) {
            return webPage ? error : json("is_success", "F", "message", error, "content", "", "order_code", "");
        }
        String type = channel.get(taiwan ? "pay_type" : "PAY_TYPE").getAsString();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String code = newOrder(p, type, card ? "paid" : "unpaid");
        String name = channel.get(taiwan ? "name" : "QUDAO_NAME").getAsString();
        if (webPage) {
            return "订单 " + code + "：" + name + " " + money + " 元，等待支付。";
        }
        String content = "";
        if ("UPMP".equals(type)) {
            content = code;
        } else if ("BYPAY".equals(type)) {
            content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp><merchantName>游戏平台</merchantName><merchantOrderId>" + code
                    + "</merchantOrderId><merchantOrderTime>" + time.replaceAll("\\D", "") + "</merchantOrderTime><merchantOrderAmt>"
                    + money * 100 + "</merchantOrderAmt><sign>" + md5(code + money) + "</sign></upomp>";
        } else if ("ALIPAYSECURE".equals(type)) {
            content = "out_trade_no=\"" + code + "\"&subject=\"" + name + "\"&total_fee=\"" + money
                    + "\"&sign=\"" + md5(code + money) + "\"&sign_type=\"MD5\"";
        } else if ("WECHATAPP".equals(type)) {
            content = json("business_data", json("appid", data.get("wechatAppId"), "partnerid", "1000000000",
                    "prepayid", "wx" + code, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "noncestr", randomText(16, "0123456789abcdef"), "package", "Sign=WXPay", "sign", md5(code + money))).toString();
        }
        return json("is_success", "T", "message", card ? "充值成功" : "订单已创建", "content", content, "order_code", code);
    }

    private static String newOrder(Map<String, String> p, String type, String state) {
        Map<String, String> order = new HashMap<String, String>();
        String code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() % 10000);
        order.put("code", code);
        order.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.put("type", type);
        order.put("state", state);
        for (String key : new String[] {"user_id", "game_id", "money"}) {
            order.put(key, p.get(key));
        }
        orders.add(order);
        return code;
    }

    private static Map<String, String> findOrder(String code) {
        for (Map<String, String> order : orders) {
            if (order.get("code").equals(code)) return order;
        }
        return null;
    }

    private static JsonObject checkAlipay(String content) {
        String result = content == null ? "" : new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8);
        Matcher order = Pattern.compile("out_trade_no=\"?(\\w+)").matcher(result);
        boolean known = order.find() && findOrder(order.group(1)) != null;
        return json("is_success", known && result.contains("resultStatus={9000}") ? "T" : "F");
    }

    private static JsonObject rechargeRecords(Map<String, String> p) {
        String uid = p.get("user_id");
        if (!accounts.containsKey(uid)) return json("status", "0", "msg", "用户不存在");
        int months = empty(p.get("searchdateflag")) ? 1 : Integer.parseInt(p.get("searchdateflag"));
        String month = new SimpleDateFormat("yyyy-MM").format(addMonths(new Date(), 1 - months));
        int page = empty(p.get("page")) ? 1 : Integer.parseInt(p.get("page"));
        JsonArray records = new JsonArray();
        int skip = (page - 1) * 20;
        for (int i = orders.size() - 1; i >= 0 && records.size() < 20; i--) {
            Map<String, String> o = orders.get(i);
            boolean game = empty(p.get("game_id")) || p.get("game_id").equals(o.get("game_id"));
            if (uid.equals(o.get("user_id")) && game && o.get("time").startsWith(month) && skip-- <= 0) {
                records.add(json("PAY_DATE", o.get("time"), "NAME", "游戏" + o.get("game_id"), "ORDER_ID", o.get("code"),
                        "ORDER_MONEY_RMB", o.get("money")));
            }
        }
        return json("status", "6", "msg", records);
    }

    private static Date addMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    private static JsonObject googlePlayOrder(Map<String, String> p) {
        if (!accounts.containsKey(p.get("user_id"))) return json("code", 0, "msg", "用户不存在");
        return json("order_id", newOrder(p, "GOOGLEPAY", "unpaid"));
    }

    /** Google Play's signature of the purchase is checked with the key the stand-in gives out. */
    private static JsonObject googlePlayVerify(Map<String, String> p) {
        Map<String, String> order = findOrder(p.get("order_id"));
        if (order == null || !"GOOGLEPAY".equals(order.get("type"))) return json("code", 0, "msg", "订单不存在");
        if ("paid".equals(order.get("state"))) return json("code", 2, "msg", "订单已使用");
        boolean verified = false;
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(data.get("googlePlayKey").getAsString()))));
            signature.update(p.get("subParam_billing_data").getBytes(StandardCharsets.UTF_8));
            verified = signature.verify(Base64.getDecoder().decode(p.get("subParam_billing_signature")));
        } catch (Exception e) {
            verified = false;
        }
        if (!verified) return json("code", 0, "msg", "订单验证失败");
        order.put("state", "paid");
        return json("code", 1, "msg", "支付成功");
    }

    // ---- slide bar ----

    private static JsonObject giftList(String gameId, String uid, String host) {
        JsonObject list = config("gifts", host).getAsJsonObject();
        list.addProperty("GAME_ID", gameId);
        for (JsonElement element : list.getAsJsonArray("PACKS_LIST")) {
            JsonObject card = element.getAsJsonObject();
            int remain = remaining(gameId, card);
            String mine = claims.get(gameId + "/" + card.get("CARD_ID").getAsString() + "/" + uid);
            card.addProperty("REMAIN_NUM", String.valueOf(remain));
            card.addProperty("CARD_NUMBER", mine == null ? "" : mine);
            card.addProperty("FLAG", mine != null ? "1" : remain > 0 ? "0" : "-2");
        }
        return list;
    }

    private static int remaining(String gameId, JsonObject card) {
        int claimed = 0;
        for (String key : claims.keySet()) {
            if (key.startsWith(gameId + "/" + card.get("CARD_ID").getAsString() + "/")) claimed++;
        }
        return card.get("TOTAL_NUM").getAsInt() - claimed;
    }

    private static JsonObject claimGift(Map<String, String> p) {
        String gameId = p.get("game_id"), uid = p.get("user_id");
        JsonObject card = null;
        for (JsonElement element : data.getAsJsonObject("gifts").getAsJsonArray("PACKS_LIST")) {
            if (element.getAsJsonObject().get("CARD_ID").getAsString().equals(p.get("card_id"))) card = element.getAsJsonObject();
        }
        Account a = byCookie(p.get("authcookie"));
        if (card == null) return json("status", 0, "msg", "礼包不存在");
        if (a == null || !a.uid.equals(uid)) return json("status", 0, "msg", "请先登录");
        if ("1".equals(card.get("IS_MOBILE_MSG").getAsString()) && empty(a.phone)) return json("status", 0, "msg", "请先绑定手机");
        if ("1".equals(card.get("SHOW_CAPTCHA").getAsString())) {
            String text = captchas.remove(String.valueOf(p.get("s_id")));
            if (text == null || !text.equalsIgnoreCase(p.get("captcha"))) return json("status", 0, "msg", "验证码错误");
        }
        String key = gameId + "/" + p.get("card_id") + "/" + uid;
        if (claims.containsKey(key)) return json("status", 0, "msg", "您已领取过该礼包", "code", claims.get(key));
        if (remaining(gameId, card) <= 0) return json("status", 0, "msg", "礼包已领完");
        String code = randomText(12, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        claims.put(key, code);
        return json("status", 1, "msg", "领取成功", "code", code);
    }

    private static JsonObject messages(String gameId, String updated, String host) {
        JsonArray list = new JsonArray();
        String since = updated == null ? "" : updated, last = since;
        for (JsonElement element : config("messages", host).getAsJsonArray()) {
            JsonObject message = element.getAsJsonObject();
            String published = message.get("PUBLISH_TIME").getAsString();
            String game = message.get("GAME_ID").getAsString();
            if ((game.equals("0") || game.equals(gameId)) && published.compareTo(since) > 0) {
                list.add(message);
                last = published.compareTo(last) > 0 ? published : last;
            }
        }
        return json("status", 1, "last_updated", last, "list", list);
    }

    private static JsonObject modules(String host) throws Exception {
        JsonObject modules = config("modules", host).getAsJsonObject();
        for (JsonElement element : modules.getAsJsonArray("list")) {
            JsonObject module = element.getAsJsonObject();
            module.addProperty("MD5", md5(apk(new URL(module.get("MODULE_PATH").getAsString()).getPath())));
        }
        return modules;
    }

    // ---- helpers ----

    /** A section of platform.json, with {host} made the host the request went to. */
    private static JsonElement config(String name, String host) {
        return JsonParser.parseString(data.get(name).toString().replace("{host}", host));
    }

    private static JsonElement forGame(String name, String gameId, String host) {
        JsonObject games = config(name, host).getAsJsonObject();
        return games.has(gameId) ? games.get(gameId) : games.get("*");
    }

    private static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty((String) pairs[i], (Number) value);
            } else {
                object.addProperty((String) pairs[i], value == null ? "" : value.toString());
            }
        }
        return object;
    }

    private static boolean empty(String text) {
        return text == null || text.length() == 0;
    }

    private static String randomText(int length, String letters) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    private static String md5(Object text) {
        try {
            byte[] bytes = text instanceof byte[] ? (byte[]) text : text.toString().getBytes(StandardCharsets.UTF_8);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The package served at a path (an update or a slide-bar module): its bytes name the path, so its MD5 is known. */
    private static byte[] apk(String path) {
        // The bytes served at an .apk path are not an Android package, since an APK is a ZIP
        // archive and this is plain text naming the path. Only their MD5, which modules() reports
        // for each MODULE_PATH, matches what a download gets; installing or loading them as a
        // package would fail.
        return ("stand-in package " + path).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] image(String format, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** The captcha's digits drawn in a 3x5 pixel font, each pixel 4x4. */
    private static byte[] captchaImage(String text) throws IOException {
        int[] font = {075557, 011111, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
        BufferedImage image = new BufferedImage(text.length() * 16 + 4, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int digit = (x - 4) / 16, column = (x - 4) % 16 / 4, row = (y - 4) / 4;
                boolean ink = x >= 4 && y >= 4 && column < 3 && row >= 0 && row < 5
                        && (font[text.charAt(digit) - '0'] >> (14 - row * 3 - column) & 1) == 1;
                image.setRGB(x, y, ink ? 0x203080 : 0xf0f0e0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
