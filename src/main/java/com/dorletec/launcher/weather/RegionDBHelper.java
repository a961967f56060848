/*
 * Opens the bundled city database, copying it from the raw cities resource into the app's
 * databases folder on first use, or when the stored copy is below version 2. The constructor does
 * all this work, so getReadableDb is ready at once, and the caller must call close.
 */
package com.dorletec.launcher.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dorletec.launcher.xiaohuo.R;

import java.io.File;
import java.io.InputStream;

public class RegionDBHelper {
	private SQLiteDatabase mDb;
	private Context mContext;

	public RegionDBHelper(Context context) {
		this.mContext = context;
		this.mDb = importInitDB();
	}

	public SQLiteDatabase getReadableDb() {
		return mDb;
	}

	public void close() {
		if ( mDb != null )
			mDb.close();
	}

	private SQLiteDatabase importInitDB() {
		String dataPath = Environment.getDataDirectory().getPath();
		String packageName = mContext.getPackageName();
		String targetPath = dataPath + "/data/" + packageName + "/databases/cities.db";
		File targetFile = new File( targetPath );
		if ( !targetFile.getParentFile().exists() )
			targetFile.getParentFile().mkdirs();
		SQLiteDatabase dbFile = null;
		if ( targetFile.exists() ) {
			dbFile = SQLiteDatabase.openOrCreateDatabase( targetPath, null );
			// A copy below version 2 is closed and deleted, so the resource is copied again. The
			// fresh copy is stamped 2, so later opens keep it.
			if ( dbFile != null && dbFile.getVersion() < 2 ) {
				dbFile.close();
				targetFile.delete();
				dbFile = null;
			}
		}
		if (dbFile == null || !targetFile.exists())
		{
			InputStream is = mContext.getResources().openRawResource(R.raw.cities);
			ForecastUtil.writeTo(is, targetFile);
			dbFile = SQLiteDatabase.openOrCreateDatabase(targetPath,null);
			dbFile.setVersion(2);
		}
		return dbFile;
	}
}
