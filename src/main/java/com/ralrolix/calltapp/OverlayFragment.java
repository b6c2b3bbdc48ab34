/*
 * Shows a call prompt inside its host activity: either a ringing layout with accept and reject,
 * or, when built with the title "connected" and a callback, an in-call layout with mute, speaker
 * and hang-up. A single CountDownTimer field, newtimer, drives the elapsed-time label and also
 * acts as a timeout. Every path that replaces the timer cancels the old one first, so only one
 * timer ticks at a time. Each user action or timeout finishes the activity and reports an action
 * string such as "accept", "reject", "hangup", "close" or "noanswer" through XinGePush.notifyApp.
 * updateCallStatus lets the host push call-state changes in after the view exists.
 */
package com.ralrolix.calltapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolix.calltapp.utils.CallUtil;
import com.ralrolix.calltapp.xg.receiver.MessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class OverlayFragment extends Fragment {

    /**
     * Assigned in onCreateView, so updateCallStatus can only set text once the view has been
     * created.
     */
    private TextView textContent;
    private String title;
    private String content;
    private String customContent;
    private long startTime;
    /**
     * Set true only by the accept handler; the reject handler reads it to choose between reporting
     * "hangup" and "reject".
     */
    private boolean intalk = false;
    /**
     * The one live timer; every handler that replaces it cancels the previous instance first.
     */
    CountDownTimer newtimer;
    private boolean hasCallback;
    /**
     * Seconds shown on the timer label; each onTick adds one, regardless of which timer is
     * running.
     */
    private long countInSeconds = 0;

    @Override
    public void onDestroy() {
        // Cancelling here stops later ticks from writing to a destroyed view or finishing the
        // activity after it is gone.
        super.onDestroy();
        if (newtimer != null) {
            newtimer.cancel();
        }
    }

    public static OverlayFragment newInstance(boolean hasCallback, String title, String content, String customContent) {

        // Values are stored straight into fields rather than an arguments Bundle; onCreateView
        // reads them from these fields.
        OverlayFragment fragment = new OverlayFragment();
        fragment.title = title;
        fragment.content = content;
        fragment.customContent = customContent;
        fragment.hasCallback = hasCallback;
        return fragment;
    }

    public void updateCallStatus(int callState, String callStateMsg) {
        // The three ended states share one exit path: clear the global answered flag, stop the
        // timer, close the screen and report "hangup".
        if (callState == OverlayActivity.ADCallStateEnded || callState == OverlayActivity.ADCallStateEndedUnanswered || callState == OverlayActivity.ADCallStateEndedWithFailure) {
            MessageReceiver.ANSWERED_CALL = false;
            if (newtimer != null) {
                newtimer.cancel();
            }
            if (getActivity()!= null) {
                getActivity().finish();
            }
            XinGePush.notifyApp(title, content, customContent, "hangup");
        } else {
            // A null message falls back to a fixed word for connected, pending or connecting; any
            // other state keeps null, so the label is set to no text.
            if (callStateMsg == null) {
                if (callState == OverlayActivity.ADCallStateConnected)
                    callStateMsg = "connected";
                else if (callState == OverlayActivity.ADCallStatePending)
                    callStateMsg = "pending";
                else if (callState == OverlayActivity.ADCallStateConnecting)
                    callStateMsg = "connecting";
            }
            textContent.setText(callStateMsg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_overlay, container, false);

        final TextView accept = (TextView) view.findViewById(R.id.accept);
        TextView title = (TextView) view.findViewById(R.id.title);
        final TextView timer = (TextView) view.findViewById(R.id.timer);
        textContent = (TextView) view.findViewById(R.id.content);
        Button btnHangup = (Button) view.findViewById(R.id.hangup);
        Button close = (Button) view.findViewById(R.id.close);
        final View callinView = view.findViewById(R.id.callin);
        final TextView reject = (TextView) view.findViewById(R.id.reject);

        title.setText(this.title);

        // The comparison ignores case, so "Connected" also selects the in-call layout, but only
        // when hasCallback is true; otherwise the ringing layout is used.
        if("connected".equalsIgnoreCase(this.title) && hasCallback){
            final View intalkView = view.findViewById(R.id.intalk);
            final Button btnMute = (Button) view.findViewById(R.id.mute);
            final Button btnSpeaker = (Button) view.findViewById(R.id.speaker);

            callinView.setVisibility(View.GONE);
            accept.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
            intalkView.setVisibility(View.VISIBLE);
            btnHangup.setVisibility(View.VISIBLE);
            textContent.setVisibility(View.GONE);

            btnMute.setContentDescription(null);
            btnMute.setText(null);
            btnSpeaker.setContentDescription(null);
            btnSpeaker.setText(null);

            // The button icons start out matching the current microphone and speakerphone state.
            final AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
            if(audioManager.isMicrophoneMute()){
                btnMute.setBackgroundResource(R.drawable.mute);
            }else{
                btnMute.setBackgroundResource(R.drawable.unmute);
            }
            if(audioManager.isSpeakerphoneOn()){
                btnSpeaker.setBackgroundResource(R.drawable.speak_on);
            }else{
                btnSpeaker.setBackgroundResource(R.drawable.speak_off);
            }

            btnMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon switches to the state opposite the current one. The audio setting
                    // itself is never changed here; the click is only reported through notifyApp
                    // with action "mute".
                    if(!audioManager.isMicrophoneMute()){
                        btnMute.setBackgroundResource(R.drawable.mute);
                    }else{
                        btnMute.setBackgroundResource(R.drawable.unmute);
                    }
                    XinGePush.notifyApp("microphone", null, null, "mute");
                }
            });
            btnSpeaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern as mute: flip the icon from the current speakerphone state and
                    // report action "speaker" without touching AudioManager.
                    if(!audioManager.isSpeakerphoneOn()){
                        btnSpeaker.setBackgroundResource(R.drawable.speak_on);
                    }else{
                        btnSpeaker.setBackgroundResource(R.drawable.speak_off);
                    }
                    XinGePush.notifyApp("speaker", null, null, "speaker");
                }
            });

            //至多2h
            newtimer = new CountDownTimer(7200000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countInSeconds++;
                    // Elapsed time is written as hours:minutes:seconds with no zero padding; for
                    // example 3725 seconds gives 3725/3600=1, 3725/60%60=2 and 3725%60=5, so the
                    // label reads "1:2:5".
                    String str = (countInSeconds / 3600) + ":" + (countInSeconds / 60 % 60) + ":" + (countInSeconds % 60);
                    timer.setText(str);
                }

                @Override
                public void onFinish() {
                    // 7200000 ms is two hours; when it runs out, the in-call screen closes itself
                    // and reports "close".
                    if (getActivity()!= null) {
                        getActivity().finish();
                    }
                    if (newtimer != null) {
                        newtimer.cancel();
                    }
                    XinGePush.notifyApp(OverlayFragment.this.title, OverlayFragment.this.content, OverlayFragment.this.customContent, "close");
                }
            };
            newtimer.start();//进行倒数计时
        }else {

            //超过0.5min
            newtimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countInSeconds++;
                    String str = (countInSeconds / 3600) + ":" + (countInSeconds / 60 % 60) + ":" + (countInSeconds % 60);
                    timer.setText(str);
                }

                @Override
                public void onFinish() {
                    if (getActivity()!= null) {
                        getActivity().finish();
                    }
                    if (newtimer != null) {
                        newtimer.cancel();
                    }
                    XinGePush.notifyApp(OverlayFragment.this.title, OverlayFragment.this.content, OverlayFragment.this.customContent, "noanswer");
                }
            };
            newtimer.start();//进行倒数计时
        }

        // The content is only shown as text when it does not parse as a JSON object; JSON content,
        // which the reject handler reads for caller and callee details, is never displayed.
        if(content!=null && !content.isEmpty()){
            try{
                // 非JSON内容直接显示为文本
                new JSONObject(content);
            }catch (JSONException e){
                textContent.setText(content);
                e.printStackTrace();
            }

        }
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//接听
                // The shared flag on MessageReceiver is set on answer and cleared in
                // updateCallStatus when the call ends.
                MessageReceiver.ANSWERED_CALL = true;

                callinView.setVisibility(View.GONE);
                accept.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                btnHangup.setVisibility(View.VISIBLE);
                intalk = true;//已经在通话过程中（未挂断）

                if (newtimer != null) {
                    newtimer.cancel();//重置加计时
                }
                // 1000000000 ms is about 11.6 days, which makes this a practically open-ended
                // count-up; onFinish does nothing.
                newtimer = new CountDownTimer(1000000000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        countInSeconds++;
                        String str = (countInSeconds / 3600) + ":" + (countInSeconds / 60 % 60) + ":" + (countInSeconds % 60);
                        timer.setText(str);
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                // The counter may already hold up to 30 from the ringing timer, so it is reset so
                // that talk time starts at zero.
                countInSeconds = 0;
                newtimer.start();//进行正计时

                // With a callback the answer goes through callAction(true); without one it is
                // reported as an "accept" notification.
                if (OverlayFragment.this.hasCallback) {
                    XinGePush.callAction(true);
                } else {
                    XinGePush.notifyApp(OverlayFragment.this.title, OverlayFragment.this.content, OverlayFragment.this.customContent, "accept");
                }
                // If the screen is locked, the activity is not finished at once. Instead the
                // count-up is swapped for a two-second timer that shows a "closing" label, then
                // finishes the activity and reports "close".
                KeyguardManager km = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                //处于锁屏状态时为true
                if (km.inKeyguardRestrictedInputMode()) {
                    //关闭正计时
                    if (newtimer != null) {
                        newtimer.cancel();
                    }
                    //开始倒计时，一定时间后关闭子页面
                    newtimer = new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            //onTick是一个回调函数，参数是剩余时间
                            countInSeconds++;
                            String str ="closing "+ (countInSeconds / 3600) + ":" + (countInSeconds / 60 % 60) + ":" + (countInSeconds % 60);
                            timer.setText(str);
                        }

                        @Override
                        public void onFinish() {
                            //结束该页面
                            getActivity().finish();
                            Log.d("close dialog", "locked screen");
                            XinGePush.notifyApp(OverlayFragment.this.title, OverlayFragment.this.content, OverlayFragment.this.customContent, "close");
                        }
                    };
                    // Reset so the "closing" label counts from zero rather than carrying over the
                    // talk time.
                    countInSeconds = 0;

                    newtimer.start();//启动倒计时

                } else {
                    // When unlocked, the activity returns RESULT_OK with an "action" extra of
                    // "accept" and closes immediately.
                    Intent intent = new Intent();
                    intent.putExtra("action", "accept");

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//拒绝
                Intent intent = new Intent();
                intent.putExtra("action", "reject");
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
                if (newtimer != null) {
                    newtimer.cancel();
                }
                // When already in a call the press is reported as "hangup"; while ringing, a
                // callback gets callAction(false) and otherwise a "reject" notification is sent.
                if (intalk) {//已经在通话过程中
                    XinGePush.notifyApp(OverlayFragment.this.title, OverlayFragment.this.content, OverlayFragment.this.customContent, "hangup");
                } else {//未在通话（响铃未接中）
                    if (OverlayFragment.this.hasCallback) {
                        XinGePush.callAction(false);
                    } else {
                        XinGePush.notifyApp(OverlayFragment.this.title, OverlayFragment.this.content, OverlayFragment.this.customContent, "reject");
                    }
                }

                // The content is expected to be JSON with caller, callee and callId string fields.
                // A missing key or non-JSON content throws, and the exception is caught and logged
                // here.
                try{//调用拒绝接口

                    Log.d("OverlayFragment_reject", OverlayFragment.this.content);
                    if (OverlayFragment.this.content != null && !OverlayFragment.this.content.isEmpty()) {

                        JSONObject jsonObject = new JSONObject(OverlayFragment.this.content);
                        String caller = jsonObject.getString("caller");
                        String callee = jsonObject.getString("callee");
                        String callId = jsonObject.getString("callId");

                        // After the server-side reject, the callId is cached under
                        // "last_reject_call_id".
                        CallUtil.rejectCall(getActivity(), caller, callee, callId);
                        //此处记录一下缓存
                        XinGePush.putACache("last_reject_call_id", callId);
                    }
                }catch(Exception e){
                    Log.d("OverlayFragment","调用拒接电话接口失败");
                }
            }
        });
        btnHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//挂断
                // Hang-up returns the same RESULT_CANCELED result and "reject" action as the
                // reject button, but always reports "hangup".
                Intent intent = new Intent();
                intent.putExtra("action", "reject");
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
                if (newtimer != null) {
                    newtimer.cancel();
                }
                XinGePush.notifyApp(OverlayFragment.this.title, OverlayFragment.this.content, OverlayFragment.this.customContent, "hangup");
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//关闭
                // Close finishes without setting an activity result and reports "close".
                getActivity().finish();
                if (newtimer != null) {
                    newtimer.cancel();
                }
                XinGePush.notifyApp(OverlayFragment.this.title, OverlayFragment.this.content, OverlayFragment.this.customContent, "close");
            }
        });

        return view;
    }

}
