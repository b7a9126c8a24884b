/*
 * Persisted, JSON-mapped watch face theme: file urls, layout, version and checksum, plus a local
 * count of downloaded files. The status methods compare that count with the number of files. They
 * treat the default id 0 as always complete, and because an unset int id is also 0, a freshly
 * built theme counts as the default. updateFromTheme merges a newer theme into a stored one.
 */
package com.welvitix.slickwatchface.database;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;
import com.welvitix.slickwatchface.utils.Lists;
import com.welvitix.slickwatchface.utils.ObjectParsingUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@DatabaseTable
public class StoredTheme extends StoredModel implements Serializable {

    public static final int DEFAULT_ID = 0;
    public static final int DEFAULT_LAYOUT = 0;
    public static String[] defaultFileNames = new String[0];

    @DatabaseField
    @JsonProperty
    public String name;

    /**
     * Stored as one serialized value in a single column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @JsonProperty
    public String[] files;

    @DatabaseField
    public int numberOfDownloadedFiles;

    @DatabaseField
    @JsonProperty
    public int layout;

    @DatabaseField
    @JsonProperty
    public int version;

    @DatabaseField
    @JsonProperty
    public String checksum;

    @DatabaseField
    @JsonProperty
    public String sku;

    @DatabaseField(defaultValue="true")
    @JsonProperty
    public boolean enabled;

    @DatabaseField
    @JsonProperty
    public String preview;

    @DatabaseField
    @JsonProperty
    public int api;

    public int getNumberOfDownloadedFiles() {
        return numberOfDownloadedFiles;
    }

    /**
     * Only raises the count: with 3 stored, setting 2 keeps 3 and setting 5 gives 5.
     */
    public void setNumberOfDownloadedFiles(int downloadedFiles) {
        if (downloadedFiles > numberOfDownloadedFiles) {
            numberOfDownloadedFiles = downloadedFiles;
        }
    }

    public List<String> getFilesAsList() {
        return Arrays.asList(files);
    }

    /**
     * Maps each url to its short name. Returns null, not an empty array, when files is empty.
     */
    public String[] getShortFilesNameAsArray() {
        String[] shortFilesName = null;
        int nFiles = files.length;
        if (nFiles > 0) {
            shortFilesName = new String[nFiles];
            for(int iFile = 0; iFile < nFiles; iFile++) {
                shortFilesName[iFile] = ExternalFileUtils.getShortNameFromUrl(files[iFile]);
            }
        }

        return shortFilesName;
    }

    /**
     * Name, version, layout and preview always overwrite. Files, count, localId, id and checksum
     * overwrite only when the incoming value is set, so the stored values survive a partial
     * update. Any count of 0 or more counts as set.
     */
    public void updateFromTheme(StoredTheme storedTheme) {
        if (Lists.isNotEmpty(storedTheme.files)) {
            files = storedTheme.files;
        }
        if (storedTheme.numberOfDownloadedFiles > -1) {
            numberOfDownloadedFiles = storedTheme.numberOfDownloadedFiles;
        }
        version = storedTheme.version;
        layout = storedTheme.layout;
        name = storedTheme.name;
        preview = storedTheme.preview;
        if (!TextUtils.isEmpty(storedTheme.localId)) {
            localId = storedTheme.localId;
        }
        if (storedTheme.id != 0) {
            id = storedTheme.id;
        }
        if (!TextUtils.isEmpty(storedTheme.checksum)) {
            checksum = storedTheme.checksum;
        }
    }

    public static List<StoredTheme> listStoredThemeFromJsonArrayString(String jsonArrayString) {
        return ObjectParsingUtils.parseListOfStoreThemeFromJSONObject(jsonArrayString);
    }

    /**
     * Fallback theme with id 0 whose downloaded count equals its file count, so every status check
     * reports it complete.
     */
    public static StoredTheme defaultTheme() {
        StoredTheme defaultFace = new StoredTheme();
        defaultFace.setId(DEFAULT_ID);
        defaultFace.layout = DEFAULT_LAYOUT;
        defaultFace.files = defaultFileNames;
        defaultFace.name = "Shine";
        defaultFace.numberOfDownloadedFiles = Lists.size(defaultFace.files);
        defaultFace.checksum = "ValidMD5";
        defaultFace.updatedAt = 1.0;
        return defaultFace;
    }

    /**
     * Complete only when files are listed and the count reaches their number: 4 of 4 is true, 3 of
     * 4 false, and no files false.
     */
    public boolean isDownloaded() {
        boolean isDownload = true;
        if (getId() == DEFAULT_ID) {
            return isDownload;
        }
        int totalFiles = Lists.size(files);
        if (totalFiles == 0) {
            isDownload = false;
        } else if (numberOfDownloadedFiles < totalFiles) {
            isDownload = false;
        }
        return isDownload;
    }

    /**
     * True when files are listed but not all counted: 0 of 4 and 3 of 4 are true, while 4 of 4 and
     * no files are false.
     */
    public boolean isDownloadingInterupted() {
        boolean isDownloadingInterupted = false;
        if (getId() == DEFAULT_ID) {
            return isDownloadingInterupted;
        }

        int totalFiles = Lists.size(files);
        if (totalFiles != 0 && numberOfDownloadedFiles < totalFiles) {
            isDownloadingInterupted = true;
        }

        return isDownloadingInterupted;
    }

    /**
     * Fraction done, so 3 of 4 gives 0.75. No files or a zero count gives 0, and the default theme
     * gives 1.
     */
    public float getDownloadingProgress() {
        float progress = 1;
        if (getId() == DEFAULT_ID) {
            return progress;
        }

        int totalFiles = Lists.size(files);
        if (totalFiles > 0 && numberOfDownloadedFiles > 0) {
            progress = 1.0f * numberOfDownloadedFiles / totalFiles;
        } else {
            progress = 0;
        }
        return progress;
    }

    /**
     * Checks only a non-default, fully downloaded theme that has a checksum, comparing it with one
     * computed from the stored files. Every other theme reports valid.
     */
    public boolean isInvalidTheme() {
        boolean isInvalidTheme = false;
        if (id == DEFAULT_ID || !isDownloaded() || checksum == null) {
            return isInvalidTheme;
        }
        String themeChecksum = ExternalFileUtils.getThemeChecksum(id, getFilesAsList());
        if (!checksum.equals(themeChecksum)) {
            isInvalidTheme = true;
        }

        return isInvalidTheme;
    }

    /**
     * Requires a non-null name.
     */
    public String normalizeName(){
        return name.toUpperCase();
    }
}
