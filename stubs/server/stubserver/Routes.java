// Stands in for the backend's account, home, chat, video, config and web-page routes, and for the IM, push-notification and stats servers.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Html;
import stubserver.StubServer.Req;
import stubserver.Store.Pair;
import stubserver.Store.User;
import stubserver.Store.Video;

import static stubserver.StubServer.ERR;
import static stubserver.Store.o;

final class Routes {
    private static final List<String> PUBLIC = Arrays.asList("user/login_v2", "sys/getsmscode", "sys/getimgcodeurl",
            "appeal/submit", "client/versionupdate", "site/report", "site/action-report");
    private static final List<String> TAGS = Arrays.asList("电影", "音乐", "旅行", "美食", "健身", "摄影", "游戏", "读书", "宠物", "动漫", "吃货", "夜猫子");
    private static final int PAGE = 10;
    private final StubServer server;
    private final Store s;

    Routes(StubServer server) {
        this.server = server;
        this.s = server.store;
    }

    /** Answers the routes of this file; null for the others. */
    Object handle(Req q) {
        String r = q.route;
        if (r.startsWith("im/")) return im(q);
        if (r.startsWith("push/")) return pushQueue(q);
        if (r.startsWith("h5/")) return page(q);
        if (!PUBLIC.contains(r) && !r.startsWith("room/") || r.startsWith("room/") && r.endsWith("_v2"))
            q.me = session(q);
        User me = q.me;
        switch (r) {
            case "user/login_v2":
                return login(q);
            case "user/logout_v2":
                s.signOut(me.uid);
                return o();
            case "user/info_v2":
                return s.userInfo(me);
            case "user/update_v2":
                return update(q);
            case "user/bind_v2":
                return bind(q);
            case "user/masterinfo_v2":
                return s.person(user(q.i("master_uid")), me, q.s("room_id"));
            case "user/getshareinfo":
                return o("meet_num", me.meetNum, "friend_num", friends(me.uid), "chat_min", (me.chatSec + 59) / 60);
            case "sys/getsmscode":
                return smsCode(q);
            case "sys/getimgcodeurl":
                return captcha(q);
            case "appeal/submit":
                if (q.s("content").trim().isEmpty()) throw new Fail(ERR, "请填写申诉内容");
                s.appeals.add(o("userid", q.s("userid"), "content", q.s("content"), "time", System.currentTimeMillis()));
                if (s.users.containsKey(q.i("userid"))) s.users.get(q.i("userid")).appealed = true;
                return o();
            case "invitecode/activate":
                return activate(q);
            case "invitecode/geturl":
                return o("img_share_url", image("poster/" + me.uid + ".png", "MIU invite code: " + me.inviteCode, 480, 800));
            case "invite/view_v2":
                return viewList(me);
            case "setting/mysetting":
                return o("donotdisturb", 0, "match_mode", me.matchMode, "match_sex", me.matchSex);
            case "invite/setmatchsex_v2":
                me.matchSex = q.i("match_sex");
                me.matchMode = q.i("match_mode");
                me.viewCursor = 0;
                return o();
            case "report/position_v2":
                me.lat = Double.parseDouble(q.p.getOrDefault("lat", "0"));
                me.lng = Double.parseDouble(q.p.getOrDefault("lng", "0"));
                me.located = me.lat != 0 || me.lng != 0;
                me.city = q.s("city");
                return o();
            case "report/deviceid":
                me.deviceToken = q.s("deviceid");
                return o();
            case "act/getconfig":
                return o("img_url", s.settings.get("ad_img_url"), "img_goto_url", s.settings.get("ad_goto_url"),
                        "act_url", s.settings.get("act_url"), "show_reddot", s.settings.get("act_url").isEmpty() || me.reddotSeen ? 0 : 1);
            case "reddot/cancel":
                me.reddotSeen = true;
                return o();
            case "act/get1v1config":
                return o("act_url", s.settings.get("act_1v1_url"));
            case "site/action-report":
                Map<String, Object> event = new HashMap<>(q.p);
                event.remove("sign");
                s.stats.add(event);
                return o();
            case "site/report":
                return statsFile(q);
            case "message/list_v2":
                return conversations(me, q.i("num"));
            case "message/send_v2":
                return o("session_status", s.sessionStatus(me.uid, user(q.i("peeruid")).uid));
            case "message/setblack_v2":
                me.blacklist.add(user(q.i("blackuid")).uid);
                return o();
            case "message/delete_v2": {
                Pair p = s.pair(me.uid, user(q.i("peeruid")).uid);
                p.hidden.put(me.uid, p.last);
                return o();
            }
            case "video/upload":
                return upload(q);
            case "videomanage/getvideos":
                return o("list", videoList(user(q.i("uid")).uid), "np", 0);
            case "videomanage/delete":
                return deleteVideo(me, video(q, me));
            case "videomanage/show": {
                Video v = video(q, me);
                me.videoUrl = v.url;
                me.headUrl = v.cover;
                return o();
            }
            case "video/share_v2": {
                Video v = video(q, null);
                String nick = s.users.get(v.uid).nickname;
                return o("share_url", server.base + "/index.php?r=h5/share&vid=" + v.vid + "&userid=" + v.uid,
                        "title", nick + "的视频名片", "description", "来MIU和" + nick + "视频聊天吧");
            }
            case "client/versionupdate": {
                String mine = q.s("appversion"), latest = s.settings.get("latest_version");
                boolean newer = older(mine, latest);
                return o("disable", older(mine, s.settings.get("min_version")) ? 1 : 0, "update_flag", newer ? 1 : 0,
                        "update_log", newer ? "新版本 " + latest : "", "new_version", newer ? latest : mine,
                        "download_url", newer ? s.settings.get("download_url") : "");
            }
            case "sys/gettags":
                return Arrays.asList(o("title", "个性标签", "tags", TAGS));
            case "sys/gettietulist":
                return o("list", stickers());
            default:
                return null;
        }
    }

    User session(Req q) {
        Integer uid = s.sessions.get(q.cookie("sessionid"));
        if (uid == null || !q.cookie("userid").equals("" + uid)) throw new Fail(StubServer.ERR_SESSION, "登录已失效，请重新登录");
        return s.users.get(uid);
    }

    User user(int uid) {
        User u = s.users.get(uid);
        if (u == null) throw new Fail(ERR, "用户不存在");
        return u;
    }

    /** True when version a is below b, compared number by number ("1.2.10" > "1.2.9"). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d < 0;
        }
        return false;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /** Called when a push connection's live status changes (0 when it is gone). */
    void liveStatus(int uid, int status) {
        User u = s.users.get(uid);
        if (u == null) return;
        int before = s.status(u);
        u.liveStatus = status;
        notify(u, before);
    }

    /** Tells the other connected users when u's card status changed from before. */
    void notify(User u, int before) {
        int now = s.status(u);
        if (before == now) return;
        for (User other : s.users.values())
            // 5007 StatusNotifyInfo {uid, status 0 offline / 1 online / 2 in a call}
            if (other.uid != u.uid && server.online(other.uid)) server.push(other.uid, 5007, o("uid", u.uid, "status", now));
    }

    // ---- account

    private Object login(Req q) {
        User u;
        switch (q.s("account_type")) {
            case "0":
                u = session(q);
                break;
            case "2":
                checkSms(q.s("phone"), q.s("smscode"));
                s.smsCodes.remove(q.s("phone"));
                u = s.byField(q.s("phone"), false);
                if (u == null) {
                    u = s.newUser();
                    u.phone = q.s("phone");
                    u.accountType = "2";
                }
                break;
            case "3":
                if (q.s("weixincode").isEmpty()) throw new Fail(ERR, "微信授权失败");
                u = s.byField(q.s("weixincode"), true);
                if (u == null) {
                    u = s.newUser();
                    u.wx = q.s("weixincode");
                    u.accountType = "3";
                }
                break;
            default:
                throw new Fail(ERR, "不支持的登录方式");
        }
        final int uid = u.uid;
        // a session login keeps its session; any other login replaces the user's sessions
        if (u.frozen || !q.s("account_type").equals("0")) {
            s.sessions.values().removeIf(id -> id == uid);
            if (!u.frozen) {
                String sid = Store.token(32);
                s.sessions.put(sid, uid);
                q.setCookies.add("sessionid=" + sid);
                q.setCookies.add("userid=" + uid);
                q.setCookies.add("_csrf=" + Store.token(16));
            }
        }
        u.matchProposed = false;
        StubServer.log("login " + uid + " (type " + q.s("account_type") + ")");
        return s.userInfo(u);
    }

    private void checkSms(String phone, String code) {
        List<Long> asked = s.smsAsked.get(phone);
        boolean fresh = asked != null && !asked.isEmpty() && System.currentTimeMillis() - asked.get(asked.size() - 1) < 600000;
        if (code.isEmpty() || !fresh || !code.equals(s.smsCodes.get(phone))) throw new Fail(ERR, "验证码错误或已过期");
    }

    private Object smsCode(Req q) {
        String phone = q.s("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(ERR, "请输入正确的手机号");
        long now = System.currentTimeMillis();
        List<Long> asked = s.smsAsked.computeIfAbsent(phone, k -> new ArrayList<>());
        asked.removeIf(t -> now - t > 600000);
        if (asked.size() >= s.setting("sms_limit")) {
            String want = s.captchas.remove(q.cookie("img_verify_code_key"));
            if (want == null || !want.equals(q.s("img_code"))) throw new Fail(StubServer.ERR_CAPTCHA, "请输入图形验证码");
        }
        asked.add(now);
        String code = String.format("%06d", Store.RANDOM.nextInt(1000000));
        s.smsCodes.put(phone, code);
        StubServer.log("SMS code for " + phone + ": " + code);
        User u = s.byField(phone, false);
        return o("pop_frame", Store.popFrame(u), "userid", u == null ? "" : "" + u.uid);
    }

    private Object captcha(Req q) {
        String key = Store.token(16), code = String.format("%04d", Store.RANDOM.nextInt(10000));
        s.captchas.put(key, code);
        StubServer.log("captcha " + key + ": " + code);
        q.setCookies.add("img_verify_code_key=" + key);
        q.setCookies.add("img_verify_code_key2=" + Store.md5(s.secret + key));
        return o("imgcode_url", image("captcha/" + key + ".png", code, 160, 60));
    }

    private Object update(Req q) {
        User me = q.me;
        String nick = q.s("nickname").trim(), sex = "" + q.i("sex");
        if (nick.isEmpty()) throw new Fail(ERR, "请填写昵称");
        if (!sex.equals("1") && !sex.equals("2")) throw new Fail(ERR, "请选择性别");
        if (me.sexlock == 1 && !sex.equals(me.sex)) throw new Fail(ERR, "性别设置后不能修改");
        if (q.p.containsKey("birthday") && !q.s("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new Fail(ERR, "生日格式错误");
        me.nickname = nick;
        me.sex = sex;
        me.sexlock = 1;
        if (q.p.containsKey("birthday")) me.birthday = q.s("birthday");
        if (q.p.containsKey("tags1"))
            me.tags = StubServer.GSON.fromJson(new String(Base64.getMimeDecoder().decode(q.s("tags1")), StandardCharsets.UTF_8),
                    new TypeToken<List<String>>() {}.getType());
        return o();
    }

    private Object bind(Req q) {
        String phone = q.s("phone");
        checkSms(phone, q.s("smscode"));
        User other = s.byField(phone, false);
        if (other != null && other != q.me) {
            if (q.i("type") == 0) throw new Fail(-107, "该手机号已绑定其他账号");
            other.phone = "";
        }
        s.smsCodes.remove(phone);
        q.me.phone = phone;
        return o();
    }

    private Object activate(Req q) {
        for (User u : s.users.values())
            if (u != q.me && u.isActive == 1 && u.inviteCode.equalsIgnoreCase(q.s("code").trim())) {
                q.me.isActive = 1;
                return o();
            }
        throw new Fail(ERR, "邀请码无效");
    }

    private int friends(int uid) {
        int n = 0;
        for (User u : s.users.values()) if (u.uid != uid && s.sessionStatus(uid, u.uid) == 2) n++;
        return n;
    }

    // ---- home

    private Object viewList(User me) {
        List<User> all = new ArrayList<>();
        for (User u : s.users.values())
            if (u != me && !u.nickname.isEmpty() && !u.frozen && !s.blocked(me.uid, u.uid) && (me.matchSex == 0 || Store.sexOf(u) == me.matchSex))
                all.add(u);
        if (me.matchMode == 1 && me.located)
            all.sort(Comparator.comparingDouble(u -> u.located ? Math.hypot(u.lat - me.lat, u.lng - me.lng) : Double.MAX_VALUE));
        if (me.viewCursor >= all.size()) me.viewCursor = 0;
        List<Object> list = new ArrayList<>();
        for (User u : all.subList(me.viewCursor, Math.min(me.viewCursor + PAGE, all.size()))) list.add(s.person(u, me, null));
        me.viewCursor += list.size();
        String act = s.settings.get("act_1v1_url");
        return o("list", list, "act_info", o("show_icon", act.isEmpty() ? 0 : 1, "url", act, "act_1v1_s", act.isEmpty() ? 0 : 1),
                "open_txt", s.settings.get("open_txt"), "onoff", s.setting("dating_on"));
    }

    private Object statsFile(Req q) {
        byte[] f = q.files.get("_MIUFILE_");
        if (f == null) throw new Fail(ERR, "no file");
        for (String line : new String(f, StandardCharsets.UTF_8).split("\n"))
            if (!line.trim().isEmpty()) s.stats.add(StubServer.GSON.fromJson(line, new TypeToken<Map<String, Object>>() {}.getType()));
        return o();
    }

    // ---- chat

    private Object conversations(User me, int num) {
        List<Pair> ps = new ArrayList<>();
        Map<Pair, User> peer = new HashMap<>();
        for (User u : s.users.values()) {
            if (u == me) continue;
            Pair p = s.pair(me.uid, u.uid);
            if (p.last > p.hidden.getOrDefault(me.uid, 0L)) {
                ps.add(p);
                peer.put(p, u);
            }
        }
        ps.sort((a, b) -> Long.compare(b.last, a.last));
        List<Object> list = new ArrayList<>();
        for (Pair p : ps.subList(0, num > 0 ? Math.min(num, ps.size()) : ps.size())) {
            User u = peer.get(p);
            list.add(o("uid", u.uid, "head_url", u.headUrl, "nickname", u.nickname, "tacit_degree", p.degree));
        }
        return list;
    }

    /** The IM server the RongCloud stand-in talks to; a user is known by the im_token of the login. */
    private Object im(Req q) {
        User me = null;
        for (User u : s.users.values()) if (u.imToken.equals(q.s("token"))) me = u;
        if (me == null) throw new Fail(ERR, "token无效");
        String key = me.uid + ":" + q.s("target_id");
        switch (q.route) {
            case "im/connect":
                return o("uid", "" + me.uid);
            case "im/send": {
                User to = user(q.i("target_id"));
                if (to.blacklist.contains(me.uid)) throw new Fail(ERR, "对方已将你拉黑");
                // the lock of message/send_v2: after a first message, wait for the peer's answer (or a call);
                // it locks what the user writes, not the call records the app sends
                if (s.sessionStatus(me.uid, to.uid) == 1 && !q.s("object_name").endsWith("VideoHistoryMessage")) throw new Fail(ERR, "对方回复后才能继续发送");
                Map<String, Object> m = o("message_id", (long) s.nextId++, "sender_id", "" + me.uid, "target_id", "" + to.uid,
                        "object_name", q.s("object_name"), "content", q.s("content"), "sent_time", System.currentTimeMillis());
                s.messages.add(m);
                Pair p = s.pair(me.uid, to.uid);
                p.sent.merge(me.uid, 1, Integer::sum);
                p.last = (Long) m.get("message_id");
                if (!server.online(to.uid) && !to.deviceToken.isEmpty())
                    s.queuePush(to.deviceToken, to.uid, me.nickname, "给你发来一条消息", null, "");
                return m;
            }
            case "im/pull": {
                List<Object> l = new ArrayList<>();
                long after = (long) Double.parseDouble(q.p.getOrDefault("after", "0"));
                for (Map<String, Object> m : s.messages)
                    if ((Long) m.get("message_id") > after && (("" + me.uid).equals(m.get("sender_id")) || ("" + me.uid).equals(m.get("target_id")))) l.add(m);
                return o("messages", l);
            }
            case "im/conversations": {
                Map<String, Map<String, Object>> latest = new java.util.LinkedHashMap<>();
                Map<String, Integer> unread = new HashMap<>();
                String mine = "" + me.uid;
                for (Map<String, Object> m : s.messages) {
                    boolean out = mine.equals(m.get("sender_id"));
                    if (!out && !mine.equals(m.get("target_id"))) continue;
                    String peer = (String) m.get(out ? "target_id" : "sender_id");
                    long id = (Long) m.get("message_id");
                    if (id <= s.imMarks.getOrDefault("removed:" + mine + ":" + peer, 0L)) continue;
                    latest.remove(peer);
                    latest.put(peer, m);
                    if (!out && id > s.imMarks.getOrDefault("read:" + mine + ":" + peer, 0L)) unread.merge(peer, 1, Integer::sum);
                }
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> e : latest.entrySet())
                    l.add(0, o("target_id", e.getKey(), "unread", unread.getOrDefault(e.getKey(), 0), "latest", e.getValue()));
                return o("conversations", l);
            }
            case "im/read":
            case "im/remove":
                s.imMarks.put((q.route.equals("im/read") ? "read:" : "removed:") + key, (long) s.nextId - 1);
                return o();
            default:
                throw new Fail(ERR, "未知接口");
        }
    }

    /** The push-notification server the Umeng stand-in pulls from. */
    private Object pushQueue(Req q) {
        String token = q.s("device_token");
        if (q.route.equals("push/queue")) {
            s.queuePush(token, 0, q.s("title"), q.s("text"), q.s("custom"), q.s("url"));
            if (!q.s("after_open").isEmpty()) s.pushQueue.get(token).peekLast().put("after_open", q.s("after_open"));
            return o();
        }
        Deque<Map<String, Object>> d = s.pushQueue.remove(token);
        return o("messages", d == null ? new ArrayList<>() : new ArrayList<>(d));
    }

    // ---- videos

    private Video video(Req q, User owner) {
        Video v = s.videos.get(q.s("vid"));
        if (v == null || owner != null && v.uid != owner.uid) throw new Fail(ERR, "视频不存在");
        return v;
    }

    List<Map<String, Object>> videoList(int uid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Video v : s.videosOf(uid)) l.add(o("vid", v.vid, "first_frame", v.cover, "video_url", v.url));
        return l;
    }

    private Object upload(Req q) {
        byte[] f = q.files.get("file");
        User me = q.me;
        if (f == null || f.length == 0) throw new Fail(ERR, "请选择视频文件");
        if (q.p.containsKey("file_md5") && !q.s("file_md5").equalsIgnoreCase(Store.md5(f))) throw new Fail(ERR, "文件校验失败");
        if (s.videosOf(me.uid).size() >= s.setting("max_video_num")) throw new Fail(ERR, "视频数量已达上限");
        String vid = "" + s.nextId++;
        s.files.put("video/" + vid + ".mp4", f);
        Video v = new Video(vid, me.uid, server.fileUrl("video/" + vid + ".mp4"), image("video/" + vid + ".jpg", me.nickname + " " + vid, 360, 640));
        s.videos.put(vid, v);
        me.videoUrl = v.url;
        me.headUrl = v.cover;
        return o("url", v.url, "img_url", v.cover);
    }

    private Object deleteVideo(User me, Video v) {
        s.videos.remove(v.vid);
        s.files.remove("video/" + v.vid + ".mp4");
        s.files.remove("video/" + v.vid + ".jpg");
        if (me.videoUrl.equals(v.url)) {
            List<Video> left = s.videosOf(me.uid);
            me.videoUrl = left.isEmpty() ? "" : left.get(left.size() - 1).url;
            me.headUrl = left.isEmpty() ? "" : left.get(left.size() - 1).cover;
        }
        return o();
    }

    /** Draws text on an image, keeps it as file name (png or jpg) and returns its URL. */
    String image(String name, String text, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2b2b3c));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h / 2, 28)));
        g.drawString(text, 12, h / 2 + 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.files.put(name, out.toByteArray());
        return server.fileUrl(name);
    }

    // ---- stickers

    /** The sticker packs (the app ships heart.zip in its assets): a preview, a zip, the face action asked for, the beauty values. */
    private List<Map<String, Object>> stickers() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String[] p : new String[][]{{"heart", "", ""}, {"rabbit", "张开嘴巴", "2"}}) {
            String zip = "sticker/" + p[0] + ".zip";
            if (!s.files.containsKey(zip)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(out)) {
                    z.putNextEntry(new ZipEntry(p[0] + "/config.json"));
                    z.write(("{\"name\":\"" + p[0] + "\"}").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                s.files.put(zip, out.toByteArray());
            }
            l.add(o("category", p[0], "png_url", image("sticker/" + p[0] + ".png", p[0], 96, 96), "zip_url", server.fileUrl(zip),
                    "tips", p[1], "action", p[2], "adapter_params",
                    o("bigeye", "10", "thinface", "12", "chin", "8", "dermabrasion", "50", "contrast", "100", "whitening", "30")));
        }
        return l;
    }

    // ---- h5 pages

    private Object page(Req q) {
        switch (q.route) {
            case "h5/help":
                return html("帮助", "<p>首页左右滑动卡片浏览视频，点“约”邀请对方视频聊天，点“聊”发消息。</p><p>录制视频后才能邀请别人。</p>"
                        + "<p><a href=\"onething://closeWebview\">关闭</a></p>");
            case "h5/protocol":
                return html("用户协议", "<p>使用本应用即表示你同意遵守法律法规，不发布违法、色情、暴力内容。被多次举报的账号会被冻结。</p>");
            case "h5/feedback":
                if (q.s("content").trim().isEmpty())
                    return html("意见反馈", "<form method=\"get\" action=\"index.php\"><input type=\"hidden\" name=\"r\" value=\"h5/feedback\">"
                            + "<textarea name=\"content\"></textarea><button type=\"submit\">提交</button></form>");
                s.feedback.add(o("userid", q.cookie("userid"), "content", q.s("content"), "time", System.currentTimeMillis()));
                return html("反馈回复", "<p>已收到你的反馈：</p><p>" + esc(q.s("content")) + "</p><p>我们会尽快处理。</p>");
            case "h5/share": {
                User u = user(q.i("userid"));
                Video v = s.videos.get(q.s("vid"));
                return html(esc(u.nickname), v == null ? "<p>视频已删除</p>" : "<video src=\"" + v.url + "\" poster=\"" + v.cover + "\" controls></video>");
            }
            default:
                return null;
        }
    }

    static Html html(String title, String body) {
        return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
