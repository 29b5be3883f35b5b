/*
 * Drives P31VideoPlayerActivity through the plugin: each test calls playMovie, then
 * Example.startPlayer builds the Activity from the started intent, creates its surface and reports
 * a video size. setUp makes every data source last 2000 ms and records each player made, so
 * Example.player() is the latest one. Time moves on the main looper's clock, which player
 * positions follow, so cue changes, completion and seeks are checked in simulated milliseconds.
 * Expansion files are written as zip archives into the obb folder.
 */
package com.fennorio.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith( RobolectricTestRunner.class )
public class P31VideoPlayerActivityTest
{
	private Activity host;
	private EtceteraPlugin plugin;


	@Before
	public void setUp()
	{
		host = Example.unityHost();
		plugin = new EtceteraPlugin();
		Example.setUpDecoder( 2000 );
	}


	/**
	 * Passes main expansion version 3 and patch version 4, font size 20 and a blue background,
	 * then starts the player with a video of width by height.
	 */
	private ActivityController<P31VideoPlayerActivity> play( String path, String subtitle, boolean controls, int scaling, boolean closeOnTouch, int width, int height )
	{
		plugin.playMovie( path, subtitle, 3, 4, 20, Color.BLUE, controls, scaling, closeOnTouch );
		return Example.startPlayer( width, height );
	}


	/**
	 * No controls, scaling mode 1, no close on touch and a 1280x720 video.
	 */
	private ActivityController<P31VideoPlayerActivity> play( String path, String subtitle )
	{
		return play( path, subtitle, false, 1, false, 1280, 720 );
	}


	/**
	 * Where the entry's bytes begin in the archive; a descriptor source is named file@offset, so
	 * expected sources are built from this.
	 */
	private static long offset( File zip, String entry ) throws Exception
	{
		try( ZipFile file = ZipFile.builder().setFile( zip ).get() )
		{
			return file.getEntry( entry ).getDataOffset();
		}
	}


	/** Writes an expansion file of stored entries, given as name and content pairs. */
	private File obb( String kind, int version, String... entries ) throws Exception
	{
		ShadowEnvironment.addExternalDir( "sdcard" );
		// The name kind.version.package.obb is the one APKExpansionSupport looks for in the obb
		// folder.
		File file = new File( host.getObbDir(), kind + "." + version + "." + host.getPackageName() + ".obb" );
		try( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( file ) ) )
		{
			for( int i = 0; i < entries.length; i += 2 )
			{
				byte[] bytes = entries[i + 1].getBytes( "UTF-8" );
				ZipEntry entry = new ZipEntry( entries[i] );
				CRC32 crc = new CRC32();
				crc.update( bytes );
				// Entries are stored, not compressed, because ZipResourceFile gives no descriptor
				// for a compressed entry; a stored entry needs its size and CRC set before
				// putNextEntry.
				entry.setMethod( ZipEntry.STORED );
				entry.setSize( bytes.length );
				entry.setCrc( crc.getValue() );
				out.putNextEntry( entry );
				out.write( bytes );
			}
		}
		return file;
	}


	@Test
	public void playsFromAUrlTheCacheFolderAndTheAssets() throws Exception
	{
		// A URL is handed to the player unchanged.
		play( "https://localhost/clip.mp4", null );
		assertEquals( "https://localhost/clip.mp4", Example.source( Example.player() ) );
		assertTrue( Example.player().isPlaying() );

		File cached = new File( host.getCacheDir(), "clip.mp4" );
		EtceteraPlugin.copyFile( new File( "src/test/assets/intro.mp4" ), cached );
		// A file in the cache folder is opened as a descriptor from offset 0.
		play( cached.getPath(), null );
		assertEquals( cached.getPath() + "@0", Example.source( Example.player() ) );

		// A bare name is read from the app's assets, so the source is the APK itself at that
		// entry's offset.
		play( "intro.mp4", null );
		File apk = new File( "target/test-app.apk" ).getAbsoluteFile();
		assertEquals( apk + "@" + offset( apk, "assets/intro.mp4" ), Example.source( Example.player() ) );
		assertTrue( Example.player().isPlaying() );
	}


	@Test
	public void scalingModesSizeThePictureInThe320x470Window()
	{
		// The window is 320x470. Mode 0 keeps the video's size; mode 1 fits it inside keeping its
		// shape: 1280x720 is bound by width, 320 x 720/1280 = 180, while 200x400 is bound by
		// height, 470 x 200/400 = 235; mode 2 fills the window.
		int[][] cases = {
			// scaling mode, video width and height, expected picture width and height
			{ 0, 1280, 720, 1280, 720 },
			{ 1, 1280, 720, 320, 180 },
			{ 1, 200, 400, 235, 470 },
			{ 2, 1280, 720, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT },
		};
		for( int[] c : cases )
		{
			P31VideoPlayerActivity activity = play( "intro.mp4", null, false, c[0], false, c[1], c[2] ).get();
			ViewGroup.LayoutParams params = Example.surface( activity ).getLayoutParams();
			assertEquals( Arrays.toString( c ), c[3] + "x" + c[4], params.width + "x" + params.height );
			// The color argument of playMovie becomes the layout's background in every mode.
			assertEquals( Color.BLUE, ( (ColorDrawable)Example.layout( activity ).getBackground() ).getColor() );
		}
	}


	@Test
	public void controlsDriveThePlayerThroughTheActivity()
	{
		P31VideoPlayerActivity activity = play( "intro.mp4", null, true, 1, true, 1280, 720 ).get();
		MediaController controller = ReflectionHelpers.getField( activity, "_mediaController" );
		// Clicking the controller's own pause button must reach the player through the Activity.
		controller.findViewById( Resources.getSystem().getIdentifier( "pause", "id", "android" ) ).performClick();
		assertFalse( Example.player().isPlaying() );
		activity.seekTo( 1500 );
		shadowOf( Looper.getMainLooper() ).idle();
		// The seek lands exactly, and the duration is the 2000 ms set in setUp.
		assertEquals( 1500, activity.getCurrentPosition() );
		assertEquals( 2000, activity.getDuration() );
		activity.start();
		shadowOf( Looper.getMainLooper() ).idleFor( 1, TimeUnit.SECONDS );
		// With controls on, a touch does not close the player even though close on touch is set.
		Example.touch( activity );
		assertFalse( activity.isFinishing() );
	}


	@Test
	public void withoutControlsClosesOnCompletionAndOnTouchOnlyWithCloseOnTouch()
	{
		P31VideoPlayerActivity activity = play( "intro.mp4", null ).get();
		// Without close on touch a touch leaves the player open; once the full 2000 ms has played,
		// completion closes it.
		Example.touch( activity );
		assertFalse( activity.isFinishing() );
		shadowOf( Looper.getMainLooper() ).idleFor( 2, TimeUnit.SECONDS );
		assertTrue( activity.isFinishing() );

		activity = play( "intro.mp4", null, false, 1, true, 1280, 720 ).get();
		Example.touch( activity );
		// With close on touch and no controls, a single touch closes it.
		assertTrue( activity.isFinishing() );
	}


	@Test
	public void subtitlesShowEachCueWhileThePlayerIsWithinIt() throws Exception
	{
		// A 5000 ms source, so playback runs on past the cues checked below.
		Example.setUpDecoder( 5000 );
		P31VideoPlayerActivity activity = play( "intro.mp4", "intro.srt", true, 1, false, 1280, 720 ).get();
		TextView text = (TextView)Example.layout( activity ).getChildAt( 1 );
		// The text size equals the fontSize passed; the text is white and pinned to the bottom of
		// the layout.
		assertEquals( 20f, text.getTextSize(), 0f );
		assertEquals( Color.WHITE, text.getCurrentTextColor() );
		assertEquals( Gravity.BOTTOM, ( (android.widget.FrameLayout.LayoutParams)text.getLayoutParams() ).gravity );
		assertEquals( Arrays.asList( "Hello world" ), Example.play( activity, 1000 ) );
		// paused from the controls, the player holds its cue
		activity.pause();
		// After 1000 ms the first cue shows; while paused, 2000 more ms pass without the text
		// changing.
		assertEquals( Arrays.asList( "Hello world" ), Example.play( activity, 2000 ) );
		activity.start();
		// Resumed, the text clears when the first cue ends, shows the second, then clears again.
		assertEquals( Arrays.asList( "Hello world", "", "Bye", "" ), Example.play( activity, 2300 ) );
	}


	@Test
	public void aMalformedTimeStampLoadsNoSubtitlesAndTheVideoPlays() throws Exception
	{
		P31VideoPlayerActivity activity = play( "intro.mp4", "bad.srt" ).get();
		// The subtitle view stays blank throughout, yet the player keeps playing.
		assertEquals( Arrays.asList( "" ), Example.play( activity, 300 ) );
		assertTrue( Example.player().isPlaying() );
	}


	@Test
	public void positionIsKeptAcrossRecreationAndThePlayerReleasedOnPause() throws Exception
	{
		ActivityController<P31VideoPlayerActivity> controller = play( "intro.mp4", null, true, 1, false, 1280, 720 );
		shadowOf( Looper.getMainLooper() ).idleFor( 1200, TimeUnit.MILLISECONDS );
		// a touch shows the controller, whose progress bar reads the position
		Example.touch( controller.get() );
		MediaPlayer first = Example.player();
		int position = first.getCurrentPosition();
		controller.recreate();
		// Recreation ends the old player, and the new one, once given its surface and size,
		// resumes at the position read before.
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( first ).getState() );
		Example.decode( controller.get(), 1280, 720 );
		assertEquals( position, Example.player().getCurrentPosition() );

		// Pausing the Activity releases its player too.
		controller.pause();
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( Example.player() ).getState() );
	}


	@Test
	public void playsVideoAndSubtitlesFromTheMainExpansionFileAgainAfterTheScreenWasOff() throws Exception
	{
		File main = obb( "main", 3, "assets/clip.mp4", "video bytes", "assets/clip.srt", "1\n00:00:00,000 --> 00:00:01,000\nFrom main\n" );
		// Main version 3 and patch version 0, so only the main file is opened.
		plugin.playMovie( "clip.mp4", "clip.srt", 3, 0, 20, Color.BLACK, false, 1, false );
		ActivityController<P31VideoPlayerActivity> controller = Example.startPlayer( 1280, 720 );
		String source = main.getCanonicalPath() + "@" + offset( main, "assets/clip.mp4" );
		assertEquals( source, Example.source( Example.player() ) );
		// The cue runs from 0 to 1000 ms, so within 1500 ms it shows, then clears.
		assertEquals( Arrays.asList( "From main", "" ), Example.play( controller.get(), 1500 ) );

		// After the screen goes off and on, the new player reads the same entry at the same
		// offset, and the first cue shows again within 100 ms.
		controller.pause().stop().restart().resume();
		Example.decode( controller.get(), 1280, 720 );
		assertEquals( source, Example.source( Example.player() ) );
		assertEquals( Arrays.asList( "From main" ), Example.play( controller.get(), 100 ) );
	}


	@Test
	public void aPatchEntryStandsOverMainAndNoExpansionFileShowsNothing() throws Exception
	{
		// With no expansion file present, the subtitle view stays blank.
		P31VideoPlayerActivity activity = play( "clip.mp4", "clip.srt" ).get();
		assertEquals( Arrays.asList( "" ), Example.play( activity, 100 ) );

		obb( "main", 3, "assets/clip.mp4", "video bytes", "assets/clip.srt", "1\n00:00:00,000 --> 00:00:05,000\nFrom main\n" );
		// The patch file's clip.srt is found before main's, so its cue is the one shown.
		obb( "patch", 4, "assets/clip.srt", "1\n00:00:00,000 --> 00:00:05,000\nFrom patch\n" );
		activity = play( "clip.mp4", "clip.srt" ).get();
		assertEquals( "From patch", Example.play( activity, 100 ).get( 0 ) );
	}
}
