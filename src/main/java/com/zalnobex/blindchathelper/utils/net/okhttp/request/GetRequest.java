/*
 * Builds an HTTP GET request through the OkHttpRequest base class. It supplies no body, and it
 * finishes the inherited builder as a GET.
 */
package com.zalnobex.blindchathelper.utils.net.okhttp.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends OkHttpRequest
{

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id)
    {
        super(url, tag, params, headers, id);
    }

    @Override
    protected RequestBody buildRequestBody()
    {
        // There is no body, so buildRequest ignores the argument it receives.
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody)
    {
        return builder.get().build();
    }

}
