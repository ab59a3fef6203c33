/*
 * Holds a fixed snapshot of an SD card's total size, free size and writing flag, copied from the
 * native usage structure; the private constructor makes parse the only way to create one.
 */
package com.arcsoft.closeli.sdcard;

import com.arcsoft.fullrelayjni.SDCardInfo;

public class SdCardInfo
{
    private long totalSize;
    private long freeSize;
    private boolean writing;
    
    private SdCardInfo()
    {
        
    }
    
    /**
     * Returns null for a null structure; otherwise copies the three primitive fields once, so
     * later changes to the source leave this object as it was.
     */
    public static SdCardInfo parse(SDCardInfo.SDCardUsage sdCardUsage)
    {
        if (sdCardUsage != null)
        {
            SdCardInfo sdCardInfo = new SdCardInfo();
            
            sdCardInfo.writing = sdCardUsage.iswriting;
            sdCardInfo.totalSize = sdCardUsage.totalsize;
            sdCardInfo.freeSize = sdCardUsage.freesize;
            
            return sdCardInfo;
        }
        
        return null;
    }
    
    public long getTotalSize()
    {
        return totalSize;
    }
    
    public long getFreeSize()
    {
        return freeSize;
    }
    
    public boolean isWriting()
    {
        return writing;
    }
    
    @Override
    public String toString()
    {
        // With free 10, total 20 and not writing, this gives "free: 10, total: 20, writing:
        // false".
        StringBuilder sb = new StringBuilder();
        
        sb.append(String.format("free: %s, ", this.freeSize));
        sb.append(String.format("total: %s, ", this.totalSize));
        sb.append(String.format("writing: %s", this.writing));
        
        return sb.toString();
    }
}
