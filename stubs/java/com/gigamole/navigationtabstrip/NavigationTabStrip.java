package com.gigamole.navigationtabstrip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the NavigationTabStrip library (not served by any registry): the titles side by
 * side, the active one marked by a strip under it. A touch or setTabIndex selects a tab; the strip
 * then slides to it and the listener hears of the start and the end of that move.
 */
public class NavigationTabStrip extends View {
    /** The one strip type and gravity this stand-in draws: a line at the bottom. */
    public enum StripType { LINE }

    public enum StripGravity { BOTTOM }

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] titles = {};
    private int index;
    private float stripPosition;
    private float stripWeight;
    private float stripFactor = 1;
    private float cornersRadius;
    private int animationDuration;
    private int activeColor;
    private int inactiveColor;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnTabStripSelectedIndexListener onTabStripSelectedIndexListener;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        invalidate();
    }

    /** Selects the tab; force puts the strip there at once, else it slides over the animation's duration. */
    public void setTabIndex(final int index, boolean force) {
        if (index == this.index && !force) {
            return;
        }
        final OnTabStripSelectedIndexListener listener = onTabStripSelectedIndexListener;
        final ViewPager.OnPageChangeListener pageListener = onPageChangeListener;
        this.index = index;
        if (listener != null) {
            listener.onStartTabSelected(titles[index], index);
        }
        ValueAnimator slide = ValueAnimator.ofFloat(stripPosition, index).setDuration(force ? 0 : animationDuration);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                stripPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEndTabSelected(titles[index], index);
                }
                if (pageListener != null) {
                    pageListener.onPageSelected(index);
                }
            }
        });
        slide.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0) {
            int touched = (int) (event.getX() / getWidth() * titles.length);
            setTabIndex(Math.max(0, Math.min(titles.length - 1, touched)), false);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / titles.length;
        Paint.FontMetrics metrics = titlePaint.getFontMetrics();
        float baseline = (getHeight() - stripWeight - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == index ? activeColor : inactiveColor);
            canvas.drawText(titles[i], (i + 0.5f) * tabWidth, baseline, titlePaint);
        }
        float stripWidth = tabWidth / stripFactor;
        float left = (stripPosition + 0.5f) * tabWidth - stripWidth / 2;
        canvas.drawRoundRect(left, getHeight() - stripWeight, left + stripWidth, getHeight(), cornersRadius, cornersRadius, stripPaint);
    }

    public void setTitleSize(float titleSize) {
        titlePaint.setTextSize(titleSize);
        invalidate();
    }

    public void setStripColor(int stripColor) {
        stripPaint.setColor(stripColor);
        invalidate();
    }

    public void setStripWeight(float stripWeight) {
        this.stripWeight = stripWeight;
        invalidate();
    }

    /** The strip is the tab's width divided by this factor. */
    public void setStripFactor(float stripFactor) {
        this.stripFactor = stripFactor;
        invalidate();
    }

    /**
     * Empty body: this stub always draws a line, while the library's setter stores the type, which
     * also offers a point shape.
     */
    public void setStripType(StripType stripType) {
    }

    /**
     * Empty body: the strip is always drawn at the bottom, while the library can also place it at
     * the top.
     */
    public void setStripGravity(StripGravity stripGravity) {
    }

    public void setTypeface(String assetPath) {
        titlePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
        invalidate();
    }

    public void setCornersRadius(float cornersRadius) {
        this.cornersRadius = cornersRadius;
        invalidate();
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        invalidate();
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener onTabStripSelectedIndexListener) {
        this.onTabStripSelectedIndexListener = onTabStripSelectedIndexListener;
    }
}
