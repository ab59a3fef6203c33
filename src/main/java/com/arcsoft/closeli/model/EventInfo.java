/*
 * Base for recorded camera events. The constructor maps an event code string to an EventType and
 * stores the server and channel. Subclasses supply the id, name, tag, time range and thumbnail
 * count. Nothing here changes the event type after construction.
 */
package com.arcsoft.closeli.model;

public abstract class EventInfo {
    /**
     * Suffix for event video file names.
     */
    public static final String EVENT_SUFFIX = ".mp4";

    public static final long Channel_Qvga = 1;
    public static final long Channel_720p = 2;

    public enum EventType {
        BatteryMode,
        Deleted,
        Face,
        Motion,
        NormalSound,
        OffByFR,
        OffByManaul,
        OffBySchedule,
        PIR,
        PIRMotion,
        PowerMode,
        ShutterClosed,
        ShutterOpened,
        Sound,
        Tamper,
        Updating,
        Unknown,
    }

    protected EventType eventType;
    /**
     * The constructor always assigns the channel passed in, so this default never survives.
     */
    protected long channelId = Channel_720p;
    protected String server;

    public EventInfo(String eventCode, String server, long channelId) {
        this.server = server;
        this.channelId = channelId;
        parseEventType(eventCode);
    }

    /**
     * Codes are compared as whole strings, so 01, a code with spaces, null and any unlisted code
     * all map to Unknown. For example 1 gives Motion, 13 gives PIR and 131 gives PIRMotion.
     */
    private void parseEventType(String eventCode) {
        if ("1".equalsIgnoreCase(eventCode)) {
            eventType = EventType.Motion;
        } else if ("2".equalsIgnoreCase(eventCode)) {
            eventType = EventType.Sound;
        } else if ("3".equalsIgnoreCase(eventCode)) {
            eventType = EventType.Face;
        } else if ("100".equalsIgnoreCase(eventCode)) {
            eventType = EventType.ShutterOpened;
        } else if ("101".equalsIgnoreCase(eventCode)) {
            eventType = EventType.ShutterClosed;
        } else if ("102".equalsIgnoreCase(eventCode)) {
            eventType = EventType.PowerMode;
        } else if ("103".equalsIgnoreCase(eventCode)) {
			eventType = EventType.BatteryMode;
        } else if ("11".equalsIgnoreCase(eventCode)) {
            eventType = EventType.Tamper;
        } else if ("13".equalsIgnoreCase(eventCode)) {
            eventType = EventType.PIR;
        } else if ("120".equalsIgnoreCase(eventCode)) {
            eventType = EventType.Deleted;
        } else if ("121".equalsIgnoreCase(eventCode)) {
            eventType = EventType.Updating;
        } else if ("131".equalsIgnoreCase(eventCode)) {
            eventType = EventType.PIRMotion;
        } else if ("6".equals(eventCode)) {
            eventType = EventType.OffByFR;
        } else if ("7".equalsIgnoreCase(eventCode)) {
            eventType = EventType.OffByManaul;
        } else if ("8".equalsIgnoreCase(eventCode)) {
            eventType = EventType.OffBySchedule;
        } else if ("14".equalsIgnoreCase(eventCode)) {
            eventType = EventType.NormalSound;
        } else {
            eventType = EventType.Unknown;
        }
    }

    public abstract String getEventId();

    public abstract String getName();

    public abstract String getTag();

    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract int getThumbnailCount();

    public EventType getEventType() {
        return eventType;
    }

    public long getChannleId() {
        return channelId;
    }

    public String getServer() {
        return server;
    }
}
