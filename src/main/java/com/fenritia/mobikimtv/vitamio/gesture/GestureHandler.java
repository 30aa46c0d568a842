/*
 * Turns raw touch events from an activity into player gestures, reported through GestureCallback.
 * onTouchEvent offers each event first to a tap detector, then to a pinch detector when more than
 * one pointer is down, then to a scroll detector. It reports a finger lift only when none of these
 * consumed the event. setListener must be called first, because with no listener every event is
 * ignored. Its enabled flag gates every callback except single tap and touch end.
 */
package com.fenritia.mobikimtv.vitamio.gesture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureHandler
{
    private GestureCallback listener;
    private Activity activity;
    private GestureDetectorCompat scrollDetector;
    private GestureDetectorCompat tapDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean callbacksEnabled;


    public GestureHandler(Activity activity)
    {
        this.activity = activity;
        this.scrollDetector = new GestureDetectorCompat(this.activity, new ScrollListener());
        this.tapDetector = new GestureDetectorCompat(this.activity, new TapListener());
        this.scaleDetector = new ScaleGestureDetector(this.activity, new ScaleListener());
    }


    public void setListener(GestureCallback listener, boolean enabled)
    {
        this.listener = listener;
        callbacksEnabled = enabled;
    }


    public boolean onTouchEvent(MotionEvent event)
    {
        if(listener!=null)
        {
            // A consumed tap event returns here, so the pinch and scroll detectors never see that
            // event.
            if(this.tapDetector.onTouchEvent(event))
                return true;

            if(event.getPointerCount() > 1)
            {
                try
                {
                    // Exceptions from the pinch detector are printed and swallowed, so the event
                    // still reaches the scroll detector.
                    if(this.scaleDetector != null && this.scaleDetector.onTouchEvent(event))
                        return true;
                }
                catch(Exception e) {e.printStackTrace();}
            }
            if(scrollDetector.onTouchEvent(event))
                return true;
            // ACTION_MASK strips the pointer index bits. Only the lift of the last finger is
            // reported, because a secondary finger lifting gives ACTION_POINTER_UP, which is a
            // different value.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_UP:
                    listener.onTouchEnd();
                    break;
            }
        }
        return false;
    }


    private class ScrollListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Set on every touch down so that onScrollStart fires only once, on the first scroll of
         * each gesture.
         */
        boolean scrolling = false;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(listener!=null && callbacksEnabled)
                listener.onDoubleTap();

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = true;

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Either event may be null, so both are checked before their coordinates are used.
            if(listener != null && callbacksEnabled && e1 != null && e2 != null )
            {
                if(scrolling) {
                    listener.onScrollStart();
                    scrolling = false;
                }
                float startX = e1.getX();
                float startY = e1.getY();
                int width = com.yixia.zi.a.c.b(activity);
                int height = com.yixia.zi.a.c.a(activity);
                // Mostly vertical swipes on the outer fifths of the screen
                if(Math.abs(e2.getY(0)-startY)*2 > Math.abs(e2.getX(0)-startX))
                {
                    // A move counts as vertical when its vertical distance exceeds half the
                    // horizontal distance. Only the start position decides the side: starting
                    // beyond 80% of the width reports right, starting below 20% reports left, and
                    // the middle reports nothing. The value is the upward distance from the
                    // gesture start divided by the height, so with a height of 1000, dragging from
                    // y 600 to y 400 gives 0.2.
                    if(startX > width*4.0/5.0)
                        listener.onRightSwipe((startY-e2.getY(0))/height);
                    else if(startX < width/5.0)
                        listener.onLeftSwipe((startY-e2.getY(0))/height);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


    // Scale states: 0 = begin, 1 = scaling, 2 = end
    @SuppressLint("NewApi")
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Returning true marks each step as handled, so every scale factor is relative to the
            // previous event rather than to the start of the pinch.
            if(listener != null && callbacksEnabled)
                listener.onScale(detector.getScaleFactor(), 1);
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets the pinch continue to onScale and onScaleEnd; the begin and end
            // states pass 0 as the factor.
            if(listener != null && callbacksEnabled)
                listener.onScale(0, 0);
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            if(listener != null && callbacksEnabled)
                listener.onScale(0, 2);
        }
    }


    private class TapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public void onLongPress(MotionEvent e)
        {
            if(listener != null && callbacksEnabled)
                listener.onLongPress();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Single tap ignores callbacksEnabled, so it fires even while other gestures are
            // disabled. It is confirmed only after the double-tap wait, so a double tap is never
            // also reported as a single tap.
            if(listener != null)
                listener.onSingleTap();
            return true;
        }
    }

    /**
     * Swipe values are fractions of the height and are positive for upward moves; scaleState uses
     * the codes listed above ScaleListener.
     */
    public static interface GestureCallback
    {
        void onSingleTap();
        void onDoubleTap();
        void onTouchEnd();
        void onLongPress();
        void onScrollStart();
        void onLeftSwipe(float percent);
        void onRightSwipe(float percent);
        void onScale(float scaleFactor, int scaleState);
    }
}
