/*
 * Announces a piece of text to accessibility services on behalf of a view, choosing the mechanism
 * by API level.
 */
package applock.code.mf.mfapplock.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class AccessibilityHelper {
    /**
     * Does nothing for a null view. From Jelly Bean on, the platform call does the work. Older
     * builds build a TYPE_NOTIFICATION_STATE_CHANGED event by hand with the view as its source,
     * and send it only when accessibility is enabled, because sendAccessibilityEvent throws when
     * it is off.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void announceText(View view, CharSequence text) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.announceForAccessibility(text);
            } else {
                // run for older device
                Context context = view.getContext();
                AccessibilityManager accessibilityManager = (AccessibilityManager) context
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (accessibilityManager.isEnabled()) {
                    AccessibilityEvent event = AccessibilityEvent
                            .obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                    event.setSource(view);
                    event.setClassName(view.getClass().getName());
                    event.setPackageName(context.getPackageName());
                    event.setEnabled(view.isEnabled());
                    List<CharSequence> textList = event.getText();
                    // The announced text travels in the event's text list.
                    textList.add(text);
                    accessibilityManager.sendAccessibilityEvent(event);
                }
            }
        }
    }
}
