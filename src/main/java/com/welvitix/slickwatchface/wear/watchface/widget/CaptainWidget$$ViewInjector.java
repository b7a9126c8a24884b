/*
 * Binds the background, minute and hour ImageView fields of a CaptainWidget to views found by id,
 * and nulls them on reset.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class CaptainWidget$$ViewInjector {
  /**
   * Every lookup is required, so a missing id fails injection; a view that is not an ImageView
   * fails at the cast.
   */
  public static void inject(final ButterKnife.Finder finder, final CaptainWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'imgBackground'");
    target.imgBackground = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_minute, "field 'imgMinute'");
    target.imgMinute = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_hour, "field 'imgHour'");
    target.imgHour = (ImageView) view;
  }

  public static void reset(CaptainWidget target) {
    target.imgBackground = null;
    target.imgMinute = null;
    target.imgHour = null;
  }
}
