package is.leap.android.aui.ui.sound;

import androidx.core.util.Pair;

import is.leap.android.aui.AUILog;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.util.StringUtils;

/**
 * Plays one named sound at a time, by TTS or from an audio file. currentSoundName tracks which
 * sound that is.
 */
public class SoundManager {
    private final SoundHost host;

    private final AudioFilePlayer audioFilePlayer = new AudioFilePlayer();
    private final TtsPlayer ttsPlayer = new TtsPlayer();
    private String currentSoundName;
    /**
     * Name plus flag set by markPendingTts. While it matches the current name, replaying that name
     * returns without restarting.
     */
    private Pair<String, Boolean> pendingTtsPair;

    public SoundManager(SoundHost host) {
        this.host = host;
    }

    /**
     * Reattached before every play so both players use this host.
     */
    private void attachHost() {
        audioFilePlayer.setHost(host);
        ttsPlayer.setHost(host);
    }

    private void playAudioFile(String name, String filePath) {
        if (StringUtils.isNullOrEmpty(filePath)) {
            return;
        }
        // The same name that is marked pending is skipped. A different name drops the pending
        // mark.
        if (currentSoundName != null && currentSoundName.equals(name)) {
            if (isPendingPlay(name)) {
                return;
            }
        } else {
            clearPendingPlay();
        }
        currentSoundName = name;
        audioFilePlayer.play(filePath);
    }

    // Either player counts: the sound playing may use the other one than the next sound's TTS flag
    private boolean isPlayingSound() {
        return ttsPlayer.isPlaying() || audioFilePlayer.isPlaying();
    }

    // True when the given sound was marked pending and must not be restarted
    private boolean isPendingPlay(String name) {
        return pendingTtsPair != null
                && name != null && name.equals(pendingTtsPair.first)
                && pendingTtsPair.second != null
                && pendingTtsPair.second;
    }

    private void playTts(String name, String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return;
        }
        if (currentSoundName != null && currentSoundName.equals(name)) {
            if (isPendingPlay(name)) {
                return;
            }
        } else {
            clearPendingPlay();
        }
        currentSoundName = name;
        ttsPlayer.speak(text);
    }

    private boolean canPlayTts(SoundInfo soundInfo, String locale) {
        return soundInfo.isTTSEnabled
                && !StringUtils.isNullOrEmpty(soundInfo.text)
                && ttsPlayer.isLocaleSupported(locale);
    }

    private void clearPendingPlay() {
        pendingTtsPair = null;
    }

    /**
     * If either player is busy, the same name keeps playing and a different name stops both
     * players first. TTS is used only when it is enabled, the text is non-empty and the locale is
     * supported; otherwise the audio file plays.
     */
    public void play(SoundInfo soundInfo, String locale) {
        if (soundInfo == null) {
            return;
        }
        AUILog.logSound("play() executed for : " + soundInfo.toString());
        String soundName = soundInfo.name;
        if (isPlayingSound()) {
            if (soundName != null && soundName.equals(currentSoundName)) {
                return;
            }
            stopAll();
        }
        attachHost();
        if (canPlayTts(soundInfo, locale)) {
            playTts(soundName, soundInfo.text);
        } else {
            playAudioFile(soundName, soundInfo.filePath);
        }
    }

    /**
     * Forgets only the name and the pending mark. The players keep running; stopAll halts them.
     */
    public void stop() {
        currentSoundName = null;
        clearPendingPlay();
    }

    /**
     * With no current sound the pair holds a null name, which never matches.
     */
    public void markPendingTts() {
        pendingTtsPair = new Pair<>(currentSoundName, true);
    }

    public void stopAll() {
        audioFilePlayer.stop();
        ttsPlayer.stop();
    }
}
