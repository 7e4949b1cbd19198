/* Part of the stub servers (stubs/server): replaces the app's own server, its HTTP API, in memory. */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HTTP API under /travelhelper/app/public/ and /travelhelper/app/private/. Users are keyed by
 * phone number and category; the private calls check the TtTravel-Token header.
 */
public class AppServer implements MiniHttpServer.Handler {

    public static class User {
        public String username;
        public int category;
        public String password;
        public String nickname;
        public String accid;
        public String token;
        public String ttTravelToken = "";
        public String registerTime;
        public String language = "";
        public int servePerson;
        public int serveTime;
        /** The blind users this user relates: username and remark. */
        public List<JSONObject> relations = new ArrayList<>();

        public boolean relates(String blindUsername) {
            for (JSONObject relation : relations) {
                if (blindUsername.equals(relation.getString("username"))) {
                    return true;
                }
            }
            return false;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();

    private static final String PUBLIC = "/travelhelper/app/public/";
    private static final String PRIVATE = "/travelhelper/app/private/";

    @Override
    public MiniHttpServer.Response handle(MiniHttpServer.Request request) {
        JSONObject body = request.body.isEmpty() ? new JSONObject() : JSONObject.parseObject(request.body);
        String path = request.path;
        synchronized (this) {
            if (path.startsWith(PUBLIC)) {
                return answer(publicCall(path.substring(PUBLIC.length()), body));
            }
            if (path.startsWith(PRIVATE)) {
                User user = byTtTravelToken(request.header("TtTravel-Token"));
                if (user == null || !user.username.equals(body.getString("username"))) {
                    return answer(error("10006"));
                }
                return answer(privateCall(path.substring(PRIVATE.length()), user, body));
            }
        }
        return new MiniHttpServer.Response(404, "text/plain", "no such path");
    }

    private Object[] publicCall(String call, JSONObject body) {
        String username = body.getString("username");
        String password = body.getString("password");
        String category = body.getString("category");
        if (isEmpty(username) || isEmpty(password) || isEmpty(category)) {
            return error("20000");
        }
        String key = username + "#" + category;
        User user = users.get(key);
        switch (call) {
            case "register":
                if (user != null) {
                    return error("10001");
                }
                user = new User();
                user.username = username;
                user.category = Integer.parseInt(category);
                user.password = password;
                user.nickname = body.getString("name");
                user.accid = "acc" + username + "c" + category;
                user.token = UUID.randomUUID().toString();
                user.registerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                users.put(key, user);
                return ok(null);
            case "login":
                if (user == null || !user.password.equals(password)) {
                    return error("10003");
                }
                user.ttTravelToken = UUID.randomUUID().toString();
                JSONObject data = new JSONObject();
                data.put("accid", user.accid);
                data.put("token", user.token);
                data.put("nickname", user.nickname);
                data.put("name", user.nickname);
                data.put("relationBlind", relationsOf(user));
                data.put("language", user.language);
                data.put("registerTime", user.registerTime);
                data.put("servePerson", user.servePerson);
                data.put("serveTime", user.serveTime);
                data.put("ttTravelToken", user.ttTravelToken);
                return ok(data);
            case "password/reset":
                if (user == null) {
                    return error("10005");
                }
                user.password = password;
                return ok(null);
            default:
                return error("999");
        }
    }

    private Object[] privateCall(String call, User user, JSONObject body) {
        JSONObject data = new JSONObject();
        switch (call) {
            case "userinfo":
                data.put("servePerson", user.servePerson);
                data.put("serveTime", user.serveTime);
                return ok(data);
            case "relation/familyTblind": {
                JSONArray list = body.getJSONArray("relationBlind");
                if (list == null) {
                    return error("20000");
                }
                List<JSONObject> relations = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    if (isEmpty(item.getString("username"))) {
                        return error("20000");
                    }
                    JSONObject relation = new JSONObject();
                    relation.put("username", item.getString("username"));
                    relation.put("remark", item.getString("remark"));
                    relations.add(relation);
                }
                user.relations = relations;
                return ok(null);
            }
            case "relation/blind":
                data.put("username", user.username);
                data.put("blindNum", user.relations.size());
                data.put("relationBlind", relationsOf(user));
                return ok(data);
            case "help/family": {
                JSONArray family = new JSONArray();
                for (User helper : users.values()) {
                    if (helper.relates(user.username)) {
                        JSONObject item = new JSONObject();
                        item.put("username", helper.username);
                        item.put("nickname", helper.nickname);
                        family.add(item);
                    }
                }
                data.put("username", user.username);
                data.put("familyNum", family.size());
                data.put("relationFamily", family);
                return ok(data);
            }
            case "volunteer/language":
                if (isEmpty(body.getString("language"))) {
                    return error("20000");
                }
                user.language = body.getString("language");
                return ok(null);
            default:
                return error("999");
        }
    }

    /** The relations with the nickname of each blind user, where that user is registered. */
    private JSONArray relationsOf(User user) {
        JSONArray list = new JSONArray();
        for (JSONObject relation : user.relations) {
            JSONObject item = new JSONObject(relation);
            User blind = users.get(relation.getString("username") + "#1");
            item.put("nickname", blind == null ? "" : blind.nickname);
            list.add(item);
        }
        return list;
    }

    public synchronized User byTtTravelToken(String ttTravelToken) {
        for (User user : users.values()) {
            if (!isEmpty(ttTravelToken) && ttTravelToken.equals(user.ttTravelToken)) {
                return user;
            }
        }
        return null;
    }

    /** The user of that phone number whose NIM and STOMP token this is, or null. */
    public synchronized User byToken(String username, String token) {
        for (User user : users.values()) {
            if (user.username.equals(username) && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    private static Object[] ok(Object data) {
        return new Object[]{"0", data};
    }

    private static Object[] error(String status) {
        return new Object[]{status, null};
    }

    private static MiniHttpServer.Response answer(Object[] result) {
        JSONObject header = new JSONObject();
        header.put("status", result[0]);
        header.put("resultMsg", "0".equals(result[0]) ? "成功" : MESSAGES.getOrDefault(result[0], "未知错误"));
        JSONObject answer = new JSONObject();
        answer.put("header", header);
        answer.put("data", result[1]);
        return MiniHttpServer.Response.json(answer.toJSONString());
    }

    private static final Map<Object, String> MESSAGES = new ConcurrentHashMap<>();

    static {
        MESSAGES.put("10001", "用户已存在");
        MESSAGES.put("10003", "账号或密码错误");
        MESSAGES.put("10005", "找不到用户");
        MESSAGES.put("10006", "密钥错误");
        MESSAGES.put("20000", "参数错误");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
