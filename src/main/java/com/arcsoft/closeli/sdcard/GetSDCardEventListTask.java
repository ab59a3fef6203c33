/*
 * Fetches SD-card timeline events for one camera channel between a start and an end time, one page
 * at a time, as a background task. doInBackground uses a relay TCP proxy or a P2P proxy, depending
 * on the camera, and repeats the timeline query. Each page becomes a list of SDCardEventInfo that
 * publishProgress passes to the callback through onProgressUpdate. Paging goes on while the reply
 * reports more data and callback.isContinue() agrees. The Boolean result reaches
 * callback.onCompleted unless the task was cancelled.
 */
package com.arcsoft.closeli.sdcard;

import android.content.Context;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.fullrelay.TcpBufferManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.SDCardEventInfo;
import com.arcsoft.fullrelayjni.TimelineDef;

import java.util.ArrayList;
import java.util.List;

public class GetSDCardEventListTask extends
        AsyncTask<Void, List<SDCardEventInfo>, Boolean>
{
    private static final String TAG_LOG = "GetSDCardEventListTask";

    private Context context;
    private CameraInfo cameraInfo;
    /**
     * Built once in the constructor and reused for every page request; only llLastTime changes
     * between requests.
     */
    private TimelineDef.InTimeLineParam timelineParam = null;
    private GetSDCardEventListCallback callback;
    private TcpBufferManager.ITcpBufferWrapper tcpBuffer;
    
	/**
	 * isContinue is called from doInBackground, and only after a page that reports more results.
	 */
	public interface GetSDCardEventListCallback
	{
		public boolean isContinue();
		
		public void onReceivedData(List<SDCardEventInfo> sdcardEventList);
		
		public void onCompleted(boolean isSuccess);
	}
	
	public GetSDCardEventListTask(
			Context context,
			CameraInfo cameraInfo,
			long llStartTime,
			long llEndTime,
			int faceRecognitionOptFlag,
			long timelineChannelID,
			GetSDCardEventListCallback callback)
	{
		this.context = context;
		this.cameraInfo = cameraInfo;
		this.callback = callback;
		this.timelineParam = new TimelineDef.InTimeLineParam();
		// a non-positive value falls back to the default page size of 1000
		if(faceRecognitionOptFlag > 0)
		{
		    timelineParam.llPageSize = faceRecognitionOptFlag;
		}
		else
		{
		    timelineParam.llPageSize = 1000;
		}

		timelineParam.szDeviveID = cameraInfo.getSrcId();
		timelineParam.llStartTime = llStartTime;
		timelineParam.llEndTime = llEndTime;
		timelineParam.ulChannelID = timelineChannelID;

	}
	
	
	@Override
	protected void onPreExecute()
	{
		Log.d(TAG_LOG, String.format("onPreExecute, srcId=[%s]", cameraInfo.getSrcId()));
	}	
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		Log.d(TAG_LOG, String.format("doInBackground start, srcId=[%s]", cameraInfo.getSrcId()));
		
		// With no callback there is nowhere to deliver pages, so the task ends with false before
		// it opens any proxy.
		if (null == callback)
		{
			Log.d(TAG_LOG, "No callback to receive data.");
			return false;
		}
		if(cameraInfo.allowFullRelay())
		{
		    tcpBuffer = TcpBufferManager.getTcpProxy(context, cameraInfo);
		} else
		{
		    tcpBuffer = TcpBufferManager.getP2pProxy(context, cameraInfo, false);
		}
		TimelineDef.InTimeLineParam timelineParam = this.timelineParam;
		// Holds a time, not an id: the first query starts from the range's end time, so with
		// llEndTime E it sends llLastTime = E.
		long lastEventId = this.timelineParam.llEndTime ;
		while(!isCancelled())
		{
			Log.d(TAG_LOG, String.format("LastEventId=[%s]", lastEventId));

			timelineParam.llLastTime = lastEventId; 
		
			TimelineDef.OutTimeLineParam timelineResult = new TimelineDef.OutTimeLineParam();
			int result = tcpBuffer.getTimelineEventList(timelineParam,timelineResult);
			Log.d(TAG_LOG, "result : "+result);
			// A cancel that arrives during the blocking query discards its reply, so no page is
			// published after cancellation.
			if (isCancelled())
		    {
			   break;
		    }
			
			if(result == 0)
			{			
				List<SDCardEventInfo> eventList = new ArrayList<SDCardEventInfo>();
				
				// A null event array counts as an empty page, and the empty list is still
				// published.
				int eventCount = (null == timelineResult.eventInfo) ? 0
						: timelineResult.eventInfo.length;
				for (int i = 0; i < eventCount; i++)
				{
					eventList.add(new SDCardEventInfo(timelineResult.eventInfo[i],
							timelineParam.ulChannelID,
							timelineResult.szDownloadServer));
				}
				
				// refresh UI.
				publishProgress(eventList);
				
				logResult(timelineResult);
				
				// 判断是否还有下一页，如果有，则检查是否需要下一页
				if (timelineResult.bHasMore && callback.isContinue())
				{
					// An empty page cannot give a next start time, so the fetch ends as a success
					// instead of repeating the same request.
					if(eventCount == 0)
					{
						return true;
					}
					
					// The next page continues from this page's last event: with 1000 events whose
					// last one starts at T, the next query sends llLastTime = T.
					lastEventId = timelineResult.eventInfo[timelineResult.eventInfo.length - 1].llStartTime;
				}
				else
				{
					return true;
				}
			}else
			{
				break;
			}
		}
		// Reached after a non-zero query result or a cancellation; the proxy is closed and the
		// task returns false.
		if(tcpBuffer != null)
		{
		    tcpBuffer.close(false);	
		}
	
		Log.d(TAG_LOG, String.format("doInBackground end, srcId=[%s]", cameraInfo.getSrcId()));
		return false;
	}

	private void logResult(TimelineDef.OutTimeLineParam timelineResult)
	{
		// 打印返回值
		if (null != timelineResult)
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("GetTimelineEventResult: ");
			sb.append(String.format("DeviceId=[%s], Start=[%s], End=[%s], Size=[%s], More=[%s]; ",
					timelineResult.szDeviveID,
					timelineResult.llStartTime,
					timelineResult.llEndTime,
					timelineResult.llPageSize,
					timelineResult.bHasMore));
			
			if (null != timelineResult.eventInfo)
			{
				sb.append(String.format("EventInfoSize=[%s]; ", timelineResult.eventInfo.length));
			}
			
			Log.d(TAG_LOG, sb.toString());
		}
	}	
	
	@Override
	protected void onProgressUpdate(List<SDCardEventInfo>... values)
	{
		deliverEvents(values);
	}

	/**
	 * Only the first list is passed on, since publishProgress is given exactly one list per page.
	 */
	protected void deliverEvents(List<SDCardEventInfo>... values)
	{
		// UI thread
		callback.onReceivedData(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		deliverResult(result);
	}

	protected void deliverResult(Boolean result)
	{
		// UI thread.
		Log.d(TAG_LOG, String.format("onPostExecute, srcId=[%s]", cameraInfo.getSrcId()));
		
		// A cancelled task reports nothing, and onCancelled also clears the callback.
		if (isCancelled())
		{
			Log.d(TAG_LOG, String.format("onPostExecute, task is cancelled, srcId=[%s]", cameraInfo.getSrcId()));
		}
		else
		{
			if (null != callback)
			{
				callback.onCompleted(result);
			}
		}
	}
	
	@Override
	protected void onCancelled()
	{
		Log.d(TAG_LOG, String.format("onCancelled, srcId=[%s]", cameraInfo.getSrcId()));
		
		// drop reference.
		callback = null;

	}
}
