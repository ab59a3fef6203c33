/*
 * Fetches recorded SD-card timeline sections for one camera channel between a start and an end
 * time, one page at a time, as a background task. doInBackground chooses a relay TCP proxy or a
 * P2P proxy, depending on whether the camera allows full relay, and then repeats the section
 * query. Each page becomes a list of SDCardSectionInfo that publishProgress passes to
 * callback.onReceivedData through onProgressUpdate. The loop ends when the reply has no more data,
 * the callback declines more, a page is empty, the query fails or the task is cancelled.
 * onCompleted then gets the result unless the task was cancelled.
 */
package com.arcsoft.closeli.sdcard;

import android.content.Context;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.fullrelay.TcpBufferManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.SDCardSectionInfo;
import com.arcsoft.fullrelayjni.TimelineDef;

import java.util.ArrayList;
import java.util.List;

public class GetSDCardSectionListTask extends
        AsyncTask<Void, List<SDCardSectionInfo>, Boolean>
{
    private static final String TAG_LOG = "GetSDCardSectionListTask";

    private Context context;
    private CameraInfo cameraInfo;
    /**
     * Shared by every page request; the constructor fills the range, channel and page size, and
     * only llLastTime changes while paging.
     */
    private TimelineDef.InTimeLineParam timelineParam = null;
    private GetSDCardSectionListCallback callback;
    private TcpBufferManager.ITcpBufferWrapper tcpBuffer;
    
	/**
	 * isContinue is asked from doInBackground only when a page reports more sections; the other
	 * two methods are called from the delivery hooks.
	 */
	public interface GetSDCardSectionListCallback
	{
		public boolean isContinue();
		
		public void onReceivedData(List<SDCardSectionInfo> sdcardSectionList);
		
		public void onCompleted(boolean isSuccess);
	}
	
	public GetSDCardSectionListTask(Context context,
			CameraInfo cameraInfo,
			long llStartTime,
			long llEndTime,
			int faceRecognitionOptFlag,
			long timelineChannelID,
			GetSDCardSectionListCallback callback)
	{
		this.context = context;
		this.cameraInfo = cameraInfo;
		this.callback = callback;
		this.timelineParam = new TimelineDef.InTimeLineParam();

		timelineParam.szDeviveID = cameraInfo.getSrcId();
		timelineParam.llStartTime = llStartTime;
		timelineParam.llEndTime = llEndTime;
		timelineParam.ulChannelID = timelineChannelID;
		// a non-positive value falls back to the default page size of 1000
		if(faceRecognitionOptFlag > 0)
		{
		    timelineParam.llPageSize = faceRecognitionOptFlag;
		}
		else
		{
		    timelineParam.llPageSize = 1000;
		}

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
		
		// Without a callback the task returns false at once and never opens a proxy.
		if (null == callback)
		{
			Log.d(TAG_LOG, "No callback to receive data.");
			return false;
		}
		if(cameraInfo.allowFullRelay())
        {
			Log.d(TAG_LOG, "from relay");
            tcpBuffer = TcpBufferManager.getTcpProxy(context, cameraInfo);
        } else
        {
        	Log.d(TAG_LOG, "from p2p");
            tcpBuffer = TcpBufferManager.getP2pProxy(context, cameraInfo, false);
        }
		// This local name points to the same object as the field, so the llLastTime updates below
		// also change the field.
		TimelineDef.InTimeLineParam timelineParam = this.timelineParam;
		// Paging starts at the range's end time: with llEndTime E, the first query sends
		// llLastTime = E.
		long lastEventId = this.timelineParam.llEndTime ;
		while(!isCancelled())
		{
			Log.d(TAG_LOG, String.format("LastSectionId=[%s]", lastEventId));

			timelineParam.llLastTime = lastEventId; 
		
			TimelineDef.OutTimeLineParam timelineResult = new TimelineDef.OutTimeLineParam();
			int result = tcpBuffer.getTimeLineSectionList(timelineParam,timelineResult);
			
			// A reply that arrives after cancellation is dropped before anything is published.
			if (isCancelled())
		    {
			   break;
		    }
			
			if(result == 0)
			{				
				List<SDCardSectionInfo> sectionList = new ArrayList<SDCardSectionInfo>();
				
				// A null section array counts as zero sections, and an empty list is still
				// published.
				int eventCount = (null == timelineResult.sectionInfo) ? 0
						: timelineResult.sectionInfo.length;
				for (int i = 0; i < eventCount; i++)
				{
					sectionList.add(new SDCardSectionInfo(timelineResult.sectionInfo[i],
							timelineParam.ulChannelID,
							timelineResult.szDownloadServer));
				}
				
				// refresh UI.
				publishProgress(sectionList);
				
				logResult(timelineResult);
				
				// 判断是否还有下一页，如果有，则检查是否需要下一页
				if (timelineResult.bHasMore && callback.isContinue())
				{
					// With no sections there is no next start time, so the task ends with true
					// instead of sending the same request again.
					if(eventCount == 0)
					{
						return true;
					}
					
					// The next request continues from the last section's start: if the last of
					// 1000 sections starts at T, the next query sends llLastTime = T.
					lastEventId = timelineResult.sectionInfo[timelineResult.sectionInfo.length - 1].llStartTime;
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
	
		// Reached only after a non-zero query result or a cancellation, which both end with false.
		Log.d(TAG_LOG, String.format("doInBackground end, srcId=[%s]", cameraInfo.getSrcId()));
		return false;
	}

	private void logResult(TimelineDef.OutTimeLineParam timelineResult)
	{
		// 打印返回值
		if (null != timelineResult)
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("GetTimelineSectionResult: ");
			sb.append(String.format("DeviceId=[%s], Start=[%s], End=[%s], Size=[%s], More=[%s]; ",
					timelineResult.szDeviveID,
					timelineResult.llStartTime,
					timelineResult.llEndTime,
					timelineResult.llPageSize,
					timelineResult.bHasMore));
			
			if (null != timelineResult.sectionInfo)
			{
				sb.append(String.format("SectionInfoSize=[%s]; ", timelineResult.sectionInfo.length));
			}
			
			Log.d(TAG_LOG, sb.toString());
		}
	}	
	
	@Override
	protected void onProgressUpdate(List<SDCardSectionInfo>... values)
	{
		deliverSections(values);
	}

	/**
	 * Each publishProgress call carries a single page, so only values[0] is passed on.
	 */
	protected void deliverSections(List<SDCardSectionInfo>... values)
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
		
		// After cancellation onCompleted is not called, and onCancelled also sets the callback to
		// null.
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
