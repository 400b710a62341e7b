/*
 * ViewDragHelper tracks touches; the first child is the content, and its left or top, depending on
 * the edge, is the offset that the callbacks clamp and read. Drags start only at the enabled edge,
 * onViewReleased picks the end point, the settle runnable drives the slide one frame at a time,
 * and onViewDragStateChanged finishes the host, which must be an Activity, once the content rests
 * a full width or height away.
 */
package com.talvibex.appstorevn.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one content view that can be dragged in from the chosen edge; released past a third of
 * the way it slides out and finishes the activity, otherwise it springs back.
 */
public class SwipeBackLayout extends FrameLayout {
    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Listed in DragEdge order so that EDGES[ordinal] gives the helper's flag; reordering the enum
     * without this array would track the wrong edge.
     */
    private static final int[] EDGES = {ViewDragHelper.EDGE_LEFT, ViewDragHelper.EDGE_TOP,
            ViewDragHelper.EDGE_RIGHT, ViewDragHelper.EDGE_BOTTOM};
    private DragEdge dragEdge = DragEdge.LEFT;
    private ViewDragHelper dragHelper;

    /**
     * continueSettling moves the view one step and returns true while it is still moving, so the
     * runnable reposts itself for the next frame until the slide ends.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        setDragEdge(DragEdge.LEFT);
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
        dragHelper.setEdgeTrackingEnabled(EDGES[dragEdge.ordinal()]);
    }

    private boolean isHorizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    private int getRange() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    /**
     * Clamps an offset to [0, range] for LEFT and TOP, to [-range, 0] for RIGHT and BOTTOM.
     */
    private int clamp(int offset) {
        // With width 1080: for LEFT, clamp(1200) gives 1080 and clamp(-50) gives 0; for RIGHT,
        // clamp(-1200) gives -1080 and clamp(50) gives 0, so the content never moves to the wrong
        // side.
        int range = getRange();
        if (dragEdge == DragEdge.LEFT || dragEdge == DragEdge.TOP) {
            return Math.max(0, Math.min(offset, range));
        }
        return Math.max(-range, Math.min(offset, 0));
    }

    private int getOffset(View child) {
        return isHorizontal() ? child.getLeft() : child.getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a drag that starts at the tracked edge captures the content.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // captureChildView bypasses tryCaptureView, which is how an edge drag takes hold of
            // the first child.
            dragHelper.captureChildView(getChildAt(0), pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isHorizontal() ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // On the unused axis the current position is returned, so the content cannot drift off
            // its track.
            return isHorizontal() ? clamp(left) : child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return isHorizontal() ? child.getTop() : clamp(top);
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int offset = getOffset(child);
            // Width 900 on LEFT: offset 350 is past 300, so end = 1*900 and the content slides
            // out; offset 250 gives 0 and it springs back. On RIGHT, -350 gives -900. Release
            // velocity is ignored.
            int end = Math.abs(offset) > getRange() / 3 ? Integer.signum(offset) * getRange() : 0;
            boolean moving = isHorizontal() ? dragHelper.settleCapturedViewAt(end, child.getTop())
                    : dragHelper.settleCapturedViewAt(child.getLeft(), end);
            if (moving) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, settle);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // range > 0 keeps a zero-size layout, where offset 0 would equal range, from finishing
            // the activity.
            if (state == ViewDragHelper.STATE_IDLE && getRange() > 0
                    && Math.abs(getOffset(getChildAt(0))) >= getRange()) {
                ((Activity) getContext()).finish();
            }
        }
    }
}
