/*
 * Binds a GalaxyWidget's background, center, second, minute and hour image views from a source by
 * id, and clears them again. inject asks the finder for each required id and casts the result to
 * ImageView, and reset sets the same five fields to null.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class GalaxyWidget$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, GalaxyWidget target, Object source) {
    View view;
    // A missing id fails at this lookup, and the quoted text names the field involved.
    view = finder.findRequiredView(source, R.id.image_background, "field 'imgBackground'");
    target.imgBackground = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_center, "field 'imgCenter'");
    target.imgCenter = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_second, "field 'imgSecond'");
    target.imgSecond = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_minute, "field 'imgMinute'");
    target.imgMinute = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_hour, "field 'imgHour'");
    target.imgHour = (ImageView) view;
  }

  public static void reset(GalaxyWidget target) {
    target.imgBackground = null;
    target.imgCenter = null;
    target.imgSecond = null;
    target.imgMinute = null;
    target.imgHour = null;
  }
}
