package com.ralrolix.calltapp.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * HTTP 线程
 * 通过线程调用 HTTP 请求，回调二次处理
 */
public class HttpThread implements Runnable {

    /**
     * HTTP 请求回调处理类
     */
    private Handler handler;

    /**
     * HTTP 请求方式
     */
    private HttpRequest.Method method;

    /**
     * 目标路径
     */
    private String url;

    /**
     * HTTP 请求参数
     */
    private Map<String, Object> params;

    /**
     * 通过 HTTP 请求参数实例化 HTTP 线程
     * @param handler HTTP 回调类
     * @param url HTTP 目标路径
     * @param method HTTP 请求方式
     * @param params HTTP 请求参数
     */
    public HttpThread(Handler handler, String url, HttpRequest.Method method, Map<String, Object> params) {
        this.handler = handler;
        this.url = url;
        this.method = method;
        this.params = params;
    }

    @Override
    public void run() {
        // The request blocks on network I/O, so this must run on a worker thread, not the main
        // thread.
        HttpRequest request = new HttpRequest();
        String json = request.request(url, method, params);
        if ( handler != null ) {
            Message message = handler.obtainMessage();
            // Holds the response string. A failed POST gives null; a GET always gives a JSON
            // object string.
            message.obj = json;
            handler.sendMessage(message);
        }
    }
}
