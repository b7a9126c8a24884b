/*
 * Carries one theme's download state, which is progress, the count of files received so far and a
 * failure flag, tagged with the id and layout copied from the stored theme.
 */
package com.welvitix.slickwatchface.models;

import com.welvitix.slickwatchface.database.StoredTheme;

public class DownloadProgressEvent {

    public float progress;
    public int themeId;
    public int layout;
    public int numberOfDownloadedFile = 0;
    public boolean isFailed = false;

    /**
     * The theme must not be null, because its id and layout are read at once.
     */
    public DownloadProgressEvent(StoredTheme theme, float progress, int numberOfDownloadedFile, boolean isFailed){
        this.progress = progress;
        this.themeId = theme.getId();
        this.layout = theme.layout;
        this.numberOfDownloadedFile = numberOfDownloadedFile;
        this.isFailed = isFailed;
    }
}
