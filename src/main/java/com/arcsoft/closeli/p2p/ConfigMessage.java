/*
 * Packs and unpacks two fixed-size camera messages to and from raw bytes: an 8-byte timestamp and
 * a 4-byte status. Each class writes its value into a new array of fixSize bytes with getBytes.
 * parse reads only the first fixSize bytes of the given array, so any bytes after them are
 * ignored.
 */
package com.arcsoft.closeli.p2p;

import com.arcsoft.closeli.utils.ByteUtils;

/**
 * 此类专门用于对摄像头内部配置和状态进行读写
 * 注意：所有内部类都不线程安全。
 */
class ConfigMessage {
    public static class PushCameraTime {
        public static final int fixSize = 8;

        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }
        
        public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public byte[] getBytes() throws UtilException {
            byte[] data = new byte[fixSize];
            System.arraycopy(ByteUtils.integerToEightBytes(timestamp), 0, data, 0, fixSize);

            return data;
        }

        public void parse(byte[] data) throws UtilException {
            byte[] intData = new byte[fixSize];
            // A shorter input array makes arraycopy throw an IndexOutOfBoundsException before any
            // conversion happens.
            System.arraycopy(data, 0, intData, 0, fixSize);
            timestamp = ByteUtils.eightBytesToLong(intData);
        }
    }

    public static class PushStubStatus {
        public static final int fixSize = 4;

        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public byte[] getBytes() throws UtilException {
            byte[] data = new byte[fixSize];
            System.arraycopy(ByteUtils.integerToFourBytes(status), 0, data, 0, fixSize);

            return data;
        }

        public void parse(byte[] data) throws UtilException {
            byte[] intData = new byte[fixSize];
            System.arraycopy(data, 0, intData, 0, fixSize);
            // The four bytes are read as a long and then narrowed to int, so only the low 32 bits
            // are kept.
            status = (int) ByteUtils.fourBytesToLong(intData);
        }
    }
}
