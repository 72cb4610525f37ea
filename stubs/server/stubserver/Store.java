// Stands in for the backend's database: the in-memory state of the stub server and the JSON shapes of its models.
package stubserver;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final class User {
        final int uid;
        String phone = "", wx = "", accountType = "", nickname = "", sex = "", birthday = "", city = "";
        String headUrl = "", videoUrl = "", imToken, inviteCode, deviceToken = "";
        List<String> tags = new ArrayList<>();
        int sexlock, isActive, matchSex, matchMode, liveStatus, meetNum, chatSec, viewCursor, invited;
        double lat, lng;
        boolean located, frozen, appealed, playedTacit, reddotSeen, matchProposed;
        final Set<Integer> blacklist = new LinkedHashSet<>();

        User(int uid) {
            this.uid = uid;
        }
    }

    static final class Video {
        final String vid, url, cover;
        final int uid;

        Video(String vid, int uid, String url, String cover) {
            this.vid = vid;
            this.uid = uid;
            this.url = url;
            this.cover = cover;
        }
    }

    /** A call between a (inviter, or the first in a pool) and b. */
    static final class Meeting {
        final String room, domain;
        final int a, b, inviteId;
        boolean live;
        long begin;

        Meeting(String room, String domain, int a, int b, int inviteId) {
            this.room = room;
            this.domain = domain;
            this.a = a;
            this.b = b;
            this.inviteId = inviteId;
        }

        int peer(int uid) {
            return uid == a ? b : a;
        }
    }

    /** What two users share: messages sent by each, calls, tacit degree, the list entries each hid. */
    static final class Pair {
        final Map<Integer, Integer> sent = new HashMap<>();
        final Map<Integer, Long> hidden = new HashMap<>();
        boolean called;
        int degree;
        long last;
    }

    /** A tacit game round: a invited b; answers of the question at pos; state 0 invited, 1 playing, 2 over. */
    static final class Round {
        final int id, a, b, type;
        final int[] questions;
        final Map<Integer, Integer> answers = new HashMap<>();
        final List<int[]> results = new ArrayList<>();
        int pos, state, matched;

        Round(int id, int a, int b, int type, int[] questions) {
            this.id = id;
            this.a = a;
            this.b = b;
            this.type = type;
            this.questions = questions;
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();
    final String secret = token(32);
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, List<Long>> smsAsked = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<Integer, Meeting> meetings = new HashMap<>();
    final Map<String, Pair> pairs = new HashMap<>();
    final Map<Integer, Round> rounds = new HashMap<>();
    final Map<Integer, Integer> viewing = new HashMap<>();
    final Map<Integer, Set<Integer>> viewedBy = new HashMap<>();
    final Set<Integer> huntingPool = new LinkedHashSet<>();
    final Set<Integer> autoMatchQueue = new LinkedHashSet<>();
    final Map<String, Set<Integer>> rooms = new HashMap<>();
    final List<Map<String, Object>> messages = new ArrayList<>();
    final Map<String, Long> imMarks = new HashMap<>();
    final Map<String, Deque<Map<String, Object>>> pushQueue = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>(), appeals = new ArrayList<>(),
            feedback = new ArrayList<>(), stats = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> settings = new HashMap<>();
    int nextUid = 10001, nextId = 1;

    Store() {
        settings.put("min_version", "0");
        settings.put("latest_version", "0");
        settings.put("download_url", "");
        settings.put("invite_only", "0");
        settings.put("sms_limit", "3");
        settings.put("freeze_reports", "3");
        settings.put("max_video_num", "5");
        settings.put("invite_wait_time", "60");
        settings.put("dating_on", "1");
        settings.put("open_txt", "");
        settings.put("splash_ad_url", "");
        settings.put("act_url", "");
        settings.put("ad_img_url", "");
        settings.put("ad_goto_url", "");
        settings.put("act_1v1_url", "");
        settings.put("automatch_prompt", "1");
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String token(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    static String md5(String s) {
        return md5(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    int setting(String key) {
        return Integer.parseInt(settings.get(key));
    }

    User newUser() {
        User u = new User(nextUid++);
        u.imToken = token(24);
        u.inviteCode = Integer.toString(u.uid * 7 + 100000, 36).toUpperCase();
        u.isActive = "1".equals(settings.get("invite_only")) ? 0 : 1;
        users.put(u.uid, u);
        return u;
    }

    User byField(String value, boolean wx) {
        for (User u : users.values()) if (!value.isEmpty() && value.equals(wx ? u.wx : u.phone)) return u;
        return null;
    }

    /** Room signs: join, leave and message, bound to the room and the user. */
    String sign(String what, String room, int uid) {
        return md5(secret + "|" + what + "|" + room + "|" + uid);
    }

    /** The user's sessions end and it leaves the hunting pool and the auto-match queue. */
    void signOut(int uid) {
        sessions.values().removeIf(id -> id == uid);
        huntingPool.remove(uid);
        autoMatchQueue.remove(uid);
    }

    Pair pair(int a, int b) {
        String k = Math.min(a, b) + ":" + Math.max(a, b);
        Pair p = pairs.get(k);
        if (p == null) pairs.put(k, p = new Pair());
        return p;
    }

    /** Chat lock of me towards peer: 0 not written yet, 1 written and the peer never answered, 2 open. */
    int sessionStatus(int me, int peer) {
        Pair p = pair(me, peer);
        int mine = p.sent.getOrDefault(me, 0), theirs = p.sent.getOrDefault(peer, 0);
        if (p.called || mine > 0 && theirs > 0) return 2;
        return mine > 0 ? 1 : 0;
    }

    boolean blocked(int a, int b) {
        return users.get(a).blacklist.contains(b) || users.get(b).blacklist.contains(a);
    }

    /** Card status: 0 offline, 1 online and idle, 2 in a call or ringing. */
    int status(User u) {
        if (u.liveStatus == 0) return 0;
        return u.liveStatus == 1 && !meetings.containsKey(u.uid) ? 1 : 2;
    }

    static int sexOf(User u) {
        return u.sex.isEmpty() ? 0 : Integer.parseInt(u.sex);
    }

    static int age(String birthday) {
        String[] d = birthday.split("-");
        if (d.length != 3) return 0;
        Calendar now = Calendar.getInstance();
        int y = Integer.parseInt(d[0]), m = Integer.parseInt(d[1]), day = Integer.parseInt(d[2]);
        int age = now.get(Calendar.YEAR) - y;
        if (now.get(Calendar.MONTH) + 1 < m || now.get(Calendar.MONTH) + 1 == m && now.get(Calendar.DAY_OF_MONTH) < day) age--;
        return Math.max(age, 0);
    }

    static String constellation(String birthday) {
        String[] d = birthday.split("-");
        if (d.length != 3) return "";
        int m = Integer.parseInt(d[1]), day = Integer.parseInt(d[2]);
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return names[day < firstDay[m - 1] ? m - 1 : m];
    }

    static String distance(User a, User b) {
        if (!a.located || !b.located) return "";
        double r = Math.toRadians(1), dLat = (b.lat - a.lat) * r, dLng = (b.lng - a.lng) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.pow(Math.sin(dLng / 2), 2);
        long m = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        return m < 1000 ? Math.max(m, 100) / 100 * 100 + "m" : m / 1000 + "km";
    }

    /** UserInfo as the app's model reads it (strings where the model has String fields). */
    Map<String, Object> userInfo(User u) {
        return o("userid", "" + u.uid, "nickname", u.nickname, "birthday", u.birthday, "age", "" + age(u.birthday),
                "constellation", constellation(u.birthday), "phone", u.phone, "account_type", u.accountType,
                "video_url", u.videoUrl, "head_url", u.headUrl, "video_num", videosOf(u.uid).size(),
                "max_video_num", setting("max_video_num"), "ad_url", settings.get("splash_ad_url"), "is_active", u.isActive,
                "tags1", u.tags, "invite_wait_time", settings.get("invite_wait_time"), "im_token", u.imToken,
                "meeting_limit_sec", 90, "lighton_wait_sec", 60, "sex", u.sex, "sexlock", u.sexlock,
                "check_update", !u.nickname.isEmpty() && !u.sex.isEmpty() ? "1" : "0", "pop_frame", popFrame(u));
    }

    static Map<String, Object> popFrame(User u) {
        if (u != null && u.frozen && u.appealed)
            return o("code", -1502, "title", "申诉处理中", "body", "你的申诉已提交，请耐心等待审核结果", "button1", "知道了", "button2", "");
        if (u != null && u.frozen)
            return o("code", -1501, "title", "账号已冻结", "body", "你的账号因多次被举报已被冻结，可提交申诉", "button1", "申诉", "button2", "退出");
        return o("code", 0, "title", "", "body", "", "button1", "", "button2", "");
    }

    /** The u_* fields that SelectPersonInfo, PushAnswerInviteExtra and PushSendInviteInfo share. */
    Map<String, Object> profile(User u, User viewer, Map<String, Object> m) {
        m.put("u_live_url", u.videoUrl);
        m.put("u_img", u.headUrl);
        m.put("u_tags", u.tags);
        m.put("u_nick", u.nickname);
        m.put("u_constellation", constellation(u.birthday));
        m.put("u_distance", distance(u, viewer));
        m.put("u_sex", sexOf(u));
        m.put("u_age", age(u.birthday));
        return m;
    }

    /** SelectPersonInfo of u for viewer; the room signs are the viewer's when a room is given. */
    Map<String, Object> person(User u, User viewer, String room) {
        boolean r = room != null && !room.isEmpty();
        return profile(u, viewer, o("cmd", "", "uid", u.uid, "view_id", u.uid, "inviter_count", u.invited, "status", status(u),
                "session_status", sessionStatus(viewer.uid, u.uid), "join_sign", r ? sign("join", room, viewer.uid) : "",
                "leave_sign", r ? sign("leave", room, viewer.uid) : "", "message_sign", r ? sign("message", room, viewer.uid) : ""));
    }

    /** PushAnswerInviteExtra: the peer's profile and the meeting's room with the receiver's signs. */
    Map<String, Object> answerExtra(Meeting m, User peer, User receiver, int answer) {
        return profile(peer, receiver, o("cmd", "answer_invite", "uid", peer.uid, "invited", m.b, "view_id", peer.uid, "answer", answer,
                "push_url", "", "meeting_key", m.room, "room_domain", m.domain, "meeting_id", "" + m.inviteId, "meeting_type", 1,
                "join_sign", sign("join", m.room, receiver.uid), "leave_sign", sign("leave", m.room, receiver.uid),
                "message_sign", sign("message", m.room, receiver.uid)));
    }

    List<Video> videosOf(int uid) {
        List<Video> l = new ArrayList<>();
        for (Video v : videos.values()) if (v.uid == uid) l.add(v);
        return l;
    }

    /** Queues a push notification; a null custom becomes the app's UmengPushInfo {cmd "notify", uid, msg_id, url, title, text}. */
    void queuePush(String token, int uid, String title, String text, String custom, String url) {
        Deque<Map<String, Object>> q = pushQueue.get(token);
        if (q == null) pushQueue.put(token, q = new ArrayDeque<>());
        int id = nextId++;
        if (custom == null) custom = StubServer.GSON.toJson(o("cmd", "notify", "uid", uid, "msg_id", id, "url", url, "title", title, "text", text));
        q.add(o("msg_id", id, "title", title, "text", text, "custom", custom, "url", url));
    }
}
