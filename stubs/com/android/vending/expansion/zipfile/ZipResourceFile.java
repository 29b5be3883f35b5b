/*
 * Stand-in for Google's APK expansion zip library, which no registry serves: reads entries of the
 * expansion files through commons-compress. An entry of a later (patch) file stands over the same
 * entry of an earlier (main) one.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.zip.ZipEntry;

public class ZipResourceFile
{
	private final LinkedList<File> _files = new LinkedList<File>();


	void addPatchFile( File file )
	{
		_files.addFirst( file );
	}


	/**
	 * The entry's bytes, inflated when compressed; null when no file holds it.
	 */
	public InputStream getInputStream( String assetPath ) throws IOException
	{
		for( File file : _files )
		{
			try( ZipFile zip = ZipFile.builder().setFile( file ).get() )
			{
				ZipArchiveEntry entry = zip.getEntry( assetPath );
				if( entry != null )
					return new ByteArrayInputStream( IOUtils.toByteArray( zip.getInputStream( entry ) ) );
			}
		}
		return null;
	}


	/**
	 * A descriptor over the expansion file at a stored entry's data; null when the entry is
	 * missing or compressed, as a media player cannot read it in place.
	 */
	public AssetFileDescriptor getAssetFileDescriptor( String assetPath ) throws IOException
	{
		for( File file : _files )
		{
			try( ZipFile zip = ZipFile.builder().setFile( file ).get() )
			{
				ZipArchiveEntry entry = zip.getEntry( assetPath );
				if( entry == null )
					continue;
				if( entry.getMethod() != ZipEntry.STORED )
					return null;
				ParcelFileDescriptor fd = ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY );
				return new AssetFileDescriptor( fd, entry.getDataOffset(), entry.getSize() );
			}
		}
		return null;
	}
}
