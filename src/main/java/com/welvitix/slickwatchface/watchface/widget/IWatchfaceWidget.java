/*
 * Setters a host uses to pass a face its weather name, time format and theme id.
 */
package com.welvitix.slickwatchface.watchface.widget;

public interface IWatchfaceWidget {
    void setAttributes(String weatherName, int timeFormat);
    void setThemeID(int themeID);
}
