/*
 * Copies a fixed list of launcher databases and preference files between the app data directory
 * and backup folders on a pool thread, and reports results as toasts through a Handler. There are
 * two pairs of operations: user backup and restore using ruiBackup, and a one-time first backup
 * with its restore using firstRuiBackup. Backups write into a temporary folder first and replace
 * the real folder only when every copy succeeded. Restores copy the files back, delete originals
 * that have no saved copy, set a static flag and then exit through exit(). The command passed at
 * construction chooses which operation doCommand runs.
 */
package com.android.launcher3.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorletec.launcher.xiaohuo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Utility class for processing backup and restore: 1.
 * backup : the backed up files are copied to "/data/data/包名/ruiBackup" from
 * their origin paths 2. restore : if the backup dir exists, the launcher
 * restores the files from the backup dir to their origin paths
 * 
 */

public class BackupAndRestoreTools {

	private Context mContext;
	private String mCommand;

	private SharedPreferences sp;

	/**
	 * Nothing in this class sets these flags back to false; a successful restore or backup sets
	 * its flag to true.
	 */
	public static boolean dbFirstRestore = false;
	public static boolean dbRestore = false;
	
	public static boolean aboutRuiRefresh = false;

	/**
	 * These are message codes for handler. Each one maps to a toast, except DEFAULT_FINISH, which
	 * shows nothing.
	 */
	private final int NO_FILE = 0;
	private final int BACKUP_SUCCESS = 1;
	private final int BACKUP_FAILED = 2;
	private final int RESTORE_FAILED = 3;
	private final int RESTORE_FAILED_NOFILE = 4;
	private final int AKEYBACKUP_FAILED = 5;
	private final int AKEYRESTORE_FAILED = 6;
	private final int AKEYRESTORE_FAILED_NOFILE = 7;
	private final int DEFAULT_FINISH = 8;

	/**
	 * FileRunnable compares mCommand with equals against these four strings, so any other command
	 * string does nothing.
	 */
	private final String COMMAND_BACKUP = "backupDatabase";
	public final String COMMAND_RESTORE = "restroeDatabase";
	public static final String COMMAND_FIRST_BACKUP = "firstBackupDatabase";
	public static final String COMMAND_FIRST_RESTORE = "firstRestoreDatabase";

	private ArrayList<File> saveFiles;

	private String caller = null;

	private String rootPath = "/data/data/com.dorletec.launcher.xiaohuo/";

	/**
	 * new Handler() binds to the looper of the thread that constructs this object. Messages sent
	 * from the pool thread are therefore handled, and their toasts shown, on that thread, which
	 * must have a looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_FILE:
				Toast.makeText(mContext, mContext.getString(R.string.backup_first),
						Toast.LENGTH_LONG).show();
				break;

			case BACKUP_SUCCESS:
				Toast.makeText(mContext, mContext.getString(R.string.backup_success),
						Toast.LENGTH_LONG).show();
				break;

			case BACKUP_FAILED:
				Toast.makeText(mContext, mContext.getString(R.string.backup_failed),
						Toast.LENGTH_LONG).show();
				break;

			case RESTORE_FAILED:
				Toast.makeText(mContext, mContext.getString(R.string.restore_failed),
						Toast.LENGTH_LONG).show();
				break;

			case RESTORE_FAILED_NOFILE:
				Toast.makeText(mContext, mContext.getString(R.string.restore_failed_nofile),
						Toast.LENGTH_LONG).show();
				break;

			case AKEYBACKUP_FAILED:
				Toast.makeText(mContext, mContext.getString(R.string.a_key_restore_failed),
						Toast.LENGTH_LONG).show();
				break;

			case AKEYRESTORE_FAILED:
				Toast.makeText(mContext, mContext.getString(R.string.a_key_restore_failed),
						Toast.LENGTH_LONG).show();
				break;

			case AKEYRESTORE_FAILED_NOFILE:
				Toast.makeText(mContext,
						mContext.getString(R.string.a_key_restore_failed_nofile),
						Toast.LENGTH_LONG).show();
				break;

			case DEFAULT_FINISH:
				break;
			}
		}

	};

	// Without an explicit caller, the launcher is assumed to be the caller.
	public BackupAndRestoreTools(Context context, String command) {
		mContext = context;
		mCommand = command;
		caller = IntelligentLayout.CALLER_LAUNCHER;

		// This preferences file holds both the last backup timestamp and the First_backup flag.
		sp = context.getSharedPreferences("backup_time", Context.MODE_PRIVATE);

		saveFiles = new ArrayList<File>();

		File db_File = mContext.getDatabasePath(rootPath+"databases/launcher.db");
		File db_shm_File = mContext.getDatabasePath(rootPath+"databases/launcher.db-shm");
		File db_wal_File = mContext.getDatabasePath(rootPath+"databases/launcher.db-wal");
		File forecasts_db_File = mContext.getDatabasePath(rootPath+"databases/forecasts.db");
		File file_backUp_sharePre = new File(rootPath+"shared_prefs/backUp_WorkSpace_Name.xml");
		File file_appstorePre = new File(rootPath+"shared_prefs/appstore.xml");
		File file_themePre = new File(rootPath+"shared_prefs/RuiThemeChooseActivity.xml");

		// Backups and restores walk this list in order. SQLite's -shm and -wal companion files are
		// saved together with launcher.db.
		saveFiles.add(db_File);
		saveFiles.add(db_shm_File);
		saveFiles.add(db_wal_File);
		saveFiles.add(forecasts_db_File);
		saveFiles.add(file_backUp_sharePre);
		saveFiles.add(file_appstorePre);
		saveFiles.add(file_themePre);
	}

	// The caller decides how to exit after a successful restore:
	// finish the calling screen from RuiSettings, or exit the process otherwise.
	public BackupAndRestoreTools(Context context, String command, String caller) {
		this(context, command);
		this.caller = caller;
	}

	public void doCommand() {
		// This returns at once; the chosen operation runs later on the shared ThreadPool executor.
		ThreadPool.getInstance().executorService.execute(new FileRunnable());
	}

	private class FileRunnable implements Runnable {

		@Override
		public void run() {
			// command
			if (COMMAND_BACKUP.equals(mCommand)) {
				processBackUp();
			} else if (COMMAND_RESTORE.equals(mCommand)) {
				processRestore();
			}else if (COMMAND_FIRST_BACKUP.equals(mCommand)) {
				processFirstBackUp();
			}else if (COMMAND_FIRST_RESTORE.equals(mCommand)) {
				processAKeyRestore();
			}
		}
	}

	public void processBackUp() {

		boolean backupSuccess = true;

		// Copies go to the temporary folder first, so a failure partway through never touches the
		// existing ruiBackup contents.
		File exportTempDirs = new File(rootPath, "ruiBackUpTemp");
		File exportDirs = new File(rootPath, "ruiBackup");
		if (!exportDirs.exists()) {
			exportDirs.mkdirs();
		}
		if (!exportTempDirs.exists()) {
			exportTempDirs.mkdirs();
		}

		ArrayList<File> files = saveFiles;
		int size = files.size();
		for (int i = 0; i < size; i++) {
			File file = files.get(i);
			// Source files that do not exist are skipped without being counted as a failure.
			if (file.exists()) {
				File backup = new File(exportTempDirs, files.get(i).getName());
				try {
					backup.createNewFile();
					fileCopy(file, backup);
				} catch (Exception e) {
					e.printStackTrace();
					backupSuccess = false;
					deleteFolder(exportTempDirs);
					break;
				}
			}
		}
		if (backupSuccess) {
			try {
				// FolderCopy wipes ruiBackup before copying, so files from an older backup that
				// are missing from the temporary folder disappear.
				FolderCopy(exportTempDirs, exportDirs);
				deleteFolder(exportTempDirs);
				// The timestamp is written only after the folder copy succeeds, in the format
				// produced by getDate.
				sp.edit().putString("backup_time", getDate()).commit();
				aboutRuiRefresh = true;
				handler.sendEmptyMessage(BACKUP_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(BACKUP_FAILED);
			}
		} else {
			handler.sendEmptyMessage(BACKUP_FAILED);
		}

	}

	public void processRestore() {

		boolean restoreSuccess = true;
		File exportDirs = new File(rootPath, "ruiBackup");

		ArrayList<File> files = saveFiles;
		int size = files.size();

		// A restore requires the folder to exist and to list at least one entry. list() returns
		// null when the path is not a readable directory.
		if (!(exportDirs.exists() && exportDirs.list() != null && exportDirs
				.list().length != 0)) {
			handler.sendEmptyMessage(RESTORE_FAILED_NOFILE);
		} else {
			for (int i = 0; i < size; i++) {
				File file = files.get(i);
				File backup = new File(exportDirs, file.getName());
				if (backup.exists()) {
					try {
						fileCopy(backup, file);
					} catch (IOException e) {
						restoreSuccess = false;
						e.printStackTrace();
					}
				} else {
					// An original with no saved copy is deleted, so the data directory matches the
					// backup set rather than mixing in newer files.
					file.delete();
				}

			}
			if (restoreSuccess) {

				dbRestore = true;

				handler.sendEmptyMessage(DEFAULT_FINISH);

				// exit() runs only after every file was copied and dbRestore is set.
				exit();

			} else {
				handler.sendEmptyMessage(RESTORE_FAILED);
			}
		}

	}
	
	public void processFirstBackUp() {

		boolean backupSuccess = true;

		File firstBackUpDirs = new File(rootPath, "firstRuiBackup");
		File firstBackUpTempDirs = new File(rootPath, "firstRuiBackupTemp");

		if (!firstBackUpDirs.exists()) {
			firstBackUpDirs.mkdirs();
		}
		if (!firstBackUpTempDirs.exists()) {
			firstBackUpTempDirs.mkdirs();
		}

		ArrayList<File> files = saveFiles;
		int size = files.size();
		for (int i = 0; i < size; i++) {
			File file = files.get(i);
			if (file.exists()) {
				File backup = new File(firstBackUpTempDirs, files.get(i).getName());
				try {
					backup.createNewFile();
					fileCopy(file, backup);
				} catch (Exception e) {
					e.printStackTrace();
					backupSuccess = false;
					deleteFolder(firstBackUpTempDirs);
					break;
				}
			}
		}
		// The first backup sends no handler messages, so success and failure are both silent.
		if (backupSuccess) {
			try {
				FolderCopy(firstBackUpTempDirs, firstBackUpDirs);
				deleteFolder(firstBackUpTempDirs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void processAKeyRestore() {

		boolean aKeyRestoreSuccess = true;
		File firstBackUpDirs = new File(rootPath, "firstRuiBackup");

		ArrayList<File> files = saveFiles;
		int size = files.size();

		// This follows the same checks as processRestore, but reads from firstRuiBackup and
		// reports through the AKEY message codes.
		if (!(firstBackUpDirs.exists() && firstBackUpDirs.list() != null && firstBackUpDirs
				.list().length != 0)) {
			handler.sendEmptyMessage(AKEYRESTORE_FAILED_NOFILE);
		} else {
			for (int i = 0; i < size; i++) {
				File file = files.get(i);
				File backup = new File(firstBackUpDirs, file.getName());
				if (backup.exists()) {
					try {
						fileCopy(backup, file);
					} catch (IOException e) {
						aKeyRestoreSuccess = false;
						e.printStackTrace();
					}
				} else {
					file.delete();
				}

			}
			if (aKeyRestoreSuccess) {
				
				dbFirstRestore = true;

				handler.sendEmptyMessage(DEFAULT_FINISH);

				exit();

			} else {
				handler.sendEmptyMessage(AKEYRESTORE_FAILED);
			}
		}

	}

	/*
	 * tool methods ---->
	 */

	private void deleteFolder(File file) {
		// Children are deleted before their directory, because File.delete fails on a directory
		// that is not empty.
		if (file.exists()) { // 判断文件是否存在
			if (file.isDirectory()) { // 判断是否是文件夹
				File[] files = file.listFiles();
				int size = files.length;
				for (int i = 0; i < size; i++) {
					deleteFolder(files[i]); // 递归删除文件夹下所有的文件
				}
			}
			file.delete(); // 删除空文件夹
		}
	}

	private void FolderCopy(File from, File to) throws Exception {
		if (!from.exists()) {
			throw new Exception("Need to be copied file does not exist");
		}
		if (!from.isDirectory()) {
			if (!to.exists()) {
				to.createNewFile();
			}
			fileCopy(from, to);

		}
		// The target is wiped and recreated, so afterwards it holds exactly the entries copied
		// from the source.
		if (to.exists()) {
			deleteFolder(to);
		}
		to.mkdirs();

		String toPath = to.getAbsolutePath();
		File[] listFiles = from.listFiles();
		int size = listFiles.length;
		for (int i = 0; i < size; i++) {
			File fromFile = listFiles[i];
			String name = fromFile.getName();
			File toFile = new File(toPath, name);
			// Subdirectories are copied by recursion, each wiped and refilled in the same way.
			if (fromFile.isDirectory()) {
				FolderCopy(fromFile, toFile);
			} else {
				toFile.createNewFile();
				fileCopy(fromFile, toFile);
			}
		}

	}

	/**
	 * transferTo copies from position 0 for the input's full size. FileOutputStream truncates an
	 * existing target first, and the finally block closes both channels even when the copy throws.
	 */
	@SuppressWarnings("resource")
	private void fileCopy(File dbFile, File backup) throws IOException {
		FileChannel inChannel = new FileInputStream(dbFile).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(backup).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			throw e;
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	public String getDate() {

		Date curDate = new Date();

		// The timestamp uses local time in year-month-day order with a 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		String date = formatter.format(curDate);

		return date;
	}

	// Finishes the calling screen when called from RuiSettings, or exits the process when called from the launcher.
	private void exit() {
		// When the caller is RuiSettings, mContext must be a BackupAndRestore activity for these
		// casts. setResult(-1) is Activity.RESULT_OK.
		if (caller.equals(IntelligentLayout.CALLER_RUISETTINGS)) {
			Log.v("MidTag", "RuiSetings 启动");
			((BackupAndRestore) mContext).setResult(-1);
			((BackupAndRestore) mContext).finish();
		} else if (caller.equals(IntelligentLayout.CALLER_LAUNCHER)) {
			Log.v("MidTag", "Launcher 启动");
			// This ends the whole process right after the restored files are written.
			System.exit(0);
		}
	}

	public static void firstBackUp(Context c) {
		SharedPreferences spf = c.getSharedPreferences("backup_time",
				Context.MODE_PRIVATE);
		// The flag is written before the backup is started, so a first backup that fails or is
		// interrupted is not attempted again by later calls.
		boolean isFirstBackup = spf.getBoolean("First_backup", false);
		if (!isFirstBackup) {
			spf.edit().putBoolean("First_backup", true).commit();
			BackupAndRestoreTools backupAndRestoreTools = new BackupAndRestoreTools(c,
					COMMAND_FIRST_BACKUP);
			backupAndRestoreTools.doCommand();
		}
	}
}
