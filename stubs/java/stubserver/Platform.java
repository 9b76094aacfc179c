/*
 * Part of the replacement server (see SdkServer): what the platform's plug-ins call besides the
 * account server and the cashier. The agreement pages; web pages by key and address exchange
 * (tools' WebHelper); phone and email binding and the real name of another country (tools'
 * DHBindingPhone, EmailBandDialog, VNIdcardDialog); the unregister page and the account
 * destruction it asks for (tools' WebDialog); the channel login and order of SdkConfig (taptap3).
 * Accounts, tokens, SMS codes and real-name records are those of Accounts.
 */
package stubserver;

import static stubserver.SdkServer.Reply.escape;
import static stubserver.SdkServer.Reply.urlEncode;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import stubserver.SdkServer.Reply;
import stubserver.SdkServer.Request;

public final class Platform {

    // ---- result codes of this part (the client shows resultInfo) ----
    static final int NO_SUCH_PAGE = 13001;
    static final int PHONE_TAKEN = 12014;
    static final int BAD_EMAIL = 12031;
    static final int BAD_ORDER = 13101;

    /** The TapTap channel's login type (as Accounts knows it). */
    private static final int TAPTAP = 3029;
    private static final long TICKET_LIFETIME_MS = 10L * 60 * 1000;
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** A Vietnamese citizen id: province (3), century and sex (1), year of birth (2), number (6). */
    private static final Pattern VN_ID = Pattern.compile("\\d{3}([0-9])(\\d{2})\\d{6}");

    /** The pages by key: title, and whether the page is about the signed-in user. */
    private static final Map<String, String> PAGES = new LinkedHashMap<>();
    private static final Map<String, Boolean> PAGE_NEEDS_LOGIN = new HashMap<>();

    static {
        page("personalInformation", "个人信息收集清单", true);
        page("thirdPartySharing", "第三方信息共享清单", false);
        page("questionnaire", "问卷调查", false);
    }

    private static final Map<SdkServer, Platform> INSTANCES = new WeakHashMap<>();

    private final SdkServer server;
    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    /** Tickets handed out with page addresses: ticket -> account id ("" for no user) and expiry. */
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, Long> ticketExpiry = new HashMap<>();
    /** Bound emails by account id: {email, nickname}. */
    private final Map<String, JsonObject> emails = new HashMap<>();
    /** The channel orders, oldest first. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private long orderSequence;

    private Platform(SdkServer server) {
        this.server = server;
        this.accounts = server.accounts;
    }

    private static void page(String key, String title, boolean needsLogin) {
        PAGES.put(key, title);
        PAGE_NEEDS_LOGIN.put(key, needsLogin);
    }

    static void register(SdkServer server) {
        Platform platform = new Platform(server);
        synchronized (INSTANCES) {
            INSTANCES.put(server, platform);
        }
        server.route("/agreement/user.html", r -> agreement("用户协议"));
        server.route("/agreement/privacy.html", r -> agreement("隐私政策"));
        server.route("/agreement/children.html", r -> agreement("儿童隐私保护指引"));
        server.route("/api/Web/UrlByKey", platform.locked(platform::urlByKey));
        server.route("/api/Web/ExchangeUrl", platform.locked(platform::exchangeUrl));
        server.route("/web/page.aspx", platform.locked(platform::webPage));
        server.route("/api/User/BindPhone", platform.locked(platform::bindPhone));
        server.route("/api/User/BindEmail", platform.locked(platform::bindEmail));
        server.route("/api/User/RealNameVN", platform.locked(platform::realNameVN));
        server.route("/Account/Unregister.aspx", platform.locked(platform::unregisterPage));
        server.route("/Account/UnregisterConfirm.aspx", platform.locked(
                r -> platform.confirmUnregister(r.param("userid"), r.param("token"))));
        server.route("/api/Platform/Login", platform.locked(platform::channelLogin));
        server.route("/api/Platform/Order", platform.locked(platform::channelOrder));
    }

    private SdkServer.Handler locked(SdkServer.Handler handler) {
        return request -> {
            synchronized (Platform.this) {
                return handler.handle(request);
            }
        };
    }

    // ---- what tests use ----

    /** This part of the server. */
    public static Platform of(SdkServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    /**
     * The unregister page's part: what its confirm button sends (POST /Account/UnregisterConfirm.aspx
     * with userid and token). The answer is the envelope the page reads; resultCode 10000 means the
     * account is gone, and the page then reports {"code":0} through CDLAndroid.exec("result", ...).
     */
    public synchronized JsonObject unregister(String accountId, String token) {
        return JsonParser.parseString(confirmUnregister(accountId, token).body).getAsJsonObject();
    }

    /** The email bound to the account ({email, nickname}); null when none. */
    public synchronized JsonObject email(String accountId) {
        JsonObject email = emails.get(accountId);
        return email == null ? null : email.deepCopy();
    }

    /** The channel orders SdkConfig.requestOrder made, oldest first. */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            copies.add(order.deepCopy());
        }
        return copies;
    }

    // ---- agreement pages ----

    private static Reply agreement(String title) {
        return html(200, title, "<h3>" + title + "</h3><p>本页为《" + title + "》全文。</p>");
    }

    // ---- web pages by key, address exchange ----

    /** POST key, params (the game's JSON), accountid, token: datum = the page's address. */
    private Reply urlByKey(Request r) {
        String key = r.param("key");
        String title = PAGES.get(key);
        if (title == null) {
            server.log("page by key " + key + " -> none");
            return Reply.envelope(NO_SUCH_PAGE, "未配置的页面：" + key, "");
        }
        String user = userOf(r.param("accountid"), r.param("token"));
        if (user == null && PAGE_NEEDS_LOGIN.get(key)) {
            return Reply.envelope(Accounts.TOKEN_INVALID, "登录已失效，请重新登录", "");
        }
        StringBuilder url = new StringBuilder("http://127.0.0.1:").append(server.port())
                .append("/web/page.aspx?key=").append(urlEncode(key))
                .append("&ticket=").append(ticket(user));
        JsonObject params = json(r.param("params"));
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            url.append('&').append(urlEncode(e.getKey())).append('=').append(urlEncode(text(params, e.getKey())));
        }
        server.log("page by key " + key + " for " + (user == null ? "no user" : "account " + user) + ": " + url);
        return Reply.envelope(Accounts.OK, "成功", url.toString());
    }

    /** POST params (the game's JSON with url), accountid, token: datum = url with the user's ticket. */
    private Reply exchangeUrl(Request r) {
        String user = userOf(r.param("accountid"), r.param("token"));
        if (user == null) {
            return Reply.envelope(Accounts.TOKEN_INVALID, "登录已失效，请重新登录", "");
        }
        String url = text(json(r.param("params")), "url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return Reply.envelope(Accounts.BAD_REQUEST, "地址不正确", "");
        }
        String exchanged = url + (url.contains("?") ? "&" : "?") + "ticket=" + ticket(user);
        server.log("address exchanged for account " + user + ": " + exchanged);
        return Reply.envelope(Accounts.OK, "成功", exchanged);
    }

    /** GET key, ticket: the page; the user's page shows what the server holds about the user. */
    private Reply webPage(Request r) {
        String key = r.param("key");
        String title = PAGES.get(key);
        if (title == null) {
            return html(404, "页面不存在", "<p>页面不存在</p>");
        }
        String user = userOfTicket(r.param("ticket"));
        StringBuilder body = new StringBuilder("<h3>").append(title).append("</h3>");
        if (PAGE_NEEDS_LOGIN.get(key)) {
            JsonObject account = user == null ? null : accounts.snapshot(user);
            if (account == null) {
                return html(403, title, "<p>登录已失效，请重新登录</p>");
            }
            JsonObject email = emails.get(user);
            body.append("<p>账号：").append(escape(text(account, "account"))).append("</p>")
                    .append("<p>手机：").append(escape(mask(text(account, "phone")))).append("</p>")
                    .append("<p>实名：").append(text(account, "idCard").isEmpty() ? "未实名" : "已实名").append("</p>")
                    .append("<p>邮箱：").append(email == null ? "" : escape(text(email, "email"))).append("</p>");
        } else {
            body.append("<p>").append(title).append("</p>");
        }
        return html(200, title, body.toString());
    }

    // ---- binding ----

    /** POST action send|query|bind, accountid, token, mobile, code (SMS code of type bindphone). */
    private Reply bindPhone(Request r) {
        String user = userOf(r.param("accountid"), r.param("token"));
        if (user == null) {
            return Reply.envelope(Accounts.TOKEN_INVALID, "登录已失效，请重新登录", "");
        }
        String mobile = r.param("mobile").trim();
        switch (r.param("action")) {
            case "send": {
                Reply refused = checkPhone(user, mobile);
                if (refused != null) {
                    return refused;
                }
                accounts.sendSmsCode(mobile, "bindphone");
                return Reply.envelope(Accounts.OK, "验证码已发送", "");
            }
            case "bind": {
                Reply refused = checkPhone(user, mobile);
                if (refused != null) {
                    return refused;
                }
                if (!accounts.useSmsCode(mobile, "bindphone", r.param("code"))) {
                    server.log("phone binding of account " + user + " to " + mobile + " -> wrong code");
                    return Reply.envelope(Accounts.BAD_CODE, "验证码错误或已过期", "");
                }
                accounts.setPhone(user, mobile);
                server.log("phone " + mobile + " bound to account " + user);
                JsonObject datum = new JsonObject();
                datum.addProperty("mobile", mask(mobile));
                return Reply.envelope(Accounts.OK, "绑定成功", datum);
            }
            case "query": {
                String phone = text(accounts.snapshot(user), "phone");
                JsonObject datum = new JsonObject();
                datum.addProperty("isBind", phone.isEmpty() ? 0 : 1);
                datum.addProperty("mobile", mask(phone));
                return Reply.envelope(Accounts.OK, "成功", datum);
            }
            default:
                return Reply.envelope(Accounts.UNKNOWN_ACTION, "未知的操作：" + r.param("action"), "");
        }
    }

    /** A refusal when mobile is no mobile number or is another account's phone; null when it may be bound. */
    private Reply checkPhone(String user, String mobile) {
        if (!MOBILE.matcher(mobile).matches()) {
            return Reply.envelope(Accounts.BAD_MOBILE, "请输入正确的手机号码", "");
        }
        JsonObject owner = accounts.snapshot(mobile);
        if (owner != null && !user.equals(text(owner, "accountid"))) {
            return Reply.envelope(PHONE_TAKEN, "该手机号已绑定其他账号", "");
        }
        return null;
    }

    /** POST accountid, token, email, nickname. */
    private Reply bindEmail(Request r) {
        String user = userOf(r.param("accountid"), r.param("token"));
        if (user == null) {
            return Reply.envelope(Accounts.TOKEN_INVALID, "登录已失效，请重新登录", "");
        }
        String email = r.param("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            return Reply.envelope(BAD_EMAIL, "请输入正确的邮箱地址", "");
        }
        JsonObject record = new JsonObject();
        record.addProperty("email", email);
        record.addProperty("nickname", r.param("nickname").trim());
        emails.put(user, record);
        server.log("email " + email + " bound to account " + user);
        return Reply.envelope(Accounts.OK, "邮箱绑定成功", "");
    }

    /** POST accountid, token, name, idcard (a 12-digit Vietnamese citizen id; the age comes from it). */
    private Reply realNameVN(Request r) {
        String user = userOf(r.param("accountid"), r.param("token"));
        if (user == null) {
            return Reply.envelope(Accounts.TOKEN_INVALID, "登录已失效，请重新登录", "");
        }
        String name = r.param("name").trim();
        if (name.length() < 2 || name.length() > 50) {
            return Reply.envelope(Accounts.BAD_REAL_NAME, "请输入正确的姓名", "");
        }
        String card = r.param("idcard").trim();
        java.util.regex.Matcher m = VN_ID.matcher(card);
        if (!m.matches()) {
            return Reply.envelope(Accounts.BAD_ID_CARD, "证件号码不正确", "");
        }
        // the century digit: 0/1 born 1900-1999, 2/3 2000-2099, ... (even: male, odd: female)
        int year = 1900 + Integer.parseInt(m.group(1)) / 2 * 100 + Integer.parseInt(m.group(2));
        int age = LocalDate.now().getYear() - year;
        if (age < 0 || age > 120) {
            return Reply.envelope(Accounts.BAD_ID_CARD, "证件号码不正确", "");
        }
        accounts.recordRealName(user, name, card, age);
        JsonObject datum = new JsonObject();
        datum.addProperty("isRealNameAuth", 1);
        datum.addProperty("isAdult", age >= 18 ? 1 : 0);
        return Reply.envelope(Accounts.OK, "实名认证成功", datum);
    }

    // ---- unregister ----

    /** GET userid, token (and appid, username, ...): the page that asks to confirm. */
    private Reply unregisterPage(Request r) {
        String user = userOf(r.param("userid"), r.param("token"));
        JsonObject account = user == null ? null : accounts.snapshot(user);
        String script = "<script>"
                + "function answer(code,msg){if(window.CDLAndroid){CDLAndroid.exec('result',JSON.stringify({code:code,msg:msg}));}}"
                + "function closePage(){if(window.CDLAndroid){CDLAndroid.exec('close','');}}";
        if (account == null) {
            return html(200, "注销账号", "<p>登录已失效，请重新登录</p>"
                    + "<p><button onclick=\"closePage()\">关闭</button></p>" + script + "</script>");
        }
        script += "function confirmUnregister(){var x=new XMLHttpRequest();"
                + "x.open('POST','/Account/UnregisterConfirm.aspx');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){var a=JSON.parse(x.responseText);answer(a.resultCode==10000?0:a.resultCode,a.resultInfo);};"
                + "x.onerror=function(){answer(-1,'网络异常');};"
                + "x.send('userid='+encodeURIComponent(" + new JsonPrimitive(user) + ")+'&token='+encodeURIComponent("
                + new JsonPrimitive(r.param("token")) + "));}";
        return html(200, "注销账号", "<h3>注销账号</h3>"
                + "<p>账号：" + escape(text(account, "account")) + "</p>"
                + "<p>注销后账号及其全部数据将被删除，且无法恢复。</p>"
                + "<p><button onclick=\"confirmUnregister()\">确认注销</button> "
                + "<button onclick=\"closePage()\">取消</button></p>" + script + "</script>");
    }

    /** The account destruction the page asks for: the token's own account is deleted. */
    private Reply confirmUnregister(String userid, String token) {
        String user = userOf(userid, token);
        if (user == null) {
            server.log("unregister of " + userid + " -> token invalid");
            return Reply.envelope(Accounts.TOKEN_INVALID, "登录已失效，请重新登录", "");
        }
        accounts.deleteAccount(user);
        emails.remove(user);
        return Reply.envelope(Accounts.OK, "账号已注销", "");
    }

    // ---- the channel login and order (SdkConfig) ----

    /** POST appid, channel (the channel name), cpdata (the channel's sign-in: TapTap token and user). */
    private Reply channelLogin(Request r) {
        String channel = r.param("channel");
        if (!"taptap".equals(channel) && !"taptap3".equals(channel)) {
            return Reply.envelope(Accounts.BAD_THIRD_PARTY, "不支持的登录渠道：" + channel, "");
        }
        JsonObject cpdata;
        try {
            cpdata = JsonParser.parseString(r.param("cpdata")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.envelope(Accounts.BAD_THIRD_PARTY, "第三方授权数据格式错误", "");
        }
        if (text(cpdata, "access_token").isEmpty() || text(cpdata, "unionid").isEmpty()) {
            return Reply.envelope(Accounts.BAD_THIRD_PARTY, "TapTap授权信息无效", "");
        }
        return accounts.thirdPartyLogin(TAPTAP, cpdata);
    }

    /** POST appid, channel, accountid, token, payinfo (the game's pay info as JSON): datum = the order. */
    private Reply channelOrder(Request r) {
        String user = userOf(r.param("accountid"), r.param("token"));
        if (user == null) {
            return Reply.envelope(Accounts.TOKEN_INVALID, "登录已失效，请重新登录", "");
        }
        JsonObject payinfo = json(r.param("payinfo"));
        double price;
        try {
            price = Double.parseDouble(text(payinfo, "price"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0 || text(payinfo, "proId").isEmpty()) {
            server.log("channel order of account " + user + " refused: " + payinfo);
            return Reply.envelope(BAD_ORDER, "订单参数错误", "");
        }
        String orderId = "CH" + System.currentTimeMillis() + String.format("%04d", ++orderSequence % 10000);
        JsonObject order = new JsonObject();
        order.addProperty("orderid", orderId);
        order.addProperty("accountid", user);
        order.addProperty("appid", r.param("appid"));
        order.addProperty("channel", r.param("channel"));
        for (String name : new String[] {"proId", "proName", "price", "currency", "areaId", "roleId", "memo"}) {
            order.addProperty(name, text(payinfo, name));
        }
        order.addProperty("ispay", "0");
        orders.put(orderId, order);
        server.log("channel order " + orderId + " recorded (unpaid): " + order);
        JsonObject datum = new JsonObject();
        for (String name : new String[] {"orderid", "proId", "price", "currency"}) {
            datum.add(name, order.get(name));
        }
        return Reply.envelope(Accounts.OK, "下单成功", datum);
    }

    // ---- helpers ----

    /** The account id when token is a valid token of that account, else null. */
    private String userOf(String accountId, String token) {
        String owner = token.isEmpty() ? null : accounts.accountOfToken(token);
        return owner != null && owner.equals(accountId) ? owner : null;
    }

    private String ticket(String user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        tickets.put(hex.toString(), user == null ? "" : user);
        ticketExpiry.put(hex.toString(), System.currentTimeMillis() + TICKET_LIFETIME_MS);
        return hex.toString();
    }

    private String userOfTicket(String ticket) {
        Long expires = ticketExpiry.get(ticket);
        if (expires == null || expires < System.currentTimeMillis()) {
            return null;
        }
        String user = tickets.get(ticket);
        return user.isEmpty() ? null : user;
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static Reply html(int status, String title, String body) {
        return new Reply(status, "text/html; charset=UTF-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                        + body + "</body></html>");
    }
}
