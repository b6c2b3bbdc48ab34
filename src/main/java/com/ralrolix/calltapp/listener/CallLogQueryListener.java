/*
 * Callback for a call-log query: the records as JSON objects, or a failure with no detail.
 */
package com.ralrolix.calltapp.listener;

import org.json.JSONObject;

import java.util.List;

/**
 * 通话记录查询回调
 */
public interface CallLogQueryListener {

    void onSuccess(List<JSONObject> callLogs);

    void onFail();
}
