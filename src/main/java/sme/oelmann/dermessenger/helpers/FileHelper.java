package sme.oelmann.dermessenger.helpers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves objects in the app's internal files and texts in the app folder.
 */
public class FileHelper {

    /**
     * The app folder with a trailing separator, set by createAppDir.
     */
    public static String dir = "";

    public void saveObjectToInternalStorage(Object object, String fileName, Context context) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
        } catch (IOException e) {
            Log.e("err", "unable to save " + fileName, e);
        }
    }

    /**
     * The saved object, or null when there is no file or it can't be read.
     */
    public Object readObjectFromInternalStorage(String fileName, Context context) {
        if (!new File(context.getFilesDir(), fileName).exists())
            return null;
        try (ObjectInputStream ois = new ObjectInputStream(context.openFileInput(fileName))) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e("err", "unable to read " + fileName, e);
            return null;
        }
    }

    public static void createAppDir(File parent) {
        File appDir = new File(parent, "dermessenger");
        if (appDir.isDirectory() || appDir.mkdirs())
            dir = appDir.getAbsolutePath() + File.separator;
    }

    public static void saveText(String text, String path) {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("err", "unable to write " + path, e);
        }
    }
}
