// Stand-in for Unity's player class (com.unity3d.player.UnityPlayer, from the Unity engine's classes.jar):
// the activity the game runs in, and UnitySendMessage, which here keeps each message instead of handing it to a GameObject.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, as {gameObject, method, message}, in order. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
    }
}
