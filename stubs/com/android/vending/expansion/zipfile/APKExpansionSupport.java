/*
 * Stand-in for Google's APK expansion zip library, which no registry serves: opens the expansion
 * files main.<version>.<package>.obb and patch.<version>.<package>.obb in the app's obb folder.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport
{
	/**
	 * A version of 0 means no such file. Returns null when neither file exists.
	 */
	public static ZipResourceFile getAPKExpansionZipFile( Context ctx, int mainVersion, int patchVersion ) throws IOException
	{
		ZipResourceFile zip = null;
		String[] kinds = { "main", "patch" };
		int[] versions = { mainVersion, patchVersion };
		for( int i = 0; i < kinds.length; i++ )
		{
			File file = new File( ctx.getObbDir(), kinds[i] + "." + versions[i] + "." + ctx.getPackageName() + ".obb" );
			if( versions[i] > 0 && file.isFile() )
			{
				if( zip == null )
					zip = new ZipResourceFile();
				zip.addPatchFile( file );
			}
		}
		return zip;
	}
}
