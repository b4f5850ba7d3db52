// Part of the small in-memory replacement of the merchant backend (see MerchantServer): its data, not the real service.
package merchantserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The in-memory data of MerchantServer, seeded at start with dates relative to the server's clock.
 * Store 1 belongs to the merchant 13800000001 (face ../upload/face_1.png); bikes 1..40 are in it (bike 1 has an image, bike 2
 * none), bike 41 "NEW0001" is in no store; orders 1..15 are pending, 16..26 in progress, 27..29
 * cancelled, 30..32 completed; bike 1 has 25 rent records.
 */
public class Store {

    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class User {
        public String id, phone, password, nickName, face, payPassword;
        public boolean merchant;
        public String storeId, storeName;
        public BigDecimal balance = new BigDecimal("0.00");
        public String bankName = "0", bankAddress = "", bankCardNumber = "", bankCardUserName = "";
    }

    public static class BikeType {
        public String id, typeName;

        BikeType(String id, String typeName) {
            this.id = id;
            this.typeName = typeName;
        }
    }

    public static class Bike {
        public String id, storeId, typeId, name, deviceNo, size, color, description, imageUrl;
        public String price, rentPrice, deposit;
        /** "0" normal, "1" rented, "2" waiting for repair. */
        public String status;
        public int power;
    }

    public static class Order {
        public String id, orderNo, storeId, userId, userName, trueName, phone, gradeName, bikeId;
        public String startTime, planReturnDate, endTime, rentPrice, deposit, insurance, amount;
        /** "0" pending, "1" in progress, "2" cancelled, "3" completed. */
        public String status;
        public boolean isNoInsurance;
    }

    public static class Rent {
        public String id, bikeId, orderNo, trueName, startTime, endTime, rentStore, returnSotre, amount;
    }

    public static class Income {
        public String id, userId, type, amount, orderNo, description, createdDate;
    }

    public static class Message {
        public String id, userId, type, message, createdDate;
        public boolean isRead;
    }

    public static class Advice {
        public String userId, content, createdDate;
    }

    public final List<User> users = new ArrayList<>();
    public final List<BikeType> bikeTypes = new ArrayList<>();
    public final List<Bike> bikes = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Rent> rents = new ArrayList<>();
    public final List<Income> incomes = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Advice> advices = new ArrayList<>();
    /** access_token -> user id */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone -> the last SMS code sent to it */
    public final Map<String, String> codes = new HashMap<>();
    /** file name under /upload/ -> its bytes */
    public final Map<String, byte[]> files = new HashMap<>();
    public String aboutHtml = "<html><head><meta charset=\"utf-8\"></head><body><h2>关于我们</h2>"
            + "<p>本平台是一家城市自行车租赁服务商，为车行提供车辆、订单与收入的管理。</p>"
            + "<p>客服电话：400-000-0000</p></body></html>";

    private int nextId = 1000;

    public Store() {
        LocalDateTime now = LocalDateTime.now().withNano(0);

        User boss = new User();
        boss.id = "1";
        boss.phone = "13800000001";
        boss.password = "123456";
        boss.nickName = "车行老板";
        boss.face = "../upload/face_1.png";
        boss.payPassword = "123456";
        boss.merchant = true;
        boss.storeId = "1";
        boss.storeName = "城东车行";
        boss.balance = new BigDecimal("1000.00");
        boss.bankName = "2";
        boss.bankAddress = "北京市朝阳区建国路支行";
        boss.bankCardNumber = "6222020200112233446";
        boss.bankCardUserName = "王老板";
        users.add(boss);

        User rider = new User();
        rider.id = "2";
        rider.phone = "13800000002";
        rider.password = "123456";
        rider.nickName = "骑行用户";
        rider.face = "";
        rider.storeId = "";
        rider.storeName = "";
        users.add(rider);

        bikeTypes.add(new BikeType("1", "山地车"));
        bikeTypes.add(new BikeType("2", "公路车"));
        bikeTypes.add(new BikeType("3", "电动车"));

        String[] colors = {"红色", "黑色", "白色", "蓝色"};
        for (int i = 1; i <= 41; i++) {
            Bike b = new Bike();
            b.id = "" + i;
            b.storeId = i <= 40 ? "1" : null;
            b.typeId = "" + ((i + i / 3) % 3 + 1);
            b.name = typeOf(b.typeId).typeName + " " + i + "号";
            b.deviceNo = i <= 40 ? String.format("JL%04d", i) : "NEW0001";
            b.size = i % 2 == 0 ? "26寸" : "24寸";
            b.color = colors[i % colors.length];
            b.description = "车况良好，适合城市骑行";
            b.price = "1200.00";
            b.rentPrice = "15.00";
            b.deposit = "300.00";
            b.status = i % 5 == 0 ? "2" : i % 3 == 0 ? "1" : "0";
            b.power = 20 + i * 7 % 80;
            b.imageUrl = i == 1 ? "../upload/bike_1.png" : null;
            bikes.add(b);
        }
        files.put("bike_1.png", png(new Color(0x1E, 0x88, 0xE5)));
        files.put("face_1.png", png(new Color(0xFF, 0x98, 0x00)));

        List<Bike> normal = new ArrayList<>(), rented = new ArrayList<>();
        for (Bike b : bikes) {
            if ("1".equals(b.storeId) && b.status.equals("0")) normal.add(b);
            if ("1".equals(b.storeId) && b.status.equals("1")) rented.add(b);
        }
        for (int i = 1; i <= 32; i++) {
            String status = i <= 15 ? "0" : i <= 26 ? "1" : i <= 29 ? "2" : "3";
            Bike b = status.equals("1") ? rented.get(i - 16) : normal.get((i - 1) % normal.size());
            LocalDateTime start = now.minusHours(i * 5L);
            Order o = new Order();
            o.id = "" + i;
            o.orderNo = String.format("DD%s%04d", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")), i);
            o.storeId = "1";
            o.userId = "2";
            o.userName = rider.phone;
            o.trueName = "李" + "一二三四五六七八九十".charAt(i % 10) + "骑";
            o.phone = rider.phone;
            o.gradeName = i % 2 == 0 ? "黄金会员" : "普通会员";
            o.bikeId = b.id;
            o.startTime = start.format(DATE);
            o.planReturnDate = start.plusDays(1).format(DATE);
            o.endTime = status.equals("3") ? start.plusHours(3).format(DATE) : null;
            o.rentPrice = b.rentPrice;
            o.deposit = b.deposit;
            o.insurance = "5.00";
            o.amount = new BigDecimal(b.rentPrice).add(new BigDecimal(b.deposit)).add(new BigDecimal("5.00")).toPlainString();
            o.status = status;
            o.isNoInsurance = i % 4 == 0;
            orders.add(o);
        }

        for (int i = 1; i <= 25; i++) {
            LocalDateTime start = now.minusDays(i).withHour(9).withMinute(0).withSecond(0);
            Rent r = new Rent();
            r.id = "" + i;
            r.bikeId = "1";
            r.orderNo = String.format("RH%04d", i);
            r.trueName = "租客" + i;
            r.startTime = start.format(DATE);
            r.endTime = start.plusHours(i % 6 + 1).plusMinutes(i * 7 % 60).plusDays(i % 7 == 0 ? 1 : 0).format(DATE);
            r.rentStore = boss.storeName;
            r.returnSotre = i % 3 == 0 ? "城西车行" : boss.storeName;
            r.amount = String.format("%d.00", 15 * (i % 4 + 1));
            rents.add(r);
        }

        String[] descriptions = {"租车收入", "押金收入", "保险收入", "提现", "押金退还", "超时费"};
        // 24 rows spread over this month up to now, 6 in another month of this year
        LocalDateTime monthStart = now.withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0);
        long minutes = Duration.between(monthStart, now).toMinutes();
        int otherMonth = now.getMonthValue() > 1 ? now.getMonthValue() - 1 : 2;
        for (int i = 0; i < 30; i++) {
            int type = i % 6;
            LocalDateTime date = i < 24
                    ? monthStart.plusMinutes(minutes * (i + 1) / 25)
                    : now.withMonth(otherMonth).withDayOfMonth(1 + i % 28).withHour(10).withMinute(i);
            Income in = new Income();
            in.id = "" + (i + 1);
            in.userId = "1";
            in.type = "" + type;
            in.amount = (type == 3 || type == 4 ? "-" : "") + String.format("%d.00", 10 * (i % 5 + 1));
            in.orderNo = type == 3 || type == 4 ? "" : String.format("DD%04d", i + 1);
            in.description = descriptions[type];
            in.createdDate = date.format(DATE);
            incomes.add(in);
        }

        addMessage("1", "1", "0", "欢迎使用车行管理，祝您生意兴隆！", now.minusDays(3), true);
        addMessage("2", "1", "1", "系统将于今晚24点进行维护，届时暂停服务30分钟。", now.minusDays(2), true);
        addMessage("3", "1", "0", "您有一笔新的租车订单，请及时确认。", now.minusHours(5), false);
        addMessage("4", "1", "1", "3号车辆电量不足，请及时更换电池。", now.minusHours(1), false);
        addMessage("5", "2", "0", "欢迎成为骑行会员。", now.minusDays(1), false);
    }

    private void addMessage(String id, String userId, String type, String text, LocalDateTime date, boolean read) {
        Message m = new Message();
        m.id = id;
        m.userId = userId;
        m.type = type;
        m.message = text;
        m.createdDate = date.format(DATE);
        m.isRead = read;
        messages.add(m);
    }

    /** A new id for a user, store, rent record, income row or uploaded file. */
    public synchronized String newId() {
        return "" + nextId++;
    }

    public BikeType typeOf(String typeId) {
        for (BikeType t : bikeTypes) {
            if (t.id.equals(typeId)) return t;
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    public User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    public Bike bike(String id) {
        for (Bike b : bikes) {
            if (b.id.equals(id)) return b;
        }
        return null;
    }

    /** A 48x48 PNG of one colour. */
    public static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
