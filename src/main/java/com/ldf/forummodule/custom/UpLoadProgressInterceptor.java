/*
 * An OkHttp interceptor that swaps each request's body for a CountingRequestBody bound to one
 * shared listener, so every upload through the client reports to the same place.
 */
package com.ldf.forummodule.custom;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Counts the bytes of each request body sent, for an upload progress bar. */
public class UpLoadProgressInterceptor implements Interceptor {

    private final CountingRequestBody.Listener listener;

    public UpLoadProgressInterceptor(CountingRequestBody.Listener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() == null)
            return chain.proceed(request);
        // Rebuilding with the original method keeps the URL and headers; requests without a body
        // pass through untouched above.
        return chain.proceed(request.newBuilder()
                .method(request.method(), new CountingRequestBody(request.body(), listener)).build());
    }
}
