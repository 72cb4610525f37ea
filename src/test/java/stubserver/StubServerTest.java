package stubserver;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    private static final int HTTP = 18580, PUSH = 18581;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(HTTP, PUSH);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signIsMadeAsTheAppMakesIt() {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("b", "2");
        p.put("a", "1");
        p.put("r", "x");
        p.put("c", "");
        assertEquals("c7564e0d05cacaf0baa8d1240e7c1ca5", StubServer.sign(p, "s"));
        p.clear();
        p.put("_csrf", "tok");
        p.put("appversion", "1.0.0");
        p.put("nickname", "Tom");
        p.put("sex", "2");
        p.put("tags1", "WyJh+IiwiYiJd\n");
        assertEquals("2bffc6e3645b0c3f136b13939d8e8773", StubServer.sign(p, "sess123"));
    }

    @Test
    public void signedRequestPassesAndChangedValueFails() throws Exception {
        Map<String, String> p = loginParams();
        assertEquals("9c0e451563f59147339914f7ec31ae7d", StubServer.sign(p, ""));
        Map<String, String> ask = new LinkedHashMap<>();
        ask.put("phone", "13800000000");
        ask.put("check", "0");
        ask.put("appversion", "1.0.0");
        ask.put("sign", StubServer.sign(ask, ""));
        assertEquals(0, post("sys/getsmscode", ask).get("iRet").getAsInt());

        p.put("smscode", server.smsCode("13800000000"));
        p.put("sign", StubServer.sign(p, ""));
        p.put("phone", "13800000009");
        assertEquals(StubServer.ERR_SIGN, post("user/login_v2", p).get("iRet").getAsInt());
        p.put("phone", "13800000000");
        JsonObject ok = post("user/login_v2", p);
        assertEquals(0, ok.get("iRet").getAsInt());
        assertEquals("13800000000", ok.getAsJsonObject("data").get("phone").getAsString());
    }

    @Test
    public void pushFramesRoundTrip() throws Exception {
        try (Socket s = new Socket("127.0.0.1", PUSH)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());
            write(out, PushChannel.OP_AUTH, "4242");
            assertEquals(PushChannel.OP_AUTH_REPLY, read(in)[0]);
            write(out, PushChannel.OP_HEARTBEAT, "1");
            assertEquals(PushChannel.OP_HEARTBEAT_REPLY, read(in)[0]);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("act_url", "http://127.0.0.1/act");
            assertTrue(server.push(4242, 5020, data));
            Object[] f = read(in);
            assertEquals(PushChannel.OP_PUSH, f[0]);
            assertEquals("{\"sub_op\":5020,\"data\":{\"act_url\":\"http://127.0.0.1/act\"}}", f[1]);
        }
    }

    private static Map<String, String> loginParams() {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("phone", "13800000000");
        p.put("smscode", "123456");
        p.put("imeiid", "860000000000001");
        p.put("ph_model", "Pixel");
        p.put("ph_ver", "25");
        p.put("account_type", "2");
        p.put("appversion", "1.0.0");
        p.put("_csrf", "");
        return p;
    }

    private static JsonObject post(String route, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet())
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP + "/index.php?r=" + route).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "sessionid=;userid=;origin=1;_csrf=;miu_ch=test");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return StubServer.GSON.fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static void write(DataOutputStream out, int op, String body) throws Exception {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        out.writeInt(16 + b.length);
        out.writeShort(16);
        out.writeShort(1);
        out.writeInt(op);
        out.writeInt(1);
        out.write(b);
        out.flush();
    }

    private static Object[] read(DataInputStream in) throws Exception {
        int len = in.readInt(), head = in.readShort();
        in.readShort();
        int op = in.readInt();
        in.readInt();
        in.skipBytes(head - 16);
        byte[] b = new byte[len - head];
        in.readFully(b);
        return new Object[]{op, new String(b, StandardCharsets.UTF_8)};
    }
}
