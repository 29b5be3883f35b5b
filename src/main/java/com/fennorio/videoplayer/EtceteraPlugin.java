/*
 * Native helpers that change the activity's system UI flags, launch a video player activity, and
 * resize, measure, copy or register image files. UI changes and the player launch are posted
 * through runSafelyOnUiThread, so they take effect after the call returns. Saving to the gallery
 * inserts a MediaStore row and then drives the nested scanner class, whose setScanner and
 * onMediaScannerConnected may run in either order. A chosen album photo is copied into the app
 * cache under the shared file name, and the result is reported back by message name through
 * UnitySendMessage.
 */
package com.fennorio.videoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class EtceteraPlugin extends EtceteraPluginBase
{
	public boolean isAmazonAppStore = false;
	
	// these next properties are used for all native helpers that share the need for photo picking
	private String _desiredFileName = "image.jpg";
		
	public int getScreenDensity()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics( metrics );
		
		// The cast truncates fractional densities: 1.5 becomes 1 and 0.75 becomes 0.
		return (int)metrics.density;
	}
	
	
	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	public void setSystemUiVisibilityToLowProfile( final boolean setLowProfile )
	{
		runSafelyOnUiThread( new Runnable()
		{
			@SuppressLint("InlinedApi")
			public void run()
			{
				// ensure that View.setSystemUiVisibility really exists before calling it
				try
				{
					// getMethod throws NoSuchMethodException when the method is absent, and the
					// catch below turns that into a log line instead of a crash.
					Method method = View.class.getMethod( "setSystemUiVisibility", int.class );
					if( method != null )
					{
						// SYSTEM_UI_FLAG_VISIBLE clears every flag, so passing false also drops
						// any flags set earlier, including those set by enableImmersiveMode.
						if( setLowProfile )
							getActivity().getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE );
						else
							getActivity().getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
					}
				}
				catch( Exception e )
				{
					Log.i( EtceteraPlugin.TAG, "error locating setSystemUiVisibility. API not available on this Android OS version: " + e.getMessage() );
				}
			}
		});		
	}
	
	
	public void playMovie( final String path, final String subtitle, final int extensionVersion, final int patchExtensionVersion, final int fontSize, final int bgColor, final boolean showControls, final int scalingMode, final boolean closeOnTouch )
	{
		runSafelyOnUiThread( new Runnable()
		{
			public void run()
			{
				Bundle bundle = new Bundle();
				bundle.putString( "path", path );
				// With no subtitle the key is left out entirely, not stored as null.
				if( subtitle != null )
					bundle.putString( "subtitle", subtitle );
				bundle.putBoolean( "showControls", showControls );
				bundle.putInt( "color", bgColor );
				bundle.putInt( "scalingMode", scalingMode );
				bundle.putBoolean( "closeOnTouch", closeOnTouch );
				bundle.putInt( "extensionVersion", extensionVersion );
				bundle.putInt( "patchExtensionVersion", patchExtensionVersion );
				bundle.putInt( "fontSize", fontSize );
			
				Intent newIntent = new Intent( getActivity().getApplicationContext(), P31VideoPlayerActivity.class );
				newIntent.putExtras( bundle );
				getActivity().startActivity( newIntent );
			}
		});
	}
	
	
	/**
	 * turns immersive mode on/off. note that this currently requires support for SDK 19 (Android KitKat)
	 */
	public void enableImmersiveMode( final int shouldEnable )
	{
		// This check runs on the calling thread, so nothing is posted on older versions.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
		{
			Log.i( TAG, "bailing out. immersive mode is only supported on SDK 19 or above (KitKat)" );
			return;
		}
		
		runSafelyOnUiThread( new Runnable()
		{
			@SuppressLint("NewApi")
			public void run()
			{
				// The three layout flags are kept in both cases so the content stays laid out full
				// screen; disabling only drops the hide and sticky flags, which brings the bars
				// back without moving the content.
				int mode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				
				// Only exactly 1 enables; 0, 2 or -1 all disable.
				if( shouldEnable == 1 )
				{
					Log.i( TAG, "enabling immersive mode" );
					mode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}

				getActivity().getWindow().getDecorView().setSystemUiVisibility( mode );
			}
		});		
	}


	////// image helpers //////
	
	public class P31MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
	{
		private MediaScannerConnection _scanner;
		private File _file;
		/**
		 * Set once the connection callback has fired, so that a later setScanner knows it must
		 * start the scan itself.
		 */
		private boolean _scannerConnected;
		
		public P31MediaScanner( File f )
		{
			_file = f;
		}
		
		
		/**
		 * The scan starts from whichever of this method and onMediaScannerConnected runs second.
		 * In saveImageToGallery this method runs before connect, so the callback performs the
		 * scan.
		 */
		public void setScanner( MediaScannerConnection scanner )
		{
			Log.i( TAG, "scanner set" );
			_scanner = scanner;
			
			// if onMediaScannerConnected callback already fired we scan our file now
			if( _scannerConnected )
				_scanner.scanFile( _file.getAbsolutePath(), "image/png" );
		}
		
		
		@Override
		public void onMediaScannerConnected()
		{
			Log.i( TAG, "scanner connected" );
			if( _scanner != null )
				_scanner.scanFile( _file.getAbsolutePath(), "image/png" );
			
			_scannerConnected = true;
		}


		@Override
		public void onScanCompleted( String path, Uri uri )
		{
			Log.i( TAG, "scanner finished for file: " + path );
			// Disconnecting after the first completed scan means each instance registers a single
			// file.
			_scanner.disconnect();
		}		
	}
    
   
    
    public static void copyFile( File src, File dest ) throws IOException
    {
        if( !dest.exists() )
        {
            dest.createNewFile();
        }
 
        FileChannel source = null;
        FileChannel destination = null;
 
        try
        {
            source = new FileInputStream( src ).getChannel();
            destination = new FileOutputStream( dest ).getChannel();
            // FileOutputStream has already truncated an existing destination, so bytes from an
            // older, longer file do not survive the copy.
            destination.transferFrom( source, 0, source.size() );
        }
        finally
        {
            // Closing each channel also closes the stream it came from; the null checks cover a
            // constructor that threw.
            if( source != null )
            {
                source.close();
            }
            if( destination != null )
            {
                destination.close();
            }
        }
    }
	
	

	/*
	 * the following section is used for all native helpers that share the need for photo picking
	 */

	private void copyFileAtPath( String sourcePath, String destPath ) throws FileNotFoundException
	{
		File src = new File( sourcePath );
		File dest = new File( destPath );
		
		try
		{
			// An IOException is rethrown as FileNotFoundException without its message, so callers
			// handle a single exception type.
			copyFile( src, dest );
		}
		catch( IOException e )
		{
			Log.e( TAG, "failed to perform fallback copy of file: " + e.getMessage() );
			throw new FileNotFoundException();
		}
	}
	
	
    public void scaleImageAtPath( String sourcePath, float scale )
    {
		Bitmap bitmapOrg = BitmapFactory.decodeFile( sourcePath );
		
		if( bitmapOrg == null )
		{
			Log.e( TAG, "could not find image at path: " + sourcePath );
			return;
		}
 
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		Matrix matrix = new Matrix();
		// The factor applies to both axes: 0.5 turns an 800x600 image into 400x300.
		matrix.postScale( scale, scale );
 
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap( bitmapOrg, 0, 0, width, height, matrix, true );
		try
		{
		// The result overwrites the source path as JPEG at quality 70, whatever format the
		// original file had.
		FileOutputStream out = new FileOutputStream( sourcePath );
		resizedBitmap.compress( Bitmap.CompressFormat.JPEG, 70, out );
		out.close();
		}
		catch( IOException e )
		{
			Log.i( TAG, "error saving image to disk: " + e.getMessage() );
		}
		
		// Suggests a collection after both full bitmaps go out of scope.
		System.gc();
    }
    
    
    public String getImageSizeAtPath( String sourcePath )
    {
		// The whole image is decoded just to read its dimensions; a 640x480 file yields "640,480".
		Bitmap bitmapOrg = BitmapFactory.decodeFile( sourcePath );
		
		if( bitmapOrg == null )
		{
			Log.e( TAG, "could not find image at path: " + sourcePath );
			// A failed decode still returns a width,height pair.
			return "0,0";
		}
 
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		
		System.gc();
		return width + "," + height;
    }
    
    
	@SuppressLint("DefaultLocale")
	public boolean saveImageToGallery( String imagePath, String picName )
	{
		try
		{
			ContentValues newImage = new ContentValues();
			newImage.put( MediaStore.Images.Media.TITLE, picName );
			// Date.getTime gives milliseconds since the epoch, and the same kind of value goes
			// into all three date columns.
			newImage.put( MediaStore.Images.Media.DATE_ADDED, new Date().getTime() );
			newImage.put( MediaStore.Images.Media.DATE_TAKEN, new Date().getTime() );
			newImage.put( MediaStore.Images.Media.DATE_MODIFIED, new Date().getTime() );
			newImage.put( MediaStore.Images.Media.MIME_TYPE, "image/png" );
			
			File file = new File( imagePath );
			
			// the File object has the directory and file name so we can grab that for some more values required
			File dir = file.getParentFile();
			// BUCKET_ID is the hash of the lowercased directory path, so every image in one folder
			// lands in the same gallery bucket. A bare file name has no parent, so dir is null and
			// the exception below makes the method return false.
			String lowercaseDir = dir.toString().toLowerCase();
			String lowercaseDirName = dir.getName().toLowerCase();
			newImage.put( MediaStore.Images.Media.BUCKET_ID, lowercaseDir.hashCode() );
			newImage.put( MediaStore.Images.Media.BUCKET_DISPLAY_NAME, lowercaseDirName );
			
			// add in the size and the actual path data
			newImage.put( MediaStore.Images.Media.SIZE, file.length() );
			newImage.put( MediaStore.Images.Media.DATA, imagePath );
			
			ContentResolver cr = getActivity().getContentResolver();
			// The URI is only logged, so a null result from insert still ends in a true return.
			Uri imgUri = cr.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImage );
			
			// scan for the new image and once the scanner is ready add it to it
			P31MediaScanner msc = new P31MediaScanner( file );
			MediaScannerConnection scanner = new MediaScannerConnection( getActivity(), msc );
			// The scanner is stored before connect so that the connection callback can find it.
			msc.setScanner( scanner );
			scanner.connect();
			Log.i( TAG, " saved to gallery with uri: " + imgUri );
		}
		catch( Exception e )
		{
			Log.i( TAG, "saveImageToGallery failed: " + e.getMessage() );
			// Only failures before the scan starts reach this catch; the scan completes
			// asynchronously and does not affect the return value.
			return false;
		}

		return true;
	}

	

	public void photoAlbumItemChosen( String path )
	{
		// A null path means the picker was cancelled; the reply carries an empty payload.
		if( path == null )
		{
			UnitySendMessage( "albumChooserCancelled", "" );
			return;
		}
		
		Log.i( TAG, "photoAlbumItemChosen with path: " + path );
		
		// Copying into the app cache gives Unity a path the app owns, independent of where the
		// picked file lives.
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		String newPath = appCachePath + "/" + _desiredFileName;
		
		try
		{
			copyFileAtPath( path, newPath );
			UnitySendMessage( "albumChooserSucceeded", newPath );
		}
		catch( FileNotFoundException e )
		{
			// A failed copy is reported with the same message as a cancellation.
			Log.i( TAG, "file could not be found to resize it: " + path );
			UnitySendMessage( "albumChooserCancelled", "" );
		}
	}
	
}
