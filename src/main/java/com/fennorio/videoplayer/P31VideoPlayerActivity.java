/*
 * Plays one video full-screen in landscape and draws SRT subtitles over it in a text view pinned
 * to the bottom. The video can come from a URL, a file in the app's cache directory, a packaged
 * asset, or an APK expansion zip. onCreate reads the intent extras and loads the subtitles, and
 * surfaceCreated later calls playVideo, which prepares the player synchronously. Playback starts
 * only after both the prepared callback and a non-zero video-size callback have arrived; at that
 * point the surface is sized by the scaling mode. A UI-thread handler compares the head subtitle
 * with the player position every 200 ms until the static videoFinished flag is set. The activity
 * also serves as the MediaController's player control, and the position last read through
 * getCurrentPosition is handed to the next instance across a configuration change.
 */
package com.fennorio.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class P31VideoPlayerActivity extends Activity
	implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl
{
	private final static String TAG = "Prime31";

	/**
	 * The "scalingMode" extra is compared with these ordinals, so the declaration order is the
	 * mapping: 0 is NONE, 1 is ASPECT_FIT and 2 is FILL.
	 */
	private enum ScalingMode
	{
		NONE, ASPECT_FIT, FILL
	}

	/**
	 * Position in milliseconds. startVideoPlayback seeks to it once and then resets it to 0, and
	 * getCurrentPosition refreshes it during playback.
	 */
	private int _savedPositionBeforeRotation = 0;

	private MediaPlayer _mediaPlayer;
	private MediaController _mediaController;
	private String _path, _subtitleFile;

	private SurfaceView _preview;
	private SurfaceHolder _holder;
	private FrameLayout _layout;
	/**
	 * Both expansion versions go to APKExpansionSupport whenever an asset is missing from the APK;
	 * they default to 0 when the extras lack them.
	 */
	private int _mainExtensionVersion = 0;
	private int _patchExtensionVersion = 0;


	/**
	 * Playback is gated on the last two flags together. doCleanUp resets both, so each new player
	 * must report again before it starts.
	 */
	private boolean _showControls, _isVideoSizeKnown = false, _isVideoReadyToBePlayed = false;
	/**
	 * _scalingMode holds a ScalingMode ordinal, and _bufferedPercent keeps the last 0 to 100
	 * buffering value for the controller.
	 */
	private int _videoWidth, _videoHeight, _bufferedPercent, _scalingMode;
	private boolean _isRemoteVideo = false;
	private boolean _closeOnTouch = false;
	/**
	 * Static, so it is shared by every instance. When it is true, the subtitle poll stops
	 * re-posting. onCreate and LoadSubtitle clear it, and completion, close-on-touch, onPause and
	 * onDestroy set it.
	 */
	private static boolean videoFinished = false;
	


	/**
	 * One parsed cue, with start and end times in seconds from the start of the video.
	 */
	class SubtitleUnit {
		float startTime;
		float endTime;
		int subtitleNumber;
		int subtitleType;
		String subtitleText;
	}

	/**
	 * Used as a queue in file order: updateSubtitle shows the head cue and removes it once its end
	 * time has passed.
	 */
	private Vector< SubtitleUnit > subtitleVector;
	private final Handler handler = new Handler();
	private Vector<String> rawSRTLines;
	private int nRawSRTLines;
	private TextView subtitleTextView = null;
	
	/**
	 * These constants index typeStrs; LoadSubtitle currently assigns SPEECH to every cue.
	 */
	int SUBTITLE_TYPE_SPEECH = 0;	
	int SUBTITLE_TYPE_MUSIC = 1;
	int SUBTITLE_TYPE_STAGING = 2;
	int SUBTITLE_TYPE_ITALIC = 3;


	
	String typeStrs[] = { "SPEECH" , "MUSIC" , "STAGING" , "ITALIC" };

	/**
	 * Reads the subtitle file, first from the APK assets and, if that throws, from the expansion
	 * zip entry "assets/" plus the name. It turns every line containing "-->" into a cue. The
	 * timestamps are read at fixed character positions, so they must be zero-padded as
	 * HH:MM:SS,mmm. For example, "00:01:02,500 --> 00:01:04,000" yields a start of 0*3600 + 1*60 +
	 * 2 + 0.5 = 62.5 seconds and an end of 64.0 seconds.
	 */
	private void LoadSubtitle() {
		

		if (_subtitleFile != null) {
			videoFinished = false;
			Log.e ( TAG,"loading subtitle file:" + _subtitleFile );
			subtitleVector = new Vector<SubtitleUnit>();
			
			int lineNumberFrom;
			rawSRTLines = new Vector<String>();


			try {
			    
				InputStream instream = null;
			    try {
					instream = getAssets().open(_subtitleFile);
				} catch (Exception e) {
					Log.e ( TAG,"Going for the zip file:" + e.toString() );
					String zipSubtitleFile = "assets/" + _subtitleFile;
					ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getApplicationContext(), _mainExtensionVersion, _patchExtensionVersion);
					instream = expansionFile.getInputStream(zipSubtitleFile);
				} 
			    
			    if (instream != null) {
			    	Log.e ( TAG,"all good for file:" + _subtitleFile );
					// prepare the file for reading
					InputStreamReader inputreader = new InputStreamReader(instream, "UTF8");
					BufferedReader buffreader = new BufferedReader(inputreader);
					
					String line;
		
					// All lines are buffered first so the parser can look ahead by index to
					// collect a cue's text.
					while (( line = buffreader.readLine()) != null) {
						rawSRTLines.add(line);
					}
			    }
			    
				instream.close();
				
				nRawSRTLines = rawSRTLines.size();
				Log.e ( TAG,"lines loaded:" + nRawSRTLines  );

				
				if (nRawSRTLines > 0) {
					String prevLine = rawSRTLines.get(0);
		
					for (int i=1; i< nRawSRTLines; i++) {
						String currLine = rawSRTLines.get(i);
						
						int indexOfArrowChars = currLine.indexOf("-->");
						
						if (indexOfArrowChars > -1) {//match found
							int subtitleType = this.SUBTITLE_TYPE_SPEECH;
							String startString = currLine.substring(0,indexOfArrowChars);
							// The +4 skips "-->" and one following character; trim removes any
							// further whitespace.
							String endString = currLine.substring(indexOfArrowChars+4,currLine.length());
							
							//remove whitespace
							startString = startString.trim();
							endString = endString.trim();
														
							int sH = Integer.parseInt(startString.substring(0, 2));
							int sM = Integer.parseInt(startString.substring(3, 5));
							int sS = Integer.parseInt(startString.substring(6, 8));
							int sL = Integer.parseInt(startString.substring(9, 12));
							
							//this time is in seconds
							float startTimeInSeconds = (float) (sH * 60*60 + sM*60 + sS + sL/1000.0);
							
							int eH = Integer.parseInt(endString.substring(0, 2));
							int eM = Integer.parseInt(endString.substring(3, 5));
							int eS = Integer.parseInt(endString.substring(6, 8));
							int eL = Integer.parseInt(endString.substring(9, 12));
							
							//this time is in seconds
							float endTimeInSeconds = (float) (eH * 60*60 + eM*60 + eS + eL/1000.0);

							
							//Now that we got start and end, let's extract the subtitle and continue till the text is done
							String subtitle = "";
							lineNumberFrom = i;
							
							String futureLine = currLine;
							// Collects the text lines until the blank line that ends the block, or
							// until the last line of the file. The blank line is appended too, but
							// the later trim drops it, and lines are joined by spaces: "Hello",
							// "world", "" gives "Hello world".
							while ((lineNumberFrom < nRawSRTLines-1) && (futureLine.length() != 0))  {
								//advance the line index
								lineNumberFrom = lineNumberFrom +1;
								
								//read the next line
								futureLine = rawSRTLines.get(lineNumberFrom);
								
								subtitle = subtitle + futureLine + " ";
							}
							
							//remove whitespace
							subtitle = subtitle.trim();
							
							SubtitleUnit subtitleUnit = new SubtitleUnit();
							subtitleUnit.subtitleType = subtitleType;
							subtitleUnit.startTime = startTimeInSeconds;
							subtitleUnit.endTime = endTimeInSeconds;
							subtitleUnit.subtitleText = subtitle;
							
							//add to the subtitleVector
							subtitleVector.addElement(subtitleUnit);
		
						}
					}
					
				}
				
				Log.e ( TAG,"subtitles created:" + subtitleVector.size()  );

		        // The handler belongs to the UI thread that creates the activity, so updateSubtitle
		        // touches the TextView there. It polls every 200 ms until videoFinished is set; a
		        // reload drops any poll still pending.
		        handler.removeCallbacksAndMessages(null);

			    // The runnable re-posts itself every 200 ms, so there is a single repeating poll
			    // rather than a timer thread.
			    handler.post(new Runnable() {
			         @Override
			         public void run() {
			            
			             updateSubtitle();
			             
			             if (!videoFinished) {
			            	 handler.postDelayed(this, 200);
			             }
			         }
			   });
			    
			} catch (Exception e) {
				// A malformed timestamp that makes substring or parseInt throw ends the load here.
				// Cues added so far stay in subtitleVector, but no new poll is posted.
				Log.e ( TAG,"loading subtitle failed:" + e );
				return;
			}


					
		}

	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		// The theme must be set before super.onCreate for it to apply to the window.
		this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(icicle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		videoFinished = false;
		
		// if we have a saved state lets check it out
		Bundle returnData = (Bundle) getLastNonConfigurationInstance();
		// Non-null only when the previous instance returned its Bundle from
		// onRetainNonConfigurationInstance.
		if (returnData != null)
		{
			_savedPositionBeforeRotation = returnData.getInt("SAVED_POSITION");
			Log.i(TAG, "retrieved saved position: " + _savedPositionBeforeRotation);
		}

		_layout = new FrameLayout(this);
		_preview = new SurfaceView(this);
		_layout.addView(_preview);

		Bundle extras = this.getIntent().getExtras();

		// add text view for subtitle
		subtitleTextView = new TextView(this);
		subtitleTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// getExtras is used without a null check, so the intent must carry extras, including a
		// "path" string, which is read further down.
		_fontSize = extras.getInt("fontSize", 30);
		subtitleTextView.setTextSize(_fontSize);
		subtitleTextView.setGravity(Gravity.CENTER);
		subtitleTextView.setTextColor(Color.WHITE);
		subtitleTextView.setText("");
		_layout.addView(subtitleTextView);
		setContentView(_layout);
	
		_holder = _preview.getHolder();
		// Registering the callback defers player creation to surfaceCreated, because the player
		// needs a live surface for setDisplay.
		_holder.addCallback(this);
		// Push buffers are required for video on older Android versions; newer versions ignore
		// this setting.
		_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		_showControls = extras.getBoolean("showControls");
		if (!_showControls)
			_closeOnTouch = extras.getBoolean("closeOnTouch");
		
		_path = extras.getString("path");
		
		_mainExtensionVersion = extras.getInt("extensionVersion", 0);
		_patchExtensionVersion = extras.getInt("patchExtensionVersion", 0);
		
		// Any path starting with "http", including https, is handed to the player as a URL.
		_isRemoteVideo = _path.startsWith("http");
		_subtitleFile = extras.getString("subtitle");
		
		_layout.setBackgroundColor(extras.getInt("color"));
		// A missing extra reads as 0, which is NONE; a missing "color" reads as 0, which is fully
		// transparent.
		_scalingMode = extras.getInt("scalingMode");

		LoadSubtitle();
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop");

		// Releasing here means surfaceCreated will build a fresh player when the activity becomes
		// visible again.
		releaseMediaPlayer();
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Only the position survives; the player itself is rebuilt by the new instance.
		Bundle data = new Bundle();
		data.putInt("SAVED_POSITION", _savedPositionBeforeRotation);

		return data;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// force ourselves back to landscape mode
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}


	public void playVideo()
	{
		Log.e(TAG, "preparing to play video: " + _path);

		// Clearing the size and ready flags first makes the new player wait for its own callbacks
		// before it starts.
		doCleanUp();

		try
		{
			_mediaPlayer = new MediaPlayer();

			if (_isRemoteVideo)
			{
				_mediaPlayer.setDataSource(_path);
			}
			else
			{
				String cachesDir = getCacheDir().getAbsolutePath();
				
				// If it is located in the cache directory
				if (_path.contains(cachesDir))
				{
					Log.e(TAG, "playing video from caches through a FileInputStream");
					FileInputStream fis = new FileInputStream(_path);
					_mediaPlayer.setDataSource(fis.getFD());
					// setDataSource keeps its own reference to the descriptor, so the stream can
					// be closed right after the call.
					fis.close();
				}
				else
				{
					try {
						Log.e(TAG, "playing video from assets:" + _path);
						AssetFileDescriptor afd = getAssets().openFd(_path);
						_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
					} catch (Exception e) {
						Log.e ( TAG,"Going for the zip file:" + e.toString() );
						String zipPath = "assets/" + _path;
						try {
							ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getApplicationContext(), _mainExtensionVersion, _patchExtensionVersion);
							AssetFileDescriptor fd = expansionFile.getAssetFileDescriptor(zipPath);
							_mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
							fd.close();
						} catch (Exception ex) {
							// If both the asset and the expansion zip fail, the player has no data
							// source, and prepare below throws into the outer catch, so no
							// playback starts.
							Log.e ( TAG, ex.toString() );
						} 						
					} 

				}
			}

			_mediaPlayer.setDisplay(_holder);
			// prepare blocks the UI thread until the media is ready, which for remote video
			// includes network time.
			_mediaPlayer.prepare();
			_mediaPlayer.setOnBufferingUpdateListener(this);
			_mediaPlayer.setOnCompletionListener(this);
			_mediaPlayer.setOnPreparedListener(this);
			_mediaPlayer.setOnVideoSizeChangedListener(this);
			_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			if (_showControls)
			{
				_mediaController = new MediaController(this);
				// The controller drives playback through this activity's MediaPlayerControl
				// methods rather than the player directly.
				_mediaController.setMediaPlayer(this);
				_mediaController.setAnchorView(_preview);
				_mediaController.setEnabled(true);
				_mediaController.show();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "error: " + e.getMessage());
		}
	}


	public void stopAndReleaseVideoPlayer()
	{
		if (_mediaPlayer == null)
			return;

		if (_mediaPlayer.isPlaying())
			_mediaPlayer.stop();

		this.releaseMediaPlayer();
	}


	/**
	 * Resizes the preview only before the first start, while the player is not playing. FILL
	 * leaves the surface at its full-frame size. ASPECT_FIT example: a 1280x720 video (ratio
	 * 1.778) in an 800x480 window (ratio 1.667) gives 800x450. A 640x480 video (1.333) in the same
	 * window gives 640x480, with height filled. NONE uses the native size, and the result is
	 * centered.
	 */
	@SuppressWarnings("deprecation")
	private void adjustVideoSize()
	{
		if (_scalingMode != ScalingMode.FILL.ordinal())
		{
			if (_mediaPlayer != null && !_mediaPlayer.isPlaying())
			{
				// find out window size
				WindowManager winMan = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
				int winHeight = winMan.getDefaultDisplay().getHeight();
				int winWidth = winMan.getDefaultDisplay().getWidth();
				
				int width = 0, height = 0;
				if (_scalingMode == ScalingMode.ASPECT_FIT.ordinal())
				{
					// The divisions rely on non-zero dimensions, which onVideoSizeChanged
					// guarantees before the gate opens.
					float ratio = (float) _videoWidth / (float) _videoHeight;
					float winratio =  (float) winWidth / (float) winHeight;
					Log.i(TAG, "windows, ratio:" + ratio  + " winratio:" + winratio + " detected w/h:" +  winWidth + "/"  + winHeight);
					if(winratio <= ratio)
					{
						width = winWidth;
						height = (int) ((float) width * ((float) _videoHeight / (float) _videoWidth));
					}
					else
					{
						height = winHeight;
						width = (int) ((float) height * ratio);
					}
				}
				else if (_scalingMode == ScalingMode.NONE.ordinal())
				{
					width = _videoWidth;
					height = _videoHeight;
				}
				Log.i(TAG, "calculated video width: " + width + ", height: " + height);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
				_layout.updateViewLayout(_preview, layoutParams);
			}
		}
	}


	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
	{
		_bufferedPercent = percent;
	}


	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		Log.i(TAG, "onCompletion");
		// With controls shown, the activity stays open at the end so the user can replay.
		if (!_showControls)
		{
			Log.i(TAG, "video complete. releasing player and finishing");
			releaseMediaPlayer();
			videoFinished = true;
			finish();
		}
	}


	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		Log.v(TAG, "onVideoSizeChanged called");
		// Zero sizes are ignored, so the gate never opens with a zero-sized surface.
		if (width == 0 || height == 0)
		{
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		_isVideoSizeKnown = true;
		_videoWidth = width;
		_videoHeight = height;
		// Whichever of this callback and onPrepared arrives second starts playback. A later size
		// change during playback calls start again, and adjustVideoSize then does nothing because
		// the player is playing.
		if (_isVideoReadyToBePlayed && _isVideoSizeKnown)
		{
			this.adjustVideoSize();
			startVideoPlayback();
		}
	}


	public void onPrepared(MediaPlayer mediaPlayer)
	{
		Log.d(TAG, "onPrepared called");
		_isVideoReadyToBePlayed = true;
		if (_isVideoReadyToBePlayed && _isVideoSizeKnown)
		{
			this.adjustVideoSize();
			startVideoPlayback();
		}
	}


	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d(TAG, "surfaceChanged called");
	}


	/**
	 * Nothing happens here; the player is released in onPause, onStop and onDestroy.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d(TAG, "surfaceDestroyed called");
	}

	/**
	 * Only the head cue is examined, at most one cue is removed per call, and removed cues never
	 * return. A backward seek therefore cannot bring back earlier cues.
	 */
	public void updateSubtitle() {

		if (subtitleVector.size() > 0) {
			//compare with the subtitle
			// Elapsed time is the player's position, so cues follow pauses, seeks and buffering. For
			// example, a position of 12,345 ms gives 12.345 seconds.
			double timeLapsed = (_mediaPlayer == null ? 0 : _mediaPlayer.getCurrentPosition())/1000.0;
			
			SubtitleUnit currSU = subtitleVector.get(0);
			
			// Example: with a head cue of 62.5 to 64.0 seconds, a position of 63.0 shows its text,
			// and 64.1 clears the view and removes the cue.
			if (currSU.endTime <= timeLapsed) {

				this.subtitleTextView.setText("");
				subtitleVector.removeElementAt(0);
			}
			
			if (subtitleVector.size() > 0) {
				//check if we have to show the next element
				currSU = subtitleVector.get(0);
				String currentSubtitleText = this.subtitleTextView.getText().toString();
				String newText = currSU.subtitleText;
				// The equality check avoids resetting the same text on every 200 ms poll.
				if ((currentSubtitleText.compareTo(newText)!=0) && (currSU.startTime <= timeLapsed)) {
					this.subtitleTextView.setText(newText);
				}
			}
		}


	}
		
	
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(TAG, "surfaceCreated called");
		playVideo();
	}


	@Override
	protected void onPause()
	{
		// when another activity is in the foreground we will be in the paused state. lets release the player so it stops.
		super.onPause();
		releaseMediaPlayer();
		// The pending poll sees the flag on its next run and stops re-posting.
		videoFinished = true;
		doCleanUp();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// The player restarts when the surface comes back, so the subtitles are loaded again and
		// their polling, which onPause stopped, starts again.
		if (videoFinished)
			LoadSubtitle();
	}


	@Override
	protected void onDestroy()
	{
		// The flag is set before anything else so a poll already queued does not post again.
		videoFinished = true;
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();
	}


	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		// With a controller, touches toggle it. Without one, a touch closes the activity only when
		// closeOnTouch was requested and a player exists.
		if (_mediaController != null && _mediaPlayer != null)
			_mediaController.onTouchEvent(evt);
		else if (!_showControls && _mediaPlayer != null && _closeOnTouch)
		{
			Log.i(TAG, "screen touched and closeOnTouch is true. releasing player and finishing");
			releaseMediaPlayer();
			videoFinished = true;
			finish();
		}


		return super.onTouchEvent(evt);
	}


	/**
	 * Nulling the field makes the repeated calls from onPause, onStop and onDestroy, and the null
	 * checks in the control methods, see no player.
	 */
	private void releaseMediaPlayer() 
	{
		if (_mediaPlayer != null)
		{
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
	}


	private void doCleanUp()
	{
		_videoWidth = 0;
		_videoHeight = 0;
		_isVideoReadyToBePlayed = false;
		_isVideoSizeKnown = false;
	}


	/**
	 * setFixedSize sizes the surface buffer to the native video, and the layout set by
	 * adjustVideoSize scales it on screen.
	 */
	private void startVideoPlayback()
	{
		_holder.setFixedSize(_videoWidth, _videoHeight);

		// The restored position is used once; resetting it keeps later starts from seeking back to
		// it.
		if (_savedPositionBeforeRotation > 0)
		{
			_mediaPlayer.seekTo(_savedPositionBeforeRotation);
			_savedPositionBeforeRotation = 0;
		}

		_mediaPlayer.start();
	}


	/**
	 * Returning true lets the controller enable pause and both seek buttons.
	 */
	@Override
	public boolean canPause()
	{
		return true;
	}


	@Override
	public boolean canSeekBackward()
	{
		return true;
	}


	@Override
	public boolean canSeekForward()
	{
		return true;
	}


	@Override
	public int getBufferPercentage()
	{
		return _bufferedPercent;
	}


	@Override
	public int getCurrentPosition()
	{
		if (_mediaPlayer == null)
			return 0;
		// Reading the position also saves it, so the controller's polling keeps the value that
		// onRetainNonConfigurationInstance hands to the next instance. Before playback starts, a
		// restored position is kept until startVideoPlayback has sought to it.
		int position = _mediaPlayer.getCurrentPosition();
		if (_isVideoReadyToBePlayed && _isVideoSizeKnown)
			_savedPositionBeforeRotation = position;

		return position;
	}


	@Override
	public int getDuration()
	{
		if (_mediaPlayer == null)
			return 0;
		
		return _mediaPlayer.getDuration();
	}


	@Override
	public boolean isPlaying()
	{
		if (_mediaPlayer == null)
			return false;
		
		return _mediaPlayer.isPlaying();
	}


	@Override
	public void pause()
	{
		if (_mediaPlayer != null)
			_mediaPlayer.pause();
	}


	@Override
	public void seekTo(int pos)
	{
		if (_mediaPlayer != null)
			_mediaPlayer.seekTo(pos);
	}


	@Override
	public void start()
	{
		if (_mediaPlayer != null)
			_mediaPlayer.start();
	}


	@Override
	public int getAudioSessionId()
	{
		return 0;
	}


	/**
	 * Text size in scaled pixels, the unit setTextSize(float) uses; onCreate overwrites it from
	 * the "fontSize" extra, with 30 as the default.
	 */
	private int _fontSize=30;
}
