package com.obvalin.plugin;

import android.content.Context;
import android.os.AsyncTask;

import com.obvalin.appdata.AppManager;
import com.obvalin.model.FileData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends FileData.content to the file FileData.name in the app's files folder, off the main
 * thread, ending it with a line break if it has none. The folder comes from the application
 * context kept by AppManager, so nothing is written before AppManager.init has run.
 */
public class FileWriterTask extends AsyncTask<FileData, Void, Void> {

    @Override
    protected Void doInBackground(FileData... files) {
        Context context = AppManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        for (FileData fileData : files) {
            try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), fileData.name), true)) {
                writer.write(fileData.content);
                if (!fileData.content.endsWith("\n")) {
                    writer.write("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
