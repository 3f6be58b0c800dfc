/*
 * Maps a mode name to the text to display, given a Context.
 */
package com.component.kinetic.magnasdk;

import android.content.Context;

public interface MagnaTranslationDelegate {
    String translateModeName(Context context, String mode_name);
}
