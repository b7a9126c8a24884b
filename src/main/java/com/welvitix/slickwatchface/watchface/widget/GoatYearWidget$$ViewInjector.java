/*
 * Binds the four views of a GoatYearWidget layout to its fields by id, and clears them again;
 * reset drops the references.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class GoatYearWidget$$ViewInjector {
  /**
   * Each lookup is required, so a missing id throws, naming the quoted field, and the fields after
   * it stay unset.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitix.slickwatchface.watchface.widget.GoatYearWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'backgroundImageView'");
    target.backgroundImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_hour, "field 'textHour'");
    target.textHour = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_date, "field 'textDate'");
    target.textDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_weather, "field 'textWeather'");
    target.textWeather = (TextView) view;
  }

  public static void reset(com.welvitix.slickwatchface.watchface.widget.GoatYearWidget target) {
    target.backgroundImageView = null;
    target.textHour = null;
    target.textDate = null;
    target.textWeather = null;
  }
}
