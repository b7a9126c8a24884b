/*
 * Binds the six image views of a ShineWidget layout to its fields by required id lookups; reset
 * nulls them so the widget drops the views.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class ShineWidget$$ViewInjector {
  /**
   * Any missing id throws, naming the quoted field, and leaves the fields bound after it unset.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitix.slickwatchface.watchface.widget.ShineWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'imgBackground'");
    target.imgBackground = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_weather, "field 'imgWeather'");
    target.imgWeather = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_minute_shadow, "field 'imgMinuteShadow'");
    target.imgMinuteShadow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_hour_shadow, "field 'imgHourShadow'");
    target.imgHourShadow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_minute, "field 'imgMinute'");
    target.imgMinute = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_hour, "field 'imgHour'");
    target.imgHour = (ImageView) view;
  }

  /**
   * After reset, setImageResources and rotateHands throw NullPointerException on these fields
   * until inject runs again.
   */
  public static void reset(com.welvitix.slickwatchface.watchface.widget.ShineWidget target) {
    target.imgBackground = null;
    target.imgWeather = null;
    target.imgMinuteShadow = null;
    target.imgHourShadow = null;
    target.imgMinute = null;
    target.imgHour = null;
  }
}
