/*
 * Provides drawable resource IDs, not bitmaps, for the shine layout. The hands, hand shadows and
 * background are fixed drawables chosen by the dimmed flag. The weather icon is found by filtering
 * a static list of drawable names and resolving the chosen name at runtime. The constructor keeps
 * the context's Resources and package name because getWeatherIcon needs them for that lookup.
 */
package com.welvitix.slickwatchface.watchface.models;

import android.content.Context;
import android.content.res.Resources;

import com.welvitix.slickwatchface.R;

import java.util.ArrayList;
import java.util.List;

public class ShineWatchface extends Watchface {

    /**
     * Each weather has a plain and a "_dimmed" name for day and for night. These strings must
     * match drawable names exactly, because they are resolved by name and a mismatch only appears
     * at runtime as a 0 ID.
     */
    private static final String [] drawables_icon = {
            "ico_day_clearsky","ico_day_clearsky_dimmed",
            "ico_day_fewclouds","ico_day_fewclouds_dimmed",
            "ico_day_mist","ico_day_mist_dimmed",
            "ico_day_lightrain","ico_day_lightrain_dimmed",
            "ico_day_scatteredclouds","ico_day_scatteredclouds_dimmed",
            "ico_day_showerrain","ico_day_showerrain_dimmed",
            "ico_day_snow","ico_day_snow_dimmed",
            "ico_day_thunderstorm","ico_day_thunderstorm_dimmed",
            "ico_day_wind","ico_day_wind_dimmed",

            "ico_night_clearsky","ico_night_clearsky_dimmed",
            "ico_night_fewclouds","ico_night_fewclouds_dimmed",
            "ico_night_mist","ico_night_mist_dimmed",
            "ico_night_lightrain","ico_night_lightrain_dimmed",
            "ico_night_scatteredclouds","ico_night_scatteredclouds_dimmed",
            "ico_night_showerrain","ico_night_showerrain_dimmed",
            "ico_night_snow","ico_night_snow_dimmed",
            "ico_night_thunderstorm","ico_night_thunderstorm_dimmed",
            "ico_night_wind","ico_night_wind_dimmed",
    };

    private Resources resources;
    private String packageName;

    public ShineWatchface(Context context, int themeID) {
        super(context, themeID);
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public int getHourHand(boolean enabledDimmedScreen) {
        return enabledDimmedScreen? R.drawable.hour_dimmed : R.drawable.hour;
    }

    public int getMinuteHand(boolean enabledDimmedScreen) {
        return enabledDimmedScreen? R.drawable.minute_dimmed : R.drawable.minute;
    }

    /**
     * Returns 0 instead of a drawable ID in dimmed mode; 0 is never a valid resource ID, so it
     * stands for "no shadow".
     */
    public int getHourHandShadow(boolean enabledDimmedScreen) {
        return enabledDimmedScreen? 0 : R.drawable.hour_shadow;
    }

    public int getMinuteHandShadow(boolean enabledDimmedScreen) {
        return enabledDimmedScreen? 0 : R.drawable.minute_shadow;
    }

    public int getBackground(boolean enabledDimmedScreen) {
        return enabledDimmedScreen? R.drawable.bg_dimmed : R.drawable.bg;
    }

    /**
     * Matching is by substring. For "mist" at night with dimming off, only "ico_night_mist"
     * qualifies, because the dimmed test excludes "ico_night_mist_dimmed". A shorter string such
     * as "clouds" matches both fewclouds and scatteredclouds, and one of them is chosen at random.
     * weather must not be null, because String.contains throws on a null argument.
     */
    public int getWeatherIcon(String weather, int hour, boolean enabledDimmedScreen) {
        List<String> filenames = new ArrayList<>();
        String daynight = dayNightKey(hour);

        for(String name : drawables_icon) {
            if(name.contains(weather) && name.contains(daynight) && name.contains("dimmed") == enabledDimmedScreen ) {
                filenames.add(name);
            }
        }

        // Fallback when nothing matches. It is the non-dimmed day icon even when dimming is on or
        // the hour is at night.
        String filename = "ico_day_clearsky";
        if(filenames.size() > 0) {
            filename = filenames.get((int)(Math.random() * filenames.size()));
        }


        // getIdentifier returns 0 when no drawable has that name.
        return resources.getIdentifier(filename, "drawable", packageName);
    }
}
