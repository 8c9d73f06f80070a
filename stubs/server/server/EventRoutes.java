// Stand-in for the app's REST server, in memory, for local runs and tests: campus events and circles,
// their members (the creator is one from the start) and the IM group id each one gets for the chat stand-in.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import server.ReplacementServer.Req;
import server.Store.Circle;
import server.Store.Event;
import server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import static server.ReplacementServer.blank;
import static server.ReplacementServer.fail;
import static server.ReplacementServer.ok;
import static server.ReplacementServer.unauthorized;

class EventRoutes {
    static final int PAGE = 10;

    private final ReplacementServer srv;
    private final Store st;

    EventRoutes(ReplacementServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    JSONObject handle(Req r) {
        if (r.seg.length < 2 || !r.seg[0].equals("v1")) return null;
        String area = r.seg[1];
        if (!area.equals("events") && !area.equals("userActions") && !area.equals("circles") && !area.equals("userCircleActions"))
            return null;
        User me = srv.auth(r);
        if (me == null) return unauthorized();
        if (r.at("GET", "v1/events")) return r.str("imGroupId") != null ? eventByGroup(r) : events(r, me);
        if (r.at("POST", "v1/events")) return publishEvent(r, me);
        if (r.at("GET", "v1/events/*")) return eventDetail(r, me);
        if (r.at("GET", "v1/userActions")) return eventUsers(r, me);
        if (r.at("POST", "v1/userActions")) return joinEvent(r, me, !"false".equalsIgnoreCase(r.str("isJoin")));
        if (r.at("DELETE", "v1/userActions")) return joinEvent(r, me, false);
        if (r.at("GET", "v1/circles")) return r.str("imGroupId") != null ? circleByGroup(r) : circles(me);
        if (r.at("POST", "v1/circles")) return publishCircle(r, me);
        if (r.at("GET", "v1/circles/*")) return circleDetail(r, me);
        if (r.at("GET", "v1/userCircleActions")) return circleUsers(r);
        if (r.at("POST", "v1/userCircleActions")) return joinCircle(r, me, !"false".equalsIgnoreCase(r.str("isJoin")));
        if (r.at("DELETE", "v1/userCircleActions")) return joinCircle(r, me, false);
        return null;
    }

    // ---- events ----

    private List<Event> newestEvents() {
        List<Event> list = new ArrayList<>(st.events.values());
        list.sort(Comparator.comparingLong((Event e) -> e.publishTime).thenComparingLong(e -> Long.parseLong(e.id)).reversed());
        return list;
    }

    private JSONObject eventItem(Event e, User me) {
        JSONObject o = new JSONObject(true);
        o.put("joined", st.membersOfEvent(e.id).containsKey(me.id) ? 1 : 0);
        o.put("event", st.eventJson(e));
        o.put("creator", st.userJson(st.userById(e.creatorId), false));
        return o;
    }

    private JSONObject eventByGroup(Req r) {
        for (Event e : st.events.values()) if (e.imGroupId.equals(r.str("imGroupId"))) return ok("获取成功", st.eventJson(e));
        return fail("404", "活动不存在", null);
    }

    private JSONObject events(Req r, User me) {
        Long startTime = r.lng("startTime");
        Integer category = r.integer("category");
        if (category != null && (category < 1 || category > 8)) category = null;
        JSONArray out = new JSONArray();
        for (Event e : newestEvents()) {
            if (out.size() == PAGE) break;
            if (startTime != null && e.publishTime >= startTime) continue;
            if (category != null && e.type != category) continue;
            out.add(eventItem(e, me));
        }
        return ok("获取成功", out);
    }

    private JSONObject publishEvent(Req r, User me) {
        Integer type = r.integer("type");
        if (blank(r.str("title"))) return fail("400", "标题不能为空", null);
        if (type == null || type < 1 || type > 8) return fail("400", "请选择活动类型", null);
        if (blank(r.str("address"))) return fail("400", "地点不能为空", null);
        long now = System.currentTimeMillis();
        Event e = new Event();
        e.id = st.nextId("event");
        e.creatorId = me.id;
        e.title = r.str("title").trim();
        e.type = type;
        e.beginTime = r.lng("startTime") != null ? r.lng("startTime") : now;
        e.endTime = r.lng("endTime");
        e.publishTime = now;
        e.address = r.str("address");
        e.message = r.str("message");
        e.imGroupId = "group-e" + e.id;
        e.latitude = r.dbl("latitude");
        e.longitude = r.dbl("longitude");
        e.isFree = r.str("isFree") == null ? null : r.flag("isFree");
        e.cost = r.str("cost");
        e.contact = r.str("contact");
        e.phone = r.str("phone");
        JSONArray images = r.body.getJSONArray("images");
        for (int i = 0; images != null && i < images.size(); i++) {
            String url = images.getString(i);
            if (!blank(url)) e.images.add(url);
        }
        st.events.put(e.id, e);
        st.membersOfEvent(e.id).put(me.id, now);
        return ok("发布成功", st.eventJson(e));
    }

    private JSONObject eventDetail(Req r, User me) {
        Event e = st.events.get(r.seg[2]);
        if (e == null) return fail("404", "活动不存在", null);
        return ok("获取成功", eventItem(e, me));
    }

    private JSONObject eventUsers(Req r, User me) {
        String eventId = r.str("eventId"), userId = r.str("userId");
        if (!blank(eventId)) {
            Event e = st.events.get(eventId);
            if (r.flag("isAll")) {
                return e == null ? fail("404", "活动不存在", null) : ok("获取成功", st.userJson(st.userById(e.creatorId), false));
            }
            if (e == null) return fail("404", "活动不存在", new JSONArray());
            return ok("获取成功", users(st.membersOfEvent(e.id)));
        }
        if (!blank(userId)) {
            if (st.userById(userId) == null) return fail("404", "该用户不存在", new JSONArray());
            JSONArray out = new JSONArray();
            for (Event e : newestEvents()) if (st.membersOfEvent(e.id).containsKey(userId)) out.add(eventItem(e, me));
            return ok("获取成功", out);
        }
        return fail("400", "参数错误", new JSONArray());
    }

    private JSONObject joinEvent(Req r, User me, boolean join) {
        Event e = st.events.get(r.str("eventId"));
        if (e == null) return fail("404", "活动不存在", false);
        LinkedHashMap<String, Long> members = st.membersOfEvent(e.id);
        if (join) {
            members.putIfAbsent(me.id, System.currentTimeMillis());
            return ok("加入成功", true);
        }
        members.remove(me.id);
        return ok("已退出活动", true);
    }

    // ---- circles ----

    private List<Circle> newestCircles() {
        List<Circle> list = new ArrayList<>(st.circles.values());
        list.sort(Comparator.comparingLong((Circle c) -> c.publishTime).thenComparingLong(c -> Long.parseLong(c.id)).reversed());
        return list;
    }

    private JSONObject circleItem(Circle c, User me) {
        JSONObject o = new JSONObject(true);
        o.put("joined", st.membersOfCircle(c.id).containsKey(me.id) ? 1 : 0);
        o.put("circle", st.circleJson(c));
        o.put("creator", st.userJson(st.userById(c.creatorId), false));
        return o;
    }

    private JSONObject circleByGroup(Req r) {
        for (Circle c : st.circles.values()) if (c.imGroupId.equals(r.str("imGroupId"))) return ok("获取成功", st.circleJson(c));
        return fail("404", "圈子不存在", null);
    }

    private JSONObject circles(User me) {
        JSONArray out = new JSONArray();
        for (Circle c : newestCircles()) out.add(circleItem(c, me));
        return ok("获取成功", out);
    }

    private JSONObject publishCircle(Req r, User me) {
        Integer type = r.integer("type");
        if (blank(r.str("title"))) return fail("400", "圈子名称不能为空", null);
        if (type == null || type < 1 || type > 12) return fail("400", "请选择圈子类型", null);
        Circle c = new Circle();
        c.id = st.nextId("circle");
        c.creatorId = me.id;
        c.title = r.str("title").trim();
        c.type = type;
        c.image = r.str("image");
        c.imGroupId = "group-c" + c.id;
        c.publishTime = System.currentTimeMillis();
        st.circles.put(c.id, c);
        st.membersOfCircle(c.id).put(me.id, c.publishTime);
        return ok("创建成功", st.circleJson(c));
    }

    private JSONObject circleDetail(Req r, User me) {
        Circle c = st.circles.get(r.seg[2]);
        if (c == null) return fail("404", "圈子不存在", null);
        return ok("获取成功", circleItem(c, me));
    }

    private JSONObject circleUsers(Req r) {
        String circleId = r.str("circleId"), userId = r.str("userId");
        if (!blank(circleId)) {
            Circle c = st.circles.get(circleId);
            if (c == null) return fail("404", "圈子不存在", new JSONArray());
            return ok("获取成功", users(st.membersOfCircle(c.id)));
        }
        if (!blank(userId)) {
            if (st.userById(userId) == null) return fail("404", "该用户不存在", new JSONArray());
            JSONArray out = new JSONArray();
            for (Circle c : newestCircles()) {
                if (!st.membersOfCircle(c.id).containsKey(userId)) continue;
                JSONObject o = new JSONObject(true);
                o.put("joined", 1);
                o.put("circle", st.circleJson(c));
                out.add(o);
            }
            return ok("获取成功", out);
        }
        return fail("400", "参数错误", new JSONArray());
    }

    private JSONObject joinCircle(Req r, User me, boolean join) {
        Circle c = st.circles.get(r.str("circleId"));
        if (c == null) return fail("404", "圈子不存在", false);
        LinkedHashMap<String, Long> members = st.membersOfCircle(c.id);
        if (join) {
            members.putIfAbsent(me.id, System.currentTimeMillis());
            return ok("加入成功", true);
        }
        members.remove(me.id);
        return ok("已退出圈子", true);
    }

    private JSONArray users(LinkedHashMap<String, Long> members) {
        JSONArray out = new JSONArray();
        for (String id : members.keySet()) out.add(st.userJson(st.userById(id), false));
        return out;
    }
}
