/*
 * Draws a round robot avatar: a soft glow disc, a gradient-filled head and two white capsule eyes.
 * The eyes blink, shift as the head turns left and right, and the whole avatar pulses when tapped.
 * onSizeChanged computes the base rectangles and shaders once per size. onDraw reads the animated
 * fields eyeOpenRatio, headTurnAngle and scaleRatio, which ValueAnimators update before calling
 * invalidate. init posts self-rescheduling runnables for blinking and turning, and each tick
 * checks the isBlinking, isTurning and isClickAnimationRunning flags, so a tap pauses new blinks
 * and turns until the pulse finishes. The head moves through a small state machine held in
 * currentDirection and targetDirection.
 */
package com.telvelia.agent.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;

import com.telvelia.agent.R;

import java.util.Random;

/**
 * 圆形机器人头像自定义View
 * 绿色圆形机器人头像，带有白色眼睛
 * 支持呼吸灯光晕、眨眼动画、头部左右转动效果和点击交互动画
 */
public class RoundRobotAvatarView extends View {

    // 机器人形象比例常量
    private static final float HEAD_SIZE_RATIO = 0.75f;      // 机器人头部大小（占控件大小的比例）
    /**
     * The glow is larger than the head (0.95 against 0.75), so a ring of it shows around the head;
     * in a 200 px view the head is 150 px across and the glow 190 px.
     */
    private static final float GLOW_SIZE_RATIO = 0.95f;      // 呼吸灯大小（占控件大小的比例）
    /**
     * The eye ratios apply to the head diameter, not the view; with a 150 px head each eye is 22.5
     * px wide and 45 px tall, with a 27 px gap, centred 18 px above the view centre.
     */
    private static final float EYE_WIDTH_RATIO = 0.15f;      // 眼睛宽度比例
    private static final float EYE_HEIGHT_RATIO = 0.30f;     // 眼睛高度比例
    private static final float EYE_SPACING_RATIO = 0.18f;    // 眼睛间距比例
    private static final float EYE_VERTICAL_OFFSET = -0.12f;  // 眼睛垂直偏移（负值向上，正值向下）

    // 颜色常量
    private int HEAD_CENTER_COLOR;     // 头部中心颜色
    /**
     * These colours are instance fields loaded from resources in initColors, and initPaints reads
     * GLOW_COLOR and EYE_COLOR, so colours must load first.
     */
    private int HEAD_EDGE_COLOR;       // 头部边缘颜色
    private int HEAD_BORDER_COLOR;     // 头部描边颜色
    private int GLOW_COLOR;            // 呼吸灯颜色
    private int EYE_COLOR;             // 眼睛颜色

    // 画笔
    private Paint headPaint;
    /**
     * headPaint and glowPaint get radial shaders in updateGradients; until the first size change
     * they only have a fill style.
     */
    private Paint glowPaint;
    private Paint eyePaint;

    // 绘制区域
    private RectF headRect;
    /**
     * These hold the unanimated geometry; drawEyes builds new rectangles from them each frame and
     * never changes them, so the base layout changes only in onSizeChanged.
     */
    private RectF glowRect;
    private RectF leftEyeRect;
    private RectF rightEyeRect;

    // 动画相关
    private float eyeOpenRatio = 1.0f; // 眼睛开合比例(1.0为全开，0.0为闭合)
    /**
     * Runs from -40 (left) to +40 (right); drawEyes divides it by 40 to get a factor from -1 to 1.
     */
    private float headTurnAngle = 0f; // 头部转动角度（模拟转头）
    private ValueAnimator blinkAnimator; // 眨眼动画
    private ValueAnimator headTurnAnimator; // 头部转动动画
    private ValueAnimator scaleAnimator; // 点击缩放动画
    private Random random; // 随机数生成器

    // 缩放相关
    private float scaleRatio = 1.0f; // 当前缩放比例
    /**
     * Each flag is set when its animation starts and cleared in its end listener; the periodic
     * runnables read isBlinking and isTurning to skip a tick rather than stack animations.
     */
    private boolean isBlinking = false; // 是否正在眨眼
    private boolean isTurning = false; // 是否正在转头
    private boolean isScaling = false; // 是否正在缩放

    // 点击动画时间控制标志
    private boolean isClickAnimationRunning = false; // 点击动画是否正在运行

    /**
     * The head positions used by the turn state machine in performHeadTurn.
     */
    private enum HeadDirection {
        CENTER, LEFT, RIGHT
    }

    /**
     * currentDirection is where the running or finished turn leaves the head; targetDirection is
     * the side to turn to next when leaving the centre, or CENTER when the next step is the
     * return.
     */
    private HeadDirection currentDirection = HeadDirection.CENTER;
    private HeadDirection targetDirection = HeadDirection.CENTER;

    /**
     * Every constructor ends in init, so the animation timers start as soon as the view is
     * created, before it is attached or measured.
     */
    public RoundRobotAvatarView(Context context) {
        super(context);
        init();
    }

    public RoundRobotAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRobotAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化视图
     */
    private void init() {
        // Colours must load before paints, and the rectangles must exist before onSizeChanged
        // fills them.
        initColors();
        initPaints();
        initRects();
        // The shared Random picks the first turn side here and later the blink counts, timer
        // delays and post-tap sides.
        random = new Random();
        // 初始化目标方向
        targetDirection = random.nextBoolean() ? HeadDirection.LEFT : HeadDirection.RIGHT;
        // 启动眨眼动画
        startBlinkingAnimation();
        // 启动头部转动动画
        startHeadTurnAnimation();
    }

    /**
     * 初始化颜色
     */
    private void initColors() {
        // 头部中心颜色
        HEAD_CENTER_COLOR = ContextCompat.getColor(getContext(), R.color.green_0f9f63);
        // 头部边缘颜色
        HEAD_EDGE_COLOR = ContextCompat.getColor(getContext(), R.color.ego_app_green);
        // 头部描边颜色
        HEAD_BORDER_COLOR = ContextCompat.getColor(getContext(), R.color.alpha_green_700f9f63);
        // 呼吸灯颜色（带透明度）
        GLOW_COLOR = ContextCompat.getColor(getContext(), R.color.alpha_green_e02cd980);
        // 眼睛颜色（白色）
        EYE_COLOR = ContextCompat.getColor(getContext(), R.color.white_real);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // 头部画笔
        headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fill colour comes from the shader set in updateGradients, so no colour is set here.
        headPaint.setStyle(Paint.Style.FILL);
        
        // 呼吸灯画笔
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setColor(GLOW_COLOR);
        
        // 眼睛画笔
        eyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eyePaint.setStyle(Paint.Style.FILL);
        eyePaint.setColor(EYE_COLOR);
    }

    /**
     * 初始化绘制区域
     */
    private void initRects() {
        // All four start empty and are filled in onSizeChanged.
        headRect = new RectF();
        glowRect = new RectF();
        leftEyeRect = new RectF();
        rightEyeRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Using the smaller side keeps the avatar circular and centred in a non-square view; a
        // 300×200 view gives size 200 centred at (150, 100).
        float centerX = w / 2f;
        float centerY = h / 2f;
        float size = Math.min(w, h);
        
        // 计算头部大小
        float headSize = size * HEAD_SIZE_RATIO;
        // With size 200 the head radius is 75.
        float headRadius = headSize / 2f;
        
        // 头部绘制区域
        headRect.set(centerX - headRadius, centerY - headRadius, 
                     centerX + headRadius, centerY + headRadius);
        
        // 呼吸灯区域（比头部大一些）
        float glowSize = size * GLOW_SIZE_RATIO;
        // With size 200 the glow radius is 95.
        float glowRadius = glowSize / 2f;
        glowRect.set(centerX - glowRadius, centerY - glowRadius,
                     centerX + glowRadius, centerY + glowRadius);
        
        // 眼睛绘制区域
        setupEyeRects(centerX, centerY, headRadius);
        
        // 更新渐变
        updateGradients(centerX, centerY, headRadius, glowRadius);
    }

    /**
     * 设置眼睛绘制区域
     */
    private void setupEyeRects(float centerX, float centerY, float headRadius) {
        // Eye sizes derive from the head diameter, so they scale with the head, not with the
        // view's free space.
        float headSize = headRadius * 2;
        
        // 眼睛尺寸
        float eyeWidth = headSize * EYE_WIDTH_RATIO;
        float eyeHeight = headSize * EYE_HEIGHT_RATIO;
        // The two eyes sit symmetrically about centerX: with a 150 px head the left eye spans from
        // centerX-36 to centerX-13.5 and the right from centerX+13.5 to centerX+36.
        float eyeSpacing = headSize * EYE_SPACING_RATIO;
        
        // 眼睛垂直位置（向上或向下偏移）
        float eyeY = centerY + headSize * EYE_VERTICAL_OFFSET;
        
        // 左眼
        leftEyeRect.set(centerX - eyeSpacing / 2 - eyeWidth, eyeY - eyeHeight / 2,
                        centerX - eyeSpacing / 2, eyeY + eyeHeight / 2);
        
        // 右眼
        rightEyeRect.set(centerX + eyeSpacing / 2, eyeY - eyeHeight / 2,
                         centerX + eyeSpacing / 2 + eyeWidth, eyeY + eyeHeight / 2);
    }

    /**
     * 更新渐变效果
     */
    private void updateGradients(float centerX, float centerY, float headRadius, float glowRadius) {
        // 头部径向渐变（从中心颜色到边缘颜色）
        RadialGradient headGradient = new RadialGradient(
            centerX, centerY, headRadius,
            new int[]{HEAD_CENTER_COLOR, HEAD_EDGE_COLOR, HEAD_BORDER_COLOR},
            new float[]{0.25f, 0.96f, 1.0f},
            Shader.TileMode.CLAMP
        );
        // The stops keep the centre colour out to 25% of the radius, blend to the edge colour by
        // 96%, then into the border colour; with radius 75 the border band is the outer 3 px.
        headPaint.setShader(headGradient);
        
        // 呼吸灯径向渐变（从中心到边缘透明）
        RadialGradient glowGradient = new RadialGradient(
            centerX, centerY, glowRadius,
            new int[]{GLOW_COLOR, Color.TRANSPARENT},
            new float[]{0.35f, 1.0f},
            Shader.TileMode.CLAMP
        );
        // The glow keeps GLOW_COLOR out to 35% of its radius and fades to transparent at the edge;
        // the head covers about 79% of the glow radius (0.75/0.95), so only the fading outer band
        // shows.
        glowPaint.setShader(glowGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 应用缩放动画效果
        canvas.save();
        // Scaling about the view centre makes the tap pulse grow in place; the matching restore
        // keeps the scale from affecting later drawing.
        canvas.scale(scaleRatio, scaleRatio, getWidth() / 2f, getHeight() / 2f);
        
        // 绘制呼吸灯
        canvas.drawOval(glowRect, glowPaint);
        
        // 绘制机器人头部
        drawHead(canvas);
        
        // 绘制眼睛
        drawEyes(canvas);
        
        canvas.restore();
    }

    /**
     * 绘制机器人头部
     */
    private void drawHead(Canvas canvas) {
        // 绘制头部主体（静态，不摇摆）
        canvas.drawOval(headRect, headPaint);
    }

    /**
     * 绘制眼睛（带有转头时3D效果和透视变形）
     */
    private void drawEyes(Canvas canvas) {
        // 只有在眼睛睁开状态下才绘制
        if (eyeOpenRatio > 0.0f) {
            // 计算转头方向系数 (-1 ~ 1)
            float turnFactor = headTurnAngle / 40f; // 40f是最大角度
            // turnFactor runs from -1 at full left to 1 at full right; at angle 20 it is 0.5.
            float absTurnFactor = Math.abs(turnFactor);
            
            // 根据转头方向计算眼睛的大小变化
            // 当向一侧转头时，两眼都缩小，该侧的眼睛缩小得更多
            float leftEyeScale = 1.0f;
            float rightEyeScale = 1.0f;
            
            // The turned-toward eye shrinks more: at turnFactor -0.5 the left eye scales to 0.925
            // and the right to 0.95; at 0 the else branch gives both 1.0.
            if (turnFactor < 0) { // 向左转，左眼缩小更多
                leftEyeScale = 1.0f - 0.15f * absTurnFactor; // 左眼最多缩小15%
                rightEyeScale = 1.0f - 0.1f * absTurnFactor; // 右眼最多缩小10%
            } else { // 向右转，右眼缩小更多
                leftEyeScale = 1.0f - 0.1f * absTurnFactor; // 左眼最多缩小10%
                rightEyeScale = 1.0f - 0.15f * absTurnFactor; // 右眼最多缩小15%
            }
            
            // 根据转头方向调整两眼的X坐标
            float leftEyeOffsetX = 0;
            float rightEyeOffsetX = 0;
            
            // X坐标调整：头部转动时，两眼应同时向转动方向偏移
            float moveFactor = 1.8f; // 移动因子
            
            // 当向左转动时，两眼都向左移动；向右转动时，两眼都向右移动
            leftEyeOffsetX += turnFactor * leftEyeRect.width() * moveFactor;
            // Both offsets use the left eye's width, so both eyes move by the same amount; with a
            // 22.5 px eye at full right turn they shift 22.5 × 1.8 = 40.5 px right.
            rightEyeOffsetX += turnFactor * leftEyeRect.width() * moveFactor;
            
            // Y坐标上移量
            float verticalAdjust = absTurnFactor * leftEyeRect.height() * 0.12f;
            
            // 计算眼睛倾斜的角度（用于3D透视效果）
            float leftEyeTiltX = 0;
            float rightEyeTiltX = 0;
            
            // 计算X方向的倾斜（透视效果）
            float tiltMax = leftEyeRect.width() * 0.3f; // 最大倾斜量
            
            // X方向的倾斜
            leftEyeTiltX = turnFactor * tiltMax;
            // Both eyes get the same slant, up to 30% of the eye width, so 6.75 px for a 22.5 px
            // eye at full turn.
            rightEyeTiltX = turnFactor * tiltMax;
            
            // 计算眼睛中心点，以中心点为基准进行变换
            float centerX = getWidth() / 2f;
            // Half the distance between the base eye centres; the spacing computed from it narrows
            // by up to 30%, so 49.5 px between centres becomes 34.65 px at full turn, mimicking a
            // face seen at an angle.
            float halfDistance = (rightEyeRect.centerX() - leftEyeRect.centerX()) / 2f;
            
            // 重新计算眼睛之间的距离，根据转头方向缩小
            float eyeSpacing = halfDistance * (2f * (1f - absTurnFactor * 0.3f)); // 随转头增大而减小
            
            // 绘制左眼（应用缩放和偏移效果）
            float effectiveLeftHeight = leftEyeRect.height() * eyeOpenRatio * leftEyeScale;
            // Only the height is multiplied by eyeOpenRatio, so a blink flattens the eye without
            // narrowing it.
            float effectiveLeftWidth = leftEyeRect.width() * leftEyeScale;
            
            // 计算新的眼睛位置 - 实现视差效果
            float leftEyeX = centerX - eyeSpacing/2;
            
            // 绘制左眼
            canvas.save();
            
            // 添加倾斜透视效果
            RectF effectedLeftEye = new RectF(
                leftEyeX - effectiveLeftWidth/2 + leftEyeOffsetX,
                leftEyeRect.centerY() - effectiveLeftHeight/2 - verticalAdjust,
                leftEyeX + effectiveLeftWidth/2 + leftEyeOffsetX,
                leftEyeRect.centerY() + effectiveLeftHeight/2 - verticalAdjust
            );
            
            // 创建倾斜矩阵（实现透视效果）
            canvas.save();
            Matrix perspectiveMatrix = new Matrix();
            // The skew pivots on the eye's bottom centre, so the bottom edge stays fixed and the
            // top edge shifts by the tilt against the turn direction; 6.75 px of tilt on a 45 px
            // eye gives kx = 0.15.
            perspectiveMatrix.setSkew(leftEyeTiltX / effectedLeftEye.height(), 0, effectedLeftEye.centerX(), effectedLeftEye.bottom);
            canvas.concat(perspectiveMatrix);
            
            // 绘制眼睛（圆角矩形）
            float cornerRadius = effectedLeftEye.width() / 2;
            // A corner radius of half the width rounds the short ends fully, giving a capsule
            // shape.
            canvas.drawRoundRect(effectedLeftEye, cornerRadius, cornerRadius, eyePaint);
            // Restoring here drops the left eye's skew so the right eye gets only its own.
            canvas.restore();
            
            // 绘制右眼（应用缩放和偏移效果）
            float effectiveRightHeight = rightEyeRect.height() * eyeOpenRatio * rightEyeScale;
            float effectiveRightWidth = rightEyeRect.width() * rightEyeScale;
            
            // 计算新的眼睛位置
            float rightEyeX = centerX + eyeSpacing/2;
            
            // 添加倾斜透视效果
            RectF effectedRightEye = new RectF(
                rightEyeX - effectiveRightWidth/2 + rightEyeOffsetX,
                rightEyeRect.centerY() - effectiveRightHeight/2 - verticalAdjust,
                rightEyeX + effectiveRightWidth/2 + rightEyeOffsetX,
                rightEyeRect.centerY() + effectiveRightHeight/2 - verticalAdjust
            );
            
            // 增加倾斜度
            canvas.save();
            Matrix rightPerspectiveMatrix = new Matrix();
            // The same bottom-anchored skew as the left eye, built from the right eye's own
            // rectangle.
            rightPerspectiveMatrix.setSkew(rightEyeTiltX / effectedRightEye.height(), 0, effectedRightEye.centerX(), effectedRightEye.bottom);
            canvas.concat(rightPerspectiveMatrix);
            
            // 绘制眼睛
            float rightCornerRadius = effectedRightEye.width() / 2;
            canvas.drawRoundRect(effectedRightEye, rightCornerRadius, rightCornerRadius, eyePaint);
            canvas.restore();
            
            // Pairs with the save taken before the left eye's rectangle was built, returning the
            // canvas to the state onDraw left it in.
            canvas.restore();
        }
    }

    /**
     * 启动定时眨眼动画
     */
    private void startBlinkingAnimation() {
        // 第一次眨眼安排在短暂延迟后（200ms延时）
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The opening double blink runs 200 ms after construction, apart from the periodic
                // schedule.
                performInitialBlink();  // 第一次眨眼
            }
        }, 200);
        
        // 设置定时器，随机间隔眨眼（间隔3-5秒）
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A busy tick still reschedules below, so the timer keeps running and only that
                // blink is skipped.
                if (!isBlinking && !isClickAnimationRunning) {
                    performBlink();
                }
                
                // 随机间隔3-5秒后再次眨眼
                long randomDelay = 3000 + random.nextInt(2000);
                // nextInt(2000) yields 0 to 1999, so ticks come 3000 to 4999 ms apart.
                postDelayed(this, randomDelay);
            }
        }, 4000); // 第一个随机眨眼在4秒后开始
    }
    
    /**
     * 执行第一次眨眼动画
     * 固定为连续眨眼两次
     */
    private void performInitialBlink() {
        // 防止重复创建动画
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            return;
        }
        
        isBlinking = true;
        
        // 创建眨眼动画
        blinkAnimator = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
        // 1 → 0 → 1 over 250 ms, so the eye is fully shut near the 125 ms mark.
        blinkAnimator.setDuration(250);
        blinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        blinkAnimator.addUpdateListener(animation -> {
            // Each frame stores the openness and asks for a redraw; onDraw reads the value in
            // drawEyes.
            eyeOpenRatio = (float) animation.getAnimatedValue();
            invalidate();
        });
        
        blinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 执行第二次眨眼（快速连续眨眼两次后结束）
                postDelayed(() -> {
                    // The second blink is a local animator started 200 ms after the first ends, so
                    // the full double blink takes about 700 ms.
                    ValueAnimator secondBlink = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
                    secondBlink.setDuration(250);
                    secondBlink.setInterpolator(new AccelerateDecelerateInterpolator());
                    secondBlink.addUpdateListener(secondAnimation -> {
                        eyeOpenRatio = (float) secondAnimation.getAnimatedValue();
                        invalidate();
                    });
                    
                    secondBlink.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator secondAnimation) {
                            // isBlinking clears only here, after the second blink, so the whole
                            // sequence counts as one blink for the timer.
                            isBlinking = false;
                        }
                    });
                    
                    secondBlink.start();
                }, 200); // 两次眨眼之间停顿200ms
            }
        });
        blinkAnimator.start();
    }

    /**
     * 执行眨眼动画
     * 随机决定眨眼一次或两次
     */
    private void performBlink() {
        // 防止重复创建动画
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            return;
        }
        
        // Set before the animator is built so the flag already covers the whole one- or two-blink
        // sequence.
        isBlinking = true;
        
        // 随机决定眨眼次数 (1或2)
        final int blinkTimes = random.nextBoolean() ? 1 : 2;
        
        // 眨眼动画（0.25秒内完成）
        blinkAnimator = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
        blinkAnimator.setDuration(250);  // 250ms完成整个眨眼动作
        blinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        blinkAnimator.addUpdateListener(animation -> {
            eyeOpenRatio = (float) animation.getAnimatedValue();
            invalidate();
        });
        
        // 如果需要眨两次，则在第一次结束后继续第二次
        if (blinkTimes == 2) {
            // For two blinks the flag stays set through the first blink's end and clears only in
            // the second blink's listener.
            blinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 短暂延迟后进行第二次眨眼
                    postDelayed(() -> {
                        ValueAnimator secondBlink = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
                        secondBlink.setDuration(250);  // 与第一次眨眼相同的时长
                        secondBlink.setInterpolator(new AccelerateDecelerateInterpolator());
                        secondBlink.addUpdateListener(secondAnimation -> {
                            eyeOpenRatio = (float) secondAnimation.getAnimatedValue();
                            invalidate();
                        });
                        
                        secondBlink.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator secondAnimation) {
                                isBlinking = false;
                            }
                        });
                        
                        secondBlink.start();
                    }, 200); // 给第二次眨眼留出200ms再开始
                }
            });
        } else {
            // A single blink clears the flag as soon as its 250 ms animation ends.
            blinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isBlinking = false;
                }
            });
        }
        
        blinkAnimator.start();
    }

    /**
     * 启动头部转动动画 - 每隔一段随机时间执行一次,转动到左右任意1次后头部归中
     */
    private void startHeadTurnAnimation() {
        // 设置定时器，随机间隔转动头部
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped ticks still reschedule, so turning resumes after a tap or an unfinished
                // turn.
                if (!isTurning && !isClickAnimationRunning) {
                    performHeadTurn();
                }
                
                // 随机间隔2-4秒后再次转头
                long randomDelay = 2000 + random.nextInt(2000);
                // The gap between ticks is 3500 to 5499 ms, leaving at least 2000 ms of stillness
                // after each 1500 ms turn.
                postDelayed(this, randomDelay + 1500); // 加上转头动画的1.5秒时间
            }
        }, 1000); // 第一次转头在1秒后开始
    }

    /**
     * 执行头部转动动画 - 头部转动到左右任意1侧停留一段随机时间后回到0度中心
     * 这是一个完整的动画循环：中心-单侧转动-中心-另一侧转动-中心
     */
    private void performHeadTurn() {
        // 防止重复创建动画
        if (headTurnAnimator != null && headTurnAnimator.isRunning()) {
            // The isTurning check in the timer normally prevents this case; this guard also covers
            // a still-running return-to-centre animation.
            return;
        }
        
        isTurning = true;
        
        float targetAngle;
        
        // 根据当前方向设置目标角度
        switch (currentDirection) {
            case CENTER:
                // 从中心可以转向左侧或右侧
                if (targetDirection == HeadDirection.LEFT) {
                    // From the centre the head turns 40 degrees to the side in targetDirection;
                    // negative angles mean left.
                    targetAngle = -40f; // 向左转动40度
                    currentDirection = HeadDirection.LEFT;
                } else {
                    targetAngle = 40f; // 向右转动40度
                    // Any target other than LEFT becomes the current direction with a +40 angle.
                    currentDirection = targetDirection;
                }
                // CENTER as the target marks that the next tick must bring the head back.
                targetDirection = HeadDirection.CENTER; // 先回到中心
                break;
                
            // From a side the head returns to 0 and the other side becomes the next target, so a
            // run starting left goes -40, 0, +40, 0, -40.
            case LEFT:
            case RIGHT:
                // 从侧面回到中心
                targetAngle = 0f;
                // 设置下次目标为另一侧
                targetDirection = currentDirection == HeadDirection.LEFT ? HeadDirection.RIGHT : HeadDirection.LEFT;
                currentDirection = HeadDirection.CENTER;
                break;
                
            default:
                // 默认情况，回到中心
                targetAngle = 0f;
                currentDirection = HeadDirection.CENTER;
                // 随机设置下次的方向
                targetDirection = random.nextBoolean() ? HeadDirection.LEFT : HeadDirection.RIGHT;
                break;
        }
        
        // Starting from the current angle instead of a fixed value avoids a jump if the last
        // animation stopped partway.
        headTurnAnimator = ValueAnimator.ofFloat(headTurnAngle, targetAngle);
        headTurnAnimator.setDuration(1500); // 1.5秒完成转动
        headTurnAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        headTurnAnimator.addUpdateListener(animation -> {
            headTurnAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        
        headTurnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isTurning = false;
            }
        });
        
        headTurnAnimator.start();
    }

    /**
     * 处理触摸事件，实现点击动画
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is consumed; returning true there keeps later events of the same
        // gesture coming to this view, where they go to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 点击时触发放大缩小动画
                performClickAnimation();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 触发点击放大缩小动画 - 整个缩放流程共0.75秒
     * 放大0.375秒，缩小0.375秒，同时头部回到中心
     */
    private void performClickAnimation() {
        // 防止重复创建动画
        if (isScaling) {
            return;
            }
            
            // 设置点击动画运行标志
        isClickAnimationRunning = true;
        
            // isClickAnimationRunning pauses the blink and turn timers, and isScaling blocks
            // another pulse.
            isScaling = true;
        
        // 点击动画过程：放大→缩小
        AnimatorSet animatorSet = new AnimatorSet();
        
        // 1. 放大动画 - 放大到1.1倍，时长375ms
        ValueAnimator scaleUp = ValueAnimator.ofFloat(1.0f, 1.1f); // 从正常到稍大，1.1倍
        // The first half grows the avatar to 1.1× over 375 ms.
        scaleUp.setDuration(375);
        scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleUp.addUpdateListener(animation -> {
            scaleRatio = (float) animation.getAnimatedValue();
            invalidate();
        });
        
        // 2. 缩小动画 - 弹性恢复到原始大小，时长375ms
        ValueAnimator scaleDown = ValueAnimator.ofFloat(1.1f, 1.0f); // 从放大回到正常
        scaleDown.setDuration(375);
        // OvershootInterpolator carries the value past its end, so the scale dips just below 1.0
        // before settling, giving a small bounce.
        scaleDown.setInterpolator(new OvershootInterpolator()); // 使用弹性效果
        scaleDown.addUpdateListener(animation -> {
            scaleRatio = (float) animation.getAnimatedValue();
            invalidate();
        });
        
        // 按顺序播放放大和缩小动画
        animatorSet.playSequentially(scaleUp, scaleDown);
        // The listener fires after both halves, 750 ms after the tap, and clears the flags.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            isScaling = false;
                isClickAnimationRunning = false;
            }
        });
        
        // The pulse starts together with the 750 ms return to centre below, so both finish at
        // about the same time.
        animatorSet.start();
        
        // 同时让头部转回中心位置
        performReturnToCenter();
    }
    
    /**
     * 点击时平滑返回到中心位置
     * 保证头部不会一直停留在转动后的位置
     */
    private void performReturnToCenter() {
        // 取消正在进行的转头动画
        if (headTurnAnimator != null && headTurnAnimator.isRunning()) {
            // Cancelling runs the old animator's end listener, which clears isTurning; the next
            // line sets it again so the timer stays paused.
            headTurnAnimator.cancel();
        }
        
        isTurning = true;
        
        // Returns from wherever the head is to 0 in half the normal turn time.
        headTurnAnimator = ValueAnimator.ofFloat(headTurnAngle, 0f);
        headTurnAnimator.setDuration(750); // 快速返回，750ms
        headTurnAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        headTurnAnimator.addUpdateListener(animation -> {
            headTurnAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        
        headTurnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isTurning = false;
                // Both this animation and the pulse clear the click flag; each runs 750 ms, so the
                // timers resume only after the later of the two ends.
                isClickAnimationRunning = false;
                // 设置当前方向为中心，确保下次转头从中心开始
                currentDirection = HeadDirection.CENTER;
                // 设置随机的下一个目标方向
                targetDirection = random.nextBoolean() ? 
                    HeadDirection.LEFT : HeadDirection.RIGHT;
            }
        });
        
        headTurnAnimator.start();
    }

    /**
     * 触发点击放大缩小效果
     * 此方法调用完整的点击动画
     */
    public void triggerClickEffect() {
        // Lets callers pulse the avatar from code; it follows the same isScaling guard as a tap.
        performClickAnimation();
    }

    /**
     * 设置眨眼间隔（当前为空实现）
     */
    public void setBlinkInterval(long minInterval, long maxInterval) {
    }

    /**
     * 设置点击缩放系数（当前为空实现）
     */
    public void setClickScaleFactor(float scaleFactor) {
    }

    /**
     * 设置头部转动角度范围（当前为空实现）
     */
    public void setHeadTurnAngles(float leftAngle, float rightAngle) {
    }

    /**
     * 视图分离时，清理动画资源
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops frame updates, and nulling lets the null-or-running guards in the
        // perform methods start fresh if the view is reused.
        super.onDetachedFromWindow();
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
        if (headTurnAnimator != null) {
            headTurnAnimator.cancel();
            headTurnAnimator = null;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        removeCallbacks(null);
    }
}
