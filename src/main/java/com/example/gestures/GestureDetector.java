/*
 * Contract for feeding touch events and reporting drag, fling or scale gestures.
 */
package com.example.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
