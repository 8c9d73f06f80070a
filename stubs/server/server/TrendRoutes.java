// Stand-in for the app's REST server, in memory, for local runs and tests: photo trends with tags, likes,
// comments and the notifications they make for the trend's author.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import server.ReplacementServer.Req;
import server.Store.Comment;
import server.Store.Notification;
import server.Store.Trend;
import server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static server.ReplacementServer.blank;
import static server.ReplacementServer.envelope;
import static server.ReplacementServer.fail;
import static server.ReplacementServer.ok;
import static server.ReplacementServer.unauthorized;

class TrendRoutes {
    static final int PAGE = 10;

    private final ReplacementServer srv;
    private final Store st;

    TrendRoutes(ReplacementServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    JSONObject handle(Req r) {
        boolean trends = r.seg.length >= 2 && r.seg[0].equals("v1") && r.seg[1].equals("trends");
        if (!trends && !r.at("GET", "v1/trendNotifs")) return null;
        User me = srv.auth(r);
        if (r.at("GET", "v1/trends")) return me == null ? unauthorized() : list(r, me);
        if (r.at("POST", "v1/trends")) return me == null ? unauthorized() : publish(r, me);
        if (r.at("GET", "v1/trends/*")) return me == null ? unauthorized() : one(r, me);
        if (r.at("GET", "v1/trends/*/comments")) return me == null ? unauthorized() : comments(r);
        if (r.at("POST", "v1/trends/*/comments")) return me == null ? unauthorized() : addComment(r, me);
        if (r.at("POST", "v1/trends/*/likes")) return me == null ? unauthorized() : like(r, me, true);
        if (r.at("DELETE", "v1/trends/*/likes")) return me == null ? unauthorized() : like(r, me, false);
        if (r.at("GET", "v1/trendNotifs")) return me == null ? unauthorized() : notifications(me);
        return null;
    }

    private JSONObject item(Trend t, User me) {
        JSONObject o = new JSONObject(true);
        o.put("liked", st.likers(t.id).contains(me.id));
        o.put("trend", st.trendJson(t));
        return o;
    }

    private JSONObject list(Req r, User me) {
        String before = r.str("before"), gender = r.str("gender"), university = r.str("universityId");
        Long beforeId = r.lng("before");
        if (!blank(before) && beforeId == null) return fail("400", "参数错误", new JSONArray());
        List<Trend> all = new ArrayList<>(st.trends.values());
        Collections.reverse(all);
        JSONArray out = new JSONArray();
        for (Trend t : all) {
            if (out.size() == PAGE) break;
            User author = st.userById(t.authorId);
            if (beforeId != null && Long.parseLong(t.id) >= beforeId) continue;
            if (!blank(gender) && !gender.equals(author.gender)) continue;
            if (!blank(university) && !university.trim().equals(String.valueOf(author.universityId))) continue;
            out.add(item(t, me));
        }
        return ok("获取成功", out);
    }

    private JSONObject publish(Req r, User me) {
        if (blank(r.str("image"))) return fail("400", "请选择图片", null);
        Object raw = r.body.get("tags");
        JSONArray in = raw instanceof JSONArray ? (JSONArray) raw
                : raw instanceof String && !blank((String) raw) ? JSON.parseArray((String) raw) : new JSONArray();
        JSONArray tags = new JSONArray();
        for (int i = 0; i < in.size(); i++) {
            JSONObject tag = in.getJSONObject(i);
            JSONObject o = new JSONObject(true);
            o.put("x", tag.getFloat("x"));
            o.put("y", tag.getFloat("y"));
            o.put("type", tag.getInteger("type"));
            o.put("text", tag.getString("text"));
            o.put("audio", tag.getString("audio"));
            o.put("imageName", tag.getString("imageName"));
            tags.add(o);
        }
        Trend t = new Trend();
        t.id = st.nextId("trend");
        t.authorId = me.id;
        t.content = r.str("content") == null ? "" : r.str("content");
        t.image = r.str("image");
        t.tags = tags;
        t.latitude = r.dbl("latitude");
        t.longitude = r.dbl("longitude");
        t.createdAt = System.currentTimeMillis();
        st.trends.put(t.id, t);
        return envelope("201", "发布成功", "发布成功", st.trendJson(t));
    }

    private JSONObject one(Req r, User me) {
        Trend t = st.trends.get(r.seg[2]);
        if (t == null) return fail("404", "动态不存在", null);
        return ok("获取成功", item(t, me));
    }

    private JSONObject comments(Req r) {
        Trend t = st.trends.get(r.seg[2]);
        if (t == null) return fail("404", "动态不存在", new JSONArray());
        JSONArray out = new JSONArray();
        for (Comment c : st.comments) if (c.trendId.equals(t.id)) out.add(st.commentJson(c));
        return ok("获取成功", out);
    }

    private JSONObject addComment(Req r, User me) {
        Trend t = st.trends.get(r.seg[2]);
        if (t == null) return fail("404", "动态不存在", null);
        String content = r.str("content"), replyToId = r.str("replyToId");
        if (blank(content)) return fail("400", "评论内容不能为空", null);
        if (blank(replyToId)) replyToId = null;
        else if (st.userById(replyToId) == null) return fail("400", "回复的用户不存在", null);
        Comment c = new Comment();
        c.id = st.nextId("comment");
        c.trendId = t.id;
        c.authorId = me.id;
        c.content = content;
        c.replyToId = replyToId;
        c.createdAt = System.currentTimeMillis();
        st.comments.add(c);
        notify(t, me, 1, content);
        return envelope("200", "评论成功", null, st.commentJson(c));
    }

    private JSONObject like(Req r, User me, boolean like) {
        Trend t = st.trends.get(r.seg[2]);
        if (t == null) return fail("404", "动态不存在", null);
        Set<String> likers = st.likers(t.id);
        if (!like) {
            likers.remove(me.id);
            return ok("已取消赞", true);
        }
        if (likers.add(me.id)) notify(t, me, 2, "赞了你的动态");
        return ok("点赞成功", true);
    }

    private void notify(Trend t, User from, int type, String message) {
        if (t.authorId.equals(from.id)) return;
        Notification n = new Notification();
        n.type = type;
        n.ownerId = t.authorId;
        n.trendId = t.id;
        n.notifierId = from.id;
        n.message = message;
        n.createdAt = System.currentTimeMillis();
        st.notifications.add(n);
    }

    private JSONObject notifications(User me) {
        JSONArray out = new JSONArray();
        for (int i = st.notifications.size() - 1; i >= 0; i--) {
            Notification n = st.notifications.get(i);
            if (n.delivered || !n.ownerId.equals(me.id)) continue;
            n.delivered = true;
            JSONObject o = new JSONObject(true);
            o.put("type", n.type);
            o.put("trendId", n.trendId);
            o.put("image", st.trends.get(n.trendId).image);
            o.put("message", n.message);
            o.put("notifier", st.userJson(st.userById(n.notifierId), false));
            o.put("createdAt", n.createdAt);
            out.add(o);
        }
        return ok("获取成功", out);
    }
}
