/*
 * Applies rotation, scale, translation and alpha to one View through a zero-length, fill-after
 * Animation that re-applies stored values on every draw. wrap keeps one instance per view in a
 * weak map and reuses it only while it is still the view's current animation. Each geometry setter
 * records the transformed rectangle before the change, updates its field, then invalidates the
 * union of old and new rectangles on the parent. buildMatrix composes one matrix, used both for
 * that bounds computation and in applyTransformation at draw time.
 */
package com.ixdedex.compat.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * True when the SDK level, parsed from the string Build.VERSION.SDK, is below HONEYCOMB;
     * computed once at class load.
     */
    public static final boolean isLegacySdk;

    /**
     * Views are weak keys, so an entry goes away once its view is collected; each animation keeps
     * only a WeakReference back to its view.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animators;

    static {
        isLegacySdk = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

        animators = new WeakHashMap<View, ViewTransformAnimation>();
    }

    /**
     * Returns the animator that wraps the object specified in parameters
     *
     * @param view The object being animated
     * @return An animator that wraps the specified object
     */
    public static ViewTransformAnimation wrap(View view) {
        ViewTransformAnimation animation = animators.get(view);
        // A cached instance is replaced once the view carries a different animation or none, since
        // it would no longer be applied; the new instance attaches itself in its constructor.
        if (animation == null || animation != view.getAnimation()) {
            animation = new ViewTransformAnimation(view);
            animators.put(view, animation);
        }
        return animation;
    }

    private float rotationX;
    private float rotationY;
    private float rotationZ;
    /**
     * Alpha and the scales start at 1 and the rest at 0, so a fresh wrapper draws the view
     * unchanged.
     */
    private float alpha = 1.0f;

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private float translationX;
    private float translationY;

    /**
     * When false, buildMatrix pivots about the view's center instead of pivotX/pivotY.
     */
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;

    /**
     * Scratch objects reused on every bounds computation and draw rather than allocated per call;
     * bounds holds the pre-change rectangle in parent coordinates.
     */
    private final Camera camera = new Camera();
    private final RectF bounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();

    private final WeakReference<View> view;

    private ViewTransformAnimation(View view) {
        // Zero duration plus fillAfter keeps the transformation in effect after the animation
        // ends, so stored values keep applying on later draws.
        setDuration(0);
        setFillAfter(true);

        view.setAnimation(this);
        this.view = new WeakReference<View>(view);
    }

    /**
     * The amount of alpha to apply.
     */
    public void setAlpha(float alpha) {
        // Alpha does not change the drawn rectangle, so only the view itself is invalidated, with
        // no bounds bookkeeping.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = this.view.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * The degrees that the view is rotated around the pivot point.
     */
    public final void setRotationZ(float rotation) {
        if (rotationZ != rotation) {
            // refreshBounds must run before the field changes so bounds still holds the old
            // rectangle; invalidateView then repaints old and new areas together, and without it
            // the area the view left would not be redrawn.
            refreshBounds();
            this.rotationZ = rotation;
            invalidateView();
        }
    }

    public final void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            refreshBounds();
            this.rotationX = rotationX;
            invalidateView();
        }
    }

    public final void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            refreshBounds();
            this.rotationY = rotationY;
            invalidateView();
        }
    }

    public final void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            refreshBounds();
            this.scaleX = scaleX;
            invalidateView();
        }
    }

    public final void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            refreshBounds();
            this.scaleY = scaleY;
            invalidateView();
        }
    }

    public final void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            refreshBounds();
            this.translationX = translationX;
            invalidateView();
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            refreshBounds();
            this.translationY = translationY;
            invalidateView();
        }
    }

    public void setX(float x) {
        View view = this.view.get();
        if (view != null) {
            // Turns an absolute position in the parent into a translation: with left at 100,
            // setX(150) stores translationX 50. Nothing happens once the view has been collected.
            setTranslationX(x - view.getLeft());
        }
    }

    public void setY(float y) {
        View view = this.view.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    private void refreshBounds() {
        View view = this.view.get();
        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    private void invalidateView() {
        View view = this.view.get();
        // The parent is cast to View; the union of the new rectangle (tempBounds) and the old one
        // (bounds) is widened with floor and ceil so partly covered edge pixels are included.
        if (view != null && view.getParent() != null) {
            final RectF tempBounds = this.tempBounds;
            computeBounds(tempBounds, view);
            tempBounds.union(bounds);

            ((View) view.getParent()).invalidate(
                    (int) Math.floor(tempBounds.left),
                    (int) Math.floor(tempBounds.top),
                    (int) Math.ceil(tempBounds.right),
                    (int) Math.ceil(tempBounds.bottom));
        }
    }

    /**
     * Maps the local rectangle (0,0,w,h) through the current transform, then shifts it by left/top
     * into parent coordinates; it resets and reuses the shared matrix field.
     */
    private void computeBounds(RectF bounds, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();

        // Left top right bottom
        bounds.set(0.0f, 0.0f, w, h);

        final Matrix matrix = this.matrix;
        matrix.reset();
        buildMatrix(matrix, view);
        matrix.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        // Straighten bounds' rect
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void buildMatrix(Matrix matrix, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();

        // Without an explicit pivot the center is used, e.g. (100, 50) for a 200x100 view.
        float px = hasPivot ? pivotX : w / 2.0F;
        float py = hasPivot ? pivotY : h / 2.0F;

        final float rX = rotationX;
        final float rY = rotationY;
        final float rZ = rotationZ;
        // Skipped when all angles are zero, because camera.getMatrix overwrites the matrix; the
        // caller's matrix is then left as passed in.
        if (rX != 0.0f || rY != 0.0f || rZ != 0.0f) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rX);
            camera.rotateY(rY);
            camera.rotateZ(-rZ);
            camera.getMatrix(matrix);
            camera.restore();

            // The camera rotates about the origin; moving the pivot to the origin first and back
            // afterwards turns the rotation about (px, py).
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        final float sX = scaleX;
        final float sY = scaleY;
        if (sX != 1.0f || sY != 1.0f) {
            matrix.postScale(sX, sY);
            // postScale scales about the origin, so this offset of -px*(sX-1) puts the pivot back:
            // with w=200, px=100, sX=2 the pivot moves to 200, and -(100/200)*(400-200) = -100
            // returns it to 100.
            matrix.postTranslate(-(px / w) * (sX * w - w), -(py / h) * (sY * h - h));
        }

        // Translation comes last, so it is neither scaled nor rotated.
        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // interpolatedTime is ignored; each frame applies the currently stored alpha and matrix,
        // so a setter's change shows on the next draw.
        final View view = this.view.get();
        if (view != null) {
            transformation.setAlpha(alpha);
            buildMatrix(transformation.getMatrix(), view);
        }
    }
}
