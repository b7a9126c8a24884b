/*
 * Binds a GoatYearWidget's background image and its hour, date and weather text views by id, and
 * resets them to null. inject casts each found view to its field's type, one ImageView and three
 * TextViews, so an id bound to a view of another type fails at the cast.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class GoatYearWidget$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, GoatYearWidget target, Object source) {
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

  public static void reset(GoatYearWidget target) {
    target.backgroundImageView = null;
    target.textHour = null;
    target.textDate = null;
    target.textWeather = null;
  }
}
