package com.arcsoft.world;

import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in world (stubs/): the P2P network between the app's P2P nodes and the simulated cameras.
 * It delivers presence, server pushes and camera replies a moment after their cause, on one
 * network thread and in order, and carries the binary sessions. Only the stand-ins use it.
 */
public final class Net {
    /** How long the network takes to deliver an event. */
    static final long DELAY_MS = 20;
    /** Code of a P2P login the sign-in service does not answer. */
    public static final int TIMEOUT = -1;
    /** While set, P2P logins time out. */
    public static volatile boolean signInDown;

    private static final ScheduledExecutorService wire = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "StandInNetwork");
            t.setDaemon(true);
            return t;
        }
    });
    private static final List<Node> nodes = new ArrayList<Node>();
    private static final Map<Long, Session> sessions = new HashMap<Long, Session>();
    private static long nextSession = 1;
    private static long nextNode = 0x5100;

    private Net() {
    }

    /** An app's P2P node. */
    public static final class Node {
        public final long handle;
        public final P2PWrapper wrapper;
        public final P2PWrapperCallback callback;
        public String selfId;
        public Cloud.Account account;
        public String token;
        public boolean lan;
        final Set<String> friends = new HashSet<String>();
        final Map<String, Camera> seen = new HashMap<String, Camera>();
        final Set<String> lanSeen = new HashSet<String>();

        Node(P2PWrapper wrapper, P2PWrapperCallback callback) {
            this.handle = nextNode++;
            this.wrapper = wrapper;
            this.callback = callback;
        }

        /** The node's own full id once logged in: the account's prefix in front of its resource. */
        public String fullId() {
            return account == null ? null : account.jidPrefix() + "/" + selfId;
        }

        public synchronized List<String> friends() {
            return new ArrayList<String>(friends);
        }
    }

    public static void later(Runnable r) {
        later(DELAY_MS, r);
    }

    public static void later(long delayMs, Runnable r) {
        wire.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    public static synchronized Node join(P2PWrapper wrapper, P2PWrapperCallback callback) {
        Node node = new Node(wrapper, callback);
        nodes.add(node);
        return node;
    }

    public static synchronized void leave(Node node) {
        nodes.remove(node);
    }

    public static synchronized Node node(long handle) {
        for (Node node : nodes) {
            if (node.handle == handle) {
                return node;
            }
        }
        return null;
    }

    /** The node whose resource id ends the given peer id. */
    public static synchronized Node nodeOf(String peerId) {
        for (Node node : nodes) {
            if (peerId != null && node.account != null && peerId.endsWith(node.selfId)) {
                return node;
            }
        }
        return null;
    }

    /** Logs a node in as an account, or out with null; presence follows. */
    public static synchronized void logIn(Node node, Cloud.Account account, String selfId) {
        node.account = account;
        node.selfId = selfId;
        node.token = account == null ? null : Cloud.issueToken(account);
        sync();
    }

    public static synchronized void lan(Node node, boolean on) {
        node.lan = on;
        sync();
    }

    public static synchronized void befriend(Node node, String address, boolean add) {
        Camera camera = camera(address);
        if (camera != null && add) {
            node.friends.add(camera.srcId);
        } else if (camera != null) {
            node.friends.remove(camera.srcId);
        }
        sync();
    }

    /** Whether the node reaches the camera over P2P, by the id it addresses it with. */
    public static synchronized boolean reaches(Node node, Camera camera, String address) {
        if (camera == null || !camera.isOnline()) {
            return false;
        }
        if (address != null && address.startsWith("CAMLS_")) {
            return node.lan;
        }
        return (node.account != null && camera.mayView(node.account)) || node.friends.contains(camera.srcId);
    }

    /** The camera an address names, through the P2P or the LAN id. */
    public static Camera camera(String address) {
        return address == null || address.length() < 18 ? null : Cloud.camera(address.substring(address.length() - 12));
    }

    /**
     * Brings every node's view of the cameras up to date: a camera it newly reaches comes online
     * (status 1) under its current full id, one it no longer reaches goes offline (status 0).
     */
    public static synchronized void sync() {
        for (final Node node : nodes) {
            Map<String, Camera> now = new HashMap<String, Camera>();
            for (Camera camera : Cloud.cameras()) {
                if (reaches(node, camera, camera.srcId)) {
                    now.put(camera.fullId(), camera);
                }
            }
            for (final String gone : new ArrayList<String>(node.seen.keySet())) {
                if (!now.containsKey(gone)) {
                    node.seen.remove(gone);
                    later(new Runnable() {
                        @Override
                        public void run() {
                            node.callback.CBHandleUserEvent(node.wrapper, gone, 0);
                        }
                    });
                }
            }
            for (final String fresh : now.keySet()) {
                if (!node.seen.containsKey(fresh)) {
                    node.seen.put(fresh, now.get(fresh));
                    later(new Runnable() {
                        @Override
                        public void run() {
                            node.callback.CBHandleUserEvent(node.wrapper, fresh, 1);
                        }
                    });
                }
            }
            if (node.lan) {
                for (Camera camera : Cloud.cameras()) {
                    final String lanId = "CAMLS_" + camera.id12;
                    if (camera.isOnline() && node.lanSeen.add(lanId)) {
                        later(new Runnable() {
                            @Override
                            public void run() {
                                node.callback.CBHandleUserEvent(node.wrapper, lanId, 17);
                            }
                        });
                    } else if (!camera.isOnline() && node.lanSeen.remove(lanId)) {
                        later(new Runnable() {
                            @Override
                            public void run() {
                                node.callback.CBHandleUserEvent(node.wrapper, lanId, 16);
                            }
                        });
                    }
                }
            } else {
                node.lanSeen.clear();
            }
        }
    }

    /** Delivers a text message to a node, as sent by the peer with the given full id. */
    public static void deliver(final Node node, final String from, final String body) {
        later(new Runnable() {
            @Override
            public void run() {
                node.callback.CBHandleMessageEvent(node.wrapper, from, body, false, (int) (System.currentTimeMillis() / 1000));
            }
        });
    }

    /** A server push to every node logged in as the account. */
    public static synchronized void push(Cloud.Account account, String body) {
        for (Node node : nodes) {
            if (node.account == account) {
                deliver(node, "server", body);
            }
        }
    }

    /** A camera's own push to every node that reaches it. */
    public static synchronized void pushFrom(Camera camera, String body) {
        for (Node node : nodes) {
            if (reaches(node, camera, camera.srcId)) {
                deliver(node, camera.fullId(), body);
            }
        }
    }

    /** Sends a text message from a node to a camera; 0 when it is delivered. */
    public static int send(final Node node, final String to, final String body) {
        final Camera camera = camera(to);
        if (!reaches(node, camera, to)) {
            return -1;
        }
        later(new Runnable() {
            @Override
            public void run() {
                String reply = camera.handle(body);
                if (reply != null) {
                    deliver(node, to.startsWith("CAMLS_") ? to : camera.fullId(), reply);
                }
            }
        });
        return 0;
    }

    /** Opens a binary session from a node to a camera; 0 when the camera is out of reach. */
    public static long open(Node node, String to) {
        Camera camera = camera(to);
        if (!reaches(node, camera, to)) {
            return 0;
        }
        final Session session = newSession(node, camera);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                session.camera.serve(session);
            }
        }, "StandInCameraSession");
        t.setDaemon(true);
        t.start();
        return session.id;
    }

    /** A camera opens a session to every node that reaches it and writes the bytes into it. */
    public static synchronized void connectFrom(Camera camera, byte[] data) {
        for (final Node node : nodes) {
            if (reaches(node, camera, camera.srcId)) {
                final Session session = newSession(node, camera);
                session.toApp.write(data);
                later(new Runnable() {
                    @Override
                    public void run() {
                        node.callback.CBHandleRemoteConnect(node.wrapper, session.id);
                    }
                });
            }
        }
    }

    private static synchronized Session newSession(Node node, Camera camera) {
        Session session = new Session(nextSession++, node, camera);
        sessions.put(session.id, session);
        return session;
    }

    public static synchronized Session session(long id) {
        return sessions.get(id);
    }

    public static void close(long id) {
        Session session;
        synchronized (Net.class) {
            session = sessions.remove(id);
        }
        if (session != null) {
            session.toCamera.close();
            session.toApp.close();
        }
    }

    /** A binary session between a node and a camera: one pipe each way. */
    public static final class Session {
        public final long id;
        public final Node node;
        public final Camera camera;
        public final Pipe toCamera = new Pipe();
        public final Pipe toApp = new Pipe();

        Session(long id, Node node, Camera camera) {
            this.id = id;
            this.node = node;
            this.camera = camera;
        }
    }

    /** A byte stream with blocking, timed reads. */
    public static final class Pipe {
        private byte[] buffer = new byte[256];
        private int length;
        private boolean closed;

        public synchronized void write(byte[] data) {
            if (closed) {
                return;
            }
            if (length + data.length > buffer.length) {
                byte[] grown = new byte[Math.max(buffer.length * 2, length + data.length)];
                System.arraycopy(buffer, 0, grown, 0, length);
                buffer = grown;
            }
            System.arraycopy(data, 0, buffer, length, data.length);
            length += data.length;
            notifyAll();
        }

        /** The next n bytes, or null when they do not come in time or the pipe closes. */
        public synchronized byte[] read(int n, long timeoutMs) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (length < n && !closed) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (length < n) {
                return null;
            }
            byte[] data = new byte[n];
            System.arraycopy(buffer, 0, data, 0, n);
            System.arraycopy(buffer, n, buffer, 0, length - n);
            length -= n;
            return data;
        }

        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
