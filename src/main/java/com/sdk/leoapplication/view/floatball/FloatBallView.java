/*
 * Shows a draggable floating ball in its own application window above the SDK activity, shared
 * through one lazily created instance. A drag moves the window, clamped to the screen; on release
 * the ball slides to the nearer side edge, and two seconds later it slides half out of view and
 * dims. It may also gain a red packet layer at that point. A tap spins the ball and opens
 * FloatBallDialog. The static IS_SHOW flag records whether the view is attached, and show, hide
 * and updateView all check it.
 */
package com.sdk.leoapplication.view.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.DisplayUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatBallView implements View.OnTouchListener, View.OnClickListener {
    private static final int STEP_TIME = 200;
    /**
     * Set only after addView and cleared only after removeView, so repeated show or hide calls do
     * nothing.
     */
    private static final AtomicBoolean IS_SHOW = new AtomicBoolean();
    /**
     * Static lock set when a click is accepted, and cleared when the dialog is dismissed or
     * refused, so a second tap cannot open another dialog while one is pending.
     */
    private static boolean isClick = false;
    private static FloatBallView instance = null;
    /**
     * When true, the collapsed ball is drawn with the layered drawable from getNewDrawable;
     * onClick clears it once the dialog has been shown.
     */
    private static Boolean mShowRedPacket = false;

    private int leftResourceId;
    private int rightResourceId;
    private int defaultResourceId;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView imageView;
    private ValueAnimator animator;
    private CountDownTimer countDownTimer;

    private int screenWidth;
    private int screenHeight;
    private int positionX;
    private int positionY;
    private float downX;
    private float downY;
    private int defaultSlop;
    /**
     * True for the whole click spin; onTouch returns false meanwhile, so a drag cannot move the
     * ball mid-spin.
     */
    private boolean animating;
    private Context mContext;


    private long lastClickTime;


    /**
     * 红包浮动按钮
     */
    public static Boolean getShowRedPacket() {
        return mShowRedPacket;
    }

    public static void setShowRedPacket(Boolean showRedPacket) {
        mShowRedPacket = showRedPacket;
    }


    /**
     * The context of the first call is kept; arguments of later calls are ignored.
     */
    public static FloatBallView getInstance(Context mContext) {
        if (instance == null) {
            instance = new FloatBallView(mContext);
        }
        return instance;
    }


    public FloatBallView(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Builds a new ImageView, new window params and fresh screen metrics on each show(), replacing
     * any earlier view; onTouch reads these fields, so this must run first.
     */
    public void showFloat(Context mContext) {


        defaultResourceId = ResourcesUtil.getDrawableId(mContext, "float_ball_game");
        leftResourceId = ResourcesUtil.getDrawableId(mContext, "float_ball_game");
        rightResourceId = ResourcesUtil.getDrawableId(mContext, "float_ball_game");


        //imageView
        //替换浮标
        imageView = new ImageView(mContext);
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(this);
        //layoutParams
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch modal, so touches outside the small window still reach the
        // activity beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;


        // A square 70 dp window; this width drives clamping, edge snapping and the half-width
        // collapse offset.
        int size = DisplayUtil.dp2px(mContext, 70);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //screenWidth screenHeight
        int[] screenSize = DisplayUtil.getScreenSize(mContext);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        // The system touch slop separates a tap from a drag in handleUp.
        defaultSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

    }

    /**
     * 展示浮站
     */
    public void show() {
        if (IS_SHOW.get()) {
            return;
        }
        this.showFloat(SDK.getInstance().getActivity());
        layoutParams.x = 0;
        // Starts at the left edge, a quarter of the way down; a screen height of 1920 gives y =
        // 480.
        layoutParams.y = screenHeight / 4;
        imageView.setImageResource(defaultResourceId);
        windowManager.addView(imageView, layoutParams);
        IS_SHOW.set(true);
        // Starts the idle countdown that collapses the ball.
        startHide();
    }

    /**
     * 隐藏悬浮按钮
     */
    public void hide() {
        if (!IS_SHOW.get()) {
            return;
        }
        // Cancels the snap animator and the idle timer first, so their callbacks do not touch a
        // view that is being removed.
        release();
        windowManager.removeView(imageView);
        IS_SHOW.set(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (animating) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Undoes a collapse: a collapsed ball is shifted by half its width and at alpha
                // 0.5, so both are reset before dragging.
                release();
                imageView.setImageResource(defaultResourceId);
                imageView.setAlpha(1.0f);
                downX = event.getRawX();
                downY = event.getRawY();
                // Anchors the drag; each move places the window at this start point plus the
                // finger's raw screen delta.
                positionX = layoutParams.x;
                positionY = layoutParams.y;
                imageView.setTranslationX(0);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both UP and CANCEL land here, so a cancelled gesture can also count as a tap.
                positionX = layoutParams.x;
                positionY = layoutParams.y;
                handleUp(event.getRawX(), event.getRawY());
                break;
        }
        return true;
    }

    private void handleMove(float endX, float endY) {
        // Clamped so the whole window stays on screen; with screenWidth 1080 and width 210, x
        // stays within 0..870.
        layoutParams.x = (int) (positionX + (endX - downX));
        layoutParams.y = (int) (positionY + (endY - downY));
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        } else if (layoutParams.x > screenWidth - layoutParams.width) {
            layoutParams.x = screenWidth - layoutParams.width;
        }
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > screenHeight - layoutParams.height) {
            layoutParams.y = screenHeight - layoutParams.height;
        }
        updateView();
    }

    private void handleUp(float endX, float endY) {
        // Movement under the slop on both axes fires onClick through performClick, and the snap
        // below still runs.
        if (Math.abs(endX - downX) < defaultSlop && Math.abs(endY - downY) < defaultSlop) {
            imageView.performClick();
        }
        // Picks the nearer edge; with screenWidth 1080 and width 210, x 600 passes midline 540 and
        // goes to 870, while x 400 goes to 0.
        int midLine = screenWidth >>> 1;
        int endPosition = layoutParams.x > midLine ? screenWidth - layoutParams.width : 0;
        // Built once with its listeners and then reused; later releases only replace the start and
        // end values.
        if (animator == null) {
            animator = ValueAnimator.ofInt(layoutParams.x, endPosition);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.x = (int) animation.getAnimatedValue();
                    updateView();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startHide();
                }
            });
            animator.setDuration(STEP_TIME);
        } else {
            animator.setIntValues(layoutParams.x, endPosition);
        }
        animator.start();
    }


    //隐藏动画判断
    private void startHide() {
        if (countDownTimer == null) {
            // Lasts 2000 ms and does nothing on tick. It is created once and restarted by each
            // startHide call.
            countDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // After a snap x is 0 or the right edge, so a left ball moves by minus half
                    // its width and a right ball by plus half; width 210 gives -105 or 105.
                    int half = layoutParams.width >>> 1;
                    int offset = layoutParams.x == 0 ? -half : half;
                    hideByOffset(offset);
                }
            };
        }
        countDownTimer.start();
    }


    /**
     * 展示红包LayerDrawable
     * @param offset 位移
     *
     * @return LayerDrawable
     */


    public LayerDrawable getNewDrawable(int offset){

        // Both drawables are cast to BitmapDrawable, so both resources must be bitmaps; they are
        // reloaded on every call.
        Bitmap bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(ResourcesUtil.getDrawableId(SDK.getInstance().getApplication(), "float_ball_game"))).getBitmap();

        Bitmap redPacketBit = ((BitmapDrawable) mContext.getResources().getDrawable(ResourcesUtil.getDrawableId(SDK.getInstance().getApplication(), "red_packet_pic"))).getBitmap();


        Drawable[] layers = new Drawable[2];
        //以第一张图片为背景图片
        Drawable bg = new BitmapDrawable(bitmap);
        layers[0] = bg;
        //以第二张图片为前景图片

        Drawable red = new BitmapDrawable(redPacketBit);
        layers[1] = red;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        //下面是设置layer-list的属性
        if (offset < 0) {
            layerDrawable.setLayerInset(0, 0, 0, 0,0);  //第一张悬浮图片
            // Insets are in pixels, and negative ones let the layer extend past the bounds. Here
            // the packet layer shifts 18 px right and 18 px up, toward the half that stays visible
            // after a left collapse.
            layerDrawable.setLayerInset(1, 18, -18, -18, 18); //第二张是红包红包图片
        } else {
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);  //第一张悬浮图片
            // For a right collapse, the packet layer shifts 18 px left and 18 px up instead.
            layerDrawable.setLayerInset(1, -18, -18, 18, 18); //第二张是红包红包图片
        }
        return layerDrawable;
    }


    private void hideByOffset(final int offset) {
        // Moves the image inside its window rather than the window, so half the image is clipped
        // at the screen edge; ACTION_DOWN resets the translation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationX", 0, offset);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (getShowRedPacket()) {
                    LayerDrawable newDrawable = getNewDrawable(offset);

                    imageView.setImageDrawable(newDrawable);
                } else {
                    // The left, right and default ids all resolve the same resource name, so only
                    // the alpha change is visible here.
                    imageView.setImageResource(offset < 0 ? leftResourceId : rightResourceId);
                }
                imageView.setAlpha(0.5f);
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    private void updateView() {
        if (!IS_SHOW.get()) {
            return;
        }
        // Animator callbacks can still arrive after hide, which is why the IS_SHOW check above
        // matters.
        windowManager.updateViewLayout(imageView, layoutParams);
    }


    @Override
    public void onClick(final View v) {
        // isFastClick also records this call's time, so even a rejected click restarts the 1.5 s
        // window.
        if (isFastClick()) {
            return;
        }
        if (isClick) {
            return;
        }
        setClick(true);
        // Locks drags and clicks until the 450 ms spin from 720 to 0 degrees ends.
        animating = true;
        v.setClickable(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 720, 0);
        animator.setDuration(450);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                v.setClickable(true);
                // The ball stays hidden while the dialog is up. Dismissal restores it, clears the
                // click lock and removes the ball when the SDK logout flag is set.
                v.setVisibility(View.GONE);
                FloatBallDialog floatBallDialog = new FloatBallDialog(SDK.getInstance().getActivity(), "");
                floatBallDialog.setOnDismissListener(new SdkCallback() {
                    @Override
                    public void onSuccess() {
                        v.setVisibility(View.VISIBLE);
                        FloatBallView.setClick(false);
                        if (SDK.getInstance().isSdkLogoutFlag()) {
                            //退出游戏并悬浮按钮消失
                            hide();

                        }
                    }


                    @Override
                    public void onFail() {

                    }
                });


                //判断有无角色，没角色不让点开弹框
                if (SDK.getInstance().getRoleParam() == null) {
                    Toast.makeText(SDK.getInstance().getActivity(), "数据正在加载中，请稍后再尝试", Toast.LENGTH_LONG).show();
                    v.setVisibility(View.VISIBLE);
                    FloatBallView.setClick(false);
                } else {
                    floatBallDialog.show();
                    //只要点击过弹窗  不再显示红包
                    setShowRedPacket(false);
                }
            }
        });
        animator.start();
    }

    /**
     * Stops only the reusable snap animator and the idle timer; the one-off collapse and spin
     * animators are not held in fields.
     */
    private void release() {
        if (animator != null) {
            animator.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * this.onDestroy 方法进行销毁
     */
    public void onDestroy() {
        // Removes the window view first, then drops the reference; the static instance and flags
        // are left as they are.
        hide();
        imageView = null;
    }


    public static void setClick(boolean clickFlag) {
        isClick = clickFlag;
    }


    /**
     * 1.5s快速点击不处理
     */
    public boolean isFastClick() {

        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        // The first call sees lastClickTime 0 and returns false; a call 900 ms after the previous
        // one returns true.
        if ((currentClickTime - lastClickTime) >= FAST_CLICK_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    private final long FAST_CLICK_DELAY_TIME = 1500;//快速点击间隔


}
