/* Part of the stub servers (stubs/server): replaces the SMS gateway and the AMap track service, told apart by Host, in memory. */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayServer implements MiniHttpServer.Handler {

    public static final String SMS_HOST = "dysmsapi.aliyuncs.com";
    public static final String TRACK_HOST = "track.amap.example";

    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"");

    /** The last code sent to each phone: the gateway stands in for the phone that receives it. */
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    /** Terminals by "serviceId#name", and each terminal's points. */
    private final Map<String, Long> terminals = new ConcurrentHashMap<>();
    private final Map<Long, List<JSONObject>> points = new ConcurrentHashMap<>();

    public String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    @Override
    public MiniHttpServer.Response handle(MiniHttpServer.Request request) {
        String host = request.header("Host") == null ? "" : request.header("Host").split(":")[0];
        if (host.equals(SMS_HOST)) {
            return request.path.equals("/last") ? MiniHttpServer.Response.json(
                    String.valueOf(lastCodes.get(request.params.get("phone")))) : sendSms(request.params);
        }
        if (host.equals(TRACK_HOST)) {
            return track(request.path.substring(request.path.lastIndexOf('/') + 1), request.params);
        }
        return new MiniHttpServer.Response(404, "text/plain", "no such host");
    }

    /**
     * No SMS is sent: the code is only kept for the /last path. SignName, the access key and the
     * request signature are never checked, though the real SendSms API requires them. Only a
     * single 11-digit number passes, where the real API also takes a comma-separated list of
     * numbers.
     */
    private MiniHttpServer.Response sendSms(Map<String, String> params) {
        String phone = params.getOrDefault("PhoneNumbers", "");
        String template = params.getOrDefault("TemplateCode", "");
        JSONObject answer = new JSONObject();
        answer.put("RequestId", UUID.randomUUID().toString());
        if (!phone.matches("\\d{11}")) {
            answer.put("Code", "isv.MOBILE_NUMBER_ILLEGAL");
            answer.put("Message", "invalid phone number");
        } else if (template.isEmpty()) {
            answer.put("Code", "isv.SMS_TEMPLATE_ILLEGAL");
            answer.put("Message", "invalid template");
        } else {
            Matcher code = CODE.matcher(params.getOrDefault("TemplateParam", ""));
            lastCodes.put(phone, code.find() ? code.group(1) : "");
            answer.put("Code", "OK");
            answer.put("Message", "OK");
            answer.put("BizId", String.valueOf(System.currentTimeMillis()));
        }
        return MiniHttpServer.Response.json(answer.toJSONString());
    }

    private MiniHttpServer.Response track(String call, Map<String, String> params) {
        JSONObject answer = new JSONObject();
        switch (call) {
            case "terminal":
                answer.put("tid", terminals.getOrDefault(params.get("sid") + "#" + params.get("name"), 0L));
                break;
            case "upload": {
                long tid = terminals.computeIfAbsent(params.get("sid") + "#" + params.get("name"),
                        key -> (long) terminals.size() + 1);
                JSONObject point = new JSONObject();
                point.put("lat", Double.parseDouble(params.get("lat")));
                point.put("lng", Double.parseDouble(params.get("lng")));
                point.put("time", Long.parseLong(params.get("time")));
                points.computeIfAbsent(tid, key -> new ArrayList<>()).add(point);
                answer.put("tid", tid);
                break;
            }
            case "history": {
                long tid = Long.parseLong(params.get("tid"));
                long start = Long.parseLong(params.get("start"));
                long end = Long.parseLong(params.get("end"));
                if (!points.containsKey(tid) && !terminals.containsValue(tid)) {
                    return new MiniHttpServer.Response(404, "text/plain", "no such terminal");
                }
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject point : points.getOrDefault(tid, new ArrayList<>())) {
                    long time = point.getLongValue("time");
                    if (time >= start && time <= end) {
                        found.add(point);
                    }
                }
                found.sort(Comparator.comparingLong(point -> point.getLongValue("time")));
                answer.put("points", new JSONArray(new ArrayList<Object>(found)));
                break;
            }
            default:
                return new MiniHttpServer.Response(404, "text/plain", "no such call");
        }
        return MiniHttpServer.Response.json(answer.toJSONString());
    }
}
