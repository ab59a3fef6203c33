/*
 * Downloads a camera's timeline events for a time window in pages and streams each page to a
 * callback. The constructor fills one InTimeLineParam with device, window, channel and page size.
 * doInBackground moves its llLastTime cursor: it starts at the window end and then takes the
 * llStartTime of each page's last event. It stops when the server reports no more events, the
 * callback declines, a page is empty, a non-zero code comes back or the task is cancelled. Each
 * event is wrapped with the channel id and that page's download server.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.TimelineEventInfo;
import com.arcsoft.coreapi.sdk.LecamCloudAPI;
import com.arcsoft.coreapi.sdk.LecamCloudDef;

import java.util.ArrayList;
import java.util.List;

public class GetTimelineEventListTask extends AsyncTask<Void, List<TimelineEventInfo>, Boolean> {

	private static final String TAG = "GETTIMELINEEVENTLISTTASK";
	
	private CameraInfo camera = null;
	private LecamCloudDef.InTimeLineParam queryParam = null;
	private GetTimelineEventListCallback callback;
	
	public GetTimelineEventListTask(CameraInfo info,
			long startTime, long endTime, int pageSize, long channelId,
			GetTimelineEventListCallback cb) {
		
		camera = info;
		callback = cb;
		queryParam = new LecamCloudDef.InTimeLineParam();
		// A pageSize of zero or less falls back to 1000 events per page.
		if (pageSize > 0) {
			queryParam.llPageSize = pageSize;
		} else {
			queryParam.llPageSize = 1000;
		}
		queryParam.szDeviveID = camera.getSrcId();
		queryParam.llStartTime = startTime;
		queryParam.llEndTime = endTime;
		queryParam.ulChannelID = channelId;
		queryParam.https = true;
	}

	public interface GetTimelineEventListCallback {

		public void onReceivedData(List<TimelineEventInfo> eventList);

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
		
		// Example: for a window ending at 5000, the first call sends llLastTime 5000; if the last
		// event returned starts at 4200, the next call sends 4200.
		long lastEventId = queryParam.llEndTime;
		while(!isCancelled()) {
			Log.d(TAG, String.format("LastEventId=[%s]", lastEventId));
			queryParam.llLastTime = lastEventId;
			
			LecamCloudDef.OutTimeLineParam result = new LecamCloudDef.OutTimeLineParam();
			int code = LecamCloudAPI.getInstance().getTimelineEventListV1(queryParam, result,camera.getRegion());
			Log.d(TAG, "result : " + code);
			
			// A non-zero code ends the loop, so doInBackground returns false.
			if (isCancelled() || code != 0) {
				// Cancelled or error occurred during processing!
				break;
			}
			
			List<TimelineEventInfo> eventList = new ArrayList<TimelineEventInfo>();
			int size = result.eventInfo == null ? 0 : result.eventInfo.length;
			for (int i = 0; i < size; i++) {
				eventList.add(new TimelineEventInfo(result.eventInfo[i], queryParam.ulChannelID, result.szDownloadServer));
			}
			
			// An empty page is still published before the checks below end the loop.
			publishProgress(eventList);
			logResult(result);
			
			// A false isContinue ends fetching with a true result, unlike GetFavoriteInfoTask,
			// where it yields false.
			if (!result.bHasMore || !callback.isContinue()) {
				// Fetching normally completed!
				return true;
			}
            // An empty page gives no event to move the cursor to, so repeating the request would
            // return the same page; fetching ends instead.
            if (size == 0) {
                return true;
            } else {
                lastEventId = result.eventInfo[result.eventInfo.length - 1].llStartTime;
            }
	    }
		Log.d(TAG, String.format("doInBackground end, srcId=[%s]", camera.getSrcId()));
		return false;
	}
	
	@Override
	protected void onProgressUpdate(List<TimelineEventInfo>... values) {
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
		// With the callback cleared, onPostExecute's null check skips onCompleted.
		callback = null;
	}

	/**
	 * Logs the page's header fields and event count for debugging; it has no effect on paging.
	 */
	private void logResult(LecamCloudDef.OutTimeLineParam result) {
		if (result != null) {
			StringBuilder logStr = new StringBuilder();
			logStr.append("GetTimelineEventResult: ");
			logStr.append(String.format("DeviceId=[%s], Start=[%s], End=[%s], Size=[%s], More=[%s]; ", result.szDeviveID, result.llStartTime, result.llEndTime, result.llPageSize, result.bHasMore));
			if (result.eventInfo != null) {
				logStr.append(String.format("EventInfoSize=[%s]; ", result.eventInfo.length));
			}
			Log.d(TAG, logStr.toString());
		}
	}
}
