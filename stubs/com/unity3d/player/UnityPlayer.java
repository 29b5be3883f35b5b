/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt: only what the plugin calls.
 * The host sets currentActivity, and each message to Unity is written to the log under "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;


	public static void UnitySendMessage( String gameObject, String method, String message )
	{
		Log.i( "Unity", gameObject + "." + method + "(" + message + ")" );
	}
}
