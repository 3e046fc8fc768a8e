package com.telvelia.agent.ui.fragment;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import com.telvelia.agent.R;
import com.telvelia.agent.adapter.ChatMessageAdapter;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.present.BotChatPresenter;
import com.telvelia.agent.service.InterruptService;
import com.telvelia.agent.ui.ChatHistoryActivity;
import com.telvelia.agent.ui.iview.IBotChatView;
import com.telvelia.agent.ui.viewmodel.ChatStateViewModel;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.TTSUtil;
import com.telvelia.agent.util.ToastUtil;
import com.telvelia.agent.widget.RoundRobotAvatarView;
import com.airbnb.lottie.LottieAnimationView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.hjq.shape.view.ShapeImageView;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SynthesizerListener;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.mvp.XFragment;
import io.reactivex.disposables.Disposable;
import java.util.Calendar;
import java.util.List;

public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {

    @BindView(R.id.actionRecyclerView)
    RecyclerView actionRecyclerView;

    @BindView(R.id.LinearLayoutScrollToBottom)
    LinearLayout LinearLayoutScrollToBottom;
    @BindView(R.id.scrollToBottomButton)
    ImageView scrollToBottomButton;

    @BindView(R.id.userMessageEt)
    EditText userMessageEt;

    @BindView(R.id.sendButton)
    ShapeImageView sendButton;

    @BindView(R.id.taskImportText)
    TextView taskImportText;

    @BindView(R.id.taskImportClean)
    ImageView taskImportClean;

    /**
     * 输入语音文字
     */
    private SpeechRecognizer mIat;

    @BindView(R.id.radioButton)
    ImageButton radioButton;

    private ChatMessageAdapter actionAdapter;
    private List<ChatMessage> actionMessages;

    private String currentSessionId;
    private String currentBoxId;

    Disposable reflreshDisposable;
    private ValueAnimator logoTVAnimator;

    @BindView(R.id.deleteButton)
    ImageButton deleteButton;
    @BindView(R.id.roundRobotAvatarView)
    RoundRobotAvatarView roundRobotAvatarView;

    @BindView(R.id.lottieAnimationView)
    LottieAnimationView lottieAnimationView;

    /**
     * Mode code. 0, 1, 3 and 99 each have their own input hint, and any other value uses the same
     * hint as 99.
     */
    private int currentModelType = 99;

    private boolean isActioning = false;

    @BindView(R.id.recyclerViewBotTips)
    RecyclerView recyclerViewBotTips;

    @BindView(R.id.taskImportLayout)
    RelativeLayout taskImportLayout;

    @BindView(R.id.linearLayoutInput)
    LinearLayout linearLayoutInput;


    @BindView(R.id.linearLayout_bot_input)
    LinearLayout linearLayout_bot_input;

    @BindView(R.id.linearLayoutBotTips3)
    LinearLayout linearLayoutBotTips3;

    private View rootView;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private TextWatcher textWatcher;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView.AdapterDataObserver dataObserver;

    private ChatStateViewModel stateViewModel;

    private InputMethodManager imm;

    private void initImm() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the keyboard only if the activity has a focused view, since the window token comes
     * from that view.
     */
    private void hideInput() {
        if (context.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }

    }

    private boolean isSupplement = false;
    private boolean isTaskImport = false;
    private String taskImportJson;
    private int taskImportIndex;

    private boolean isShowTaskImport = false;

    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayer2;

    /**
     * Stops speech and copies session, task-import state and the unsent draft into the ViewModel
     * so they outlive this view.
     */
    @Override
    public void onPause() {
        super.onPause();
        TTSUtil.getInstance().stop();
        playingMessageVoice = false;

        if (stateViewModel != null) {
            stateViewModel.currentBoxId = currentBoxId;
            stateViewModel.currentSessionId = currentSessionId;
            stateViewModel.isActioning = isActioning;
            stateViewModel.isSupplement = isSupplement;
            stateViewModel.isTaskImport = isTaskImport;
            stateViewModel.taskImportJson = taskImportJson;
            stateViewModel.taskImportIndex = taskImportIndex;
            if (userMessageEt != null) {
                stateViewModel.userInputDraft = userMessageEt.getText().toString();
            }
        }

    }

    @Override
    public void onResume() {
        // The greeting is rebuilt on every resume, so it follows the clock after the app returns
        // from the background.
        super.onResume();
        initHelloMessage();
    }

    @BindView(R.id.textViewHello)
    TextView textViewHello;

    private boolean playingMessageVoice = false;
    private int playingVoicePosition = -1;

    /**
     * Picks a greeting by hour of day: [0,6), [6,9), [9,11), [11,14), [14,18), [18,22), and 22–23
     * falls to the last branch. For example, 10:59 gets the [9,11) text and 11:00 gets the [11,14)
     * one.
     */
    private void initHelloMessage() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String hello = "";
        if (hour >= 0 && hour < 6) {
            hello = "Hi，还没休息呀~";
        } else if (hour >= 6 && hour < 9) {
            hello = "Hi，早上好呀~";
        } else if (hour >= 9 && hour < 11) {
            hello = "Hi，上午好呀~";
        } else if (hour >= 11 && hour < 14) {
            hello = "Hi，中午好呀~";
        } else if (hour >= 14 && hour < 18) {
            hello = "Hi，下午好呀~";
        } else if (hour >= 18 && hour < 22) {
            hello = "Hi，晚上好呀~";
        } else {
            hello = "Hi，早点休息哦~";
        }
        textViewHello.setText(hello);
    }

    @BindView(R.id.nestedScrollView2)
    NestedScrollView nestedScrollView;

    /**
     * The service is started only when this package is among the enabled notification listeners.
     * Otherwise nothing happens.
     */
    private void startInterruptService() {
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
            Intent serviceIntent = new Intent(context, InterruptService.class);
            context.startService(serviceIntent);
        }
    }

    /**
     * Speaks one message with TTS and marks only that row as playing. Any earlier playback is
     * destroyed and its row is reset first, so at most one row shows the playing state. The
     * playing flags are set only after play() has been called.
     */
    private void playSuccessMessageVoice(int position) {

        TTSUtil.getInstance().destroy();

        // playingVoicePosition is read only while playingMessageVoice is true. Otherwise it may
        // still be -1.
        if (playingMessageVoice) {
            playingMessageVoice = false;
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }

        ChatMessage message = actionMessages.get(position);
        // Markdown '#' and '*' characters and the " (用户取消)" marker are removed so they are not
        // read aloud.
        String content = message.getContent().replace("#", "").replace("*", "").replace(" (用户取消)", "");
        TTSUtil.getInstance().play(content, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {

            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playingMessageVoice = false;
                            actionMessages.get(position).setPlayingVoice(false);
                            actionAdapter.notifyItemChanged(position);
                        }
                    });
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
        playingMessageVoice = true;
        playingVoicePosition = position;
        actionMessages.get(position).setPlayingVoice(true);
        actionAdapter.notifyItemChanged(position);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 取消超时检测
        cancelTimeoutDetection();

        // Drops every pending message and callback so none runs after teardown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
            mIat = null;
        }


        // 移除全局布局监听器
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        // 移除 TextWatcher
        if (userMessageEt != null && textWatcher != null) {
            userMessageEt.removeTextChangedListener(textWatcher);
        }

        // 移除滚动监听器
        if (actionRecyclerView != null && scrollListener != null) {
            actionRecyclerView.removeOnScrollListener(scrollListener);
        }

        // 移除适配器数据观察者
        if (actionAdapter != null && dataObserver != null) {
            actionAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        // 清理回车键监听器
        if (userMessageEt != null) {
            userMessageEt.setOnEditorActionListener(null);
        }

        if (mediaPlayer != null) {
            // The completion listener is cleared before stop and release, so no completion
            // callback reaches this fragment during teardown.
            mediaPlayer.setOnCompletionListener(null);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (mediaPlayer2 != null) {
            mediaPlayer2.setOnCompletionListener(null);
            if (mediaPlayer2.isPlaying()) {
                mediaPlayer2.stop();
            }
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }

        if (reflreshDisposable != null) {
            if (!reflreshDisposable.isDisposed()) {
                reflreshDisposable.dispose();
            }
        }

        DialogUtil.getInstance().releaseDialog();

        if (actionAdapter != null) {
            actionAdapter.cancelAllAnimations();
        }

        if (logoTVAnimator != null) {
            logoTVAnimator.removeAllUpdateListeners();
            logoTVAnimator.cancel();
            logoTVAnimator = null;
        }

        // These views are nulled here, so any code that runs after onDestroy must null-check them.
        if (roundRobotAvatarView != null) {
            roundRobotAvatarView.clearAnimation();
            roundRobotAvatarView = null;
        }

        if (sendButton != null) {
            sendButton.clearAnimation();
            sendButton = null;
        }

        if (radioButton != null) {
            radioButton.clearAnimation();
            radioButton = null;
        }

        lottieAnimationView.removeAllAnimatorListeners();

    }

    @Override
    public BotChatPresenter newP() {
        return new BotChatPresenter();
    }

    @OnClick({R.id.deleteButton, R.id.newButton, R.id.historyButton, R.id.sendButton, R.id.radioButton, R.id.linearLayoutInput, R.id.taskImportClean})
    public void clickEvent(View view) {

        // One shared debounce covers every button. A second tap on any of them within 1000 ms of
        // the last accepted tap is ignored. lastClickTime starts at 0, so the first tap always
        // passes.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;

        switch (view.getId()) {
            case R.id.deleteButton: {
                //清空输入框
                userMessageEt.setText("");
                break;
            }

            case R.id.newButton: {
                BusEvent busEvent = new BusEvent(BusTypeEnum.CREATE_NEW_CHAT.getValue());
                BusProvider.getBus().post(busEvent);
                break;
            }

            case R.id.historyButton: {
                ChatHistoryActivity.launch(context);
                if (playingMessageVoice) {
                    TTSUtil.getInstance().stop();
                    playingMessageVoice = false;
                    actionMessages.get(playingVoicePosition).setPlayingVoice(false);
                    actionAdapter.notifyItemChanged(playingVoicePosition);
                }
                break;
            }

            case R.id.radioButton: {
                // Any message playback is stopped before voice input starts.
                if (playingMessageVoice) {
                    TTSUtil.getInstance().stop();
                    playingMessageVoice = false;
                    actionMessages.get(playingVoicePosition).setPlayingVoice(false);
                    actionAdapter.notifyItemChanged(playingVoicePosition);
                }

                // When the microphone permission is already held, recognition starts at once.
                // Otherwise an explanation dialog comes first, and the system request follows only
                // after confirmation.
                boolean granted = XXPermissions.isGrantedPermission(context, PermissionLists.getRecordAudioPermission());
                if (granted) {
                    initTTS();
                    startTTS();
                    return;
                }
                DialogUtil.getInstance().showConfirmDialogApp(1, context, "语音输入前，需向您申请麦克风权限用于语音输入文字", "开启权限", "取消", new DialogUtil.OnDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        XXPermissions.with(context)
                                .permission(PermissionLists.getRecordAudioPermission())
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                                        // Any denial returns without starting recognition. Only a
                                        // permanent denial leads to the settings page, because the
                                        // system will not ask again.
                                        if (!deniedList.isEmpty()) {
                                            boolean doNotAskAgain = XXPermissions.isDoNotAskAgainPermissions(context, deniedList);
                                            if (doNotAskAgain) {
                                                ToastUtil.toastUi("请手动授予麦克风权限！");
                                                XXPermissions.startPermissionActivity(context, deniedList);
                                            }
                                            return;
                                        }
                                        initTTS();
                                        startTTS();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                break;
            }
            case R.id.sendButton: {
                // While a task runs, the send button acts as stop. In mode 99 the handler gets
                // message 11, the UI is unlocked and the task for the current session is
                // cancelled. Every other mode cancels the text session instead.
                if (isActioning) {
                    if (currentModelType == 99) {
                        mHandler.sendEmptyMessage(11);
                        toggleActioningState(false);
                        getP().cancelTask(this.currentSessionId);
                    } else {
                        cancelTextSession();
                    }
                } else {
                    sendAction();
                }
                break;
            }
            case R.id.linearLayoutInput: {
                // The input box is disabled while a task runs, so focus and the keyboard are
                // requested only when idle.
                if (!isActioning) {
                    userMessageEt.requestFocus();
                    imm.showSoftInput(userMessageEt, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
            case R.id.taskImportClean: {
                taskImportText.setText("");
                taskImportLayout.setVisibility(View.GONE);
                userMessageEt.setText("");
                if (currentModelType == 0) {
                    userMessageEt.setHint("您好，请开始和我对话吧！");
                } else if (currentModelType == 1) {
                    userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
                } else if (currentModelType == 3) {
                    userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
                } else if (currentModelType == 99) {
                    userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                } else {
                    userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                }

                // Leaves task-import mode. An index of -1 means no imported item is selected.
                isTaskImport = false;
                taskImportJson = null;
                taskImportIndex = -1;
                hideInput();

                // With the bot input row hidden, the scroll-to-bottom bar is pinned to the
                // parent's bottom edge.
                isShowTaskImport = true;
                linearLayout_bot_input.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                LinearLayoutScrollToBottom.setLayoutParams(layoutParams1);
                break;
            }
        }
    }

    private long lastClickTime = 0;

    /**
     * Shows the tip panels only while the message list is empty. Once messages exist, the list is
     * shown and the tips are hidden.
     */
    private void updateModeUI() {
        nestedScrollView.setVisibility(View.VISIBLE);
        recyclerViewBotTips.setVisibility(View.VISIBLE);
        linearLayoutBotTips3.setVisibility(View.VISIBLE);
        if (currentModelType == 0) {
            userMessageEt.setHint("您好，请开始和我对话吧！");
        } else if (currentModelType == 1) {
            userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
        } else if (currentModelType == 3) {
            userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
        } else if (currentModelType == 99) {
            userMessageEt.setHint("您好，请尽量告诉我完整指令！");
        } else {
            userMessageEt.setHint("您好，请尽量告诉我完整指令！");
        }

        if (actionMessages.size() > 0) {
            recyclerViewBotTips.setVisibility(View.GONE);
            linearLayoutBotTips3.setVisibility(View.GONE);
            actionRecyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerViewBotTips.setVisibility(View.VISIBLE);
            linearLayoutBotTips3.setVisibility(View.VISIBLE);
            actionRecyclerView.setVisibility(View.GONE);
            scrollToBottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * While running, text and voice input are disabled and the send button shows the stop icon. On
     * leaving, the mode-specific hint and the send icon are restored.
     */
    private void toggleActioningState(boolean isActioning) {
        this.isActioning = isActioning;
        if (isActioning) {
            userMessageEt.setHint("正在执行，请稍等...");
            userMessageEt.setEnabled(false);
            radioButton.setEnabled(false);
            sendButton.setImageResource(R.mipmap.app_config_stop2);
            sendButton.setColorFilter(getResources().getColor(R.color.black));
        } else {
            if (currentModelType == 0) {
                userMessageEt.setHint("您好，请开始和我对话吧！");
            } else if (currentModelType == 1) {
                userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
            } else if (currentModelType == 3) {
                userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
            } else if (currentModelType == 99) {
                userMessageEt.setHint("您好，请尽量告诉我完整指令！");
            } else {
                userMessageEt.setHint("您好，请尽量告诉我完整指令！");
            }
            userMessageEt.setEnabled(true);
            radioButton.setEnabled(true);
            sendButton.setImageResource(R.mipmap.bot_send);
            sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        }
    }

}
