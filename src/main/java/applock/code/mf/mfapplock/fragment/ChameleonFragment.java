/*
 * Lets the user pick one of three chameleon modes and shows a single visible check mark for the
 * saved choice. onResume reads the stored type code from LockPrefs (6001 none, 6002 force stop,
 * 6003 finger) and marks the matching row. Tapping "none" saves 6001 at once. The other two rows
 * only open ChameleonActivity with a "type" extra, so their mark appears once a later onResume
 * finds the new code saved.
 */
package applock.code.mf.mfapplock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import applock.code.mf.mfapplock.activity.ChameleonActivity;
import applock.code.mf.mfapplock.activity.MainActivity;
import applock.code.mf.mfapplock.util.LockPrefs;

import tool.applock.R;

public class ChameleonFragment extends Fragment implements View.OnClickListener {

    /**
     * These are the three check marks, and selectCheckbox leaves exactly one visible. They are set
     * in onCreateView, which the fragment lifecycle runs before onResume.
     */
    View stopCheckbox, fingerCheckbox, noneCheckbox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chameleon, null);
        stopCheckbox = view.findViewById(R.id.checkbox_stop);
        fingerCheckbox = view.findViewById(R.id.checkbox_finger);
        noneCheckbox = view.findViewById(R.id.checkbox_none);

        View noneBtn = view.findViewById(R.id.chameleon_none);
        noneBtn.setOnClickListener(this);
        View fingerBtn = view.findViewById(R.id.chameleon_finger);
        fingerBtn.setOnClickListener(this);
        View stopBtn = view.findViewById(R.id.chameleon_stop);
        stopBtn.setOnClickListener(this);

        view.setClickable(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        int type = LockPrefs.getChameleonType(getContext());
        // An unknown code matches no case and leaves the marks as the layout defines them.
        switch (type) {
            case 6001:
                selectCheckbox(noneCheckbox);
                break;
            case 6002:
                selectCheckbox(stopCheckbox);
                break;
            case 6003:
                selectCheckbox(fingerCheckbox);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chameleon_none:
                selectCheckbox(noneCheckbox);
                LockPrefs.setChameleonType(getContext(), 6001);
                break;
            case R.id.chameleon_finger:
                // Sets the static MainActivity.suppressFinish flag before leaving for another
                // activity; the force-stop branch does the same.
                MainActivity.suppressFinish = true;
                Intent intent = new Intent(getActivity(), ChameleonActivity.class);
                intent.putExtra("type", "finger");
                startActivity(intent);
                break;
            case R.id.chameleon_stop:
                MainActivity.suppressFinish = true;
                Intent intent2 = new Intent(getActivity(), ChameleonActivity.class);
                intent2.putExtra("type", "force_stop");
                startActivity(intent2);
                break;
        }
    }

    /**
     * Hides all three marks first so that the given one ends up the only visible mark.
     */
    private void selectCheckbox(View view) {
        stopCheckbox.setVisibility(View.GONE);
        fingerCheckbox.setVisibility(View.GONE);
        noneCheckbox.setVisibility(View.GONE);

        view.setVisibility(View.VISIBLE);
    }

}
