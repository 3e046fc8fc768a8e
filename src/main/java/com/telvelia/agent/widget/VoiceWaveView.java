/*
 * Draws 24 rounded vertical bars centred in the view, under a left-to-right green gradient, that
 * rise and fall with voice volume. Each Bar holds a current height, a target height, a speed and
 * its starting idle height. Two sources write targets: a forever-reversing ValueAnimator while the
 * volume is at or below MIN_VOLUME, and updateVolume's loud branch above it. onDraw steps each
 * height toward its target on every frame. Only in the loud state does it schedule the next frame
 * itself; when idle, the animator's invalidate calls drive the redraws.
 */
package com.telvelia.agent.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.telvelia.agent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoiceWaveView extends View {
    private static final int BAR_COUNT = 24;

    // 静音声量阈值
    private static final int MIN_VOLUME = 5;
    // 最大声量值
    private static final int MAX_VOLUME = 30;
    private              int currentVolume = 0;

    private Paint           barPaint;
    private List<Bar>       bars;
    private LinearGradient  gradient;
    private ValueAnimator   idleAnimator;
    private Random          random;

    public VoiceWaveView(Context context) {
        super(context);
        init();
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setAlpha(230);
        barPaint.setStyle(Paint.Style.FILL);

        random = new Random();
        bars = new ArrayList<>(BAR_COUNT);

        // 初始化条形高度，中间较高、两端较低并带随机偏移
        for (int i = 0; i < BAR_COUNT; i++) {
            // 基础高度在中间较高，两端较低
            float baseHeight = 10f + 8f * (1f - Math.abs(i / (float) BAR_COUNT - 0.5f) * 2);
            // Starting heights peak in the middle: bar 12 gets 10 + 8 × (1 − |12/24 − 0.5| × 2) =
            // 18, and bar 0 gets 10 + 8 × 0 = 10, each plus a random 0 to 4. Speed falls in 0.8 to
            // 1.2 and scales the pixels a bar moves per frame.
            float randomFactor = random.nextFloat() * 4f;
            float height = baseHeight + randomFactor;
            float speed = 0.8f + random.nextFloat() * 0.4f;
            bars.add(new Bar(height, speed));
        }

        startIdleAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient depends on the width, so it is rebuilt on every size change; before the
        // first layout the paint has no shader.
        super.onSizeChanged(w, h, oldw, oldh);
        // 水平渐变色
        gradient = new LinearGradient(
                0, 0, w, 0,
                new int[]{
                        ContextCompat.getColor(getContext(), R.color.green_9ff93a),
                        ContextCompat.getColor(getContext(), R.color.green_20cfd0)
                },
                null,
                Shader.TileMode.CLAMP
        );
        barPaint.setShader(gradient);
    }

    private void startIdleAnimation() {
        if (idleAnimator != null && idleAnimator.isRunning()) {
            idleAnimator.cancel();
        }

        // The value runs from 0 to 1 over 800 ms and back, without end, so the idle wave rises and
        // falls until updateVolume or detachment cancels it.
        idleAnimator = ValueAnimator.ofFloat(0f, 1f);
        idleAnimator.setDuration(800);
        idleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        idleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        idleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        idleAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            for (int i = 0; i < bars.size(); i++) {
                Bar bar = bars.get(i);
                // 静音状态下的轻微波动
                float baseHeight = 1f - Math.abs(i / (float) bars.size() - 0.5f) * 2;
                float timeVariation = random.nextFloat() * 0.4f + 0.8f;
                float amplitude = 0.3f + baseHeight * 0.3f; // 静音时振幅较小
                // Idle targets swing around idleHeight. The centre bar has amplitude 0.6, so with
                // idleHeight 18 and timeVariation 1 its target runs from 18 × 0.7 = 12.6 at value
                // 0 to 18 × 1.3 = 23.4 at value 1. Edge bars use amplitude 0.3 for a smaller
                // swing.
                bar.targetHeight = bar.idleHeight * (1f - amplitude / 2 + amplitude * value * timeVariation);
            }
            invalidate();
        });

        idleAnimator.start();
    }

    public void updateVolume(int volume) {
        // 确保音量在有效范围内
        currentVolume = Math.min(Math.max(0, volume), MAX_VOLUME);

        // Going above MIN_VOLUME cancels the idle animator so it cannot overwrite the volume
        // targets. Falling to MIN_VOLUME or below restarts the animator and returns, leaving
        // targets to it. If the animator is already running at low volume, neither branch fires
        // and only a redraw is asked for.
        if (currentVolume > MIN_VOLUME && idleAnimator != null && idleAnimator.isRunning()) {
            idleAnimator.cancel();
        } else if (currentVolume <= MIN_VOLUME && (idleAnimator == null || !idleAnimator.isRunning())) {
            startIdleAnimation();
            return;
        }

        if (currentVolume > MIN_VOLUME) {
            // Targets scale with the view height, so at height 0 every bar drops to its floor of
            // 0.7 × idleHeight.
            float maxHeight = getHeight() * 0.7f;

            // Example, volume 15 in a 200 px view: maxHeight is 140, normalizedVolume 0.5,
            // volumeBasedHeight 70. The centre bar has positionFactor 1 and no random term, so
            // normalized and adjustFactor are 1 and its target is 70 × (0.7 to 1.3) = 49 to 91.
            // Bar 0 has positionFactor 0, so dynamicFactor stays between 0.1 and 0.2 and its
            // target lands between about 18 and 30.
            for (int i = 0; i < bars.size(); i++) {
                Bar bar = bars.get(i);
                // 归一化到[0,1]区间的音量值
                float normalizedVolume = currentVolume / (float) MAX_VOLUME;

                // 基础波形 - 中间高两边低
                float positionFactor = 1.0f - Math.abs(i / (float) bars.size() - 0.5f) * 2;

                // 添加自然变化和动态范围
                float dynamicFactor = positionFactor;

                // 随机波动因子 - 模拟人声的不规则性
                float randomVaritaion = (random.nextFloat() * 0.4f - 0.2f) * (1.0f - positionFactor);

                // 叠加随机波动
                dynamicFactor = Math.max(0.1f, Math.min(1.0f, dynamicFactor + randomVaritaion));

                // 根据音量调整高度 - 音量越大，差异越明显
                float normalized = (float) (dynamicFactor > 0.5f ?
                        Math.pow(dynamicFactor, 1.2) :
                        Math.pow(dynamicFactor, 1.5));

                // 基于音量的高度计算
                float volumeBasedHeight = normalizedVolume * maxHeight;

                // 调整系数 - 使高度变化更自然
                float adjustFactor = 0.3f + normalized * 0.7f;

                // 根据音量调整随机波动强度
                float randomStrength = normalized > 0.7f ?
                        random.nextFloat() * 0.6f + 0.7f :
                        random.nextFloat() * 0.4f + 0.8f;

                // 最终目标高度
                bar.targetHeight = volumeBasedHeight * adjustFactor * randomStrength;

                // 设置最小高度
                bar.targetHeight = Math.max(bar.idleHeight * 0.7f, bar.targetHeight);
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bars == null || bars.isEmpty()) {
            return;
        }

        final int width = getWidth();
        final float centerY = getHeight() / 2f;

        // 条形宽度与间距
        final float barWidth = width / (float) (BAR_COUNT * 2);
        // barWidth is width / 48 and each gap is 0.8 of it, so 24 bars span 42.4 bar widths and
        // startX centres them. At width 480 the bars are 10 px with 8 px gaps, 424 px in all,
        // starting at 28.
        final float barSpace = barWidth * 0.8f;
        final float totalBarWidth = bars.size() * barWidth + (bars.size() - 1) * barSpace;
        final float startX = (width - totalBarWidth) / 2;

        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);

            // 平滑过渡到目标高度
            if (bar.height != bar.targetHeight) {
                // Heights ease toward their targets instead of jumping: up by speed × 3 px or down
                // by speed × 5 px per frame, clamped so they never pass the target.
                if (bar.height < bar.targetHeight) {
                    // 上升
                    bar.height += bar.speed * 3f;
                    if (bar.height > bar.targetHeight) bar.height = bar.targetHeight;
                } else {
                    // 下降 - 比上升更快
                    bar.height -= bar.speed * 5f;
                    if (bar.height < bar.targetHeight) bar.height = bar.targetHeight;
                }
            }

            float x = startX + i * (barWidth + barSpace);
            float halfHeight = bar.height / 2;

            // 透明度从中心向边缘递减
            float alphaFactor = 1.0f - 0.3f * Math.abs(i - bars.size() / 2f) / (bars.size() / 2f);
            // Opacity falls from 230 at bar 12 to 230 × 0.7 = 161 at bar 0 and about 166 at bar
            // 23, replacing the alpha set in init.
            int alpha = (int) (230 * alphaFactor);
            barPaint.setAlpha(alpha);

            // 圆角矩形
            RectF rect = new RectF(x, centerY - halfHeight, x + barWidth, centerY + halfHeight);
            // Each bar is centred on centerY, reaching halfHeight up and down, with corners
            // rounded at a third of the bar width.
            canvas.drawRoundRect(rect, barWidth / 3, barWidth / 3, barPaint);
        }

        // 只有在有声音时才持续动画
        if (currentVolume > MIN_VOLUME) {
            // In the loud state, scheduling the next frame here keeps the easing going between
            // volume updates; at low volume the idle animator supplies the frames.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the animator is cancelled and set to null; a later updateVolume at or below
        // MIN_VOLUME sees null and starts a new one.
        if (idleAnimator != null) {
            idleAnimator.cancel();
            idleAnimator = null;
        }
    }

    private static class Bar {
        float height;
        float targetHeight;
        float speed;
        float idleHeight;

        Bar(float height, float speed) {
            this.height = height;
            this.targetHeight = height;
            this.idleHeight = height;
            this.speed = speed;
        }
    }
}
