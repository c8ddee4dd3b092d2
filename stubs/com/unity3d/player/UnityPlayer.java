/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): it holds the current
 * activity and prints each message sent to the game, as the game would receive it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
