/*
 * Posts an already encoded request body to the API URL with OkHttp and hands the result back on
 * the main thread. Each task captures the newest key in MessageCodec.pendingKeys when it starts
 * and removes it once its response or failure has been handled. The static running set holds every
 * task in flight, so cancelAll can reach them. Responses are decoded, parsed to XmlData and routed
 * to the RequestHandler by respCode.
 */
package jy.telvaro.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import jy.telvaro.TelvaRo;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.net.xmltools.XmlParser;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 把加密后的报文 POST 到 apiUrl (系统属性 telvaro.apiUrl 可改), 应答在主线程解密、解析并分发.
 * 应答按发送顺序使用 MessageCodec.pendingKeys 中的密钥, 所以请求逐个发送.
 */
public class HttpTask {
    public static final String SUCCESS = "0000";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all instances; it is written only in execute and in the main-thread delivery.
     */
    private static final Set<HttpTask> running = new HashSet<HttpTask>();

    static {
        // The static client shared by every task runs a single request at a time, and further
        // calls wait in its dispatcher.
        client.dispatcher().setMaxRequests(1);
    }

    private Call call;
    private boolean cancelled;

    public void execute(String body, final RequestHandler handler, final BaseRequest request) {
        // Takes the most recently added key, which is held until this task's response has been
        // handled.
        final String key = MessageCodec.pendingKeys.get(MessageCodec.pendingKeys.size() - 1);
        // The telvaro.apiUrl system property, when set, overrides TelvaRo.apiUrl for every
        // request.
        Request httpRequest = new Request.Builder().url(System.getProperty("telvaro.apiUrl", TelvaRo.apiUrl))
                .post(RequestBody.create(TEXT, body)).build();
        running.add(this);
        call = client.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(null, e.toString());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    // A non-2xx status reaches deliver with no text and a message such as "HTTP
                    // 500", so it ends in onFailure; the body is read here, off the main thread.
                    deliver(response.isSuccessful() ? response.body().string() : null, "HTTP " + response.code());
                } finally {
                    response.close();
                }
            }

            private void deliver(final String text, final String failure) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        XmlData data = null;
                        String msg = failure;
                        try {
                            if (text != null) {
                                data = new XmlParser().parseString(MessageCodec.decodeResponse(text));
                            }
                        } catch (Exception e) {
                            msg = e.toString();
                        }
                        // Cleanup runs before the cancel check, so a cancelled task still releases
                        // its key and leaves the running set.
                        MessageCodec.pendingKeys.remove(key);
                        running.remove(HttpTask.this);
                        // A cancelled task or request gets no handler call and no
                        // showLoading(false).
                        if (cancelled || request.isCancelled()) {
                            return;
                        }
                        TelvaRo.logDebug("应答报文===>>>" + text);
                        // No data means a network error, an HTTP error or a failed decode or
                        // parse, and msg carries that failure's text.
                        if (data == null) {
                            handler.onFailure(msg);
                        } else if (SUCCESS.equals(data.getRespCode())) {
                            handler.onSuccess(data);
                        } else {
                            handler.onError(data);
                        }
                        request.showLoading(false);
                    }
                });
            }
        });
    }

    public void cancel() {
        // The flag stops delivery even when the response runnable is already queued on the main
        // thread at the time cancel runs.
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    /** 取消所有未完成的请求 */
    public void cancelAll() {
        // Works on the static set, so calling it on any instance cancels every task in flight.
        for (HttpTask task : new HashSet<HttpTask>(running)) {
            task.cancel();
        }
    }
}
