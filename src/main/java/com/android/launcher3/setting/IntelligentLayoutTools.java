/*
 * Backs up and restores a fixed set of launcher files, the launcher and forecasts databases with
 * the launcher database's shm and wal companions plus three preference XML files, between the
 * app's data directory and two backup folders: xiaoHuoBackup for manual backup and restore, and
 * firstXiaoHuoBackup for the one-time first backup and its one-key restore. Backups go to a temp
 * folder first and are copied over the saved folder only once every copy succeeds. doCommand runs
 * the step chosen by the command string on a shared thread pool, and results come back as Handler
 * messages that show toasts; static flags record that a restore happened.
 */
package com.android.launcher3.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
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

public class IntelligentLayoutTools {
	
	/**
	 * dbFirstRestore is set true only after a successful restore from the first backup, dbRestore
	 * after one from the manual backup, and aboutRuiRefresh after a successful manual backup;
	 * nothing in this class resets them.
	 */
	public static boolean dbFirstRestore = false;
	public static boolean dbRestore = false;
	public static boolean aboutRuiRefresh = false;
	
	public final static String COMMAND_CLASSIFIED_BACKUP="classifiedDatabase";

	public final static String COMMAND_CLASSIFIED_RESTORE="classifiedRestoreDatabase";
	
	/**
	 * Message codes sent to handler; each selects the toast shown in handleMessage.
	 */
	private final int NO_FILE=0;
	
	private final int BACKUP_SUCCESS=1;
	
	private final int BACKUP_FAILED=2;
	
	private final int RESTORE_FAILED=3;
	
	private final int RESTORE_FAILED_NOFILE=4;
	
	private final int AKEYBACKUP_FAILED=5;
	
	private final int AKEYRESTORE_FAILED=6;
	
	private final int AKEYRESTORE_FAILED_NOFILE=7;
	
	private final int DEFAULT_FINISH=8;
	
	/**
	 * Command strings matched in FileRunnable; IntelligentLayout passes these same literals, so a
	 * change here must be made there too.
	 */
	private final String COMMAND_BACKUP = "backupDatabase";
	
	public final String COMMAND_RESTORE = "restroeDatabase";
	
	private Context mContext;
	
	private SharedPreferences sp;
	
	private String mCommand;
	
	private ArrayList<File> saveFiles;

	private String caller = null;

	private String rootPath = "/data/data/com.dorletec.launcher.xiaohuo/";
	
	
	/**
	 * Builds the list of files that every backup and restore walks, in a fixed order; files that
	 * do not exist are skipped on backup. The caller defaults to CALLER_LAUNCHER, so a successful
	 * restore started through this constructor ends the process.
	 */
	public IntelligentLayoutTools(Context context,String command ){
		this.mContext=context;
		this.mCommand=command;
		this.caller = IntelligentLayout.CALLER_LAUNCHER;

		// The time of the last manual backup and the first-backup flag live in this separate
		// preference file.
		sp= mContext.getSharedPreferences("classified_backup_time",Context.MODE_PRIVATE);

		saveFiles = new ArrayList<File>();
		File db_File = mContext.getDatabasePath(rootPath+"databases/launcher.db");
		File db_shm_File = mContext.getDatabasePath(rootPath+"databases/launcher.db-shm");
		File db_wal_File = mContext.getDatabasePath(rootPath+"databases/launcher.db-wal");
		File forecasts_db_File = mContext.getDatabasePath(rootPath+"databases/forecasts.db");
		
		File file_backUp_sharePre = new File(rootPath+"shared_prefs/backUp_WorkSpace_Name.xml"); 
		File file_appstorePre = new File(rootPath+"shared_prefs/appstore.xml");
		File file_themePre = new File(rootPath+"shared_prefs/RuiThemeChooseActivity.xml");
		
		saveFiles.add(db_File);
		saveFiles.add(db_shm_File);
		saveFiles.add(db_wal_File);
		
		saveFiles.add(forecasts_db_File);
		saveFiles.add(file_backUp_sharePre);
		saveFiles.add(file_appstorePre);
		saveFiles.add(file_themePre);
		
	}

	/**
	 * Sets the caller that exit compares against after a successful restore; CALLER_RUISETTINGS
	 * requires the context to be an IntelligentLayout, because exit casts it.
	 */
	public IntelligentLayoutTools(Context context,String command, String caller ){
		this(context, command);
		this.caller = caller;
	}

	/**
	 * Runs the command asynchronously; an unknown command string does nothing.
	 */
	public void doCommand() {
		ThreadPool threadPool = ThreadPool.getInstance();
		threadPool.executorService.execute(new FileRunnable());
	}

	private  class FileRunnable implements Runnable{
		public void run() {
			if(COMMAND_BACKUP.equals(mCommand)){
				processBackUp();
			}else if(COMMAND_RESTORE.equals(mCommand)){
				processRestore();
			}else if(COMMAND_CLASSIFIED_BACKUP.equals(mCommand)){
				processFirstBackUp();
			}else if(COMMAND_CLASSIFIED_RESTORE.equals(mCommand)){
				processAKeyRestore();
			}
		}
	}
	
	/**
	 * Copies each existing listed file into a temp folder, and the first failure deletes the temp
	 * folder and stops, leaving xiaoHuoBackup untouched. Only when all copies succeed is the temp
	 * folder copied over xiaoHuoBackup, which FolderCopy empties first.
	 */
	public void processBackUp(){
		boolean isSuccess=true;
		File exportTempDirs=new File(rootPath,"xiaoHuoBackUpTemp");
		File exportDirs=new File(rootPath,"xiaoHuoBackup");
		if(!exportDirs.exists()){
			exportDirs.mkdirs();
		}
		if(!exportTempDirs.exists()){
			exportTempDirs.mkdirs();
		}
		
		ArrayList<File> file=saveFiles;
		int fileSize=file.size();
		for(int i=0;i<fileSize;i++){
			File dbFile=file.get(i);
			if(dbFile.exists()){
				File backup=new File(exportTempDirs,file.get(i).getName());
				try {
					backup.createNewFile();
					fileCopy(dbFile, backup);
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess=false;
					deleteFolder(exportTempDirs);
					break;
				}
			}
		}
		
		if(isSuccess){
			try {
				FolderCopy(exportTempDirs, exportDirs);
				deleteFolder(exportTempDirs);
				// Records when this backup finished, as text from getDate.
				sp.edit().putString("classified_backup_time", getDate()).commit();
				aboutRuiRefresh = true;
				handler.sendEmptyMessage(BACKUP_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(BACKUP_FAILED);
			}
		}else{
			handler.sendEmptyMessage(BACKUP_FAILED);
		}
		
	}
	
	/**
	 * For each listed file, the saved copy overwrites the live file and a live file with no saved
	 * copy is deleted, so the data directory ends up matching the backup set; for example, a wal
	 * file absent at backup time is removed. A copy failure is noted, but the loop still goes on
	 * with the remaining files.
	 */
	public void processRestore(){
		boolean isRestoreSuccess = true;
		File exportDirs = new File(rootPath,"xiaoHuoBackup");
		ArrayList<File> file = saveFiles;
		int fileSize = file.size();
		if(exportDirs.exists()){
			// An existing but empty backup folder is treated like a missing one.
			if(exportDirs.list()!=null && exportDirs.list().length!=0){
				File backup,dbFile;
				for (int i = 0; i < fileSize; i++) {
					dbFile = file.get(i);
					backup = new File(exportDirs,dbFile.getName());
					if(backup.exists()){
						try {
							fileCopy(backup, dbFile);
						} catch (IOException e) {
							isRestoreSuccess = false;
							e.printStackTrace();
						}
					}else{
						dbFile.delete();
					}
				}
				if(isRestoreSuccess){
					dbRestore = true;
					handler.sendEmptyMessage(DEFAULT_FINISH);
					// Runs after the success toast is queued; with the launcher as caller this
					// ends the process.
					exit();
				}else{
					handler.sendEmptyMessage(RESTORE_FAILED);
				}
			}else{
				handler.sendEmptyMessage(RESTORE_FAILED_NOFILE);
			}
		}else{
			handler.sendEmptyMessage(RESTORE_FAILED_NOFILE);
		}
	}
	
	/**
	 * Same temp-then-copy sequence as processBackUp, into firstXiaoHuoBackup, but it reports
	 * nothing and records no time.
	 */
	public void processFirstBackUp(){
		boolean isSuccess=true;
		File exportTempDirs=new File(rootPath,"firstXiaoHuoBackupTemp");
		File exportDirs=new File(rootPath,"firstXiaoHuoBackup");
		if(!exportDirs.exists()){
			exportDirs.mkdirs();
		}
		if(!exportTempDirs.exists()){
			exportTempDirs.mkdirs();
		}
		
		ArrayList<File> file=saveFiles;
		int fileSize=file.size();
		for(int i=0;i<fileSize;i++){
			File dbFile=file.get(i);
			if(dbFile.exists()){
				File backup=new File(exportTempDirs,file.get(i).getName());
				try {
					backup.createNewFile();
					fileCopy(dbFile, backup);
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess=false;
					deleteFolder(exportTempDirs);
					break;
				}
			}
		}
		
		if(isSuccess){
			try {
				FolderCopy(exportTempDirs, exportDirs);
				deleteFolder(exportTempDirs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same overwrite-or-delete restore as processRestore, reading firstXiaoHuoBackup and setting
	 * dbFirstRestore on success.
	 */
	public void processAKeyRestore(){
		boolean isRestoreSuccess = true;
		File exportDirs = new File(rootPath,"firstXiaoHuoBackup");
		ArrayList<File> file = saveFiles;
		int fileSize = file.size();
		if(exportDirs.exists()){
			if(exportDirs.list()!=null && exportDirs.list().length!=0){
				File backup,dbFile;
				for (int i = 0; i < fileSize; i++) {
					dbFile = file.get(i);
					backup = new File(exportDirs,dbFile.getName());
					if(backup.exists()){
						try {
							fileCopy(backup, dbFile);
						} catch (IOException e) {
							isRestoreSuccess = false;
							e.printStackTrace();
						}
					}else{
						dbFile.delete();
					}
				}
				if(isRestoreSuccess){
					dbFirstRestore = true;
					handler.sendEmptyMessage(DEFAULT_FINISH);
					exit();
				}else{
					handler.sendEmptyMessage(AKEYRESTORE_FAILED);
				}
			}else{
				handler.sendEmptyMessage(AKEYRESTORE_FAILED_NOFILE);
			}
		}else{
			handler.sendEmptyMessage(AKEYRESTORE_FAILED_NOFILE);
		}
	}
	
	/**
	 * Recursively removes a file or directory tree, children before their parent, since a
	 * directory must be empty to be deleted; a missing path is a no-op.
	 */
	private void deleteFolder(File file){

		if (file.exists() == false) {
			return;
		} else if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			for (File temp : fileList) {
				deleteFolder(temp);
			}
		}
		file.delete();
	}
	
	/**
	 * For a directory source, deletes any existing destination, recreates it and copies each
	 * child, recursing into subfolders, so the destination ends up holding only what the source
	 * holds.
	 */
	private void FolderCopy(File from, File to) throws Exception {

		if (from.exists() == false) {
			throw new Exception("Need to be copied file does not exist");
		}

		if (from.isDirectory() == false) {
			if (to.exists() == false)
				to.createNewFile();
			fileCopy(from, to);
		}

		if (to.exists() == true) {
			deleteFolder(to);
		}
		to.mkdirs();

		String toPath = to.getAbsolutePath();

		File[] from_list_file = from.listFiles();

		int len = from_list_file.length;
		for (int i = 0; i < len; i++) {
			File sub_from = from_list_file[i];
			String sub_from_name = sub_from.getName();
			File sub_to = new File(toPath, sub_from_name);
			if (sub_from.isDirectory() == true) {

				FolderCopy(sub_from, sub_to);
			} else {
				sub_to.createNewFile();
				fileCopy(sub_from, sub_to);
			}
		}
	}
	
	/**
	 * Copies the whole source into the destination through file channels; FileOutputStream creates
	 * or truncates the destination, and both channels are closed in finally even when the transfer
	 * throws.
	 */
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
	
	/**
	 * Formats the current local time as year-month-day and 24-hour hours:minutes:seconds text.
	 */
	public String getDate() {
		Date date = new Date();
		SimpleDateFormat simpleDate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateStr = simpleDate.format(date);

		return dateStr;
	}
	
	/**
	 * With CALLER_RUISETTINGS, sets RESULT_OK and finishes the IntelligentLayout that must be the
	 * context; with CALLER_LAUNCHER, ends the process with System.exit(0); any other caller does
	 * nothing.
	 */
	private void exit(){
		if(caller.equals(IntelligentLayout.CALLER_RUISETTINGS)){
			System.out.println("MidTag RuiSetings 启动");
			((IntelligentLayout)mContext).setResult(IntelligentLayout.RESULT_OK);
			((IntelligentLayout)mContext).finish();
		}else if(caller.equals(IntelligentLayout.CALLER_LAUNCHER)){
			System.out.println("MidTag Launcher 启动");
			System.exit(0);
		}
		
	}
	
	/**
	 * Starts the first backup only while First_classified_backup is false; the flag is committed
	 * before the asynchronous backup runs, so later calls skip it even if that backup failed.
	 */
	public static void firstBackUp(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("classified_backup_time",Context.MODE_PRIVATE);
		boolean first_restore = preferences.getBoolean("First_classified_backup", false);
		if (!first_restore) {
			preferences.edit().putBoolean("First_classified_backup",true).commit();
			IntelligentLayoutTools restore = new IntelligentLayoutTools(context,IntelligentLayoutTools.COMMAND_CLASSIFIED_BACKUP);
			restore.doCommand();
		}
	}
	
    /**
     * Created with Handler(), so it binds to the looper of the thread that constructs this object;
     * construction must happen on a thread with a looper, such as the main thread, and messages
     * sent from the pool thread are then handled there, where toasts can be shown.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_FILE:
				Toast.makeText(mContext, mContext.getString(R.string.backup_first), Toast.LENGTH_LONG).show();
				break;
			case BACKUP_SUCCESS:
				Toast.makeText(mContext, mContext.getString(R.string.backup_success), Toast.LENGTH_SHORT).show();
				break;
			case BACKUP_FAILED:
				Toast.makeText(mContext, mContext.getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
				break;
			case RESTORE_FAILED:
				Toast.makeText(mContext, mContext.getString(R.string.restore_failed), Toast.LENGTH_SHORT).show();
				break;
			case RESTORE_FAILED_NOFILE:
				Toast.makeText(mContext, mContext.getString(R.string.restore_failed_nofile), Toast.LENGTH_LONG).show();
				break;
			case AKEYBACKUP_FAILED:
				Toast.makeText(mContext, mContext.getString(R.string.a_key_restore_failed), Toast.LENGTH_LONG).show();
				break;
			case AKEYRESTORE_FAILED:
				Toast.makeText(mContext, mContext.getString(R.string.a_key_restore_failed), Toast.LENGTH_LONG).show();
				break;
			case AKEYRESTORE_FAILED_NOFILE:
				Toast.makeText(mContext, mContext.getString(R.string.a_key_restore_failed_nofile), Toast.LENGTH_LONG).show();
				break;
			case DEFAULT_FINISH:
				Toast.makeText(mContext, mContext.getString(R.string.restore_default), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
