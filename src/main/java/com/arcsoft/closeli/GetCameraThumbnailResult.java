/*
 * Holds the outcome of one thumbnail fetch: the source id, the target image path, and a success
 * flag that starts false and is set by GetCameraThumbnailTask.execute.
 */
package com.arcsoft.closeli;

public class GetCameraThumbnailResult {
    private String srcId;
    private String imagePath;

    private boolean success = false;

    public GetCameraThumbnailResult(String srcId, String imagePath) {
        this.srcId = srcId;
        this.imagePath = imagePath;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSrcId() {
        return srcId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
