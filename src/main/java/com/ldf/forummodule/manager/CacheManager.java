/*
 * Stores values as Java-serialized files under the external storage. createCacheObject writes one
 * object per file and loadCacheObject reads it back; the JSON pair wraps these by saving the
 * object's text and parsing it on load. A JSON entry whose text no longer parses also loads as
 * null.
 */
package com.ldf.forummodule.manager;

import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One file per name in dir, a folder of the external storage. A missing or unreadable entry loads
 * as null; storing null removes the entry.
 */
public class CacheManager {

    /**
     * Makes the folder on every call, so a write succeeds on a fresh device and a read from a
     * missing folder simply finds no file.
     */
    private static File getFile(String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    public static JSONObject loadCache(String dir, String name) {
        Object text = loadCacheObject(dir, name);
        try {
            // The cast expects the String that createCache wrote under this name.
            return text == null ? null : new JSONObject((String) text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void createCache(JSONObject json, String dir, String name) {
        createCacheObject(json == null ? null : json.toString(), dir, name);
    }

    public static Object loadCacheObject(String dir, String name) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFile(dir, name)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static void createCacheObject(Serializable object, String dir, String name) {
        File file = getFile(dir, name);
        if (object == null) {
            // Removing the file makes a later load find nothing and return null, the same as if
            // nothing had been stored.
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFolderContent(String dir) {
        for (File file : getFile(dir, "").listFiles())
            file.delete();
    }
}
