// Stand-in for Unity's player view: no engine runs; what reaches it is recorded in calls and messages.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = "UnitySendMessage(" + gameObject + ", " + method + ", " + text + ")";
        // Only prints and records the message, where Unity delivers it to the named game object's
        // method.
        System.out.println(message);
        messages.add(message);
    }

    public void pause() {
        // Each lifecycle call is only recorded; no engine pauses, resumes or quits.
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void start() {
        calls.add("start");
    }

    public void stop() {
        calls.add("stop");
    }

    public void quit() {
        calls.add("quit");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        calls.add("configuration");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("focus " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        if (event instanceof KeyEvent) {
            calls.add("key " + ((KeyEvent) event).getKeyCode());
        } else {
            calls.add("touch " + ((MotionEvent) event).getActionMasked());
        }
        return true;
    }
}
