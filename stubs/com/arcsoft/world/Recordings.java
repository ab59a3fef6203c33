package com.arcsoft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in world (stubs/): what the cameras have recorded, in the cloud and on their SD cards, and
 * the clips saved from the cloud timeline. Pages are cut as HANDBOOK's timeline paging describes.
 */
public final class Recordings {
    private static final Map<Camera, List<Rec>> cloud = new IdentityHashMap<Camera, List<Rec>>();
    private static final Map<Camera, List<Rec>> sdCard = new IdentityHashMap<Camera, List<Rec>>();
    private static final List<Clip> clips = new ArrayList<Clip>();
    private static long nextId = 1;
    /** How many times faster than recorded the stand-in renderer plays a timeline. */
    public static final int PLAYBACK_SPEED = 1000;
    /** Bytes of a firmware download. */
    static final int FIRMWARE_SIZE = 4 * 1024 * 1024;
    /** Bytes a second of recording takes. */
    static final long BYTES_PER_SECOND = 64 * 1024;
    /** The host the stand-in servers name for downloads. */
    static volatile String server = "https://api.vendor-us.example";

    private Recordings() {
    }

    /** A recorded section, or an event when it has a type. */
    public static final class Rec {
        public final String id;
        public final String type;
        public final long channel;
        public final long start;
        public final long end;

        Rec(String id, String type, long channel, long start, long end) {
            this.id = id;
            this.type = type;
            this.channel = channel;
            this.start = start;
            this.end = end;
        }

        public boolean isEvent() {
            return type != null;
        }
    }

    /** A clip saved from a camera's cloud timeline. */
    public static final class Clip {
        public final String id;
        public final Camera camera;
        public final String name;
        public final long start;
        public final long end;
        public final long size;
        public final long created;
        public final int version = 1;

        Clip(String id, Camera camera, String name, long start, long end) {
            this.id = id;
            this.camera = camera;
            this.name = name;
            this.start = start;
            this.end = end;
            this.size = (end - start) / 1000 * BYTES_PER_SECOND;
            this.created = System.currentTimeMillis();
        }
    }

    public static String server() {
        return server;
    }

    static synchronized void record(Camera camera, boolean onSdCard, String type, long channel, long start, long end) {
        Map<Camera, List<Rec>> store = onSdCard ? sdCard : cloud;
        List<Rec> list = store.get(camera);
        if (list == null) {
            list = new ArrayList<Rec>();
            store.put(camera, list);
        }
        list.add(new Rec((onSdCard ? "sd" : "c") + nextId++, null, channel, start, end));
        if (type != null) {
            list.add(new Rec("e" + nextId++, type, channel, start, end));
        }
    }

    /**
     * One page of a camera's sections or events on a channel, newest first: those starting at or
     * after from and strictly before before, at most size of them; more[0] tells if others remain.
     */
    public static synchronized List<Rec> page(Camera camera, boolean onSdCard, boolean events, long channel,
            long from, long before, long size, boolean[] more) {
        List<Rec> all = (onSdCard ? sdCard : cloud).get(camera);
        List<Rec> hits = new ArrayList<Rec>();
        if (all != null) {
            for (Rec rec : all) {
                if (rec.isEvent() == events && rec.channel == channel && rec.start >= from && rec.start < before) {
                    hits.add(rec);
                }
            }
        }
        Collections.sort(hits, new Comparator<Rec>() {
            @Override
            public int compare(Rec a, Rec b) {
                return Long.compare(b.start, a.start);
            }
        });
        more[0] = hits.size() > size;
        return new ArrayList<Rec>(hits.subList(0, (int) Math.min(size, hits.size())));
    }

    /** Whether sections of the channel cover any part of the range. */
    public static synchronized boolean covered(Camera camera, long channel, long start, long end) {
        List<Rec> all = cloud.get(camera);
        if (all != null) {
            for (Rec rec : all) {
                if (!rec.isEvent() && rec.channel == channel && rec.start < end && rec.end > start) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Deletes what starts within the range; answers how many went. */
    public static synchronized int delete(Camera camera, boolean onSdCard, long channel, long start, long end) {
        List<Rec> all = (onSdCard ? sdCard : cloud).get(camera);
        int count = 0;
        if (all != null) {
            for (Iterator<Rec> it = all.iterator(); it.hasNext(); ) {
                Rec rec = it.next();
                if ((onSdCard || rec.channel == channel) && rec.start >= start && rec.start <= end) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    /** Saves a clip of a recorded range; null when nothing is recorded there. */
    public static synchronized Clip makeClip(Camera camera, String name, long channel, long start, long end) {
        if (!covered(camera, channel, start, end)) {
            return null;
        }
        Clip clip = new Clip(String.valueOf(nextId++), camera, name, start, end);
        clips.add(clip);
        return clip;
    }

    /** A camera's clips, newest first, those after the given file id. */
    public static synchronized List<Clip> clips(Camera camera, String afterId) {
        List<Clip> list = new ArrayList<Clip>();
        for (int i = clips.size() - 1; i >= 0; i--) {
            Clip clip = clips.get(i);
            if (clip.camera == camera) {
                list.add(clip);
            }
        }
        for (int i = 0; i < list.size() && afterId != null; i++) {
            if (list.get(i).id.equals(afterId)) {
                return new ArrayList<Clip>(list.subList(i + 1, list.size()));
            }
        }
        return list;
    }

    public static synchronized int removeClip(Cloud.Account account, String fileId, int version) {
        for (Clip clip : clips) {
            if (clip.id.equals(fileId)) {
                if (!clip.camera.mayView(account)) {
                    return Cloud.NOT_OWNER;
                }
                if (clip.version != version) {
                    return Cloud.FILE_VERSION_WRONG;
                }
                clips.remove(clip);
                return Cloud.OK;
            }
        }
        return Cloud.FILE_NOT_FOUND;
    }
}
