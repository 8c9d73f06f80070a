// Stand-in for the app's REST server (and Qiniu upload host), in memory, for local runs and tests:
// the whole store it keeps, and the JSON shapes the app's callers read. Guard access with synchronized (store).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static class User {
        public String id, phoneNumber, password, token;
        public boolean hasProfile;
        public String username, gender, avatar, universityName;
        public int universityId, enrollYear;
    }

    public static class Trend {
        public String id, authorId, content, image;
        public JSONArray tags = new JSONArray();
        public Double latitude, longitude;
        public long createdAt;
    }

    public static class Comment {
        public String id, trendId, authorId, content, replyToId;
        public long createdAt;
    }

    public static class Notification {
        public int type; // 1 comment, 2 like
        public String ownerId, trendId, notifierId, message;
        public long createdAt;
        public boolean delivered;
    }

    public static class Event {
        public String id, creatorId, title, address, message, imGroupId, cost, contact, phone;
        public int type;
        public long beginTime, publishTime;
        public Long endTime;
        public Double latitude, longitude;
        public Boolean isFree;
        public List<String> images = new ArrayList<>();
    }

    public static class Circle {
        public String id, creatorId, title, image, imGroupId;
        public int type;
        public long publishTime;
    }

    public static class Feedback {
        public String id, userId, text, contact;
        public long createdAt;
    }

    /** Accounts by phone number. */
    public final Map<String, User> usersByPhone = new LinkedHashMap<>();
    /** Last SMS code sent, by phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Phones that passed verifyCode and may reset their password once. */
    public final Set<String> verifiedPhones = new LinkedHashSet<>();
    public final Map<String, Trend> trends = new LinkedHashMap<>();
    /** All comments, in the order they were made. */
    public final List<Comment> comments = new ArrayList<>();
    /** Trend id → ids of the users who like it. */
    public final Map<String, Set<String>> likes = new HashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** Follower id → ids of the users it follows. */
    public final Map<String, Set<String>> follows = new HashMap<>();
    public final Map<String, Event> events = new LinkedHashMap<>();
    public final Map<String, Circle> circles = new LinkedHashMap<>();
    /** Event id → (member id → join time), in join order. */
    public final Map<String, LinkedHashMap<String, Long>> eventMembers = new HashMap<>();
    /** Circle id → (member id → join time), in join order. */
    public final Map<String, LinkedHashMap<String, Long>> circleMembers = new HashMap<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** Uploaded files by key. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Resumable-upload blocks not yet joined by mkfile, by ctx. */
    final Map<String, byte[]> blocks = new HashMap<>();

    private final Map<String, Integer> counters = new HashMap<>();

    String nextId(String kind) {
        int n = counters.getOrDefault(kind, 0) + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    public User userById(String id) {
        if (id == null) return null;
        for (User u : usersByPhone.values()) if (id.equals(u.id)) return u;
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : usersByPhone.values()) if (token.equals(u.token)) return u;
        return null;
    }

    public Set<String> likers(String trendId) {
        return likes.computeIfAbsent(trendId, k -> new LinkedHashSet<>());
    }

    public Set<String> followings(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    public LinkedHashMap<String, Long> membersOfEvent(String eventId) {
        return eventMembers.computeIfAbsent(eventId, k -> new LinkedHashMap<>());
    }

    public LinkedHashMap<String, Long> membersOfCircle(String circleId) {
        return circleMembers.computeIfAbsent(circleId, k -> new LinkedHashMap<>());
    }

    /** 0 none, 1 a follows b, 2 b follows a, 3 both. */
    public int followRelation(String a, String b) {
        return (followings(a).contains(b) ? 1 : 0) + (followings(b).contains(a) ? 2 : 0);
    }

    // ---- JSON views, as the app's callers read them ----

    JSONObject userJson(User u, boolean withToken) {
        if (u == null) return null;
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        if (withToken) o.put("token", u.token);
        o.put("phoneNumber", u.phoneNumber);
        o.put("username", u.username);
        o.put("gender", u.gender);
        o.put("avatar", u.avatar);
        o.put("universityId", u.hasProfile ? u.universityId : null);
        o.put("universityName", u.universityName);
        o.put("enrollYear", u.hasProfile ? u.enrollYear : null);
        return o;
    }

    JSONObject commentJson(Comment c) {
        User author = userById(c.authorId), to = userById(c.replyToId);
        JSONObject o = new JSONObject(true);
        o.put("id", c.id);
        o.put("content", c.content);
        o.put("commenterName", author.username);
        o.put("replyToId", c.replyToId);
        o.put("replyToName", to == null ? null : to.username);
        o.put("createdAt", c.createdAt);
        o.put("simpleUser", userJson(author, false));
        return o;
    }

    JSONObject trendJson(Trend t) {
        JSONArray cs = new JSONArray();
        for (Comment c : comments) if (c.trendId.equals(t.id)) cs.add(commentJson(c));
        JSONObject o = new JSONObject(true);
        o.put("id", t.id);
        o.put("image", t.image);
        o.put("content", t.content);
        o.put("createdAt", t.createdAt);
        o.put("likeItCount", likers(t.id).size());
        o.put("tags", t.tags);
        o.put("comments", cs);
        o.put("simpleUser", userJson(userById(t.authorId), false));
        return o;
    }

    JSONObject eventJson(Event e) {
        JSONObject o = new JSONObject(true);
        o.put("id", e.id);
        o.put("title", e.title);
        o.put("type", e.type);
        o.put("beginTime", e.beginTime);
        o.put("publishTime", e.publishTime);
        o.put("address", e.address);
        o.put("message", e.message);
        o.put("imGroupId", e.imGroupId);
        if (!e.images.isEmpty()) o.put("images", new JSONArray(new ArrayList<Object>(e.images)));
        return o;
    }

    JSONObject circleJson(Circle c) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.id);
        o.put("title", c.title);
        o.put("type", c.type);
        o.put("image", c.image);
        o.put("imGroupId", c.imGroupId);
        o.put("publishTime", c.publishTime);
        return o;
    }
}
