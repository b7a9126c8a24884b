/*
 * ORMLite row for one theme image, tied to its theme by themeId. Its short file name and wearable
 * Asset are derived from the url.
 */
package com.welvitix.slickwatchface.database;

import com.google.android.gms.wearable.Asset;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;

@DatabaseTable
public class StoredImage extends StoredModel {

    @DatabaseField
    public String url;

    @DatabaseField
    public int state = 0;

    @DatabaseField
    public int themeId;

    public Asset getAsset() {
        return ExternalFileUtils.getAsset(themeId, getShortName());
    }

    public String getShortName() {
        return ExternalFileUtils.getShortNameFromUrl(url);
    }
}
