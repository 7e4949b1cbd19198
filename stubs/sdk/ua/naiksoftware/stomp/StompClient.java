/* Replacement for the STOMP client library (not served here): STOMP 1.2 frames over a WebSocket from Java-WebSocket. */
package ua.naiksoftware.stomp;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * A STOMP client. lifecycle() says OPENED once the broker has answered CONNECT with CONNECTED,
 * ERROR on an ERROR frame or a socket failure, CLOSED when the socket closes. topic() subscribes
 * while it is observed, on connection if not yet connected.
 */
public class StompClient {

    private final String uri;
    private final BehaviorSubject<LifecycleEvent> lifecycle = BehaviorSubject.create();
    private final PublishSubject<StompMessage> messages = PublishSubject.create();
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    private int clientHeartbeat;
    private int serverHeartbeat;
    private volatile boolean connected;
    private WebSocketClient socket;
    private ScheduledExecutorService heartbeats;
    private final Object heartbeatLock = new Object();

    StompClient(String uri) {
        this.uri = uri;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    /**
     * The value is only advertised in the CONNECT heart-beat header and nothing here checks that
     * the broker's heart-beats arrive, unlike the library, which watches for them and reports a
     * FAILED_SERVER_HEARTBEAT lifecycle event.
     */
    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    /**
     * OPENED is emitted only after the CONNECTED frame, whereas the library reports OPENED as soon
     * as the WebSocket itself opens and sends CONNECT afterwards.
     */
    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle.toFlowable(BackpressureStrategy.BUFFER);
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void connect(List<StompHeader> headers) {
        if (socket != null) {
            return;
        }
        final List<StompHeader> connectHeaders = new ArrayList<>();
        connectHeaders.add(new StompHeader("accept-version", "1.2"));
        connectHeaders.add(new StompHeader("host", URI.create(uri).getHost()));
        connectHeaders.add(new StompHeader("heart-beat", clientHeartbeat + "," + serverHeartbeat));
        if (headers != null) {
            connectHeaders.addAll(headers);
        }
        socket = new WebSocketClient(URI.create(uri)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send(new StompMessage("CONNECT", connectHeaders, null).compile());
            }

            @Override
            public void onMessage(String text) {
                onFrame(StompMessage.from(text));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                closed();
            }

            @Override
            public void onError(Exception e) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, String.valueOf(e)));
            }
        };
        socket.connect();
    }

    private void onFrame(StompMessage frame) {
        if (frame == null) {
            return;
        }
        switch (frame.getStompCommand()) {
            case "CONNECTED":
                connected = true;
                startHeartbeat(frame.findHeader("heart-beat"));
                for (Map.Entry<String, String> subscription : subscriptions.entrySet()) {
                    sendSubscribe(subscription.getKey(), subscription.getValue());
                }
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED, null));
                break;
            case "MESSAGE":
                messages.onNext(frame);
                break;
            case "ERROR":
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, frame.findHeader("message")));
                break;
            default:
                break;
        }
    }

    /** Sends an end-of-line as often as both sides' heart-beat settings allow. */
    private void startHeartbeat(String serverSetting) {
        int serverWants = 0;
        if (serverSetting != null && serverSetting.contains(",")) {
            serverWants = Integer.parseInt(serverSetting.split(",")[1].trim());
        }
        final WebSocketClient current = socket;
        synchronized (heartbeatLock) {
            if (clientHeartbeat <= 0 || serverWants <= 0 || heartbeats != null) {
                return;
            }
            heartbeats = Executors.newSingleThreadScheduledExecutor();
            long period = Math.max(clientHeartbeat, serverWants);
            heartbeats.scheduleAtFixedRate(() -> {
                if (current.isOpen()) {
                    current.send("\n");
                }
            }, period, period, TimeUnit.MILLISECONDS);
        }
    }

    private void closed() {
        connected = false;
        synchronized (heartbeatLock) {
            if (heartbeats != null) {
                heartbeats.shutdownNow();
                heartbeats = null;
            }
        }
        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED, null));
    }

    public synchronized void disconnect() {
        if (socket == null) {
            return;
        }
        if (connected && socket.isOpen()) {
            socket.send(new StompMessage("DISCONNECT", Collections.<StompHeader>emptyList(), null).compile());
        }
        socket.close();
    }

    /**
     * Each observation gets its own id and its own SUBSCRIBE frame, whereas the library shares one
     * stream per destination among its subscribers.
     */
    public Flowable<StompMessage> topic(final String destination) {
        return Flowable.defer(() -> {
            final String id = String.valueOf(nextId.incrementAndGet());
            subscriptions.put(id, destination);
            if (connected) {
                sendSubscribe(id, destination);
            }
            return messages.filter(message -> id.equals(message.findHeader("subscription")))
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .doOnCancel(() -> {
                        subscriptions.remove(id);
                        sendFrame("UNSUBSCRIBE", Collections.singletonList(new StompHeader("id", id)), null);
                    });
        });
    }

    /**
     * The Completable fails at once with IllegalStateException when not yet connected, whereas the
     * library's send waits for the connection before sending.
     */
    public Completable send(final String destination, final String payload) {
        return Completable.fromAction(() -> {
            if (!connected) {
                throw new IllegalStateException("not connected");
            }
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("destination", destination));
            headers.add(new StompHeader("content-type", "text/plain;charset=UTF-8"));
            sendFrame("SEND", headers, payload);
        });
    }

    private void sendSubscribe(String id, String destination) {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("id", id));
        headers.add(new StompHeader("destination", destination));
        sendFrame("SUBSCRIBE", headers, null);
    }

    private void sendFrame(String command, List<StompHeader> headers, String payload) {
        WebSocketClient current = socket;
        if (current != null && current.isOpen()) {
            current.send(new StompMessage(command, headers, payload).compile());
        }
    }
}
