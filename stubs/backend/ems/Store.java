// Stand-in for the EMS backend's database: in-memory users, orders, notices, news, ratings, codes and uploads, from a seed JSON file.
package ems;

import com.google.gson.Gson;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Store {
    public static class User {
        public long id, loginCount, score, createTime;
        public int state, userType;
        public String mobile = "", name = "", company = "", address = "", referralCode = "", discription = "",
                token = "", userCard = "", userCardImage = "", certificateImage = "";
    }

    public static class Feedback {
        public String description;
        public double price;
        public long createTime;
        public String time, place;
    }

    public static class FaultType {
        public String name;
    }

    public static class Ref {
        public int id;
    }

    public static class Order {
        public int id;
        public String orderNo;
        public int state;
        public String description;
        public double price;
        public long createTime;
        public String image, video, audio, contactTel, contactAddress;
        public Feedback feedback;
        public FaultType faultType1, faultType2;
        public Ref user;
        public transient String payType;
    }

    public static class Notice {
        public int type;
        public String title, content, contentUrl;
    }

    public static class News {
        public int id;
        public String title, content, imageUrl, url;
    }

    public static class Rating {
        public int id, score;
        public String description;
        public long createTime, userId, orderId;
    }

    public List<User> users = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Rating> ratings = new ArrayList<>();
    /**
     * Transient, so Gson does not read these from the seed; each load starts them empty, which is
     * how reset clears codes and uploads.
     */
    public transient Map<String, String> codes = new HashMap<>();
    public transient Map<String, byte[]> uploads = new HashMap<>();

    public static Store load(File seed) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Store.class);
        }
    }

    public User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public Order order(long id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    public Order orderByNo(String orderNo) {
        for (Order o : orders) if (o.orderNo.equals(orderNo)) return o;
        return null;
    }
}
