/*
 * Draws a scrollable, zoomable multi-day timeline. The dayCount days ending on the day of
 * getCurrentTimestamp are mapped linearly onto a virtual frame (frameX, frameWidth), which is
 * usually far wider than the view. onDraw paints recorded sections, typed event blocks, the player
 * slider and the time scales from that mapping. Drags and flings come from a GestureDetector and
 * pinches from a ScaleGestureDetector, and both move the frame only through the FrameController
 * built in init. The time under the view centre is reported to OnScrollListener, and the frame
 * gets its first size in resetFrame when onSizeChanged first runs.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.EventInfo;
import com.arcsoft.closeli.model.SDCardSectionInfo;
import com.arcsoft.closeli.model.SectionInfo;
import com.arcsoft.closeli.model.TimelineEventInfo;
import com.arcsoft.closeli.model.TimelineSectionInfo;
import com.arcsoft.closeli.utils.DateTimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

/**
 * Every time-to-pixel conversion here uses the same range, from startTime (the day-start mark of
 * getCurrentTimestamp minus dayCount - 1 days) to endTime (its day-end mark). A time maps to left
 * + (right - left) * (time - startTime) / (endTime - startTime), with left and right being the
 * frame edges inset by margin * densityScale.
 */
public final class TimelineView extends View {
    /**
     * Used to step back dayCount - 1 days from the current day when building the range start and
     * the cut-off time.
     */
    private static final long MS_ONE_DAY = 86400000L;
    private static final String TIME_MIDNIGHT = "00:00";
    /**
     * Matched against touch action codes joined as digits (ACTION_DOWN is 0, ACTION_UP is 1,
     * ACTION_MOVE is 2), so it accepts a down, at most 100 moves, then an up.
     */
    private static final String TOUCH_SEQUENCE_PATTERN = "^02{0,100}1$";
    /**
     * Fill paint for each event type; drawEventList logs and skips any event whose type has no
     * entry here.
     */
    private ConcurrentMap<EventInfo.EventType, Paint> eventPaints = new ConcurrentHashMap<>();
    private List<SectionInfo> sections = new ArrayList<>();
    private List<EventInfo> events = new ArrayList<>();
    /**
     * These five per-type buckets are cleared and refilled from events on every drawEvents call,
     * so they only hold data during a draw.
     */
    private List<EventInfo> motionEvents = new ArrayList<>();
    private List<EventInfo> soundEvents = new ArrayList<>();
    private List<EventInfo> faceEvents = new ArrayList<>();
    private List<EventInfo> deletedEvents = new ArrayList<>();
    private List<EventInfo> updatingEvents = new ArrayList<>();
    /**
     * Number of days on the timeline including the current one; setDays stores its argument plus
     * one.
     */
    private int dayCount = 60;
    /**
     * How many days on each side of focusDayIndex get their scale drawn; updateDayCache recomputes
     * it after every zoom or reset.
     */
    private int dayCache = 2;
    private InitScale initScale = InitScale.Hour;
    private FrameController controller;
    private OnScrollListener scrollListener;
    private short flags = 0;
    /**
     * Base time for getCurrentTimestamp, which adds dayOffset days to a clone of it; live-mode
     * setPlayerCurrentTime moves it to the camera time.
     */
    private GregorianCalendar calendar;
    private Scroller scroller;
    private TimeZone timeZone = TimeZone.getDefault();
    /**
     * Inset in dp at each end of the frame, multiplied by densityScale wherever it is used; with 0
     * the range spans the frame exactly.
     */
    private float margin = 0.0f;
    /**
     * Height in dp of the scale strip at the bottom; sections, events and the cursor are drawn
     * only above viewHeight - scaleHeight * densityScale.
     */
    private float scaleHeight = 20.0f;
    /**
     * Pixel width of the whole day range. clampFrame keeps the view centre between frameX and
     * frameX + frameWidth.
     */
    private float frameWidth;
    /**
     * View x of the frame's left edge, usually negative because the frame is wider than the view;
     * scrolling adds to it and zooming rescales it about a pivot.
     */
    private float frameX;
    /**
     * Cached x of the player time, refreshed by updateFocusX; drawSlider uses it while not
     * dragging, and scrollTo aligns the requested time to it.
     */
    private float focusX;
    /**
     * Divisor that turns fling velocity into scroll distance; init rescales it by maxFlingVelocity
     * / 6000.
     */
    private float flingScale = 1000.0f;
    /**
     * Horizontal velocity in pixels per second that a fling must exceed before any scroll is
     * started.
     */
    private float flingThreshold = 200.0f;
    private float densityScale;
    private int viewHeight;
    private int viewWidth;
    /**
     * Days added to calendar by getCurrentTimestamp; init sets it to 0.
     */
    private int dayOffset;
    private int backgroundAlpha = 255;
    /**
     * Divisor for each fling animation step in computeScroll; init multiplies it by the screen's
     * scaled density.
     */
    private int swipeScale = 6;
    private int minFlingVelocity = 75;
    private int maxFlingVelocity = 6000;
    /**
     * Time shown by the slider; setPlayerCurrentTime sets it and scrollToPlayerTime centres on it.
     */
    private long playerTime;
    /**
     * Latest camera time. The scale labels are counted from its midnight, and fitLatest stops
     * scrolling at the later of it and the wall clock.
     */
    private long cameraTime;
    /**
     * Index of the day that holds the last selected time, counted from the range start; drawScales
     * draws only days near it. The initialiser reads dayCount, so it starts at the last day.
     */
    private long focusDayIndex = this.dayCount - 1;
    /**
     * Time under the view centre at the last ACTION_DOWN; selectAt compares against it to decide
     * whether to report SCROLL_STATE_COMPLETE.
     */
    private long downPosition = 0;
    private double maxZoomScale = 240.0d;
    private double minZoomScale = 1.0d;
    /**
     * resetFrame overwrites this, and zoomBy and zoomAt scale zoomScale and frameWidth by the same
     * ratio, so it tracks how many view widths one day spans.
     */
    private double zoomScale = this.minZoomScale * (this.initScale == InitScale.Day ? 1 : 24);
    private Paint backgroundPaint;
    private Paint sectionPaint;
    private Paint scalePaint;
    private Paint cursorPaint;
    private Paint sliderPaint;
    /**
     * Digits of the current gesture's action codes, or null once the gesture stops qualifying as a
     * plain drag or tap.
     */
    private StringBuilder touchSequence;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private TouchListener touchListener;
    private ScaleListener scaleListener;
    private boolean debugEnabled = false;
    private boolean closed = false;
    private boolean enabled = true;
    private boolean sliderCentered = false;
    /**
     * When true, setPlayerCurrentTime also moves cameraTime and calendar.
     */
    private boolean liveMode = true;
    /**
     * Set once setPlayerCurrentTime has received a positive time in live mode.
     */
    private boolean prepared = false;
    private boolean is24Hour = true;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so both
     * messages run on that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Messages still queued when close is called are dropped instead of touching cleared
            // state.
            if (TimelineView.this.closed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Posted 20 ms after a tap or drag ends, so the time at the centre is reported
                    // once the gesture has settled.
                    TimelineView.this.controller.selectAt(TimelineView.this.viewWidth / 2, true);
                    break;
                case 2:
                    // Posted by computeScroll 5 s after the last fling step, ending a drag state
                    // that nothing else cleared.
                    TimelineView.this.touchListener.setDragging(false);
                    break;
            }
        }
    };


    /**
     * Picks the frame built on first layout: Hour spans 24 view widths per day, Day spans one view
     * width per day.
     */
    public enum InitScale {
        Day,
        Hour;
    }

    /**
     * onScroll receives the time under the centre. The states are START on touch down, END
     * whenever dragging is cleared, and COMPLETE after a selection that moved more than 500 ms.
     */
    public interface OnScrollListener {
        public static final int SCROLL_STATE_COMPLETE = 3;
        public static final int SCROLL_STATE_END = 2;
        public static final int SCROLL_STATE_START = 1;

        void onScroll(TimelineView timelineView, long time);

        void onScrollStateChanged(TimelineView timelineView, int state);
    }

    /**
     * Tick settings for one zoom band: nScratch ticks per hour, long, medium and short tick
     * spacing in ticks (sL, sM, sS), a label every sT ticks, and tInterval minutes between labels.
     */
    private class ScaleParams {
        public int sL;
        public int sM;
        public int nScratch;
        public int sS;
        public int sT;
        public int tInterval;

        private ScaleParams() {
            this.nScratch = 1;
        }
    }

    /**
     * All frame changes go through this interface. init implements it with an anonymous class, and
     * that class also carries realignFrame.
     */
    private interface FrameController {
        void clampFrame();

        void refresh();

        void scrollBy(float dx);

        void selectAt(float posX, boolean fromTouch);

        void zoomAt(float pivot, double scale);

        void zoomBy(float pivot, float factor);
    }

    /**
     * Turns drags into scrollBy calls and flings into Scroller animations; the dragging flag is
     * shared with computeScroll, drawSlider, scrollTo and the handler.
     */
    private class TouchListener implements GestureDetector.OnGestureListener {
        private boolean dragging;
        private float lastX;

        /**
         * Reports SCROLL_STATE_START on every touch down and reports the time under the centre
         * immediately.
         */
        public boolean onDown(MotionEvent e) {
            Log.d("Timeline", "timeline onDown....");
            this.lastX = e.getX();
            this.dragging = true;
            if (TimelineView.this.scrollListener != null) {
                TimelineView.this.scrollListener.onScrollStateChanged(TimelineView.this, OnScrollListener.SCROLL_STATE_START);
            }
            TimelineView.this.updateSelectedTime(TimelineView.this.viewWidth / 2);
            // Returning false here, as onScroll and onSingleTapUp also do, lets onTouchEvent pass
            // the same event on to the scale detector.
            return false;
        }

        public void onShowPress(MotionEvent e) {
            Log.d("Timeline", "timeline onShowPress....");
        }

        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("Timeline", "timeline onSingleTapUp....");
            // A tap without movement ends the drag state without going through setDragging, so no
            // SCROLL_STATE_END is sent from here.
            this.dragging = false;
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d("Timeline", "timeline onScroll....");
            if (this.dragging) {
                // Recomputed from lastX rather than taken from the detector, so a finger moving
                // right gives a positive value and moves the frame right, towards earlier times.
                distanceX = e2.getX() - this.lastX;
                this.lastX = e2.getX();
                TimelineView.this.controller.scrollBy(distanceX);
            }
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Slow flings are ignored but still return true, so the up event that ends them never
            // reaches the scale detector.
            if (Math.abs(velocityX) > TimelineView.this.flingThreshold) {
                // Cancels a centre selection queued by a just-finished tap sequence, because the
                // fling will move the centre.
                TimelineView.this.handler.removeMessages(1);
                // Distance in pixels for the Scroller. With viewWidth 1080, minFlingVelocity 75,
                // flingScale 1000 and velocityX 2075, delta = 1080 * 2000 / 1000 = 2160 px over
                // 3000 ms; velocityX -2075 gives -2160 px.
                int delta = (int) (TimelineView.this.viewWidth * (velocityX - Math.signum(velocityX) * TimelineView.this.minFlingVelocity) / TimelineView.this.flingScale);
                Log.d("Timeline", "timeline onFling.... velocityX : " + velocityX + " delta : " + delta + " MIN_FLING_VELOCITY : " + TimelineView.this.minFlingVelocity + " MAX_FLING_VELOCITY : " + TimelineView.this.maxFlingVelocity + " mDensScaleFactor : " + TimelineView.this.densityScale);
                // The Scroller only produces numbers here; computeScroll reads them on each redraw
                // and moves the frame itself.
                TimelineView.this.scroller.startScroll(TimelineView.this.getScrollX(), 0, delta, 0, 3000);
            }
            return true;
        }


        public boolean isDragging() {
            return this.dragging;
        }

        /**
         * Clearing the flag always sends SCROLL_STATE_END, even when it was already false.
         */
        public void setDragging(boolean dragging) {
            this.dragging = dragging;
            if (TimelineView.this.scrollListener != null && !dragging) {
                TimelineView.this.scrollListener.onScrollStateChanged(TimelineView.this, OnScrollListener.SCROLL_STATE_END);
            }
        }
    }

    /**
     * Turns pinch span changes into zoomBy calls about the view centre and keeps a scaling flag
     * that onTouchEvent and scrollTo check.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float lastSpan;
        private boolean scaling;

        public boolean onScale(ScaleGestureDetector detector) {
            float newSpan = detector.getCurrentSpan();
            // The change in finger span in pixels since the previous callback; it is positive
            // while the fingers spread apart.
            float delta = newSpan - this.lastSpan;
            this.lastSpan = newSpan;
            float pivot = TimelineView.this.viewWidth / 2.0f;
            TimelineView.this.controller.zoomBy(pivot, delta);
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d("Timeline", "Timeline scale begin!!!!!!!!!!!");
            this.lastSpan = detector.getCurrentSpan();
            // A pinch cancels any drag so that scrolling and zooming do not run together.
            TimelineView.this.touchListener.setDragging(false);
            this.scaling = true;
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d("Timeline", "Timeline scale end!!!!!!!!!!!");
            TimelineView.this.touchListener.setDragging(false);
            this.scaling = false;
        }

        public boolean isScaling() {
            return this.scaling;
        }

        public void setScaling(boolean scaling) {
            this.scaling = scaling;
        }
    }

    /**
     * Both constructors run init, which needs the context's display metrics and view
     * configuration.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimelineView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reuses the existing paint for the type if there is one; otherwise a new fill paint is
     * created, so events of a type cleared by clear become drawable again.
     */
    public void setEventColor(EventInfo.EventType eventType, int color) {
        Paint paint = this.eventPaints.get(eventType);
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0.0f);
            this.eventPaints.put(eventType, paint);
        }
        paint.setColor(color);
    }

    public void setSectionColor(int color) {
        this.sectionPaint.setColor(color);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.gestureDetector.setOnDoubleTapListener(listener);
    }

    /**
     * Replaces all events under the events lock; null leaves the list empty.
     */
    public void setEventList(List<TimelineEventInfo> events) {
        synchronized (this.events) {
            this.events.clear();
            if (events != null) {
                this.events.addAll(events);
            }
        }
    }

    /**
     * Appends to the events already held; null or empty input changes nothing.
     */
    public void addEventList(List<TimelineEventInfo> events) {
        synchronized (this.events) {
            if (events != null) {
                if (events.size() > 0) {
                    this.events.addAll(events);
                }
            }
        }
    }

    /**
     * Replaces the drawn sections; null or empty input leaves none.
     */
    public void setSectionList(List<TimelineSectionInfo> sections) {
        synchronized (this.events) {
            this.sections.clear();
            if (sections != null) {
                if (sections.size() > 0) {
                    this.sections.addAll(sections);
                }
            }
        }
    }

    //sd录像
    public void setSDCardSectionList(List<SDCardSectionInfo> sections) {
        // Writes the same sections list as setSectionList, so each replaces whatever the other
        // set.
        synchronized (this.events) {
            this.sections.clear();
            if (sections != null) {
                if (sections.size() > 0) {
                    this.sections.addAll(sections);
                }
            }
        }
    }

    /**
     * Appends to the current sections; null or empty input changes nothing.
     */
    public void addSectionList(List<TimelineSectionInfo> sections) {
        synchronized (this.sections) {
            if (sections != null) {
                if (sections.size() > 0) {
                    this.sections.addAll(sections);
                }
            }
        }
    }

    //sd录像
    public void addSDCardSectionList(List<SDCardSectionInfo> sections) {
        // SD-card sections go into the same list as other sections and are drawn with the same
        // paint.
        synchronized (this.sections) {
            if (sections != null) {
                if (sections.size() > 0) {
                    this.sections.addAll(sections);
                }
            }
        }
    }

    /**
     * Picks tick density from zoomPercent, the zoom mapped onto 0 to 100 (see drawScales).
     * nScratch is ticks per hour, and every band keeps tInterval equal to 60 * sT / nScratch
     * minutes, so labelled ticks and the calendar step stay in line. For example,
     * 8 <= zoomPercent < 30 gives 60 ticks per hour, a label every 10 ticks and 10 minutes per
     * label.
     */
    private ScaleParams createScaleParams(double zoomPercent) {
        if (this.debugEnabled) {
            Log.d("Timeline", "drawDayScale d : " + zoomPercent + " mScaleFactor :" + this.zoomScale);
        }
        ScaleParams drawParams = new ScaleParams();
        if (zoomPercent >= 0.0d && zoomPercent < 0.5d) {
            drawParams.nScratch = 1;
            drawParams.sL = 2;
            drawParams.sM = 0;
            drawParams.sS = -1;
            drawParams.tInterval = 240;
            drawParams.sT = 4;
        } else if (zoomPercent >= 0.5d && zoomPercent < 1.5d) {
            drawParams.nScratch = 2;
            drawParams.sL = 4;
            drawParams.sM = 2;
            drawParams.sS = 0;
            drawParams.tInterval = 120;
            drawParams.sT = 4;
        } else if (zoomPercent >= 1.5d && zoomPercent < 4.0d) {
            drawParams.nScratch = 6;
            drawParams.sL = 6;
            drawParams.sM = 3;
            drawParams.sS = 0;
            drawParams.tInterval = 60;
            drawParams.sT = 6;
        } else if (zoomPercent >= 4.0d && zoomPercent < 8.0d) {
            drawParams.nScratch = 12;
            drawParams.sL = 6;
            drawParams.sM = 3;
            drawParams.sS = 0;
            drawParams.tInterval = 30;
            drawParams.sT = 6;
        } else if (zoomPercent >= 8.0d && zoomPercent < 30.0d) {
            drawParams.nScratch = 60;
            drawParams.sL = 10;
            drawParams.sM = 5;
            drawParams.sS = 0;
            drawParams.tInterval = 10;
            drawParams.sT = 10;
        } else if (zoomPercent >= 30.0d && zoomPercent < 75.0d) {
            drawParams.nScratch = 120;
            drawParams.sL = 10;
            drawParams.sM = 2;
            drawParams.sS = 0;
            drawParams.tInterval = 5;
            drawParams.sT = 10;
        } else {
            drawParams.nScratch = 360;
            drawParams.sL = 6;
            drawParams.sM = 3;
            drawParams.sS = 0;
            drawParams.tInterval = 1;
            drawParams.sT = 6;
        }
        return drawParams;
    }

    private void drawBackground(Canvas canvas) {
        // Fills the whole canvas with the gradient that onSizeChanged sizes to the view height.
        canvas.drawPaint(this.backgroundPaint);
    }

    private void drawDayScale(float fromX, float toX, double scaleStep, ScaleParams sParam, Canvas canvas) {
        // Tick lengths are given in dp and converted with densityScale; ticks are drawn at half
        // these lengths.
        int length_l = (int) (12.0f * this.densityScale);
        int length_m = (int) (9.0f * this.densityScale);
        int length_s = (int) (6.0f * this.densityScale);
        float textOffset = (int) (2.0f * this.densityScale);
        float offsetY = (int) (this.scaleHeight * this.densityScale);
        // Labels need only the time of day, so every day column counts its labels from midnight of
        // cameraTime's day.
        GregorianCalendar currentCal = new GregorianCalendar();
        currentCal.setTimeZone(this.timeZone);
        currentCal.setTimeInMillis(this.cameraTime);
        currentCal.set(Calendar.HOUR_OF_DAY, 0);
        currentCal.set(Calendar.MINUTE, 0);
        currentCal.set(Calendar.SECOND, 0);
        currentCal.set(Calendar.MILLISECOND, 0);
        int nCount = 0;
        // the tick length is kept from the previous tick when no interval matches
        int length = 0;
        // scaleStep is one hour in pixels, so with nScratch 60 each tick is one minute.
        double tickStep = scaleStep / sParam.nScratch;
        double position = fromX + (double) this.margin * this.densityScale;
        // The small epsilon keeps the tick at the day's end edge despite rounding in the repeated
        // additions.
        double right = (toX - (double) this.margin * this.densityScale) + 0.001d;
        canvas.drawLine((float) (fromX - (0.5d * this.zoomScale)), this.viewHeight - offsetY, (float) (toX + (this.zoomScale * 0.5d)), this.viewHeight - offsetY, this.scalePaint);
        if (this.debugEnabled) {
            Log.d("Timeline", "drawDayScale left : " + fromX + " right : " + toX + " step : " + scaleStep + " scaleStep : " + tickStep);
            Log.d("Timeline", "drawDayScale scaledrawingparams sl : " + sParam.sL + " sM : " + sParam.sM + " sT : " + sParam.sT + " nScratch : " + sParam.nScratch);
        }
        while (position <= right) {
            // Ticks outside the view are skipped but still counted and still advance the calendar,
            // so labels stay aligned when a day is partly off screen.
            if (position >= 0.0d && position <= this.viewWidth) {
                // Tick 0 and every sL-th tick are long. A zero sM or sS makes every remaining tick
                // medium or short, and the zero test runs before the modulo, so nothing is divided
                // by zero.
                if (nCount == 0 || nCount % sParam.sL == 0) {
                    length = length_l;
                } else if (sParam.sM == 0 || nCount % sParam.sM == 0) {
                    length = length_m;
                } else if (sParam.sS == 0 || nCount % sParam.sS == 0) {
                    length = length_s;
                }
                // Ticks hang down from the baseline, which sits scaleHeight dp above the view
                // bottom.
                canvas.drawLine((float) position, this.viewHeight - offsetY, (float) position, this.viewHeight - offsetY + length / 2, this.scalePaint);
                // Labels are centred on their tick and drawn just above the bottom edge.
                if (nCount % sParam.sT == 0) {
                    String text = DateTimeHelper.formatTimeShort().format(currentCal.getTime());
                    // When the next tick would pass the day's right edge in 24-hour mode, the
                    // label becomes 00:00, marking the end of the day.
                    if (position + tickStep > toX - this.margin * this.densityScale && this.is24Hour) {
                        text = TIME_MIDNIGHT;
                    }
                    canvas.drawText(text, ((float) position) - (this.scalePaint.measureText(text) / 2.0f), this.viewHeight - textOffset, this.scalePaint);
                }
            }
            position += tickStep;
            // The calendar moves only on label ticks. For example, with sT 10 and tInterval 10 it
            // gains 10 minutes every 10 ticks.
            if (nCount % sParam.sT == 0) {
                currentCal.add(Calendar.MINUTE, sParam.tInterval);
            }
            nCount++;
        }
    }

    /**
     * Draws each section whose end is after the cut-off as a filled block from the top to the
     * scale strip, using the shared range mapping.
     */
    private void drawSections(float fromX, float toX, Canvas canvas) {
        float offsetY = (int) (this.scaleHeight * this.densityScale);
        int sectionCount = this.sections.size();
        if (sectionCount > 0) {
            long centerTime = getCurrentTimestamp();
            long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
            long endTime = DateTimeHelper.getDayEndMark(centerTime);
            double left = fromX + (double) this.margin * this.densityScale;
            double right = (toX - (double) this.margin * this.densityScale) - left;
            double ratio = right / (endTime - startTime);
            for (int i = 0; i < sectionCount; i++) {
                SectionInfo section = this.sections.get(i);
                if (section.getEndTime() >= getCutOffTime()) {
                    // Sections that began before the cut-off are drawn from the cut-off instead.
                    long sectionStartTime = section.getStartTime() < getCutOffTime() ? getCutOffTime() : section.getStartTime();
                    double startPos = left + ratio * (sectionStartTime - startTime);
                    double endPos = left + ratio * (section.getEndTime() - startTime);
                    // A section is drawn when it starts inside [0, viewWidth), ends inside (0,
                    // viewWidth], or covers the whole view.
                    if (!((startPos >= 0.0d && startPos < this.viewWidth) || (endPos > 0.0d && endPos <= this.viewWidth) || (startPos <= 0.0d && endPos >= this.viewWidth))) {
                        continue;
                    } else if (endPos - startPos >= this.minZoomScale) {
                        // The start is truncated and the end rounded, so neighbouring sections
                        // meet without a gap.
                        canvas.drawRect((float) ((int) startPos), 0.0f, (float) ((int) (0.5d + endPos)), this.viewHeight - offsetY, this.sectionPaint);
                    } else {
                        canvas.drawLine((float) ((int) startPos), 0.0f, (float) ((int) startPos), this.viewHeight - offsetY, this.sectionPaint);
                    }
                }
            }
        }
    }

    /**
     * Sorts events into per-type buckets, then draws each bucket in a fixed order so that later
     * types paint over earlier ones where they overlap.
     */
    private void drawEvents(float fromX, float toX, Canvas canvas) {
        this.motionEvents.clear();
        this.faceEvents.clear();
        this.soundEvents.clear();
        this.deletedEvents.clear();
        this.updatingEvents.clear();
        float offsetY = (int) (this.scaleHeight * this.densityScale);
        int eventCount = this.events.size();
        if (eventCount > 0) {
            long centerTime = getCurrentTimestamp();
            long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
            long endTime = DateTimeHelper.getDayEndMark(centerTime);
            double left = fromX + (double) this.margin * this.densityScale;
            double ratio = ((toX - (double) this.margin * this.densityScale) - left) / (endTime - startTime);
            // The list is walked from the end, so each bucket holds its events in reverse list
            // order.
            for (int i = eventCount - 1; i >= 0; i--) {
                EventInfo eventInfo = this.events.get(i);
                if (eventInfo != null) {
                    switch (eventInfo.getEventType()) {

                        case Motion:

                            this.motionEvents.add(eventInfo);
                            break;
                        case Sound:

                            this.soundEvents.add(eventInfo);
                            break;
                        case Face:

                            this.faceEvents.add(eventInfo);
                            break;
                        case Deleted:

                            this.deletedEvents.add(eventInfo);
                            break;
                        case Updating:

                            this.updatingEvents.add(eventInfo);
                            break;

                    }
                }
            }
            // Sound goes at the bottom, then motion, then face. By default deleted and updating
            // use backgroundPaint, so drawing them last covers anything beneath them with
            // background.
            drawEventList(canvas, this.soundEvents, left, startTime, offsetY, ratio);
            drawEventList(canvas, this.motionEvents, left, startTime, offsetY, ratio);
            drawEventList(canvas, this.faceEvents, left, startTime, offsetY, ratio);
            drawEventList(canvas, this.deletedEvents, left, startTime, offsetY, ratio);
            drawEventList(canvas, this.updatingEvents, left, startTime, offsetY, ratio);
        }
    }

    /**
     * Same cut-off clipping and visibility test as drawSections; each event becomes a rectangle
     * from the top down to the scale strip.
     */
    private void drawEventList(Canvas canvas, List<EventInfo> events, double left, long startTime, float offsetY, double ratio) {
        for (EventInfo eventInfo : events) {
            if (eventInfo != null) {
                if (eventInfo.getEndTime() < getCutOffTime()) {
                    continue;
                }
                // Paints can be missing after clear, which empties eventPaints.
                Paint eventPaint = this.eventPaints.get(eventInfo.getEventType());
                if (eventPaint != null) {
                    long eventStartTime = eventInfo.getStartTime() < getCutOffTime() ? getCutOffTime() : eventInfo.getStartTime();
                    double startPos = left + (ratio * (eventStartTime - startTime));
                    double endPos = left + (ratio * (eventInfo.getEndTime() - startTime));
                    if ((startPos >= 0.0d && startPos < this.viewWidth) || ((endPos > 0.0d && endPos <= this.viewWidth) || (startPos <= 0.0d && endPos >= this.viewWidth))) {
                        // The left edge is rounded and the width truncated, so the block is at
                        // most as wide as the event's span.
                        canvas.drawRect((float) ((int) (0.5d + startPos)), 0.0f, (float) (((int) (0.5d + startPos)) + ((int) (endPos - startPos))), this.viewHeight - offsetY, eventPaint);
                    }
                } else {
                    Log.d("Timeline", String.format("Unsupported event type: %s", eventInfo.getEventType().name()));
                }
            }
        }
    }

    /**
     * Only days within dayCache of focusDayIndex are drawn, which keeps per-frame work small when
     * zoomed in.
     */
    private void drawScales(Canvas canvas) {
        // The loop also covers one day before the range and one after it, so scales continue past
        // both ends of the frame.
        for (int day = -1; day < this.dayCount + 1; day++) {
            if (day <= this.focusDayIndex + this.dayCache && day >= this.focusDayIndex - this.dayCache) {
                // Days are drawn one beyond each end of the range, but only within dayCache of
                // focusDayIndex. Each day is frameWidth / dayCount wide, and scaleStep is one hour
                // of it. 239 is maxZoomScale - minZoomScale, so zoom 1 gives zoomPercent 0, zoom
                // 240 gives 100 and zoom 24 gives about 9.6.
                drawDayScale(this.frameX + this.frameWidth / this.dayCount * day, this.frameX + this.frameWidth / this.dayCount * day + this.frameWidth / this.dayCount, (this.frameWidth / this.dayCount - 2.0f * this.margin * this.densityScale) / 24.0f, createScaleParams(100.0d * ((this.zoomScale - this.minZoomScale) / 239.0d)), canvas);
            }
        }
    }

    /**
     * Maps playerTime to an x on the given frame edges using the shared range mapping.
     */
    private double getPlayerX(float fromX, float toX) {
        long centerTime = getCurrentTimestamp();
        long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
        long endTime = DateTimeHelper.getDayEndMark(centerTime);
        double left = fromX + (double) this.margin * this.densityScale;
        double right = (toX - (double) this.margin * this.densityScale) - left;
        return left + right * (this.playerTime - startTime) / (endTime - startTime);
    }

    /**
     * Called from refresh and realignFrame so that focusX follows the frame after zooms and
     * settled scrolls.
     */
    private void updateFocusX() {
        this.focusX = (float) getPlayerX(this.frameX, this.frameX + this.frameWidth);
    }

    /**
     * Draws the fixed centre cursor and, when the player time is inside the range, an upward
     * triangle and a line marking it.
     */
    private void drawSlider(float fromX, float toX, Canvas canvas) {
        if (this.debugEnabled) {
            Log.d("Timeline", "drawSlider paramFloat1 : " + fromX + " paramFloat2 : " + toX);
        }
        float offsetY = (int) (this.scaleHeight * this.densityScale);
        long centerTime = getCurrentTimestamp();
        long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
        long endTime = DateTimeHelper.getDayEndMark(centerTime);
        float sliderHeight = 10.0f * this.densityScale;
        float sliderWidth = 10.0f * this.densityScale;
        float cursorWidth = 1.0f * this.densityScale;
        // The cursor spans 2 dp around the centre and runs from the top down to the scale strip.
        canvas.drawRect(this.viewWidth / 2 - cursorWidth, 0.0f, this.viewWidth / 2 + cursorWidth, this.viewHeight - offsetY, this.cursorPaint);
        if (this.sliderCentered) {
            Path path = new Path();
            path.moveTo(this.viewWidth / 2 - sliderWidth, this.viewHeight - offsetY);
            path.lineTo(this.viewWidth / 2 + sliderWidth, this.viewHeight - offsetY);
            path.lineTo(this.viewWidth / 2, this.viewHeight - offsetY - sliderHeight);
            path.close();
            canvas.drawPath(path, this.sliderPaint);
            canvas.drawRect(this.viewWidth / 2, 0.0f, this.viewWidth / 2, this.viewHeight - offsetY, this.sliderPaint);
        } else if (this.playerTime >= startTime && this.playerTime <= endTime) {
            double left = fromX + (double) this.margin * this.densityScale;
            double right = (toX - (double) this.margin * this.densityScale) - left;
            // While dragging, the slider is placed from the live frame. Otherwise it uses the
            // cached focusX, so it holds still between refreshes.
            if (this.touchListener == null || this.touchListener.isDragging()) {
                left += right * (this.playerTime - startTime) / (endTime - startTime);
            } else {
                left = this.focusX;
            }
            // The slider is skipped when its x is outside the view.
            if (left >= 0.0d && left <= this.viewWidth) {
                Path path = new Path();
                path.moveTo((float) (left - sliderWidth), this.viewHeight - offsetY);
                path.lineTo((float) (left + sliderWidth), this.viewHeight - offsetY);
                path.lineTo((float) left, this.viewHeight - offsetY - sliderHeight);
                path.close();
                canvas.drawPath(path, this.sliderPaint);
                canvas.drawLine((float) left, 0.0f, (float) left, this.viewHeight - offsetY, this.sliderPaint);
            }
        }
    }

    /**
     * Stops a leftward scroll once the later of cameraTime and now would pass the centre. It snaps
     * that time to the centre, ends any fling and returns true; it returns false when the move may
     * go ahead.
     */
    private boolean fitLatest(float dx) {
        float edgeX = timeToX(Math.max(this.cameraTime, System.currentTimeMillis()));
        // With viewWidth 1080 and dx -30, an edge at x 600 passes (600 > 570), but an edge at 560
        // is snapped: frameX changes by 540 - 560 = -20.
        if (((int) edgeX) > (this.viewWidth / 2) - dx) {
            return false;
        }
        this.frameX = this.viewWidth / 2 - edgeX + this.frameX;
        stopFling();
        setScrollingState(true);
        return true;
    }

    /**
     * The mirror of fitLatest for rightward scrolls. The limit is dayCount - 1 days before the
     * later of cameraTime and now, which is also the cut-off used when drawing.
     */
    private boolean fitEarliest(float dx) {
        float edgeX = timeToX(Math.max(this.cameraTime, System.currentTimeMillis()) - (this.dayCount - 1) * MS_ONE_DAY);
        // With dx 30, an edge at x 500 passes (500 < 510), but an edge at 520 is snapped: frameX
        // changes by +20.
        if (((int) edgeX) < (this.viewWidth / 2) - dx) {
            return false;
        }
        this.frameX = this.viewWidth / 2 - edgeX + this.frameX;
        stopFling();
        setScrollingState(true);
        return true;
    }

    /**
     * Times before the range map to the frame's left edge and times after it to the right edge, so
     * callers always get an x on the frame.
     */
    private float timeToX(long time) {
        long centerTime = getCurrentTimestamp();
        long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
        long endTime = DateTimeHelper.getDayEndMark(centerTime);
        if (time >= startTime && time <= endTime) {
            float left = this.frameX + this.margin * this.densityScale;
            return left + (this.frameX + this.frameWidth - this.margin * this.densityScale - left) * (time - startTime) / (endTime - startTime);
        } else if (time < startTime) {
            return this.frameX;
        } else {
            return this.frameX + this.frameWidth;
        }
    }

    /**
     * Works on a clone so that adding dayOffset days never changes calendar.
     */
    public long getCurrentTimestamp() {
        Calendar current = (Calendar) this.calendar.clone();
        current.add(Calendar.DATE, this.dayOffset);
        return current.getTimeInMillis();
    }

    /**
     * The inverse of the range mapping, applied to the view centre; onTouchEvent stores the result
     * as downPosition.
     */
    public long getCurrentPosition() {
        float pos = this.viewWidth / 2;
        Log.d("Timeline", "getCenterTime pos : " + pos + " mFrameX : " + this.frameX + " mFrameW : " + this.frameWidth + " mDensScaleFactor : " + this.densityScale);
        long centerTime = getCurrentTimestamp();
        long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
        long endTime = DateTimeHelper.getDayEndMark(centerTime);
        double left = this.frameX + (double) this.margin * this.densityScale;
        return (long) (startTime + ((endTime - startTime) * (pos - left) / (((this.frameX + this.frameWidth) - (double) this.margin * this.densityScale) - left)));
    }

    /**
     * Measured back from the wall clock rather than from a day start. With dayCount 60 it is now
     * minus 59 days, and anything ending earlier is not drawn.
     */
    private long getCutOffTime() {
        return System.currentTimeMillis() - (this.dayCount - 1) * MS_ONE_DAY;
    }

    /**
     * These two report whether zoomScale can still move towards each limit, which is the same test
     * zoomBy applies before changing anything.
     */
    public boolean ZoomInEnabled() {
        return this.zoomScale < this.maxZoomScale;
    }

    public boolean ZoomOutEnabled() {
        return this.zoomScale > this.minZoomScale;
    }

    public double getCurrentScale() {
        return this.zoomScale;
    }

    public double getMinZoomScale() {
        return this.minZoomScale;
    }

    public double getMaxZoomScale() {
        return this.maxZoomScale;
    }

    /**
     * Runs before the view has a size. It sets up density, clock times, fling tuning, paints, the
     * detectors and the controller; the frame itself waits for onSizeChanged.
     */
    private void init(Context context) {
        Log.d("Timeline", "timeline init");
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scaled density also follows the user's font scale, and every dp length in this view uses
        // it.
        this.densityScale = displayMetrics.scaledDensity;
        this.calendar = new GregorianCalendar(this.timeZone);
        this.dayOffset = 0;
        this.playerTime = System.currentTimeMillis();
        this.cameraTime = System.currentTimeMillis();
        this.flags |= 1;
        // The device's fling limits replace the defaults of 75 and 6000 declared with the fields.
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        // With a maximum fling velocity of 8000, flingScale becomes 1000 * 8000 / 6000, about
        // 1333, so fling distances are the same fraction of the device's range.
        this.flingScale = this.flingScale * this.maxFlingVelocity / 6000.0f;
        // With scaled density 3.0, swipeScale becomes 18.
        this.swipeScale = (int) (this.swipeScale * displayMetrics.scaledDensity);
        // Must run before onSizeChanged, which replaces the shader on backgroundPaint.
        initPaints();
        this.scroller = new Scroller(context);
        this.touchListener = new TouchListener();
        this.gestureDetector = new GestureDetector(context, this.touchListener);
        try {
            this.scaleListener = new ScaleListener();
            this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
            this.controller = new FrameController() {
                // Keeps the centre on the frame. With viewWidth 1080 and frameWidth 25920, a
                // frameX of 100 becomes 540 (range start at the centre), and a frameX of -25500
                // becomes -25380 (range end at the centre).
                public void clampFrame() {
                    if (TimelineView.this.frameX + TimelineView.this.frameWidth < TimelineView.this.viewWidth / 2.0f) {
                        TimelineView.this.frameX = TimelineView.this.viewWidth / 2.0f - TimelineView.this.frameWidth;
                    }
                    if (TimelineView.this.frameX > TimelineView.this.viewWidth / 2.0f) {
                        TimelineView.this.frameX = TimelineView.this.viewWidth / 2.0f;
                    }
                }

                // Recomputes focusX before clamping and redraws; it is called after a tap, a
                // finished fling and an aborted fling.
                public void refresh() {
                    TimelineView.this.updateFocusX();
                    clampFrame();
                    TimelineView.this.invalidate();
                }

                // Zooms only when the change moves away from a reached limit, so pinching out at
                // maxZoomScale or in at minZoomScale does nothing.
                public void zoomBy(float pivot, float factor) {
                    if ((factor > 0.0f && TimelineView.this.zoomScale < TimelineView.this.maxZoomScale)
                            || (factor < 0.0f && TimelineView.this.zoomScale > TimelineView.this.minZoomScale)) {
                        // Grows from 0 at zoom 1 to 4 at zoom 240, so the same finger movement
                        // zooms faster when already zoomed in.
                        double rate = 4.0d * (TimelineView.this.zoomScale - TimelineView.this.minZoomScale) / 239.0d;
                        // With viewWidth 1080, zoom 24 and factor 108: rate is about 0.385,
                        // scaleRatio is 1 + 0.1 * 1.385 = 1.1385, and zoom becomes about 27.3.
                        double scaleRatio = TimelineView.this.minZoomScale + factor / TimelineView.this.viewWidth * (TimelineView.this.minZoomScale + rate);
                        TimelineView.this.zoomScale = TimelineView.this.zoomScale * scaleRatio;
                        // On overshoot the ratio is reduced so that the zoom lands exactly on the
                        // limit. For example, zoom 230 with ratio 1.1 gives ratio 240 / 230 and
                        // zoom 240.
                        if (TimelineView.this.zoomScale > TimelineView.this.maxZoomScale) {
                            scaleRatio = (TimelineView.this.maxZoomScale * scaleRatio) / TimelineView.this.zoomScale;
                            TimelineView.this.zoomScale = TimelineView.this.maxZoomScale;
                        } else if (TimelineView.this.zoomScale < TimelineView.this.minZoomScale) {
                            scaleRatio = (TimelineView.this.minZoomScale * scaleRatio) / TimelineView.this.zoomScale;
                            TimelineView.this.zoomScale = TimelineView.this.minZoomScale;
                        }
                        TimelineView.this.updateDayCache();
                        TimelineView.this.frameWidth = (float) (TimelineView.this.frameWidth * scaleRatio);
                        // Scaling about the pivot keeps the time under it fixed. With pivot 540,
                        // frameX -1000 and ratio 2, frameX becomes -2540, so the pivot sits 3080
                        // px into a frame twice as wide.
                        TimelineView.this.frameX = (float) (pivot - scaleRatio * (pivot - TimelineView.this.frameX));
                        clampFrame();
                        realignFrame();
                        TimelineView.this.invalidate();
                    }
                }

                public void realignFrame() {
                    TimelineView.this.updateFocusX();
                }

                // Sets an absolute zoom with the same limit handling and pivot scaling as zoomBy;
                // zoomTo calls it with the view centre as pivot.
                public void zoomAt(float pivot, double scale) {
                    // The ratio is taken against the old zoom before it is overwritten, so the
                    // frame is scaled by the same factor as the zoom.
                    double scaleRatio = scale / TimelineView.this.zoomScale;
                    TimelineView.this.zoomScale = scale;
                    if (TimelineView.this.zoomScale > TimelineView.this.maxZoomScale) {
                        scaleRatio = (TimelineView.this.maxZoomScale * scaleRatio) / TimelineView.this.zoomScale;
                        TimelineView.this.zoomScale = TimelineView.this.maxZoomScale;
                    } else if (TimelineView.this.zoomScale < TimelineView.this.minZoomScale) {
                        scaleRatio = (TimelineView.this.minZoomScale * scaleRatio) / TimelineView.this.zoomScale;
                        TimelineView.this.zoomScale = TimelineView.this.minZoomScale;
                    }
                    TimelineView.this.updateDayCache();
                    TimelineView.this.frameWidth = (float) (TimelineView.this.frameWidth * scaleRatio);
                    TimelineView.this.frameX = (float) (pivot - scaleRatio * (pivot - TimelineView.this.frameX));
                    clampFrame();
                    realignFrame();
                    TimelineView.this.invalidate();
                }

                // Converts posX to a time with the range mapping, reports it through
                // notifySelectedTime, and may report SCROLL_STATE_COMPLETE.
                public void selectAt(float posX, boolean fromTouch) {
                    Log.d("Timeline", "onSelection pos : " + posX + " mFrameX : " + TimelineView.this.frameX + " mFrameW : " + TimelineView.this.frameWidth + " mDensScaleFactor : " + TimelineView.this.densityScale);
                    long centerTime = TimelineView.this.getCurrentTimestamp();
                    long startTime = DateTimeHelper.getDayStartMark(centerTime) - (TimelineView.this.dayCount - 1) * TimelineView.MS_ONE_DAY;
                    long endTime = DateTimeHelper.getDayEndMark(centerTime);
                    double left = TimelineView.this.frameX + (double) TimelineView.this.margin * TimelineView.this.densityScale;
                    double right = ((TimelineView.this.frameX + TimelineView.this.frameWidth) - (double) TimelineView.this.margin * TimelineView.this.densityScale) - left;
                    long selection = (long) (startTime + ((endTime - startTime) * (posX - left) / right));
                    TimelineView.this.notifySelectedTime(selection);
                    Log.d("Timeline", "timeline onTouchEvent selection:" + selection);
                    // Reports completion only for a time after the cut-off that moved more than
                    // 500 ms from the centre time at touch down.
                    if (selection > TimelineView.this.getCutOffTime() && Math.abs(selection - TimelineView.this.downPosition) > 500 && TimelineView.this.scrollListener != null) {
                        TimelineView.this.scrollListener.onScrollStateChanged(TimelineView.this, OnScrollListener.SCROLL_STATE_COMPLETE);
                    }
                }

                // Moves the frame by dx pixels unless the move would take the centre off the frame
                // or move the earliest or latest time past the centre. fitLatest and fitEarliest
                // snap the frame in those last two cases.
                public void scrollBy(float dx) {
                    boolean fitted;
                    // A move that would put either frame edge beyond the centre is dropped
                    // entirely rather than shortened.
                    if (!(dx + TimelineView.this.frameX > TimelineView.this.viewWidth / 2.0f)
                            && !(dx + (TimelineView.this.frameX + TimelineView.this.frameWidth) < TimelineView.this.viewWidth / 2.0f)) {
                        // Negative dx moves the frame left, towards later times, so only the
                        // latest limit can be crossed; positive dx checks only the earliest limit.
                        if (dx < 0.0f) {
                            fitted = TimelineView.this.fitLatest(dx);
                        } else if (dx > 0.0f) {
                            fitted = TimelineView.this.fitEarliest(dx);
                        } else {
                            fitted = false;
                        }
                    } else {
                        fitted = true;
                    }
                    if (!fitted) {
                        TimelineView.this.frameX += dx;
                        TimelineView.this.invalidate();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this the handler ignores messages; the lists and paints are emptied by clear.
     */
    public void close() {
        this.closed = true;
        clear();
    }

    /**
     * Also empties eventPaints, so no events are drawn again until setEventColor supplies a paint
     * for their type.
     */
    public void clear() {
        this.soundEvents.clear();
        this.motionEvents.clear();
        this.faceEvents.clear();
        this.deletedEvents.clear();
        this.updatingEvents.clear();
        this.events.clear();
        this.sections.clear();
        this.eventPaints.clear();
    }

    /**
     * Above zoom 100 only one day on each side is drawn and above 24 two. Below that more days are
     * visible, so the count grows as the zoom falls.
     */
    private void updateDayCache() {
        if (this.zoomScale > 100.0d) {
            this.dayCache = 1;
        } else if (this.zoomScale > 24.0d) {
            this.dayCache = 2;
        } else {
            // With dayCount 60, zoom 12 gives 60 * 12 / 24 + 2 = 32, zoom 1 gives 59.5 truncated
            // to 59, and zoom 24 gives 2.
            this.dayCache = (int) (this.dayCount * (24.0d - this.zoomScale) / 24.0d + 2.0d);
        }
        Log.d("Timeline", "recompute DAY_CACHE : " + this.dayCache);
    }

    /**
     * Same inverse mapping as selectAt but without the COMPLETE check; it is used while touching
     * and during flings.
     */
    private void updateSelectedTime(float selection) {
        long centerTime = getCurrentTimestamp();
        long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
        long endTime = DateTimeHelper.getDayEndMark(centerTime);
        double left = this.frameX + (double) this.margin * this.densityScale;
        double right = (this.frameX + this.frameWidth) - (double) this.margin * this.densityScale;
        long time = (long) (startTime + ((endTime - startTime) * (selection - left) / (right - left)));
        Log.d("Timeline", "updateDate : current:" + centerTime + " dayStart:" + startTime + " dayEnd:" + endTime);
        Log.d("Timeline", "updateDate : left:" + left + " right:" + right + " selectTime:" + time);
        notifySelectedTime(time);
    }

    private void initPaints() {
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        // viewHeight is still 0 when this runs from init, which is why onSizeChanged rebuilds this
        // shader.
        Shader backgroundShader = new LinearGradient(0.0f, 0.0f, 0.0f, this.viewHeight, 0xFFF8F8F9, Color.WHITE, Shader.TileMode.REPEAT);
        this.backgroundPaint.setShader(backgroundShader);
        this.backgroundPaint.setAlpha(this.backgroundAlpha);
        Paint paintMotion = new Paint();
        paintMotion.setColor(0xCCFB794B);
        paintMotion.setStyle(Paint.Style.FILL);
        paintMotion.setStrokeWidth(0.0f);
        Paint paintFace = new Paint();
        paintFace.setColor(0xCCFBD258);
        paintFace.setStyle(Paint.Style.FILL);
        paintFace.setStrokeWidth(0.0f);
        Paint paintSound = new Paint();
        paintSound.setColor(0xCC91D6D9);
        paintSound.setStyle(Paint.Style.FILL);
        paintSound.setStrokeWidth(0.0f);
        this.eventPaints.put(EventInfo.EventType.Motion, paintMotion);
        this.eventPaints.put(EventInfo.EventType.Face, paintFace);
        this.eventPaints.put(EventInfo.EventType.Sound, paintSound);
        // Deleted and updating share the background paint itself, so these blocks look like empty
        // background.
        this.eventPaints.put(EventInfo.EventType.Deleted, this.backgroundPaint);
        this.eventPaints.put(EventInfo.EventType.Updating, this.backgroundPaint);
        this.sectionPaint = new Paint();
        this.sectionPaint.setColor(0xFFB0B0B0);
        this.sectionPaint.setStyle(Paint.Style.FILL);
        this.sectionPaint.setStrokeWidth(0.0f);
        this.cursorPaint = new Paint();
        this.cursorPaint.setColor(0xFF3295FF);
        this.cursorPaint.setStyle(Paint.Style.FILL);
        this.cursorPaint.setStrokeWidth(0.0f);
        this.sliderPaint = new Paint();
        this.sliderPaint.setColor(0xFF006EE8);
        this.sliderPaint.setStyle(Paint.Style.FILL);
        this.sliderPaint.setStrokeWidth(0.0f);
        this.scalePaint = new Paint();
        this.scalePaint.setColor(0xFF737373);
        this.scalePaint.setStyle(Paint.Style.FILL);
        this.scalePaint.setAntiAlias(true);
        this.scalePaint.setStrokeWidth(2.0f);
        this.scalePaint.setTextSize(10.0f * this.densityScale);
    }

    /**
     * A time of 0 is ignored and does not move focusDayIndex.
     */
    private void notifySelectedTime(long time) {
        if (time != 0) {
            updateFocusDayIndex(time);
            if (this.scrollListener != null) {
                this.scrollListener.onScroll(this, time);
            }
        }
    }

    private void updateFocusDayIndex(long time) {
        long centerTime = getCurrentTimestamp();
        long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
        long endTime = DateTimeHelper.getDayEndMark(centerTime);
        // Integer division gives the whole day index. For a 60-day range, a time 59.5 days after
        // startTime gives 59.
        this.focusDayIndex = this.dayCount * (time - startTime) / (endTime - startTime);
        Log.d("Timeline", "computerFocusDayIndex : " + this.focusDayIndex);
    }

    /**
     * Ignored while the view is disabled.
     */
    public void zoomTo(double scale) {
        if (this.enabled) {
            this.controller.zoomAt(this.viewWidth / 2.0f, scale);
        }
    }

    /**
     * Same value as getCurrentTimestamp.
     */
    public long date() {
        return getCurrentTimestamp();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.debugEnabled) {
            Log.d("Timeline", "onDraw!!!!!!!!!!!!!!!");
        }
        // Layers are drawn back to front: background, sections, events, slider and cursor, then
        // the scales on top.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawSections(this.frameX, this.frameX + this.frameWidth, canvas);
        drawEvents(this.frameX, this.frameX + this.frameWidth, canvas);
        drawSlider(this.frameX, this.frameX + this.frameWidth, canvas);
        drawScales(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("Timeline", "timeline size changed width : " + w + " oldwidth : " + oldw + " height : " + h);
        // viewWidth and viewHeight are set here; until this runs, the frame and all drawing use
        // zero sizes.
        this.viewWidth = w;
        this.viewHeight = h;
        // The gradient is rebuilt with the real height; eventPaints holds this same paint object
        // for deleted and updating events.
        this.backgroundPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, h, 0xFFF8F8F9, Color.WHITE, Shader.TileMode.REPEAT));
        resetFrame(w, oldw);
    }

    /**
     * Called during each redraw; while the fling Scroller runs it moves the frame one step and
     * asks for another draw.
     */
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            // Pushing message 2 back on every step means the drag state ends 5 s after the last
            // step if nothing else ends it.
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessageDelayed(2, 5000);
            int totalX = this.scroller.getFinalX() - this.scroller.getStartX();
            // With startX 0, delta 2160 and swipeScale 18, the first step moves 120 px, a step at
            // currX 1080 moves 60 px, and steps shrink towards 0 at the end.
            float swipe = (totalX - this.scroller.getCurrX()) / this.swipeScale;
            Log.d("Timeline", "computeScroll getFinalX() : " + this.scroller.getFinalX() + " getStartX() : " + " getCurrX() : " + this.scroller.getCurrX() + " totalX : " + totalX + " swipe : " + swipe);
            // While more than about a pixel remains, the frame moves and dragging is set so that
            // drawSlider follows the live frame.
            if (Math.abs(this.scroller.getCurrX() - this.scroller.getFinalX()) > 1.1d) {
                this.controller.scrollBy(swipe);
                this.touchListener.setDragging(true);
            } else if (this.touchListener.isDragging()) {
                this.controller.selectAt(this.viewWidth / 2, true);
                this.controller.refresh();
                this.touchListener.setDragging(false);
            }
            updateSelectedTime(this.viewWidth / 2);
            postInvalidate();
        }
    }

    /**
     * Returns true while disabled, so touches are swallowed. Otherwise it tracks the tap sequence,
     * then offers the event to the gesture detector and, only if that returns false, to the scale
     * detector.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!this.enabled) {
            handled = true;
        } else {
            int action;
            try {
                action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Taken before any movement, for selectAt's COMPLETE check.
                    this.downPosition = getCurrentPosition();
                    Log.d("Timeline", "timeline onTouchEvent down:" + this.downPosition);
                    // A touch stops a running fling where it is.
                    if (!this.scroller.isFinished()) {
                        this.scroller.abortAnimation();
                    }
                    if (this.touchSequence == null) {
                        this.touchSequence = new StringBuilder(Integer.toString(action));
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    Log.d("Timeline", "timeline onTouchEvent up");
                    if (this.touchSequence != null) {
                        this.touchSequence.append(action);
                        // a down, at most 100 moves and an up select the centre position
                        if (Pattern.matches(TOUCH_SEQUENCE_PATTERN, this.touchSequence.toString())) {
                            Log.d("Timeline", "timeline ontouchEvent x : " + event.getX());
                            this.touchSequence = null;
                            // Selection happens 20 ms later through the handler, and refresh
                            // redraws at once with an updated focusX.
                            this.handler.sendEmptyMessageDelayed(1, 20);
                            this.controller.refresh();
                        }
                    }
                    // Every up ends dragging and scaling, so SCROLL_STATE_END is sent even when
                    // the gesture was a pinch.
                    this.touchListener.setDragging(false);
                    this.scaleListener.setScaling(false);
                } else if (action == MotionEvent.ACTION_MOVE && this.touchSequence != null) {
                    Log.d("Timeline", "timeline onTouchEvent move");
                    // A pinch or more than 100 moves drops the sequence, so the up will not
                    // trigger a centre selection.
                    if (this.scaleListener == null || this.scaleListener.isScaling() || this.touchSequence.toString().length() > 100) {
                        this.touchSequence = null;
                    } else {
                        this.touchSequence.append(action);
                    }
                }
                Log.d("Timeline", "timeline onTouchEvent flag 11111 : " + handled);
                if (!handled) {
                    // The scale detector sees only events that the gesture detector did not
                    // consume, such as downs and moves, because TouchListener returns false for
                    // them.
                    handled = this.gestureDetector.onTouchEvent(event);
                }
                Log.d("Timeline", "onTouchEvent flag 22222 : " + handled);
                if (!handled) {
                    handled = this.scaleDetector.onTouchEvent(event);
                }
                Log.d("Timeline", "onTouchEvent flag 33333 : " + handled);
            } catch (Exception e) {
            }
        }

        return handled;
    }

    /**
     * On first layout (oldw 0) it builds the frame for initScale. On later size changes it scales
     * frameX, frameWidth and focusX by w / oldw, which keeps the same times under the same
     * relative positions.
     */
    private void resetFrame(int w, int oldw) {
        Log.d("Timeline", "timeline reset width : " + w + " oldw : " + oldw);
        if (oldw == 0) {
            if (this.initScale == InitScale.Hour) {
                long currentTime = getCurrentTimestamp();
                long startTime = DateTimeHelper.getDayStartMark(currentTime) - (this.dayCount - 1) * MS_ONE_DAY;
                long endTime = DateTimeHelper.getDayEndMark(currentTime);
                // place the view centre 35 minutes before the current time
                this.frameX = (-1 * this.viewWidth * 24 * this.dayCount) * (currentTime - startTime - 1800000L - 300000L) / (endTime - startTime);
                // With margin 0, the line above puts currentTime minus 35 minutes at x = 0. When
                // the range is dayCount whole days, this width makes one view width an hour, so
                // the centre shows currentTime minus 5 minutes.
                this.frameWidth = this.viewWidth * 24 * this.dayCount;
                this.zoomScale = 24.0d;
            } else {
                // Day mode gives each day one view width and shifts the frame so that its last
                // view width is on screen.
                this.frameX = this.viewWidth * (1 - this.dayCount);
                this.frameWidth = this.viewWidth * this.dayCount;
                this.zoomScale = 1.0d;
            }
            this.focusX = this.viewWidth / 2;
        } else {
            this.frameX = this.frameX * w / oldw;
            this.frameWidth = this.frameWidth * w / oldw;
            this.focusX = this.focusX * w / oldw;
        }
        // The day cache and clamping are redone on every reset because both zoomScale and the
        // frame may have changed.
        updateDayCache();
        this.controller.clampFrame();
        invalidate();
    }

    /**
     * Zero or negative input leaves one day; for example, setDays(7) gives dayCount 8. Calling
     * resetFrame with equal widths keeps the frame's pixels and only reclamps it and recomputes
     * the day cache.
     */
    public void setDays(int days) {
        Log.d("Timeline", "timeline initScaleDays mViewW : " + this.viewWidth + " days : " + days);
        if (days <= 0) {
            days = 0;
        }
        this.dayCount = days + 1;
        this.focusDayIndex = this.dayCount - 1;
        if (this.viewWidth > 0) {
            resetFrame(this.viewWidth, this.viewWidth);
        }
    }

    /**
     * Leaving live mode stops setPlayerCurrentTime from moving cameraTime and calendar.
     */
    public void setLiveMode(boolean liveMode) {
        if (this.liveMode != liveMode) {
            this.liveMode = liveMode;
        }
    }

    /**
     * A null zone or one with the same ID is ignored. Nothing is redrawn here, so the new zone
     * shows at the next draw.
     */
    public void setTimeZone(TimeZone tz) {
        if (tz == null || tz.getID().equals(this.timeZone.getID())) {
            return;
        }
        this.timeZone = tz;
        this.calendar.setTimeZone(this.timeZone);
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Does nothing when no fling is running. Otherwise it aborts the fling, refreshes the frame
     * and ends dragging, which sends SCROLL_STATE_END.
     */
    private void stopFling() {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
            this.controller.refresh();
            this.touchListener.setDragging(false);
        }
    }

    private void setScrollingState(boolean scrolling) {
    }

    /**
     * Resets focusX to the centre and scrolls the player time there. scrollBy can refuse or snap
     * the move at the range limits, and the player time is reported even when it is outside the
     * range.
     */
    public void scrollToPlayerTime() {
        stopFling();
        this.focusX = this.viewWidth / 2;
        long centerTime = getCurrentTimestamp();
        long startTime = DateTimeHelper.getDayStartMark(centerTime) - (this.dayCount - 1) * MS_ONE_DAY;
        long endTime = DateTimeHelper.getDayEndMark(centerTime);
        if (this.playerTime >= startTime && this.playerTime <= endTime) {
            double left = this.frameX + (double) this.margin * this.densityScale;
            double right = ((this.frameX + this.frameWidth) - (double) this.margin * this.densityScale) - left;
            double playerX = left + right * (this.playerTime - startTime) / (endTime - startTime);
            this.controller.scrollBy(this.viewWidth / 2 - (float) playerX);
        }
        notifySelectedTime(this.playerTime);
    }

    /**
     * Does nothing while dragging or pinching, so playback updates never fight the user's gesture.
     */
    public void scrollTo(long centerTime) {
        if (this.touchListener == null || !this.touchListener.isDragging()) {
            if (this.scaleListener == null || !this.scaleListener.isScaling()) {
                long vCenterTime = getCurrentTimestamp();
                long startTime = DateTimeHelper.getDayStartMark(vCenterTime) - (this.dayCount - 1) * MS_ONE_DAY;
                long endTime = DateTimeHelper.getDayEndMark(vCenterTime);
                if (centerTime >= startTime && centerTime <= endTime) {
                    double left = this.frameX + (double) this.margin * this.densityScale;
                    double right = ((this.frameX + this.frameWidth) - (double) this.margin * this.densityScale) - left;
                    double timeX = left + right * (centerTime - startTime) / (endTime - startTime);
                    // Aligns the time to focusX rather than the centre, then reports whatever time
                    // ended up under the centre.
                    this.controller.scrollBy(this.focusX - (float) timeX);
                }
                updateSelectedTime(this.viewWidth / 2);
            }
        }
    }

    /**
     * Player times of 0 or less still move the slider but never update cameraTime. The view
     * redraws in every case.
     */
    public void setPlayerCurrentTime(long timeInMillis) {
        this.playerTime = timeInMillis;
        if (this.liveMode && timeInMillis > 0) {
            this.cameraTime = timeInMillis;
            this.calendar.setTimeInMillis(this.cameraTime);
            this.prepared = true;
        }
        invalidate();
    }

    public long getPlayerCurrentTime() {
        return this.playerTime;
    }

    public long getCameraTime() {
        return this.cameraTime;
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    /**
     * True while a drag or fling is in progress.
     */
    public boolean isScrolling() {
        return this.touchListener != null && this.touchListener.isDragging();
    }

    /**
     * Lets the caller set or clear the pinch flag that scrollTo and onTouchEvent check.
     */
    public void setIsScaling(boolean isscaling) {
        if (this.scaleListener != null) {
            this.scaleListener.setScaling(isscaling);
        }
    }
}
