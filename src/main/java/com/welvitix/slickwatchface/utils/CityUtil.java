/*
 * Supplies a shared static array of five display labels, each a city followed by a region code.
 */
package com.welvitix.slickwatchface.utils;

public class CityUtil {
    public static String[] CITIES = {
            "New york, NY",
            "San Francisco, CA",
            "Chicago, IL",
            "Beijing, CN",
            "Seoul, KR"
    };
}
