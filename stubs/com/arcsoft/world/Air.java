package com.arcsoft.world;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in world (stubs/): the air between the phone and the cameras. The smart-link sender's
 * JNI stand-in broadcasts here; a camera named in the text sets itself up with it a moment later.
 */
public final class Air {
    private Air() {
    }

    /** Called from stubs/native/sender.c for every packet the sender broadcasts. */
    public static void broadcast(byte[] packet) {
        final String text = new String(packet, StandardCharsets.UTF_8);
        final Camera camera = Cloud.camera(text.split("\n")[0]);
        if (camera != null) {
            Net.later(new Runnable() {
                @Override
                public void run() {
                    camera.setUp(text);
                }
            });
        }
    }
}
