/* Part of the stub servers (stubs/server): replaces the app's STOMP broker, STOMP 1.2 over a WebSocket. */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * CONNECT is checked against the users' tokens. Routing of the SENT messages:
 * /app/blind/request, /app/blind/busy and /app/blind/location come from the blind side;
 * /app/family/answer and /app/volunteer/answer from the helpers (see stubs/README.md).
 */
public class StompBroker extends WebSocketServer {

    private static class Session {
        final WebSocket socket;
        AppServer.User user;
        final Map<String, String> subscriptions = new ConcurrentHashMap<>();

        Session(WebSocket socket) {
            this.socket = socket;
        }
    }

    private final AppServer appServer;
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    /** For each blind user: the helpers that the last request alerted, and the helper who answered. */
    private final Map<String, Set<String>> alerted = new ConcurrentHashMap<>();
    private final Map<String, String> answeredBy = new ConcurrentHashMap<>();

    public StompBroker(int port, AppServer appServer) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.appServer = appServer;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        sessions.put(socket, new Session(socket));
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        sessions.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket != null) {
            sessions.remove(socket);
        }
    }

    /** Set once the broker listens. */
    final CountDownLatch started = new CountDownLatch(1);

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        StompMessage frame = StompMessage.from(text);
        Session session = sessions.get(socket);
        if (frame == null || session == null) {
            return;
        }
        switch (frame.getStompCommand()) {
            case "CONNECT":
            case "STOMP":
                session.user = appServer.byToken(frame.findHeader("username"), frame.findHeader("mToken"));
                if (session.user == null) {
                    socket.send(frame("ERROR", null, "message", "bad username or token"));
                    socket.close();
                    return;
                }
                String heartBeat = frame.findHeader("heart-beat");
                String clientSends = heartBeat == null ? "0" : heartBeat.split(",")[0].trim();
                // The reply says the broker sends no heart-beats and accepts the client's sending
                // interval, but nothing here tracks incoming heart-beats or drops a silent client,
                // as a STOMP 1.2 server may.
                socket.send(frame("CONNECTED", null, "version", "1.2", "heart-beat", "0," + clientSends));
                break;
            case "SUBSCRIBE":
                if (session.user != null) {
                    session.subscriptions.put(frame.findHeader("id"), frame.findHeader("destination"));
                }
                break;
            case "UNSUBSCRIBE":
                session.subscriptions.remove(frame.findHeader("id"));
                break;
            case "SEND":
                if (session.user != null) {
                    route(session.user, frame.findHeader("destination"), JSONObject.parseObject(frame.getPayload()));
                }
                break;
            case "DISCONNECT":
                // DISCONNECT closes the socket at once with no RECEIPT frame. STOMP 1.2 has a
                // server answer any client frame that carries a receipt header with a RECEIPT, but
                // no frame here ever gets one.
                socket.close();
                break;
            default:
                break;
        }
    }

    /** Whether a connected session of that user subscribes to the destination. */
    public boolean isSubscribed(String username, String destination) {
        for (Session session : sessions.values()) {
            if (session.user != null && session.user.username.equals(username)
                    && session.subscriptions.containsValue(destination)) {
                return true;
            }
        }
        return false;
    }

    private void route(AppServer.User from, String destination, JSONObject message) {
        String name = from.username;
        switch (destination) {
            case "/app/blind/request": {
                boolean family = "FAMILY".equals(message.getString("type"));
                Set<String> helpers = ConcurrentHashMap.newKeySet();
                for (Session session : sessions.values()) {
                    AppServer.User helper = session.user;
                    if (helper == null || (family ? !helper.relates(name) : (helper.category & 4) != 4)) {
                        continue;
                    }
                    JSONObject extra = new JSONObject();
                    extra.put("username", name);
                    extra.put("nickname", message.getString("nickname"));
                    extra.put("accid", message.getString("accid"));
                    JSONObject request = new JSONObject();
                    request.put("to", helper.username);
                    request.put("type", family ? "FAMILY_REQUEST" : "VOLUNTEER_REQUEST");
                    request.put("extra", extra);
                    deliver(session, family ? "/user/queue/family/request" : "/user/queue/volunteer/request", request);
                    helpers.add(helper.username);
                }
                alerted.put(name, helpers);
                answeredBy.remove(name);
                break;
            }
            case "/app/family/answer":
            case "/app/volunteer/answer": {
                String blind = message.getString("to");
                String queue = destination.contains("family") ? "/user/queue/family/answer" : "/user/queue/volunteer/answer";
                deliverTo(blind, queue, message);
                synchronized (appServer) {
                    from.servePerson++;
                }
                answeredBy.put(blind, name);
                break;
            }
            case "/app/blind/busy":
                for (String helper : alerted.getOrDefault(name, ConcurrentHashMap.newKeySet())) {
                    JSONObject busy = new JSONObject();
                    busy.put("from", name);
                    busy.put("to", helper);
                    busy.put("type", "BLIND_BUSY");
                    deliverTo(helper, "/user/queue/blind/busy", busy);
                }
                break;
            case "/app/blind/location":
                String helper = answeredBy.get(name);
                if (helper != null) {
                    deliverTo(helper, "/user/queue/blindLocation", message);
                }
                break;
            default:
                break;
        }
    }

    private void deliverTo(String username, String destination, JSONObject message) {
        for (Session session : sessions.values()) {
            if (session.user != null && session.user.username.equals(username)) {
                deliver(session, destination, message);
            }
        }
    }

    private void deliver(Session session, String destination, JSONObject message) {
        for (Map.Entry<String, String> subscription : session.subscriptions.entrySet()) {
            if (subscription.getValue().equals(destination)) {
                session.socket.send(frame("MESSAGE", message.toJSONString(), "subscription", subscription.getKey(),
                        "destination", destination, "message-id", String.valueOf(System.nanoTime()),
                        "content-type", "application/json"));
            }
        }
    }

    private static String frame(String command, String body, String... headers) {
        List<StompHeader> list = new ArrayList<>();
        for (int i = 0; i + 1 < headers.length; i += 2) {
            list.add(new StompHeader(headers[i], headers[i + 1]));
        }
        return new StompMessage(command, list, body).compile();
    }
}
