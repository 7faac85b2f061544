/*
 * Asks whether a newly seen package should be added to the lock list. The package name comes from
 * the "package" intent extra, and its label, looked up through AppPrefs, fills the prompt. Accept
 * writes the package to the lock list through LockPrefs and closes the screen; cancel closes it
 * without any change.
 */
package applock.code.mf.mfapplock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.LockPrefs;

import tool.applock.R;

public class AskNewAddActivity extends Activity{

    String packageName;
    String appName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_asknewadd);

        // Kept in a field so the accept listener, which runs later, can pass the same name to
        // LockPrefs.
        packageName = getIntent().getStringExtra("package");
        appName = AppPrefs.getInstalledAppLabel(this, packageName);

        ((TextView)findViewById(R.id.message)).setText(getString(R.string.ask_for_new)+" \""+appName +" \"?");
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskNewAddActivity.this.finish();
            }
        });

        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockPrefs.addToLockList(AskNewAddActivity.this, AskNewAddActivity.this.packageName);
                AskNewAddActivity.this.finish();
            }
        });
    }
}
