/*
 * FrameLayout that lets its context see every touch before normal dispatch.
 */
package com.obtetec.GetTaxi;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class KsTouchWrapper extends FrameLayout {
    private final Context mCtx;

    public KsTouchWrapper(final Context context) {
        super(context);
        mCtx = context;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The cast fails when the context does not implement KsDispatchTouch; the exception is
        // swallowed so the touch still reaches the children.
        try {
            ((KsDispatchTouch) mCtx).onKsDispatchTouch(ev);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface KsDispatchTouch {
        public void onKsDispatchTouch(MotionEvent ev);
    }
}
