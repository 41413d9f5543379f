package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * A piece of text for FileWriterTask to append to the file called name.
 */
public class FileData {
    public String content;
    public String name;
    public Constants.FileType type;
}
