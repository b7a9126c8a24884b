/*
 * Names the three kinds of transfer as integer codes; the private constructor stops instances from
 * being made.
 */
package com.welvitix.slickwatchface.models;

public class TransferConstants {
    public static final int TRANSFER_TYPE_THEME = 1;
    public static final int TRANSFER_TYPE_SETTING = 2;
    public static final int TRANSFER_TYPE_WEATHER = 3;

    private TransferConstants() {};
}
