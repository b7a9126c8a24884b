/*
 * Contract a watchface view offers its host: context, resources and handler access, attach, detach
 * and active-state callbacks, time updates, and dimmed-seconds handling.
 */
package com.welvitix.slickwatchface.wear.watchfacegears.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import java.util.Calendar;

public interface IWatchface {
    Context getContext ();
    Resources getResources ();
    void onAttachedToWindow ();
    void onDetachedFromWindow ();
    void onActiveStateChanged (boolean isActive);
    void onTimeChanged(Calendar calendar);
    Handler getHandler();
    boolean handleSecondsInDimMode();
}
