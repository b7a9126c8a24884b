/*
 * Connects a DigitalWidget to its layout: inject finds the required background view as an
 * ImageView and the hour and date views as TextViews by resource id, then stores them in the
 * widget's fields. reset sets those three fields back to null.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;

public class DigitalWidget$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DigitalWidget target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_background, "field 'backgroundImageView'");
    target.backgroundImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_hour, "field 'textHour'");
    target.textHour = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_date, "field 'textDate'");
    target.textDate = (TextView) view;
  }

  public static void reset(DigitalWidget target) {
    target.backgroundImageView = null;
    target.textHour = null;
    target.textDate = null;
  }
}
