/*
 * A small in-memory replacement of the merchant backend, for development and tests: not the real
 * service. One HTTP server on 127.0.0.1, data seeded at start (see Store), answers in the shape
 * {"success", "msg", "result"}; POST /token is an OAuth password grant. SMS is a stand-in: GetCode
 * keeps the code per phone in Store.codes and prints it on the console.
 */
package merchantserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import merchantserver.Store.Bike;
import merchantserver.Store.Income;
import merchantserver.Store.Message;
import merchantserver.Store.Order;
import merchantserver.Store.Rent;
import merchantserver.Store.User;

public class MerchantServer {

    public final Store store = new Store();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        MerchantServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("商户后台替身（内存数据，非真实服务） http://127.0.0.1:" + server.port() + "/");
        System.out.println("商户 13800000001 / 123456，支付密码 123456；非商户 13800000002 / 123456");
    }

    /** Starts a seeded server on 127.0.0.1; port 0 picks a free port. */
    public static MerchantServer start(int port) throws IOException {
        MerchantServer server = new MerchantServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private MerchantServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        routeUsers();
        routeOrders();
        routeBikes();
        routeSystem();
    }

    // ---------------------------------------------------------------- users

    private void routeUsers() {
        route("GET", "api/Users/GetUserInfo/", c -> {
            User u = c.user();
            if (!u.id.equals(c.tail)) {
                throw new Refusal(store.user(c.tail) == null ? "用户不存在" : "无权查看其他用户的信息");
            }
            return obj("id", u.id, "userName", u.phone, "nickName", u.nickName, "face", u.face,
                    "storeId", u.storeId, "phone", u.phone, "userType", u.merchant ? "1" : "0",
                    "bankName", u.bankName, "bankAddress", u.bankAddress,
                    "bankCardNumber", u.bankCardNumber, "bankCardUserName", u.bankCardUserName);
        });
        route("GET", "api/Users/GetMerchantInfo", c -> {
            User u = c.merchant();
            long orderCount = store.orders.stream()
                    .filter(o -> o.storeId.equals(u.storeId) && (o.status.equals("0") || o.status.equals("1"))).count();
            long messageCount = store.messages.stream().filter(m -> m.userId.equals(u.id) && !m.isRead).count();
            return obj("nickName", u.nickName, "account", money(u.balance), "orderCount", "" + orderCount,
                    "messageCount", "" + messageCount, "face", u.face);
        });
        route("GET", "api/Users/GetUserMessages", c -> {
            User u = c.user();
            List<Message> mine = filter(store.messages, m -> m.userId.equals(u.id));
            mine.sort(Comparator.comparing((Message m) -> m.createdDate).reversed());
            return rows(c.page(mine), this::message);
        });
        route("GET", "api/Users/GetUserMessage/", c -> {
            Message m = message(c);
            m.isRead = true;
            return message(m);
        });
        route("DELETE", "api/Users/DeleteUserMessage/", c -> {
            store.messages.remove(message(c));
            return null;
        });
        route("GET", "api/Users/GetIncome", c -> {
            User u = c.merchant();
            String month = String.format("%04d-%02d", c.number("year"), c.number("month"));
            List<Income> rows = filter(store.incomes, i -> i.userId.equals(u.id) && i.createdDate.startsWith(month));
            rows.sort(Comparator.comparing((Income i) -> i.createdDate).reversed());
            return rows(c.page(rows), i -> obj("id", i.id, "type", i.type, "amount", i.amount,
                    "orderNo", i.orderNo, "description", i.description, "createdDate", i.createdDate));
        });
        route("POST", "api/Users/AddAddvice", c -> {
            User u = c.user();
            Store.Advice a = new Store.Advice();
            a.userId = u.id;
            a.content = c.required("content", "反馈内容不能为空");
            a.createdDate = now();
            store.advices.add(a);
            return null;
        });
        route("POST", "api/Users/TestUserPayPassoword", c -> c.user().payPassword != null);
        route("POST", "api/Users/SetPayPassWord", c -> {
            User u = c.user();
            String payPassword = c.required("payPassword", "支付密码不能为空");
            if (u.payPassword != null) {
                checkCode(u.phone, c.param("code"));
            }
            u.payPassword = payPassword;
            return null;
        });
        route("POST", "api/Users/AddCashApply", c -> {
            User u = c.merchant();
            if (u.payPassword == null) throw new Refusal("请先设置支付密码");
            if (!u.payPassword.equals(c.param("password"))) throw new Refusal("支付密码错误");
            BigDecimal amount;
            try {
                amount = new BigDecimal(c.param("amount").trim());
            } catch (NumberFormatException e) {
                throw new Refusal("提现金额不正确");
            }
            if (amount.signum() <= 0 || amount.scale() > 2) throw new Refusal("提现金额须大于0且最多两位小数");
            if (amount.compareTo(u.balance) > 0) throw new Refusal("余额不足");
            u.balance = u.balance.subtract(amount);
            Income in = new Income();
            in.id = store.newId();
            in.userId = u.id;
            in.type = "3";
            in.amount = money(amount.negate());
            in.orderNo = "";
            in.description = "提现";
            in.createdDate = now();
            store.incomes.add(in);
            return obj("account", money(u.balance));
        });
        route("POST", "api/Users/BindBandCar", c -> {
            User u = c.user();
            String bankName = c.param("bankName");
            if (!bankName.matches("[1-9]|1[01]")) throw new Refusal("请选择开户行");
            String address = c.required("bankAddress", "请输入开户行地址");
            String number = c.param("bankCardNumber").replace(" ", "");
            if (!luhn(number)) throw new Refusal("银行卡号不正确");
            u.bankCardUserName = c.required("bankCardUserName", "请输入持卡人姓名");
            u.bankName = bankName;
            u.bankAddress = address;
            u.bankCardNumber = number;
            return null;
        });
        route("POST", "api/Users/ForgetPassword", c -> {
            User u = store.userByPhone(c.param("mobile"));
            if (u == null) throw new Refusal("该手机号未注册");
            String password = c.required("password", "密码不能为空");
            checkCode(u.phone, c.param("code"));
            u.password = password;
            return null;
        });
        route("POST", "api/Users/TestPhone", c -> {
            freePhone(c.param("phone"));
            return null;
        });
        route("POST", "api/Users/ChangePhone", c -> {
            User u = c.user();
            if (!u.password.equals(c.param("password"))) throw new Refusal("登录密码错误");
            String phone = c.param("phone");
            freePhone(phone);
            checkCode(phone, c.param("code"));
            u.phone = phone;
            return null;
        });
        route("POST", "api/Users/Register", c -> {
            String phone = c.param("mobile");
            freePhone(phone);
            String password = c.required("password", "密码不能为空");
            checkCode(phone, c.param("code"));
            User u = new User();
            u.id = store.newId();
            u.phone = phone;
            u.password = password;
            u.nickName = c.param("nickName").isEmpty() ? phone : c.param("nickName");
            u.face = "";
            u.merchant = true;
            u.storeId = store.newId();
            u.storeName = u.nickName + "的车行";
            store.users.add(u);
            return obj("userId", u.id);
        });
        route("POST", "api/Users/ChangePassword", c -> {
            User u = c.user();
            if (!u.password.equals(c.param("oldPassword"))) throw new Refusal("原密码错误");
            u.password = c.required("newPassword", "新密码不能为空");
            return null;
        });
        route("POST", "api/Users/ChangeNickName", c -> {
            User u = c.user();
            u.nickName = c.required("nickName", "昵称不能为空");
            return null;
        });
        route("POST", "api/Users/UploadFace", c -> {
            User u = c.user();
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(c.required("face", "请选择头像图片"));
            } catch (IllegalArgumentException e) {
                throw new Refusal("头像图片格式不正确");
            }
            String ext;
            if (image.length > 8 && (image[0] & 0xFF) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
                ext = ".png";
            } else if (image.length > 3 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8) {
                ext = ".jpg";
            } else {
                throw new Refusal("头像图片格式不正确");
            }
            String name = "face_" + store.newId() + ext;
            store.files.put(name, image);
            u.face = "../upload/" + name;
            return u.face;
        });
    }

    private Message message(Call c) {
        User u = c.user();
        for (Message m : store.messages) {
            if (m.id.equals(c.tail) && m.userId.equals(u.id)) return m;
        }
        throw new Refusal("消息不存在");
    }

    private JSONObject message(Message m) {
        return obj("id", m.id, "type", m.type, "message", m.message, "isRead", m.isRead, "createdDate", m.createdDate);
    }

    private void freePhone(String phone) {
        if (!phone.matches("1[3-9]\\d{9}")) throw new Refusal("手机号格式不正确");
        if (store.userByPhone(phone) != null) throw new Refusal("该手机号已被使用");
    }

    private void checkCode(String phone, String code) {
        String sent = store.codes.get(phone);
        if (sent == null || !sent.equals(code.trim())) throw new Refusal("验证码错误");
        store.codes.remove(phone);
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    // ---------------------------------------------------------------- orders

    private void routeOrders() {
        route("GET", "api/Orders/GetMechantOrders", c -> orders(c, "0", "1"));
        route("GET", "api/Orders/GetMechantHistoryOrders", c -> orders(c, "2", "3"));
        route("GET", "api/Orders/GetMechantOrder", c -> {
            Order o = order(c);
            Bike b = store.bike(o.bikeId);
            return obj("orderId", o.id, "orderNo", o.orderNo, "productName", b.name, "size", b.size,
                    "color", b.color, "trueName", o.trueName, "phone", o.phone, "gradeName", o.gradeName,
                    "startTime", o.startTime, "planReturnDate", o.planReturnDate, "endTime", o.endTime,
                    "deposit", o.deposit, "rentPrice", o.rentPrice, "insurance", o.insurance, "amount", o.amount,
                    "status", o.status, "isNoInsurance", o.isNoInsurance);
        });
        route("POST", "api/Orders/UpdateOrderWithNoInsurance", c -> {
            Order o = order(c);
            if (o.isNoInsurance) throw new Refusal("该订单押金已免");
            o.isNoInsurance = true;
            return null;
        });
        route("DELETE", "api/Orders/DeleteMechantOrder", c -> {
            Order o = order(c);
            if (o.status.equals("0") || o.status.equals("1")) throw new Refusal("未结束的订单不能删除");
            store.orders.remove(o);
            return null;
        });
        route("POST", "api/Orders/ConfirmTakeBike", c -> {
            Order o = order(c);
            if (!o.status.equals("0")) throw new Refusal("该订单不是待确认订单");
            Bike b = scannedBike(c, o);
            o.status = "1";
            o.startTime = now();
            b.status = "1";
            return null;
        });
        route("POST", "api/Orders/ConfirmReturnBike", c -> {
            Order o = order(c);
            if (!o.status.equals("1")) throw new Refusal("该订单不在进行中");
            Bike b = scannedBike(c, o);
            o.status = "3";
            o.endTime = now();
            b.status = "0";
            String storeName = c.merchant().storeName;
            Rent r = new Rent();
            r.id = store.newId();
            r.bikeId = b.id;
            r.orderNo = o.orderNo;
            r.trueName = o.trueName;
            r.startTime = o.startTime;
            r.endTime = o.endTime;
            r.rentStore = storeName;
            r.returnSotre = storeName;
            r.amount = o.amount;
            store.rents.add(0, r);
            return null;
        });
    }

    private List<JSONObject> orders(Call c, String... statuses) {
        User u = c.merchant();
        List<Order> rows = filter(store.orders, o -> o.storeId.equals(u.storeId)
                && (o.status.equals(statuses[0]) || o.status.equals(statuses[1])));
        return rows(c.page(rows), o -> obj("id", o.id, "orderNo", o.orderNo, "userId", o.userId,
                "userName", o.userName, "trueName", o.trueName, "productId", o.bikeId,
                "productName", store.bike(o.bikeId).name, "rentPrice", o.rentPrice, "deposit", o.deposit,
                "amount", o.amount, "startTime", o.startTime, "endTime", o.endTime, "status", o.status));
    }

    private Order order(Call c) {
        User u = c.merchant();
        for (Order o : store.orders) {
            if (o.id.equals(c.param("oid")) && o.storeId.equals(u.storeId)) return o;
        }
        throw new Refusal("订单不存在");
    }

    private Bike scannedBike(Call c, Order o) {
        Bike b = store.bike(o.bikeId);
        if (!b.deviceNo.equals(c.param("deviceNo"))) throw new Refusal("扫描的车辆与订单不符");
        return b;
    }

    // ---------------------------------------------------------------- bikes

    private void routeBikes() {
        route("GET", "api/Bike/GetBikeType", c -> rows(store.bikeTypes, t -> obj("id", t.id, "typeName", t.typeName)));
        route("POST", "api/Bike/QueryBike", c -> {
            User u = c.merchant();
            String typeId = c.param("typeId"), status = c.param("status");
            String key = c.param("key").toLowerCase(Locale.ROOT);
            List<Bike> rows = filter(store.bikes, b -> u.storeId.equals(b.storeId)
                    && (typeId.isEmpty() || typeId.equals("0") || typeId.equals(b.typeId))
                    && (status.isEmpty() || status.equals(b.status))
                    && (key.isEmpty() || b.deviceNo.toLowerCase(Locale.ROOT).contains(key) || b.name.toLowerCase(Locale.ROOT).contains(key)));
            return rows(c.page(rows), b -> obj("id", b.id, "productName", b.name, "deviceNo", b.deviceNo,
                    "power", "" + b.power, "status", b.status));
        });
        route("GET", "api/Bike/GetBike", c -> {
            Bike b = bike(c);
            return obj("id", b.id, "name", b.name, "deviceNo", b.deviceNo, "typeName", store.typeOf(b.typeId).typeName,
                    "size", b.size, "color", b.color, "description", b.description, "price", b.price,
                    "rentPrice", b.rentPrice, "deposit", b.deposit, "status", b.status, "imageUrl", b.imageUrl,
                    "power", "" + b.power);
        });
        route("GET", "api/Bike/GetBikeByDeviceNo", c -> {
            c.merchant();
            for (Bike b : store.bikes) {
                if (b.deviceNo.equalsIgnoreCase(c.param("deviceNo"))) {
                    return obj("id", b.id, "name", b.name, "deviceNo", b.deviceNo, "typeName", store.typeOf(b.typeId).typeName,
                            "size", b.size, "color", b.color, "description", b.description, "price", b.price,
                            "deposit", b.deposit, "rentPrice", b.rentPrice);
                }
            }
            throw new Refusal("未找到该设备号的车辆");
        });
        route("POST", "api/Bike/AddBikeToStore", c -> {
            User u = c.merchant();
            Bike b = store.bike(c.param("bikeId"));
            if (b == null) throw new Refusal("车辆不存在");
            if (b.storeId != null) throw new Refusal(b.storeId.equals(u.storeId) ? "该车辆已在本车行" : "该车辆已属于其他车行");
            b.storeId = u.storeId;
            return null;
        });
        route("POST", "api/Bike/ChangePower", c -> {
            bike(c).power = 100;
            return null;
        });
        route("POST", "api/Bike/ChangeStatus", c -> {
            Bike b = bike(c);
            String status = c.param("status");
            if (!status.equals("0") && !status.equals("2")) throw new Refusal("车辆状态不正确");
            if (b.status.equals("1")) throw new Refusal("车辆出租中，不能修改状态");
            b.status = status;
            return null;
        });
        route("GET", "api/Bike/GetRentHistory", c -> {
            Bike b = bike(c);
            return rows(c.page(filter(store.rents, r -> r.bikeId.equals(b.id))), r -> obj("id", r.id,
                    "orderNo", r.orderNo, "trueName", r.trueName, "startTime", r.startTime, "endTime", r.endTime,
                    "rentStore", r.rentStore, "returnSotre", r.returnSotre, "amount", r.amount));
        });
    }

    private Bike bike(Call c) {
        User u = c.merchant();
        Bike b = store.bike(c.param("bikeId"));
        if (b == null || !u.storeId.equals(b.storeId)) throw new Refusal("车辆不存在");
        return b;
    }

    // ---------------------------------------------------------------- system

    private void routeSystem() {
        route("GET", "api/System/GetCode", c -> {
            String phone = c.param("mobile");
            if (!phone.matches("1[3-9]\\d{9}")) throw new Refusal("手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1_000_000));
            store.codes.put(phone, code);
            System.out.println("短信验证码 " + phone + ": " + code);
            return null;
        });
        route("GET", "api/System/GetConfig", c -> {
            if (!c.param("key").equals("about")) throw new Refusal("配置不存在");
            return obj("key", "about", "configValue",
                    Base64.getEncoder().encodeToString(store.aboutHtml.getBytes(StandardCharsets.UTF_8)));
        });
    }

    /** POST token: grant_type=password, username, password. */
    private JSONObject token(Map<String, String> form, int[] status) {
        User u = store.userByPhone(form.getOrDefault("username", ""));
        if (!"password".equals(form.get("grant_type"))) {
            status[0] = 400;
            return obj("error", "unsupported_grant_type", "error_description", "不支持的授权方式");
        }
        if (u == null || !u.password.equals(form.get("password"))) {
            status[0] = 400;
            return obj("error", "invalid_grant", "error_description", "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, u.id);
        return obj("access_token", token, "token_type", "bearer", "expires_in", 86399,
                "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                "userId", u.id, "isMerchant", u.merchant ? "True" : "False");
    }

    // ---------------------------------------------------------------- HTTP

    private interface Answer {
        Object answer(Call c);
    }

    private static class Route {
        final String method, path;
        final Answer answer;

        Route(String method, String path, Answer answer) {
            this.method = method;
            this.path = path;
            this.answer = answer;
        }

        /** A path ending in "/" takes an id after it. */
        boolean matches(String p) {
            return path.endsWith("/") ? p.startsWith(path) && p.length() > path.length() : p.equals(path);
        }
    }

    /** Answered as {"success":false,"msg":...}. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(String msg) {
            this(200, msg);
        }

        Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private class Call {
        final String tail;
        final Map<String, String> params;
        final String authorization;

        Call(String tail, Map<String, String> params, String authorization) {
            this.tail = tail;
            this.params = params;
            this.authorization = authorization;
        }

        /** A form or query parameter (names ignore case), "" when absent. */
        String param(String name) {
            return params.getOrDefault(name.toLowerCase(Locale.ROOT), "");
        }

        String required(String name, String msg) {
            String value = param(name);
            if (value.trim().isEmpty()) throw new Refusal(msg);
            return value;
        }

        int number(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                throw new Refusal("参数 " + name + " 不正确");
            }
        }

        /** One page by pageindex/pagesize (1-based; "1 " from "1%20" is read as 1). */
        <T> List<T> page(List<T> all) {
            int index = number("pageindex"), size = number("pagesize");
            if (index < 1 || size < 1) throw new Refusal("分页参数不正确");
            int from = (int) Math.min((long) (index - 1) * size, all.size());
            return all.subList(from, Math.min(from + size, all.size()));
        }

        User user() {
            String[] parts = authorization == null ? new String[0] : authorization.trim().split("\\s+");
            String userId = parts.length == 2 && parts[0].equalsIgnoreCase("bearer") ? store.tokens.get(parts[1]) : null;
            if (userId == null) throw new Refusal(401, "登录已失效，请重新登录");
            return store.user(userId);
        }

        User merchant() {
            User u = user();
            if (!u.merchant) throw new Refusal("你不是商户");
            return u;
        }
    }

    private void route(String method, String path, Answer answer) {
        routes.add(new Route(method, path, answer));
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        if (method.equals("GET") && path.startsWith("upload/")) {
            byte[] file = store.files.get(path.substring("upload/".length()));
            if (file == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, file[0] == (byte) 0x89 ? "image/png" : "image/jpeg", file);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);

        int[] status = {200};
        JSONObject body;
        try {
            if (path.equals("token") && method.equals("POST")) {
                body = token(params, status);
            } else {
                Route route = null;
                boolean pathKnown = false;
                for (Route r : routes) {
                    if (r.matches(path)) {
                        pathKnown = true;
                        if (r.method.equals(method)) route = r;
                    }
                }
                if (route == null) {
                    throw new Refusal(pathKnown ? 405 : 404, pathKnown ? "不支持的请求方式" : "接口不存在");
                }
                String tail = path.substring(Math.min(route.path.length(), path.length()));
                Object result = route.answer.answer(new Call(tail, params, ex.getRequestHeaders().getFirst("Authorization")));
                body = obj("success", true, "msg", "操作成功", "result", result);
            }
        } catch (Refusal r) {
            status[0] = r.status;
            body = obj("success", false, "msg", r.getMessage(), "result", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status[0] = 500;
            body = obj("success", false, "msg", "服务器错误：" + e, "result", null);
        }
        send(ex, status[0], "application/json; charset=utf-8",
                JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static <T> List<JSONObject> rows(List<T> items, Function<T, JSONObject> row) {
        List<JSONObject> out = new ArrayList<>();
        for (T item : items) out.add(row.apply(item));
        return out;
    }

    private static <T> List<T> filter(List<T> items, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T item : items) if (keep.test(item)) out.add(item);
        return out;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(Store.DATE);
    }
}
