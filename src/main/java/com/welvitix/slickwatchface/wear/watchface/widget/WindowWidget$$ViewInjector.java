/*
 * Connects a WindowWidget to its inflated views: inject looks up each of the four views by
 * resource ID and stores it in the matching field, and reset clears those fields again.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.controls.SeeThroughTextView;

public class WindowWidget$$ViewInjector
{
    /**
     * findRequiredView fails when the ID is absent from source, and its last argument names the
     * field in that failure; each result is then cast to the field's view type.
     */
    public static void inject(final ButterKnife.Finder finder, final WindowWidget target, final Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.image_background, "field 'backgroundImageView'");
        target.backgroundImageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.circle_bottom, "field 'circleBottomImageView'");
        target.circleBottomImageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.text_hour, "field 'textHour'");
        target.textHour = (SeeThroughTextView) view;
        view = finder.findRequiredView(source, R.id.hand_second, "field 'handSecondImageView'");
        target.handSecondImageView = (ImageView) view;
    }

    public static void reset(final WindowWidget target)
    {
        target.backgroundImageView = null;
        target.circleBottomImageView = null;
        target.textHour = null;
        target.handSecondImageView = null;
    }
}
