package com.cydelor.edit.videocrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Sweeps a value from 0 to 1 over the clip's length while the clip plays; its end listener hears
 * only a sweep that ran to its end, not one that stop() broke off.
 */
final class PlayAnimator {
    private final ValueAnimator animator;
    private boolean stopping;

    PlayAnimator(long duration) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
    }

    void setUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    void setEndListener(AnimatorListenerAdapter listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopping) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
    }

    void start() {
        animator.start();
    }

    void stop() {
        stopping = true;
        animator.cancel();
        stopping = false;
    }

    void pause() {
        animator.pause();
    }

    void resume() {
        animator.resume();
    }

    boolean isPaused() {
        return animator.isPaused();
    }

    boolean isRunning() {
        return animator.isRunning();
    }
}
