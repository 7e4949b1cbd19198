/*
 * The constructor puts the url, tag and every header onto a Request.Builder the object keeps, so
 * subclasses start from a builder that already holds them. generateRequest asks the subclass for
 * the body first, then hands that body to buildRequest, which finishes the request. params and id
 * are only stored here, for subclasses to use.
 */
package com.zalnobex.blindchathelper.utils.net.okhttp.request;

import com.zalnobex.blindchathelper.utils.net.okhttp.utils.Exceptions;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base of the request builders: the url, tag and headers go on the builder; a subclass gives the
 * body and the method.
 */
public abstract class OkHttpRequest
{
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;

        if (url == null)
        {
            Exceptions.illegalArgument("url can not be null.");
        }

        builder.url(url).tag(tag);
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                // addHeader appends a value rather than replacing an existing one. Because the
                // headers come from a Map, each name still appears once.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(RequestBody requestBody);

    public Request generateRequest()
    {
        // The body is always built before buildRequest runs, so a subclass can use it to pick the
        // method.
        return buildRequest(buildRequestBody());
    }
}
