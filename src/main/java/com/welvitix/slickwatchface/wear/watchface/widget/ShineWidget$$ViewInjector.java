/*
 * Binds a ShineWidget's six image views by id: the background, the weather image, two hand shadows
 * and two hands. It also resets them to null. inject looks up each required id through the finder
 * before casting it, and reset clears the same six fields in the same order.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class ShineWidget$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ShineWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'imgBackground'");
    target.imgBackground = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_weather, "field 'imgWeather'");
    target.imgWeather = (ImageView) view;
    // The shadow views are bound beside the hands they follow, and both must exist in the layout
    // or inject fails at that lookup.
    view = finder.findRequiredView(source, R.id.image_minute_shadow, "field 'imgMinuteShadow'");
    target.imgMinuteShadow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_hour_shadow, "field 'imgHourShadow'");
    target.imgHourShadow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_minute, "field 'imgMinute'");
    target.imgMinute = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_hour, "field 'imgHour'");
    target.imgHour = (ImageView) view;
  }

  public static void reset(ShineWidget target) {
    target.imgBackground = null;
    target.imgWeather = null;
    target.imgMinuteShadow = null;
    target.imgHourShadow = null;
    target.imgMinute = null;
    target.imgHour = null;
  }
}
