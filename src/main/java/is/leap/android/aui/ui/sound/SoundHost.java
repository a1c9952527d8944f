package is.leap.android.aui.ui.sound;

import android.content.Context;

/**
 * Gives the sound players the context they play in.
 */
public interface SoundHost {
    Context getContext();
}
