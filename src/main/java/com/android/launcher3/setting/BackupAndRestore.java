/*
 * Builds three setting rows: backup, restore and first restore. Each row asks for confirmation,
 * then runs BackupAndRestoreTools with its command string and CALLER. While the activity lives it
 * listens to the backup_time preferences, so the backup row's summary shows the stored time as
 * soon as a value there changes.
 */
package com.android.launcher3.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorletec.launcher.xiaohuo.R;

/**
 * Backs up the layout, restores the backup, or restores the first backup, each after a
 * confirmation. The backup row shows the time of the last backup, also right after one is made.
 */
public class BackupAndRestore extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String CALLER = "callerRuiSettings";
    private SharedPreferences backupTime;
    private TextView backupSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_and_restore);
        ViewGroup rows = (ViewGroup) findViewById(R.id.settingContainer);
        backupTime = getSharedPreferences("backup_time", MODE_PRIVATE);
        // Only the backup row's summary view is kept; the next line fills in its null summary.
        backupSummary = addRow(rows, R.string.backup, null, R.string.make_sure_backup, "backupDatabase");
        // Called directly once, so the row shows the stored time, or the default text, before any
        // change is reported.
        onSharedPreferenceChanged(backupTime, "backup_time");
        backupTime.registerOnSharedPreferenceChangeListener(this);
        addRow(rows, R.string.restore, getString(R.string.restore_info), R.string.make_sure_restore,
                "restroeDatabase");
        addRow(rows, R.string.restore_first, getString(R.string.restore_first_info),
                R.string.restore_first_message, BackupAndRestoreTools.COMMAND_FIRST_RESTORE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no change reaches the activity after it is
        // destroyed.
        backupTime.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A change to any key rereads backup_time, so the key argument is never checked. A missing
        // value shows the default text instead of a time.
        String lastBackup = preferences.getString("backup_time", null);
        backupSummary.setText(lastBackup != null ? getString(R.string.last_backup_time) + lastBackup
                : getString(R.string.backup_time_default));
    }

    /** Adds a row and returns its summary. */
    private TextView addRow(ViewGroup rows, int title, String summary, final int confirm, final String command) {
        View row = LayoutInflater.from(this).inflate(R.layout.backup_and_restore_item, rows, false);
        ((TextView) row.findViewById(R.id.title)).setText(title);
        TextView summaryView = (TextView) row.findViewById(R.id.summary);
        summaryView.setText(summary);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. Only the positive button runs the command;
                // the negative button just dismisses.
                new AlertDialog.Builder(BackupAndRestore.this).setMessage(confirm)
                        .setNegativeButton(R.string.cancel_action, null)
                        .setPositiveButton(R.string.rename_action, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Every confirmed command gets a fresh BackupAndRestoreTools, and
                                // doCommand starts its work.
                                new BackupAndRestoreTools(BackupAndRestore.this, command, CALLER).doCommand();
                            }
                        }).show();
            }
        });
        rows.addView(row);
        return summaryView;
    }
}
