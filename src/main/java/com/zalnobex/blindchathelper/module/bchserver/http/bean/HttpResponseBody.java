/*
 * Generic envelope that pairs a typed data payload with an HttpResponseHeader. Both fields start
 * as null until set, and toString combines the two fields' own text forms.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

public class HttpResponseBody<T> {
    private T data;
    private HttpResponseHeader header;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public HttpResponseHeader getHeader() {
        return header;
    }

    public void setHeader(HttpResponseHeader header) {
        this.header = header;
    }

    @Override
    public String toString() {
        return "HttpResponseBody{" +
                "data=" + data +
                ", header=" + header +
                '}';
    }
}
