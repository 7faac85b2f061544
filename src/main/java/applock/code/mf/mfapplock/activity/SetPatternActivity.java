/*
 * Records a new unlock pattern in two passes. The first drawing is hashed with PatternCodec and
 * kept, the second must hash to the same value, and the hash is then saved with
 * LockPrefs.setPassword. When launched for first setup, it then opens SelectActivity or
 * MainActivity depending on has_recommend; with the change extra it only closes. The activity
 * finishes on every pause, and a change left unfinished sets MFAST_MAIN so MainActivity reopens
 * the lock screen.
 */
package applock.code.mf.mfapplock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import applock.code.mf.mfapplock.util.AppPrefs;
import applock.code.mf.mfapplock.util.LockPrefs;
import applock.code.mf.mfapplock.util.PatternCodec;
import applock.code.mf.mfapplock.view.PatternView;

import java.util.List;

import tool.applock.R;

public class SetPatternActivity extends BasePatternActivity implements PatternView.OnPatternListener {

    private String firstPattern;
    private int minCellCount;
    private boolean changeMode = false;
    /**
     * Becomes true once the activity ends by the back key or by a saved pattern. onPause reads it
     * to tell those endings from an interruption.
     */
    private boolean finishedByUser = false;

    /**
     * Minimum number of cells in a pattern; onCreate reads it once into minCellCount.
     */
    protected int getMinCellCount() {
        return 4;
    }

    @Override
    public void onBackPressed() {
        finishedByUser = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeMode = getIntent().getBooleanExtra("change", false);
        minCellCount = getMinCellCount();
        patternView.setOnPatternListener(this);
        patternView.setCorrectMode(1);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipPattern();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPattern();
            }
        });
        if (changeMode) {
            titleIcon.setImageResource(R.mipmap.back_arrow);
            int padding = AppPrefs.dpToPx(this, 16.0F);
            int paddingLeft = AppPrefs.dpToPx(this, 9.0F);
            titleIcon.setPadding(paddingLeft, padding, padding, padding);
            titleWords.setText(R.string.change_password);
            titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onPatternCellAdded(List<PatternView.PatternCell> list) {
    }

    @Override
    public void onPatternCleared() {
        cancelReset();
    }

    @Override
    public void onPatternDetected(List<PatternView.PatternCell> pattern) {
        // A pattern shorter than minCellCount is refused at either step, as a mismatch is.
        if (pattern.size() < minCellCount) {
            message.setText(getString(R.string.pattern_too_short, minCellCount));
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            scheduleReset();
            return;
        }
        // A null or empty firstPattern means the first pass. The reset button then appears so the
        // user can start over.
        if (firstPattern == null || firstPattern.equals("")) {
            firstPattern = PatternCodec.hashPattern(pattern);
            patternView.clearPattern();
            message.setText(R.string.confirm_pattern);
            skipButton.setVisibility(View.GONE);
            reset.setVisibility(View.VISIBLE);
        } else {
            // Only hashes are compared. If the confirmation differs from the first pass, the
            // wrong-pattern message shows and firstPattern is kept, so the user retries only the
            // confirmation.
            if (firstPattern.equals(PatternCodec.hashPattern(pattern))) {
                message.setText(R.string.correct_pattern);
                LockPrefs.setPassword(this, firstPattern);
                if (!changeMode) {
                    if (!AppPrefs.getBooleanPref(this, "has_recommend", false)) {
                        startActivity(new Intent(SetPatternActivity.this, SelectActivity.class));
                    } else {
                        startActivity(new Intent(SetPatternActivity.this, MainActivity.class));
                    }
                }
                finishedByUser = true;
                finish();
            } else {
                message.setText(R.string.wrong_pattern);
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                scheduleReset();
            }
        }
    }

    private void skipPattern() {
    }

    /**
     * Returns to the first pass by dropping the stored hash.
     */
    private void resetPattern() {
        firstPattern = null;
        patternView.clearPattern();
        reset.setVisibility(View.GONE);
        skipButton.setVisibility(View.VISIBLE);
        message.setText(R.string.set_pattern);
    }

    @Override
    public void onPatternStart() {
        // Cancels any pending reset and clears the Wrong display left by the previous attempt.
        cancelReset();
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Back and success set finishedByUser, so only other pauses in change mode leave
        // MFAST_MAIN set for MainActivity.
        if (changeMode && !finishedByUser) {
            AppPrefs.putBooleanPref(this, "MFAST_MAIN", true);
        }
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
