/*
 * ApiServer: a stand-in for the app's server, api.example, which can't be had here. It keeps its
 * records (users, units, categories, needs, supplies, offers, favourites, reports, pictures,
 * verification codes) in memory, seeds a few at start, and answers every call that
 * the app makes (api.md) from those records. Pure JDK, no dependencies; for tests and for trying the app.
 *
 * Start it:   java stubs/server/apiexample/ApiServer.java [port]          (default port 8089)
 * From tests: ApiServer s = ApiServer.start(port); ... s.codeFor(phone) ... s.stop();
 * The app reaches it through the JVM's proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>), so requests name http://api.example/<call> as an absolute URI; calls
 * that carry passwords are https://api.example/<call>, which reach it as a CONNECT tunnel on
 * https.proxyPort=<tunnelPort> (port + 1; a key for api.example is made at start with keytool).
 * Try it:     curl -k -x http://127.0.0.1:8090 -d 'user.username=13800000002&user.password=123456&content=' https://api.example/appLogin
 *
 * Every answer is JSON with code (2 success, 1 refused) and message; pictures are GET /pic/<name>.
 * Seeded accounts (password 123456 each): 1 13800000001 the expert, 2 13800000002 plain user,
 * 3 13800000003 VIP, 4 13800000004 whose end date is past (appTimePeriod refuses it).
 */
package apiexample;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("api.example stand-in listening on " + s.port() + ", tunnel on " + s.tunnelPort());
    }

    /** Starts a stand-in on 127.0.0.1:port (0 picks a free port) with freshly seeded records. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        s.https.start();
        s.pool.execute(() -> {
            while (!s.tunnel.isClosed()) {
                try {
                    Socket client = s.tunnel.accept();
                    s.pool.execute(() -> s.pipe(client));
                } catch (IOException closed) {
                }
            }
        });
        return s;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Answers a proxy's CONNECT, then carries the bytes both ways between the client and the TLS side. */
    private void pipe(Socket client) {
        try (Socket c = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0, b; (b = in.read()) >= 0 && !(b == '\n' && last == '\n'); ) {
                if (b != '\r') last = b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> {
                try {
                    in.transferTo(tls.getOutputStream());
                    tls.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            tls.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static SSLContext tls;

    /** A self-signed key for api.example, made once per run with the JDK's keytool. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                File store = File.createTempFile("api.example", ".p12");
                store.delete();
                store.deleteOnExit();
                char[] pass = "stand-in".toCharArray();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storepass", new String(pass), "-alias", "api.example",
                        "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=api.example", "-ext", "SAN=dns:api.example",
                        "-validity", "3650").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                managers.init(keys, pass);
                tls = SSLContext.getInstance("TLS");
                tls.init(managers.getKeyManagers(), null, null);
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** The last verification code issued for this phone by appVerificationCode, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    // ---- records ----
    private final List<Map<String, Object>> users = new ArrayList<>(), units = new ArrayList<>(),
            types = new ArrayList<>(), needs = new ArrayList<>(), supplies = new ArrayList<>(),
            offers = new ArrayList<>(), keeps = new ArrayList<>(), reports = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> ads = new ArrayList<>();
    private final Map<String, Object> contact = new LinkedHashMap<>();
    private int pictureCount;

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Api> apis = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    interface Api {
        Map<String, Object> call(Req r);
    }

    /** A request the server turns down: answered as code 1 with this message. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    private ApiServer(int port) throws IOException {
        seed();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        tunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) path = "/";
            if (path.startsWith("/pic/")) {
                byte[] png;
                synchronized (this) {
                    png = pictures.get(path.substring(5));
                }
                if (png == null) send(ex, 404, "text/plain;charset=UTF-8", "no such picture".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", png);
                return;
            }
            Api api = apis.get(path.substring(1));
            if (api == null) {
                send(ex, 404, "application/json;charset=UTF-8", json(fail("没有这个接口：" + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = Req.parse(ex);
            Map<String, Object> answer;
            synchronized (this) {
                try {
                    answer = api.call(req);
                } catch (Refusal r) {
                    answer = fail(r.getMessage());
                }
            }
            send(ex, 200, "application/json;charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    // ---- calls ----
    private void routes() {
        apis.put("appGetPhotoList", r -> ok("获取成功", "picList", new ArrayList<>(ads)));
        apis.put("appGetContact", r -> ok("获取成功", "contact", new LinkedHashMap<>(contact)));
        apis.put("appVerificationCode", this::verificationCode);
        apis.put("appLogin", r -> login(r, false));
        apis.put("appTimePeriod", r -> login(r, true));
        apis.put("appPasswordRecovery", this::passwordRecovery);
        apis.put("appModifyPassword", this::modifyPassword);
        apis.put("appUpdateUser", this::updateUser);
        apis.put("appGetNList", r -> ok("获取成功", "nList", needRows(needs), "unitList", rows(units, "id", "name")));
        apis.put("appSearchNeed", r -> ok("获取成功", "nList",
                needRows(named(needs, r.need("need.name", "请输入要搜索的信息"))), "unitList", rows(units, "id", "name")));
        apis.put("appGetNeed", this::getNeed);
        apis.put("appAddNeed", this::addNeed);
        apis.put("appReport", this::report);
        apis.put("appAddKeep", this::addKeep);
        apis.put("appGetKeepList", this::keepList);
        apis.put("appDeleteKeep", r -> {
            keeps.remove(existing(keeps, r.id("keep.id", "缺少收藏id"), "该收藏不存在"));
            return ok("取消收藏成功");
        });
        apis.put("appGetNeedListByUser", this::needListByUser);
        apis.put("appDeleteNeed", r -> delete(needs, "nid", r.id("need.id", "缺少求购id"), "该求购信息不存在"));
        apis.put("appGetSupplyListByUser", r -> ok("获取成功", "supplyList",
                supplyRows(where(supplies, "uid", user(r.id("user.id", "缺少用户id")).get("id")))));
        apis.put("appDeleteSupply", r -> delete(supplies, "sid", r.id("supply.id", "缺少供应id"), "该供应信息不存在"));
        apis.put("appGetOfferPage", this::offerPage);
        apis.put("appAddOffer", this::addOffer);
        apis.put("appGetOfferList", this::offerList);
        apis.put("appGetOffer", r -> {
            Map<String, Object> o = existing(offers, r.id("offer.id", "缺少报价id"), "该报价不存在");
            return ok("获取成功", "offer", pick(o, "id", "nid", "needUid", "offerUid", "name", "number", "price",
                    "specification", "content", "time"), "picList", picList(o));
        });
        apis.put("appUpNeed", r -> {
            existing(needs, r.id("need.id", "缺少求购id"), "该求购信息不存在").put("status", 2);
            return ok("已标记为找到");
        });
        apis.put("appGetSList", this::sList);
        apis.put("appGetUTList", r -> ok("获取成功", "unitList", rows(units, "id", "name"), "typeList", rows(types, "id", "name")));
        apis.put("appAddSupply", this::addSupply);
        apis.put("appGetSupply", this::getSupply);
        apis.put("appAddOtherSupplyInfo", this::addOtherSupplyInfo);
        apis.put("appSearchSupply", r -> ok("获取成功", "sList",
                supplyRows(named(supplies, r.need("supply.name", "请输入要搜索的信息")))));
        apis.put("appGetFriend", r -> ok("获取成功", "userList", rows(users, "id", "head", "realname", "nickname", "authority")));
    }

    private Map<String, Object> verificationCode(Req r) {
        String phone = r.need("user.account", "请输入手机号").trim();
        if (first(users, "username", phone) == null) throw new Refusal("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("verification code for " + phone + ": " + code);
        return ok("验证码已发送");
    }

    /** appLogin (with the optional code) and appTimePeriod (with restDay, refusing a past end date). */
    private Map<String, Object> login(Req r, boolean timePeriod) {
        String name = r.need("user.username", "请输入用户名和密码").trim();
        String password = r.need("user.password", "请输入用户名和密码");
        Map<String, Object> u = first(users, "username", name);
        if (u == null || !password.equals(u.get("password"))) throw new Refusal("用户名或密码错误");
        String code = timePeriod ? "" : r.text("content").trim();
        if (!code.isEmpty() && !code.equals(codes.get(name))) throw new Refusal("验证码错误");
        Map<String, Object> answer = ok("登录成功", "token", u.get("id") + ":" + hex(16), "user", userJson(u));
        if (timePeriod) {
            LocalDate end = (LocalDate) u.get("endDate");
            long days = ChronoUnit.DAYS.between(LocalDate.now(), end);
            if (days < 0) throw new Refusal("您的账号已于" + end + "到期，请联系客服续费");
            answer.put("restDay", "您的账号还有" + days + "天到期");
        }
        return answer;
    }

    private Map<String, Object> passwordRecovery(Req r) {
        String phone = r.need("user.account", "请输入手机号").trim();
        String code = r.need("content", "请输入验证码").trim();
        String p1 = r.need("newPassword", "请输入新密码"), p2 = r.need("confirmPassword", "请再次输入新密码");
        Map<String, Object> u = first(users, "username", phone);
        if (u == null) throw new Refusal("该手机号未注册");
        if (!code.equals(codes.get(phone))) throw new Refusal("验证码错误");
        if (!p1.equals(p2)) throw new Refusal("两次输入的密码不一致");
        u.put("password", p1);
        return ok("密码找回成功，请用新密码登录");
    }

    private Map<String, Object> modifyPassword(Req r) {
        Map<String, Object> u = user(r.id("user.id", "缺少用户id"));
        String current = r.need("currentPassword", "请输入原密码");
        String p1 = r.need("newPassword", "请输入新密码"), p2 = r.need("confirmPassword", "请再次输入新密码");
        if (!current.equals(u.get("password"))) throw new Refusal("原密码错误");
        if (!p1.equals(p2)) throw new Refusal("两次输入的密码不一致");
        u.put("password", p1);
        return ok("密码修改成功");
    }

    private Map<String, Object> updateUser(Req r) {
        Map<String, Object> u = user(r.id("user.id", "缺少用户id"));
        String nickname = r.text("user.nickname").trim();
        byte[] head = r.file("head"), idCard = r.file("idCard"), nameCard = r.file("nameCard");
        if (nickname.isEmpty() && head == null && idCard == null && nameCard == null) throw new Refusal("没有要修改的内容");
        if (!nickname.isEmpty()) u.put("nickname", nickname);
        if (head != null) u.put("head", keepPicture(head));
        if (idCard != null) {
            u.put("idCard", keepPicture(idCard));
            u.put("istatus", 1);
        }
        if (nameCard != null) {
            u.put("nameCard", keepPicture(nameCard));
            u.put("nstatus", 1);
        }
        return ok(idCard != null || nameCard != null ? "上传成功，请等待审核" : "修改成功");
    }

    private Map<String, Object> getNeed(Req r) {
        Map<String, Object> n = existing(needs, r.id("need.id", "缺少求购id"), "该求购信息不存在");
        n.put("browse", i(n, "browse") + 1);
        return ok("获取成功", "count", where(offers, "nid", n.get("id")).size(),
                "need", pick(n, "id", "uid", "name", "specification", "number", "unid", "tid", "takeAddress",
                        "provenance", "describes", "browse", "status", "time"),
                "unitList", rows(units, "id", "name"),
                "needUser", pick(find(users, i(n, "uid")), "id", "head", "nickname", "realname", "authority"),
                "picList", picList(n));
    }

    private Map<String, Object> addNeed(Req r) {
        String name = r.need("need.name", "请输入求购的商品名").trim();
        Map<String, Object> u = user(r.id("user.id", "请先登录"));
        String number = number(r.str("need.number"));
        int unid = unit(r, "need.unid", number);
        Integer tid = r.optInt("need.tid");
        List<String> pics = picd(r);
        Map<String, Object> n = rec("id", nextId(needs), "uid", u.get("id"), "name", name, "number", number,
                "unid", unid, "tid", tid == null ? 0 : tid, "specification", r.text("need.specification"),
                "takeAddress", r.text("need.takeAddress"), "provenance", r.text("need.provenance"),
                "describes", r.text("need.describes"), "status", 1, "time", LocalDateTime.now().format(TIME),
                "browse", 0, "pics", pics);
        needs.add(n);
        return ok("发布成功", "id", n.get("id"));
    }

    private Map<String, Object> report(Req r) {
        int nid = r.id("report.nid", "缺少求购id");
        if (find(needs, nid) == null && find(supplies, nid) == null) throw new Refusal("该求购信息不存在");
        Map<String, Object> u = user(r.id("report.uid", "请先登录"));
        String content = r.need("report.content", "请输入举报内容");
        reports.add(rec("id", nextId(reports), "nid", nid, "uid", u.get("id"), "content", content,
                "time", LocalDateTime.now().format(TIME)));
        return ok("举报成功，我们会尽快处理");
    }

    private Map<String, Object> addKeep(Req r) {
        Map<String, Object> u = user(r.id("user.id", "请先登录"));
        Integer nid = r.optInt("need.id"), sid = nid == null ? r.optInt("supply.id") : null;
        if (nid == null && sid == null) throw new Refusal("缺少要收藏的信息");
        if (nid != null) existing(needs, nid, "该求购信息不存在");
        else existing(supplies, sid, "该供应信息不存在");
        for (Map<String, Object> k : where(keeps, "uid", u.get("id")))
            if (Objects.equals(k.get("nid"), nid) && Objects.equals(k.get("sid"), sid)) throw new Refusal("您已经收藏过了");
        Map<String, Object> k = rec("id", nextId(keeps), "uid", u.get("id"), "nid", nid, "sid", sid);
        keeps.add(k);
        return ok("收藏成功", "id", k.get("id"));
    }

    private Map<String, Object> keepList(Req r) {
        List<Map<String, Object>> mine = where(keeps, "uid", user(r.id("keep.uid", "缺少用户id")).get("id"));
        List<Map<String, Object>> kept = new ArrayList<>(), keptSupplies = new ArrayList<>();
        for (Map<String, Object> k : mine) {
            Map<String, Object> n = k.get("nid") == null ? null : find(needs, i(k, "nid"));
            Map<String, Object> s = k.get("sid") == null ? null : find(supplies, i(k, "sid"));
            if (n != null && !kept.contains(n)) kept.add(n);
            if (s != null && !keptSupplies.contains(s)) keptSupplies.add(s);
        }
        return ok("获取成功", "keepList", rows(mine, "id", "nid", "sid"), "needList", needRows(kept),
                "supplyList", supplyRows(keptSupplies));
    }

    private Map<String, Object> needListByUser(Req r) {
        List<Map<String, Object>> mine = where(needs, "uid", user(r.id("user.id", "缺少用户id")).get("id"));
        List<Object> counts = new ArrayList<>();
        for (Map<String, Object> n : mine)
            counts.add(rec("nid", n.get("id"), "count", where(offers, "nid", n.get("id")).size()));
        return ok("获取成功", "needList", needRows(mine), "offerCountList", counts);
    }

    /** Deletes a need or supply with the favourites (and, for a need, the offers) that point at it. */
    private Map<String, Object> delete(List<Map<String, Object>> table, String keepKey, int id, String missing) {
        table.remove(existing(table, id, missing));
        keeps.removeAll(where(keeps, keepKey, id));
        if (table == needs) offers.removeAll(where(offers, "nid", id));
        return ok("删除成功");
    }

    private Map<String, Object> offerPage(Req r) {
        Map<String, Object> n = existing(needs, r.id("need.id", "缺少求购id"), "该求购信息不存在");
        Map<String, Object> unit = find(units, i(n, "unid"));
        String number = n.get("number") == null ? "若干" : n.get("number") + (unit == null ? "" : (String) unit.get("name"));
        return ok("获取成功", "name", n.get("name"), "number", number, "needId", n.get("id"),
                "needUser", n.get("uid"), "unitList", rows(units, "id", "name"));
    }

    private Map<String, Object> addOffer(Req r) {
        Map<String, Object> n = existing(needs, r.id("offer.nid", "缺少求购id"), "该求购信息不存在");
        Map<String, Object> u = user(r.id("offer.offerUid", "请先登录"));
        if (i(n, "status") == 2) throw new Refusal("该求购已找到货源，不再接受报价");
        String price = r.need("offer.price", "请输入单价");
        List<String> pics = picd(r);
        String name = r.text("offer.name").trim();
        Map<String, Object> o = rec("id", nextId(offers), "nid", n.get("id"), "needUid", n.get("uid"),
                "offerUid", u.get("id"), "name", name.isEmpty() ? n.get("name") : name, "number", r.text("offer.number"),
                "price", price, "specification", r.text("offer.specification"), "content", r.text("offer.content"),
                "time", LocalDateTime.now().format(TIME), "pics", pics);
        offers.add(o);
        return ok("报价成功", "id", o.get("id"));
    }

    private Map<String, Object> offerList(Req r) {
        Integer nid = r.optInt("need.id"), uid = r.optInt("need.uid");
        if (nid == null && uid == null) throw new Refusal("缺少求购id");
        List<Map<String, Object>> list = nid != null ? where(offers, "nid", existing(needs, nid, "该求购信息不存在").get("id"))
                : where(offers, "needUid", uid);
        List<Map<String, Object>> who = new ArrayList<>();
        for (Map<String, Object> o : list) {
            Map<String, Object> u = find(users, i(o, "offerUid"));
            if (u != null && !who.contains(u)) who.add(u);
        }
        return ok("获取成功", "offerList", rows(list, "id", "nid", "name", "number", "price", "offerUid", "time"),
                "userList", rows(who, "id", "nickname", "realname", "head", "authority"));
    }

    private Map<String, Object> sList(Req r) {
        String distinguish = r.text("distinguish").trim();
        Integer tid = r.optInt("tid");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : supplies)
            if ((distinguish.isEmpty() || distinguish.equals(s.get("distinguish"))) && (tid == null || tid == 0 || tid == i(s, "tid")))
                list.add(s);
        return ok("获取成功", "typeList", rows(types, "id", "name"), "sList", supplyRows(list));
    }

    private Map<String, Object> addSupply(Req r) {
        String name = r.need("supply.name", "请输入供应的商品名").trim();
        Map<String, Object> u = user(r.id("user.id", "请先登录"));
        String number = number(r.str("supply.number"));
        int unid = unit(r, "supply.unid", number);
        Integer tid = r.optInt("supply.tid");
        if (tid != null && tid != 0) existing(types, tid, "请选择分类");
        List<String> pics = picd(r);
        Map<String, Object> s = rec("id", nextId(supplies), "uid", u.get("id"), "name", name, "number", number,
                "unid", unid, "tid", tid == null ? 0 : tid,
                "distinguish", "special".equals(r.text("supply.distinguish").trim()) ? "special" : "product",
                "specification", r.text("supply.specification"), "installAddress", r.text("supply.installAddress"),
                "provenance", r.text("supply.provenance"), "describes", r.text("supply.describes"), "status", 1,
                "time", LocalDateTime.now().format(TIME), "browse", 0, "pics", pics, "other", new ArrayList<Object>());
        supplies.add(s);
        return ok("发布成功", "id", s.get("id"));
    }

    private Map<String, Object> getSupply(Req r) {
        Map<String, Object> s = existing(supplies, r.id("supply.id", "缺少供应id"), "该供应信息不存在");
        s.put("browse", i(s, "browse") + 1);
        List<Object> other = new ArrayList<>();
        for (Object o : (List<?>) s.get("other")) other.add(new LinkedHashMap<>((Map<?, ?>) o));
        return ok("获取成功",
                "supply", pick(s, "id", "uid", "name", "specification", "number", "unid", "tid", "distinguish",
                        "installAddress", "provenance", "describes", "browse", "status", "time"),
                "supplyUser", pick(find(users, i(s, "uid")), "id", "username", "nickname", "realname", "head",
                        "company", "address", "authority"),
                "unitList", rows(units, "id", "name"), "picList", picList(s), "otherpicList", other);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> addOtherSupplyInfo(Req r) {
        Map<String, Object> s = existing(supplies, r.id("supply.id", "缺少供应id"), "该供应信息不存在");
        String word = r.need("supply.otherWords", "还未填写文字说明");
        byte[] pic = r.file("pic");
        if (pic == null) throw new Refusal("请添加一张图片");
        ((List<Object>) s.get("other")).add(rec("pic", keepPicture(pic), "word", word));
        return ok("提交成功");
    }

    // ---- helpers over the records ----
    private Map<String, Object> user(int id) {
        return existing(users, id, "用户不存在");
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        return pick(u, "id", "username", "password", "realname", "nickname", "company", "address", "head", "sex",
                "idCard", "istatus", "nameCard", "nstatus", "authority");
    }

    /** Newest first, with the list-row fields and the thumbnail. */
    private List<Object> needRows(List<Map<String, Object>> list) {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> i(b, "id") - i(a, "id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : sorted) {
            Map<String, Object> row = pick(n, "id", "uid", "name", "number", "unid", "status", "time", "browse");
            row.put("picture", picture(n));
            out.add(row);
        }
        return out;
    }

    /** Pinned (status 2) first, then newest first. */
    private List<Object> supplyRows(List<Map<String, Object>> list) {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> (i(a, "status") == 2) != (i(b, "status") == 2) ? (i(a, "status") == 2 ? -1 : 1) : i(b, "id") - i(a, "id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : sorted) {
            Map<String, Object> row = pick(s, "id", "uid", "name", "installAddress", "status", "time", "browse", "tid", "distinguish");
            row.put("picture", picture(s));
            out.add(row);
        }
        return out;
    }

    private static List<Map<String, Object>> named(List<Map<String, Object>> table, String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : table) if (((String) m.get("name")).contains(text.trim())) out.add(m);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> pics(Map<String, Object> m) {
        return (List<String>) m.get("pics");
    }

    private static String picture(Map<String, Object> m) {
        return pics(m).isEmpty() ? "" : pics(m).get(0);
    }

    private static List<Object> picList(Map<String, Object> m) {
        return Collections.<Object>singletonList(rec("pic", new ArrayList<>(pics(m))));
    }

    private static String number(String posted) {
        String n = posted == null ? "" : posted.trim();
        return n.isEmpty() || n.equals("null") ? null : n;
    }

    /** The posted unit id; a known unit is required when a number is given. */
    private int unit(Req r, String field, String number) {
        Integer unid = r.optInt(field);
        if (number != null && (unid == null || find(units, unid) == null)) throw new Refusal("请选择单位");
        return unid == null ? 0 : unid;
    }

    private String keepPicture(byte[] png) {
        String name = "p" + (++pictureCount) + ".png";
        pictures.put(name, png);
        return name;
    }

    /** picd: Base64 of a Java-serialized ArrayList<byte[]> of PNG files; each is kept under a new name. */
    private List<String> picd(Req r) {
        String text = r.text("picd").trim();
        List<byte[]> images = new ArrayList<>();
        if (!text.isEmpty() && !text.equals("null")) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                    Base64.getMimeDecoder().decode(text.replace(' ', '+')))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass d) throws IOException, ClassNotFoundException {
                    if (d.getName().equals("java.util.ArrayList") || d.getName().equals("[B")) return super.resolveClass(d);
                    throw new InvalidClassException(d.getName(), "not expected in picd");
                }
            }) {
                for (Object o : (List<?>) in.readObject()) images.add((byte[]) o);
            } catch (Exception e) {
                throw new Refusal("图片数据无法读取");
            }
        }
        List<String> names = new ArrayList<>();
        for (byte[] png : images) names.add(keepPicture(png));
        return names;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static int i(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).intValue();
    }

    static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = rec("code", 2, "message", message);
        m.putAll(rec(kv));
        return m;
    }

    static Map<String, Object> fail(String message) {
        return rec("code", 1, "message", message);
    }

    static Map<String, Object> pick(Map<String, Object> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (src != null) for (String k : keys) m.put(k, src.get(k));
        return m;
    }

    static List<Object> rows(List<Map<String, Object>> table, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : table) out.add(pick(m, keys));
        return out;
    }

    static List<Map<String, Object>> where(List<Map<String, Object>> table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : table) if (Objects.equals(m.get(key), value)) out.add(m);
        return out;
    }

    static Map<String, Object> first(List<Map<String, Object>> table, String key, Object value) {
        List<Map<String, Object>> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static Map<String, Object> find(List<Map<String, Object>> table, int id) {
        return first(table, "id", id);
    }

    static Map<String, Object> existing(List<Map<String, Object>> table, int id, String missing) {
        Map<String, Object> m = find(table, id);
        if (m == null) throw new Refusal(missing);
        return m;
    }

    static int nextId(List<Map<String, Object>> table) {
        int max = 0;
        for (Map<String, Object> m : table) max = Math.max(max, i(m, "id"));
        return max + 1;
    }

    // ---- seed ----
    private void seed() {
        contact.put("tel", "400-800-1234");
        contact.put("qq", "800012345");
        for (int rgb : new int[]{0xE53935, 0x1E88E5, 0x43A047}) ads.add(keepPicture(png(320, 160, rgb)));
        LocalDate today = LocalDate.now();
        addUser("13800000001", "王建国", "专家", "华东钢材研究所", "上海市", "1", 3, 2, 2, today.plusDays(365));
        addUser("13800000002", "李明", "小李", "明达五金店", "杭州市", "1", 1, 0, 0, today.plusDays(30));
        addUser("13800000003", "陈芳", "芳芳建材", "芳华建材有限公司", "苏州市", "2", 2, 2, 1, today.plusDays(180));
        addUser("13800000004", "赵强", "老赵", "强盛木业", "南京市", "1", 1, 0, 0, today.minusDays(10));
        for (String u : new String[]{"吨", "公斤", "件", "箱", "米"}) units.add(rec("id", nextId(units), "name", u));
        for (String t : new String[]{"钢材", "木材", "五金", "建材"}) types.add(rec("id", nextId(types), "name", t));

        addNeed(2, "螺纹钢", "20", 1, 1, "HRB400 Φ16", "杭州萧山", "国产", "工地急用，需送货上门", 1, 5, 0x90A4AE, 0x78909C);
        addNeed(3, "松木方", null, 5, 2, "4x6cm", "苏州吴中", "东北", "长期需要，数量面议", 2, 4, 0xA1887F);
        addNeed(1, "不锈钢螺丝", "500", 3, 3, "M8x30", "上海", "不限", "304材质", 1, 2);
        addNeed(2, "防腐木板", "30", 4, 2, "2米长", "杭州余杭", "不限", "用于户外平台", 1, 1, 0x8D6E63);
        addOffer(1, 3, "螺纹钢", "20吨", "4100元/吨", "HRB400", "现货，可送货", 0xB0BEC5);
        addOffer(1, 1, "螺纹钢", "20吨", "4050元/吨", "HRB400E", "三天内到货");

        addSupply(3, "Q235钢板", "100", 1, 1, "product", "10mm", "苏州工业园", "鞍钢", "现货充足，可切割", 2, 6, 0x607D8B, 0x546E7A);
        addSupply(1, "进口橡木", "50", 5, 2, "product", "厚2.5cm", "上海宝山", "美国", "烘干处理", 1, 5, 0xBCAAA4);
        addSupply(2, "五金工具套装", null, 3, 3, "special", "32件套", "杭州", "国产", "特供价，数量有限", 3, 3);
        addSupply(3, "特价角钢", "10", 1, 1, "special", "50x5", "苏州", "马钢", "清仓特价", 2, 1, 0x455A64);
        supplies.get(0).put("other", new ArrayList<Object>(Collections.singletonList(
                rec("pic", keepPicture(png(200, 120, 0x26A69A)), "word", "切割加工现场"))));
        keeps.add(rec("id", 1, "uid", 2, "nid", null, "sid", 1));
        keeps.add(rec("id", 2, "uid", 2, "nid", 2, "sid", null));
    }

    private void addUser(String phone, String realname, String nickname, String company, String address, String sex,
                         int authority, int istatus, int nstatus, LocalDate end) {
        int id = nextId(users);
        int[] colours = {0xFFB300, 0x8E24AA, 0x00ACC1, 0x6D4C41};
        users.add(rec("id", id, "username", phone, "password", "123456", "realname", realname, "nickname", nickname,
                "company", company, "address", address, "head", keepPicture(png(96, 96, colours[(id - 1) % 4])),
                "sex", sex, "idCard", istatus == 0 ? "" : keepPicture(png(172, 108, 0xCFD8DC)), "istatus", istatus,
                "nameCard", nstatus == 0 ? "" : keepPicture(png(172, 108, 0xECEFF1)), "nstatus", nstatus,
                "authority", authority, "endDate", end));
    }

    private void addNeed(int uid, String name, String number, int unid, int tid, String spec, String address,
                         String provenance, String describes, int status, int daysAgo, int... colours) {
        needs.add(rec("id", nextId(needs), "uid", uid, "name", name, "number", number, "unid", unid, "tid", tid,
                "specification", spec, "takeAddress", address, "provenance", provenance, "describes", describes,
                "status", status, "time", LocalDateTime.now().minusDays(daysAgo).format(TIME), "browse", 10 * daysAgo,
                "pics", pngs(colours)));
    }

    private void addOffer(int nid, int offerUid, String name, String number, String price, String spec, String content,
                          int... colours) {
        offers.add(rec("id", nextId(offers), "nid", nid, "needUid", find(needs, nid).get("uid"), "offerUid", offerUid,
                "name", name, "number", number, "price", price, "specification", spec, "content", content,
                "time", LocalDateTime.now().minusDays(1).format(TIME), "pics", pngs(colours)));
    }

    private void addSupply(int uid, String name, String number, int unid, int tid, String distinguish, String spec,
                           String address, String provenance, String describes, int status, int daysAgo, int... colours) {
        supplies.add(rec("id", nextId(supplies), "uid", uid, "name", name, "number", number, "unid", unid, "tid", tid,
                "distinguish", distinguish, "specification", spec, "installAddress", address, "provenance", provenance,
                "describes", describes, "status", status, "time", LocalDateTime.now().minusDays(daysAgo).format(TIME),
                "browse", 7 * daysAgo, "pics", pngs(colours), "other", new ArrayList<Object>()));
    }

    private List<String> pngs(int... colours) {
        List<String> names = new ArrayList<>();
        for (int c : colours) names.add(keepPicture(png(300, 300, c)));
        return names;
    }

    /** A solid-colour RGB PNG built by hand (signature, IHDR, one zlib IDAT, IEND). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream rows = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                rows.write(0);
                for (int x = 0; x < w; x++) {
                    rows.write(rgb >> 16 & 255);
                    rows.write(rgb >> 8 & 255);
                    rows.write(rgb & 255);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                rows.writeTo(d);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // ---- JSON writer ----
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    // ---- request parsing: query string, form-urlencoded or multipart/form-data ----
    static final class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.form(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find())
                r.multipart(body.toByteArray(), b.group(1));
            else r.form(new String(body.toByteArray(), StandardCharsets.UTF_8));
            return r;
        }

        /** Repeated fields: the last one wins. */
        void form(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0) break;
                int end = indexOf(body, next, headEnd + 4);
                if (end < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher name = NAME.matcher(head);
                if (name.find()) {
                    if (FILENAME.matcher(head).find()) files.put(name.group(1), data);
                    else fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
                pos = end + 2;
            }
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** A field, whether it came as a form field or as a multipart part (file or not). */
        String str(String key) {
            String v = fields.get(key);
            if (v == null && files.containsKey(key)) v = new String(files.get(key), StandardCharsets.UTF_8);
            return v;
        }

        String text(String key) {
            String v = str(key);
            return v == null ? "" : v;
        }

        String need(String key, String refusal) {
            String v = str(key);
            if (v == null || v.trim().isEmpty()) throw new Refusal(refusal);
            return v;
        }

        Integer optInt(String key) {
            String v = text(key).trim();
            if (v.isEmpty() || v.equals("null")) return null;
            try {
                return Integer.valueOf(v);
            } catch (NumberFormatException e) {
                throw new Refusal("参数格式不对：" + key);
            }
        }

        int id(String key, String refusal) {
            Integer v = optInt(key);
            if (v == null) throw new Refusal(refusal);
            return v;
        }

        byte[] file(String key) {
            byte[] f = files.get(key);
            return f == null || f.length == 0 ? null : f;
        }
    }
}
