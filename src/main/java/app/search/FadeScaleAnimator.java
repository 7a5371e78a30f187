/*
 * Animates a view between a resting state (progress 0, scale 1) and a focused state (progress 1,
 * scale maxScale), optionally fading it between minAlpha and 1. animate either jumps straight to
 * the target or records a start and delta and starts a TimeAnimator. On each tick, onTimeUpdate
 * turns elapsed time into an eased fraction and passes it to setProgress, which applies the scale.
 * Alpha is faded separately by a ViewPropertyAnimator when useAlpha is set. currentProgress is
 * shared by these steps, so an interrupted animation resumes from where the view actually is.
 */
package app.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class FadeScaleAnimator implements TimeAnimator.TimeListener {
    private float currentProgress = 0.0f;
    private final int duration;
    private final TimeAnimator timeAnimator;
    private final View view;
    private ViewPropertyAnimator animator;
    private float startProgress;
    private float progressDelta;
    /**
     * Extra scale above 1 at full progress; maxScale 1.2 gives 0.2, so progress 0.5 scales the
     * view to 1.1.
     */
    private final float scaleRange;
    private final Interpolator interpolator;
    public boolean useAlpha;
    /**
     * Alpha at progress 0; with the default 0.8, progress 0.5 gives 0.9. It is read only when
     * useAlpha is true.
     */
    public float minAlpha;

    public FadeScaleAnimator(View view, float maxScale, int duration) {
        this.view = view;
        this.duration = duration;
        this.scaleRange = maxScale - 1.0f;
        TimeAnimator newTimeAnimator = new TimeAnimator();
        this.timeAnimator = newTimeAnimator;
        this.interpolator = new AccelerateDecelerateInterpolator();
        this.useAlpha = false;
        this.minAlpha = 0.8f;
        // Registers this object for tick callbacks, so onTimeUpdate runs on every frame while the
        // timer is running.
        newTimeAnimator.setTimeListener(this);
    }

    private void stopTimer() {
        this.timeAnimator.end();
    }

    public void animate(boolean focus, boolean immediate) {
        // Ends any running tick sequence, so a new request never races an older one that is still
        // writing progress.
        stopTimer();
        float progress = focus ? 1.0f : 0.0f;
        // The target alpha is 1 when focusing and minAlpha when unfocusing.
        float alpha = this.minAlpha + ((1.0f - this.minAlpha) * progress);
        ViewPropertyAnimator viewPropertyAnimator = this.animator;
        // Cancels a fade still in flight, so two alpha animations never compete for the view.
        if (viewPropertyAnimator != null) {
            viewPropertyAnimator.cancel();
        }
        if (immediate) {
            setProgress(progress);
            if (this.useAlpha) {
                this.view.setAlpha(alpha);
                return;
            }
            return;
        }
        float f = this.currentProgress;
        // Nothing starts, not even the fade, when the view is already at the target progress.
        if (f != progress) {
            // For example, at progress 0.3 a focus request stores start 0.3 and delta 0.7, and
            // each tick then moves along that span.
            this.startProgress = f;
            this.progressDelta = progress - f;
            this.timeAnimator.start();
            if (this.useAlpha) {
                ViewPropertyAnimator animate = this.view.animate();
                this.animator = animate;
                animate.alpha(alpha);
                this.animator.setListener(new AnimatorListenerAdapter() {
                    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                    public void onAnimationEnd(Animator animation) {
                        // Drops the reference once the fade finishes, so a later animate call has
                        // nothing left to cancel.
                        FadeScaleAnimator.this.animator = null;
                    }
                });
            }
        }
    }

    /**
     * Can be called directly, but it does not stop the timer, so a running animation overwrites
     * the value on its next tick.
     */
    public void setProgress(float progress) {
        this.currentProgress = progress;
        float scale = 1.0f + (this.scaleRange * progress);
        this.view.setScaleX(scale);
        this.view.setScaleY(scale);
        if (this.useAlpha) {
            this.view.setAlpha(this.minAlpha + (progress * (1.0f - this.minAlpha)));
        }
    }

    @Override // android.animation.TimeAnimator.TimeListener
    public void onTimeUpdate(TimeAnimator animator, long totalTime, long deltaTime) {
        float fraction;
        // totalTime is the time in milliseconds since the timer started. Once it reaches duration
        // the timer stops and the fraction is pinned to 1, so the final value lands exactly on the
        // target.
        if (totalTime >= this.duration) {
            this.timeAnimator.end();
            fraction = 1.0f;
        } else {
            // For example, duration 200 and totalTime 50 give 0.25. The accelerate-decelerate
            // curve eases that to about 0.146, so a span from 0.3 with delta 0.7 yields about
            // 0.40.
            fraction = (float) (((double) totalTime) / this.duration);
        }
        TimeInterpolator timeInterpolator = this.interpolator;
        if (timeInterpolator != null) {
            fraction = timeInterpolator.getInterpolation(fraction);
        }
        setProgress(this.startProgress + (this.progressDelta * fraction));
    }
}
