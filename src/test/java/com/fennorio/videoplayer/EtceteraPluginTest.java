/*
 * Checks EtceteraPlugin's calls one at a time under Robolectric: screen density, system UI flags,
 * the intent playMovie starts, image sizing and scaling, saving to the gallery, the album chooser
 * result and file copying. Each test gets a fresh host from Example.unityHost, which the plugin
 * finds through UnityPlayer.currentActivity, so setUp must run before any plugin call. Results
 * sent to Unity are read back from the log under the tag "Unity", one entry per message, as
 * gameObject.method(message).
 */
package com.fennorio.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.android.internal.os.BackgroundThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Bitmap encode and decode real pixels, which the image size and
 * scaling tests read back.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class EtceteraPluginTest
{
	private Activity host;
	private EtceteraPlugin plugin;


	@Before
	public void setUp()
	{
		host = Example.unityHost();
		plugin = new EtceteraPlugin();
	}


	/**
	 * Writes a blank ARGB_8888 bitmap of the given size as a PNG, always to photo.png in the files
	 * folder, so a second call overwrites the first.
	 */
	private File png( int width, int height ) throws Exception
	{
		File file = new File( host.getFilesDir(), "photo.png" );
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		return file;
	}


	/**
	 * Collects the text of each message sent to Unity, in the order sent.
	 */
	private List<String> unityMessages()
	{
		List<String> messages = new ArrayList<String>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Unity" ) )
			messages.add( item.msg );
		return messages;
	}


	@Test
	@Config( qualifiers = "hdpi" )
	public void screenDensityIsTruncated()
	{
		// An hdpi screen has a density of 1.5, so a result of 1 shows the fraction is dropped, not
		// rounded.
		assertEquals( 1, plugin.getScreenDensity() );
	}


	@Test
	public void lowProfileAndImmersiveModeSetTheDecorFlags()
	{
		View decor = host.getWindow().getDecorView();
		plugin.setSystemUiVisibilityToLowProfile( true );
		// Turning low profile off sets the flags to visible, which clears every flag, not only low
		// profile.
		assertEquals( View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility() );
		plugin.setSystemUiVisibilityToLowProfile( false );
		assertEquals( View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility() );

		// Mode 1 sets these three layout flags plus hide navigation, fullscreen and immersive
		// sticky; mode 2 leaves only the three layout flags.
		int layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		plugin.enableImmersiveMode( 1 );
		assertEquals( layout | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility() );
		plugin.enableImmersiveMode( 2 );
		assertEquals( layout, decor.getSystemUiVisibility() );
	}


	@Test
	public void playMovieStartsTheRegisteredPlayerWithTheExtras()
	{
		// Arguments in order: path, subtitle, main and patch expansion versions, font size, color,
		// show controls, scaling mode, close on touch; a null subtitle must leave the subtitle
		// extra out.
		plugin.playMovie( "intro.mp4", null, 3, 4, 20, 0xFF112233, true, 2, true );
		Intent intent = shadowOf( host ).getNextStartedActivity();
		assertNotNull( host.getPackageManager().resolveActivity( intent, 0 ) );
		assertEquals( P31VideoPlayerActivity.class.getName(), intent.getComponent().getClassName() );
		assertEquals( "intro.mp4", intent.getStringExtra( "path" ) );
		assertFalse( intent.hasExtra( "subtitle" ) );
		assertEquals( 3, intent.getIntExtra( "extensionVersion", 0 ) );
		assertEquals( 4, intent.getIntExtra( "patchExtensionVersion", 0 ) );
		assertEquals( 20, intent.getIntExtra( "fontSize", 0 ) );
		assertEquals( 0xFF112233, intent.getIntExtra( "color", 0 ) );
		assertEquals( 2, intent.getIntExtra( "scalingMode", 0 ) );
		assertTrue( intent.getBooleanExtra( "showControls", false ) );
		assertTrue( intent.getBooleanExtra( "closeOnTouch", false ) );
	}


	@Test
	public void scaleImageRewritesItAsJpegAtTheScaledSize() throws Exception
	{
		File image = png( 40, 30 );
		assertEquals( "40,30", plugin.getImageSizeAtPath( image.getPath() ) );
		// Halving 40x30 gives 20x15; the file is rewritten in place, and its first two bytes must
		// be the marker every JPEG file starts with, though it was a PNG.
		plugin.scaleImageAtPath( image.getPath(), 0.5f );
		assertEquals( "20,15", plugin.getImageSizeAtPath( image.getPath() ) );
		byte[] bytes = Files.readAllBytes( image.toPath() );
		assertEquals( (byte)0xFF, bytes[0] );
		assertEquals( (byte)0xD8, bytes[1] );
	}


	@Test
	public void undecodableImageHasNoSizeAndIsNotWritten() throws Exception
	{
		File text = new File( host.getFilesDir(), "notes.png" );
		Files.write( text.toPath(), "not an image".getBytes() );
		// Bytes that do not decode report a size of 0,0, and scaling must leave such a file byte
		// for byte as it was.
		assertEquals( "0,0", plugin.getImageSizeAtPath( text.getPath() ) );
		plugin.scaleImageAtPath( text.getPath(), 0.5f );
		assertArrayEquals( "not an image".getBytes(), Files.readAllBytes( text.toPath() ) );
	}


	@Test
	public void saveImageToGalleryInsertsAMediaRowOrFails() throws Exception
	{
		// Registers Example.MediaProvider under the "media" authority so the insert and the scan
		// are recorded in its static fields.
		Example.MediaProvider.register();
		File image = png( 4, 4 );
		assertTrue( plugin.saveImageToGallery( image.getPath(), "Sunset" ) );
		assertEquals( "Sunset", Example.MediaProvider.inserted.getAsString( MediaStore.Images.Media.TITLE ) );
		assertEquals( image.getPath(), Example.MediaProvider.inserted.getAsString( MediaStore.Images.Media.DATA ) );
		assertEquals( image.length(), (long)Example.MediaProvider.inserted.getAsLong( MediaStore.Images.Media.SIZE ) );
		// The bucket name is the image's folder name, files, from the host's files folder.
		assertEquals( "files", Example.MediaProvider.inserted.getAsString( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ) );

		// The scan runs on the background thread's looper, so that looper must be idled before the
		// scanned path, the file's canonical path, is set.
		shadowOf( BackgroundThread.get().getLooper() ).idle();
		assertEquals( image.getCanonicalPath(), Example.MediaProvider.scanned );
		// the scanner's connection to the media provider is closed once the scan is done
		assertFalse( ShadowCloseGuard.getErrors().toString().contains( "ContentProviderClient" ) );
		// A bare file name with no folder makes the save return false.
		assertFalse( plugin.saveImageToGallery( "photo.png", "No folder" ) );
	}


	@Test
	public void photoAlbumItemChosenCopiesToTheCacheOrCancels() throws Exception
	{
		File image = png( 4, 4 );
		// A chosen file is copied to image.jpg in the cache folder and that path is sent as
		// albumChooserSucceeded.
		plugin.photoAlbumItemChosen( image.getPath() );
		File cached = new File( host.getCacheDir(), "image.jpg" );
		assertArrayEquals( Files.readAllBytes( image.toPath() ), Files.readAllBytes( cached.toPath() ) );

		// A null path and a path to a missing file each send albumChooserCancelled instead.
		plugin.photoAlbumItemChosen( null );
		plugin.photoAlbumItemChosen( new File( host.getFilesDir(), "missing.png" ).getPath() );
		List<String> expected = new ArrayList<String>();
		expected.add( "EtceteraManager.albumChooserSucceeded(" + cached.getPath() + ")" );
		expected.add( "EtceteraManager.albumChooserCancelled()" );
		expected.add( "EtceteraManager.albumChooserCancelled()" );
		assertEquals( expected, unityMessages() );
	}


	@Test
	public void copyFileReplacesALongerDestination() throws Exception
	{
		File src = new File( host.getFilesDir(), "a" );
		File dest = new File( host.getFilesDir(), "b" );
		Files.write( src.toPath(), "new".getBytes() );
		Files.write( dest.toPath(), "much longer old content".getBytes() );
		// The destination must end exactly as long as the source, so the longer old content is
		// truncated, not just overwritten from the start.
		EtceteraPlugin.copyFile( src, dest );
		assertArrayEquals( "new".getBytes(), Files.readAllBytes( dest.toPath() ) );
	}
}
