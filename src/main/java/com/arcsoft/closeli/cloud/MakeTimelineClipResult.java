package com.arcsoft.closeli.cloud;

/**
 * Holds the result code of a make clip request and the ids the server returned, null on failure.
 */
public class MakeTimelineClipResult {
    private int code;
    private long[] clipIds;

    public MakeTimelineClipResult(int code, long[] clipIds) {
        this.code = code;
        this.clipIds = clipIds;
    }

    public int getCode() {
        return code;
    }

    public long[] getClipIds() {
        return clipIds;
    }
}
