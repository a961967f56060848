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
		File localFile = new File( targetPath );
		if ( !localFile.getParentFile().exists() )
			localFile.getParentFile().mkdirs();
		SQLiteDatabase dbFile = null;
		if ( localFile.exists() ) {
			dbFile = SQLiteDatabase.openOrCreateDatabase( targetPath, null );
			if ( dbFile != null && dbFile.getVersion() < 2 ) {
				dbFile.close();
				localFile.delete();
				dbFile = null;
			}
		}
		if (dbFile == null || !localFile.exists())
		{
			InputStream is = mContext.getResources().openRawResource(R.raw.cities);
			ForecastUtil.writeTo(is, localFile);
			dbFile = SQLiteDatabase.openOrCreateDatabase(targetPath,null);
			dbFile.setVersion(2);
		}
		return dbFile;
	}
}
