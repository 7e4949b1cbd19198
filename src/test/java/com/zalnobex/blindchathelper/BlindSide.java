/*
 * Plays the blind user's device in tests. The constructor registers a category-1 user on the given
 * servers, subscribes a STOMP client to the family and volunteer answer queues, and blocks until
 * the connection is up. Answers from both queues are collected in answers in arrival order.
 * askForHelp sends a help request built from the user's stored fields.
 */
package com.zalnobex.blindchathelper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.AppServer;
import stubserver.StubServers;
import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;

/** The blind user's side, which this app doesn't hold: its STOMP client on the broker. */
public class BlindSide {

    public final AppServer.User user;
    /**
     * Synchronized because the subscription callbacks add to the list from the client's threads
     * while the test thread reads it.
     */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    private final StompClient client;

    public BlindSide(StubServers servers, String phone, String nickname) {
        user = TestSupport.addUser(servers, phone, 1, "blind-pass", nickname);
        client = Stomp.over(Stomp.ConnectionProvider.JWS, "ws://bch.example:9092/travelhelper/im/webServer/websocket");
        client.topic("/user/queue/family/answer").subscribe(message -> answers.add(message.getPayload()));
        client.topic("/user/queue/volunteer/answer").subscribe(message -> answers.add(message.getPayload()));
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("username", phone));
        // The broker receives the phone number and the token the app server issued for this user
        // as connect headers.
        headers.add(new StompHeader("mToken", user.token));
        client.connect(headers);
        // Waiting here means a send made straight after construction goes over an open connection.
        TestSupport.waitFor(client::isConnected);
    }

    public void send(String destination, JSONObject message) {
        // blockingAwait returns only once the frame has been sent, and rethrows a send error in
        // the test thread.
        client.send(destination, message.toJSONString()).blockingAwait();
    }

    public void askForHelp(String type) {
        JSONObject request = new JSONObject();
        request.put("from", user.username);
        request.put("nickname", user.nickname);
        request.put("accid", user.accid);
        request.put("type", type);
        // The request carries the sender's username, nickname and accid along with the help type.
        send("/app/blind/request", request);
    }

    public void close() {
        client.disconnect();
    }
}
