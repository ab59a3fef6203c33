/*
 * Declares the contract for a media player that plays a URL, or a time-bounded range of recorded
 * video, onto a SurfaceHolder. It reports progress to registered IPlaybackCallback listeners and
 * exposes the integer codes that those listeners and getStatus use. The methods name a lifecycle
 * of init, surface and source setup, start, pause and seekTo, then close, but the interface itself
 * enforces no order. Implementations are delivered through IVideoPlayerCallback.
 */
package com.arcsoft.closeli.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.arcsoft.closeli.model.CameraInfo;

public interface IVideoPlayer
{
	/**
	 * Negative message codes sit in the same number space as the positive ones below, so a handler
	 * must match exact values; none of them are bit flags that can be combined.
	 */
	public static final int Message_ReachServerMaxConnection = -22;
	public static final int Message_BufferStart = -23;
	public static final int Message_BufferEnd = -24;
	public static final int Message_CanNotConnectViaStub = -29;
	
	public static final int Message_ReachMaxClientConnection = 12897;
	public static final int Message_CanNotConnectViaFullRelay = 12898;
	
	/**
	 * Buffering over a P2P link uses this start/end pair instead of Message_BufferStart and
	 * Message_BufferEnd (-23 and -24).
	 */
	public static final int Message_P2PBufferStart = 32780;
	public static final int Message_P2PBufferEnd = 32781;
	
	/**
	 * Message_MagicZoomOn and Message_MagicZoomOff are the two state values paired with this
	 * message code.
	 */
	public static final int Message_MagicZoomStatusChanged = 83886187;
	public static final int Message_MagicZoomOn = 1;
	public static final int Message_MagicZoomOff = 0;	
	
	public static final int MV2_CFG_DISPLAY_BASE = 0x9000000;
	/**
	 * Resolves to 0x9000022, an offset within the display configuration range that begins at
	 * MV2_CFG_DISPLAY_BASE.
	 */
	public static final int MV2_CFG_DISPLAY_OPENGLES_SUPPORT = (MV2_CFG_DISPLAY_BASE + 0x22);
	//player type
	public static final int Player_Unknown = 0;
    public static final int Player_Music = 1; 
    public static final int Player_Video = 2;
    public static final int Player_Photo = 3;
    
    //player status
    public static final int Player_Status_Error = 	0;
    /**
     * Status values run from 0 to 8 with Error at 0, so an int status that was never assigned
     * reads as Error rather than Idle.
     */
    public static final int Player_Status_Stopped = 1;
    public static final int Player_Status_Opening = 2;
    public static final int Player_status_Prepared = 3;
    public static final int Player_Status_Playing = 4;
    public static final int Player_Status_Rendering = 5;
    public static final int Player_Status_Closing = 6;
    public static final int Player_Status_Paused = 7;
    public static final int Player_status_Idle = 8;
	
	public interface IVideoPlayerCallback
	{
		public void onGetPlayerInstance (IVideoPlayer player);
	}
	
	public interface IPlaybackCallback
	{
		void  onPlayerPrepared (IVideoPlayer player);
		void  onPlayerStatusChanged (IVideoPlayer player, int status);
		/**
		 * This overload also supplies the previous status, so a listener can react to a specific
		 * transition such as Playing to Paused (4 to 7).
		 */
		void  onPlayerStatusChanged (IVideoPlayer player, int newStatus, int oldStatus);
		/**
		 * start is true when buffering begins and false when it ends.
		 */
		void  onPlayerBuffering (IVideoPlayer player, boolean start);
		void  onPlayerRendering (IVideoPlayer player, boolean start);
		void  onPlayerMagicZoomStatusChanged(boolean on);
		void  onPlayerTrackEnd (IVideoPlayer player);
		void  onPlayerVideoSizeChanged(IVideoPlayer player, int width, int height);
	}
	
    public void init();
	public void close();
	
	
	public boolean start();
	public void pause();
	
	public void setVolume(float left, float right);
	public float getLeftVolume();
	public float getRightVolume();
	
	public int getCurrentPosition();
	public int getDuration();
	
	public boolean isRendering();
	
	public void setSurface(SurfaceHolder surfaceHolder);
	
	/*
	 * 返回源数据的分辨率宽度
	 * */
	public int getResolutionWidth();
	/*
	 * 返回源数据的分辨率高度
	 * */
	public int getResolutionHeight();
	
	/*
	 * 获取视频宽高比
	 * */
	public int[] getAspectRatio();
	/*
	 * 设置视频在surface上的显示区域
	 * */
	public void setDisplayRect(int left, int top, int width, int height);
	
	public Bitmap captureFrame();
	
	public void seekTo(int seconds);
	
	public void addCallback(IPlaybackCallback callbck);
	
	public void  removeCallback(IPlaybackCallback callback);
	
	/*
	 * 返回现在播放器的状态
	 * */
	public int getStatus();
	
	/*
	 * 播放视频
	 * */
	public void  setUrl(Context ctx, String url);
	
	/*
	 * 播放指定时间段的视频
	 * */
	public void  setTimeline(Context ctx, String url, long[] time);
	
	/*
	 * 更新正在播放的时间段
	 * */
	public void setTimeline(long[] time);
	
	/*
	 * 返回摄像头当前画面的时间
	 * */
	public long getCameraRealTime();
	
	public boolean hasP2pConnection();
	
	public void updateSurface(SurfaceHolder surfaceHolder, int width, int height);
	
	public void bindCamera(CameraInfo cameraInfo);
	
	public void setSupportHwDecode(boolean supportHwDecode);
	 
	
	
	
}
