package com.ralrolix.calltapp;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.coloros.mcssdk.mode.AppMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.ralrolix.calltapp.utils.ACache;
import com.ralrolix.calltapp.xg.common.DBOpenHelper;
import com.ralrolix.calltapp.xg.receiver.HuaweiMessageReceiver;
import com.ralrolix.calltapp.xg.receiver.MeizuMessageReceiver;
import com.ralrolix.calltapp.xg.receiver.MessageReceiver;
import com.ralrolix.calltapp.xg.receiver.OppoMessageReceiver;
import com.ralrolix.calltapp.xg.receiver.XiaomiMessageReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.Collections;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each push SDK's receiver is called directly with the shapes that SDK delivers. The effects are
 * read back from the log, the telecom shadow, the database and broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startTheApp() {
        // MainActivity is started first, which has the ReactNativeHost build the React context
        // with every package's native modules.
        startMain(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * A ring push stamped now, so it counts as live, not missed. cpPushMessageId is a JSON number,
     * so ring(5) ends with "cpPushMessageId":5}.
     */
    private static String ring(int id) {
        return "{\"type\":\"ring\",\"caller\":\"1001\",\"callee\":\"1002\",\"callId\":\"c1\",\"currentTime\":\""
                + minutesAgo(0) + "\",\"cpPushMessageId\":" + id + "}";
    }

    /**
     * Joins all messages under the tag, one per line, so contains() can match any of them. It is
     * empty when nothing was logged.
     */
    private String loggedUnder(String tag) {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void xgTextMessageIsFedBackHandledAndReported() throws Exception {
        ACache.get(app).put("cpToken", "t1");
        // The text holds callee and callerNumber. The custom content is ring(5), whose id the
        // receive report carries.
        new MessageReceiver().onTextMessage(app, new XGPushTextMessage("{\"type\":\"ring\",\"callee\":\"1002\",\"callerNumber\":\"1001\"}", ring(5)));

        // Feedback runs back the other way: from the callee 1002 to the caller 1001.
        assertTrue(loggedUnder("CallUtilTag").contains("feedback: from=1002, to=1001"));
        assertEquals("1001", telecom().getOnlyIncomingCall().extras.getString("from"));
        awaitRequest("cs-api/push/receive?id=5&receiver=xinge");
    }

    @Test
    public void xgNotificationShownIsSavedAndTheOverlayTold() {
        new MessageReceiver().onNotifactionShowedResult(app, new XGPushShowedResult(9, "电话圈", "来电", 1, "MainActivity"));

        Cursor cursor = new DBOpenHelper(app).getReadableDatabase().query(DBOpenHelper.TABLE_NAME,
                new String[]{"msg_id", "title", "content"}, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(9, cursor.getLong(0));
        assertEquals("来电", cursor.getString(2));
        // get(0): the overlay broadcast must be the first broadcast recorded, so nothing earlier
        // may broadcast.
        assertEquals("com.ralrolix.calltapp.OverlayActivity", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void xgClickedAndClearedAreReported() throws Exception {
        // Action type 0 is reported as a click and 2 as a clear; the id comes from the custom
        // content.
        new MessageReceiver().onNotifactionClickedResult(app, new XGPushClickedResult(0, "{\"cpPushMessageId\":6}"));
        new MessageReceiver().onNotifactionClickedResult(app, new XGPushClickedResult(2, "{\"cpPushMessageId\":7}"));
        awaitRequest("cs-api/push/handle?id=6&type=click");
        awaitRequest("cs-api/push/handle?id=7&type=clear");
    }

    @Test
    public void xgRegisterAndTagResultsAreLogged() {
        MessageReceiver receiver = new MessageReceiver();
        receiver.onRegisterResult(app, 0, new XGPushRegisterResult("xg1", "other1"));
        // A nonzero code, here 20, is logged as a failure with the code, and the tokens may then
        // be null.
        receiver.onRegisterResult(app, 20, new XGPushRegisterResult(null, null));
        receiver.onSetTagResult(app, 0, "vip");
        receiver.onDeleteTagResult(app, 3, "vip");

        String log = loggedUnder(MessageReceiver.TAG);
        assertTrue(log.contains("xgToken: xg1; otherToken: other1"));
        assertTrue(log.contains("注册失败，错误码：20"));
        assertTrue(log.contains("\"vip\"设置成功"));
        assertTrue(log.contains("\"vip\"删除失败,错误码：3"));
    }

    @Test
    public void huaweiMessageIsHandledAndItsTokenSentToJs() throws Exception {
        HuaweiMessageReceiver receiver = new HuaweiMessageReceiver();
        // The ring JSON travels as a quoted string under content, so it has to be parsed out of a
        // string value.
        String message = "{\"content\":" + org.json.JSONObject.quote(ring(11)) + "}";
        receiver.onPushMsg(app, message.getBytes("utf-8"), new Bundle());
        assertEquals("1001", telecom().getOnlyIncomingCall().extras.getString("from"));
        awaitRequest("cs-api/push/receive?id=11&receiver=huawei");

        receiver.onToken(app, "hw-token", new Bundle());
        assertEquals("hw-token", ACache.get(app).getAsString("xin_ge_other_token"));
        assertTrue(lastJsEvent().endsWith("otherToken=hw-token}"));
    }

    @Test
    public void huaweiNotificationOpenedIsHandledAndReported() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("type", "ring");
        extras.putString("caller", "1301");
        extras.putString("currentTime", minutesAgo(0));
        extras.putString("cpPushMessageId", "912");
        new HuaweiMessageReceiver().onEvent(app, HuaweiMessageReceiver.Event.NOTIFICATION_OPENED, extras);
        assertEquals("1301", telecom().getOnlyIncomingCall().extras.getString("from"));
        awaitRequest("cs-api/push/handle?id=912&type=click");
    }

    @Test
    public void meizuArrivalsInTheirThreeShapes() throws Exception {
        MeizuMessageReceiver receiver = new MeizuMessageReceiver();
        // First shape: the ring JSON as content, with an empty custom content.
        receiver.onNotificationArrived(app, "电话圈", ring(12), "");
        assertEquals("1001", telecom().getOnlyIncomingCall().extras.getString("from"));
        awaitRequest("cs-api/push/receive?id=12&receiver=meizu");

        // Second shape: the JSON in custom content, with plain text as content. A notice is
        // reported too.
        receiver.onNotificationArrived(app, "电话圈", "新消息", "{\"type\":\"notice\",\"cpPushMessageId\":13}");
        awaitRequest("cs-api/push/receive?id=13&receiver=meizu");

        // a query string, URL-encoded: the decoded time is old, so the ring is a missed call
        receiver.onNotificationArrived(app, "电话圈", "新来电", "type=ring&caller=1001&cpPushMessageId=14&currentTime="
                + URLEncoder.encode(minutesAgo(3), "utf-8"));
        awaitRequest("cs-api/push/receive?id=14&receiver=meizu");
        // Only ring 12 placed a call; the three-minute-old ring did not, and shows as the one
        // notification instead.
        assertEquals(1, telecom().getAllIncomingCalls().size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void meizuClickAndDeleteAreReportedAndItsTokenSentToJs() throws Exception {
        MeizuMessageReceiver receiver = new MeizuMessageReceiver();
        // With empty custom content, the click id is read from content. The delete id comes from a
        // query string.
        receiver.onNotificationClicked(app, "电话圈", "{\"cpPushMessageId\":15}", "");
        receiver.onNotificationDeleted(app, "电话圈", "新消息", "cpPushMessageId=16");
        awaitRequest("cs-api/push/handle?id=15&type=click");
        awaitRequest("cs-api/push/handle?id=16&type=clear");

        receiver.onRegisterStatus(app, new RegisterStatus("mz-token"));
        assertTrue(lastJsEvent().endsWith("otherToken=mz-token}"));
    }

    @Test
    public void xiaomiMessagesAreHandledReportedAndItsTokenSentToJs() throws Exception {
        XiaomiMessageReceiver receiver = new XiaomiMessageReceiver();
        // The report takes 21 from the extras map, not the 0 inside the content.
        receiver.onReceivePassThroughMessage(app, new MiPushMessage("", ring(0), Collections.singletonMap("cpPushMessageId", "21")));
        assertEquals("1001", telecom().getOnlyIncomingCall().extras.getString("from"));
        awaitRequest("cs-api/push/receive?id=21&receiver=xiaomi");

        receiver.onNotificationMessageClicked(app, new MiPushMessage(null, null, Collections.singletonMap("cpPushMessageId", "22")));
        receiver.onNotificationMessageArrived(app, new MiPushMessage(null, null, Collections.singletonMap("cpPushMessageId", "23")));
        awaitRequest("cs-api/push/handle?id=22&type=click");
        awaitRequest("cs-api/push/receive?id=23&receiver=xiaomi");

        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage(Collections.singletonList("mi-token")));
        assertTrue(lastJsEvent().endsWith("otherToken=mi-token}"));
    }

    @Test
    public void oppoServiceLogsWhatItGets() {
        // setupService runs the service's create. The stub base processMessage does nothing, so
        // the log line comes from OppoMessageReceiver.
        Robolectric.setupService(OppoMessageReceiver.class).processMessage(app, new AppMessage("hello"));
        assertTrue(loggedUnder("OppoMessageReceiver_TAG").contains("processMessage: AppMessage AppMessage{content='hello'}"));
    }
}
