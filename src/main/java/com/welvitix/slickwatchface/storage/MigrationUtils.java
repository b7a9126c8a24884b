/*
 * Copies theme images for ids 1, 2 and 3 from the app's private "themes" directory into the
 * external per-theme folders, encoding each one through saveImage. Old files keep their names,
 * except that the ".slickdata" suffix rule is applied. The private themes tree is cleared only
 * when every copy succeeded, so a failed run can be repeated.
 */
package com.welvitix.slickwatchface.storage;

import android.content.Context;
import android.content.ContextWrapper;

import com.welvitix.slickwatchface.WatchfaceApplication;
import com.welvitix.slickwatchface.utils.InternalStorage;

import java.io.File;
import java.io.IOException;

public class MigrationUtils {

    public static void migrateThemes() {

        // old file structure is themeId/shortName

        final int[] themeIdToCheck = {1, 2, 3};


        ContextWrapper cw = new ContextWrapper(WatchfaceApplication.getContext());
        // getDir creates the private "themes" directory when it is missing, so a first run finds
        // no theme subfolders and copies nothing.
        File saveFolder = cw.getDir("themes", Context.MODE_PRIVATE);
        // This stays true when nothing needed copying, so the cleanup below also runs when the
        // directory is empty.
        boolean allCopied = true;


        for (int i = 0; i < themeIdToCheck.length; i++) {
            int themeId = themeIdToCheck[i];

            File existedFolder = new File(saveFolder, String.valueOf(themeId));
            // Ids with no folder are skipped and do not affect allCopied.
            if (!existedFolder.exists() || !existedFolder.isDirectory()) {
                continue;
            }

            File[] files = InternalStorage.getFiles(cw, "themes", String.valueOf(themeId));


            if (files != null && files.length > 0) {
                for (int j = 0; j < files.length; j++) {
                    File file = files[j];
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }

                    String shortName = file.getName();
                    // For example, an old file "bg.png" is written as "bg.slickdata" in the new
                    // folder for the same id.
                    String fullName = ExternalFileUtils.getShortNameFromUrl(shortName);
                    try {
                        byte[] imageData = ExternalFileUtils.readFile(file);
                        // saveImage gives "" when the image could not be written.
                        if (ExternalFileUtils.saveImage(imageData, themeId, fullName).isEmpty()) {
                            allCopied = false;
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        allCopied = false;
                    }
                }
            }
        }

        // after save, we can delete old file; if any copy failed, the old files stay so no image is lost
        if (allCopied) {
            InternalStorage.cleanFiles(cw, "themes", "");
        }
    }
}
