package com.fennorio.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: Unity's part (a host Activity in UnityPlayer.currentActivity, new EtceteraPlugin(), the
 * calls on the input given with -D) and, for a video, Android's part (the player Activity started
 * from playMovie's intent, its surface, the decoder's events) under Robolectric.
 * mvn -q test -Dtest=Example -Dimage=FILE, or -Dvideo=PATH [-Dsubtitle=NAME -Dscaling=0|1|2 -Dcontrols
 * -DcloseOnTouch -Dtouch -Drecreate -Dpause -Dsize=1280x720 -Dduration=4000 -DfontSize=30]
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class Example
{
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	static String lastPrinted = "";


	@Test
	public void run() throws Exception
	{
		Activity host = unityHost();
		EtceteraPlugin plugin = new EtceteraPlugin();

		String image = System.getProperty( "image" );
		if( image != null )
		{
			// scaleImageAtPath rewrites the file, so the calls work on a copy of yours
			File copy = new File( host.getFilesDir(), new File( image ).getName() );
			EtceteraPlugin.copyFile( new File( image ), copy );
			System.out.println( "getImageSizeAtPath: " + plugin.getImageSizeAtPath( copy.getPath() ) );
			plugin.scaleImageAtPath( copy.getPath(), 0.5f );
			System.out.println( "after scaleImageAtPath(0.5): " + plugin.getImageSizeAtPath( copy.getPath() ) );
			MediaProvider.register();
			System.out.println( "saveImageToGallery: " + plugin.saveImageToGallery( copy.getPath(), copy.getName() ) );
			plugin.photoAlbumItemChosen( copy.getPath() );
		}

		String video = System.getProperty( "video" );
		if( video != null )
		{
			if( new File( video ).isFile() )
			{
				// a local file plays from the app's cache folder, where a game puts a downloaded clip
				File cached = new File( host.getCacheDir(), new File( video ).getName() );
				EtceteraPlugin.copyFile( new File( video ), cached );
				video = cached.getPath();
			}
			int duration = Integer.getInteger( "duration", 4000 );
			String[] size = System.getProperty( "size", "1280x720" ).split( "x" );
			setUpDecoder( duration );
			plugin.playMovie( video, System.getProperty( "subtitle" ), 0, 0, Integer.getInteger( "fontSize", 30 ), 0xFF000000,
					Boolean.getBoolean( "controls" ), Integer.getInteger( "scaling", 1 ), Boolean.getBoolean( "closeOnTouch" ) );
			ActivityController<P31VideoPlayerActivity> controller = startPlayer( Integer.parseInt( size[0] ), Integer.parseInt( size[1] ) );
			System.out.println( "data source: " + source( player() ) );
			SurfaceView picture = surface( controller.get() );
			System.out.println( "picture: " + picture.getWidth() + "x" + picture.getHeight() + " in a window of "
					+ controller.get().getWindow().getDecorView().getWidth() + "x" + controller.get().getWindow().getDecorView().getHeight() );
			play( controller.get(), duration / 2 );
			if( Boolean.getBoolean( "touch" ) )
			{
				touch( controller.get() );
				System.out.println( "touched; player closed: " + controller.get().isFinishing() );
			}
			if( Boolean.getBoolean( "recreate" ) )
			{
				controller.recreate();
				decode( controller.get(), Integer.parseInt( size[0] ), Integer.parseInt( size[1] ) );
				System.out.println( "recreated; the new player starts at " + player().getCurrentPosition() + " ms" );
			}
			if( Boolean.getBoolean( "pause" ) )
			{
				controller.pause().stop().restart().resume();
				decode( controller.get(), Integer.parseInt( size[0] ), Integer.parseInt( size[1] ) );
				System.out.println( "screen off and on; the new player starts at " + player().getCurrentPosition() + " ms" );
			}
			play( controller.get(), duration - duration / 2 + 500 );
			System.out.println( "player closed: " + controller.get().isFinishing() );
		}

		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Unity" ) )
			System.out.println( "reached Unity: " + item.msg );
	}


	/** Unity's part: the Activity that the plugin works on. */
	static Activity unityHost()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity( Activity.class ).setup().get();
		return UnityPlayer.currentActivity;
	}


	/**
	 * The decoder's part: each data source plays for duration ms. A descriptor source is named by
	 * its file and offset.
	 */
	static void setUpDecoder( final int duration )
	{
		DataSource.setFileDescriptorTransform( ( fd, offset ) -> path( fd ) + "@" + offset );
		ShadowMediaPlayer.setMediaInfoProvider( dataSource -> new ShadowMediaPlayer.MediaInfo( duration, 0 ) );
		players.clear();
		ShadowMediaPlayer.setCreateListener( ( player, shadow ) -> players.add( player ) );
	}


	static String path( FileDescriptor fd )
	{
		try
		{
			return Files.readSymbolicLink( Paths.get( "/proc/self/fd/" + ReflectionHelpers.getField( fd, "fd" ) ) ).toString();
		}
		catch( Exception e )
		{
			return fd.toString();
		}
	}


	/** The player made last. */
	static MediaPlayer player()
	{
		return players.get( players.size() - 1 );
	}


	static String source( MediaPlayer player )
	{
		return ReflectionHelpers.getField( shadowOf( player ).getDataSource(), "dataSource" );
	}


	/** Android's part after playMovie: the Activity from its intent, its surface and the decoder's events. */
	static ActivityController<P31VideoPlayerActivity> startPlayer( int width, int height )
	{
		ActivityController<P31VideoPlayerActivity> controller = Robolectric.buildActivity( P31VideoPlayerActivity.class,
				shadowOf( UnityPlayer.currentActivity ).getNextStartedActivity() ).setup();
		decode( controller.get(), width, height );
		return controller;
	}


	static void decode( P31VideoPlayerActivity activity, int width, int height )
	{
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf( surface( activity ) ).getFakeSurfaceHolder();
		for( SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>( holder.getCallbacks() ) )
			callback.surfaceCreated( holder );
		shadowOf( Looper.getMainLooper() ).idle();
		MediaPlayer player = player();
		MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField( player, "mOnVideoSizeChangedListener" );
		if( listener != null )
			listener.onVideoSizeChanged( player, width, height );
		shadowOf( Looper.getMainLooper() ).idle();
	}


	static FrameLayout layout( Activity activity )
	{
		return (FrameLayout)( (ViewGroup)activity.findViewById( android.R.id.content ) ).getChildAt( 0 );
	}


	static SurfaceView surface( Activity activity )
	{
		return (SurfaceView)layout( activity ).getChildAt( 0 );
	}


	/**
	 * Lets ms pass on the looper's clock, which the player's position follows. Returns the subtitle
	 * text at the start, then each text in the order shown.
	 */
	static List<String> play( Activity activity, long ms )
	{
		TextView subtitle = (TextView)layout( activity ).getChildAt( 1 );
		List<String> shown = new ArrayList<String>();
		shown.add( subtitle.getText().toString() );
		long end = SystemClock.uptimeMillis() + ms;
		while( SystemClock.uptimeMillis() < end )
		{
			shadowOf( Looper.getMainLooper() ).idleFor( 50, TimeUnit.MILLISECONDS );
			String text = subtitle.getText().toString();
			if( !text.equals( shown.get( shown.size() - 1 ) ) )
				shown.add( text );
			if( !text.equals( lastPrinted ) )
				System.out.println( "subtitle: \"" + ( lastPrinted = text ) + "\"" );
		}
		return shown;
	}


	static void touch( Activity activity )
	{
		activity.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0 ) );
		shadowOf( Looper.getMainLooper() ).idle();
	}


	/**
	 * Stands in for the device's media provider, which Robolectric lacks: accepts each insert and
	 * keeps its values, and keeps the path of each file scanned.
	 */
	public static class MediaProvider extends ContentProvider
	{
		static ContentValues inserted;
		static String scanned;

		static void register()
		{
			ShadowContentResolver.registerProviderInternal( "media", Robolectric.setupContentProvider( MediaProvider.class, "media" ) );
		}

		@Override public boolean onCreate() { return true; }
		@Override public Bundle call( String method, String arg, Bundle extras ) { scanned = arg; return new Bundle(); }
		@Override public Uri insert( Uri uri, ContentValues values ) { inserted = values; return ContentUris.withAppendedId( uri, 1 ); }
		@Override public Cursor query( Uri uri, String[] projection, String selection, String[] args, String order ) { return null; }
		@Override public String getType( Uri uri ) { return null; }
		@Override public int delete( Uri uri, String selection, String[] args ) { return 0; }
		@Override public int update( Uri uri, ContentValues values, String selection, String[] args ) { return 0; }
	}
}
