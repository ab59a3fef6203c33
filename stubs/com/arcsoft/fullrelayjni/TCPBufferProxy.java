package com.arcsoft.fullrelayjni;

import com.arcsoft.world.Camera;
import com.arcsoft.world.Net;
import com.arcsoft.world.Recordings;

import java.util.List;

/**
 * Stand-in for the relay library's JNI proxy. The relay needs a licence key and the stand-in
 * refuses every key, the placeholder the code passes among them, so every relay buffer stays at
 * handle 0 and its calls fail. P2P buffers carry no key and reach the simulated cameras over the
 * stand-in P2P network of {@link Net}.
 */
public class TCPBufferProxy {
    private TCPBufferCallback callback;
    private Net.Node node;

    public static String AM_Tcp_Buffer_Get_Version() {
        return "tcpbuffer-stand-in 1.0";
    }

    /** The relay checks the licence key first; the stand-in refuses every key: the handle stays 0. */
    public long AM_Tcp_Buffer_Init_Config(TCPBufferConfig config, int type) {
        return 0;
    }

    public void AM_Tcp_Buffer_Set_Printlog(boolean print) {
    }

    public void AM_Tcp_Buffer_Uninit(long handle) {
    }

    public void AM_Tcp_Buffer_Add_Audiobuffer(long handle, long audioHandle) {
    }

    public void AM_Tcp_Buffer_Remove_Audiobuffer(long handle) {
    }

    public long AM_Tcp_Buffer_Get_IPCameTime(long handle) {
        return -1;
    }

    public void SetTCPBufferCB(TCPBufferCallback callback) {
        this.callback = callback;
    }

    public void AM_Tcp_Buffer_Set_Callback(long handle, boolean enable) {
    }

    public int AM_Tcp_Buffer_Start_Playback(long handle, boolean start, long time, String eventId, String extra) {
        return -1;
    }

    public byte[] AM_Tcp_Buffer_Get_Thumbnail(long handle, int width, int height, String extra) {
        return null;
    }

    public void AM_Tcp_Buffer_Relase_Thumbnail(long handle, byte[] thumbnail) {
    }

    public void AM_Tcp_Buffer_SDCardPlayback(long handle, boolean start) {
    }

    public byte[] AM_Tcp_Buffer_Get_EventThumbnail(long handle, String eventId) {
        return null;
    }

    public int AM_Tcp_Buffer_Query_SDCardInfo(long handle, SDCardInfo.SDCardUsage out, String extra) {
        return -1;
    }

    /** A P2P buffer on the app's P2P node; 0 without one. */
    public long AM_P2P_Buffer_Init(long p2pHandle, int flag) {
        node = Net.node(p2pHandle);
        return node == null ? 0 : p2pHandle;
    }

    public void AM_P2P_Buffer_Uninit(long handle) {
        node = null;
    }

    /** Starts the talk to the camera; the buffer reports it idle (1) once connected. */
    public void AM_P2P_Buffer_Add_AudioBuffer(long handle, long audioHandle, String fullId) {
        final Camera camera = Net.camera(fullId);
        final TCPBufferCallback cb = callback;
        if (node != null && cb != null && Net.reaches(node, camera, fullId) && audioHandle != 0) {
            Net.later(new Runnable() {
                @Override
                public void run() {
                    cb.HandleTCPBufferCB(1, camera.srcId);
                }
            });
        }
    }

    public void AM_P2P_Buffer_Remove_AudioBuffer(long handle) {
    }

    public int AM_Tcp_Buffer_Get_Timeline_Event_List(long handle, String fullId, boolean viaP2p,
            TimelineDef.InTimeLineParam in, TimelineDef.OutTimeLineParam out) {
        return list(handle, fullId, viaP2p, in, out, true);
    }

    public int AM_Tcp_Buffer_Get_Timeline_Section_List(long handle, String fullId, boolean viaP2p,
            TimelineDef.InTimeLineParam in, TimelineDef.OutTimeLineParam out) {
        return list(handle, fullId, viaP2p, in, out, false);
    }

    /** Pages the camera's SD-card recordings over P2P; the relay route fails. */
    private int list(long handle, String fullId, boolean viaP2p, TimelineDef.InTimeLineParam in,
            TimelineDef.OutTimeLineParam out, boolean events) {
        Camera camera = Net.camera(fullId);
        if (handle == 0 || !viaP2p || node == null || !Net.reaches(node, camera, fullId)) {
            return -1;
        }
        boolean[] more = new boolean[1];
        List<Recordings.Rec> page = Recordings.page(camera, true, events, in.ulChannelID, in.llStartTime,
                Math.min(in.llLastTime, in.llEndTime), in.llPageSize, more);
        out.szDeviveID = in.szDeviveID;
        out.llStartTime = in.llStartTime;
        out.llEndTime = in.llEndTime;
        out.llPageSize = page.size();
        out.bHasMore = more[0];
        out.szDownloadServer = "local";
        if (events) {
            out.eventInfo = new TimelineDef.EventInfo[page.size()];
            for (int i = 0; i < page.size(); i++) {
                Recordings.Rec rec = page.get(i);
                TimelineDef.EventInfo event = new TimelineDef.EventInfo();
                event.szEventId = rec.id;
                event.szType = rec.type;
                event.szName = rec.id + ".mp4";
                event.llStartTime = rec.start;
                event.llEndTime = rec.end;
                out.eventInfo[i] = event;
            }
        } else {
            out.sectionInfo = new TimelineDef.SectionInfo[page.size()];
            for (int i = 0; i < page.size(); i++) {
                Recordings.Rec rec = page.get(i);
                TimelineDef.SectionInfo section = new TimelineDef.SectionInfo();
                section.szSectionId = rec.id;
                section.llStartTime = rec.start;
                section.llEndTime = rec.end;
                out.sectionInfo[i] = section;
            }
        }
        return 0;
    }
}
