/*
 * Floating overlay that subclasses fill with their own layout and that can be made to pulse.
 * Construction inflates that layout, positions it from an anchor view or an explicit position,
 * each plus extra offsets, and starts it transparent. show attaches it to the given container,
 * moves it there by translation, fades it in and starts the pulse loop. hide fades it out and
 * removes it once the fade time has passed. Options is read once in init, while the pulse
 * direction is asked for again on show and on each pulse.
 */
package com.selvolio.android.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.selvolio.android.util.DensityUtils;

/**
 * Only a (View, Options) constructor exists, so the view cannot be inflated from XML, which is
 * what the lint check warns about.
 */
@SuppressLint("ViewConstructor")
abstract public class OverlayableFrameLayout extends FrameLayout {
    /**
     * getLayout runs from here, before a subclass's own field initialisers, so it must not read
     * subclass instance fields.
     */
    public OverlayableFrameLayout(View view, Options options) {
        super(view.getContext());

        // Passing this as root without attaching gives the inflated view layout params, which
        // contentParams and setWidth rely on; the view is added only at the end of init.
        View layoutInflated = LayoutInflater.from(view.getContext())
                .inflate(getLayout(), this, false);

        init(view, layoutInflated, options);
    }

    protected void init(@NonNull View view, @NonNull View layoutInflated, Options options) {
        this.options = options;
        androidContentView = (ViewGroup) view;
        contentParams = layoutInflated.getLayoutParams();

        setAlpha(0.0f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DensityUtils.INSTANCE.dpToPx(view.getContext(), 12));
        }

        // The extra offsets must be set before the distance setters, which add them; e.g.
        // positionY 100 with extraTopOffset 16 gives distanceFromTop 116.
        extraStartOffset = options.extraStartOffset;
        extraTopOffset = options.extraTopOffset;

        if (options.anchorView != null) {
            anchorToView(options.anchorView);
        } else {
            setDistanceFromStart(options.positionX);
            setDistanceFromTop(options.positionY);
        }

        if (options.width != 0) {
            setWidth(layoutInflated, DensityUtils.INSTANCE.toPx(getContext(), options.width));
        }

        addView(layoutInflated);
    }

    abstract protected int getLayout();

    abstract protected PulseDirection getPulseDirection(Options options);

    private boolean pulsing = false;
    protected ViewGroup androidContentView = null;
    private int pulseCount = 0;
    protected static final int ANIMATION_TIME = 300;
    protected static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    protected ViewGroup.LayoutParams contentParams;
    private Options options;
    protected int distanceFromTop;
    protected int distanceFromStart;
    protected int extraTopOffset;
    protected int extraStartOffset;

    protected void setWidth(View view, int width) {
        contentParams.width = width;
        view.setLayoutParams(contentParams);
    }

    protected void setDistanceFromTop(int value) {
        this.distanceFromTop = value + extraTopOffset;
    }

    protected void setDistanceFromStart(int value) {
        this.distanceFromStart = value + extraStartOffset;
    }

    protected void anchorToView(View view) {
        int[] viewCoords = new int[2];
        view.getLocationOnScreen(viewCoords);
        int startCoordinates = viewCoords[0];
        // Places the overlay one anchor height above the anchor's top, e.g. an anchor at y 500
        // that is 40 tall gives 460 before offsets; the anchor must already be laid out or its
        // coordinates and height read as 0.
        int topCoordinate = viewCoords[1] - view.getHeight();

        setDistanceFromTop(topCoordinate);
        setDistanceFromStart(startCoordinates);
    }

    public void show() {
        androidContentView.addView(this);
        setTranslationX(distanceFromStart);
        setTranslationY(distanceFromTop);

        animate()
                .alpha(1.0f)
                .setDuration(ANIMATION_TIME)
                .setInterpolator(INTERPOLATOR)
                .start();

        if (getPulseDirection(this.options) != PulseDirection.NONE) {
            pulseView();
        }
    }

    public void hide() {
        animate()
                .alpha(0.0f)
                .setDuration(ANIMATION_TIME)
                .setInterpolator(INTERPOLATOR)
                .start();

        // Removal waits the fade duration so the fade-out is seen before the view leaves the
        // container.
        this.postDelayed(() -> androidContentView.removeView(this), ANIMATION_TIME);
    }

    private void pulseView() {
        final int PULSE_MAX_COUNT = 50;

        // pulseCount starts at 0 and the check is greater-than, so at most 51 pulses run (counts 0
        // to 50) before the loop stops.
        if (pulsing || pulseCount > PULSE_MAX_COUNT) {
            return;
        }

        final int pulseLength = DensityUtils.INSTANCE.dpToPx(getContext(), 24);
        final int animationTime = 450;

        // Move towards the resting position if displaced, otherwise away from it
        ViewPropertyAnimator viewPropertyAnimator;
        if (getPulseDirection(this.options) == PulseDirection.VERTICAL) {
            // From rest the view moves 24dp forward, then back, so it swings between its resting
            // position and 24dp past it.
            int offset = getTranslationY() > (this.distanceFromTop) ? pulseLength * -1 : pulseLength;
            viewPropertyAnimator = animate().translationY(getTranslationY() + offset);
        } else {
            int offset = getTranslationX() > (this.distanceFromStart) ? pulseLength * -1 : pulseLength;
            viewPropertyAnimator = animate().translationX(getTranslationX() + offset);
        }

        pulsing = true;
        viewPropertyAnimator
                .setDuration(animationTime)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before the recursive call so the next pulse passes the guard.
                        pulsing = false;
                        pulseCount = pulseCount + 1;
                        pulseView();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }


    /**
     * Chainable settings; an anchor view, when set, overrides positionX and positionY.
     */
    public static class Options {
        int width = 0;
        int extraTopOffset = 0;
        int extraStartOffset = 0;
        int positionX = 0;
        int positionY = 0;

        View anchorView;

        public Options setWidth(int width) {
            this.width = width;
            return this;
        }

        public Options setExtraStartOffset(int extraStartOffset) {
            this.extraStartOffset = extraStartOffset;
            return this;
        }

        public Options setExtraTopOffset(int extraTopOffset) {
            this.extraTopOffset = extraTopOffset;
            return this;
        }

        public Options setPosition(int x, int y) {
            this.positionX = x;
            this.positionY = y;
            return this;
        }

        public Options setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }
    }

    protected enum PulseDirection {
        NONE,
        VERTICAL,
        HORIZONTAL
    }
}
