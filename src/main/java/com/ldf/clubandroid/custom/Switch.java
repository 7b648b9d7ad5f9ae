/*
 * Two-state toggle built from a horizontal scroll view that the user drags or taps, with a fixed
 * overlay image drawn on top. On release the scroll snaps to 0 or to taille, and changeImage maps
 * that end position to a checked state through yesFirst. The listener is notified only when that
 * state changes. While scrolling, the front image fades with the offset. The starting state is
 * applied in a post after inflation, and setChecked calls made before then are only stored.
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ldf.clubandroid.view.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Cette class permet de simplifier la création d une interface donc la seule interaction requise par le client peu prendre deux état distinct.
 * Ex CECI OU CELA !
 *
 */



public class Switch extends RelativeLayout {

    private CustomHorizontalScrollView scrollView;
    private GestureDetector gesture;
    private boolean yesFirst;
    /**
     * Scroll distance in pixels between the two snap positions; it is read as an int dimension and
     * then stored as a float.
     */
    private float taille;

    private OnCheckedChangedListener listener;

    private boolean isChecked;

    /**
     * Becomes true only inside the post from onFinishInflate; until then setChecked just records
     * askChecked.
     */
    private boolean inflateFinished = false;
    private RelativeLayout internalWrapper;
    private boolean askChecked;
    private ImageView view;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Switch, 0, 0);
        Drawable tab = arr.getDrawable(2);
        // yesFirst must be read before initScrollView, because it decides which drawable is the
        // front image.
        taille = (int) arr.getDimension(4, 0);
        yesFirst = arr.getBoolean(5, false);
        gesture = new GestureDetector(new MyGestureDetector());
        scrollView = new CustomHorizontalScrollView(getContext(), null);

        initScrollView(arr.getDrawable(3), arr.getDrawable(6), arr.getResourceId(0, 0));


        addView(scrollView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        ImageView t = new ImageView(getContext());
        t.setImageDrawable(tab);
        addView(t, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        askChecked = arr.getBoolean(1, false);

        arr.recycle();
    }

    private void initScrollView(Drawable d1, Drawable d2, int background) {
        scrollView.removeAllViews();

        // Works on later APIs
        Method m = isOverScrollModeSupported(scrollView);
        // setOverScrollMode is looked up by reflection and skipped when absent; invocation
        // failures are ignored, leaving the default over-scroll mode.
        if (m != null) {
            try {
                m.invoke(scrollView, View.OVER_SCROLL_NEVER);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        internalWrapper = new RelativeLayout(getContext());
        LayoutParams rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        internalWrapper.setLayoutParams(rl);
        scrollView.addView(internalWrapper);


        ImageView image = null;
        if (!yesFirst) {
            image = new ImageView(getContext());
            image.setImageDrawable(d2);
            view = new ImageView(getContext());
            view.setImageDrawable(d1);
        } else {
            view = new ImageView(getContext());
            view.setImageDrawable(d2);
            image = new ImageView(getContext());
            image.setImageDrawable(d1);
        }

        if (background != 0) {
            internalWrapper.setBackgroundResource(background);
        }

        // Neither child gets positioning rules, so both sit at the top-left and `view` is drawn
        // over `image`; fading `view` reveals `image`.
        internalWrapper.addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        internalWrapper.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps are consumed by the gesture detector; other events fall through, and
                // returning false lets the scroll view perform the drag itself.
                if (gesture.onTouchEvent(event))
                    return true;

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // d is the offset relative to half of taille. Example: taille 100 and scrollX
                    // 30 give d 0.6, so the view snaps to 100; scrollX 20 gives 0.4, so it snaps
                    // to 0.
                    float d = scrollView.getScrollX() / (taille / 2);
                    changeImage(d);
                    return true;
                }

                return false;
            }
        });
    }

    private Method isOverScrollModeSupported(View view) {
        try {
            return view.getClass().getMethod("setOverScrollMode", Integer.TYPE);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * GÃ¨re le dÃ©placement du scroll vers la
     * position finale a atteindre. Cette position est
     * forcÃ©ment borner 'avant' ou 'arriÃ¨re'
     *
     * @param d La position d'arret du doigt sur le scrollview
     */
    protected void changeImage(float d) {

        // The snap point is d 0.5, which is a quarter of taille.
        float result = 0;
        if (d < 0.5) {
            scrollView.smoothScrollTo(0, 0);
            result = 0;
        } else {
            result = 1;
            scrollView.smoothScrollTo((int) taille, 0);
        }

        // Position 0 means checked when yesFirst is set and unchecked otherwise; position taille
        // means the reverse. The listener runs before isChecked is updated, and only when the
        // value flips.
        if (result == 0) {
            if (yesFirst) {
                if (!isChecked && listener != null) {
                    listener.onCheckedChanged(true);
                }
                isChecked = true;
            } else {
                if (isChecked && listener != null) {
                    listener.onCheckedChanged(false);
                }
                isChecked = false;

            }
        } else {
            if (yesFirst) {
                if (isChecked && listener != null) {
                    listener.onCheckedChanged(false);
                }
                isChecked = false;
            } else {
                if (!isChecked && listener != null) {
                    listener.onCheckedChanged(true);
                }
                isChecked = true;
            }
        }
    }


    public boolean isChecked() {
        return isChecked;
    }


    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Both conditions describe the switch resting at position 0, so a tap moves it to the
            // other end and toggles the state.
            if (yesFirst && isChecked || !yesFirst && !isChecked)
                changeImage(1);
            else
                changeImage(0);
            return true;
        }

    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(boolean checked);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // Posting delays the initial scroll until the scroll view can scroll; isChecked is set
        // directly, so the listener is not called.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                int position;
                if (yesFirst) {
                    position = askChecked ? 0 : (int) taille;
                } else {
                    position = askChecked ? (int) taille : 0;
                }

                scrollView.scrollTo(position, 0);

                isChecked = askChecked;

                inflateFinished = true;

            }
        });

    }

    public void setChecked(boolean check) {
        if (!inflateFinished) {
            askChecked = check;
        } else {
            // isChecked is updated before changeImage runs, so the snap finds no change and a
            // programmatic change never notifies the listener.
            isChecked = check;

            if (check && !yesFirst || !check && yesFirst) {
                scrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        changeImage(1);
                    }
                });
            } else {
                scrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        changeImage(0);
                    }
                });
            }
        }
    }


    /**
     * SpÃ©cialiser la classe HorizontalScrollView afin
     * d'avoir une partie transparente.
     */
    public class CustomHorizontalScrollView extends HorizontalScrollView {


        public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Alpha falls linearly with the offset. Example: taille 100 gives alpha 1 at scrollX 0
            // and 0 at scrollX 50. A zero-duration animation with fill-after holds that alpha on
            // the front image.
            float f = 1 - scrollView.getScrollX() / (taille / 2);
            AlphaAnimation alpha = new AlphaAnimation(f, f);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillEnabled(true);
            alpha.setFillAfter(true);
            view.startAnimation(alpha);
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }
}
