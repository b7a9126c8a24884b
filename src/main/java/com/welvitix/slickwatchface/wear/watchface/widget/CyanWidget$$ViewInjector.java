/*
 * Binds a CyanWidget's background ImageView and its hour and date TextViews to views found by id,
 * and nulls them on reset.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class CyanWidget$$ViewInjector {
  /**
   * The lookups are required, so a missing id fails injection, and each view must match its
   * field's type or the cast fails.
   */
  public static void inject(final ButterKnife.Finder finder, final CyanWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'backgroundImageView'");
    target.backgroundImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_hour, "field 'textHour'");
    target.textHour = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_date, "field 'textDate'");
    target.textDate = (TextView) view;
  }

  public static void reset(CyanWidget target) {
    target.backgroundImageView = null;
    target.textHour = null;
    target.textDate = null;
  }
}
