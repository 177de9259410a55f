/*
 * Robolectric shadow for Toast.makeText: the toast is still made and recorded by ShadowToast, then
 * gets a LinearLayout whose only child, at index 0, is a TextView showing the same text.
 */
package com.jalvatec.easysport;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: a device targeting SDK 28 gives a text toast a view (a layout holding the
 * message's TextView), which the app's customToast reads. Robolectric's toast has none.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Delegating keeps ShadowToast's bookkeeping, so its queries for shown toasts still work.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        // The view is set before the toast is returned, so the app finds it before show is called.
        toast.setView(layout);
        return toast;
    }
}
