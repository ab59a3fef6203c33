/*
 * Fetches a camera's saved clips from the cloud page by page, turns each page into VideoClipInfo
 * objects and hands them to a callback. doInBackground builds one file-list request and then
 * loops. Each round it requests a page, quits if the callback says stop or the task is cancelled,
 * publishes the parsed clips and moves the szLastFileID cursor. It finishes when the server
 * reports no more pages. onProgressUpdate forwards each page to onReceivedData, and onPostExecute
 * reports the outcome through onCompleted unless the task was cancelled. start() calls
 * doInBackground directly on the calling thread and returns its result.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.VideoClipInfo;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.arcsoft.coreapi.sdk.CoreCloudDef;

import java.util.ArrayList;
import java.util.List;

public class GetFavoriteInfoTask extends AsyncTask<Void, List<VideoClipInfo>, Boolean> {

	private static final String TAG = "GETFAVORITEINFOTASK";
	private String lastFileId;
	private GetSavedTimelineClipsCallback callback;
	private CameraInfo camera;

	public interface GetSavedTimelineClipsCallback {

		public void onReceivedData(List<VideoClipInfo> clipList);

		public void onCompleted(boolean result);
		
		/**
		 * Polled after each request and again after parsing; false ends the loop with a false
		 * result.
		 */
		public boolean isContinue();
	}
	
	public GetFavoriteInfoTask(String userName,
							   String password,
							   CameraInfo info,
							   String lastFileId,
							   GetSavedTimelineClipsCallback callback) {

		this.camera = info;
		this.lastFileId = lastFileId;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.d(TAG, String.format("start: last=[%s], srcId=[%s]", lastFileId, camera.getSrcId()));
		if (callback == null) {
			Log.d(TAG, "No callback to receive data");
			return false;
		}
		// The request is reused so each round continues after the last file already fetched.
		CoreCloudDef.CoreGetFileListParam param = new CoreCloudDef.CoreGetFileListParam();
		param.bHidden = false;
		param.szDeviveID = camera.getSrcId();
		param.szExtra = "duration,thumbnail";
		param.dwFileType = 100;
		param.bOrderAscending = false;
		// Up to 500 files per page, newest first, since ascending order is turned off.
		param.lPageSize = 500;
		param.bRecursion = true;
		param.szParentFileID = "0";
		param.https = true;
	
		while (true) {
			CoreCloudDef.CoreFileListParam result = CoreCloudAPI.getInstance().getFileList(param,camera.getRegion());
			// Checked right after the network call, so a page that arrives after cancellation is
			// discarded unpublished.
			if (!callback.isContinue() || isCancelled()) {
				Log.d(TAG, "user cancelled");
				return false;
			}
			if (result == null) {
				// Error occurred during processing!
				Log.d(TAG, "failed, return null");
				return false;
			}
			// Items that VideoClipInfo.parse turns into null are dropped, so a published list can
			// be shorter than the page.
			if (result.pFileInfo != null && result.pFileInfo.length > 0) {
				List<VideoClipInfo> clipList = new ArrayList<VideoClipInfo>();
				for (CoreCloudDef.CoreFileInfo item : result.pFileInfo) {
					VideoClipInfo info = VideoClipInfo.parse(item);
					if (info != null) {
						clipList.add(info);
					}
				}
				if (!callback.isContinue() || isCancelled()) {
					Log.d(TAG, "user cancelled");
					return false;
				}
				publishProgress(clipList);
				// Paging cursor: the next request continues after the last file of this page. An
				// empty page cannot move the cursor, so fetching ends there.
				param.szLastFileID = result.pFileInfo[result.pFileInfo.length - 1].szFileID;
			}
			// Example: a full page of 500 with bHasMore true loops again from that page's last
			// file id; a page with bHasMore false returns true after being published.
			if (!result.bHasMore || result.pFileInfo == null || result.pFileInfo.length == 0) {
				return true;
			}
		}
	}

	@Override
	protected void onProgressUpdate(List<VideoClipInfo>... clipList) {
		callback.onReceivedData(clipList[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (isCancelled()) {
            Log.d(TAG, String.format(
                    "onPostExecute, task is cancelled, srcId=[%s]",
                    camera.getSrcId()));
        } else {
        	callback.onCompleted(success);
        }
	}

	public boolean start() {
		return doInBackground();
	}
}
