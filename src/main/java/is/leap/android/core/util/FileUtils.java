package is.leap.android.core.util;

import android.app.Application;

import is.leap.android.core.LeapCoreInternal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The SDK's folders in the app's files folder: leap/ (the segmentation file), leap/configs and
 * leap/resources (downloaded assets).
 */
public class FileUtils {

    public static String getWhatfixResourceFolder() {
        return folder("leap");
    }

    public static String getConfigFolder() {
        return folder("leap/configs");
    }

    public static String getResourcesFolder() {
        return folder("leap/resources");
    }

    public static File[] getResourcesFolderList() {
        String folder = getResourcesFolder();
        return folder == null ? null : new File(folder).listFiles();
    }

    /**
     * Null before the SDK has its application.
     */
    private static String folder(String name) {
        Application app = LeapCoreInternal.getApp();
        if (app == null) return null;
        File dir = new File(app.getFilesDir(), name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The config file's name starts with its slash, as ConfigRepository cuts it.
     */
    public static void deleteConfigFile(String name) {
        String folder = getConfigFolder();
        if (folder == null) return;
        new File(folder + name).delete();
    }

    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) deleteDirectory(file);
                else file.delete();
            }
        }
        dir.delete();
    }

    /**
     * The file's text with its line breaks, or null when it can't be read.
     */
    public static String convertFileToStr(String dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) return null;
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append('\n');
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }
}
