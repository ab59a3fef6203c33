/*
 * Hands out shared wrappers around native TCP relay and P2P stream buffers, one per key in each of
 * three caches (P2P, relay, multi-channel relay). The static get methods look up a cached buffer
 * under LOCK, adding a reference, or else create and init a new one. Callers give a buffer back
 * with close, which either uninits it at once or parks it as idle. Idle buffers are uninit only
 * when a cache holds more than 16 buffers, at most four per pass, with a main-looper retry for
 * buffers touched by markWillUse in the last ten seconds. stop swaps in fresh caches and releases
 * the old ones on a background thread.
 */
package com.arcsoft.closeli.fullrelay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.fullrelayjni.TCPBufferProxy;
import com.arcsoft.fullrelayjni.TimelineDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于管理tcpbuffer的全局类，jni对象都内置在内部了，对于需要tcpbuffer的地方
 * 只需要通过他来获取ITcpBufferWrapper即可。
 * 内置tcpbuffer第二次获取缓存和缓存回收。
 */
public class TcpBufferManager {
	public static final boolean Flag_P2pLongLine = true;
	public static final boolean Flag_FullLongLine = true;
	public static final boolean Flag_ThumbLongLine = true;
	public static final boolean Flag_FullMultiChannelLongLine = true;

	/**
	 * Upper bound on how many idle buffers a single evictIdle pass may uninit.
	 */
	private static final int MAX_CLOSE_PER_PASS = 4;

	static {
		// Load errors are only logged, so the class still initializes and later native calls
		// depend on the libraries having actually loaded.
		try {
			System.loadLibrary("mv3_platform");
			System.loadLibrary("mv3_common");
			System.loadLibrary("crypto.so");
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("protobuf");
			System.loadLibrary("ssl.so");
			System.loadLibrary("audiobuffer");
			System.loadLibrary("tcpbuffer");
			Log.d("TCPBUFFERMANAGER",
					"TCPBUFFER version: "
							+ TCPBufferProxy.AM_Tcp_Buffer_Get_Version());
		} catch (UnsatisfiedLinkError e) {
			Log.w("TCPBUFFERMANAGER", "load libs for tcpbuffer error: " + e.getMessage());
		} catch (Exception e) {
			Log.info("TCPBUFFERMANAGER", e, "load libs for tcpbuffer error");
		}
	}

	public static void start() {
	}

	/**
	 * Guards the three cache fields, every lookup and close, forced stops, the eviction retry and
	 * the background release, so reference counts and uninit are not raced on.
	 */
	private static Object LOCK = new Object();

	public static void stop() {
		Log.d("TCPBUFFERMANAGER", "begin tcpbuffer clear");
		// The releaser thread needs LOCK too, so it starts only after this block has swapped in
		// the new caches. The old caches are uninit in full, in-use buffers included, so wrappers
		// already handed out turn invalid and their later close only drops a reference.
		synchronized (LOCK) {
			(new Thread(new CacheReleaser(p2pCache, tcpCache,
					multiChannelCache), "StopFullRelayThread")).start();

			p2pCache = new BufferCache<TcpBufferManager.P2pBuffer>(true);// new
																			// Cache
			tcpCache = new BufferCache<TcpBufferManager.RelayBuffer>(true);// new
																			// Cache
			multiChannelCache = new BufferCache<TcpBufferManager.RelayBuffer>(
					true);// new Cache
		}
	}

	/**
	 * Holds the retired caches so their native teardown runs off the calling thread.
	 */
	private static class CacheReleaser implements Runnable {
		private BufferCache<P2pBuffer> p2pCache;
		private BufferCache<RelayBuffer> tcpCache;
		private BufferCache<RelayBuffer> multiChannelCache;

		public CacheReleaser(BufferCache<P2pBuffer> p2pCache,
				BufferCache<RelayBuffer> tcpCache,
				BufferCache<RelayBuffer> multiChannelCache) {
			super();

			this.p2pCache = p2pCache;
			this.tcpCache = tcpCache;
			this.multiChannelCache = multiChannelCache;
		}

		@Override
		public void run() {
			// Under LOCK, like every close and eviction, so no buffer is uninit twice.
			synchronized (LOCK) {
				p2pCache.releaseAll();
				p2pCache = null;

				tcpCache.releaseAll();
				tcpCache = null;

				multiChannelCache.releaseAll();
				multiChannelCache = null;
			}
		}
	}

	/**
	 * 获取包装类的接口
	 */
	public interface ITcpBufferWrapper {
		public String getSrcId();

		/**
		 * @return 是否可用
		 */
		public boolean isValid();

		/**
		 * @return 获取实时视频看到的ipc时间
		 */
		public long getCameraRealTime();

		/**
		 * 设置tcpbuffer回调
		 */
		public void SetTCPBufferCB(TCPBufferCallback tcpBufferCallback);

		/**
		 * 获取视频播放时需要使用的url
		 * 
		 * @return url串
		 */
		public String formatPlayUrl();

		/**
		 * 获取缩略图
		 */
		public byte[] getThumbnail();

		/**
		 * @param thumbnail
		 *            {@link #getThumbnail()}所返回的byte[]
		 */
		public void releaseThumbnail(byte[] thumbnail);

		/**
		 * 关闭并释放当前的资源
		 */
		public void close(boolean forceClose);

		/**
		 * 启动实时视频
		 */
		public void startLivePreview();

		/**
		 * 停止实时视频
		 */
		public void stopLivePreview();

		/**
		 * AudioBuffer 建立
		 */
		public void addAudioBuf(long AudioBufferHandle);

		/**
		 * AudioBuffer 移除
		 */
		public void removeAudioBuf();

		/**
		 * 标记马上会实用该buffer
		 */
		public void markWillUse();

		/**
		 * 对于p2p和中转通道有区别
		 */
		public String formatPlaySDCardUrl();

		/**
		 * 获取事件的缩略图
		 */
		public byte[] getEventThumbnail(String eventID);

		/**
		 * 设置sdcard回放
		 */
		public void startSDCardPlayback(boolean start);

		/**
		 * 获取IPC端事件列表
		 */
		public int getTimelineEventList(TimelineDef.InTimeLineParam in,
				TimelineDef.OutTimeLineParam out);

		/**
		 * 获取IPC端时间轴信息
		 */
		public int getTimeLineSectionList(TimelineDef.InTimeLineParam in,
				TimelineDef.OutTimeLineParam out);

		/**
		 * 获取sdcard信息
		 */
		public int getSDCardInfo(SDCardInfo.SDCardUsage out);
	}

	/**
	 * 在tcpbufferproxy返回handle的时候记录其区别
	 */
	public interface ITcpbufferCallback {
		/**
		 * Supplies the native handle for a new buffer (0 is treated as failure by init) and,
		 * through getDeviceTcpBufFlag, the key the buffer is cached under.
		 */
		public long makeBufferHandle(TCPBufferProxy proxy);

		public String getDeviceTcpBufFlag();
	}

	/**
	 * Inert wrapper returned once a cache is released or disabled: isValid is false, URLs are
	 * empty, queries return -1 and close does nothing, so callers need no null check for those
	 * cases.
	 */
	private static ITcpBufferWrapper DUMMY_WRAPPER = new ITcpBufferWrapper() {
		@Override
		public boolean isValid() {
			return false;
		}

		@Override
		public long getCameraRealTime() {
			return 0;
		}

		@Override
		public void SetTCPBufferCB(TCPBufferCallback tcpBufferCallback) {
		}

		@Override
		public void close(boolean forceClose) {

		}

		@Override
		public void startLivePreview() {

		}

		@Override
		public void stopLivePreview() {

		}

		@Override
		public void addAudioBuf(long AudioBufferHandle) {

		}

		@Override
		public void removeAudioBuf() {

		}

		@Override
		public String getSrcId() {
			return null;
		}

		@Override
		public String formatPlayUrl() {
			return "";
		}

		@Override
		public void markWillUse() {
		}

		@Override
		public byte[] getThumbnail() {
			return new byte[0];
		}

		@Override
		public void releaseThumbnail(byte[] thumbnail) {

		}

		@Override
		public String formatPlaySDCardUrl() {
			return "";
		}

		@Override
		public byte[] getEventThumbnail(String eventID) {
			return new byte[0];
		}

		@Override
		public void startSDCardPlayback(boolean start) {
		}

		@Override
		public int getTimelineEventList(TimelineDef.InTimeLineParam in,
				TimelineDef.OutTimeLineParam out) {
			return -1;
		}

		@Override
		public int getTimeLineSectionList(TimelineDef.InTimeLineParam in,
				TimelineDef.OutTimeLineParam out) {
			return -1;
		}

		@Override
		public int getSDCardInfo(SDCardInfo.SDCardUsage out) {
			return -1;
		}
	};

	/**
	 * buffer统一管理缓存类
	 */
	private static class BufferCache<T extends BaseBuffer> implements Runnable {
		/**
		 * When false, register skips the maps and every close uninits the buffer at once.
		 */
		final boolean cacheEnabled;

		/**
		 * Every registered buffer by key, in use or idle; its size decides whether eviction runs.
		 */
		private Map<String, T> buffers;
		/**
		 * Buffers whose reference count fell to 0 through closeBuffer; only these can be evicted.
		 */
		private Map<String, T> idleBuffers;
		/**
		 * True while a delayed run of this cache is posted on the handler.
		 */
		private boolean scheduled;
		private Handler handler;
		/**
		 * Set once by releaseAll; afterwards getBuffer returns DUMMY_WRAPPER and close uninits
		 * instead of caching.
		 */
		private boolean released;

		public BufferCache(boolean cacheEnabled) {
			this.buffers = new HashMap<String, T>();
			this.idleBuffers = new HashMap<String, T>();
			this.scheduled = false;
			this.cacheEnabled = cacheEnabled;
			this.released = false;
		}

		/**
		 * Each registration can push the cache over its size limit, so eviction is checked right
		 * after.
		 */
		void register(T buffer) {
			if (cacheEnabled) {
				synchronized (buffers) {
					buffers.put(buffer.getSrcId(), buffer);
				}
				evictIdle();
			}
		}

		void releaseAll() {
			// The guard makes a second release a no-op.
			if (released) {
				return;
			}
			released = true;

			T[] copyBuffers;
			// The map is copied and cleared first, so the native uninit calls run outside the map
			// lock.
			synchronized (buffers) {
				copyBuffers = (T[]) new BaseBuffer[buffers.size()];
				buffers.values().toArray(copyBuffers);
				buffers.clear();
			}

			for (T buffer : copyBuffers) {
				// Buffers still referenced are uninit anyway; their holders see isValid false
				// afterwards.
				if (buffer.isInUse()) {
					Log.d("TCPBUFFERMANAGER",
							"some buffer is in used, need note: "
									+ buffer.getSrcId());
				}
				buffer.uninit();
			}
			synchronized (idleBuffers) {
				idleBuffers.clear();
			}

			if (null != handler) {
				// Cancels any pending eviction retry so it cannot run against this released cache.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}

		ITcpBufferWrapper getBuffer(String srcId) {
			if (released) {
				return DUMMY_WRAPPER;
			}
			T result;
			synchronized (buffers) {
				result = buffers.get(srcId);
			}
			// A miss returns null, which makes the get methods build a new buffer.
			if (null != result) {
				// A count rising from 0 to 1 means the buffer was idle; taking it out of
				// idleBuffers protects it from eviction.
				if (result.incrementRef() == 1) {
					synchronized (idleBuffers) {
						idleBuffers.remove(srcId);
					}
				}
			}
			return result;
		}

		void closeBuffer(T buffer, boolean forceClose) {
			Log.d("TCPBUFFERMANAGER",
					"will close tcpBuffer " + buffer.getSrcId());
			// Example: a buffer fetched twice has refs 2; the first close leaves 1 and waits, and
			// the second leaves 0 and parks it as idle.
			int refs = buffer.decrementRef();
			// The buffer is closed at once on forceClose, on a disabled cache, or on a released
			// cache with no references left.
			if (forceClose || !cacheEnabled
					|| (released && refs == 0)) { // 禁止缓存或者已经销毁
				Log.d("TCPBUFFERMANAGER", "immediatelay close it");
				buffer.uninit();
				// A released cache has already cleared its maps, so there is nothing to remove.
				if (!released) {
					synchronized (buffers) {
						buffers.remove(buffer.getSrcId());
					}
				}
			} else if (refs == 0) { // 没被引用
				Log.d("TCPBUFFERMANAGER", "no reference, so add to checkMap ");
				synchronized (idleBuffers) {
					// 添加到待检查的map
					if (idleBuffers.put(buffer.getSrcId(), buffer) != null) {
						// An id already present means a buffer dropped to 0 refs again without
						// being fetched in between; this broken invariant is thrown.
						throw new IllegalStateException("can't be here, why??");
					}
				}
				evictIdle();
			} else {
				Log.d("TCPBUFFERMANAGER",
						"tcpbuffer has reference, so wait, count = " + refs);
			}
		}

		private void evictIdle() {
			// Any pending retry is cancelled because this pass recomputes it and reposts it if
			// needed.
			if (scheduled) {
				scheduled = false;
				getHandler().removeCallbacks(this);
			}
			synchronized (buffers) {
				// Up to 16 registered buffers are kept regardless of idleness; eviction only trims
				// beyond that.
				if (buffers.size() <= 16) {
					return;
				}
			}
			synchronized (idleBuffers) {
				if (idleBuffers.size() <= 0) {
					return;
				}
			}

			ArrayList<T> bufferList;
			synchronized (idleBuffers) {
				bufferList = new ArrayList<T>(idleBuffers.size());
				bufferList.addAll(idleBuffers.values());
			}
			final long now = System.currentTimeMillis();
			// Sorting by idle time puts buffers reported as 0 first. These were never marked by
			// markWillUse or were marked at least ten seconds ago, and they are the only ones this
			// pass may close.
			Collections.sort(bufferList, new Comparator<T>() {
				int compareBuffers(T b1, T b2) {
					long idleTime1 = b1.getIdleTime(now);
					long idleTime2 = b2.getIdleTime(now);
					if (idleTime1 == idleTime2) {
						return 0;
					}
					return idleTime1 > idleTime2 ? 1 : -1;
				}

				@Override
				public int compare(T lhs, T rhs) {
					return compareBuffers(lhs, rhs);
				}
			});

			int i = MAX_CLOSE_PER_PASS;
			// Stops at the first buffer with a nonzero idle time, since sorting places every later
			// one at a nonzero time too.
			while (i > 0 && !bufferList.isEmpty()) {
				T oldestBuf = bufferList.get(0);
				if (oldestBuf.getIdleTime(now) != 0) {
					break;
				}
				bufferList.remove(0);
				synchronized (idleBuffers) {
					idleBuffers.remove(oldestBuf.getSrcId());
				}
				synchronized (buffers) {
					buffers.remove(oldestBuf.getSrcId());
				}
				// Evicted buffers leave both maps, so a later get for the same key creates a new
				// native buffer.
				oldestBuf.uninit();
				i--;
			}

			// Closing nothing means the front buffer was marked recently, so the pass is retried
			// after that buffer's idle time. Example: idle times of 3000 and 7000 ms with 17
			// buffers registered close nothing and post this runnable 3000 ms later.
			if (i == MAX_CLOSE_PER_PASS) {
				scheduled = true;
				T oldestBuf = bufferList.get(0);
				getHandler().postDelayed(this, oldestBuf.getIdleTime(now));
			}
		}

		private Handler getHandler() {
			if (null == handler) {
				// Created lazily on the main looper, so retries run on the main thread; releaseAll
				// drops it.
				handler = new Handler(Looper.getMainLooper());
			}
			return handler;
		}

		@Override
		public void run() {
			// Taking LOCK here orders the retry against the closes and lookups done on other
			// threads.
			synchronized (LOCK) {
				scheduled = false;
				evictIdle();
			}
		}
	}

	/**
	 * Shared reference count and recent-use tracking for cached buffers; the plain int count is
	 * changed only while the shown callers hold LOCK.
	 */
	private static abstract class BaseBuffer implements ITcpBufferWrapper {
		final String srcId;
		/**
		 * Time of the latest markWillUse; 0 means not recently marked.
		 */
		long lastUsedTime;
		int refCount;

		BaseBuffer(String srcId) {
			this.srcId = srcId;
			// A new buffer starts with one reference, held by the caller that created it.
			incrementRef();
		}

		abstract void uninit();

		public String getSrcId() {
			return srcId;
		}

		public void markWillUse() {
			this.lastUsedTime = System.currentTimeMillis();
		}

		long getIdleTime(long now) {
			// Returns 0 for evictable buffers. Example: marked 4000 ms ago gives 4000; marked
			// 12000 ms ago resets lastUsedTime and gives 0, so later calls also return 0.
			if (lastUsedTime == 0) {
				return 0;
			}
			// 未使用时长
			long idleTime = now - lastUsedTime;
			if (idleTime >= 10 * 1000) { // 超过10秒，被认为是未使用
				lastUsedTime = 0;
				return 0;
			}
			return idleTime;
		}

		int incrementRef() {
			return ++refCount;
		}

		int decrementRef() {
			return --refCount;
		}

		boolean isInUse() {
			return refCount > 0;
		}
	}

	/**
	 * Relay-channel buffer that forwards calls to the native TCP buffer; most methods return a
	 * neutral value once uninit has nulled the proxy.
	 */
	private static class RelayBuffer extends BaseBuffer {
		private final BufferCache<RelayBuffer> cache;

		RelayBuffer(String srcId, BufferCache<RelayBuffer> cache) {
			super(srcId);
			this.cache = cache;
		}

		private TCPBufferProxy proxy;
		private long handle;

		boolean init(ITcpbufferCallback callback) {
			proxy = new TCPBufferProxy();
			handle = callback.makeBufferHandle(proxy);
			// Native logging is turned on when the app log level is 3 or higher.
			proxy.AM_Tcp_Buffer_Set_Printlog(Log.getLogLevel() >= 3);
			Log.d("TCPBUFFERMANAGER",
					"init tcpbuffer " + getSrcId() + " handle = " + handle);
			// A failed init is not cached, so a later request for the same key tries again; the
			// returned object then reports isValid false.
			if (handle != 0) {
				cache.register(this);
			}
			return handle != 0;
		}

		@Override
		void uninit() {
			Log.d("TCPBUFFERMANAGER", "uninit tcpbuffer " + getSrcId());
			if (handle != 0) {
				TCPBufferProxy innerProxy = proxy;
				long innerHandle = handle;
				// Zeroing handle before the native call makes any repeated uninit, from eviction,
				// release or close, a no-op.
				handle = 0;
				Log.d("TCPBUFFERMANAGER", "real Uninit srcID = " + getSrcId()
						+ " handle = " + innerHandle);
				innerProxy.AM_Tcp_Buffer_Uninit(innerHandle);
				proxy = null;
			}
		}

		@Override
		public void addAudioBuf(long AudioBufferHandle) {
			if (null == proxy) {
				return;
			}
			proxy.AM_Tcp_Buffer_Add_Audiobuffer(handle, AudioBufferHandle);
		}

		@Override
		public void removeAudioBuf() {
			if (null == proxy) {
				return;
			}
			proxy.AM_Tcp_Buffer_Remove_Audiobuffer(handle);
		}

		@Override
		public long getCameraRealTime() {
			if (null != proxy) {
				return proxy.AM_Tcp_Buffer_Get_IPCameTime(handle);
			}
			return -1;
		}

		@Override
		public void SetTCPBufferCB(TCPBufferCallback tcpBufferCallback) {
			if (null == proxy) {
				return;
			}
			proxy.SetTCPBufferCB(tcpBufferCallback);
			proxy.AM_Tcp_Buffer_Set_Callback(handle, true);
		}

		@Override
		public String formatPlayUrl() {
			// The handle is embedded in the URL, so after uninit this yields tcphandle=0.
			return "tcpliveview://tcphandle=" + handle;
		}

		@Override
		public void close(boolean forceClose) {
			synchronized (TcpBufferManager.LOCK) {
				// An already uninit buffer, for example one that was evicted or released, is not
				// closed again; only its reference is dropped.
				if (handle != 0) {
					cache.closeBuffer(this, forceClose);
				} else {
					decrementRef();
				}
			}
		}

		@Override
		public void startLivePreview() {
			if (null == proxy) {
				return;
			}
			proxy.AM_Tcp_Buffer_Start_Playback(handle, true, 0, null, null);
		}

		@Override
		public void stopLivePreview() {
			if (null == proxy) {
				return;
			}
			// The callback is turned off before playback stops.
			proxy.AM_Tcp_Buffer_Set_Callback(handle, false);
			proxy.AM_Tcp_Buffer_Start_Playback(handle, false, 0, null, null);
		}

		@Override
		public byte[] getThumbnail() {
			if (null == proxy) {
				return new byte[0];
			}
			Log.d("TCPBUFFERMANAGER",
					"getThumbnail tcpbuffer " + getSrcId() + " handle = "
							+ handle);
			byte[] byteValue = proxy.AM_Tcp_Buffer_Get_Thumbnail(handle, 0, 0,
					null);
			return byteValue;
		}

		@Override
		public boolean isValid() {
			return handle != 0;
		}

		@Override
		public void releaseThumbnail(byte[] thumbnail) {
			if (null == proxy || null == thumbnail) {
				return;
			}
			proxy.AM_Tcp_Buffer_Relase_Thumbnail(handle, thumbnail);
		}

		@Override
		public String formatPlaySDCardUrl() {
			return "ipcamera://local://tcphandle=" + handle;
		}

		@Override
		public void startSDCardPlayback(boolean start) {
			if (null == proxy) {
				return;
			}
			proxy.AM_Tcp_Buffer_SDCardPlayback(handle, start);
		}

		@Override
		public byte[] getEventThumbnail(String eventID) {
			if (null == proxy) {
				return new byte[0];
			}
			byte[] byteValue = proxy
					.AM_Tcp_Buffer_Get_EventThumbnail(handle, eventID);
			return byteValue;
		}

		@Override
		public int getTimelineEventList(TimelineDef.InTimeLineParam in,
				TimelineDef.OutTimeLineParam out) {
			if (null == proxy) {
				return -1;
			}
			int res = proxy.AM_Tcp_Buffer_Get_Timeline_Event_List(handle, null,
					false, in, out);
			return res;
		}

		@Override
		public int getTimeLineSectionList(TimelineDef.InTimeLineParam in,
				TimelineDef.OutTimeLineParam out) {
			Log.d("TCPBUFFERMANAGER", "getTimeLineSectionList via relay");
			if (null == proxy) {
				return -1;
			}
			int res = proxy.AM_Tcp_Buffer_Get_Timeline_Section_List(handle,
					null, false, in, out);
			return res;
		}

		@Override
		public int getSDCardInfo(SDCardInfo.SDCardUsage out) {
			if (null == proxy) {
				return -1;
			}
			Log.d("TCPBUFFERMANAGER",
					"getSDCardInfo tcpbuffer " + getSrcId() + " handle = "
							+ handle);
			return proxy.AM_Tcp_Buffer_Query_SDCardInfo(handle, out, null);
		}
	}

	/**
	 * P2P-channel buffer built on the shared P2P handle; thumbnail, SD card and live-preview calls
	 * are no-ops here or return empty or -1.
	 */
	private static class P2pBuffer extends BaseBuffer {

		private final BufferCache<P2pBuffer> cache;

		public P2pBuffer(Context context, CameraInfo info,
				BufferCache<P2pBuffer> cache) {
			super(info.getSrcId());
			// Keeps the application context rather than the caller's, since the cached buffer can
			// outlive that caller.
			this.appContext = context.getApplicationContext();
			this.cache = cache;
		}

		private final Context appContext;
		private String playUrl;
		private TCPBufferProxy proxy;
		private long handle;

		boolean init(ITcpbufferCallback callback) {
			proxy = new TCPBufferProxy();
			handle = callback.makeBufferHandle(proxy);
			proxy.AM_Tcp_Buffer_Set_Printlog(Log.getLogLevel() >= 3);
			// Caching needs a positive handle while the return value accepts any nonzero one;
			// close likewise routes only positive handles through the cache.
			if (handle > 0) {
				cache.register(this);
			}
			return handle != 0;
		}

		@Override
		void uninit() {
			if (handle != 0) {
				TCPBufferProxy innerProxy = proxy;
				long innerHandle = handle;
				handle = 0;
				innerProxy.AM_P2P_Buffer_Uninit(innerHandle);
				proxy = null;
			}
		}

		@Override
		public void addAudioBuf(long AudioBufferHandle) {
			if (null == proxy) {
				return;
			}
			// The native side takes the full source id derived from srcId.
			String fullId = P2pManager.getFullSrcId(srcId);
			proxy.AM_P2P_Buffer_Add_AudioBuffer(handle, AudioBufferHandle,
					fullId);
		}

		@Override
		public void removeAudioBuf() {
			if (null == proxy) {
				return;
			}
			proxy.AM_P2P_Buffer_Remove_AudioBuffer(handle);
		}

		@Override
		public long getCameraRealTime() {
			return 0;
		}

		@Override
		public void SetTCPBufferCB(TCPBufferCallback tcpBufferCallback) {
			if (null == proxy) {
				return;
			}
			proxy.SetTCPBufferCB(tcpBufferCallback);
		}

		@Override
		public String formatPlayUrl() {
			// The URL is built once and cached; later calls only patch it.
			if (TextUtils.isEmpty(playUrl)) {
				playUrl = P2pPlayUrlBuilder.buildPlayUrl(appContext, srcId,
						ServerConfig.getP2pChannel());
			}

			try {
				final String PrefixStr = "rtpliveview://";
				final int Prefix_Len = PrefixStr.length();
				String strDir = playUrl.substring(Prefix_Len);

				String[] infos = strDir.split("&");
				if (TextUtils.isEmpty(infos[0])
						|| "null".equalsIgnoreCase(infos[0])) {
					if (P2pManager.isCameraOnline(srcId)) {
						infos[0] = P2pManager.getFullSrcId(srcId);
						StringBuilder newUrl = new StringBuilder();
						newUrl.append(PrefixStr);
						for (String info : infos) {
							// An & is written only once something follows the prefix, so the first
							// field gets none.
							newUrl.append(newUrl.length() > Prefix_Len ? "&" : "").append(info);
						}
						playUrl = newUrl.toString();
					}
				}
			} catch (Exception e) {
				// Any parse failure is logged and the URL is returned as it stood.
				Log.info("TCPBUFFERMANAGER", e, "formatPlayUrl error");
			}
			return playUrl;
		}

		@Override
		public void close(boolean forceClose) {
			synchronized (TcpBufferManager.LOCK) {
				if (handle > 0) {
					cache.closeBuffer(this, forceClose);
				} else {
					decrementRef();
				}
			}
		}

		@Override
		public void startLivePreview() {

		}

		@Override
		public void stopLivePreview() {

		}

		@Override
		public byte[] getThumbnail() {
			return new byte[0];
		}

		@Override
		public boolean isValid() {
			return handle != 0;
		}

		@Override
		public void releaseThumbnail(byte[] thumbnail) {

		}

		@Override
		public String formatPlaySDCardUrl() {
			return "";
		}

		@Override
		public byte[] getEventThumbnail(String eventID) {
			return new byte[0];
		}

		@Override
		public void startSDCardPlayback(boolean start) {

		}

		@Override
		public int getTimelineEventList(TimelineDef.InTimeLineParam in,
				TimelineDef.OutTimeLineParam out) {
			if (null == proxy) {
				return -1;
			}

			//检查设备状态，若为离线，则不做处理
			if (!P2pManager.isCameraOnline(this.getSrcId())) {
				return -1;
			}

			// The device id comes from the request, not from srcId, and is sent in full form with
			// the P2P flag set.
			String fullId = P2pManager.getFullSrcId(in.szDeviveID);
			int res = proxy.AM_Tcp_Buffer_Get_Timeline_Event_List(handle,
					fullId, true, in, out);
			return res;
		}

		@Override
		public int getTimeLineSectionList(TimelineDef.InTimeLineParam in,
				TimelineDef.OutTimeLineParam out) {
			Log.d("TCPBUFFERMANAGER", "getTimeLineSectionList via p2p");
			if (null == proxy) {
				return -1;
			}
			//检查设备状态，若为离线，则不做处理
			if (!P2pManager.isCameraOnline(this.getSrcId())) {
				return -1;
			}
			
			String fullId = P2pManager.getFullSrcId(in.szDeviveID);
			int res = proxy.AM_Tcp_Buffer_Get_Timeline_Section_List(handle,
					fullId, true, in, out);
			return res;
		}

		@Override
		public int getSDCardInfo(SDCardInfo.SDCardUsage out) {
			return -1;
		}
	}

	/**
	 * Only static access is offered.
	 */
	private TcpBufferManager() {
	}

	/**
	 * 获取p2p通道的ITcpBufferWrapper
	 */
	public static ITcpBufferWrapper getP2pProxy(Context context,
			final CameraInfo info, boolean skipCache) {
		// The P2P handle comes from the shared P2pManager instance, and the cache key is the
		// camera's source id.
		ITcpbufferCallback callback = new ITcpbufferCallback() {

			@Override
			public long makeBufferHandle(TCPBufferProxy proxy) {
				return proxy.AM_P2P_Buffer_Init(P2pManager.getInstance()
						.getP2pHandle(), 0);

			}

			@Override
			public String getDeviceTcpBufFlag() {
				return info.getSrcId();
			}
		};

		synchronized (LOCK) {
			// skipCache only bypasses the disabled-cache check.
			if (!skipCache && !p2pCache.cacheEnabled) { // 缓存被禁用且未跳过该检查
				return DUMMY_WRAPPER;
			}

			String key = callback.getDeviceTcpBufFlag();
			// A hit returns the cached buffer with one more reference, so each result must be
			// closed once.
			ITcpBufferWrapper existing = p2pCache.getBuffer(key);
			if (existing != null) {
				return existing;
			}

			P2pBuffer buffer = new P2pBuffer(context, info, p2pCache);
			// The new buffer is returned even when init fails; callers check isValid.
			buffer.init(callback);
			return buffer;
		}
	}

	public static ITcpBufferWrapper getTcpProxy(Context context,
			CameraInfo info) {
		synchronized (LOCK) { // lock the cache
			if (!tcpCache.cacheEnabled) {
				return DUMMY_WRAPPER;
			}
			// The factory callback decides both the native handle and the key, so relay buffers
			// are keyed by its flag.
			ITcpbufferCallback callback = TcpBufferCallbackFactory
					.createTcpBufferCallback(context, info);
			String key = callback.getDeviceTcpBufFlag();
			ITcpBufferWrapper existing = tcpCache.getBuffer(key);
			if (null != existing) {
				Log.d("TCPBUFFERMANAGER", "get tcpbuffer from exist " + key);
				return existing;
			}

			Log.d("TCPBUFFERMANAGER", "get tcpbuffer from new " + key);
			RelayBuffer buffer = new RelayBuffer(key, tcpCache);
			buffer.init(callback);
			return buffer;
		}
	}

	/**
	 * stop reassigns these fields, so each access reads them under LOCK.
	 */
	private static BufferCache<P2pBuffer> p2pCache = new BufferCache<P2pBuffer>(
			true);

	private static BufferCache<RelayBuffer> tcpCache = new BufferCache<RelayBuffer>(
			true);

	private static BufferCache<RelayBuffer> multiChannelCache = new BufferCache<RelayBuffer>(
			true);

	/**
	 * Same flow as getTcpProxy but with a separate cache, so one device can hold a buffer in each.
	 */
	public static ITcpBufferWrapper getTcpProxyForMultiChannels(Context context,
			CameraInfo info) {
		synchronized (LOCK) { // lock the cache
			if (!multiChannelCache.cacheEnabled) {
				return DUMMY_WRAPPER;
			}
			ITcpbufferCallback callback = TcpBufferCallbackFactory
					.createTcpBufferCallback(context, info);
			String key = callback.getDeviceTcpBufFlag();
			ITcpBufferWrapper existing = multiChannelCache.getBuffer(key);
			if (null != existing) {
				return existing;
			}
			RelayBuffer buffer = new RelayBuffer(key, multiChannelCache);
			buffer.init(callback);
			return buffer;
		}
	}

	public static void forceStopTcpProxy(String srcId) {
		synchronized (LOCK) {
			// getBuffer adds a reference that close(true) takes back before uninit; other holders
			// keep their references but find the buffer invalid.
			ITcpBufferWrapper buf = tcpCache.getBuffer(srcId);
			if (null != buf) {
				buf.close(true);
			}
		}
	}

}
