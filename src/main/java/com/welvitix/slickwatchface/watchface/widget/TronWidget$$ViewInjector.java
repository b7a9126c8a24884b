/*
 * Binds the background, second, minute and hour image views of a TronWidget layout to its fields
 * by id; reset nulls all four.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class TronWidget$$ViewInjector {
  /**
   * Each lookup is required; a missing id throws, naming the quoted field, before the fields after
   * it are set.
   */
  public static void inject(ButterKnife.Finder finder, final com.welvitix.slickwatchface.watchface.widget.TronWidget target, Object source) {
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

  public static void reset(com.welvitix.slickwatchface.watchface.widget.TronWidget target) {
    target.imgBackground = null;
    target.imgSecond = null;
    target.imgMinute = null;
    target.imgHour = null;
  }
}
