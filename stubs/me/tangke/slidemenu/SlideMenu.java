package me.tangke.slidemenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the slide menu library, which no registry serves: a FrameLayout whose first child
 * is the content, the second the left menu and the third the right menu. An open menu shows over
 * the content; there is no dragging or animation. The listener hears every open and close.
 */
public class SlideMenu extends FrameLayout {
    public static final int STATE_CLOSE = 0;
    public static final int STATE_OPEN_LEFT = 1;
    public static final int STATE_OPEN_RIGHT = 2;

    private int mState = STATE_CLOSE;
    private OnSlideStateChangeListener mListener;

    public interface OnSlideStateChangeListener {
        void onSlideStateChange(int state);

        void onSlideOffsetChange(float offsetPercent);
    }

    public SlideMenu(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (indexOfChild(child) > 0) {
            child.setVisibility(GONE);
        }
    }

    /**
     * The stand-in has no dragging, so the mode changes nothing.
     */
    public void setSlideMode(int slideMode) {
    }

    public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Ignores isAnimated; the real menu can animate the slide.
     */
    public void open(boolean isSlideRight, boolean isAnimated) {
        setState(isSlideRight ? STATE_OPEN_RIGHT : STATE_OPEN_LEFT);
    }

    public void close(boolean isAnimated) {
        setState(STATE_CLOSE);
    }

    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == state ? VISIBLE : GONE);
        }
        if (mListener != null) {
            // Only whole end offsets are sent here, whereas the real menu also reports each step
            // of a slide.
            mListener.onSlideOffsetChange(state == STATE_OPEN_RIGHT ? -1 : state);
            mListener.onSlideStateChange(state);
        }
    }
}
