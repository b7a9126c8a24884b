/*
 * Fetches a theme's details from the server by its id and saves them through QueryManager. When
 * that save asks for it, the theme's images are scheduled for download. A singleton holds the
 * listener as a weak reference, so it does not keep the listener alive, and only failures are
 * reported to it. downloadTheme(int) first resolves the id to a theme kept in preferences and does
 * nothing when none is found.
 */
package com.welvitix.slickwatchface.utils;

import com.welvitix.slickwatchface.GenericListener;
import com.welvitix.slickwatchface.RequestUtils;
import com.welvitix.slickwatchface.async.DownloadImageTask;
import com.welvitix.slickwatchface.database.QueryManager;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.models.MutableObject;
import com.welvitix.slickwatchface.theme.ThemeDownloadManager;

import java.lang.ref.WeakReference;

public class ThemeDownloadDetailManager {
    private WeakReference<DownloadDetailListener> delegate;
    static ThemeDownloadDetailManager sharedManager;

    public static ThemeDownloadDetailManager sharedInstance() {
        if (sharedManager == null) {
            synchronized (ThemeDownloadDetailManager.class) {
                if (sharedManager == null) {
                    sharedManager = new ThemeDownloadDetailManager();
                }
            }
        }
        return sharedManager;
    }

    private ThemeDownloadDetailManager() {

    }

    public void setDelegate(DownloadDetailListener delegate) {
        // Passing null leaves the previous listener in place.
        if (delegate != null) {
            this.delegate = new WeakReference<>(delegate);
        }
    }

    private void sendDownloadingThemeResult(boolean isSuccess, int themeId, String themeName) {
        if ((delegate != null) && (delegate.get() != null)) {
            // Successful results are dropped here, so the listener hears only about failures.
            if (!isSuccess) {
                delegate.get().downloadDetailFailed(themeId, themeName);
            }
        }
    }

    public void downloadTheme(int id) {
        StoredTheme preferenceTheme = ThemeDownloadManager.getPreferencesTheme(id);
        if (preferenceTheme != null) {
            downloadTheme(preferenceTheme);
        }
    }

    public void downloadTheme(StoredTheme newTheme) {
        String url = buildURL(newTheme);

        RequestUtils.sharedUtils().getTheme(new GenericListener<StoredTheme>() {
            @Override
            public void onSuccess(StoredTheme responseData) {
                // Starts false and is read after saveThemeModel, the only call here that receives
                // it, so images are downloaded only when the save sets it.
                final MutableObject<Boolean> shouldDownloadTheme = new MutableObject<>(false);

                QueryManager.sharedManager().saveThemeModel(responseData, shouldDownloadTheme);
                // The passed theme is updated from the response before it goes to the image task
                // and is reported.
                newTheme.updateFromTheme(responseData);
                if (shouldDownloadTheme.value) {
                    startDownloadThemeImageTask(newTheme);
                }
                sendDownloadingThemeResult(true, newTheme.getId(), newTheme.name);
            }

            @Override
            public void onFailed() {
                sendDownloadingThemeResult(false, newTheme.getId(), newTheme.name);
            }
        }, url);
    }

    private void startDownloadThemeImageTask(StoredTheme storedTheme) {
        DownloadImageTask.scheduleDownloadTheme(storedTheme);
    }

    private String buildURL(StoredTheme newTheme) {
        String url = "";

        // The URL is just the theme id as text, e.g. id 42 gives "42", and RequestUtils.getTheme
        // receives it as is.
        url += newTheme.getId();

        return url;
    }

    public interface DownloadDetailListener {
        void downloadDetailFailed(int themeId, String themeName);
    }
}
