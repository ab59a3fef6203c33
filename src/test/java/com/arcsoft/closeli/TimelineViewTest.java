/*
 * Robolectric tests of TimelineView's drawing and dragging. view() builds a 1080 by 200 pixel view
 * holding one section from 30 to 10 minutes ago and one motion event inside it, all as offsets
 * from the test's own clock reading. drawn() renders that view onto a bitmap-backed canvas and
 * searches ShadowCanvas's record of rectangles for a colour. The first test checks pixel positions
 * against the hour-wide scale; the second feeds a synthetic drag and checks the times the scroll
 * listener reports.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.model.TimelineEventInfo;
import com.arcsoft.closeli.model.TimelineSectionInfo;
import com.arcsoft.closeli.widget.TimelineView;
import com.arcsoft.coreapi.sdk.LecamCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelineViewTest {
    /**
     * Matched exactly against Paint.getColor() of each drawn rectangle, so these values must equal
     * the colours the view paints.
     */
    private static final int SECTION_COLOR = -5197648;
    private static final int MOTION_COLOR = -855934645;
    /**
     * Every time in view() is an offset from this single reading, and the drag test checks the
     * reported times against it.
     */
    private final long now = System.currentTimeMillis();

    private TimelineView view() {
        TimelineView view = new TimelineView(Sdk.context());
        LecamCloudDef.SectionInfo section = new LecamCloudDef.SectionInfo();
        section.llStartTime = now - 30 * 60000;
        section.llEndTime = now - 10 * 60000;
        view.setSectionList(Arrays.asList(new TimelineSectionInfo(section, 2, "https://api.vendor-us.example")));
        LecamCloudDef.EventInfo event = new LecamCloudDef.EventInfo();
        event.szType = "1";
        event.llStartTime = now - 20 * 60000;
        event.llEndTime = now - 18 * 60000;
        view.setEventList(Arrays.asList(new TimelineEventInfo(event, 2, "https://api.vendor-us.example")));
        // Measured and laid out by hand, since no window attaches the view; the width matches the
        // canvas in drawn(), and every pixel figure in the assertions assumes 1080.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 200);
        return view;
    }

    /** The width of the first rectangle drawn in the colour, and where it starts: {left, width}. */
    private static float[] drawn(TimelineView view, int color) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // Returns the first match in draw order, so a later rectangle in the same colour is
        // ignored; null when none matches.
        for (int i = 0; i < shadow.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = shadow.getDrawnRect(i);
            if (rect.paint.getColor() == color) {
                // A rectangle from left 90 to right 450 gives {90, 360}.
                return new float[] {rect.left, rect.right - rect.left};
            }
        }
        return null;
    }

    @Test
    public void sectionsAndEventsAreDrawnInTheirColoursOnTheHourScale() {
        TimelineView view = view();
        // An hour spans the view, from 35 minutes before now.
        float[] section = drawn(view, SECTION_COLOR);
        // The left edge is now minus 35 minutes, so the section, starting 30 minutes ago, begins 5
        // minutes in: 1080 × 5 / 60 = 90 px. Its 20 minutes span 360 px, each within 3 px.
        assertEquals(1080 * 5 / 60f, section[0], 3);
        assertEquals(1080 * 20 / 60f, section[1], 3);
        float[] motion = drawn(view, MOTION_COLOR);
        // The event, from 20 to 18 minutes ago, starts 15 minutes from the left edge: 270 px, and
        // is 36 px wide.
        assertEquals(1080 * 15 / 60f, motion[0], 3);
        assertEquals(1080 * 2 / 60f, motion[1], 3);

        view.zoomTo(48);
        assertEquals(48, view.getCurrentScale(), 0.001);
        // The same 20 minutes now take 720 px, twice the width before zooming, so 30 minutes span
        // the view.
        assertEquals(1080 * 40 / 60f, drawn(view, SECTION_COLOR)[1], 3);
    }

    @Test
    public void draggingReportsTheTimeUnderTheCentre() {
        TimelineView view = view();
        List<Long> times = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        view.setOnScrollListener(new TimelineView.OnScrollListener() {
            public void onScroll(TimelineView timelineView, long time) {
                times.add(time);
            }

            public void onScrollStateChanged(TimelineView timelineView, int state) {
                states.add(state);
            }
        });
        // Every event in the gesture shares this downTime, so the view sees one continuous drag.
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 540, 100, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves 100 ms apart, 60 px each, carry the finger from x = 540 to 900.
            view.onTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, 540 + i * 60, 100, 0));
        }
        // The finger rests before it lifts, so the drag ends without a fling.
        for (int i = 7; i <= 10; i++) {
            view.onTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, 900, 100, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(down, down + 1050, MotionEvent.ACTION_UP, 900, 100, 0));
        // Runs the main looper 100 ms ahead, so callbacks the view posts after the up event arrive
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(states.toString(), states.contains(TimelineView.OnScrollListener.SCROLL_STATE_START));
        assertTrue(states.toString(), states.contains(TimelineView.OnScrollListener.SCROLL_STATE_COMPLETE));
        long before = times.get(0);
        long chosen = times.get(times.size() - 1);
        // The centre, 540 px, lies half an hour after the left edge at now minus 35 minutes, so
        // the first report is about now minus 5 minutes.
        assertEquals(now - 5 * 60000, before, 60000);
        // The finger moved right: earlier times come to the centre, a minute per 18 pixels.
        assertEquals(before - (900 - 540) * 60000L / 18, chosen, 120000);
        // The view's own position must agree with its last callback.
        assertEquals(chosen, view.getCurrentPosition(), 60000);
    }
}
