/*
 * Fetches one camera thumbnail into imagePath through whichever of three sources the task was
 * built with: an HTTP URL, a full-relay TCP buffer wrapper, or a P2P wrapper. Each constructor
 * fills exactly one source and sets the others to null; execute checks them in the order URL, TCP,
 * P2P and stores the boolean outcome in a GetCameraThumbnailResult. The relay path gets the whole
 * thumbnail from the wrapper in one call, while the P2P path opens a session, sends an image
 * request, then reads a 4-byte command, an 8-byte size header and the image bytes.
 */
package com.arcsoft.closeli;

import android.text.TextUtils;

import com.arcsoft.closeli.fullrelay.TcpBufferManager;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.p2p.PeerMessage;
import com.arcsoft.closeli.utils.ByteUtils;
import com.arcsoft.p2p.P2PWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class GetCameraThumbnailTask {
    private final String srcId;
    private final String url;
    private final TcpBufferManager.ITcpBufferWrapper tcpWrapper;
    private final P2PWrapper p2pWrapper;
    private final String imagePath;
    public GetCameraThumbnailTask(String srcId, String url, String imagePath) {
        this.srcId = srcId;
        this.url = url;
        this.tcpWrapper = null;
        this.p2pWrapper = null;
        this.imagePath = imagePath;
    }

    public GetCameraThumbnailTask(String srcId, TcpBufferManager.ITcpBufferWrapper tcpWrapper, String imagePath) {
        this.srcId = srcId;
        this.url = null;
        this.tcpWrapper = tcpWrapper;
        this.p2pWrapper = null;
        this.imagePath = imagePath;
    }

    public GetCameraThumbnailTask(String srcId, P2PWrapper wrapper, String imagePath) {
        this.srcId = srcId;
        this.url = null;
        this.tcpWrapper = null;
        this.p2pWrapper = wrapper;
        this.imagePath = imagePath;
    }

    public GetCameraThumbnailResult execute() {
        GetCameraThumbnailResult result = new GetCameraThumbnailResult(srcId, imagePath);

        // An empty URL counts as absent and falls through to the other sources; with all three
        // absent the result stays unsuccessful.
        if (!TextUtils.isEmpty(url)) {
            result.setSuccess(new FileDownloader(url, imagePath).download());
        } else if (null != tcpWrapper) {
            result.setSuccess(fetchByFullRelay());
        } else if (null != p2pWrapper) {
            result.setSuccess(fetchByP2p());
        } else {
            result.setSuccess(false);
        }

        return result;
    }

    /**
     * Writes the bytes from tcpWrapper.getThumbnail to imagePath. The file is created before the
     * data is fetched, so null or empty data returns false and leaves an empty file behind. The
     * wrapper is closed in finally on every exit.
     */
    private boolean fetchByFullRelay() {
        FileOutputStream outputStream = null;

        try {
            File f = new File(imagePath);
            if (null != f.getParentFile()) {
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
            }
            if (!f.exists()) {
                f.createNewFile();
            }

            byte[] data = tcpWrapper.getThumbnail();
            if (null != data && data.length > 0) {
                outputStream = new FileOutputStream(imagePath);
                try {
                    outputStream.write(data);
                    outputStream.flush();
                } finally {
                    // The buffer is handed back through releaseThumbnail before the stream closes,
                    // even if the write fails.
                    tcpWrapper.releaseThumbnail(data);
                    outputStream.close();
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            Log.info("GETCAMERATHUMBNAILTASK", e, "getThumbnailDataByFullrelay FN");
        } catch (IOException e) {
            Log.info("GETCAMERATHUMBNAILTASK", e, "getThumbnailDataByFullrelay IO");
        } finally {
            if (null != tcpWrapper) {
                Log.d("GETCAMERATHUMBNAILTASK", "release tcpwrapper reference");
                tcpWrapper.close(false);
            }
        }

        return false;
    }

    /**
     * The session comes from P2pManager.createSession and is destroyed in finally on every path; a
     * value of 0 or below means no session, so nothing is sent. Any exception is logged and leaves
     * success false.
     */
    private boolean fetchByP2p() {
        boolean success = false;
        long session = P2pManager.createSession(srcId);
        PeerMessage.GetImageRequest request = new PeerMessage.GetImageRequest();
        try {
            if (session > 0 && p2pWrapper.SendData(session, request.getBytes(), true)) {
                Log.d("GETCAMERATHUMBNAILTASK", "send Request Command OK, srcId=" + srcId);
                // Waits up to 30 * 1000 = 30000 ms for the 4-byte reply command, which
                // fourBytesToLong turns into the value matched below.
                byte[] cmd = p2pWrapper.RecvData(session, 4, 30 * 1000);
                if (cmd != null) {
                    Log.d("GETCAMERATHUMBNAILTASK", "Command callback OK, srcId=" + srcId);
                    int value = (int) ByteUtils.fourBytesToLong(cmd);
                    switch (value) {
                        // image info response command
                        case PeerMessage.UserCmd.CMD_GetStreamImage_Rec:
                            // The size header is always 8 bytes; only getImageSize is used from
                            // the parsed info.
                            byte[] imageSizeBytes = new byte[8];
                            if (p2pWrapper.RecvDataWithBuf(session, imageSizeBytes, imageSizeBytes.length, 30 * 1000)) {
                                PeerMessage.ImageSizeInfo imageSizeInfo = new PeerMessage.ImageSizeInfo();
                                imageSizeInfo.parse(imageSizeBytes);
                                Log.d("GETCAMERATHUMBNAILTASK", String.format("receive image size OK, srcId=%s, imageSize=%s", srcId, imageSizeInfo.getImageSize()));
                                int imageSize = imageSizeInfo.getImageSize();
                                // Refused before allocation, since a negative array length would
                                // throw NegativeArraySizeException; a size of 0 passes this check.
                                if (imageSize < 0) {
                                    Log.d("GETCAMERATHUMBNAILTASK", "invalid image size, srcId=" + srcId);
                                    break;
                                }
                                byte[] image;
                                try {
                                    image = new byte[imageSize];
                                } catch (OutOfMemoryError oom) {
                                    Log.info("GETCAMERATHUMBNAILTASK", oom, "allocate image buffer failed");
                                    break;
                                }
                                if (p2pWrapper.RecvDataWithBuf(session, image, image.length, 30 * 1000)) {
                                    // Unlike the relay path, no parent directory is created here;
                                    // a missing directory throws FileNotFoundException, which the
                                    // outer catch logs, leaving success false.
                                    FileOutputStream fos = new FileOutputStream(imagePath);
                                    if (fos != null) {
                                        try {
                                            fos.write(image, 0, image.length);
                                            fos.flush();
                                        } finally {
                                            fos.close();
                                        }
                                        // Set only after the write, flush and close have all
                                        // finished without throwing.
                                        success = true;
                                    }
                                } else {
                                    Log.d("GETCAMERATHUMBNAILTASK", "receive image data failed");
                                }
                            } else {
                                Log.d("GETCAMERATHUMBNAILTASK", "receive ImageSizeInfo failed, srcId=" + srcId);
                            }
                            break;
                        // Any other reply command leaves success false.
                        default:
                            Log.d("GETCAMERATHUMBNAILTASK", "receive error cmd, srcId=" + srcId);
                            break;
                    }
                } else {
                    Log.d("GETCAMERATHUMBNAILTASK", "receive command callback failed, srcId=" + srcId);
                }
            } else {
                Log.d("GETCAMERATHUMBNAILTASK", "send command failed, srcId=" + srcId);
            }
        } catch (Exception e) {
            Log.info("GETCAMERATHUMBNAILTASK", e, "getThumbnailDataByP2p");
        } finally {
            if (success) {
                Log.d("GETCAMERATHUMBNAILTASK", "success, srcId=" + srcId);
            } else {
                Log.d("GETCAMERATHUMBNAILTASK", "failed , srcId=" + srcId);
            }
            P2pManager.destroySession(session);
        }

        return success;
    }
}
