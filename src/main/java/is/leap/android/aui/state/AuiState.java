/*
 * Holds static UI state shared across the process: flags keyed by flow or icon id (muted,
 * discovered, hidden), languages and translations, icon settings, screen metrics and a
 * discovery-mode flag. initState() and setLanguageData() replace the muted and flow-discovered
 * maps with the arrays from LeapCoreCache. setMuted() and markFlowDiscovered() update both the
 * in-memory map and that cache. Screen sizes are read lazily from display metrics and kept until
 * resetAll() sets them to -1, which makes the next getter read them again.
 */
package is.leap.android.aui.state;

import android.content.Context;
import android.util.SparseBooleanArray;

import is.leap.android.aui.AUILog;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.LeapLanguage;
import is.leap.android.core.data.model.SoundInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuiState {

    /**
     * Set by setLanguageData(); while null or empty, getTranslation() returns null for every
     * label.
     */
    private static Map<String, String> translations;

    //Stores muted icon state for session
    public static SparseBooleanArray mutedMap = new SparseBooleanArray();

    //Stores discovered flow state for session
    public static SparseBooleanArray flowDiscoveredMap = new SparseBooleanArray();

    //Stores discovered icon state for session
    public static SparseBooleanArray discoveredIds = new SparseBooleanArray();

    /**
     * Kept only in memory (see markHidden); neither clearSessionFlags() nor removeIdState()
     * removes entries from it.
     */
    public static SparseBooleanArray hiddenIds = new SparseBooleanArray();

    public static List<LeapLanguage> languages = new ArrayList<>();

    /**
     * Stays null until initState() calls initMimeTypes().
     */
    public static Map<String, String> mimeTypes;

    public static IconSetting iconSetting;

    public static int screenWidth;
    public static int screenHeight;
    public static int defaultBoundsWidth;
    public static int defaultBottomBound;
    // Size of the window the assist views are laid out in, cached by the UI hub when it shows them
    public static int cachedWidth;
    public static int cachedHeight;

    /**
     * Starts true; setInDiscovery() can change it, and reset() or enterDiscovery() set it back to
     * true.
     */
    public static boolean inDiscovery = true;

    public static int getScreenHeight(Context context) {
        // Both the initial 0 and the -1 set by resetAll() trigger a read, and the value is then
        // reused until the next resetAll().
        if (screenHeight <= 0) {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        return ViewUtils.getNavigationBarHeight(context);
    }

    public static IconSetting getIconSetting(int id) {
        // The cache is keyed by the id as a decimal string, so id 42 looks up "42".
        return LeapCoreCache.iconSettingMap.get(String.valueOf(id));
    }

    public static String getTranslation(String label) {
        if (translations == null || translations.isEmpty()) return null;
        return translations.get(label);
    }

    public static List<LeapLanguage> filterLanguages(List<String> codes) {
        if (languages == null)  return null;
        // A null codes list means no filter: the stored list itself is returned, not a copy.
        if (codes == null)  return languages;

        // Results follow the order of codes. A code listed twice adds its language twice, and a
        // code matching several languages adds each of them; for example, codes ["hi","en"] gives
        // the "hi" language, then the "en" one.
        List<LeapLanguage> list = new ArrayList<>();
        for (String code : codes) {
            for (LeapLanguage language : languages)
                if (code.equals(language.locale))
                    list.add(language);
        }
        return list;
    }

    public static void reset() {
        // The list is cleared in place, so the list given to setLanguageData() and any list
        // returned by filterLanguages(null) become empty too.
        if (languages != null) languages.clear();
        iconSetting = null;
        enterDiscovery();
    }

    public static void markFlowDiscovered(LeapFlowDiscovery flowDiscovery) {
        // Flows of embedded projects are left unmarked in memory and in the cache.
        if (LeapCoreCache.isProjectEmbedded(flowDiscovery.projectParam.deploymentId))
            return;

        AuiState.discoveredIds.put(flowDiscovery.id, true);
        AuiState.flowDiscoveredMap.put(flowDiscovery.id, true);
        LeapCoreCache.setFlowDiscovered(flowDiscovery.id);
    }

    public static void setMuted(Integer flowId, boolean muted) {
        putMuted(flowId, muted);
        LeapCoreCache.setMuted(flowId, muted);
    }



    public static void setLanguageData(List<LeapLanguage> languages, Map<String, String> translations) {
        AuiState.translations = translations;
        AuiState.languages = languages;

        // This replaces mutedMap and flowDiscoveredMap with the cached arrays, so entries set only
        // through putMuted() are dropped.
        AuiState.loadFromCache();
    }

    public static void setInDiscovery(boolean inDiscovery) {
        AuiState.inDiscovery = inDiscovery;

    }

    public static boolean isStopEnabled(IconSetting iconSetting) {
        // Stop stays enabled unless the icon options disable it, and even then a shown language
        // option enables it again.
        return !LeapCoreCache.isStopDisabledFromIconOptions() || isLanguageOptionShown(iconSetting);
    }

    public static boolean isFlowDiscovered(Integer flowId) {
        // An id with no entry reads as false, which is SparseBooleanArray's default.
        return AuiState.flowDiscoveredMap.get(flowId);
    }

    public static boolean isMenuCompleted(Set<String> iconIds) {
        return LeapCoreCache.isFlowMenuCompleted(iconIds);
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth <= 0) screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    public static LeapLanguage getLanguage(String locale) {
        if (locale == null) return null;
        if (languages == null || languages.isEmpty()) return null;
        for (LeapLanguage language : languages) {
            if (locale.equals(language.locale)) return language;
        }
        return null;
    }

    //Clear session cached data
    public static void clearSessionFlags() {
        mutedMap.clear();

        flowDiscoveredMap.clear();
        discoveredIds.clear();
    }

    public static void putMuted(Integer flowId, boolean muted) {
        mutedMap.put(flowId, muted);
    }

    public static boolean isHidden(int iconId) {
        return hiddenIds.get(iconId);
    }

    public static boolean isLanguageOptionShown(IconSetting iconSetting) {
        return LeapCoreCache.shouldShowLanguageButton() && iconSetting != null &&
                iconSetting.isShowLanguageOption();
    }

    public static boolean isDiscovered(Integer flowId) {
        return AuiState.discoveredIds.get(flowId);
    }

    private static void initMimeTypes() {
        mimeTypes = new HashMap<>();
        mimeTypes.put("html", "text/html");
        mimeTypes.put("gz", "text/html");
        mimeTypes.put("css", "text/css");
        mimeTypes.put("js", "text/javascript");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("ico", "image/x-icon");
        mimeTypes.put("svg", "image/svg+xml");
        mimeTypes.put("webp", "image/webp");
        mimeTypes.put("woff", "application/x-font-opentype");
        mimeTypes.put("ttf", "application/x-font-opentype");
        mimeTypes.put("eot", "application/x-font-opentype");
    }

    public static Map<String, List<SoundInfo>> getSoundsFor(String langCode) {
        // Returns a new map with one entry. If the cache has no sounds for the code, the map still
        // holds the key with a null value; for example, "en" gives {"en": soundsMap.get("en")}.
        if (langCode == null || langCode.isEmpty())
            return null;

        Map<String, List<SoundInfo>> soundsMap = LeapCoreCache.soundsMap;
        if (soundsMap == null || soundsMap.isEmpty())
            return null;


        List<SoundInfo> soundInfos = soundsMap.get(langCode);
        Map<String, List<SoundInfo>> languageFilteredMap = new HashMap<>();
        languageFilteredMap.put(langCode, soundInfos);
        return languageFilteredMap;
    }

    public static void removeIdState(int id) {
        // An id of -1 is treated as no id and left alone.
        if (id == -1)
            return;

        mutedMap.delete(id);
        flowDiscoveredMap.delete(id);
        discoveredIds.delete(id);
    }

    public static boolean isMuted(Integer id) {
        return mutedMap.get(id);
    }

    public static void initState() {
        loadFromCache();
        initMimeTypes();
    }

    public static void markHidden(int iconId) {
        //Put in hiddenIds without updating cache
        AuiState.hiddenIds.put(iconId, true);
    }

    private static void loadFromCache() {
        mutedMap = LeapCoreCache.getMutedMap();
        flowDiscoveredMap = LeapCoreCache.getFlowDiscoveredMap();
    }

    public static void resetAll() {
        reset();
        // -1 makes the next getScreenWidth()/getScreenHeight() read display metrics again. The
        // default bounds stay -1 until assigned, and any DragTouchListener created in the meantime
        // starts with those values.
        screenWidth = -1;
        screenHeight = -1;
        defaultBoundsWidth = -1;
        defaultBottomBound = -1;
    }

    public static void enterDiscovery() {
        AUILog.logUi("Setting isInDiscovery as true");
        inDiscovery = true;
    }
}
