/*
 * Process-wide holder of one native Sender. Callers open it and set the content, then call
 * startBroadcast, which runs the sender's blocking loopRun on a background thread. stopBroadcast
 * signals loopExit, waits for that thread and then closes the sender.
 */
package com.arcsoft.slink;

public class SmartLinkManager {
    private static SmartLinkManager instance;
    /**
     * The single Sender shared by open, sendContent and every Broadcaster.
     */
    private final Sender sender = new Sender();
    private Broadcaster broadcaster;

    public static SmartLinkManager getInstance() {
        if (instance == null) {
            instance = new SmartLinkManager();
        }
        return instance;
    }

    private SmartLinkManager() {

    }

    /**
     * 初始化数据发送链接
     */
    public void open() {
        sender.open();
    }

    /**
     * 设置发送内容
     *
     * @return true：成功，false：失败
     */
    public boolean sendContent(byte[] content) {
        return sender.setContent(content);
    }

    /**
     * 开启广播发送
     */
    public void startBroadcast() {
        if (broadcaster == null) {
            broadcaster = new Broadcaster(sender);
        }
        // If the Broadcaster already exists it is reused, and startLoop swaps in a new thread.
        broadcaster.startLoop();
    }

    /**
     * 停止广播发送
     */
    public void stopBroadcast() {
        if (broadcaster != null) {
            broadcaster.stopLoop();
            // Dropping the Broadcaster makes the next startBroadcast build a fresh one.
            broadcaster = null;
        }
    }

    private final class Broadcaster {
        private Sender sender;
        private Thread thread;

        public Broadcaster(Sender sender) {
            this.sender = sender;
        }

        public void startLoop() {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sender.loopRun();
                }
            }, "BroadcastThread");
            thread.start();
        }

        public void stopLoop() {
            // loopExit comes before join because the thread ends only when loopRun returns.
            sender.loopExit();
            if (thread != null) {
                try {
                    thread.join();
                    // The sender closes only after the loop thread has finished. If join is
                    // interrupted, close is skipped but the thread reference is still cleared.
                    sender.close();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                thread = null;
            }
        }
    }
}
