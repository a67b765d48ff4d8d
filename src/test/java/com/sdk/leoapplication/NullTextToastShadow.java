/*
 * Shadows Toast.makeText so a null text is replaced by an empty string before Robolectric's
 * ShadowToast builds the toast; the context and duration pass through unchanged.
 */
package com.sdk.leoapplication;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The app makes its toasts with Toast.makeText(context, null, duration) and then setText, which Android
 * allows; Robolectric's own shadow rejects the null text, so this one passes it on as "".
 */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Only the null case is altered; any non-null text, including an empty one, is passed on
        // as given.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
