/*
 * Round-trips two ConfigMessage types: a value goes in through a setter and is serialised by
 * getBytes(), then a fresh instance parses those bytes and must return the same value.
 * PushCameraTime carries a long millisecond timestamp, PushStubStatus an int.
 */
package com.arcsoft.closeli.p2p;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The camera's time and status messages read back what they write, big-endian. */
public class ConfigMessageTest {
    @Test
    public void cameraTimeAndStatusMessagesReadBackWhatTheyWrite() throws Exception {
        ConfigMessage.PushCameraTime time = new ConfigMessage.PushCameraTime();
        time.setTimestamp(1765800000123L);
        ConfigMessage.PushCameraTime readTime = new ConfigMessage.PushCameraTime();
        readTime.parse(time.getBytes());
        assertEquals(1765800000123L, readTime.getTimestamp());

        ConfigMessage.PushStubStatus status = new ConfigMessage.PushStubStatus();
        status.setStatus(0x01020304);
        // 0x01020304 has 1 as its most significant byte, so a first byte of 1 shows the status
        // starts at offset 0, written big-endian.
        assertEquals(1, status.getBytes()[0]);
        ConfigMessage.PushStubStatus readStatus = new ConfigMessage.PushStubStatus();
        readStatus.parse(status.getBytes());
        assertEquals(0x01020304, readStatus.getStatus());
    }
}
