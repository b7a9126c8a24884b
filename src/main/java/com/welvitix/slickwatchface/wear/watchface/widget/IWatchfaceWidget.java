/*
 * Extends IWatchface with setters that apply a theme id, either alone or together with an
 * attributes string.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import com.welvitix.slickwatchface.wear.watchfacegears.widget.IWatchface;

public interface IWatchfaceWidget extends IWatchface {

    /* Attribute handlers */
    void setThemeID(int themeID);
    void setAttributes(String attributes, int themeID);
}
