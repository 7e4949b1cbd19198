/* Replacement for the STOMP client library (not served here): STOMP 1.2 frames over a WebSocket from Java-WebSocket. */
package ua.naiksoftware.stomp.dto;

import java.util.ArrayList;
import java.util.List;

/** One STOMP 1.2 frame: command, headers and body, with its text form (ended by NUL). */
public class StompMessage {

    private final String command;
    private final List<StompHeader> headers;
    private final String payload;

    public StompMessage(String command, List<StompHeader> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getStompCommand() {
        return command;
    }

    public List<StompHeader> getStompHeaders() {
        return headers;
    }

    public String getPayload() {
        return payload;
    }

    /** The first value of a header, as STOMP 1.2 says repeated headers are read, or null. */
    public String findHeader(String key) {
        // A null header list throws here, while the library's findHeader returns null when there
        // are no headers.
        for (StompHeader header : headers) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String compile() {
        boolean escape = !command.equals("CONNECT") && !command.equals("CONNECTED");
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (StompHeader header : headers) {
            frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        frame.append('\n');
        if (payload != null) {
            frame.append(payload);
        }
        return frame.append('\0').toString();
    }

    /** Parses one frame; null for a heart-beat (end-of-line only). */
    public static StompMessage from(String data) {
        String text = data;
        // Null data throws here, and a frame of only line ends gives null below; the library's
        // from instead returns a message whose command is UNKNOWN for null or blank data.
        while (text.startsWith("\n") || text.startsWith("\r\n")) {
            text = text.substring(text.charAt(0) == '\r' ? 2 : 1);
        }
        if (text.isEmpty()) {
            return null;
        }
        int end = text.indexOf('\0');
        if (end >= 0) {
            text = text.substring(0, end);
        }
        int bodyStart = text.indexOf("\n\n");
        String head = bodyStart < 0 ? text : text.substring(0, bodyStart);
        String body = bodyStart < 0 ? "" : text.substring(bodyStart + 2);
        String[] lines = head.split("\r?\n");
        String command = lines[0].trim();
        boolean escaped = !command.equals("CONNECT") && !command.equals("CONNECTED");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                String key = lines[i].substring(0, colon);
                String value = lines[i].substring(colon + 1);
                headers.add(escaped ? new StompHeader(unescape(key), unescape(value)) : new StompHeader(key, value));
            }
        }
        return new StompMessage(command, headers, body);
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
