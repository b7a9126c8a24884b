/*
 * Returns drawable resource ids, not bitmaps, for the hands, their shadows, the background and a
 * weather icon, choosing dimmed variants when asked. The weather icon is chosen by substring
 * matching against a fixed list of drawable names. The chosen name is then turned into an id at
 * run time through the context's resources and package name.
 */
package com.welvitix.slickwatchface.wear.watchface.models;

import android.content.Context;
import android.content.res.Resources;

import com.welvitix.slickwatchface.R;

import java.util.ArrayList;
import java.util.List;

public class ShineWatchface extends Watchface {

    private Resources resources;
    private String packageName;

    /**
     * Each weather and time pair has a normal name and a "_dimmed" name. getWeatherIcon picks
     * between them by whether the name contains "dimmed".
     */
    private static final String[] drawables_icon = {"ico_day_clearsky","ico_day_clearsky_dimmed",
            "ico_day_fewclouds", "ico_day_fewclouds_dimmed","ico_day_mist","ico_day_mist_dimmed",
            "ico_day_lightrain","ico_day_lightrain_dimmed","ico_day_scatteredclouds","ico_day_scatteredclouds_dimmed",
            "ico_day_showerrain","ico_day_showerrain_dimmed","ico_day_snow","ico_day_snow_dimmed",
            "ico_day_thunderstorm","ico_day_thunderstorm_dimmed","ico_day_wind","ico_day_wind_dimmed",

            "ico_night_clearsky","ico_night_clearsky_dimmed","ico_night_fewclouds","ico_night_fewclouds_dimmed",
            "ico_night_mist","ico_night_mist_dimmed","ico_night_lightrain","ico_night_lightrain_dimmed",
            "ico_night_scatteredclouds","ico_night_scatteredclouds_dimmed","ico_night_showerrain","ico_night_showerrain_dimmed",
            "ico_night_snow","ico_night_snow_dimmed","ico_night_thunderstorm","ico_night_thunderstorm_dimmed",
            "ico_night_wind","ico_night_wind_dimmed"};

    public ShineWatchface(Context _context, int theme_id) {
        super(_context, theme_id);
        resources = _context.getResources();
        packageName = _context.getPackageName();
    }

    public int getHourHand(boolean isDimmed) {
        return isDimmed ? R.drawable.hour_dimmed : R.drawable.hour;
    }

    public int getMinuteHand(boolean isDimmed) {
        return isDimmed ? R.drawable.minute_dimmed : R.drawable.minute;
    }

    public int getHourHandShadow(boolean isDimmed) {
        // Dimmed mode gets 0 instead of a shadow drawable, and 0 is never a valid resource id.
        return isDimmed ? 0 : R.drawable.hour_shadow;
    }

    public int getMinuteHandShadow(boolean isDimmed) {
        return isDimmed ? 0 : R.drawable.minute_shadow;
    }

    public int getBackground(boolean isDimmed) {
        return isDimmed ? R.drawable.bg_dimmed : R.drawable.bg;
    }

    public int getWeatherIcon(String iconName, int hour, boolean isDimmed) {
        List<String> possibles = new ArrayList<String>();
        String daynight = dayNightKey(hour);

        for (String s : drawables_icon) {
            // These are substring checks. For example, "clearsky" at night and not dimmed keeps
            // only "ico_night_clearsky".
            if(s.contains(iconName) && s.contains(daynight) && (s.contains("dimmed")==isDimmed)){
                possibles.add(s);
            }
        }
        // The fallback is the non-dimmed day clear-sky drawable, used even in dimmed mode when
        // nothing matches.
        String icon = "ico_day_clearsky";
        if(possibles.size()>0){
            // A random pick among the matches. An iconName such as "clouds" matches both fewclouds
            // and scatteredclouds, so either can be returned.
            icon = possibles.get((int)((Math.random())*possibles.size()));
        }

        // getIdentifier looks the name up at run time and returns 0 if no drawable has that name.
        return resources.getIdentifier(icon, "drawable", packageName);
    }
}
