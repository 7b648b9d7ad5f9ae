/*
 * Wraps a list adapter in the swing-in animation base class but with no visible motion:
 * translationY runs from 0 to 0 over 0 ms.
 */
package com.ldf.clubandroid.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationCategoriesAdapter extends SingleAnimationAdapter {


    public AnimationCategoriesAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
        setAlphaDisable(true);
        setInitialDelayMillis(0);

    }

    @Override
    protected Animator getAnimator(ViewGroup parent, View view) {
        return ObjectAnimator.ofFloat(view, "translationY", 0, 0);
    }

    @Override
    protected long getAnimationDelayMillis() {
            // Each item's animation starts 55 ms after the previous one; with zero duration and no
            // offset nothing visibly moves.
            return 55;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 0;
    }


}
