// Stand-in for ListViewAnimations' AnimationAdapter (the served versions lack setAlphaDisable):
// animates each row the first time it is shown, with the subclass's animators plus an alpha 0 to 1
// unless alpha is disabled, staggered by getAnimationDelayMillis after the initial delay. Rows
// that come into view after the list's first fill are animated only after setShouldAnimateNotVisible.
// setAbsListView must be called first.
package com.nhaarman.listviewanimations.swinginadapters;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class AnimationAdapter extends BaseAdapterDecorator {
    private final Map<View, Animator> animators = new HashMap<>();
    private long initialDelayMillis = 150;
    private boolean alphaDisable, animateNotVisible, firstFillDone;
    private int lastAnimatedPosition = -1, animatedCount;
    private long startMillis = -1;

    public AnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    public void setAlphaDisable(boolean disable) {
        alphaDisable = disable;
    }

    public void setInitialDelayMillis(long millis) {
        initialDelayMillis = millis;
    }

    public void setShouldAnimateNotVisible() {
        animateNotVisible = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Animator previous = convertView == null ? null : animators.remove(convertView);
        if (previous != null) previous.end();
        View view = super.getView(position, convertView, parent);
        if (startMillis == -1) {
            startMillis = SystemClock.uptimeMillis();
            // With no list set this throws NullPointerException, whereas ListViewAnimations throws
            // IllegalStateException asking for setAbsListView first.
            getAbsListView().post(() -> firstFillDone = true);
        }
        if (position > lastAnimatedPosition && (!firstFillDone || animateNotVisible)) {
            lastAnimatedPosition = position;
            Animator[] own = getAnimators(parent, view);
            for (Animator a : own) showStart(a);
            Animator[] all = Arrays.copyOf(own, own.length + (alphaDisable ? 0 : 1));
            if (!alphaDisable) {
                ViewHelper.setAlpha(view, 0);
                all[own.length] = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(all);
            set.setStartDelay(Math.max(0, startMillis + initialDelayMillis + animatedCount++ * getAnimationDelayMillis() - SystemClock.uptimeMillis()));
            set.setDuration(getAnimationDurationMillis());
            set.start();
            animators.put(view, set);
        }
        return view;
    }

    /** Puts the view in the animation's first state at once, so it waits out its delay there. */
    private static void showStart(Animator animator) {
        if (animator instanceof ValueAnimator) ((ValueAnimator) animator).setCurrentPlayTime(0);
        else if (animator instanceof AnimatorSet) for (Animator a : ((AnimatorSet) animator).getChildAnimations()) showStart(a);
    }

    protected abstract Animator[] getAnimators(ViewGroup parent, View view);

    protected abstract long getAnimationDelayMillis();

    protected abstract long getAnimationDurationMillis();
}
