/*
 * Part of the replacement server (see SdkServer): the account server's endpoints.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import stubserver.SdkServer.Reply;
import stubserver.SdkServer.Request;

/**
 * The maker's account server as the SDK's callers use it (survey C §1.0, E1-E23) plus the game's
 * login check ({@code /thdha}). State lives in memory: accounts (guest per app and device,
 * registered, phone, third-party), tokens, SMS codes, bindings, real-name records, activation and
 * logoff-review marks. Every handler runs under this object's lock.
 */
final class Accounts {

    // ---- result codes the client reads ----
    static final int OK = 10000;
    static final int NOT_ACTIVATED = 11004;
    static final int TOKEN_INVALID = 11006;
    static final int GUEST_BOUND = 11007;
    static final int LOGOFF_REVIEW = 11035;
    static final int NAME_TAKEN = 12004;
    static final int NO_PHONE = 12010;
    static final int BIND_LIST_REFUSED = 20001;
    // ---- result codes of this server (the client shows resultInfo) ----
    static final int BAD_REQUEST = 11001;
    static final int BAD_PASSWORD = 11002;
    static final int WRONG_ACTIVATION_CODE = 11005;
    static final int NOT_A_FREE_GUEST = 11008;
    static final int BAD_THIRD_PARTY = 11009;
    static final int BAD_FLASH_TOKEN = 11010;
    static final int BAD_NAME = 12001;
    static final int BAD_PASSWORD_FORMAT = 12003;
    static final int BAD_MOBILE = 12011;
    static final int BAD_CODE = 12012;
    static final int BAD_RESET_TOKEN = 12013;
    static final int BAD_REAL_NAME = 12021;
    static final int BAD_ID_CARD = 12022;
    static final int UNKNOWN_ACTION = 19999;

    // ---- login types (datum.logintype; third-party logins use their channel id) ----
    static final int TYPE_ACCOUNT = 1;
    static final int TYPE_GUEST = 10;
    static final int TYPE_PHONE_CODE = 901;
    static final int TYPE_FLASH = 902;

    private static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;
    private static final long CODE_LIFETIME_MS = 5L * 60 * 1000;
    private static final long RESET_LIFETIME_MS = 10L * 60 * 1000;
    private static final String REGION = "cn";
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern MOBILE_INSIDE = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");
    private static final Pattern ID_CARD = Pattern.compile(
            "[1-9]\\d{5}(\\d{4})(\\d{2})(\\d{2})\\d{3}[\\dX]");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    /** One account of any kind. */
    private static final class Account {
        final String id;
        final String kind;              // guest, account, phone, wechat, taptap, qq
        String name;                    // datum.account
        String view;                    // datum.accountview
        String pwdMd5;                  // lower-case hex md5 of the password; null: none
        String phone;
        String nickname = "";
        String headimgurl = "";
        String device;                  // guest: mobileinfo
        String appid;                   // guest: the app it belongs to
        String thirdPartyId;            // wechat/taptap/qq: the third party's user id
        String ageRange;                // taptap: the age limit the client sent
        String invitecode = "";
        String boundTo;                 // guest: id of the account it is bound to
        final List<String> guests = new ArrayList<>(); // others: guests bound to it
        String realName;
        String idCard;
        int age;
        String activationCode;          // non-null: logins answer 11004 until activated
        boolean logoffReview;           // logins answer 11035 until cancellogoff
        final JsonObject indulge = new JsonObject(); // per-account userinfo.indulge values
        String gameToken;               // the game's token from the last /thdha check
        boolean playedGame;

        Account(String id, String kind) {
            this.id = id;
            this.kind = kind;
        }
    }

    /** A login token, or a password-reset token (logintype unused). */
    private static final class Token {
        final String token;
        final String accountId;
        final int logintype;
        long expires;

        Token(String token, String accountId, int logintype, long expires) {
            this.token = token;
            this.accountId = accountId;
            this.logintype = logintype;
            this.expires = expires;
        }
    }

    /** An SMS code sent to a mobile for one purpose (login, link, chpwd). */
    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    /** A refused request: answered as the envelope {code, info, datum}. */
    private static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final String info;
        final transient Object datum;

        Refusal(int code, String info, Object datum) {
            super(info, null, false, false);
            this.code = code;
            this.info = info;
            this.datum = datum;
        }
    }

    private final SdkServer server;
    private final KeyPair rsa;
    private final String secret;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000001;

    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, String> byName = new HashMap<>();   // lower-case name -> id
    private final Map<String, String> byPhone = new HashMap<>();  // mobile -> id
    private final Map<String, String> guestByDevice = new HashMap<>(); // appid|mobileinfo -> id
    private final Map<String, String> byThirdParty = new HashMap<>(); // kind|uid -> id
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> resetTokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();      // mobile|type -> code
    private final Map<String, String> lastCodes = new HashMap<>(); // mobile -> last code sent
    private final JsonObject indulgeDefaults = new JsonObject();

    private Accounts(SdkServer server) {
        this.server = server;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            rsa = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        secret = randomHex(16);
    }

    static void register(SdkServer server) {
        Accounts accounts = new Accounts(server);
        server.accounts = accounts;
        server.route("/api/SDKInits/GetVoucher", accounts.guarded(accounts::voucher));
        server.route("/api/Sign/GetRSANE", accounts.guarded(accounts::rsaKey));
        server.route("/Native/AjaxQuickLoginSDK.ashx", accounts.guarded(accounts::ashx));
        server.route("/Native/AjaxRegSDKHandler.ashx", accounts.guarded(accounts::ashx));
        server.route("/Native/AjaxLoginHandler_v3.ashx", accounts.guarded(accounts::passwordLogin));
        server.route("/DALVADEX/Action_UserLogin.aspx", accounts.guarded(accounts::oauth));
        server.route("/Wbsrv/Check_Login_RealNameAuth.aspx", accounts.guarded(accounts::realNameAuth));
        server.route("/thdha", accounts.guarded(accounts::gameLoginCheck));
    }

    private interface Action {
        Reply handle(Request request) throws Refusal;
    }

    private SdkServer.Handler guarded(Action action) {
        return request -> {
            synchronized (Accounts.this) {
                try {
                    return action.handle(request);
                } catch (Refusal refusal) {
                    server.log(request.path + " " + request.param("action") + " -> " + refusal.code
                            + " " + refusal.info);
                    return Reply.envelope(refusal.code, refusal.info, refusal.datum);
                }
            }
        };
    }

    /** The .ashx handlers: one table of actions for both paths. */
    private Reply ashx(Request r) throws Refusal {
        switch (r.param("action")) {
            case "mobileuserlogin":
                return guestLogin(r);
            case "valitoken":
                return validateToken(r);
            case "getbindchannel":
                return bindChannels(r);
            case "mobileuserbind":
                return bindAccount(r);
            case "mobilecodebind":
                return bindMobile(r);
            case "flashlogin":
                return flashLogin(r);
            case "phonecodelogin":
                return phoneCodeLogin(r);
            case "sendphonecode":
                return sendPhoneCode(r);
            case "activateaccount":
                return activate(r);
            case "cancellogoff":
                return cancelLogoff(r);
            case "authgotqrcode":
                return wechatTicket(r);
            case "accountreg":
                return registerAccount(r);
            case "vailphonecode":
                return verifyPhoneCode(r);
            case "resetpwd":
                return resetPassword(r);
            case "idcard":
                return idCard(r);
            default:
                throw new Refusal(UNKNOWN_ACTION, "未知的操作：" + r.param("action"), "");
        }
    }

    // ---- E1, E2 ----

    private Reply voucher(Request r) {
        JsonObject datum = new JsonObject();
        datum.addProperty("voucher", randomHex(16));
        datum.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return Reply.envelope(OK, "成功", datum);
    }

    private Reply rsaKey(Request r) {
        RSAPublicKey key = (RSAPublicKey) rsa.getPublic();
        JsonObject datum = new JsonObject();
        datum.addProperty("modulusKey", key.getModulus().toString(16));
        datum.addProperty("exponentKey", key.getPublicExponent().toString(16));
        return Reply.envelope(OK, "成功", datum);
    }

    // ---- logins ----

    /** E4: the device's guest for the app; 11007 once that guest is bound to an account. */
    private Reply guestLogin(Request r) throws Refusal {
        String device = r.param("mobileinfo");
        String appid = r.param("appid");
        if (device.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "设备信息不能为空", "");
        }
        Account guest = byId.get(guestByDevice.get(appid + "|" + device));
        if (guest == null) {
            guest = create("guest");
            guest.name = "guest" + guest.id;
            guest.view = "游客" + guest.id;
            guest.nickname = guest.view;
            guest.device = device;
            guest.appid = appid;
            guestByDevice.put(appid + "|" + device, guest.id);
            server.log("new guest " + guest.id + " for app " + appid + " device " + device);
        }
        if (guest.boundTo != null) {
            JsonObject datum = new JsonObject();
            datum.add("bindChannel", bindChannel(guest));
            throw new Refusal(GUEST_BOUND, "该设备的游客账号已绑定账号，请使用绑定的账号登录", datum);
        }
        return answerLogin(guest, issue(guest, TYPE_GUEST));
    }

    /** E15: name (or bound phone) and RSA-encrypted password. */
    private Reply passwordLogin(Request r) throws Refusal {
        Account account = checkPassword(r.param("username"), r.param("userpwd"));
        return answerLogin(account, issue(account, TYPE_ACCOUNT));
    }

    /** E5: a token this server issued for the account gives the login datum again. */
    private Reply validateToken(Request r) throws Refusal {
        Token token = validToken(r.param("accountid"), r.param("token"));
        token.expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        return answerLogin(byId.get(token.accountId), token);
    }

    /** E10: mobile and SMS code (type login); the phone's account is made on first use. */
    private Reply phoneCodeLogin(Request r) throws Refusal {
        String mobile = checkMobile(r.param("mobile"));
        useCode(mobile, "login", r.param("phonecode"));
        Account account = phoneAccount(mobile, r.param("invitecode"));
        return answerLogin(account, issue(account, TYPE_PHONE_CODE));
    }

    /** E9: the one-click token carries the carrier's number (its stand-in puts it in the token). */
    private Reply flashLogin(Request r) throws Refusal {
        String mobile = flashMobile(r.param("flashtoken"));
        Account account = phoneAccount(mobile, "");
        return answerLogin(account, issue(account, TYPE_FLASH));
    }

    /** E16 and E17: third-party login (action "") and binding a guest to it (oauthbindaccount). */
    private Reply oauth(Request r) throws Refusal {
        String action = r.param("action");
        if (!action.isEmpty() && !"oauthbindaccount".equals(action)) {
            throw new Refusal(UNKNOWN_ACTION, "未知的操作：" + action, "");
        }
        int channel;
        try {
            channel = Integer.parseInt(r.param("channel").trim());
        } catch (NumberFormatException e) {
            throw new Refusal(BAD_THIRD_PARTY, "渠道标识错误", "");
        }
        Account guest = action.isEmpty() ? null : freeGuest(r.param("guestid"), r.param("token"));
        JsonObject cpdata;
        try {
            cpdata = JsonParser.parseString(r.param("cpdata")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(BAD_THIRD_PARTY, "第三方授权数据格式错误", "");
        }
        Account account = thirdPartyAccount(channel, cpdata, r.param("invitecode"));
        if (guest != null) {
            return bind(guest, account, channel);
        }
        return answerLogin(account, issue(account, channel));
    }

    /** E23: the full login datum for a valid token (after the real-name record changed). */
    private Reply realNameAuth(Request r) throws Refusal {
        if (!"gettokenauthnative".equals(r.param("action"))) {
            throw new Refusal(UNKNOWN_ACTION, "未知的操作：" + r.param("action"), "");
        }
        Token token = validToken(r.param("accountid"), r.param("token"));
        return answerLogin(byId.get(token.accountId), token);
    }

    // ---- bindings ----

    /** E6: what the guest is bound to, as a JSON array. */
    private Reply bindChannels(Request r) throws Refusal {
        Token token = findToken(r.param("guestid"), r.param("token"));
        if (token == null) {
            throw new Refusal(BIND_LIST_REFUSED, "登录已失效，请重新登录", "");
        }
        return Reply.envelope(OK, "成功", bindChannel(byId.get(token.accountId)));
    }

    /** E7: the guest is bound to the account whose name and password are given. */
    private Reply bindAccount(Request r) throws Refusal {
        Account guest = freeGuest(r.param("guestid"), r.param("token"));
        Account account = checkPassword(r.param("username"), r.param("userpwd"));
        return bind(guest, account, TYPE_ACCOUNT);
    }

    /** E8: the guest is bound to the phone's account (SMS code of type link). */
    private Reply bindMobile(Request r) throws Refusal {
        Account guest = freeGuest(r.param("guestid"), r.param("token"));
        String mobile = checkMobile(r.param("mobile"));
        useCode(mobile, "link", r.param("phonecode"));
        return bind(guest, phoneAccount(mobile, ""), TYPE_PHONE_CODE);
    }

    private Reply bind(Account guest, Account account, int logintype) throws Refusal {
        Token token = issue(account, logintype);
        if (account.activationCode != null || account.logoffReview) {
            return answerLogin(account, token); // 11004 / 11035, nothing bound
        }
        guest.boundTo = account.id;
        account.guests.add(guest.id);
        revokeTokens(guest);
        server.log("guest " + guest.id + " bound to " + account.kind + " account " + account.id);
        return answerLogin(account, token);
    }

    // ---- register, SMS codes, password reset ----

    /** E18: registers a name with md5(password). */
    private Reply registerAccount(Request r) throws Refusal {
        String name = r.param("username").trim();
        String md5 = r.param("userpwd").trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty() || name.length() > 50 || name.matches(".*\\s.*")) {
            throw new Refusal(BAD_NAME, "账号格式不正确", "");
        }
        if (!md5.matches("[0-9a-f]{32}")) {
            throw new Refusal(BAD_PASSWORD_FORMAT, "密码格式不正确", "");
        }
        if (byName.containsKey(name.toLowerCase(Locale.ROOT))) {
            throw new Refusal(NAME_TAKEN, "该账号已被注册", "");
        }
        Account account = create("account");
        account.name = name;
        account.view = name;
        account.nickname = name;
        account.pwdMd5 = md5;
        account.invitecode = r.param("invitecode");
        byName.put(name.toLowerCase(Locale.ROOT), account.id);
        if (MOBILE.matcher(name).matches() && !byPhone.containsKey(name)) {
            account.phone = name;
            byPhone.put(name, account.id);
        }
        server.log("registered account " + account.id + " " + name);
        JsonObject datum = new JsonObject();
        datum.addProperty("accountid", account.id);
        datum.addProperty("account", account.name);
        return Reply.envelope(OK, "注册成功", datum);
    }

    /**
     * E11 (mobile + type login/link) and E19 (account: the code goes to the account's phone,
     * datum = the masked phone; 12010 when it has none).
     */
    private Reply sendPhoneCode(Request r) throws Refusal {
        if (!r.param("mobile").isEmpty()) {
            String mobile = checkMobile(r.param("mobile"));
            String type = r.param("type");
            if (!"login".equals(type) && !"link".equals(type)) {
                throw new Refusal(BAD_REQUEST, "验证码类型错误", "");
            }
            sendCode(mobile, type);
            return Reply.envelope(OK, "验证码已发送", "");
        }
        Account account = accountWithPhone(r.param("account"));
        sendCode(account.phone, "chpwd");
        return Reply.envelope(OK, "验证码已发送", mask(account.phone));
    }

    /** E20: the chpwd code of the account's phone; datum = a single-use token for E21. */
    private Reply verifyPhoneCode(Request r) throws Refusal {
        Account account = accountWithPhone(r.param("account"));
        useCode(account.phone, "chpwd", r.param("phonecode"));
        String reset = randomHex(16);
        resetTokens.put(reset, new Token(reset, account.id, 0, System.currentTimeMillis() + RESET_LIFETIME_MS));
        return Reply.envelope(OK, "验证成功", reset);
    }

    /** E21: new password in plain text with the E20 token; the account's login tokens end. */
    private Reply resetPassword(Request r) throws Refusal {
        Account account = find(r.param("account").trim());
        Token reset = resetTokens.get(r.param("token"));
        if (account == null || reset == null || !reset.accountId.equals(account.id)
                || reset.expires < System.currentTimeMillis()) {
            throw new Refusal(BAD_RESET_TOKEN, "验证已失效，请重新获取验证码", "");
        }
        String password = r.param("userpwd");
        if (password.length() < 6) {
            throw new Refusal(BAD_PASSWORD_FORMAT, "密码长度不能少于6位", "");
        }
        resetTokens.remove(reset.token);
        account.pwdMd5 = md5(password);
        revokeTokens(account);
        server.log("password reset for account " + account.id);
        return Reply.envelope(OK, "密码修改成功", "");
    }

    // ---- activation, logoff review, WeChat ticket ----

    /** E12: the activation code the account was given. */
    private Reply activate(Request r) throws Refusal {
        Account account = byId.get(r.param("accountid"));
        if (account == null) {
            throw new Refusal(BAD_REQUEST, "账号不存在", "");
        }
        if (account.activationCode == null) {
            return Reply.envelope(OK, "账号已激活", "");
        }
        if (!account.activationCode.equalsIgnoreCase(r.param("seq").trim())) {
            throw new Refusal(WRONG_ACTIVATION_CODE, "激活码错误", "");
        }
        account.activationCode = null;
        server.log("account " + account.id + " activated");
        return Reply.envelope(OK, "激活成功", "");
    }

    /** E13: the account leaves logoff review. */
    private Reply cancelLogoff(Request r) throws Refusal {
        Token token = validToken(r.param("accountid"), r.param("token"));
        Account account = byId.get(token.accountId);
        account.logoffReview = false;
        server.log("logoff review cancelled for account " + account.id);
        return Reply.envelope(OK, "已取消注销申请", "");
    }

    /** E14: a WeChat sdk_ticket for the QR-code sign-in. */
    private Reply wechatTicket(Request r) {
        String ticket = randomHex(24);
        server.log("WeChat sdk_ticket for app " + r.param("appid") + ": " + ticket);
        return Reply.envelope(OK, "成功", ticket);
    }

    // ---- real name ----

    /** E22: name and 18-digit id (checksum, birth date); the age comes from the birth date. */
    private Reply idCard(Request r) throws Refusal {
        Token token = validToken(r.param("userid"), r.param("token"));
        Account account = byId.get(token.accountId);
        String name = r.param("acName").trim();
        if (name.length() < 2 || name.length() > 30) {
            throw new Refusal(BAD_REAL_NAME, "请输入正确的姓名", "");
        }
        String card = r.param("acCard").trim().toUpperCase(Locale.ROOT);
        int age = ageOf(card);
        if (age < 0) {
            throw new Refusal(BAD_ID_CARD, "身份证号码不正确", "");
        }
        recordRealName(account.id, name, card, age);
        JsonObject datum = new JsonObject();
        datum.addProperty("isRealNameAuth", 1);
        datum.addProperty("isAdult", age >= 18 ? 1 : 0);
        datum.addProperty("age", age);
        return Reply.envelope(OK, "实名认证成功", datum);
    }

    /** The age of the holder of a well-formed 18-digit id; -1 when the id is not valid. */
    static int ageOf(String card) {
        Matcher m = ID_CARD.matcher(card);
        if (!m.matches()) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (ID_CHECK.charAt(sum % 11) != card.charAt(17)) {
            return -1;
        }
        LocalDate birth;
        try {
            birth = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) {
            return -1;
        }
        LocalDate today = LocalDate.now();
        if (birth.isAfter(today) || birth.getYear() < 1900) {
            return -1;
        }
        return Period.between(birth, today).getYears();
    }

    // ---- the game's login check ----

    /** GET /thdha: result 1 with the user id and a game token only for a token issued here. */
    private Reply gameLoginCheck(Request r) {
        String accountid = r.param("accountid");
        Token token = findToken(accountid, r.param("token"));
        JsonObject answer = new JsonObject();
        String refusal = null;
        Account account = token == null ? null : byId.get(token.accountId);
        if (account == null) {
            refusal = "登录已失效，请重新登录";
        } else if (!sign(accountid, token.token, r.param("timestamp")).equals(r.param("sign"))) {
            refusal = "签名校验失败";
        } else if (account.activationCode != null) {
            refusal = "账号未激活";
        } else if (account.logoffReview) {
            refusal = "账号处于注销审核期";
        }
        if (refusal != null) {
            answer.addProperty("result", 0);
            answer.addProperty("msg", refusal);
            server.log("game login check for " + accountid + " -> 0 " + refusal);
            return Reply.json(answer.toString());
        }
        account.gameToken = randomHex(16);
        answer.addProperty("result", 1);
        answer.addProperty("id", account.id);
        answer.addProperty("token", account.gameToken);
        answer.addProperty("fl", account.playedGame ? "0" : "1");
        account.playedGame = true;
        server.log("game login check for " + accountid + " (channel " + r.param("channel") + ") -> 1");
        return Reply.json(answer.toString());
    }

    // ---- the login datum ----

    /** The login envelope: 10000, or 11004 / 11035 for a marked account; datum in full. */
    private Reply answerLogin(Account account, Token token) {
        JsonObject datum = datum(account, token);
        if (account.activationCode != null) {
            server.log("login of " + account.id + " -> 11004 (not activated)");
            return Reply.envelope(NOT_ACTIVATED, "账号未激活，请输入激活码", datum);
        }
        if (account.logoffReview) {
            server.log("login of " + account.id + " -> 11035 (logoff review)");
            return Reply.envelope(LOGOFF_REVIEW, "当前账号正处于注销审核期", datum);
        }
        server.log("login of " + account.kind + " account " + account.id + " (logintype "
                + token.logintype + ")");
        return Reply.envelope(OK, "登录成功", datum);
    }

    private JsonObject datum(Account account, Token token) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject datum = new JsonObject();
        datum.addProperty("accountid", account.id);
        datum.addProperty("token", token.token);
        datum.addProperty("account", account.name);
        datum.addProperty("accountview", account.view);
        datum.addProperty("timestamp", timestamp);
        datum.addProperty("sign", sign(account.id, token.token, timestamp));
        datum.addProperty("region", REGION);
        datum.addProperty("logintype", token.logintype);
        datum.add("bindChannel", bindChannel(account));
        JsonObject userinfo = new JsonObject();
        userinfo.addProperty("nickname", account.nickname);
        userinfo.addProperty("headimgurl", account.headimgurl);
        userinfo.add("indulge", indulge(account));
        datum.add("userinfo", userinfo);
        return datum;
    }

    /**
     * userinfo.indulge: defaults (no real-name demand, no anti-addiction, 90 minutes), the real-name
     * record, then the server-wide and the account's own values set by tests.
     */
    private JsonObject indulge(Account account) {
        boolean named = account.idCard != null;
        JsonObject indulge = new JsonObject();
        indulge.addProperty("realNameAuthLevel", 0);
        indulge.addProperty("indulgeLevel", 0);
        indulge.addProperty("indulge", named && account.age < 18 ? 1 : 0);
        indulge.addProperty("isRealNameAuth", named ? 1 : 0);
        indulge.addProperty("isAdult", named && account.age >= 18 ? 1 : 0);
        indulge.addProperty("age", named ? account.age : 0);
        indulge.addProperty("bindPhone", account.phone != null ? 1 : 0);
        indulge.addProperty("heartbeatValue", 0);
        indulge.addProperty("remainTime", 90);
        for (Map.Entry<String, JsonElement> e : indulgeDefaults.entrySet()) {
            indulge.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : account.indulge.entrySet()) {
            indulge.add(e.getKey(), e.getValue());
        }
        if (!indulge.has("sdkInfo")) {
            String info = "";
            if (indulge.get("indulge").getAsInt() == 1) {
                int remain = indulge.get("remainTime").getAsInt();
                info = remain <= 0 ? "您今日的游戏时间已用完，请注意休息"
                        : "您已进入防沉迷系统，今日还可游戏" + remain + "分钟";
            }
            indulge.addProperty("sdkInfo", info);
        }
        return indulge;
    }

    /** Guest: what it is bound to; others: the guests bound to them and their phone. */
    private JsonArray bindChannel(Account account) {
        JsonArray list = new JsonArray();
        if ("guest".equals(account.kind)) {
            Account target = byId.get(account.boundTo);
            if (target != null) {
                list.add(bindEntry(channelName(target), target));
            }
        } else {
            for (String guestId : account.guests) {
                list.add(bindEntry("guest", byId.get(guestId)));
            }
            if (account.phone != null && !"phone".equals(account.kind)) {
                JsonObject phone = new JsonObject();
                phone.addProperty("channel", "phone");
                phone.addProperty("accountid", account.id);
                phone.addProperty("account", account.phone);
                list.add(phone);
            }
        }
        return list;
    }

    private static JsonObject bindEntry(String channel, Account account) {
        JsonObject entry = new JsonObject();
        entry.addProperty("channel", channel);
        entry.addProperty("accountid", account.id);
        entry.addProperty("account", account.name);
        return entry;
    }

    /** The bindChannel name of an account's kind ("account" makes the client offer password login). */
    private static String channelName(Account account) {
        return account.kind;
    }

    // ---- accounts ----

    private Account create(String kind) {
        Account account = new Account(String.valueOf(nextId++), kind);
        byId.put(account.id, account);
        return account;
    }

    /** By id, login name or phone. */
    private Account find(String nameOrId) {
        if (nameOrId == null || nameOrId.isEmpty()) {
            return null;
        }
        Account account = byId.get(nameOrId);
        if (account == null) {
            account = byId.get(byName.get(nameOrId.toLowerCase(Locale.ROOT)));
        }
        if (account == null) {
            account = byId.get(byPhone.get(nameOrId));
        }
        return account;
    }

    private Account phoneAccount(String mobile, String invitecode) {
        Account account = byId.get(byPhone.get(mobile));
        if (account == null) {
            account = create("phone");
            account.name = mobile;
            account.view = mask(mobile);
            account.nickname = account.view;
            account.phone = mobile;
            account.invitecode = invitecode;
            byPhone.put(mobile, account.id);
            if (!byName.containsKey(mobile)) {
                byName.put(mobile, account.id);
            }
            server.log("new phone account " + account.id + " for " + mobile);
        }
        return account;
    }

    /** The account of a third-party user: WeChat by auth code, TapTap by unionid/openid, QQ by openid. */
    private Account thirdPartyAccount(int channel, JsonObject cpdata, String invitecode) throws Refusal {
        String kind = kindOf(channel, cpdata);
        String uid;
        String nickname = text(cpdata, "name");
        String avatar = text(cpdata, "avatar");
        switch (kind) {
            case "wechat":
                if (cpdata.has("ErrCode") && !"0".equals(text(cpdata, "ErrCode"))) {
                    throw new Refusal(BAD_THIRD_PARTY, "微信授权失败", "");
                }
                // The WeChat stand-in's auth code names the WeChat user: it is the openid's source.
                uid = text(cpdata, "code");
                nickname = "";
                break;
            case "taptap":
                uid = text(cpdata, "unionid");
                if (uid.isEmpty()) {
                    uid = text(cpdata, "openid");
                }
                break;
            default:
                uid = text(cpdata, "openid");
                nickname = text(cpdata, "nickname");
                avatar = text(cpdata, "figureurl");
                break;
        }
        if (uid.isEmpty()) {
            throw new Refusal(BAD_THIRD_PARTY, "第三方授权信息无效", "");
        }
        Account account = byId.get(byThirdParty.get(kind + "|" + uid));
        if (account == null) {
            account = create(kind);
            account.name = kind + "_" + account.id;
            account.thirdPartyId = uid;
            account.invitecode = invitecode;
            account.nickname = nickname.isEmpty() ? defaultNickname(kind) + account.id : nickname;
            byThirdParty.put(kind + "|" + uid, account.id);
            byName.put(account.name, account.id);
            server.log("new " + kind + " account " + account.id + " for third-party user " + uid);
        } else if (!nickname.isEmpty()) {
            account.nickname = nickname;
        }
        if (!avatar.isEmpty()) {
            account.headimgurl = avatar;
        }
        if ("taptap".equals(kind) && cpdata.has("ageRange")) {
            account.ageRange = text(cpdata, "ageRange");
        }
        account.view = account.nickname;
        return account;
    }

    private String kindOf(int channel, JsonObject cpdata) throws Refusal {
        if (channel == 1127) {
            return "wechat";
        }
        if (channel == 3029) {
            return "taptap";
        }
        if (channel == 1128) {
            return "qq";
        }
        // A channel id set differently in the app's settings: known by what its cpdata holds.
        if (cpdata.has("code")) {
            return "wechat";
        }
        if (cpdata.has("unionid") || cpdata.has("kid")) {
            return "taptap";
        }
        if (cpdata.has("openid")) {
            return "qq";
        }
        throw new Refusal(BAD_THIRD_PARTY, "不支持的登录渠道：" + channel, "");
    }

    private static String defaultNickname(String kind) {
        switch (kind) {
            case "wechat":
                return "微信用户";
            case "taptap":
                return "TapTap用户";
            default:
                return "QQ用户";
        }
    }

    private Account checkPassword(String name, String encrypted) throws Refusal {
        name = name.trim();
        if (name.isEmpty()) {
            throw new Refusal(BAD_NAME, "账号不能为空", "");
        }
        String password = decrypt(encrypted);
        if (password == null) {
            throw new Refusal(BAD_PASSWORD, "密码校验失败，请重试", "");
        }
        Account account = find(name);
        if (account == null || account.pwdMd5 == null || !md5(password).equalsIgnoreCase(account.pwdMd5)) {
            throw new Refusal(BAD_PASSWORD, "账号或密码错误", "");
        }
        return account;
    }

    /** A guest whose token is valid and which is not bound yet. */
    private Account freeGuest(String guestId, String token) throws Refusal {
        Account guest = byId.get(validToken(guestId, token).accountId);
        if (!"guest".equals(guest.kind)) {
            throw new Refusal(NOT_A_FREE_GUEST, "当前账号不是游客账号，无法绑定", "");
        }
        if (guest.boundTo != null) {
            throw new Refusal(NOT_A_FREE_GUEST, "该游客账号已绑定账号", "");
        }
        return guest;
    }

    private Account accountWithPhone(String nameOrPhone) throws Refusal {
        Account account = find(nameOrPhone.trim());
        if (account == null) {
            throw new Refusal(BAD_NAME, "账号不存在", "");
        }
        if (account.phone == null) {
            throw new Refusal(NO_PHONE, "该账号未绑定手机", "");
        }
        return account;
    }

    // ---- tokens ----

    private Token issue(Account account, int logintype) {
        Token token = new Token(randomHex(16), account.id, logintype,
                System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        tokens.put(token.token, token);
        return token;
    }

    /** The token if it is one this server issued for the account and still valid, else null. */
    private Token findToken(String accountId, String value) {
        Token token = tokens.get(value);
        if (token == null || !token.accountId.equals(accountId)) {
            return null;
        }
        if (token.expires < System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return token;
    }

    /** As findToken; refused with 11006 and datum = the account id otherwise. */
    private Token validToken(String accountId, String value) throws Refusal {
        Token token = findToken(accountId, value);
        if (token == null) {
            throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录", accountId);
        }
        return token;
    }

    private void revokeTokens(Account account) {
        tokens.values().removeIf(t -> t.accountId.equals(account.id));
    }

    // ---- SMS codes ----

    private String checkMobile(String mobile) throws Refusal {
        mobile = mobile.trim();
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Refusal(BAD_MOBILE, "请输入正确的手机号码", "");
        }
        return mobile;
    }

    private void sendCode(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + type, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        lastCodes.put(mobile, code);
        server.log("SMS code for " + mobile + " (" + type + "): " + code);
    }

    /** The code sent to mobile for type, used up on success. */
    private void useCode(String mobile, String type, String code) throws Refusal {
        Code sent = codes.get(mobile + "|" + type);
        if (sent == null || sent.expires < System.currentTimeMillis() || !sent.code.equals(code.trim())) {
            throw new Refusal(BAD_CODE, "验证码错误或已过期", "");
        }
        codes.remove(mobile + "|" + type);
    }

    private String flashMobile(String flashToken) throws Refusal {
        Matcher m = MOBILE_INSIDE.matcher(flashToken);
        if (!m.find()) {
            throw new Refusal(BAD_FLASH_TOKEN, "一键登录失败，请使用其他方式登录", "");
        }
        return m.group();
    }

    // ---- crypto and text ----

    private String decrypt(String hex) {
        try {
            byte[] data = new BigInteger(hex, 16).toByteArray();
            int size = (((RSAPublicKey) rsa.getPublic()).getModulus().bitLength() + 7) / 8;
            byte[] block = new byte[size];
            int copy = Math.min(data.length, size);
            System.arraycopy(data, data.length - copy, block, size - copy, copy);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(cipher.doFinal(block), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String sign(String accountId, String token, String timestamp) {
        return md5(accountId + "|" + token + "|" + timestamp + "|" + secret);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- what tests arrange and read (through SdkServer) ----

    private Account required(String nameOrId) {
        Account account = find(nameOrId);
        if (account == null) {
            throw new IllegalArgumentException("no account " + nameOrId);
        }
        return account;
    }

    synchronized JsonObject snapshot(String nameOrId) {
        Account a = find(nameOrId);
        if (a == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("accountid", a.id);
        json.addProperty("kind", a.kind);
        json.addProperty("account", a.name);
        json.addProperty("accountview", a.view);
        json.addProperty("hasPassword", a.pwdMd5 != null);
        json.addProperty("phone", a.phone);
        json.addProperty("nickname", a.nickname);
        json.addProperty("device", a.device);
        json.addProperty("appid", a.appid);
        json.addProperty("thirdPartyId", a.thirdPartyId);
        json.addProperty("ageRange", a.ageRange);
        json.addProperty("invitecode", a.invitecode);
        json.addProperty("boundTo", a.boundTo);
        json.add("bindChannel", bindChannel(a));
        json.addProperty("realName", a.realName);
        json.addProperty("idCard", a.idCard);
        json.addProperty("activationCode", a.activationCode);
        json.addProperty("logoffReview", a.logoffReview);
        json.add("indulge", indulge(a));
        json.addProperty("gameToken", a.gameToken);
        long live = tokens.values().stream().filter(t -> t.accountId.equals(a.id)).count();
        json.addProperty("tokens", live);
        return json;
    }

    synchronized String lastSmsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized void requireActivation(String nameOrId, String code) {
        required(nameOrId).activationCode = code;
    }

    synchronized void putUnderLogoffReview(String nameOrId) {
        required(nameOrId).logoffReview = true;
    }

    synchronized void setIndulge(String nameOrId, String field, Object value) {
        JsonObject target = nameOrId == null ? indulgeDefaults : required(nameOrId).indulge;
        if (value == null) {
            target.remove(field);
        } else if (value instanceof Number) {
            target.add(field, new JsonPrimitive((Number) value));
        } else if (value instanceof Boolean) {
            target.add(field, new JsonPrimitive((Boolean) value ? 1 : 0));
        } else {
            target.add(field, new JsonPrimitive(String.valueOf(value)));
        }
    }

    synchronized void setPhone(String nameOrId, String mobile) {
        Account account = required(nameOrId);
        if (!MOBILE.matcher(mobile).matches()) {
            throw new IllegalArgumentException("not a mobile number: " + mobile);
        }
        String owner = byPhone.get(mobile);
        if (owner != null && !owner.equals(account.id)) {
            throw new IllegalArgumentException(mobile + " is the phone of account " + owner);
        }
        if (account.phone != null) {
            byPhone.remove(account.phone);
        }
        account.phone = mobile;
        byPhone.put(mobile, account.id);
    }

    synchronized void revokeTokens(String nameOrId) {
        revokeTokens(required(nameOrId));
    }

    /** For other parts of the server (e.g. the cashier): the account id a valid token belongs to. */
    synchronized String accountOfToken(String token) {
        Token t = tokens.get(token);
        return t == null || t.expires < System.currentTimeMillis() ? null : t.accountId;
    }

    // ---- for other parts of the server (Platform) ----

    /** A third-party login as E16 does it (channel 3029 TapTap, 1127 WeChat, 1128 QQ): the login envelope. */
    synchronized Reply thirdPartyLogin(int channel, JsonObject cpdata) {
        try {
            Account account = thirdPartyAccount(channel, cpdata, "");
            return answerLogin(account, issue(account, channel));
        } catch (Refusal refusal) {
            server.log("third-party login (channel " + channel + ") -> " + refusal.code + " " + refusal.info);
            return Reply.envelope(refusal.code, refusal.info, refusal.datum);
        }
    }

    /** Sends an SMS code for type to mobile, as for the account server's codes; false when it is no mobile number. */
    synchronized boolean sendSmsCode(String mobile, String type) {
        if (!MOBILE.matcher(mobile).matches()) {
            return false;
        }
        sendCode(mobile, type);
        return true;
    }

    /** Whether code is the one sent to mobile for type and still valid; it is used up when it is. */
    synchronized boolean useSmsCode(String mobile, String type, String code) {
        try {
            useCode(mobile, type, code);
            return true;
        } catch (Refusal refusal) {
            return false;
        }
    }

    /** Records a real name: E22's own check, or one made elsewhere (an id card of another country). */
    synchronized void recordRealName(String accountId, String name, String card, int age) {
        Account account = required(accountId);
        account.realName = name;
        account.idCard = card;
        account.age = age;
        account.indulge.remove("isRealNameAuth");
        account.indulge.remove("isAdult");
        account.indulge.remove("age");
        server.log("real name recorded for account " + account.id + ", age " + age);
    }

    /**
     * Deletes the account: its names, phone, third-party user, device and tokens are forgotten, and
     * guests bound to it (or the account a guest was bound to) are set free. False when there is none.
     */
    synchronized boolean deleteAccount(String accountId) {
        Account account = byId.remove(accountId);
        if (account == null) {
            return false;
        }
        byName.values().removeIf(id -> id.equals(account.id));
        byPhone.values().removeIf(id -> id.equals(account.id));
        byThirdParty.values().removeIf(id -> id.equals(account.id));
        guestByDevice.values().removeIf(id -> id.equals(account.id));
        revokeTokens(account);
        for (String guestId : account.guests) {
            Account guest = byId.get(guestId);
            if (guest != null) {
                guest.boundTo = null;
            }
        }
        Account target = byId.get(account.boundTo);
        if (target != null) {
            target.guests.remove(account.id);
        }
        server.log("account " + account.id + " (" + account.kind + ") deleted");
        return true;
    }
}
