/*
 * Defines fixed-size binary peer messages that are built from four-byte integers converted by
 * ByteUtils. getBytes writes each field into its slot, and parse reads the fields back from the
 * same offsets, so both directions share one layout. UserCmd holds the command codes that
 * RemoteConnectTask compares against the first four bytes received on a connection.
 */
package com.arcsoft.closeli.p2p;

import com.arcsoft.closeli.utils.ByteUtils;

public class PeerMessage {

    private PeerMessage() {

    }

    /**
     * Eight bytes: imageId at offset 0 and imageSize at offset 4.
     */
    public static class ImageSizeInfo {
        public static final int fixedsize = 8;

        private int imageId;
        private int imageSize;

        public int getImageSize() {
            return imageSize;
        }

        public void setImageSize(int imageSize) {
            this.imageSize = imageSize;
        }

        public byte[] getBytes() throws UtilException {
            byte[] result = new byte[fixedsize];
            byte[] temp = ByteUtils.integerToFourBytes(imageId);
            System.arraycopy(temp, 0, result, 0, 4);
            temp = ByteUtils.integerToFourBytes(imageSize);
            System.arraycopy(temp, 0, result, 4, 4);
            return result;
        }

        /**
         * cmdBytes must hold at least eight bytes, or System.arraycopy throws
         * IndexOutOfBoundsException. Each four-byte field is read as a long and cast to int.
         */
        public void parse(byte[] cmdBytes) throws UtilException {
            byte[] temp = new byte[5];
            System.arraycopy(cmdBytes, 0, temp, 0, 4);
            int value = (int) ByteUtils.fourBytesToLong(temp);
            imageId = value;
            System.arraycopy(cmdBytes, 4, temp, 0, 4);
            value = (int) ByteUtils.fourBytesToLong(temp);
            imageSize = value;
        }

    }

    /**
     * Twelve bytes: command at offset 0, streamId at offset 4 and flags at offset 8. command
     * defaults to CMD_GetStreamImage.
     */
    public static class GetImageRequest {
        public static final int fixedsize = 12;

        private int command = UserCmd.CMD_GetStreamImage;
        private int streamId;
        private int flags;

        public byte[] getBytes() throws UtilException {
            byte[] result = new byte[fixedsize];
            byte[] temp = ByteUtils.integerToFourBytes(command);
            System.arraycopy(temp, 0, result, 0, 4);
            temp = ByteUtils.integerToFourBytes(streamId);
            System.arraycopy(temp, 0, result, 4, 4);
            temp = ByteUtils.integerToFourBytes(flags);
            System.arraycopy(temp, 0, result, 8, 4);
            return result;
        }

        /**
         * The input must hold at least twelve bytes. command is overwritten from the data too, so
         * the default holds only until a parse.
         */
        public void parse(byte[] cmdBytes) throws UtilException {
            byte[] temp = new byte[5];
            System.arraycopy(cmdBytes, 0, temp, 0, 4);
            int value = (int) ByteUtils.fourBytesToLong(temp);
            command = value;
            System.arraycopy(cmdBytes, 4, temp, 0, 4);
            value = (int) ByteUtils.fourBytesToLong(temp);
            streamId = value;
            System.arraycopy(cmdBytes, 8, temp, 0, 4);
            value = (int) ByteUtils.fourBytesToLong(temp);
            flags = value;
        }

    }

    /**
     * Command values are compared as whole ints against the decoded four-byte header.
     */
    public static class UserCmd {
        public static final int CMD_GetStreamImage = 1809;
        public static final int CMD_PushStubStatus = 1813;
        public static final int CMD_PushIPCameraTime = 1819;
        public static final int CMD_CameraUploadStatus = 2021;
        public static final int CMD_GetStreamImage_Rec = 34577;

        private UserCmd() {
        }
    }

}
