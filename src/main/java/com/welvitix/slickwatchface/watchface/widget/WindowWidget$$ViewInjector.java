/*
 * Binds the background, bottom circle, hour text and second-hand views of a WindowWidget layout to
 * its fields by id; reset nulls them.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.controls.SeeThroughTextView;

public class WindowWidget$$ViewInjector {
  /**
   * Each id is required; a missing one throws, naming the quoted field.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitix.slickwatchface.watchface.widget.WindowWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'backgroundImageView'");
    target.backgroundImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.circle_bottom, "field 'circleBottomImageView'");
    target.circleBottomImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_hour, "field 'textHour'");
    // text_hour is cast to SeeThroughTextView, so the layout must use that view type there, or the
    // cast fails.
    target.textHour = (SeeThroughTextView) view;
    view = finder.findRequiredView(source, R.id.hand_second, "field 'handSecondImageView'");
    target.handSecondImageView = (ImageView) view;
  }

  public static void reset(com.welvitix.slickwatchface.watchface.widget.WindowWidget target) {
    target.backgroundImageView = null;
    target.circleBottomImageView = null;
    target.textHour = null;
    target.handSecondImageView = null;
  }
}
