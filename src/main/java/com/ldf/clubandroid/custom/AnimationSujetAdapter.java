/*
 * Wraps a list adapter so that items slide up into place from 125 pixels below over 300 ms, each
 * starting 55 ms after the previous one; the initial delay is left at the base class setting.
 */
package com.ldf.clubandroid.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationSujetAdapter extends SingleAnimationAdapter {


    public AnimationSujetAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
        setAlphaDisable(true);

    }

    @Override
    protected Animator getAnimator(ViewGroup parent, View view) {
        return ObjectAnimator.ofFloat(view, "translationY", 125, 0);
    }

    @Override
    protected long getAnimationDelayMillis() {
            return 55;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 300;
    }


}
