/*
 * Passes two-finger pinch gestures on a WebView to a JavaScript handler in the loaded page.
 * EnablePinchZoom installs the touch listener. On a second finger down, the listener records the
 * distance between pointers 0 and 1. On later moves, throttled to one every 20 ms, it divides the
 * current distance by that starting distance and calls zoom. zoom loads a javascript: URL carrying
 * the scale and a phase code. Gesture state lives in fields shared across events. The listener
 * never consumes an event, so the WebView still gets every touch.
 */
package com.jallatro.testcentermobileapp;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.Calendar;

public class PinchZoomInterface {
    //region Class Variables
    WebView m_oWebView;
    public static String TAG = "ZOOM";
    /**
     * True whenever the latest event had more than one pointer.
     */
    boolean bZooming;
    /**
     * The last scale sent; a PinchEnd repeats it.
     */
    float m_fCurrentScale;
    float m_fOldScale;
    //endregion

    //region Enum declaration
    enum PinchType {
        /**
         * The phase number sent to the page: PinchStart on the first processed move of a pinch,
         * Pinch on later moves, PinchEnd when a finger lifts.
         */
        None(1),
        PinchStart(2),
        Pinch(3),
        PinchEnd(4);
        int iValue;

        PinchType(int iValue) {
            this.iValue = iValue;
        }

        public int value() {
            return iValue;
        }
    }

    ;
    //endregion

    //region Internal private variable
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger distance at the moment the second finger went down; it is the denominator for every
     * scale in that pinch.
     */
    float oldDist = 1f;
    PointF oldDistPoint = new PointF();
    /**
     * Set from the pointer count on each event. oldMode keeps the mode of the last processed move
     * or up event, so the code can tell a pinch's first move from later ones and know whether a
     * lift ends a pinch.
     */
    int mode = NONE;
    int oldMode = NONE;
    final static int NONE = 0;
    final static int DRAG = 1;
    final static int ZOOM = 2;

    /**
     * Time of the last processed move; it stays null until the first one.
     */
    Calendar oOldCalender;

    int m_iPinchType = PinchType.None.value();

    //endregion

    //region Public function
    public boolean EnablePinchZoom(WebView oWebView) {
        boolean bReturnValue = true;
        try {
            this.m_oWebView = oWebView;
            // Replaces any touch listener the WebView already had. The method returns false only
            // if this block throws, for example when oWebView is null.
            this.m_oWebView.setOnTouchListener(getNewOnTouchListener());
        } catch (Exception oExp) {
            bReturnValue = false;
        }
        return bReturnValue;
    }
    //endregion

    //region Touch handling
    public View.OnTouchListener getNewOnTouchListener() {
        View.OnTouchListener oOnTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View oView, MotionEvent oEvent) {
                int iPointerCount = oEvent.getPointerCount();
                // Reset to 40 on every event, so the throttle check passes while oOldCalender is
                // still null; after that the measured gap decides.
                long iTimeDifference = 40;
                // A first guess from the pointer count that the cases below may overwrite.
                if (iPointerCount > 1) {
                    mode = ZOOM;
                    bZooming = true;
                } else {
                    mode = DRAG;
                    bZooming = false;
                }
                switch (oEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        start.set(oEvent.getX(), oEvent.getY());
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        // Example: two fingers have been moving, so oldMode is ZOOM. Lifting one
                        // finger sends PinchEnd with the last scale, and oldMode then becomes
                        // NONE, so the next lift sends nothing.
                        if (oldMode == ZOOM) {
                            m_iPinchType = PinchType.PinchEnd.value();
                            zoom(m_fCurrentScale, m_fCurrentScale, start, m_iPinchType);
                        }
                        m_iPinchType = PinchType.None.value();
                        oldMode = mode;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(oEvent);
                        oldDistPoint = spacingPoint(oEvent);
                        // mode is already ZOOM from the pointer count; this check only decides
                        // whether mid is updated.
                        if (oldDist > 10f) {
                            midPoint(mid, oEvent);
                            mode = ZOOM;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (oOldCalender != null) {
                            iTimeDifference = Calendar.getInstance().getTimeInMillis() - oOldCalender.getTimeInMillis();
                        }

                        // Throttle move events arriving less than 20 ms apart
                        if (iTimeDifference < 20) {
                            // A skipped move leaves oOldCalender unchanged, so the gap keeps
                            // growing until a move passes the check.
                            break;
                        }
                        oOldCalender = Calendar.getInstance();
                        m_iPinchType = PinchType.Pinch.value();
                        // Example: oldMode is NONE and a two-finger move arrives, so PinchStart is
                        // sent and oldMode becomes ZOOM; the next move sends Pinch.
                        if (oldMode != ZOOM)
                            m_iPinchType = PinchType.PinchStart.value();
                        oldMode = mode;
                        if (mode == ZOOM) {
                            spacingPoint(oEvent);
                            float newDist = spacing(oEvent);
                            // The scale is measured from the start of the pinch, not from the
                            // previous move. Fingers that began 200 px apart and are now 300 px
                            // apart give 1.5; at 100 px apart they give 0.5.
                            float scale = newDist / oldDist;
                            m_fCurrentScale = scale;
                            zoom(m_fCurrentScale, m_fCurrentScale, start, m_iPinchType);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView's own handling still
                // runs.
                return false;
            }
        };
        return oOnTouchListener;
    }

    public void zoom(Float scaleX, Float scaleY, PointF pivot, int iPinchType) {
        // %s prints the Float and int values as text, so a scale of 1.5 in the Pinch phase gives
        // nativeCallback(1.5, 3).
        String strNativeCallBackURL = String.format("javascript:PhoneGapUtils.PinchHandler.nativeCallback(%s, %s);", scaleX, iPinchType);
        m_oWebView.loadUrl(strNativeCallBackURL);
    }
    //endregion

    //region Floating point helper function
    private float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1. It is reached only on events with at least two
        // pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private PointF spacingPoint(MotionEvent event) {
        PointF newPoint = new PointF();
        newPoint.x = event.getX(0) - event.getX(1);
        newPoint.y = event.getY(0) - event.getY(1);
        return newPoint;
    }

    private void midPoint(PointF point, MotionEvent event) {
        // Example: fingers at (100, 200) and (300, 400) give a midpoint of (200, 300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    //endregion
}
