/* Replacement for the STOMP client library (not served here): STOMP 1.2 frames over a WebSocket from Java-WebSocket. */
package ua.naiksoftware.stomp;

public final class Stomp {

    public enum ConnectionProvider {
        JWS
    }

    private Stomp() {
    }

    public static StompClient over(ConnectionProvider provider, String uri) {
        return new StompClient(uri);
    }
}
