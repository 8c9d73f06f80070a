// Stand-in for the app's REST server, in memory, for local runs and tests: accounts, SMS codes (printed on stdout
// as the SMS gateway stand-in), profiles, follows, timelines, Qiniu upload tokens, feedback, versions, university Q&A.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import server.ReplacementServer.Req;
import server.Store.User;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static server.ReplacementServer.blank;
import static server.ReplacementServer.fail;
import static server.ReplacementServer.ok;
import static server.ReplacementServer.unauthorized;

class UserRoutes {
    static final String LATEST_VERSION = "1.0";

    private final ReplacementServer srv;
    private final Store st;

    UserRoutes(ReplacementServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    JSONObject handle(Req r) {
        if (r.at("GET", "v1/users/isPhoneRegistered")) return isPhoneRegistered(r);
        if (r.at("GET", "v1/message/verifyPhone")) return sendCode(r);
        if (r.at("GET", "v1/message/verifyCode")) return verifyCode(r);
        if (r.at("POST", "v1/registerUser")) return register(r);
        if (r.at("POST", "v1/users/updatePassword")) return updatePassword(r);
        if (r.at("POST", "v1/users/login")) return login(r);
        if (r.at("POST", "v1/users")) return createUser(r);
        if (r.at("GET", "v1/users/*")) return getUser(r);
        if (r.at("PUT", "v1/users/*")) return updateUser(r);
        if (r.at("GET", "v1/follow")) return followList(r);
        if (r.at("POST", "v1/follow")) return follow(r);
        if (r.at("DELETE", "v1/follow")) return unfollow(r);
        if (r.at("GET", "v1/timelines")) return timelines(r);
        if (r.at("GET", "v1/tokens")) return uploadToken(r);
        if (r.at("POST", "v1/feedbacks")) return feedback(r);
        if (r.at("GET", "versions/ios")) return version(r);
        if (r.at("GET", "v1/qAndAs")) return qAndAs(r);
        return null;
    }

    private JSONObject isPhoneRegistered(Req r) {
        String phone = r.str("phoneNumber");
        if (blank(phone)) return fail("400", "手机号不能为空", 0);
        User u = st.usersByPhone.get(phone);
        return ok("查询成功", u == null ? 0 : u.hasProfile ? 1 : 2);
    }

    private JSONObject sendCode(Req r) {
        String phone = r.str("phoneNumber");
        if (blank(phone)) return fail("400", "手机号不能为空", null);
        String code = String.format("%04d", srv.random.nextInt(10000));
        st.smsCodes.put(phone, code);
        System.out.println("[sms] " + phone + " " + code);
        return ok("验证码已发送", null);
    }

    private JSONObject verifyCode(Req r) {
        String phone = r.str("phoneNumber"), code = st.smsCodes.get(phone);
        if (code != null && code.equals(r.str("verifyCode"))) {
            st.verifiedPhones.add(phone);
            return ok("验证成功", 1);
        }
        return fail("400", "验证码错误", 0);
    }

    private JSONObject register(Req r) {
        String phone = r.str("phoneNumber"), code = st.smsCodes.get(phone);
        if (blank(phone)) return fail("400", "手机号不能为空", null);
        if (code == null || !code.equals(r.str("verifyCode"))) return fail("400", "验证码错误", null);
        if (st.usersByPhone.containsKey(phone)) return fail("409", "该手机号已注册", null);
        User u = new User();
        u.id = st.nextId("user");
        u.phoneNumber = phone;
        u.password = r.str("password") == null ? "" : r.str("password");
        u.token = srv.newToken();
        st.usersByPhone.put(phone, u);
        return ok("注册成功", null);
    }

    private JSONObject updatePassword(Req r) {
        String phone = r.str("phoneNumber"), password = r.str("password"), token = r.str("token");
        User u = st.usersByPhone.get(phone);
        if (u == null) return fail("404", "该用户不存在", null);
        if (password == null || password.length() < 6) return fail("400", "密码不能少于6位", null);
        boolean byToken = token != null && token.equals(u.token);
        if (!byToken && !st.verifiedPhones.remove(phone)) return fail("401", "请先验证手机号", null);
        u.password = password;
        return ok("修改成功", true);
    }

    private JSONObject login(Req r) {
        User u = st.usersByPhone.get(r.str("phoneNumber"));
        if (u == null) return fail("404", "该用户不存在", null);
        String password = r.str("password") == null ? "" : r.str("password");
        if (!password.equals(u.password)) return fail("401", "密码错误", null);
        if (!u.hasProfile) return ok("请完善个人资料", null);
        return ok("登录成功", st.userJson(u, true));
    }

    private JSONObject createUser(Req r) {
        User u = st.usersByPhone.get(r.str("phoneNumber"));
        if (u == null) return fail("404", "该手机号未注册", null);
        String username = r.str("username"), gender = r.str("gender"), avatar = r.str("avatar");
        Integer universityId = r.integer("universityId"), enrollYear = r.integer("enrollYear");
        String[] university = universityId == null ? null : srv.universities.get(universityId);
        if (blank(username)) return fail("400", "昵称不能为空", null);
        if (!"M".equals(gender) && !"F".equals(gender)) return fail("400", "请选择性别", null);
        if (university == null) return fail("400", "学校不存在", null);
        if (enrollYear == null) return fail("400", "请选择入学年份", null);
        if (!blank(avatar) && !avatar.startsWith("http")) {
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(avatar.replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                return fail("400", "头像格式错误", null);
            }
            String key = "avatars/" + u.id + "/" + System.currentTimeMillis() + ".png";
            st.files.put(key, bytes);
            avatar = r.base + "/" + key;
        }
        u.username = username.trim();
        u.gender = gender;
        u.avatar = blank(avatar) ? null : avatar;
        u.universityId = universityId;
        u.universityName = university[0];
        u.enrollYear = enrollYear;
        u.hasProfile = true;
        return ok("资料已保存", st.userJson(u, true));
    }

    private JSONObject getUser(Req r) {
        User me = srv.auth(r);
        if (me == null) return unauthorized();
        User u = st.userById(r.seg[2]);
        if (u == null) return fail("404", "该用户不存在", null);
        JSONObject o = new JSONObject(true);
        o.put("followRelation", st.followRelation(me.id, u.id));
        o.put("user", st.userJson(u, false));
        return ok("获取成功", o);
    }

    private JSONObject updateUser(Req r) {
        User me = srv.auth(r);
        if (me == null) return unauthorized();
        User u = st.userById(r.seg[2]);
        if (u == null) return fail("404", "该用户不存在", null);
        if (u != me) return fail("401", "无权修改该用户", null);
        String username = r.str("username"), avatar = r.str("avatar");
        if (username != null && blank(username)) return fail("400", "昵称不能为空", null);
        if (avatar != null && blank(avatar)) return fail("400", "头像不能为空", null);
        if (username != null) u.username = username.trim();
        if (avatar != null) u.avatar = avatar;
        return ok("修改成功", st.userJson(u, false));
    }

    private JSONObject followList(Req r) {
        if (srv.auth(r) == null) return unauthorized();
        User u = st.userById(r.str("userId"));
        if (u == null) return fail("404", "该用户不存在", new JSONArray());
        List<String> ids = new ArrayList<>();
        if (r.flag("getFollowings")) {
            ids.addAll(st.followings(u.id));
        } else if (r.flag("getFollowers")) {
            for (User v : st.usersByPhone.values()) if (st.followings(v.id).contains(u.id)) ids.add(v.id);
        } else {
            return fail("400", "参数错误", new JSONArray());
        }
        JSONArray out = new JSONArray();
        for (String id : ids) {
            JSONObject o = new JSONObject(true);
            o.put("followRelation", st.followRelation(u.id, id));
            o.put("user", st.userJson(st.userById(id), false));
            out.add(o);
        }
        return ok("获取成功", out);
    }

    private JSONObject follow(Req r) {
        User me = srv.auth(r);
        if (me == null) return unauthorized();
        User target = st.userById(r.str("followingId"));
        if (target == null || target == me) return fail("400", "不能关注该用户", false);
        st.followings(me.id).add(target.id);
        return ok("关注成功", true);
    }

    private JSONObject unfollow(Req r) {
        User me = srv.auth(r);
        if (me == null) return unauthorized();
        st.followings(me.id).remove(r.str("followingId"));
        return ok("已取消关注", true);
    }

    private JSONObject timelines(Req r) {
        User me = srv.auth(r);
        if (me == null) return unauthorized();
        User u = st.userById(r.str("userId"));
        if (u == null) return fail("404", "该用户不存在", new JSONArray());
        List<Object[]> items = new ArrayList<>(); // {time, entry}
        for (Store.Trend t : st.trends.values()) {
            if (!t.authorId.equals(u.id)) continue;
            JSONObject o = new JSONObject(true);
            o.put("type", "TREND");
            o.put("trend", st.trendJson(t));
            items.add(new Object[]{t.createdAt, o});
        }
        for (Store.Event e : st.events.values()) {
            Long joined = st.membersOfEvent(e.id).get(u.id);
            if (joined == null) continue;
            JSONObject o = new JSONObject(true);
            o.put("type", "EVENT");
            JSONObject event = st.eventJson(e);
            event.put("joined", st.membersOfEvent(e.id).containsKey(me.id) ? 1 : 0);
            o.put("event", event);
            items.add(new Object[]{joined, o});
        }
        items.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        JSONArray out = new JSONArray();
        for (Object[] item : items) out.add(item[1]);
        return ok("获取成功", out);
    }

    private JSONObject uploadToken(Req r) {
        if (srv.auth(r) == null) return unauthorized();
        if (!r.flag("getQiniuUploadToken")) return fail("400", "参数错误", null);
        JSONObject o = new JSONObject(true);
        o.put("token", FileHost.uploadToken(srv.secret));
        return ok("获取成功", o);
    }

    private JSONObject feedback(Req r) {
        User me = srv.auth(r);
        if (me == null) return unauthorized();
        if (blank(r.str("text"))) return fail("400", "反馈内容不能为空", false);
        Store.Feedback f = new Store.Feedback();
        f.id = st.nextId("feedback");
        f.userId = me.id;
        f.text = r.str("text");
        f.contact = r.str("contact");
        f.createdAt = System.currentTimeMillis();
        st.feedbacks.add(f);
        return ok("感谢你的反馈", true);
    }

    private JSONObject version(Req r) {
        boolean latest = LATEST_VERSION.equals(r.str("no"));
        JSONObject o = new JSONObject(true);
        o.put("no", LATEST_VERSION);
        o.put("latest", latest);
        return ok(latest ? "已是最新版本" : "有新版本" + LATEST_VERSION, o);
    }

    private JSONObject qAndAs(Req r) {
        Integer id = r.integer("universityId");
        String[] university = id == null ? null : srv.universities.get(id);
        if (university == null) return fail("404", "学校不存在", new JSONArray());
        LinkedHashSet<String> provinces = new LinkedHashSet<>(), names = new LinkedHashSet<>();
        for (Map.Entry<Integer, String[]> e : srv.universities.entrySet()) {
            provinces.add(e.getValue()[1]);
            if (!e.getKey().equals(id)) names.add(e.getValue()[0]);
        }
        provinces.remove(university[1]);
        names.remove(university[0]);
        JSONArray out = new JSONArray();
        out.add(question("你的学校在哪个省？", university[1], new ArrayList<>(provinces)));
        out.add(question("你的学校全称是？", university[0], new ArrayList<>(names)));
        return ok("获取成功", out);
    }

    private JSONObject question(String text, String right, List<String> others) {
        Collections.shuffle(others, srv.random);
        List<String> options = new ArrayList<>(others.subList(0, Math.min(2, others.size())));
        options.add(right);
        Collections.shuffle(options, srv.random);
        JSONObject o = new JSONObject(true);
        o.put("question", text);
        o.put("options", options);
        o.put("answer", options.indexOf(right) + 1);
        return o;
    }
}
