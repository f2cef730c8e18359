package com.syletro.core.utils;

import java.io.File;

public class FileUtil {

    /**
     * Creates the directory, with any missing parents, when it does not exist yet.
     */
    public static void checkDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
