/*
 * setHost creates the engine only for the first host with a non-null context, and later calls keep
 * it. isLocaleSupported records a locale only when the engine can speak it, and speak applies that
 * locale before each utterance. speak flushes the queue, so new text replaces whatever is being
 * spoken.
 */
package is.leap.android.aui.ui.sound;

import android.speech.tts.TextToSpeech;

import is.leap.android.aui.AUILog;

import java.util.Locale;

/**
 * Speaks text through the platform TextToSpeech engine, created once from the host's context.
 * The locale last found supported is the one spoken in.
 */
public class TtsPlayer {
    private SoundHost host;
    private TextToSpeech tts;
    private Locale locale;

    public void setHost(SoundHost host) {
        this.host = host;
        if (tts == null && host != null && host.getContext() != null) {
            tts = new TextToSpeech(host.getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    AUILog.logSound("TtsPlayer: init status " + status);
                }
            });
        }
    }

    public boolean isLocaleSupported(String localeCode) {
        if (tts == null || localeCode == null || localeCode.isEmpty()) return false;
        Locale candidate = Locale.forLanguageTag(localeCode);
        // Codes below LANG_AVAILABLE mean the language is missing or unsupported. A failed check
        // keeps the earlier locale.
        if (tts.isLanguageAvailable(candidate) < TextToSpeech.LANG_AVAILABLE) return false;
        locale = candidate;
        return true;
    }

    public void speak(String text) {
        if (tts == null) return;
        // With no supported locale found, the engine's current language is used.
        if (locale != null) tts.setLanguage(locale);
        // The utterance id comes from the text's hash, so identical texts share an id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(text.hashCode()));
    }

    public boolean isPlaying() {
        return tts != null && tts.isSpeaking();
    }

    public void stop() {
        if (tts != null) tts.stop();
    }
}
