/*
 * Pairs a one-byte result code with a path string in two public fields.
 */
package com.welvitix.slickwatchface.models;

public class WearSyncResult {
    public byte result;
    public String path;
}
