package com.arcsoft.fullrelayjni;

/** Stand-in for the SD-card data types of the relay library. */
public class SDCardInfo {
    public static class SDCardUsage {
        public long totalsize;
        public long freesize;
        public boolean iswriting;
    }
}
