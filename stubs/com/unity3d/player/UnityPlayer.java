// Stand-in for the Unity engine's player (the engine host, which no registry serves). It holds the
// current activity and, in place of handing messages to a game object, prints each message and
// keeps it.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as "object.method(text)", in order. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + "(" + text + ")";
        messages.add(message);
        System.out.println("UnitySendMessage " + message);
    }
}
