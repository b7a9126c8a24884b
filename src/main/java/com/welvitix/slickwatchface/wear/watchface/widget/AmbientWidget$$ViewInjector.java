/*
 * Binds the five ImageView fields of an AmbientWidget to views found in the source by id, and
 * clears them all again on reset.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class AmbientWidget$$ViewInjector {
  /**
   * Each lookup is required, so a layout lacking any of these ids fails here, and the quoted text
   * names the field in that failure; a view of another type fails at the cast.
   */
  public static void inject(final ButterKnife.Finder finder, final AmbientWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'imgBackground'");
    target.imgBackground = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_weather, "field 'imgWeather'");
    target.imgWeather = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_clock, "field 'imgClock'");
    target.imgClock = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_minute, "field 'imgMinute'");
    target.imgMinute = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_hour, "field 'imgHour'");
    target.imgHour = (ImageView) view;
  }

  public static void reset(AmbientWidget target) {
    target.imgBackground = null;
    target.imgWeather = null;
    target.imgClock = null;
    target.imgMinute = null;
    target.imgHour = null;
  }
}
