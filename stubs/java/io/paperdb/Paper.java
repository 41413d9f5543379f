/*
 * Stand-in for io.paperdb:paperdb (Paper), which no registry here serves; not the real library.
 * Only the members the app calls. Each key is one file under getFilesDir()/io.paperdb, written with
 * Java serialization (the app's stored models are Serializable).
 */
package io.paperdb;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Entry point: {@link #init(Context)} once, then {@link #book()}.
 */
public class Paper {

    private static Context context;

    /**
     * Keeps the application context whose files folder holds the stored values.
     */
    public static void init(Context context) {
        Paper.context = context.getApplicationContext();
    }

    /**
     * The default book, backed by the folder "io.paperdb" in the app's files folder.
     */
    public static Book book() {
        if (context == null) {
            throw new IllegalStateException("Paper.init is not called");
        }
        return new Book(new File(context.getFilesDir(), "io.paperdb"));
    }

    /**
     * A folder of key files.
     */
    public static class Book {

        private final File dir;

        Book(File dir) {
            this.dir = dir;
        }

        private File file(String key) {
            return new File(dir, key + ".pt");
        }

        /**
         * Saves the value under the key, replacing any earlier value.
         */
        public Book write(String key, Object value) {
            dir.mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
                out.writeObject(value);
            } catch (IOException e) {
                throw new RuntimeException("Couldn't save " + key, e);
            }
            return this;
        }

        /**
         * Reads back a fresh copy of the value saved under the key, or the default when none is saved.
         */
        @SuppressWarnings("unchecked")
        public <T> T read(String key, T defaultValue) {
            File file = file(key);
            if (!file.exists()) {
                return defaultValue;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (T) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Couldn't read " + key, e);
            }
        }

        /**
         * Deletes every value of the book.
         */
        public void destroy() {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
