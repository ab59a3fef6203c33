/*
 * Plays a camera's live stream or a timeline recording through a native CameraPlayer, and reports
 * its state to a list of IPlaybackCallback listeners. A static block loads the native libraries
 * and picks the JNI bridge by Android version. Each open (setUrl, or setTimeline with a URL) tears
 * down any earlier CameraPlayer, then builds, configures and asynchronously prepares a new one.
 * The native listeners then move status through prepared, rendering, buffering and error, and
 * start() and pause() act only from certain states. A static permit pool limits live players:
 * GetVideoPlayerTask waits for a permit on its own thread before handing out a player, and close()
 * or CloseVideoPlayerTask returns it once the native player is released. When a save path is set,
 * the URL carries a mux handle so the stream is also recorded.
 */
package com.arcsoft.closeli.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.arcsoft.MediaPlayer.ArcMediaPlayer;
import com.arcsoft.MediaPlayer.CameraPlayer;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.fullrelay.FullRelayProxy;
import com.arcsoft.closeli.fullrelay.Mp4MuxProxy;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.utils.CloseliUtils;
import com.arcsoft.closeli.utils.DirectoryUtils;

import java.util.ArrayList;
import java.util.List;

public class LivePreviewVideoPlayer implements IVideoPlayer{

	private static final String LOGTAG = "LIVEPREVIEWVIDEOPLAYER";
	
	static{
		// Libraries load one by one in list order; the first failure is logged and swallowed, so
		// the class still initialises but every library after the failing one is skipped.
		try{
			System.loadLibrary("mv3_platform");
			System.loadLibrary("mv3_common");
			System.loadLibrary("crypto.so");
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("protobuf");
			System.loadLibrary("ssl.so");
			System.loadLibrary("audiobuffer");
			System.loadLibrary("tcpbuffer");
			System.loadLibrary("mv3_sourceparser");
			System.loadLibrary("mv3_mpplat");
			System.loadLibrary("mv3_playerbase");
			System.loadLibrary("mv3_rtplayer");
			// The JNI bridge depends on the platform level: Android N and later also load their
			// own support libraries and mv3_jni_7.0, 4.0 up to N gets mv3_jni_4.0, and anything
			// older gets mv3_jni.
			if(CloseliUtils.getSystemVersion() >= android.os.Build.VERSION_CODES.N){
				System.loadLibrary("c++");
				System.loadLibrary("cutils");
				System.loadLibrary("base");
				System.loadLibrary("unwind");
				System.loadLibrary("backtrace");
				System.loadLibrary("utils");
				System.loadLibrary("mv3_jni_7.0");
			}else if(CloseliUtils.getSystemVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				System.loadLibrary("mv3_jni_4.0");
			}else{
				System.loadLibrary("mv3_jni");
			}
			Log.d(LOGTAG, "Player version: " + ArcMediaPlayer.getVersion());
		}catch(UnsatisfiedLinkError e){
			Log.w(LOGTAG, "load libs for live preview player error: " + e.getMessage());
		}catch(Exception e){
			Log.info(LOGTAG, e, "load libs for live preview player error");
		}
	}

	/**
	 * The native player currently in use; each open replaces it and close() sets it to null, which
	 * is why most methods check it for null first.
	 */
	private CameraPlayer cameraPlayer;
	/**
	 * Set only by onPrepared and cleared by each open and by close(); completion is reported only
	 * while it is true.
	 */
	private boolean prepared = false;
	/**
	 * True for URL sources and false for timeline sources; pause() throws while it is true.
	 */
	private boolean liveMode = true;

	/**
	 * Remembered so that a player created later gets the same display; setSurface also passes it
	 * on at once if a player exists.
	 */
	private SurfaceHolder surfaceHolder;
	private int status = Player_status_Idle;
	/**
	 * Volumes are remembered here and applied to every newly built player, so a value set before
	 * an open still takes effect.
	 */
	private float leftVolume = 1.0f;
	private float rightVolume = 1.0f;
	private List<IPlaybackCallback> callbacks = new ArrayList<IPlaybackCallback>();

	/**
	 * When non-empty, each open asks the mux proxy for a record handle and appends it to the URL;
	 * GetVideoPlayerTask fills it in.
	 */
	private String savePath;
	private CameraInfo cameraInfo;
	private boolean supportHwDecode = false;
	/**
	 * True only for players handed out by GetVideoPlayerTask; it tells close() to give the permit
	 * back, and close() clears it so a second close returns nothing.
	 */
	private boolean holdsPermit = false;
	
	public static  final int CAPTUREFRAME_SUCCESS = 0;
	public static  final int CAPTUREFRAME_ERROR = 1;
	public static  final int CAPTUREFRAME_NO_SPACE = 2;
	public static  final int CAPTUREFRAME_CREATE_FLODER_FAILED = 3;
	public static  final int CAPTUREFRAME_NO_VIDEO = 4;

	/**
	 * Permits limiting how many LivePreviewVideoPlayer instances may be open simultaneously.
	 */
	private static PlayerPermits playerPermits = new PlayerPermits(1);

	/**
	 * A player built directly takes no permit; only GetVideoPlayerTask takes one and marks the
	 * player as its holder.
	 */
	public LivePreviewVideoPlayer(IPlaybackCallback callback) {
		this.callbacks.add(callback);

	}

	/**
	 * Resets status to Player_status_Idle and clears the stored size, without touching the player.
	 */
	public void init() {
		this.status = Player_status_Idle;
		this.videoWidth = 0;
		this.videoHeight = 0;
	}

	@Override
	public void setUrl(Context context, String url) {
		// The boolean result of startDataSource is dropped here; callers learn of failure only
		// through onPlayerStatusChanged with Player_Status_Error.
		startDataSource(context, url);
	}
	/**
	 * Creates and initialises the mux proxy once and reuses it on later opens; close() hands it to
	 * CloseVideoPlayerTask for uninit.
	 */
	private void ensureMuxProxy(){
		if(muxProxy==null){
			muxProxy = new Mp4MuxProxy();
			muxProxy.init();
		}
	}
	
	/**
	 * Returns null until an open with a save path has called ensureMuxProxy.
	 */
	public Mp4MuxProxy getMuxProxy(){
		return muxProxy;
	}
	
	/**
	 * Read only when a player is opened, so a change applies to the next open, not to the running
	 * player.
	 */
	private boolean useOpenGl = true;
	public void useOpenGL(boolean use){
		this.useOpenGl = use;
	}

	@Override
	public void setTimeline(Context context, String url,long[] timeline) {
		
		// The argument order differs from startTimelineDataSource, which takes the timeline before
		// the URL.
		startTimelineDataSource(context,timeline,url);
	}




	/**
	 * Order matters: state is reset and status set to opening before the old player is torn down,
	 * listeners are attached before setDataSource, and callbacks hear Player_Status_Opening only
	 * after prepareAsync has been issued. Any exception reports Player_Status_Error with extra
	 * code 1, drops back to idle and returns false.
	 */
	private boolean startDataSource(Context context, String url) {
		this.liveMode = true;
		if(!TextUtils.isEmpty(savePath)){
			ensureMuxProxy();
			// The handle is joined as text; for a URL "X" and handle h the player gets
			// "X;muxhandle=h".
			url += (";muxhandle=" + muxProxy.prepareForRecord(cameraInfo, savePath));
		}
		Log.d(LOGTAG, "setDataSourceAsync start: " + url);

		Log.d(LOGTAG, "setDataSourceAsync save path: " + savePath);

		this.status = Player_Status_Opening;
		this.prepared = false;
		this.videoHeight = 0;
		this.videoWidth = 0;
		// The raw size buffer is cleared too, so a size event from the new source starts from
		// zero.
		videoSize[0]=videoSize[1]=0;
		try {
			stopReplacedPlayer();
			cameraPlayer = new CameraPlayer();
			applyLogLevel();
			// The path is the app files directory string with MV3Plugin.ini appended directly; no
			// separator is added here.
			cameraPlayer.setConfigFile(context,DirectoryUtils.getAppFilesDir()+"MV3Plugin.ini");
			cameraPlayer.setBenchmark(2);
			cameraPlayer.reset();
			cameraPlayer.setDisplayRate(15);
			
			cameraPlayer.setOnBufferingUpdateListener(bufferingListener);
			cameraPlayer.setOnCompletionListener(completionListener);
			cameraPlayer.setOnErrorListener(errorListener);
			cameraPlayer.setOnInfoListener(infoListener);
			cameraPlayer.setOnMessageListener(messageListener);
			cameraPlayer.setOnPreparedListener(preparedListener);
			
			cameraPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			cameraPlayer.setDataSource(url);
			cameraPlayer.setDisplay(surfaceHolder);
			cameraPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			cameraPlayer.setVolume(leftVolume, rightVolume);
			cameraPlayer.setScreenOnWhilePlaying(true);
			cameraPlayer.setHardwareMode(supportHwDecode);
			if(useOpenGl){
				cameraPlayer.setConfig(150994978, 1);
			}
			cameraPlayer.prepareAsync();
			
			for(IPlaybackCallback callback : callbacks){
				callback.onPlayerStatusChanged(this, status);
			}

			Log.d(LOGTAG, "setDataSourceAsync end");
		} catch (Exception e) {
			Log.info(LOGTAG, e, "setDataSourceAsync occur unexpected exception");
			this.status = Player_Status_Error;
			for (IPlaybackCallback callback  : callbacks) {
				callback.onPlayerStatusChanged(this, status,1);
			}
			// Callbacks see the error state only while they run; after them the player rests at
			// idle, ready for another open.
			status = Player_status_Idle;
			return false;
		}
		return true;
	}

	/**
	 * A new data source replaces the native player; the old one is stopped and released first.
	 */
	private void stopReplacedPlayer(){
		// Runs synchronously on the caller's thread, unlike close(), which moves the same teardown
		// onto a background thread.
		if(cameraPlayer!=null){
			cameraPlayer.stop();
			cameraPlayer.reset();
			cameraPlayer.release();
		}
	}

	/**
	 * Follows the same steps as startDataSource, except that liveMode is false and the timeline
	 * array reaches the player before setDataSource.
	 */
	private boolean startTimelineDataSource(Context context,long[] timelineInfo,String url){

		this.liveMode = false;
		if(!TextUtils.isEmpty(savePath)){
			ensureMuxProxy();
			url += (";muxhandle=" + muxProxy.prepareForRecord(cameraInfo, savePath));
		}
		Log.d(LOGTAG, String.format("setDataSourceAsync with timeline start: path=[%s], timeline=[%s]", url ,formatTimeline(timelineInfo)));
		
		this.status = Player_Status_Opening;
		this.prepared = false;
		this.videoHeight = 0;
		this.videoWidth = 0;
		videoSize[0]=videoSize[1]=0;
		try {
			
			stopReplacedPlayer();
			cameraPlayer = new CameraPlayer();
			applyLogLevel();
			cameraPlayer.setConfigFile(context, DirectoryUtils.getAppFilesDir()+"MV3Plugin.ini");
			
			cameraPlayer.setBenchmark(2);
			
			cameraPlayer.reset();
			cameraPlayer.setDisplayRate(15);
			
			cameraPlayer.setOnBufferingUpdateListener(bufferingListener);
			cameraPlayer.setOnCompletionListener(completionListener);
			cameraPlayer.setOnErrorListener(errorListener);
			cameraPlayer.setOnInfoListener(infoListener);
			cameraPlayer.setOnMessageListener(messageListener);
			cameraPlayer.setOnPreparedListener(preparedListener);
			
			cameraPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			cameraPlayer.setTimelineList(timelineInfo);
			cameraPlayer.setDataSource(url);
			
			cameraPlayer.setDisplay(surfaceHolder);
			cameraPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			cameraPlayer.setVolume(leftVolume, rightVolume);
			cameraPlayer.setScreenOnWhilePlaying(true);
			cameraPlayer.setHardwareMode(supportHwDecode);
			if(useOpenGl){
				cameraPlayer.setConfig(150994978, 1);
			}
			cameraPlayer.prepareAsync();
			
			for(IPlaybackCallback callback : callbacks){
				callback.onPlayerStatusChanged(this, status);
			}

			Log.d(LOGTAG, "setDataSourceAsync end");
		} catch (Exception e) {
			Log.info(LOGTAG, e, "setDataSourceAsync occur unexpected exception");
			this.status = Player_Status_Error;
			for (IPlaybackCallback callback  : callbacks) {
				callback.onPlayerStatusChanged(this, status,1);
			}
			status = Player_status_Idle;
			return false;
		}
		return true;
	}

	/**
	 * Must run after cameraPlayer has been assigned. Only exact values match: 0xffff gives level
	 * 2, 0x00ff gives 1, and any other value, 0x0fff for example, gives 0.
	 */
	private void applyLogLevel() {
		int level  = Log.getLogLevel();
		if(level == 0xffff){
			cameraPlayer.setLogLevel(2);
			Log.d(LOGTAG, "Set player log level to 2.");
		}else if(level == 0x00ff){
			cameraPlayer.setLogLevel(1);
			Log.d(LOGTAG, "Set player log level to 1.");
		}else{
			cameraPlayer.setLogLevel(0);
			Log.d(LOGTAG, "Set player log level to 0.");
		}
		
	}

	@Override
	public void setTimeline(long[] timelineInfo) {
		// Needs a player and at least two entries; a null or one-element array is silently
		// ignored.
		if(cameraPlayer!=null && timelineInfo!=null && timelineInfo.length>1){
			Log.d(LOGTAG, "TimelineInfo: " + formatTimeline(timelineInfo));
			cameraPlayer.setTimelineList(timelineInfo);
		}

	}

	/**
	 * Returns null when SDK logging is off, so the string is built only for the log. Otherwise
	 * {100, 200} becomes "0=100;1=200;".
	 */
	private String formatTimeline(long[] lArrytime){
		if(!Log.isSDKLogEnabled() || lArrytime == null || lArrytime.length==0){
			return null;
		}
		StringBuilder stb = new StringBuilder();
		for(int i=0;i<lArrytime.length;++i){
			stb.append(String.format("%s=%s;", i,lArrytime[i]));
		}
		return stb.toString();
	}

	private FullRelayProxy relayProxy;
	private Mp4MuxProxy muxProxy;
	/**
	 * The proxy supplies camera time and is uninitialised by CloseVideoPlayerTask when the player
	 * closes.
	 */
	public void setFullRelayProxy(FullRelayProxy fullRelayProxy) {
		this.relayProxy = fullRelayProxy;
	}

	@Override
	public long getCameraRealTime() {
		// Over P2P the relay time is offset by the player position: relay time 1000 and position
		// 250 give 1250. Without a proxy the result is -1.
		if(relayProxy!=null){
			if(relayProxy.isViaP2p()){
				return relayProxy.getCameraRealTime()+getCurrentPosition();
			}else{
				return relayProxy.getCameraRealTime();
			}
		}
		return -1;
	}

	@Override
	public boolean hasP2pConnection() {
		return cameraPlayer!=null && cameraPlayer.isP2PConnected();
	}

	@Override
	public void close() {
		// The reference is cleared before the background task runs, so late native events from the
		// old player fail the listeners' identity checks. Callbacks see Player_Status_Stopped, and
		// then status rests at idle.
		Log.d(LOGTAG,"Close player start");
		this.status = Player_Status_Closing;
		this.prepared = false;
		if(cameraPlayer!=null){
			(new CloseVideoPlayerTask(cameraPlayer,relayProxy, muxProxy,holdsPermit)).execute();
			cameraPlayer = null;
		}else if(holdsPermit){
			synchronized (playerPermits) {
				playerPermits.permitCount++;
				playerPermits.notifyAll();
			}
		}
		holdsPermit = false;
		status = Player_Status_Stopped;
		for(IPlaybackCallback callback : callbacks)
			callback.onPlayerStatusChanged(this, status);
		status = Player_status_Idle;
		Log.d(LOGTAG,"Close player end");
	}

	@Override
	public boolean start() {
		// Playback can start only from Player_status_Prepared (set in onPrepared) or
		// Player_Status_Paused (set by pause()).
		if(((cameraPlayer != null) &&(status == Player_status_Prepared || status == Player_Status_Paused))){
			Log.d(LOGTAG, "Start playing");
			cameraPlayer.start();
			// Status changes only after the native start call returns, and only then are callbacks
			// told.
			status = Player_Status_Playing;
			for(IPlaybackCallback callback : callbacks){
				callback.onPlayerStatusChanged(this, status);
			}
			return true;
		}
		Log.d(LOGTAG, "Start playing: invalid player status: " + status);
		return false;
	}

	@Override
	public void setSurface(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		Log.d(LOGTAG, "SetSurface, holder: " + holder + ", player: "+ cameraPlayer);
		if(cameraPlayer!=null){
			cameraPlayer.setDisplay(holder);
		}
		
	}
	
	@Override
	public void updateSurface(SurfaceHolder holder,int width,int height) {
		Log.d(LOGTAG, "SetSurface updateSurface , holder: " + this.surfaceHolder + ", player: "+ cameraPlayer);
		// Only a different holder, with a player present, rebinds the display through setSurface;
		// width and height play no part.
		if(cameraPlayer!=null && surfaceHolder!=holder){
			setSurface(holder);
		}
	}

	/**
	 * The display size after aspect correction by resizeVideo, which can differ from the decoder's
	 * raw width; each open and init() reset it to zero.
	 */
	private int videoWidth;
	private int videoHeight;

	public int getResolutionWidth() {
		return videoWidth;
	}

	public int getResolutionHeight() {
		return videoHeight;
	}
	
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		
		// Stored even without a player, so the next open applies these values.
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		
		if(cameraPlayer!=null){
			cameraPlayer.setVolume(leftVolume, rightVolume);
		}
		
	}

	public float getLeftVolume() {
		return leftVolume;
	}

	public float getRightVolume() {
		return rightVolume;
	}

	@Override
	public void setDisplayRect(int left, int top, int right, int bottom) {

	}
	
	@Override
	public Bitmap captureFrame() {
		Bitmap bm = null;
		if(cameraPlayer!=null){
			try {
				
				// An exception from the native capture is logged and null is returned, just as
				// when no player exists.
				bm = cameraPlayer.captureFrame(1);
			} catch (Exception e) {
				Log.info(LOGTAG, e, "captureFrame unexpected exception");
			}

		}
		return bm;
		
	}

	@Override
	public void bindCamera(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}

	@Override
	public boolean isRendering() {
		// Status leaves Player_Status_Rendering on any later change, such as pause() or an error,
		// so this reports the current state rather than whether rendering ever began.
		return status == Player_Status_Rendering;
	}
	
	@Override
	public void setSupportHwDecode(boolean supportHwDecode) {
		// Read when the player is opened; it has no effect on a player that is already running.
		this.supportHwDecode = supportHwDecode;
	}
	
	@Override
	public int getCurrentPosition() {
		if(cameraPlayer!=null){
			// -1 stands for no player; getCameraRealTime adds this value when the connection is
			// P2P.
			return cameraPlayer.getCurrentPosition();
		}else{
			return -1;
		}
		
	}

	@Override
	public int getDuration() {
		if(cameraPlayer!=null){
			return cameraPlayer.getDuration();
		}else{
			return -1;
		}
	}

	@Override
	public void seekTo(final int timestamp) {
		if(cameraPlayer!=null){
			Log.d(LOGTAG, "player seek to " + timestamp);
			// Unlike getCurrentPosition, a call with no player throws instead of returning a
			// marker value.
			cameraPlayer.seekTo(timestamp);
			
		}else{
			throw new IllegalStateException("Player has not been initialized");
		}
	}

	@Override
	public void pause() {
		// Pausing is allowed only for timeline playback. A second pause while already
		// Player_Status_Paused is logged and ignored.
		if(cameraPlayer!=null){
			if(liveMode){
				throw new IllegalStateException("Can not pause player in live video mode.");
			}else{
				if(status!=Player_Status_Paused){
					Log.d(LOGTAG, "player paused.");
					cameraPlayer.pause();
					status = Player_Status_Paused;
					for (IPlaybackCallback callback : callbacks) {
						callback.onPlayerStatusChanged(this, status);
					}
				}else{
					Log.d(LOGTAG, "player already paused.");
				}
			}
		}else{
			throw new IllegalStateException("Player has not been initialized");
		}
		
	}
	
	/**
	 * Raw width and height from the latest size event, before aspect correction and including
	 * negative values; each open resets it to zero.
	 */
	private int[] videoSize = new int[]{0,0};

	// Listeners
    
	ArcMediaPlayer.OnCompletionListener completionListener = new ArcMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(ArcMediaPlayer mp) {
			// Events from a player that has been replaced or closed are dropped by this identity
			// check.
			if(mp!=cameraPlayer){
				return ;
			}
			Log.d(LOGTAG, "OnCompletionListener");
			// Completion that arrives before onPrepared is ignored, so callbacks get a track end
			// only for a source that opened.
			if ((cameraPlayer != null) && prepared) {
				for (IPlaybackCallback callback : callbacks) {
					callback.onPlayerTrackEnd(LivePreviewVideoPlayer.this);
				}
			}

		}
	};
	ArcMediaPlayer.OnPreparedListener preparedListener = new ArcMediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(ArcMediaPlayer mp) {
			if(mp!=cameraPlayer){
				return ;
			}
			Log.d(LOGTAG, "OnPreparedListener");

			// Sets Player_status_Prepared so start() is accepted, and also clears any buffering
			// indicator.
			prepared = true;
			status = Player_status_Prepared;
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerPrepared(LivePreviewVideoPlayer.this);
				callback.onPlayerBuffering(LivePreviewVideoPlayer.this, false);
			}
		}
	};
	ArcMediaPlayer.OnErrorListener errorListener = new ArcMediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(ArcMediaPlayer mp, int what, int extra) {
			// An error from a replaced player returns false without touching status or callbacks.
			if(mp!=cameraPlayer){
				return false;
			}
			Log.d(LOGTAG, String.format("OnErrorListener, Error: %s, extra: %s", what,extra));
			// Callbacks see Player_Status_Error with the player's error code, then status returns to
			// Player_status_Idle.
			status = Player_Status_Error;
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerStatusChanged(LivePreviewVideoPlayer.this,status,what);
			}
			status = Player_status_Idle;
			return true;
		}
	};
	ArcMediaPlayer.OnInfoListener infoListener = new ArcMediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(ArcMediaPlayer mp, int what, int extra) {
			// Passes straight to onPlayerInfo, which has no identity check, so info from any
			// player this listener is attached to gets handled.
			return onPlayerInfo(mp,what,extra);
		}
	};
	ArcMediaPlayer.onMessageListener messageListener = new ArcMediaPlayer.onMessageListener() {
		
		@Override
		public boolean onMessage(ArcMediaPlayer mp, int messageinfo, int messagelevel) {
			return onPlayerMessage(mp,messageinfo,messagelevel);
		}
	};
	ArcMediaPlayer.OnBufferingUpdateListener bufferingListener = new ArcMediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(ArcMediaPlayer mp, int percent) {
			
		}
	};
	ArcMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new ArcMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(ArcMediaPlayer mp, int width, int height) {
			// Identity filtering and aspect correction happen in onPlayerVideoSizeChanged.
			onPlayerVideoSizeChanged(mp,width,height);
		}
	};

	/**
	 * 701/702 toggle buffering. 900 sets Player_Status_Rendering, which isRendering() reports.
	 * Always returns false.
	 */
	private boolean onPlayerInfo(ArcMediaPlayer mp, int what, int extra){
		if (what == 701) {
			Log.d(LOGTAG, "info listener buffering start");
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerBuffering(LivePreviewVideoPlayer.this, true);
			}
		} else if (what == 702) {
			Log.d(LOGTAG, "info listener buffering end");
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerBuffering(LivePreviewVideoPlayer.this, false);
			}
		}else if(what==900){
			Log.d(LOGTAG, "OnInfoListener: MEDIA_INFO_RENDERING_START");
			// Only this info code changes status; the buffering codes just notify callbacks.
			status = Player_Status_Rendering;
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerRendering(LivePreviewVideoPlayer.this, true);
			}
		}
		return false;
	}
	
	private boolean onPlayerMessage(ArcMediaPlayer mp, int messageinfo,
			int messagelevel) {
		
		// The log comes before the identity check, so messages from a replaced player still show
		// up in the log.
		Log.d(LOGTAG, String.format("onMessageListener, messsageinfo: %s, level: %s",messageinfo,messagelevel));
		if (mp != cameraPlayer)
		{
			return false;
		}
		// Three connection failures are reported like a native error, with the message code as the
		// error code, and then status returns to idle.
		if (messageinfo ==Message_ReachMaxClientConnection) {
			status = Player_Status_Error;
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerStatusChanged(LivePreviewVideoPlayer.this,status,messageinfo);
			}
			status = Player_status_Idle;
			
		}else if(messageinfo==Message_CanNotConnectViaFullRelay){
			status = Player_Status_Error;
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerStatusChanged(LivePreviewVideoPlayer.this,status,messageinfo);
			}
			status = Player_status_Idle;
		}else if(messageinfo==Message_CanNotConnectViaStub){
			status = Player_Status_Error;
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerStatusChanged(LivePreviewVideoPlayer.this,status,messageinfo);
			}
			status = Player_status_Idle;
		}else if(messageinfo==Message_P2PBufferStart){
			Log.d(LOGTAG, "message listener p2p buffering start");
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerBuffering(LivePreviewVideoPlayer.this, true);
			}
		}else if(messageinfo==Message_P2PBufferEnd){
			Log.d(LOGTAG, "message listener p2p buffering end");
			for (IPlaybackCallback callback : callbacks) {
				callback.onPlayerBuffering(LivePreviewVideoPlayer.this, false);
			}
		}
		// The level is tested apart from the chain above, so one message can set off both an
		// info-based action and a level-based one.
		if (messagelevel==260) {
			if (messageinfo == Message_ReachServerMaxConnection) {
				status = Player_Status_Error;
				for (IPlaybackCallback callback : callbacks) {
					callback.onPlayerStatusChanged(LivePreviewVideoPlayer.this,status,messageinfo);
				}
				status = Player_status_Idle;
			}else if (messageinfo == Message_BufferStart) {
				Log.d(LOGTAG, "message listener buffering start");
				for(IPlaybackCallback callback : callbacks){
					callback.onPlayerBuffering(this, true);
				}
			} else if (messageinfo == Message_BufferEnd) {
				Log.d(LOGTAG, "message listener buffering end");
				for(IPlaybackCallback callback : callbacks){
					callback.onPlayerBuffering(this, false);
				}
			} 
		}else if (messagelevel == Message_MagicZoomStatusChanged) {
			if (messageinfo == Message_MagicZoomOn) {
				Log.d(LOGTAG, "magic_zoom_on");
				for (IPlaybackCallback callback : callbacks) {
					callback.onPlayerMagicZoomStatusChanged(true);
				}
			} else if (messageinfo == Message_MagicZoomOff) {
				Log.d(LOGTAG, "magic_zoom_off");
				for (IPlaybackCallback callback : callbacks) {
					callback.onPlayerMagicZoomStatusChanged(false);
				}
			}
		}
		// Any message from the current player returns true, whether or not a branch matched.
		return true;
	}
	
	/**
	 * Negative sizes go straight to callbacks and leave the stored size unchanged. Otherwise a
	 * change runs resizeVideo, and callbacks get the corrected size instead of the raw arguments.
	 */
	private void onPlayerVideoSizeChanged(ArcMediaPlayer mp, int width,int height){
		
		if(mp!=cameraPlayer){
			return;
		}
		Log.d(LOGTAG, String.format("videoSizeListener org: width=[%s], height=[%s]", width,height));
		videoSize[0] = width;
		videoSize[1] = height;
		if(width<0 || height<0){
			for(IPlaybackCallback callback : callbacks){
				callback.onPlayerVideoSizeChanged(LivePreviewVideoPlayer.this, width, height);
			}
			return;
		}
		
		// The new raw size is compared with the corrected size: raw 1280x720 stored as 960x720
		// under aspect code 1 differs again on the next identical event, so resizeVideo runs
		// again.
		if(videoWidth!=width || videoHeight!=height){
			
			Log.d(LOGTAG, String.format("Video size not match the old width and height, width=[%s], height=[%s]", videoWidth,videoHeight));
			resizeVideo(mp);
			
		}
		for (IPlaybackCallback callback : callbacks) {
			callback.onPlayerVideoSizeChanged(LivePreviewVideoPlayer.this, videoWidth, videoHeight);
		}
	}
	
	/**
	 * Maps the player's aspect code to a width:height pair; no player or an unknown code gives
	 * {0,0}. Code 3 gives 100:221, taller than wide.
	 */
	public int[] getAspectRatio(){
		int[] videoRatio = new int[]{0,0};
		if(cameraPlayer==null){
			return videoRatio;
		}
		
		int videoAspect = cameraPlayer.getAspectRatio();
		Log.d(LOGTAG, String.format("Video aspect: %s",videoAspect));
		switch (videoAspect) {
		case 1:
			videoRatio[0] = 4;
			videoRatio[1] = 3;
			break;
		case 2:
			videoRatio[0] = 16;
			videoRatio[1] = 9;
			break;
		case 3:
			videoRatio[0] = 100;
			videoRatio[1] = 221;
			break;
		default:
			
			break;
		}
		return videoRatio;
	}
	
	/**
	 * Keeps the reported height and rebuilds the width from the aspect code with integer division:
	 * height 720 with code 2 gives 720*16/9 = 1280, and with code 3 gives 72000/221 = 325. The
	 * aspect comes from cameraPlayer and the sizes from mplayer, which the caller has already
	 * checked are the same object.
	 */
	private void  resizeVideo(final ArcMediaPlayer mplayer){
		videoWidth = mplayer.getVideoWidth();
		videoHeight = mplayer.getVideoHeight();
		int videoAspect = cameraPlayer.getAspectRatio();
		Log.d(LOGTAG, String.format("Before resize video size, aspect=[%s], orgWidth=[%s], orgHeight=[%s]",videoAspect,videoWidth, videoHeight));
		switch (videoAspect) {
		case 1:
			videoWidth = videoHeight*4/3;
			break;
		case 2:
			videoWidth = videoHeight*16/9;
			break;
		case 3:
			videoWidth = videoHeight*100/221;
			break;
		default:
			break;
		}
		
		Log.d(LOGTAG, String.format("After resize video size, aspect=[%s], newWidth=[%s], newHeight=[%s]",videoAspect,videoWidth, videoHeight));
	}
	
	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void addCallback(IPlaybackCallback callback) {
		// A callback that is already registered is not added twice, so it is never notified twice
		// per event.
		if (!this.callbacks.contains(callback)) {
			this.callbacks.add(callback);
		}
	}

	@Override
	public void removeCallback(IPlaybackCallback callback) {
		if (this.callbacks.contains(callback)) {
			this.callbacks.remove(callback);
		}
	}

	/**
	 * Class provides mechanism to control the max number of LivePreviewVideoPlayer instances.
	 */
	private static class PlayerPermits{
		/**
		 * The number of free permits; every read and change happens while holding the
		 * playerPermits monitor, which is also what waiting tasks wait on. Starting at 1, at most
		 * one player handed out by GetVideoPlayerTask holds a permit at a time.
		 */
		private Integer permitCount = 1;
		public PlayerPermits(int permitCount){
			this.permitCount = permitCount;
		}
	}

	/**
	 * This class provides method to asynchronously obtain the LivePreviewVideoPlayer instance.
	 */
	public static class GetVideoPlayerTask{
		/**
		 * Read and written only under the playerPermits monitor, so a cancel is seen by the
		 * dispatch thread at its next check.
		 */
		private boolean cancelled = false;
		private CameraInfo cameraInfo = null;
		private String savePath = null;
		private IPlaybackCallback playbackCallback = null;
		private IVideoPlayerCallback playerCallback = null;
		public GetVideoPlayerTask(IPlaybackCallback playbackCallback,IVideoPlayerCallback playerCallback){
			this.playbackCallback = playbackCallback;
			this.playerCallback = playerCallback;
		}
		/**
		 * The player it hands out records the camera's video under savePath.
		 */
		public GetVideoPlayerTask(IPlaybackCallback playbackCallback,IVideoPlayerCallback playerCallback,CameraInfo cameraInfo,String savePath){
			this(playbackCallback, playerCallback);
			this.cameraInfo = cameraInfo;
			this.savePath = savePath;
		}
		/**
		 * Returns at once; any player arrives through playerCallback.onGetPlayerInstance on the
		 * GetVideoPlayerThread thread, not on the caller's thread.
		 */
		public void start() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					dispatchPlayer();
				}
			}, "GetVideoPlayerThread").start();
		}
		private void dispatchPlayer() {
			boolean dispatched = false;
			// Waits on the monitor until a permit is free or cancel() wakes it; an interrupt is
			// logged and the loop just checks again.
			while(true){
				synchronized (playerPermits) {
					//this task has been canceled, return immediately
					if(cancelled){
						break;
					}
					Log.d("GetVideoPlayerTask", "current player counter: " + playerPermits.permitCount);
					//no permit, wait
					if(playerPermits.permitCount<=0){
						try {
							Log.d("GetVideoPlayerTask", "wait start");
							playerPermits.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.d("GetVideoPlayerTask", "wait end");
					}else{
						playerPermits.permitCount--;
						int leftCount = playerPermits.permitCount;
						dispatched = true;
						Log.d("GetVideoPlayerTask", "dispatch success, left" + leftCount);
						break;
					}
				}
			}
			
			// cancelled is read again here, so a cancel that lands between the two blocks still
			// stops the handover, and any permit already taken goes back. onGetPlayerInstance runs
			// while the monitor is held, so close() or cancel() on another thread waits until it
			// returns.
			synchronized (playerPermits) {
				if(!cancelled && dispatched){
					Log.d("GetVideoPlayerTask", "GetVideoPlayerTask start");
					LivePreviewVideoPlayer player = new LivePreviewVideoPlayer(playbackCallback);
					player.cameraInfo = cameraInfo;
					player.savePath = savePath;
					// Marks the player as the permit's owner, so its close() or
					// CloseVideoPlayerTask gives the permit back.
					player.holdsPermit = true;
					Log.d("GetVideoPlayerTask", "GetVideoPlayerTask end, invoke callback, player = "+player);
					playerCallback.onGetPlayerInstance(player);
				}else{
					Log.d("GetVideoPlayerTask", String.format("GetVideoPlayerTask end, cancel=[%s], dispatch=[%s]", cancelled,dispatched));
					// A permit taken before the cancel goes back, as no player holds it.
					if(dispatched){
						playerPermits.permitCount++;
						playerPermits.notifyAll();
					}
				}
			}
			
		}
		/**
		 * notifyAll wakes every waiting task, not just this one; the others find their own flag
		 * false and wait again.
		 */
		public void cancel() {
			synchronized (playerPermits) {
				cancelled = true;
				playerPermits.notifyAll();
			}
			Log.d("GetVideoPlayerTask", "GetVideoPlayerTask user canceled the process");
		}
	}
	
	/**
	 * Holds one closed player's resources so they can be torn down on a separate thread after the
	 * owning LivePreviewVideoPlayer has dropped its references.
	 */
	private static class CloseVideoPlayerTask{
		private final CameraPlayer cameraPlayer;
		private final Mp4MuxProxy muxProxy;
		private FullRelayProxy relayProxy;
		private final boolean releasePermit;
		public CloseVideoPlayerTask(CameraPlayer cameraPlayer, FullRelayProxy relayProxy,Mp4MuxProxy muxProxy,boolean releasePermit){
			this.cameraPlayer = cameraPlayer;
			this.relayProxy = relayProxy;
			this.muxProxy = muxProxy;
			this.releasePermit = releasePermit;
		}
		protected void execute(){
			(new Thread(new Runnable() {
				
				@Override
				public void run() {
					closePlayer();
				}
			},"StopVideoPlayThread")).start();
		}
		private void closePlayer(){
			// Teardown runs in a fixed order: the native player stops, resets and is released
			// first, then the relay and mux proxies are uninitialised, and the permit comes back
			// last, so a waiting task gets a player only after the old native one is gone.
			CameraPlayer player = cameraPlayer;
			
			Log.d("CloseVideoPlayerTask",String.format("CloseVideoPlayerTask start, CameraPlayer=[%s]", player));
			player.stop();
			Log.d("CloseVideoPlayerTask","player stop");
			player.reset();
			Log.d("CloseVideoPlayerTask","player reset");
			player.release();
			Log.d("CloseVideoPlayerTask","player release");
			if(relayProxy!=null){
				Log.d("CloseVideoPlayerTask","uinit full relay");
				relayProxy.uninit();
				relayProxy = null;
			}
			if(muxProxy!=null){
				muxProxy.uninit();
			}
			// The permit taken in dispatchPlayer is given back here, or by close() itself when the
			// player never made a CameraPlayer.
			if(releasePermit){
				synchronized (playerPermits) {
					playerPermits.permitCount++;
					playerPermits.notifyAll();
				}
			}
			
			Log.d("CloseVideoPlayerTask","CloseVideoPlayerTask end");
		
		}
	}

}
