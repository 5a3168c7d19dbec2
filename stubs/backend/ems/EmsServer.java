// Stand-in for the app's "EMS" backend: an HTTP server on 127.0.0.1 answering /EMS/service/... and
// /EMS/resources/uploadFile/... from a Store, whatever the Host (clients reach it through the JVM proxy setting).
package ems;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

public class EmsServer implements HttpHandler {
    public static final File DEFAULT_SEED = new File("stubs/backend/seed/seed.json");
    private static final String SVC = "/EMS/service/", RES = "/EMS/resources/uploadFile/", UP = "WorkerUserInfo/";
    private static final String WX_APP = "YOUR_WECHAT_APP_ID", WX_MCH = "1900000109", ALI_PARTNER = "2088000000000001",
            KEY = "ems-stand-in-key";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final File seed, media;
    private final HttpServer http;
    private volatile Store store;
    private int uploadCount;

    public EmsServer(File seedFile, int port) throws IOException {
        seed = seedFile == null ? DEFAULT_SEED : seedFile;
        media = new File(seed.getAbsoluteFile().getParentFile(), "media");
        store = Store.load(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        EmsServer s = new EmsServer(args.length > 1 ? new File(args[1]) : null, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("EMS stand-in on 127.0.0.1:" + s.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public synchronized void reset() throws IOException {
        store = Store.load(seed);
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type, p, files);
            else form(new String(body, UTF_8), p);
            Object answer = null;
            if (path.startsWith(RES)) {
                String rel = path.substring(RES.length());
                byte[] data = file(rel);
                if (data != null) {
                    String ct = URLConnection.guessContentTypeFromName(rel);
                    send(ex, 200, ct == null ? "application/octet-stream" : ct, data);
                    return;
                }
            } else if (path.startsWith(SVC)) {
                synchronized (this) {
                    answer = answer(path.substring(SVC.length()), p, files);
                }
            }
            if (answer == null) send(ex, 404, "text/plain; charset=utf-8", ("no such resource: " + path).getBytes(UTF_8));
            else if (answer instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String op, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        Store s = store;
        Store.Order o = s.order(num(p.get("id")));
        if (op.startsWith("notice/")) {
            for (Store.Notice n : s.notices) if (op.substring(7).equals(n.contentUrl)) return page(n.title, n.content);
            return null;
        }
        if (op.startsWith("info/") && !op.equals("info/list")) {
            for (Store.News n : s.news) if (op.substring(5).equals("" + n.id)) return page(n.title, n.content);
            return null;
        }
        if (op.equals("user/verification")) {
            String mobile = p.get("mobile");
            if (empty(mobile)) return err("手机号为空");
            String code = String.format("%04d", random.nextInt(10000));
            s.codes.put(mobile, code);
            return ans(true, null, map("mobile", mobile, "code", code));
        }
        if (op.equals("user/update") || op.equals("worker/update")) {
            Store.User u = s.user(num(p.get("id")));
            if (u == null) return err("用户不存在");
            for (Store.User x : s.users) if (x != u && x.mobile.equals(p.get("mobile"))) return err("该手机号已被使用");
            for (String f : new String[] {"mobile", "name", "address", "company", "discription", "userCard"})
                Store.User.class.getField(f).set(u, or(p.get(f), (String) Store.User.class.getField(f).get(u)));
            u.userCardImage = or(upload(s, u, "cardImageFile", p, files), u.userCardImage);
            u.certificateImage = or(upload(s, u, "certificateImageFile", p, files), u.certificateImage);
            return ans(true, "提交成功", u);
        }
        if (op.equals("user/notice")) {
            for (Store.Notice n : s.notices)
                if (("" + n.type).equals(p.get("type")))
                    return ans(true, null, map("type", n.type, "title", n.title, "contentUrl", n.contentUrl));
            return err("没有该类须知");
        }
        if (op.equals("fault/list")) {
            List<Store.Order> list = new ArrayList<>();
            String user = p.get("userId");
            for (Store.Order x : s.orders)
                if (("" + x.state).equals(p.get("state")) && (empty(user) || x.user != null && x.user.id == num(user))) list.add(x);
            return ans(true, null, list);
        }
        if (op.equals("info/list")) {
            long page = num(p.get("pageNum")), size = num(p.get("pageSize"));
            if (page < 1 || size < 1) return err("分页参数错误");
            List<Store.News> list = new ArrayList<>(s.news);
            Collections.sort(list, new Comparator<Store.News>() {
                public int compare(Store.News a, Store.News b) { return b.id - a.id; }
            });
            int from = (int) Math.min((page - 1) * size, list.size());
            return ans(true, null, new ArrayList<>(list.subList(from, (int) Math.min(from + size, list.size()))));
        }
        if (op.equals("fault/submit")) {
            if (o == null || o.state < 1) return err(o == null ? "订单不存在" : "订单已撤销");
            o.contactTel = or(p.get("contactTel"), o.contactTel);
            o.contactAddress = or(p.get("contactAddress"), o.contactAddress);
            if (!empty(p.get("payType")) && o.state == 2) {
                o.payType = p.get("payType");
                o.price = empty(p.get("price")) ? o.feedback.price : Double.parseDouble(p.get("price"));
                o.state = 3;
            }
            return ans(true, "提交成功", o);
        }
        if (op.equals("fault/revoke")) {
            if (o == null) return err("订单不存在");
            if (o.state != 1 && o.state != 2) return err("该订单不能撤销");
            o.state = 0;
            return ans(true, "订单已撤销", null);
        }
        if (op.equals("fault/evaluate")) {
            if (o == null) return err("订单不存在");
            List<Store.Rating> list = new ArrayList<>();
            for (Store.Rating r : s.ratings) if (r.orderId == o.id) list.add(r);
            return ans(true, null, list);
        }
        if (op.equals("user/evaluate")) {
            o = s.order(num(p.get("order.id")));
            Store.User u = s.user(num(p.get("user.id")));
            long score = num(p.get("score"));
            if (o == null || u == null || o.user == null || o.user.id != u.id) return err("订单或用户不存在");
            if (o.state != 4) return err("订单未完成，不能评价");
            if (score < 0 || score > 5) return err("评分无效");
            Store.Rating r = new Store.Rating();
            for (Store.Rating e : s.ratings) {
                if (e.orderId == o.id) return err("该订单已评价");
                r.id = Math.max(r.id, e.id);
            }
            r.id++;
            r.score = (int) score;
            r.description = or(p.get("description"), "");
            r.createTime = System.currentTimeMillis();
            r.userId = u.id;
            r.orderId = o.id;
            s.ratings.add(r);
            return ans(true, "评价成功", r);
        }
        if (op.equals("alipay/pay")) {
            o = s.orderByNo(or(p.get("orderNo"), ""));
            double amount = empty(p.get("price")) ? 0 : Double.parseDouble(p.get("price"));
            if (o == null || !(amount > 0)) return bill(o == null ? "订单不存在" : "金额无效", null);
            String info = "partner=\"" + ALI_PARTNER + "\"&out_trade_no=\"" + o.orderNo + "\"&subject=\"" + or(p.get("subjec"), "")
                    + "\"&body=\"" + or(p.get("body"), "") + "\"&total_fee=\"" + String.format("%.2f", amount)
                    + "\"&service=\"mobile.securitypay.pay\"";
            // The sign here is a URL-encoded Base64 SHA-256 hash of the order string plus KEY, not
            // an RSA signature, although sign_type says RSA; the PayTask stub never checks it.
            String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(digest("SHA-256", info + KEY)), UTF_8);
            return bill(null, map("orderNo", o.orderNo, "price", amount, "sign", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\""));
        }
        if (op.equals("webchat/pay")) {
            o = s.orderByNo(or(p.get("orderNo"), ""));
            long fee = num(p.get("price"));
            if (o == null || fee <= 0) return bill(o == null ? "订单不存在" : "金额无效", null);
            String ts = "" + System.currentTimeMillis() / 1000, nonce = Long.toHexString(random.nextLong());
            // The prepay id is built here from the time and a SHA-1 of order number and fee,
            // rather than obtained from WeChat Pay, so WeChat itself does not know it.
            String prepay = "wx" + ts + HexFormat.of().formatHex(digest("SHA-1", o.orderNo + ":" + fee)).substring(0, 16);
            String sign = HexFormat.of().formatHex(digest("MD5", "appid=" + WX_APP + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_MCH
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + KEY)).toUpperCase();
            return bill(null, map("appId", WX_APP, "partnerId", WX_MCH, "prepayId", prepay, "nonceStr", nonce,
                    "timeStamp", ts, "sign", sign, "orderNo", o.orderNo, "totalFee", fee));
        }
        return null;
    }

    private String upload(Store s, Store.User u, String field, Map<String, String> p, Map<String, byte[]> files) {
        byte[] data = files.get(field);
        if (data == null) return null;
        String file = p.get(field);
        String name = "w" + u.id + "_" + (++uploadCount) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg");
        s.uploads.put(name, data);
        return name;
    }

    private byte[] file(String rel) throws IOException {
        if (rel.startsWith(UP)) {
            synchronized (this) {
                return store.uploads.get(rel.substring(UP.length()));
            }
        }
        File f = new File(media, rel);
        boolean inside = f.getCanonicalPath().startsWith(media.getCanonicalPath() + File.separator);
        return inside && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static Map<String, Object> ans(boolean state, String message, Object result) {
        Map<String, Object> m = map("state", state);
        if (message != null) m.put("message", message);
        if (result != null) m.put("result", result);
        return m;
    }

    private static Map<String, Object> err(String message) {
        return ans(false, message, null);
    }

    private static Map<String, Object> bill(String error, Object result) {
        Map<String, Object> m = ans(error == null, error, result);
        m.put("code", error == null ? "0" : "-1");
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2><p>" + esc(content) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] digest(String alg, String s) throws Exception {
        return MessageDigest.getInstance(alg).digest(s.getBytes(UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String or(String s, String dflt) {
        return empty(s) ? dflt : s;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void form(String q, Map<String, String> p) throws IOException {
        if (empty(q)) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0 || part.length() < i + 6) continue;
            String head = part.substring(0, i);
            byte[] data = part.substring(i + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (!n.find()) continue;
            if (f.find()) {
                files.put(n.group(1), data);
                p.put(n.group(1), f.group(1));
            } else {
                p.put(n.group(1), new String(data, UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }
}
