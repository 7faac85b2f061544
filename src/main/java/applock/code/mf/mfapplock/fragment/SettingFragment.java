/*
 * Shows two toggles, one for the lock and one for locking new installs, plus a change-password
 * row. onCreateView reads both states from LockPrefs, sets each switch's checked state and back
 * color, and only then attaches listeners. Each listener writes the new state back to LockPrefs
 * and recolors its switch. The lock toggle also asks the hosting MainActivity to update its lock
 * status. The change-password row opens SetPatternActivity with the "change" extra set to true.
 */
package applock.code.mf.mfapplock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import applock.code.mf.mfapplock.activity.MainActivity;
import applock.code.mf.mfapplock.activity.SetPatternActivity;
import applock.code.mf.mfapplock.util.LockPrefs;
import applock.code.mf.mfapplock.view.SwitchButton;

import tool.applock.R;

public class SettingFragment extends Fragment {

    private SwitchButton lockSwitch;
    private SwitchButton newInstallSwitch;
    private RelativeLayout changePasswordRow;

    private void setupListeners() {
        // The cast to MainActivity inside this listener means the fragment must be hosted by
        // MainActivity.
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockPrefs.setSwitchOpen(getContext(), isChecked);

                if (isChecked) {
                    lockSwitch.setBackColorRes(R.color.ksw_md_back_checked);
                } else {
                    lockSwitch.setBackColorRes(R.color.ksw_md_back_unchecked);
                }
                ((MainActivity) getActivity()).updateLockStatus();
            }
        });

        newInstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockPrefs.setNewInstallLock(getContext(), isChecked);

                if (isChecked) {
                    newInstallSwitch.setBackColorRes(R.color.ksw_md_back_checked);
                } else {
                    newInstallSwitch.setBackColorRes(R.color.ksw_md_back_unchecked);
                }
            }
        });

        changePasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same static flag ChameleonFragment sets before starting another
                // activity.
                MainActivity.suppressFinish = true;
                Intent intent = new Intent(getActivity(), SetPatternActivity.class);
                intent.putExtra("change", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting,
                null);
        lockSwitch = (SwitchButton) view.findViewById(R.id.switch_lock);
        newInstallSwitch = (SwitchButton) view.findViewById(R.id.switch_new);
        changePasswordRow = (RelativeLayout) view.findViewById(R.id.change_password);

        // The initial state is applied before setupListeners, so these setChecked calls cannot
        // reach a listener. Otherwise they would rewrite the same prefs and call updateLockStatus
        // during view creation.
        if (LockPrefs.isSwitchOpen(getContext())) {
            lockSwitch.setBackColorRes(R.color.ksw_md_back_checked);
            lockSwitch.setChecked(true);
        } else {
            lockSwitch.setBackColorRes(R.color.ksw_md_back_unchecked);
            lockSwitch.setChecked(false);
        }

        if (LockPrefs.isNewInstallLock(getContext())) {
            newInstallSwitch.setBackColorRes(R.color.ksw_md_back_checked);
            newInstallSwitch.setChecked(true);
        } else {
            newInstallSwitch.setBackColorRes(R.color.ksw_md_back_unchecked);
            newInstallSwitch.setChecked(false);
        }
        setupListeners();
        view.setClickable(true);
        return view;
    }
}
