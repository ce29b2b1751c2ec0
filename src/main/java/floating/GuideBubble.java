/*
 * Builds a floating view from a builder and attaches it at once to the activity's content frame.
 * The builder's fields become FrameLayout parameters, and the gravity decides which edges the
 * offsets measure from. The content view fills the frame, and an optional touch listener lets the
 * user drag it. The bubble stays until dismiss removes the frame from the same parent it was added
 * to. Dragging moves the view by translation and leaves its layout margins unchanged.
 */
package floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small view floating over an activity's content, optionally draggable; dismiss removes it.
 */
public class GuideBubble {
    private final FrameLayout container;
    private final ViewGroup parent;

    private GuideBubble(GuideBubbleBuilder builder) {
        // build needs setActivity first, because the content frame is found through the activity.
        parent = (ViewGroup) builder.activity.findViewById(android.R.id.content);
        container = new FrameLayout(builder.activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(builder.width, builder.height, builder.gravity);
        // Offsets measure from the edge the gravity names: with RIGHT, offsetX 20 leaves 20 px
        // between the bubble and the right edge, while any other horizontal gravity takes the
        // offset from the left.
        if ((builder.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            params.rightMargin = builder.offsetX;
        } else {
            params.leftMargin = builder.offsetX;
        }
        // In the same way, offsetY is a bottom margin only for BOTTOM gravity and a top margin
        // otherwise.
        if ((builder.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            params.bottomMargin = builder.offsetY;
        } else {
            params.topMargin = builder.offsetY;
        }
        if (builder.contentView != null) {
            container.addView(builder.contentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (builder.draggable) {
            container.setOnTouchListener(new DragListener());
        }
        parent.addView(container, params);
    }

    public View getView() {
        return container;
    }

    /**
     * Removes the bubble from the activity.
     */
    public void dismiss() {
        parent.removeView(container);
    }

    /** Moves the bubble with the finger; a touch that does not move passes on as a click. */
    private static class DragListener implements View.OnTouchListener {
        /**
         * Raw finger position and view translation at ACTION_DOWN; each move places the view at
         * the start translation plus the finger's raw offset.
         */
        private float downX, downY, startX, startY;
        private boolean moved;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getTranslationX();
                    startY = v.getTranslationY();
                    moved = false;
                    // Claims the gesture at once so that the following move and up events reach
                    // this listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // A movement of no more than 8 px on both axes counts as a tap wobble. Once
                    // past that, moved stays true and every later move drags, even back within the
                    // threshold.
                    if (moved || Math.abs(dx) > 8 || Math.abs(dy) > 8) {
                        moved = true;
                        v.setTranslationX(startX + dx);
                        v.setTranslationY(startY + dy);
                        return true;
                    }
                    return false;
                default:
                    // An up without a drag becomes a click; a cancel, or an up after dragging,
                    // returns whether the gesture dragged.
                    if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        v.performClick();
                        return true;
                    }
                    return moved;
            }
        }
    }

    public static class GuideBubbleBuilder {
        private Activity activity;
        private int offsetX;
        private int offsetY;
        /**
         * Defaults: wrap content, top-left gravity, zero offsets, not draggable and no content.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int gravity = Gravity.TOP | Gravity.LEFT;
        private boolean draggable;
        private View contentView;

        public GuideBubbleBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public GuideBubbleBuilder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public GuideBubbleBuilder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public GuideBubbleBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public GuideBubbleBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** A Gravity value; a bare horizontal value (e.g. 5, RIGHT) keeps the top edge. */
        public GuideBubbleBuilder setGravity(int gravity) {
            // A value with any vertical bits is stored unchanged, so BOTTOM | RIGHT stays as
            // given.
            this.gravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? gravity | Gravity.TOP : gravity;
            return this;
        }

        public GuideBubbleBuilder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        public GuideBubbleBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public GuideBubble build() {
            // Each build attaches a new bubble to the activity, so calling it twice shows two
            // bubbles.
            return new GuideBubble(this);
        }
    }
}
