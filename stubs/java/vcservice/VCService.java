/*
 * Stand-in for the vendor's VCService SOAP web service, which the app's request layer
 * (request/WSRequest) calls at https://<server_domain>:443/VaultCommunity/Service/VCService.asmx.
 * Written from those calls, with the JDK only: it takes the method from the local name of the first
 * element of the SOAP Body (namespaces ignored), keeps its data in memory, loaded from
 * stubs/vcservice-seed.xml, and answers Body > <Method>Response > <Method>Result > fields.
 * Return codes as in WSOutput.Code: Success 0, AuthTokenExpired 100, NoRecordFound 101, other failures 1.
 * Each web method is the static method of the same name below.
 */
package vcservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class VCService {

    static final int SUCCESS = 0, FAILURE = 1, AUTH_TOKEN_EXPIRED = 100, NO_RECORD_FOUND = 101;
    public static final int PAGE_SIZE = 10;
    /** Lifetime of tokens issued from now on; system property vcservice.tokenLifetimeSeconds, default one hour. */
    public static volatile long tokenLifetimeSeconds = Long.getLong("vcservice.tokenLifetimeSeconds", 3600L);

    static final String PATH = "/VaultCommunity/Service/VCService.asmx";
    static final Object lock = new Object();
    static final Map<String, List<Map<String, String>>> db = new HashMap<>();
    static final Map<String, Token> tokens = new HashMap<>();
    static HttpsServer server;

    record Token(String user, long expires) {}

    /** Loads the seed and starts the server on 127.0.0.1:443, once per JVM. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            load(Path.of("stubs/vcservice-seed.xml"));
            char[] pass = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of("stubs/localhost.p12"))) {
                keyStore.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext(PATH, VCService::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vcservice");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the server's own dispatcher thread is a daemon too.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("The VCService stand-in could not start", e);
        }
    }

    /** A method's name: once the service has answered it, every token ends (as expireTokens), once. */
    public static volatile String expireTokensAfter;
    /** A method's name: its next call gets a SOAP fault (HTTP 500), as from a failing server, once. */
    public static volatile String faultOnce;

    /** Ends every token issued so far: the next call with one answers AuthTokenExpired. */
    public static void expireTokens() {
        synchronized (lock) {
            tokens.clear();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("VCService stand-in listening on https://127.0.0.1:443" + PATH);
        Thread.currentThread().join();
    }

    // ---- transport

    static void exchange(HttpExchange x) {
        try {
            int status = 200;
            String reply;
            try (InputStream in = x.getRequestBody()) {
                byte[] body = in.readAllBytes();
                if (!x.getRequestMethod().equals("POST")) {
                    status = 405;
                    reply = fault("Only POST is served here");
                } else {
                    reply = answer(body);
                }
            } catch (Exception e) {
                status = 500;
                reply = fault(String.valueOf(e));
            }
            if (reply.contains("<soap:Fault>")) status = 500;
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            x.sendResponseHeaders(status, out.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    static String answer(byte[] body) throws Exception {
        Element envelope = parse(body).getDocumentElement();
        Element soapBody = children(envelope).stream().filter(e -> local(e).equals("Body")).findFirst().orElse(null);
        if (soapBody == null || children(soapBody).isEmpty()) return fault("No SOAP Body");
        Element call = children(soapBody).get(0);
        String name = local(call);
        if (name.equals(faultOnce)) {
            faultOnce = null;
            return fault("The service is unavailable");
        }
        Map<String, String> params = new HashMap<>();
        for (Element e : children(call)) params.put(local(e).trim(), e.getTextContent());
        Method method;
        try {
            if (!Character.isUpperCase(name.charAt(0))) throw new NoSuchMethodException(name);
            method = VCService.class.getDeclaredMethod(name, Params.class, Reply.class);
        } catch (NoSuchMethodException e) {
            return fault("Unknown method " + name);
        }
        Reply r = new Reply();
        synchronized (lock) {
            try {
                method.invoke(null, new Params(params), r);
            } catch (InvocationTargetException e) {
                r.fail(FAILURE, e.getCause() instanceof IllegalArgumentException ? e.getCause().getMessage() : "The request could not be completed.");
            }
            if (name.equals(expireTokensAfter)) {
                expireTokensAfter = null;
                expireTokens();
            }
        }
        String ns = call.getAttribute("xmlns").isEmpty() ? "https://service-vendor.example" : call.getAttribute("xmlns");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + name + "Response xmlns=\"" + Reply.esc(ns) + "\"><" + name + "Result>"
                + "<ReturnCode>" + r.code + "</ReturnCode>" + r.xml + "<ErrorMessage>" + Reply.esc(r.message) + "</ErrorMessage>"
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
    }

    static String fault(String why) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + Reply.esc(why) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static List<Element> children(Node parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    static String local(Node n) {
        return n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
    }

    // ---- data: every record is a map of its seed attributes; dates become Unix seconds

    static void load(Path seed) throws Exception {
        for (Element e : children(parse(Files.readAllBytes(seed)).getDocumentElement())) {
            Map<String, String> rec = new LinkedHashMap<>();
            NamedNodeMap attributes = e.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                rec.put(attributes.item(i).getNodeName(), seconds(attributes.item(i).getNodeValue()));
            }
            table(e.getTagName()).add(rec);
        }
    }

    /** "today", "today+3 10:00", "1988-04-12" (UTC) become Unix seconds; anything else is kept. */
    static String seconds(String value) {
        if (!value.matches("(today([+-]\\d+)?|\\d{4}-\\d\\d-\\d\\d)( \\d\\d:\\d\\d)?")) return value;
        String[] parts = value.split(" ");
        LocalDate day = parts[0].startsWith("today")
                ? LocalDate.now(ZoneOffset.UTC).plusDays(parts[0].length() > 5 ? Long.parseLong(parts[0].substring(5)) : 0)
                : LocalDate.parse(parts[0]);
        return String.valueOf(day.toEpochDay() * 86400 + (parts.length > 1 ? clock(parts[1]) : 0));
    }

    static long clock(String hhmm) {
        return Long.parseLong(hhmm.substring(0, 2)) * 3600 + Long.parseLong(hhmm.substring(3, 5)) * 60;
    }

    static List<Map<String, String>> table(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static List<Map<String, String>> where(String table, String key, Object value) {
        return table(table).stream().filter(r -> String.valueOf(value).equals(r.get(key))).collect(Collectors.toList());
    }

    static Map<String, String> find(String table, Object id) {
        List<Map<String, String>> found = where(table, "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    static Map<String, String> insert(String table, String... keyValues) {
        long id = table(table).stream().mapToLong(r -> Long.parseLong(r.get("id"))).max().orElse(0) + 1;
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("id", String.valueOf(id));
        for (int i = 0; i < keyValues.length; i += 2) rec.put(keyValues[i], keyValues[i + 1]);
        table(table).add(rec);
        return rec;
    }

    /** A copy with the names of what the record points at: unitNo, prop, propName, facilityName, purposeName. */
    static Map<String, String> join(Map<String, String> rec) {
        Map<String, String> j = new LinkedHashMap<>(rec);
        Map<String, String> unit = rec.containsKey("unit") ? find("unit", rec.get("unit")) : null;
        if (unit != null) {
            j.put("unitNo", unit.get("no"));
            j.put("prop", unit.get("prop"));
        }
        Map<String, String> facility = rec.containsKey("facility") ? find("facility", rec.get("facility")) : null;
        if (facility != null) {
            j.put("facilityName", facility.get("name"));
            j.put("prop", facility.get("prop"));
        }
        Map<String, String> purpose = rec.containsKey("purpose") ? find("purpose", rec.get("purpose")) : null;
        if (purpose != null) j.put("purposeName", purpose.get("name"));
        Map<String, String> prop = j.containsKey("prop") ? find("property", j.get("prop")) : null;
        if (prop != null) j.put("propName", prop.get("name"));
        return j;
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- users and tokens

    static Map<String, String> byEmail(String email) {
        return table("user").stream().filter(u -> u.get("email").equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    static Map<String, String> login(String email, String hash) throws Exception {
        Map<String, String> u = byEmail(email);
        return u != null && sha1(email + u.get("password")).equalsIgnoreCase(hash) ? u : null;
    }

    static String issue(Map<String, String> user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token(user.get("id"), System.currentTimeMillis() + tokenLifetimeSeconds * 1000));
        return token;
    }

    /** The token's user, or null after answering AuthTokenExpired. */
    static Map<String, String> user(Params p, Reply r) {
        Token t = tokens.get(p.s("authenticationToken"));
        if (t == null || t.expires() <= System.currentTimeMillis()) {
            r.fail(AUTH_TOKEN_EXPIRED, "Your session has expired. Please sign in again.");
            return null;
        }
        return find("user", t.user());
    }

    static List<Map<String, String>> units(Map<String, String> u) {
        return where("unit", "owner", u.get("id"));
    }

    static Map<String, String> unit(Map<String, String> u, Object unitId, Reply r) {
        Map<String, String> unit = find("unit", unitId);
        if (unit == null || !u.get("id").equals(unit.get("owner"))) {
            r.fail(FAILURE, "This unit is not linked to your account.");
            return null;
        }
        return unit;
    }

    static List<Map<String, String>> properties(Map<String, String> u) {
        return units(u).stream().map(unit -> unit.get("prop")).distinct().map(id -> find("property", id)).collect(Collectors.toList());
    }

    static Map<String, String> property(Map<String, String> u, Object propId, Reply r) {
        Map<String, String> prop = properties(u).stream().filter(p -> p.get("id").equals(String.valueOf(propId))).findFirst().orElse(null);
        if (prop == null) r.fail(FAILURE, "This property is not linked to your account.");
        return prop;
    }

    static Map<String, String> defaultUnit(Map<String, String> u) {
        List<Map<String, String>> units = units(u);
        return units.stream().filter(unit -> unit.get("id").equals(u.get("defaultUnit"))).findFirst().orElse(units.isEmpty() ? null : units.get(0));
    }

    /** A record whose "unit" is one of the user's, or null after answering a failure. */
    static Map<String, String> owned(Map<String, String> u, String table, Object id, String missing, Reply r) {
        Map<String, String> rec = find(table, id);
        if (rec == null || units(u).stream().noneMatch(unit -> unit.get("id").equals(rec.get("unit")))) {
            r.fail(FAILURE, missing);
            return null;
        }
        return rec;
    }

    static List<Map<String, String>> ownedRows(Map<String, String> u, String table, String newestFirstBy) {
        List<String> unitIds = units(u).stream().map(unit -> unit.get("id")).collect(Collectors.toList());
        return table(table).stream().filter(rec -> unitIds.contains(rec.get("unit")))
                .sorted(newestFirst(newestFirstBy)).collect(Collectors.toList());
    }

    static Comparator<Map<String, String>> newestFirst(String key) {
        Comparator<Map<String, String>> c = Comparator.comparingLong(rec -> Long.parseLong(rec.get(key)));
        return c.thenComparingLong(rec -> Long.parseLong(rec.get("id"))).reversed();
    }

    static void list(Reply r, String name, List<Map<String, String>> rows, String... fields) {
        if (rows.isEmpty()) {
            r.fail(NO_RECORD_FOUND, "No record found.");
            return;
        }
        r.open(name);
        for (Map<String, String> row : rows) r.rec("item", join(row), fields);
        r.close(name);
    }

    static void page(Reply r, String name, List<Map<String, String>> rows, int page, String... fields) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        if (from >= rows.size()) {
            r.fail(NO_RECORD_FOUND, "No more records.");
            return;
        }
        list(r, name, rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)), fields);
    }

    // ---- account

    static void GetToken(Params p, Reply r) throws Exception {
        Map<String, String> u = login(p.s("loginId"), p.s("password"));
        if (u == null) r.fail(FAILURE, "The email or password is incorrect.");
        else r.field("ReturnData", issue(u));
    }

    static void RefreshToken(Params p, Reply r) throws Exception {
        Map<String, String> u = login(p.s("userID"), p.s("password"));
        if (u == null) r.fail(FAILURE, "The email or password is incorrect.");
        else r.field("ReturnData", issue(u));
    }

    static void CheckToken(Params p, Reply r) {
        user(p, r);
    }

    static void GetFacebookLoginToken(Params p, Reply r) {
        Map<String, String> u = byEmail(p.s("email"));
        if (p.s("fbAccessToken").isEmpty() || u == null) {
            r.fail(FAILURE, "No account uses this Facebook email address.");
            return;
        }
        r.field("ReturnData", issue(u));
        r.field("ReturnJsonData", String.format("{\"User_RunID\":%s,\"Email\":\"%s\",\"FirstName\":\"%s\",\"LastName\":\"%s\"}",
                u.get("id"), json(u.get("email")), json(u.get("firstName")), json(u.get("lastName"))));
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void GetFirebaseToken(Params p, Reply r) {
        Map<String, String> u = byEmail(p.s("emailAddress"));
        if (u == null) r.fail(FAILURE, "No account uses this email address.");
        else r.field("ReturnData", u.getOrDefault("firebaseToken", ""));
    }

    static void UpdateFirebaseToken(Params p, Reply r) {
        Map<String, String> u = byEmail(p.s("emailAddress"));
        if (u == null) r.fail(FAILURE, "No account uses this email address.");
        else u.put("firebaseToken", p.s("firebaseToken"));
    }

    static void PasswordRecovery(Params p, Reply r) {
        Map<String, String> u = byEmail(p.s("email"));
        if (u == null) r.fail(FAILURE, "No account was found for this email address.");
        else r.ok("A link to reset your password has been sent to " + u.get("email") + ".");
    }

    static void UserSignUp(Params p, Reply r) {
        String email = p.s("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || p.s("password").isEmpty() || p.s("firstName").isBlank()) {
            r.fail(FAILURE, "Please enter a valid email address, a password and your first name.");
        } else if (byEmail(email) != null) {
            r.fail(FAILURE, "An account with this email address already exists.");
        } else {
            insert("user", "email", email, "password", p.s("password"), "firstName", p.s("firstName"), "lastName", p.s("lastName"),
                    "gender", String.valueOf(p.i("gender")), "mobile", "", "dob", "0", "userType", "1", "userTypeDesc", "Resident",
                    "subscribe", String.valueOf(p.b("isSubscribe")), "photo", "");
            r.ok("Your account has been created. You can now sign in.");
        }
    }

    static void ChangePassword(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        if (p.s("newPassword").isEmpty()) {
            r.fail(FAILURE, "The new password must not be empty.");
            return;
        }
        u.put("password", p.s("newPassword"));
        r.ok("Your password has been changed.");
    }

    static void SendAlarm(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> unit = defaultUnit(u);
        if (unit == null) {
            r.fail(FAILURE, "No property is linked to your account, so the alarm could not be sent.");
            return;
        }
        insert("alarm", "user", u.get("id"), "unit", unit.get("id"), "date", now());
        r.ok("Your alarm has been sent to the security team of " + join(unit).get("propName") + ", unit " + unit.get("no") + ".");
    }

    // ---- profile

    static void GetUserInfo(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u != null) {
            r.rec("UserInfo", u, "User_RunID=id", "Email=email", "FirstName=firstName", "LastName=lastName", "Gender=gender",
                    "UserMobile=mobile", "UserDOB=dob", "UserType=userType", "UserTypeDesc=userTypeDesc");
        }
    }

    static void GetUserPhoto(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u != null) r.field("ReturnData", u.getOrDefault("photo", ""));
    }

    static void UpdateUser(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        if (p.s("firstName").isBlank()) {
            r.fail(FAILURE, "Please enter your first name.");
            return;
        }
        if (!p.s("image64").isEmpty()) u.put("photo", p.s("image64").replaceAll("\\s", ""));
        u.put("firstName", p.s("firstName"));
        u.put("lastName", p.s("lastName"));
        u.put("mobile", p.s("phoneNo"));
        u.put("dob", String.valueOf(p.l("dob")));
        u.put("gender", String.valueOf(p.i("gender")));
        r.ok("Your profile has been updated.");
    }

    static void GetLoginName(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u != null) r.field("ReturnData", (u.get("firstName") + " " + u.get("lastName")).trim());
    }

    static void GetTotalPropertyCount(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u != null) r.field("ReturnData", properties(u).size());
    }

    static void GetPropertiesOwned(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> def = defaultUnit(u);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> prop : properties(u)) {
            Map<String, String> row = new LinkedHashMap<>(prop);
            row.put("isDefault", String.valueOf(def != null && prop.get("id").equals(def.get("prop"))));
            if (p.b("fullDetail")) {
                Map<String, String> unit = row.get("isDefault").equals("true") ? def : where("unit", "prop", prop.get("id")).stream()
                        .filter(un -> u.get("id").equals(un.get("owner"))).findFirst().get();
                row.put("unitId", unit.get("id"));
                row.put("unitNo", unit.get("no"));
            }
            rows.add(row);
        }
        list(r, "PropertyOwned", rows, "PropID=id", "PropName=name", "IsDefault=isDefault", "?Photo=photo",
                "?Unit_RunID=unitId", "?UnitNo=unitNo", "Address=address");
    }

    static void GetUnitsOwned(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> def = defaultUnit(u);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> unit : units(u)) {
            if (!unit.get("prop").equals(String.valueOf(p.i("propID")))) continue;
            Map<String, String> row = new LinkedHashMap<>(unit);
            row.put("isDefault", String.valueOf(unit == def));
            rows.add(row);
        }
        list(r, "PropertyOwned", rows, "Unit_RunID=id", "UnitNo=no", "IsDefault=isDefault");
    }

    static void ChangeDefaultProperty(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> unit = unit(u, p.l("unitID"), r);
        if (unit == null) return;
        if (!unit.get("prop").equals(String.valueOf(p.l("propID")))) {
            r.fail(FAILURE, "This unit is not in the chosen property.");
            return;
        }
        u.put("defaultUnit", unit.get("id"));
        r.ok("Your default property is now " + label(unit) + ".");
    }

    static String label(Map<String, String> unit) {
        return join(unit).get("propName") + " - " + unit.get("no");
    }

    static void GetDefaultProperty(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> unit = defaultUnit(u);
        r.field("ReturnData", unit == null ? "" : label(unit));
    }

    // ---- unit members

    static final String[] MEMBER = {"UnitResidenceRunID=id", "PropID=prop", "PropName=propName", "UnitID=unit", "UnitNo=unitNo",
            "OwnerName=name", "LoginEmail=email", "MobileNo=mobile", "Relation=relation", "Status=status", "AccStatus=accStatus",
            "ActivationCode=code"};

    static void GetUnitMemberList(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null || unit(u, p.l("unitID"), r) == null) return;
        list(r, "UnitMemberList", where("member", "unit", p.l("unitID")),
                "UnitResidenceRunID=id", "OwnerName=name", "MobileNo=mobile", "Relation=relation", "AccStatus=accStatus");
    }

    static void GetUnitMember(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> member = owned(u, "member", p.l("unitResidentRunID"), "This unit member was not found.", r);
        if (member != null) r.rec("UnitMember", join(member), MEMBER);
    }

    /** Checks a member's fields; the unit, or null after answering a failure. */
    static Map<String, String> checkMember(Map<String, String> u, Params p, String memberId, Reply r) {
        Map<String, String> unit = unit(u, p.l("unitID"), r);
        if (unit == null) return null;
        String email = p.s("loginEmail").trim();
        if (!unit.get("prop").equals(String.valueOf(p.l("propID")))) {
            r.fail(FAILURE, "This unit is not in the chosen property.");
        } else if (p.s("ownerName").isBlank() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            r.fail(FAILURE, "Please enter the member's name and a valid email address.");
        } else if (where("member", "unit", unit.get("id")).stream()
                .anyMatch(m -> m.get("email").equalsIgnoreCase(email) && !m.get("id").equals(memberId))) {
            r.fail(FAILURE, email + " is already a member of this unit.");
        } else {
            return unit;
        }
        return null;
    }

    static void putMember(Map<String, String> member, Map<String, String> unit, Params p) {
        member.put("unit", unit.get("id"));
        member.put("name", p.s("ownerName").trim());
        member.put("email", p.s("loginEmail").trim());
        member.put("mobile", p.s("mobileNo"));
        member.put("relation", p.s("relation"));
        member.put("status", String.valueOf(p.b("status")));
    }

    static void AddUnitMember(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> unit = checkMember(u, p, "", r);
        if (unit == null) return;
        Map<String, String> member = insert("member");
        putMember(member, unit, p);
        member.put("accStatus", "0");
        member.put("code", String.format("%06d", new SecureRandom().nextInt(1_000_000)));
        r.field("ReturnData", member.get("id"));
        r.ok("The unit member has been added. An activation code has been sent to " + member.get("email") + ".");
    }

    static void UpdateUnitMember(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> member = owned(u, "member", p.l("unitResidentRunID"), "This unit member was not found.", r);
        if (member == null) return;
        Map<String, String> unit = checkMember(u, p, member.get("id"), r);
        if (unit == null) return;
        putMember(member, unit, p);
        r.ok("The unit member has been updated.");
    }

    static void RemoveUnitMember(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> member = owned(u, "member", p.l("unitResidentRunID"), "This unit member was not found.", r);
        if (member == null) return;
        table("member").remove(member);
        r.ok("The unit member has been removed.");
    }

    // ---- visitors

    static final String[] HISTORY = {"Visitor_RunID=id", "VisitorName=name", "PropName=propName", "UnitNo=unitNo",
            "VisitDateFrom=start", "LastUpdate=updated"};
    static final String[] INVITE_HISTORY = {"Visitor_RunID=id", "VisitorName=name", "PropName=propName", "UnitNo=unitNo",
            "VisitDateFrom=start", "VisitDateTo=end", "InvitationStatus=status", "LastUpdate=updated"};

    static void GetHistoryDetail(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> v = owned(u, "visitor", p.l("visitorRunID"), "This visitor was not found.", r);
        if (v != null) {
            r.rec("HistoryDetail", join(v), "Visitor_RunID=id", "VisitorName=name", "VisitorIDNo=idNo", "VisitorMobile=mobile",
                    "VisitorEmail=email", "?VehicleNo=vehicle", "VisitorNationality=nationality", "PropID=prop", "PropName=propName",
                    "UnitID=unit", "UnitNo=unitNo", "PurposeID=purpose", "Purpose=purposeName", "StartDate=start", "EndDate=end",
                    "?CardNo=card", "InvitationStatus=status");
        }
    }

    static void GetFace(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> v = owned(u, "visitor", p.l("visitorRunID"), "This visitor was not found.", r);
        if (v == null) return;
        if (v.getOrDefault("face", "").isEmpty()) r.fail(NO_RECORD_FOUND, "No face has been enrolled for this visitor.");
        else r.field("ReturnData", v.get("face"));
    }

    static void UpdateInviteStatus(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> v = owned(u, "visitor", p.l("visitorRunID"), "This visitor was not found.", r);
        if (v == null) return;
        int status = p.i("status"), current = Integer.parseInt(v.get("status"));
        if (status < 1 || status > 3 || current > 1 || (current == 1 && status != 3)) {
            r.fail(FAILURE, "This invitation can no longer be changed.");
            return;
        }
        v.put("status", String.valueOf(status));
        v.put("updated", now());
        r.field("ReturnData", status);
    }

    static void AddVisitor(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> unit = unit(u, p.l("unitID"), r);
        if (unit == null) return;
        Map<String, String> purpose = find("purpose", p.i("visitPurpose"));
        if (!unit.get("prop").equals(String.valueOf(p.i("propID")))) {
            r.fail(FAILURE, "This unit is not in the chosen property.");
        } else if (p.s("visitorName").isBlank()) {
            r.fail(FAILURE, "Please enter the visitor's name.");
        } else if (purpose == null || !purpose.get("prop").equals(unit.get("prop"))) {
            r.fail(FAILURE, "Please choose a purpose of visit.");
        } else if (p.l("endDate") <= p.l("startDate")) {
            r.fail(FAILURE, "The visit must end after it starts.");
        } else {
            Map<String, String> v = insert("visitor", "unit", unit.get("id"), "type", String.valueOf(p.i("inviteType")),
                    "checkInType", String.valueOf(p.i("checkInType")), "facilityBook", String.valueOf(p.i("facilityBookID")),
                    "purpose", purpose.get("id"), "start", String.valueOf(p.l("startDate")), "end", String.valueOf(p.l("endDate")),
                    "vehicle", p.s("vehicleNo"), "name", p.s("visitorName").trim(), "idNo", p.s("visitorIDNo"),
                    "mobile", p.s("visitorMobile"), "email", p.s("visitorEmail"), "nationality", p.s("visitorNationality"),
                    "card", "", "status", "1", "face", "", "updated", now());
            r.field("ReturnData", v.get("id"));
            r.ok("The visitor has been registered.");
        }
    }

    static void EnrollFace(Params p, Reply r) throws Exception {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        String image = p.s("base64Img").replaceAll("\\s", "");
        boolean readable;
        try {
            readable = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image))) != null;
        } catch (IllegalArgumentException e) {
            readable = false;
        }
        if (!readable) {
            r.fail(FAILURE, "The photo could not be read. Please take the photo again.");
            return;
        }
        if (!p.b("saveToDB")) {
            r.ok("The photo can be used for face recognition.");
            return;
        }
        Map<String, String> v = owned(u, "visitor", p.l("visitorRunID"), "This visitor was not found.", r);
        if (v == null) return;
        if (!Boolean.parseBoolean(find("property", join(v).get("prop")).get("facial"))) {
            r.fail(FAILURE, "Face recognition is not available at this property.");
            return;
        }
        v.put("face", image);
        v.put("updated", now());
        r.ok("The visitor's face has been enrolled.");
    }

    static void SearchVisitor(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        String keyword = p.s("keyword").trim().toLowerCase();
        List<Map<String, String>> rows = ownedRows(u, "visitor", "updated").stream()
                .filter(v -> (v.get("name") + "\n" + v.get("idNo") + "\n" + v.get("mobile") + "\n" + v.get("email") + "\n" + v.get("vehicle"))
                        .toLowerCase().contains(keyword))
                .collect(Collectors.toList());
        page(r, "PreregisterHistory", rows, p.i("pageNumber"), HISTORY);
    }

    static void GetPreregisterHistoryList(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        List<Map<String, String>> rows = ownedRows(u, "visitor", "updated");
        rows.removeIf(v -> !v.get("type").equals("1"));
        page(r, "PreregisterHistory", rows, p.i("pageNumber"), HISTORY);
    }

    static void GetInviteHistoryList(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        List<Map<String, String>> rows = ownedRows(u, "visitor", "updated");
        rows.removeIf(v -> !v.get("type").equals("2"));
        page(r, "InviteHistory", rows, p.i("pageNumber"), INVITE_HISTORY);
    }

    static void GetVisitPurposeByPropID(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null || property(u, p.i("propID"), r) == null) return;
        List<Map<String, String>> rows = where("purpose", "prop", p.i("propID"));
        if (p.b("hideDefPurpose") && rows.stream().anyMatch(x -> !"true".equals(x.get("default")))) {
            rows.removeIf(x -> "true".equals(x.get("default")));
        }
        list(r, "PurposeList", rows, "Purpose_RunID=id", "Purpose=name", "?IsDefault=default");
    }

    static void GetVisitorFormCustomization(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> prop = property(u, p.i("propID"), r);
        if (prop != null) {
            r.rec("VisitorFormCustomization", prop, "?CustLogo=logo", "CustICVisible=icVisible", "CustICRequired=icRequired",
                    "CustPhoneVisible=phoneVisible", "CustPhoneRequired=phoneRequired", "CustShowDefaultPurpose=showDefaultPurpose",
                    "Country=country");
        }
    }

    static void GetAccessMethod(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> prop = property(u, p.i("propID"), r);
        if (prop != null) r.rec("AccessMethod", prop, "EnableFacialRecognition=facial", "EnableLPR=lpr", "EnableQRCode=qr");
    }

    // ---- notifications

    static void GetNotificationList(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        List<Map<String, String>> rows = where("notification", "user", u.get("id"));
        rows.sort(newestFirst("date"));
        page(r, "NotificationList", rows, p.i("pageNumber"),
                "Not_RunID=id", "Not_Title=title", "Not_Description=description", "Read_Status=read", "Last_Updated_Date=date");
    }

    static void GetNotificationDetail(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> n = find("notification", p.i("notId"));
        if (n == null || !n.get("user").equals(u.get("id"))) {
            r.fail(FAILURE, "This notification was not found.");
            return;
        }
        n.put("read", "true");
        r.rec("NotificationDetail", join(n), "Not_RunID=id", "PropName=propName", "Not_Title=title", "Not_Description=description",
                "Not_Content=content", "Not_SenderType=sender", "Not_ParentID=parent", "Not_Type=type", "Last_Updated_Date=date");
    }

    // ---- invoices

    static void GetInvoiceList(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null || unit(u, p.l("unitID"), r) == null) return;
        List<Map<String, String>> rows = where("invoice", "unit", p.l("unitID"));
        rows.sort(newestFirst("issue"));
        list(r, "InvoiceList", rows, "Inv_RunID=id", "InvoiceNo=no", "InvoiceName=name", "Amount=amount", "PaidStatus=paidStatus",
                "DueDate=due", "OutstandingAmount=outstanding", "IssueDate=issue");
    }

    static void GetInvoiceDetail(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> inv = owned(u, "invoice", p.l("invID"), "This invoice was not found.", r);
        if (inv == null) return;
        r.open("Invoice").fields(join(inv), "Inv_RunID=id", "PropID=prop", "UnitID=unit", "InvoiceNo=no", "InvoiceName=name",
                "Description=description", "Amount=amount", "OutstandingAmount=outstanding", "PaidStatus=paidStatus", "DueDate=due",
                "IssueDate=issue");
        List<Map<String, String>> items = where("invoiceItem", "invoice", inv.get("id"));
        if (!items.isEmpty()) {
            r.open("LstInvoiceItem");
            for (Map<String, String> item : items) {
                r.rec("item", item, "ItemCode=code", "Description=description", "UnitPrice=price", "FlatRate=flat", "Quantity=qty",
                        "SubTotal=subTotal");
            }
            r.close("LstInvoiceItem");
        }
        r.close("Invoice");
    }

    // ---- facilities and bookings

    static void GetFacilityList(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null || property(u, p.i("propID"), r) == null) return;
        List<Map<String, String>> rows = where("facility", "prop", p.i("propID"));
        if (p.b("filterBookableFacility")) rows.removeIf(f -> !"true".equals(f.get("booking")));
        list(r, "FacilityList", rows, "Facility_RunID=id", "PropName=propName", "FacilityName=name", "Description=description",
                "MaintenanceInProgress=maintenance", "EnableBooking=booking", "?Photo=photo");
    }

    static Map<String, String> facility(Map<String, String> u, Params p, Reply r) {
        Map<String, String> f = find("facility", p.i("facilityID"));
        if (f == null || properties(u).stream().noneMatch(prop -> prop.get("id").equals(f.get("prop")))) {
            r.fail(FAILURE, "This facility was not found.");
            return null;
        }
        return f;
    }

    static void GetFacilityDetail(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> f = facility(u, p, r);
        if (f != null) {
            r.rec("Facility", join(f), "Facility_RunID=id", "PropID=prop", "PropName=propName", "FacilityName=name",
                    "Description=description", "OpenTime=open", "CloseTime=close", "BookingIntervalUnit=interval",
                    "PersonInCharge=pic", "PersonInChargeContact=picContact", "NoOfLevel=levels",
                    "MaintenanceInProgress=maintenance", "EnableBooking=booking", "RulzLink=rules", "?Photo=photo");
        }
    }

    /** Pending and approved bookings of a facility. */
    static List<Map<String, String>> taken(Map<String, String> facility) {
        List<Map<String, String>> rows = where("booking", "facility", facility.get("id"));
        rows.removeIf(b -> Integer.parseInt(b.get("status")) > 1);
        rows.sort(Comparator.comparingLong(b -> Long.parseLong(b.get("from"))));
        return rows;
    }

    static void GetBookingSession(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> f = facility(u, p, r);
        if (f == null) return;
        long day = Math.floorDiv(p.l("bookingDate"), 86400) * 86400;
        boolean hourly = f.get("interval").equals("1");
        List<Map<String, String>> rows = taken(f);
        rows.removeIf(b -> Long.parseLong(b.get("from")) < day || (hourly && Long.parseLong(b.get("from")) >= day + 86400));
        r.field("ReturnData", f.get("interval"));
        if (rows.isEmpty()) return;
        String list = hourly ? "HourBookingSessionList" : "DayBookingSessionList";
        r.open(list);
        for (Map<String, String> b : rows) {
            Map<String, String> row = new LinkedHashMap<>(b);
            row.put("bookedDate", String.valueOf(Math.floorDiv(Long.parseLong(b.get("from")), 86400) * 86400));
            if (hourly) r.rec("item", row, "StartTime=from", "EndTime=to");
            else r.rec("item", row, "BookedDate=bookedDate");
        }
        r.close(list);
    }

    static void AddBooking(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> unit = unit(u, p.l("unitID"), r);
        if (unit == null) return;
        Map<String, String> f = facility(u, p, r);
        if (f == null) return;
        long date = p.l("bookingDate"), day = Math.floorDiv(date, 86400) * 86400;
        long open = day + clock(f.get("open")), close = day + clock(f.get("close"));
        long from = f.get("interval").equals("1") ? date : open, to = f.get("interval").equals("1") ? date + 3600 : close;
        if (!unit.get("prop").equals(f.get("prop")) || !f.get("prop").equals(String.valueOf(p.i("propID")))) {
            r.fail(FAILURE, "This facility is not in the property of the chosen unit.");
        } else if (!"true".equals(f.get("booking")) || "true".equals(f.get("maintenance"))) {
            r.fail(FAILURE, f.get("name") + " cannot be booked at the moment.");
        } else if (from < open || to > close) {
            r.fail(FAILURE, f.get("name") + " is open from " + f.get("open") + " to " + f.get("close") + ".");
        } else if (taken(f).stream().anyMatch(b -> Long.parseLong(b.get("from")) < to && Long.parseLong(b.get("to")) > from)) {
            r.fail(FAILURE, "This session is already booked. Please choose another one.");
        } else {
            Map<String, String> b = insert("booking", "facility", f.get("id"), "unit", unit.get("id"), "from", String.valueOf(from),
                    "to", String.valueOf(to), "bookType", "2", "status", "0", "updated", now());
            r.field("ReturnData", b.get("id"));
            r.ok("Your booking has been received and is waiting for approval.");
        }
    }

    static void GetFacilityBookingList(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        list(r, "FacilityBookingList", ownedRows(u, "booking", "updated"), "FacilityBookID=id", "FacilityName=facilityName",
                "PropName=propName", "UnitNo=unitNo", "BookDateFrom=from", "BookDateTo=to", "ApprovalStatus=status", "LastUpdate=updated");
    }

    static void GetFacilityBookingDetail(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> b = owned(u, "booking", p.i("bookingID"), "This booking was not found.", r);
        if (b != null) {
            r.rec("FacilityBooking", join(b), "FacilityBookID=id", "PropID=prop", "PropName=propName", "UnitID=unit", "UnitNo=unitNo",
                    "FacilityID=facility", "FacilityName=facilityName", "BookDateFrom=from", "BookDateTo=to", "BookType=bookType",
                    "ApprovalStatus=status");
        }
    }

    static void CancelBooking(Params p, Reply r) {
        Map<String, String> u = user(p, r);
        if (u == null) return;
        Map<String, String> b = owned(u, "booking", p.i("bookingID"), "This booking was not found.", r);
        if (b == null) return;
        if (Integer.parseInt(b.get("status")) > 1) {
            r.fail(FAILURE, "This booking can no longer be cancelled.");
            return;
        }
        b.put("status", "3");
        b.put("updated", now());
        r.ok("Your booking has been cancelled.");
    }

    // ---- request parameters and the reply's XML

    record Params(Map<String, String> map) {
        String s(String name) {
            return map.getOrDefault(name, "");
        }

        long l(String name) {
            try {
                return Long.parseLong(s(name).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The value of " + name + " is not a number.");
            }
        }

        int i(String name) {
            return (int) l(name);
        }

        boolean b(String name) {
            return s(name).trim().equalsIgnoreCase("true") || s(name).trim().equals("1");
        }
    }

    static class Reply {
        int code = SUCCESS;
        String message = "OK";
        final StringBuilder xml = new StringBuilder();

        void ok(String message) {
            this.message = message;
        }

        void fail(int code, String message) {
            this.code = code;
            this.message = message;
            xml.setLength(0);
        }

        Reply open(String name) {
            xml.append('<').append(name).append('>');
            return this;
        }

        Reply close(String name) {
            xml.append("</").append(name).append('>');
            return this;
        }

        Reply field(String name, Object value) {
            return open(name).text(String.valueOf(value)).close(name);
        }

        Reply text(String s) {
            xml.append(esc(s));
            return this;
        }

        /** Fields "Name=key" from the record; "?Name=key" is left out when empty. */
        Reply fields(Map<String, String> rec, String... fields) {
            for (String f : fields) {
                String[] nameKey = f.split("=");
                boolean optional = nameKey[0].startsWith("?");
                String value = rec.getOrDefault(nameKey[1], "");
                if (!optional || !value.isEmpty()) field(optional ? nameKey[0].substring(1) : nameKey[0], value);
            }
            return this;
        }

        Reply rec(String element, Map<String, String> rec, String... fields) {
            return open(element).fields(rec, fields).close(element);
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}
