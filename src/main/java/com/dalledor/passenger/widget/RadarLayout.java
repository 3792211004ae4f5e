/*
 * Draws pulsing rings behind its children. start builds an endless 0-to-1 ValueAnimator, and each
 * update stores progress and invalidates. onDraw turns that progress into count circles at evenly
 * spaced phases, each larger and fainter as its phase grows. Nothing is drawn until start has run.
 * Detaching from the window cancels and drops the animator, so start must be called again after
 * reattaching.
 */
package com.dalledor.passenger.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * 雷达扩散动画：count 个圆环从中心向外扩散并逐渐变淡，循环播放，画在子 View 之下。
 * setColor / setCount 设置后调用 start 开始，离开窗口时停止。
 * Written in Java so Kotlin callers can use both setCount(3) and the count property.
 */
public class RadarLayout extends FrameLayout {

    /** 一个圆环从中心扩散到边缘的时长 */
    private static final long DURATION = 3000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLUE;
    private int count = 3;
    /** 0..1，动画进度 */
    private float progress = 0f;
    private ValueAnimator animator;

    public RadarLayout(Context context) {
        super(context);
        init();
    }

    public RadarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A layout draws nothing by itself unless told to.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /** 同时扩散的圆环个数，小于 1 时按 1 处理 */
    public void setCount(int count) {
        this.count = Math.max(1, count);
        invalidate();
    }

    public int getCount() {
        return count;
    }

    /** 开始（或重新开始）扩散动画 */
    public void start() {
        // Cancelling the old animator first stops two animators from updating progress at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        // Restart mode makes progress jump from 1 back to 0 each 3-second cycle; the modulo in
        // onDraw draws 1 and 0 as the same frame, so the jump is not seen.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null animator means start has not run or the view was detached, so only the children
        // are drawn.
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest ring touches the nearer pair of edges; a zero-sized view draws no rings.
        float maxRadius = Math.min(cx, cy);
        if (maxRadius <= 0) {
            return;
        }
        int baseAlpha = Color.alpha(color);
        // The rings are spread evenly over one cycle; each grows from the centre and fades out.
        for (int i = 0; i < count; i++) {
            // Example with count 3 and progress 0.5: the phases are 0.5, 0.833 and 0.167, so three
            // rings of different sizes are on screen at once.
            float fraction = (progress + (float) i / count) % 1f;
            paint.setColor(color);
            // setColor comes first because it also resets the alpha. The alpha then falls linearly
            // from 60% of the colour's own alpha at the centre to 0 at the edge, e.g. an opaque
            // colour (255) at phase 0.5 gives 76.
            paint.setAlpha((int) (baseAlpha * (1f - fraction) * 0.6f));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
    }
}
