/*
 * Lets the user move and resize an image view's picture with touch gestures by rebuilding its
 * image matrix. Each gesture start stores the current matrix and touch points. Every move resets
 * the matrix to that saved copy and applies one translation or one scale, so changes never pile up
 * across move events. A second finger switches from dragging to pinching around the fingers'
 * midpoint, and lifting one finger switches back to dragging from where the remaining finger is.
 */
package com.oblatec.photoparty.common.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The image view holding the prop: while enabled, one finger drags the prop and two fingers pinch
 * it, through its image matrix.
 */
public class CustomImageView extends ImageView {

    /**
     * Starts as an identity matrix; setMatrix swaps in the caller's own object, which later
     * gestures then edit in place.
     */
    private Matrix matrix = new Matrix();
    // the matrix and the touch when the current gesture began
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;
    /**
     * True between a second finger landing and one lifting, and decides between scaling and
     * translating on each move.
     */
    private boolean pinching;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled lets the touch go on to the views beneath.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                savedMatrix.set(matrix);
                startDistance = distance(event);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                pinching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.set(savedMatrix);
                if (pinching) {
                    // Ratio of the current finger gap to the gap at pinch start: fingers 100 px
                    // apart moving to 200 px apart give 2, which doubles the saved scale about
                    // mid.
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, mid.x, mid.y);
                } else {
                    // Offset from the gesture's first touch, not from the last move: a down at
                    // 100,100 and a move to 130,140 translate the saved matrix by 30,40.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays drags on from where it is
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                // Restarting from the current matrix and the staying finger avoids a jump when
                // dragging resumes; that finger becomes pointer index 0 in later events, which
                // getX() reads.
                savedMatrix.set(matrix);
                start.set(event.getX(stays), event.getY(stays));
                pinching = false;
                break;
        }
        // Consuming every other action keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
