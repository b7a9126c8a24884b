/*
 * Binds a TronWidget's background, second, minute and hour image views by id and resets them to
 * null. inject must run before these fields are used, and reset undoes it by clearing every field
 * it set.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class TronWidget$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, TronWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'imgBackground'");
    target.imgBackground = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_second, "field 'imgSecond'");
    target.imgSecond = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_minute, "field 'imgMinute'");
    target.imgMinute = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_hour, "field 'imgHour'");
    target.imgHour = (ImageView) view;
  }

  /**
   * Covers the same fields as inject, so a field added there must also be nulled here.
   */
  public static void reset(TronWidget target) {
    target.imgBackground = null;
    target.imgSecond = null;
    target.imgMinute = null;
    target.imgHour = null;
  }
}
