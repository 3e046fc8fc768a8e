package com.telvelia.agent.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.telvelia.agent.adapter.ChatMessageAdapter;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.guide.NewbieGuide;
import com.telvelia.agent.guide.listener.OnPageChangedListener;
import com.telvelia.agent.guide.model.GuidePage;
import com.telvelia.agent.guide.model.HighLight;
import com.telvelia.agent.guide.model.RelativeGuide;
import com.telvelia.agent.model.Assistant;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.SessionLinkedAppInfo;
import com.telvelia.agent.present.BotChatPresenter;
import com.telvelia.agent.service.InterruptService;
import com.telvelia.agent.ui.iview.IBotChatView;
import com.telvelia.agent.util.AssistantUtil;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.TTSUtil;
import com.telvelia.agent.util.ThemeManager;
import com.telvelia.agent.util.UiMessageUtil;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XFragment;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {


    @BindView(R.id.scrollToBottomButton)
    ImageView scrollToBottomButton;

    @BindView(R.id.actionRecyclerView)
    RecyclerView actionRecyclerView;
    @BindView(R.id.recyclerViewBotTips)
    RecyclerView recyclerViewBotTips;
    @BindView(R.id.lottieAnimationView)
    LottieAnimationView lottieAnimationView;
    @BindView(R.id.statusBarView)
    View statusBarView;
    @BindView(R.id.userMessageEt)
    EditText userMessageEt;

    @BindView(R.id.linearLayoutBotTips3)
    LinearLayout linearLayoutBotTips3;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    private List<ChatMessage> actionMessages;
    private ChatMessageAdapter actionAdapter;

    private boolean playingMessageVoice = false;
    private int playingVoicePosition = -1;

    @BindView(R.id.logoTV)
    TextView logoTV;
    private ValueAnimator logoTVAnimator;

    /**
     * Waits 500 ms, spins the logo one full turn around Y in 1500 ms, then hides it 2000 ms after
     * the spin ends. INVISIBLE keeps its layout space.
     */
    private void startLogoTextAnimation() {
        logoTV.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 创建一个 Y 轴方向上的旋转动画，用于展示正面和反面
                logoTVAnimator = ObjectAnimator.ofFloat(logoTV, "rotationY", 0f, 360f);
                logoTVAnimator.setDuration(1500);

                // 监听动画结束事件
                logoTVAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // 动画开始时不需要处理
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 动画结束后延迟一段时间再隐藏该视图
                        logoTV.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logoTV.setVisibility(View.INVISIBLE); // 设置视图不可见
                            }
                        }, 2000); // 延迟 2000 毫秒后隐藏视图
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // 动画被取消时不需要处理
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // 动画重复时不需要处理
                    }
                });

                // 开始动画
                logoTVAnimator.start();
            }
        }, 500);
    }


    private RecyclerView.OnScrollListener scrollListener;



    Disposable reflreshDisposable;

    // 是否正在滚动
    private boolean isScrolling = false;
    private List<SessionLinkedAppInfo> linkedAppInfos;
    /**
     * Disabling and then re-enabling the InterruptService component makes the system unbind and
     * rebind the listener. Enable must come last so the component ends up enabled. DONT_KILL_APP
     * keeps this process alive across both changes.
     */
    public void toggleNotificationListenerService() {
        XLog.d(context.getPackageName(),"重新挂载NLS");
        PackageManager pm = context.getPackageManager();
        //disable
        pm.setComponentEnabledSetting(new ComponentName(context, InterruptService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, InterruptService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);

    }
    private void showSuccessAnimation() {
        // Shown before playing; the listener added in initData hides it again when the animation
        // ends.
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
    }
    private SpeechRecognizer mIat;

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            XLog.e("讯飞语音 init() code = " + code);
            // The callback treats any non-zero code as an init failure; 0 is success.
            if (code != 0) {
                XLog.e("初始化失败，错误码：" + code);
            }
        }
    };

    private void initTTS(){
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        if (mIat==null){
            mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        }
    }


    private List<String> sampleCommands = new ArrayList<>();

    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private void initUiText(){
        // The separator is the literal "|||", escaped because split takes a regex. For example,
        // "a|||b|||c" gives three commands, and trailing empty pieces are dropped.
        String[] splitArray = UiMessageUtil.getInstance().getSampleModel().split("\\|\\|\\|");
        sampleCommands.clear();
        sampleCommands.addAll(Arrays.asList(splitArray));
    }

    /**
     * Assumes getAssistantById returns an assistant for this id.
     */
    private void runAssistantTask(long id){

        Assistant assistant = AssistantUtil.getInstance().getAssistantById(id);
        //检查 场景是否需要通知确认
        if (assistant.getRemindState() == 1){
            if (assistant.getReminderMethod() == 1){
                AssistantUtil.getInstance().vibrate(context);
            }else {
                TTSUtil.getInstance().play("场景"+assistant.getAssistantName()+"即将执行，需要您的确认");
            }

            DialogUtil.getInstance().showConfirmDialogApp(2,context, "您的场景：" + assistant.getAssistantName() +
                            " 即将执行，是否执行？",
                    "开始执行", "取消任务", new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // Both reminders are stopped before sending, whichever one was
                            // started.
                            AssistantUtil.getInstance().stopVibrate(context);
                            AssistantUtil.getInstance().stopVoiceRemind();
                            userMessageEt.setText(assistant.getTask());
                            sendAction();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            // Returning here means the task text is only sent from onConfirm.
            return;
        }
        userMessageEt.setText(assistant.getTask());
        sendAction();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        initToolbar();


        // Views and the message list are set up before the layout listener below, which reads them
        // on its first pass.
        initImm();
        initViews();
        initUiText();

        // 开启Logo文字动画
        startLogoTextAnimation();


        App.initializeMsc(context);

        //预加载声音
        initSendSound();

        //预加载发送固定准备的声音
        initBeepSound();

        //默认第一次生成
        generateNewBoxId(false);

        //随机指令
        updateRandomTips();


        //界面初始化
        linkedAppInfos = new ArrayList<>();

        rootView = context.getWindow().getDecorView();

        // This runs on every layout pass of the window, not only when the keyboard toggles. It
        // posts KEYBOARD_SHOW or KEYBOARD_HIND each time, so bus listeners must tolerate repeats.
        globalLayoutListener = () -> {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int screenHeight = rootView.getHeight();
            int keypadHeight = screenHeight - rect.bottom;

            // The keyboard counts as open when the gap below the visible frame exceeds a fifth of
            // the root height. For example, height 2400 and rect.bottom 1500 give a gap of 900,
            // above 480, so it is open. A short gap such as a navigation bar stays under the
            // threshold.
            boolean isKeyboardShowing = keypadHeight > screenHeight / 5;
            if (isKeyboardShowing) {
                BusProvider.getBus().post(new BusEvent(BusTypeEnum.KEYBOARD_SHOW.getValue()));
            } else {
                BusProvider.getBus().post(new BusEvent(BusTypeEnum.KEYBOARD_HIND.getValue()));
            }


            int newVisibility = isKeyboardShowing ? View.GONE : View.VISIBLE;

            // 显示或隐藏 bottomTipsButtonView
            recyclerViewBotTips.setVisibility(newVisibility);

            // This assumes actionMessages is already assigned when the first layout pass fires.
            // Both branches below override the visibility set from newVisibility.
            if (actionMessages.size() > 0) {
                recyclerViewBotTips.setVisibility(View.GONE); // 确保这两个视图隐藏
                linearLayoutBotTips3.setVisibility(View.GONE);
                actionRecyclerView.setVisibility(View.VISIBLE);



                if (actionRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    adjustLayoutManager(actionRecyclerView, (LinearLayoutManager) actionRecyclerView.getLayoutManager());
                }
                checkIfAtBottom();


                if (isKeyboardShowing) {
                    TTSUtil.getInstance().stop();
                    if (playingMessageVoice) {
                        playingMessageVoice = false;
                        // Relies on playingVoicePosition pointing at a current row whenever
                        // playingMessageVoice is true; its initial value -1 is not a valid index.
                        actionMessages.get(playingVoicePosition).setPlayingVoice(playingMessageVoice);
                        actionAdapter.notifyItemChanged(playingVoicePosition);
                    }
                }
            } else {
                // 处理键盘显示时的布局逻辑
                if (isKeyboardShowing) {
                    recyclerViewBotTips.setVisibility(View.GONE);
                    linearLayoutBotTips3.setVisibility(View.VISIBLE);
                    actionRecyclerView.setVisibility(View.GONE);
                    scrollToBottomButton.setVisibility(View.GONE);
                } else {
                    // 处理键盘隐藏时的逻辑
                    recyclerViewBotTips.setVisibility(View.VISIBLE);
                    linearLayoutBotTips3.setVisibility(View.VISIBLE);
                    actionRecyclerView.setVisibility(View.GONE);
                    scrollToBottomButton.setVisibility(View.GONE);
                }
            }


        };
        // Registered on the decor view, so it sees every layout change of the window.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);


        // 设置 RecyclerView 的滚动事件监听器
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 更新滚动状态
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;

                // 只在滚动结束时检查一次
                if (!isScrolling) {
                    checkIfAtBottom();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滚动过程中持续检查是否到达底部
                if (isScrolling) {
                    checkIfAtBottom();
                }
            }
        };

        actionRecyclerView.addOnScrollListener(scrollListener);


        // 点击按钮滚动到底部
        scrollToBottomButton.setOnClickListener(v -> {
            // 滚动到底部
            mHandler.sendEmptyMessage(7);
        });

        //启动远程中断服务
        startInterruptService();
        startTimerTask();

        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lottieAnimationView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 在动画完成时隐藏表情
                lottieAnimationView.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }


    private void initGuide() {
        // One fadeIn and one fadeOut are shared by all three pages. With setFillAfter, the final
        // alpha stays after the animation ends.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(250);
        fadeIn.setFillAfter(true);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(250);
        fadeOut.setFillAfter(true);


        NewbieGuide.with(context)
                .setLabel("guide3")
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(context.findViewById(R.id.historyButton), HighLight.Shape.CIRCLE, new RelativeGuide(R.layout.view_guide_simple_1, Gravity.LEFT))
                        .setEverywhereCancelable(true)
                        .setEnterAnimation(fadeIn)
                        .setExitAnimation(fadeOut))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(context.findViewById(R.id.newButton), HighLight.Shape.CIRCLE, new RelativeGuide(R.layout.view_guide_simple_2, Gravity.LEFT))
                        .setEverywhereCancelable(true)
                        .setEnterAnimation(fadeIn)
                        .setExitAnimation(fadeOut))

                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(context.findViewById(R.id.linearLayoutInputBack), HighLight.Shape.ROUND_RECTANGLE, new RelativeGuide(R.layout.view_guide_simple_4, Gravity.TOP))
                        .setEverywhereCancelable(true)
                        .setEnterAnimation(fadeIn)
                        .setExitAnimation(fadeOut))
                .setOnPageChangedListener(new OnPageChangedListener() {
                    @Override
                    public void onPageChanged(int page) {
                        XLog.e("引导页切换，当前页位置:" + page);
                    }
                }).show();
    }


    private void initToolbar() {
        boolean isDarkTheme = ThemeManager.getInstance().isDarkTheme(context);
        // 去掉 AppBarLayout 的阴影动画

        appbar.setStateListAnimator(null);
        ImmersionBar.with(context)
                .statusBarView(statusBarView)
                .statusBarDarkFont(!isDarkTheme)
                .statusBarColor(R.color.white_fa)
                .navigationBarDarkIcon(!isDarkTheme)
                .navigationBarColor(R.color.white)
                .keyboardEnable(true)
                .init();


    }


    private void startTimerTask() {
        // 每10分钟重新挂载一次通知监听服务
        reflreshDisposable = Flowable.interval(0, 10, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
                        if (aLong > 0){
                            toggleNotificationListenerService();
                        }
                    }
                });

    }

}
