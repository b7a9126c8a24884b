/*
 * Translates a stored theme layout code, one of the THEME_LAYOUT_ constants in WatchfaceManager,
 * into the two things a face needs: the Android layout resource to inflate and the Watchface model
 * that supplies its images. Both static methods switch on the same code, so a new layout has to be
 * added to each switch with matching cases, or the layout and the model will disagree. Any code
 * that is not listed, including THEME_LAYOUT_UNKNOWN (-1) when nothing has been saved, falls
 * through to the Shine layout and model.
 */
package com.welvitix.slickwatchface.watchface;

import android.content.Context;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.models.AmbientWatchface;
import com.welvitix.slickwatchface.watchface.models.CaptainWatchface;
import com.welvitix.slickwatchface.watchface.models.CyanWatchface;
import com.welvitix.slickwatchface.watchface.models.DigitalWatchface;
import com.welvitix.slickwatchface.watchface.models.GalaxyWatchface;
import com.welvitix.slickwatchface.watchface.models.GoatYearWatchface;
import com.welvitix.slickwatchface.watchface.models.ShineWatchface;
import com.welvitix.slickwatchface.watchface.models.TronWatchface;
import com.welvitix.slickwatchface.watchface.models.Watchface;
import com.welvitix.slickwatchface.watchface.models.WindowWatchface;

public class WatchfaceBuilder {

    /**
     * Returns the layout resource ID for a layout code. For example, 4 (galaxy) gives
     * R.layout.galaxy, while -1 or 42 reach the default branch and give R.layout.shine.
     */
    public static int getWatchfaceLayoutResId(int themeLayout) {
        int resourceID;
        switch(themeLayout) {
            case WatchfaceManager.THEME_LAYOUT_WINDOW:
                resourceID = R.layout.window;
                break;
            case WatchfaceManager.THEME_LAYOUT_GALAXY:
                resourceID = R.layout.galaxy;
                break;
            case WatchfaceManager.THEME_LAYOUT_CAPTAIN:
                resourceID = R.layout.captain;
                break;
            case WatchfaceManager.THEME_LAYOUT_TRON:
                resourceID = R.layout.tron;
                break;
            // The two digital codes pick different layout resources here but build the same
            // DigitalWatchface class below, so they share one model and differ only in the layout
            // resource.
            case WatchfaceManager.THEME_LAYOUT_DIGITAL_CENTER:
                resourceID = R.layout.digital_center;
                break;
            case WatchfaceManager.THEME_LAYOUT_DIGITAL_TOP:
                resourceID = R.layout.digital_top;
                break;
            case WatchfaceManager.THEME_LAYOUT_AMBIENT:
                resourceID = R.layout.ambient;
                break;
            case WatchfaceManager.THEME_LAYOUT_CYAN:
                resourceID = R.layout.cyan;
                break;
            case WatchfaceManager.THEME_LAYOUT_GOAT_YEAR:
                resourceID = R.layout.goat_year;
                break;
            case WatchfaceManager.THEME_LAYOUT_SHINE:
            default:
                resourceID = R.layout.shine;
                break;
        }

        return resourceID;
    }

    /**
     * Creates a new model on every call and passes the context and themeId unchanged to its
     * constructor; the caller keeps the returned instance.
     */
    public static Watchface buildWatchface(Context context, int themeLayout, int themeId) {
        Watchface watchface;
        switch(themeLayout) {
            case WatchfaceManager.THEME_LAYOUT_WINDOW:
                watchface = new WindowWatchface(context, themeId);
                break;
            case WatchfaceManager.THEME_LAYOUT_GALAXY:
                watchface = new GalaxyWatchface(context, themeId);
                break;
            case WatchfaceManager.THEME_LAYOUT_CAPTAIN:
                watchface = new CaptainWatchface(context, themeId);
                break;
            case WatchfaceManager.THEME_LAYOUT_TRON:
                watchface = new TronWatchface(context, themeId);
                break;
            case WatchfaceManager.THEME_LAYOUT_DIGITAL_CENTER:
                watchface = new DigitalWatchface(context, themeId);
                break;
            case WatchfaceManager.THEME_LAYOUT_DIGITAL_TOP:
                watchface = new DigitalWatchface(context, themeId);
                break;
            case WatchfaceManager.THEME_LAYOUT_AMBIENT:
                watchface = new AmbientWatchface(context, themeId);
                break;
            case WatchfaceManager.THEME_LAYOUT_CYAN:
                watchface = new CyanWatchface(context, themeId);
                break;
            case WatchfaceManager.THEME_LAYOUT_GOAT_YEAR:
                watchface = new GoatYearWatchface(context, themeId);
                break;
            // Shine is both an explicit case and the fallback, as in the layout switch above, so
            // an unknown code still gets a Shine layout paired with a Shine model.
            case WatchfaceManager.THEME_LAYOUT_SHINE:
            default:
                watchface = new ShineWatchface(context, themeId);
                break;
        }

        return watchface;
    }
}
