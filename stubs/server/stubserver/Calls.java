// Stands in for the backend's call routes (invites, hunting, auto-match, rooms, in-call pictures, reports, tacit game) and the video-room server.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.Store.Meeting;
import stubserver.Store.Round;
import stubserver.Store.User;

import static stubserver.StubServer.ERR;
import static stubserver.Store.o;

final class Calls {
    private static final int ERR_BUSY = -1004, ERR_GONE = -1005, ROUND_QUESTIONS = 5;
    private static final String[][] GAMES = {{"默契问答", "猜猜Ta的选择，看看你们有多默契"}, {"爱情观", "聊聊你们的爱情观是否合拍"}};
    private static final String[][][] QUESTIONS = {{
            {"周末更想", "宅在家", "出去玩"}, {"更喜欢", "猫", "狗"}, {"旅行去", "海边", "山里"}, {"早餐吃", "包子", "面包"},
            {"看电影选", "喜剧", "恐怖片"}, {"更喜欢的季节", "夏天", "冬天"}, {"喝点什么", "奶茶", "咖啡"}, {"聚会时", "安静听", "当主角"}
    }, {
            {"先表白的应该是", "男生", "女生"}, {"吵架后先低头的是", "我", "对方"}, {"异地恋", "能接受", "不能接受"},
            {"恋爱中更看重", "陪伴", "惊喜"}, {"约会AA制", "赞成", "不赞成"}, {"一见钟情", "相信", "不相信"}
    }};
    private final StubServer server;
    private final Store s;
    private final Routes routes;

    Calls(StubServer server) {
        this.server = server;
        this.s = server.store;
        this.routes = server.routes;
    }

    Object handle(Req q) {
        User me = q.me;
        switch (q.route) {
            case "invite/sendinvite_v2":
                return sendInvite(q);
            case "invite/answerinviteyes_v2":
            case "invite/answerinviteno_v2":
                return answer(me, q.i("view_id"), q.route.contains("yes"));
            case "invite/beginlive": {
                Meeting m = s.meetings.get(me.uid);
                if (m == null || !m.room.equals(q.s("room_id"))) throw new Fail(ERR_GONE, "通话已结束");
                Set<Integer> in = s.rooms.get(m.room);
                boolean peerIn = in != null && in.contains(m.peer(me.uid));
                return o("push_url", "rtmp://127.0.0.1/live/" + m.room + "_" + me.uid, "online_msg",
                        peerIn ? s.users.get(m.peer(me.uid)).nickname + "已进入房间" : "", "has_played", me.playedTacit ? 1 : 0, "game_on", 1, "push_status", 0);
            }
            case "invite/endmeeting_v2":
                end(me, q.i("silence"));
                return o();
            case "invite/lighton_v2":
                return o("u_status", s.meetings.containsKey(me.uid) ? 1 : s.huntingPool.contains(me.uid) || s.autoMatchQueue.contains(me.uid) ? 2 : 0);
            case "sys/roomcmd":
                return o("sign", Store.md5(s.secret + "|" + q.s("cmd_name") + "|" + q.s("cmd_params") + "|" + me.uid));
            case "sys/roomcmd_v2": {
                String room = q.s("cmd_params");
                if (room.startsWith("{")) room = StubServer.GSON.fromJson(room, JsonObject.class).get("room_id").getAsString();
                return o("join_sign", s.sign("join", room, me.uid), "leave_sign", s.sign("leave", room, me.uid), "message_sign", s.sign("message", room, me.uid));
            }
            case "starcome/sendinvite":
                return o("push_status", s.settings.get("act_1v1_url").isEmpty() ? 1 : 0);
            case "hunting/open":
                return huntingOpen(me);
            case "hunting/close":
                s.huntingPool.remove(me.uid);
                return o();
            case "automatch/enter":
                s.huntingPool.remove(me.uid);
                s.autoMatchQueue.add(me.uid);
                server.later(2, () -> match(s.autoMatchQueue, 3));
                // waiting alone: the other idle users are asked to join
                if (s.autoMatchQueue.size() == 1) for (User u : s.users.values()) if (idle(u) && compatible(me, u)) propose(u);
                return o();
            case "automatch/stop":
                s.autoMatchQueue.remove(me.uid);
                return o();
            case "automatch/endmeeting": {
                Meeting m = s.meetings.get(me.uid);
                if (m != null && q.i("setblacklist") == 1) me.blacklist.add(m.peer(me.uid));
                end(me, 0);
                return o();
            }
            case "room/prosecute_v2":
                return prosecute(q);
            case "room/sendimg_v2":
                return sendImage(q);
            case "photo/uploadcheckimg":
                return o("img_url", keep(q, "photo"));
            case "report/imgurl_v2":
                s.reports.add(o("from", me.uid, "imgurl", q.s("imgurl"), "time", System.currentTimeMillis()));
                return o();
            case "room/join":
            case "room/leave":
            case "room/members":
                return room(q);
            case "h5/tacit1":
                return tacitList();
            case "h5/tacit2":
                return tacitResult(q);
            default:
                if (q.route.startsWith("adventure/")) return tacit(q);
                throw new Fail(ERR, "未知接口: " + q.route);
        }
    }

    // ---- invites and calls

    private Object sendInvite(Req q) {
        User me = q.me, to = routes.user(q.i("view_id"));
        if (to == me) throw new Fail(ERR, "不能邀请自己");
        if (s.videosOf(me.uid).isEmpty()) throw new Fail(ERR, "请先录制一段视频");
        if (to.frozen || s.blocked(me.uid, to.uid)) throw new Fail(ERR, "对方暂时无法接受邀请");
        if (s.meetings.containsKey(to.uid) || to.liveStatus > 1 ) throw new Fail(ERR_BUSY, "对方正忙，请稍后再试");
        end(me, 0);
        String room = q.s("room_id").isEmpty() ? "r" + s.nextId++ : q.s("room_id");
        Meeting m = new Meeting(room, domain(q.s("room_domain")), me.uid, to.uid, s.nextId++);
        meeting(m, true);
        to.invited++;
        // 5003 PushSendInviteInfo {uid (callee), inviter, invite_id, u_live_url, u_img, u_tags, u_nick, u_constellation, u_distance, u_sex, u_age}
        Map<String, Object> invite = s.profile(me, to, o("uid", to.uid, "inviter", me.uid, "invite_id", m.inviteId));
        if (!server.push(to.uid, 5003, invite) && !to.deviceToken.isEmpty())
            s.queuePush(to.deviceToken, to.uid, "视频邀请", me.nickname + "邀请你视频聊天", null, "");
        server.later(Integer.parseInt(s.settings.get("invite_wait_time")), () -> {
            if (s.meetings.get(to.uid) == m && !m.live) cancel(m);
        });
        return s.answerExtra(m, to, me, 0);
    }

    private String domain(String given) {
        return given.isEmpty() ? server.base.substring(7) : given;
    }

    private Object answer(User me, int inviter, boolean yes) {
        Meeting m = s.meetings.get(me.uid);
        if (m == null || m.a != inviter || m.b != me.uid || m.live) throw new Fail(ERR_GONE, "邀请已失效");
        User a = s.users.get(inviter);
        // 5004 PushAnswerInviteExtra to the inviter: the callee's profile, answer 1 accepted / 2 refused
        server.push(inviter, 5004, s.answerExtra(m, me, a, yes ? 1 : 2));
        if (!yes) {
            meeting(m, false);
            return o();
        }
        m.live = true;
        m.begin = System.currentTimeMillis();
        s.pair(m.a, m.b).called = true;
        return s.answerExtra(m, a, me, 1);
    }

    private void cancel(Meeting m) {
        // 5008 CancelInviteExtra {cmd "send_cancel_invite", uid (callee), randid, invite_id}
        server.push(m.b, 5008, o("cmd", "send_cancel_invite", "uid", m.b, "randid", m.inviteId, "invite_id", m.inviteId));
        meeting(m, false);
    }

    /** Ends me's meeting: an unanswered invite is cancelled (inviter) or refused (callee); a call is closed. */
    private void end(User me, int silence) {
        Meeting m = s.meetings.get(me.uid);
        if (m == null) return;
        if (!m.live) {
            if (me.uid == m.a) cancel(m);
            else answer(me, m.a, false);
            return;
        }
        int peer = m.peer(me.uid), sec = (int) ((System.currentTimeMillis() - m.begin) / 1000);
        for (User u : new User[]{me, s.users.get(peer)}) {
            u.meetNum++;
            u.chatSec += sec;
        }
        // 5009 {uid (receiver), from_uid (who left), room_id, silence 0 hang-up / 1 dropped, call_time (s)}
        server.push(peer, 5009, o("uid", peer, "from_uid", me.uid, "room_id", m.room, "silence", silence, "call_time", sec));
        meeting(m, false);
    }

    /** Puts both users in m (on) or takes them out, ending their tacit rounds, and tells others their status. */
    private void meeting(Meeting m, boolean on) {
        User a = s.users.get(m.a), b = s.users.get(m.b);
        int ba = s.status(a), bb = s.status(b);
        if (on) {
            s.meetings.put(m.a, m);
            s.meetings.put(m.b, m);
        } else {
            s.meetings.remove(m.a, m);
            s.meetings.remove(m.b, m);
            for (Round r : s.rounds.values()) if (r.a == m.a && r.b == m.b || r.a == m.b && r.b == m.a) r.state = 2;
        }
        routes.notify(a, ba);
        routes.notify(b, bb);
    }

    private boolean compatible(User a, User b) {
        return a != b && !s.blocked(a.uid, b.uid) && !s.meetings.containsKey(a.uid) && !s.meetings.containsKey(b.uid)
                && (a.matchSex == 0 || Store.sexOf(b) == a.matchSex) && (b.matchSex == 0 || Store.sexOf(a) == b.matchSex);
    }

    private Object huntingOpen(User me) {
        List<String> heads = new ArrayList<>();
        for (User u : s.users.values()) if (!u.headUrl.isEmpty() && !u.frozen && compatible(me, u)) heads.add(u.headUrl);
        if (heads.isEmpty()) heads.add(me.headUrl);
        s.autoMatchQueue.remove(me.uid);
        s.huntingPool.add(me.uid);
        // matched after a pause, so that the app has installed its 5016/5017/5019 listeners
        server.later(2, () -> match(s.huntingPool, 2));
        return o("list", heads);
    }

    /** Pairs compatible users of a pool, longest waiting first; kind 2 hunting, 3 auto-match. */
    private void match(Set<Integer> pool, int kind) {
        List<Integer> l = new ArrayList<>(pool);
        for (int i = 0; i < l.size(); i++)
            for (int j = i + 1; j < l.size(); j++) {
                User a = s.users.get(l.get(i)), b = s.users.get(l.get(j));
                if (!pool.contains(a.uid) || !pool.contains(b.uid) || !compatible(a, b)) continue;
                pool.remove(a.uid);
                pool.remove(b.uid);
                Meeting m = new Meeting((kind == 2 ? "h" : "m") + s.nextId++, domain(""), a.uid, b.uid, s.nextId++);
                m.live = true;
                m.begin = System.currentTimeMillis();
                meeting(m, true);
                s.pair(a.uid, b.uid).called = true;
                if (kind == 3) {
                    // 5013 PushAnswerInviteExtra to both: the peer's profile, the room and the receiver's signs
                    server.push(a.uid, 5013, s.answerExtra(m, b, a, 1));
                    server.push(b.uid, 5013, s.answerExtra(m, a, b, 1));
                    continue;
                }
                // 5016 PushAnswerInviteExtra to the newcomer: the waiting user's profile, the room and its signs
                server.push(b.uid, 5016, s.answerExtra(m, a, b, 1));
                // 5017 (5019 when the newcomer has viewed the waiting user's card) HuntingsendInfo {uid (receiver), from_uid, room_id, room_domain}
                boolean viewed = s.viewedBy.containsKey(a.uid) && s.viewedBy.get(a.uid).contains(b.uid);
                server.push(a.uid, viewed ? 5019 : 5017, o("uid", a.uid, "from_uid", b.uid, "room_id", m.room, "room_domain", m.domain));
            }
    }

    /** Online at home: not in a call, hunting or queued. */
    private boolean idle(User u) {
        return u.liveStatus == 1 && !s.meetings.containsKey(u.uid) && !s.huntingPool.contains(u.uid) && !s.autoMatchQueue.contains(u.uid);
    }

    /** u browses home (its first card view of a login): auto-match is proposed to u when another idle user could be matched. */
    private void atHome(User u) {
        if (u.matchProposed || !idle(u)) return;
        for (User other : s.users.values())
            if (idle(other) && compatible(u, other)) {
                u.matchProposed = true;
                propose(u);
                return;
            }
    }

    private void propose(User u) {
        // 5021 {}: the home screen's auto-match prompt; none while the automatch_prompt setting is 0
        if (s.setting("automatch_prompt") == 1) server.push(u.uid, 5021, o());
    }

    /** Op 4 messages of the push channel: {"reportViewId":uid}, {"huntingAnswer":uid} and in-call expressions (ExpressionSendTask). */
    void clientMessage(int uid, String json) {
        JsonObject j = StubServer.GSON.fromJson(json, JsonObject.class);
        Meeting m = s.meetings.get(uid);
        if (j.has("reportViewId")) {
            int view = j.get("reportViewId").getAsInt();
            User viewed = s.users.get(view);
            if (viewed == null) return;
            s.viewing.put(uid, view);
            s.viewedBy.computeIfAbsent(view, k -> new LinkedHashSet<>()).add(uid);
            List<String> imgs = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : s.viewing.entrySet())
                if (e.getValue() == view && e.getKey() != uid && server.online(e.getKey())) imgs.add(s.users.get(e.getKey()).headUrl);
            // 101 {"data": ReportViewIdInfo {c_watching, inviter_count, inviter_img}} (the app reads data.data)
            server.push(uid, 101, o("data", o("c_watching", imgs.size(), "inviter_count", viewed.invited, "inviter_img", imgs)));
            atHome(s.users.get(uid));
        } else if (j.has("huntingAnswer")) {
            int to = j.get("huntingAnswer").getAsInt();
            // 5018 HuntingAnswerInfo {uid (receiver), from_uid, status 1 accepted}
            if (m != null && m.peer(uid) == to) server.push(to, 5018, o("uid", to, "from_uid", uid, "status", 1));
        } else if (j.has("face_id") && m != null && m.peer(uid) == j.get("uid").getAsInt()) {
            int to = m.peer(uid);
            // 5012 ExpressionSendTask {cmd, uid (receiver), face_id, from_uid}
            server.push(to, 5012, o("cmd", j.has("cmd") ? j.get("cmd").getAsString() : "", "uid", to, "face_id", j.get("face_id").getAsInt(), "from_uid", uid));
        }
    }

    // ---- files, reports, rooms

    private String keep(Req q, String dir) {
        byte[] f = q.files.get("file");
        if (f == null || f.length == 0) throw new Fail(ERR, "请选择图片");
        String name = dir + "/" + s.nextId++ + ".jpg";
        s.files.put(name, f);
        return server.fileUrl(name);
    }

    private Object sendImage(Req q) {
        User me = q.me;
        Meeting m = s.meetings.get(me.uid);
        if (m == null || m.peer(me.uid) != q.i("peeruid")) throw new Fail(ERR, "对方已不在通话中");
        String url = keep(q, "pic");
        // 5011 SendImageInfo {cmd "send_img", uid (receiver), from_uid, img_url}
        server.push(m.peer(me.uid), 5011, o("cmd", "send_img", "uid", m.peer(me.uid), "from_uid", me.uid, "img_url", url));
        return o("img_url", url);
    }

    private Object prosecute(Req q) {
        User me = q.me, bad = routes.user(q.i("prosecuted_uid"));
        String shot = q.files.containsKey("file") ? keep(q, "report") : "";
        s.reports.add(o("from", me.uid, "uid", bad.uid, "content", q.s("content"), "video_url", q.s("video_url"),
                "reason", q.i("reason"), "type", q.i("type"), "img_url", shot, "time", System.currentTimeMillis()));
        Set<Object> by = new LinkedHashSet<>();
        for (Map<String, Object> r : s.reports) if (Integer.valueOf(bad.uid).equals(r.get("uid"))) by.add(r.get("from"));
        if (!bad.frozen && by.size() >= s.setting("freeze_reports")) freeze(bad);
        return o();
    }

    private void freeze(User u) {
        end(u, 0);
        u.frozen = true;
        s.signOut(u.uid);
        Map<String, Object> f = Store.popFrame(u);
        StubServer.log("user " + u.uid + " frozen");
        // 5006 AccountFrozen {uid, cmd "forbiden", type 3 (appeal dialog), title, body, button1, button2}
        server.push(u.uid, 5006, o("uid", "" + u.uid, "cmd", "forbiden", "type", 3, "title", f.get("title"), "body", f.get("body"),
                "button1", f.get("button1"), "button2", f.get("button2")));
    }

    /** The video-room server: join and leave with the signs the API issued, and who is in a room. */
    private Object room(Req q) {
        String room = q.s("room_id");
        int uid = q.i("uid");
        Set<Integer> in = s.rooms.computeIfAbsent(room, k -> new LinkedHashSet<>());
        if (q.route.equals("room/join") || q.route.equals("room/leave")) {
            boolean join = q.route.equals("room/join");
            if (!s.sign(join ? "join" : "leave", room, uid).equals(q.s("sign"))) throw new Fail(ERR, "签名错误");
            if (join) in.add(uid);
            else in.remove(uid);
            StubServer.log("room " + room + ": " + in);
        }
        return o("members", new ArrayList<>(in));
    }

    // ---- tacit game

    private Object tacit(Req q) {
        User me = q.me;
        if (q.route.equals("adventure/hot")) return o("show_hot", 1, "game_wait_time", 10, "answer_wait_time", 10);
        if (q.route.equals("adventure/begin")) return tacitBegin(me, q.i("peer_uid"), q.i("type"));
        Round r = s.rounds.get(q.i("round_id"));
        if (r == null || r.a != me.uid && r.b != me.uid) throw new Fail(ERR, "游戏不存在");
        int peer = r.a == me.uid ? r.b : r.a, num = q.i("num_id");
        switch (q.route) {
            case "adventure/agree":
                if (r.b != me.uid || r.state != 0) throw new Fail(ERR, "游戏已结束");
                r.state = 1;
                me.playedTacit = s.users.get(peer).playedTacit = true;
                server.push(peer, 5010, tacitInfo(r, peer, 2, r.questions[0], 0));
                return o("round_id", r.id, "num_id", r.questions[0]);
            case "adventure/reject":
            case "adventure/end":
                if (r.state != 2) {
                    r.state = 2;
                    boolean reject = q.route.endsWith("reject");
                    server.push(peer, 5010, tacitInfo(r, peer, 6, reject ? 0 : num, reject ? 4 : q.i("reason")));
                }
                return o();
            case "adventure/getquestion": {
                String[] qa = question(num);
                if (qa == null || r.state == 0) throw new Fail(ERR, "题目不存在");
                return o("content", qa[0], "tab_a", qa[1], "tab_b", qa[2]);
            }
            case "adventure/answer":
                return tacitAnswer(r, me.uid, peer, num, q.i("result"));
            default:
                throw new Fail(ERR, "未知接口: " + q.route);
        }
    }

    private Object tacitBegin(User me, int peer, int type) {
        if (type < 1 || type > GAMES.length) throw new Fail(ERR, "游戏不存在");
        Meeting m = s.meetings.get(me.uid);
        if (m == null || !m.live || m.peer(me.uid) != peer) throw new Fail(ERR, "通话中才能玩默契游戏");
        for (Round r : s.rounds.values())
            if (r.state < 2 && (r.a == me.uid && r.b == peer || r.a == peer && r.b == me.uid)) return o("round_id", r.id, "status", 2);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < QUESTIONS[type - 1].length; i++) ids.add(type * 100 + i + 1);
        java.util.Collections.shuffle(ids, Store.RANDOM);
        int[] qs = new int[Math.min(ROUND_QUESTIONS, ids.size())];
        for (int i = 0; i < qs.length; i++) qs[i] = ids.get(i);
        Round r = new Round(s.nextId++, me.uid, peer, type, qs);
        s.rounds.put(r.id, r);
        server.push(peer, 5010, tacitInfo(r, peer, 1, 0, 0));
        return o("round_id", r.id, "status", 1);
    }

    private Object tacitAnswer(Round r, int me, int peer, int num, int result) {
        if (r.state == 2) return o("status", 4, "round_id", r.id, "num_id", num);
        if (r.state != 1 || r.questions[r.pos] != num) throw new Fail(ERR, "题目已过期");
        if (result != 1 && result != 2) throw new Fail(ERR, "请选择答案");
        r.answers.put(me, result);
        if (!r.answers.containsKey(peer)) return o("status", 1, "round_id", r.id, "num_id", num);
        boolean same = r.answers.get(me).equals(r.answers.get(peer));
        r.results.add(new int[]{num, r.answers.get(r.a), r.answers.get(r.b)});
        if (same) {
            r.matched++;
            s.pair(me, peer).degree++;
        }
        r.answers.clear();
        boolean over = ++r.pos >= r.questions.length;
        if (over) r.state = 2;
        Map<String, Object> reveal = tacitInfo(r, peer, over ? 6 : 5, over ? num : r.questions[r.pos], 0);
        reveal.put("detail", same ? "你们选了同一个答案" : "你们的答案不一样");
        server.push(peer, 5010, reveal);
        return o("status", over ? 3 : 2, "round_id", r.id, "num_id", over ? num : r.questions[r.pos]);
    }

    /**
     * 5010 TacitGameInfo {uid (receiver), peer_uid, round_id, name, detail, type 1 invited / 2 accepted (num_id = first
     * question) / 5 both answered (num_id = next question) / 6 ended (reason 1-4; 0 when all questions are answered), num_id, reason}
     */
    private Map<String, Object> tacitInfo(Round r, int to, int type, int num, int reason) {
        int from = r.a == to ? r.b : r.a;
        return o("uid", to, "peer_uid", from, "round_id", r.id, "name", GAMES[r.type - 1][0],
                "detail", type == 1 ? s.users.get(from).nickname + "邀请你玩" + GAMES[r.type - 1][0] : GAMES[r.type - 1][1],
                "type", type, "num_id", num, "reason", reason);
    }

    private static String[] question(int num) {
        int type = num / 100, i = num % 100 - 1;
        return type >= 1 && type <= QUESTIONS.length && i >= 0 && i < QUESTIONS[type - 1].length ? QUESTIONS[type - 1][i] : null;
    }

    private Object tacitList() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < GAMES.length; i++)
            b.append("<p><a href=\"miugame://tacit/start?type=").append(i + 1).append("\">").append(GAMES[i][0]).append("</a><br>")
                    .append(GAMES[i][1]).append("</p>");
        return Routes.html("默契游戏", b + "<p><a href=\"miugame://tacit/close\">关闭</a></p>");
    }

    private Object tacitResult(Req q) {
        Round r = s.rounds.get(q.i("rid"));
        int peer = q.i("prd");
        if (r == null || r.a != peer && r.b != peer) return Routes.html("默契结果", "<p>游戏不存在</p><p><a href=\"miugame://tacit/close1\">关闭</a></p>");
        User p = s.users.get(peer);
        StringBuilder b = new StringBuilder("<p>本轮默契 " + r.matched + "/" + r.results.size() + "，你和" + Routes.esc(p.nickname)
                + "的默契度 " + s.pair(r.a, r.b).degree + "</p><ul>");
        for (int[] x : r.results) {
            String[] qa = question(x[0]);
            int mine = r.a == peer ? x[2] : x[1], theirs = r.a == peer ? x[1] : x[2];
            b.append("<li>").append(qa[0]).append("：你选").append(qa[mine]).append("，Ta选").append(qa[theirs]).append("</li>");
        }
        return Routes.html("默契结果", b + "</ul><p><a href=\"miugame://tacit/again0\">再玩一次</a> <a href=\"miugame://tacit/close1\">关闭</a></p>");
    }
}
