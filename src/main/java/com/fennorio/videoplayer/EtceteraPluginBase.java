package com.fennorio.videoplayer;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class EtceteraPluginBase
{
	public static final String TAG = "Prime31";

	// the Unity game object that receives this plugin's messages
	private static final String MANAGER_NAME = "EtceteraManager";


	protected Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}


	/**
	 * Runs the runnable on the Activity's UI thread. An exception from it is logged, not thrown
	 * back into Unity.
	 */
	protected void runSafelyOnUiThread( final Runnable runnable )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				try
				{
					runnable.run();
				}
				catch( Exception e )
				{
					Log.e( TAG, "exception on the UI thread: " + e.getMessage() );
				}
			}
		});
	}


	protected void UnitySendMessage( String method, String param )
	{
		UnityPlayer.UnitySendMessage( MANAGER_NAME, method, param );
	}
}
