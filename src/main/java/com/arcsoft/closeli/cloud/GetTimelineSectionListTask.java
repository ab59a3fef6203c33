/*
 * Pages through a camera's recorded timeline sections between a start and an end time and passes
 * each batch to a callback. The constructor builds a single InTimeLineParam; doInBackground reuses
 * it and updates only llLastTime. That cursor is first the window's end time, then the llStartTime
 * of the last section returned. Fetching ends on bHasMore false, a callback that declines, an
 * empty page, a non-zero code or cancellation. Only the error and cancellation exits return false.
 * Sections are built with the request's channel id and the page's download server.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.TimelineSectionInfo;
import com.arcsoft.coreapi.sdk.LecamCloudAPI;
import com.arcsoft.coreapi.sdk.LecamCloudDef;

import java.util.ArrayList;
import java.util.List;

public class GetTimelineSectionListTask extends AsyncTask<Void, List<TimelineSectionInfo>, Boolean> {

	private static final String TAG = "GETTIMELINESECTIONLISTTASK";
	
	private CameraInfo camera = null;
	private LecamCloudDef.InTimeLineParam queryParam = null;
	private GetTimelineSectionListCallback callback;
	
	public GetTimelineSectionListTask(CameraInfo camera,
			long nStartTime, long nEndTime, int nPageSize, long nChannelID, 
			GetTimelineSectionListCallback callback) {
		
		this.camera = camera;
		this.callback = callback;
		queryParam = new LecamCloudDef.InTimeLineParam();
		queryParam.szDeviveID = camera.getSrcId();
		queryParam.llStartTime = nStartTime;
		queryParam.llEndTime = nEndTime;
		queryParam.ulChannelID = nChannelID;
		queryParam.https = true;
		// Zero or negative page sizes become 1000 sections per request.
		if (nPageSize > 0) {
			queryParam.llPageSize = nPageSize;
		} else {
			queryParam.llPageSize = 1000;
		}
	}

	public interface GetTimelineSectionListCallback {

		public void onReceivedData(List<TimelineSectionInfo> sectionList);

		public void onCompleted(boolean result);
		
		public boolean isContinue();
	}
	
	@Override
	protected void onPreExecute() {
		Log.d(TAG, String.format("onPreExecute, srcId=[%s]", camera.getSrcId()));
	}
	
	protected Boolean doInBackground(Void... params) {
		Log.d(TAG, String.format("doInBackground start, srcId=[%s]", camera.getSrcId()));
		if (callback == null) {
			Log.d(TAG, "No callback to receive data.");
			return false;
		}
		
		// Example: with nEndTime 9000, the first request sends llLastTime 9000; if the final
		// section of that page starts at 8100, the second request sends 8100.
		long lastSectionId = queryParam.llEndTime;
		while(!isCancelled()) {
			Log.d(TAG, String.format("LastSectionId=[%s]", lastSectionId));
			queryParam.llLastTime = lastSectionId;
			
			LecamCloudDef.OutTimeLineParam result = new LecamCloudDef.OutTimeLineParam();
			int code = LecamCloudAPI.getInstance().getTimeLineSectionList(queryParam, result,camera.getRegion());
			// An error code or cancellation leaves the loop and returns false, without publishing
			// the page.
			if (isCancelled() || code != 0) {
				// Cancelled or error occurred during processing!
				break;
			}
			
			List<TimelineSectionInfo> sectionList = new ArrayList<TimelineSectionInfo>();
			int size = result.sectionInfo == null ? 0 : result.sectionInfo.length;
			for (int i = 0; i < size; i++) {
				sectionList.add(new TimelineSectionInfo(result.sectionInfo[i], queryParam.ulChannelID, result.szDownloadServer));
			}
			
			// Published even when empty, before the stop checks run.
			publishProgress(sectionList);
			logResult(result);
			
			// A callback that declines still counts as a normal finish and returns true.
			if (!result.bHasMore || !callback.isContinue()) {
				// Fetching normally completed!
				return true;
			}
            // With no section in the page the cursor cannot move, so the same request would
            // repeat; the loop stops here.
            if (size == 0) {
                return true;
            } else {
                lastSectionId = result.sectionInfo[result.sectionInfo.length - 1].llStartTime;
            }
	    }
		Log.d(TAG, String.format("doInBackground end, srcId=[%s]", camera.getSrcId()));
		return false;
	}
	
	@Override
	protected void onProgressUpdate(List<TimelineSectionInfo>... values) {
		callback.onReceivedData(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(TAG, String.format("onPostExecute, srcId=[%s]", camera.getSrcId()));
		if (isCancelled()) {
            Log.d(TAG, String.format(
                    "onPostExecute, task is cancelled, srcId=[%s]", camera.getSrcId()));
        } else {
        	if (callback != null) {
        		callback.onCompleted(result);
        	}
        }
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, String.format("onCancelled, srcId=[%s]", camera.getSrcId()));
		// Dropping the callback keeps onPostExecute from calling onCompleted after cancellation.
		callback = null;
	}

	/**
	 * Writes the page's device, window, page size, bHasMore and section count to the log only.
	 */
	private void logResult(LecamCloudDef.OutTimeLineParam result) {
		if (result != null) {
			StringBuilder logStr = new StringBuilder();
			logStr.append("GetTimelineSectionResult: ");
			logStr.append(String.format("DeviceId=[%s], Start=[%s], End=[%s], Size=[%s], More=[%s]; ", result.szDeviveID, result.llStartTime, result.llEndTime, result.llPageSize, result.bHasMore));
			if (result.sectionInfo != null) {
				logStr.append(String.format("SectionInfoSize=[%s]; ", result.sectionInfo.length));
			}
			Log.d(TAG, logStr.toString());
		}
	}
}
