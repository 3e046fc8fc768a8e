/*
 * Runs the chat screen. Typed or spoken text goes through sendAction, which checks the network and
 * a 5 s throttle and then asks the presenter for the user's quota. getUserTaskStatusSuccess then
 * either stores a Session in the local database and posts TASK_CREATED (model type 99), or hands a
 * text chat to the presenter according to the model type. Progress comes back as BusEvents handled
 * in initBus and as presenter callbacks, and most of it is rendered through addMessageAll, which
 * rewrites the newest row of actionMessages or appends rows and saves history. UI work is
 * funnelled through mHandler by numeric message codes, and a 3 s timer flags task sessions whose
 * start is never confirmed. Box, session, draft, actioning state and model type are written to
 * ChatStateViewModel in onPause and read back in initViews, whose message list is the same
 * instance the adapter shows.
 */
package com.telvelia.agent.ui.fragment;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.telvelia.agent.adapter.ChatMessageAdapter;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.SessionLinkedAppInfo;
import com.telvelia.agent.present.BotChatPresenter;
import com.telvelia.agent.ui.iview.IBotChatView;
import com.telvelia.agent.ui.viewmodel.ChatStateViewModel;
import com.telvelia.agent.util.JsonParser;
import com.telvelia.agent.util.TTSUtil;
import com.telvelia.agent.util.ToastUtil;
import com.telvelia.agent.util.VoiceDialogUtil;
import com.telvelia.agent.widget.MiniLoadDialog;
import com.telvelia.agent.widget.RoundRobotAvatarView;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.shape.view.ShapeImageView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SynthesizerListener;
import com.nesun.xdroidmvp.cache.MMKVCache;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XFragment;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import butterknife.OnClick;
import com.blankj.rxbus.RxBus;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.permission.base.IPermission;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.kit.Kits;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.enums.SessionStatusEnum;
import com.telvelia.agent.guide.NewbieGuide;
import com.telvelia.agent.guide.listener.OnPageChangedListener;
import com.telvelia.agent.guide.model.GuidePage;
import com.telvelia.agent.guide.model.HighLight;
import com.telvelia.agent.guide.model.RelativeGuide;
import com.telvelia.agent.model.Assistant;
import com.telvelia.agent.model.LoginInfoModel;
import com.telvelia.agent.model.Session;
import com.telvelia.agent.model.SessionModel;
import com.telvelia.agent.model.UserTaskStatusModel;
import com.telvelia.agent.provider.NesunSpManager;
import com.telvelia.agent.service.InterruptService;
import com.telvelia.agent.service.TaskAccessibilityService;
import com.telvelia.agent.ui.ChatHistoryActivity;
import com.telvelia.agent.ui.InternalBetaApplyActivity;
import com.telvelia.agent.ui.LoginActivity;
import com.telvelia.agent.ui.PermissionActivity;
import com.telvelia.agent.util.ActivityManager;
import com.telvelia.agent.util.AssistantUtil;
import com.telvelia.agent.util.DeviceIDUtil;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.PermissionUtils;
import com.telvelia.agent.util.StringUtil;
import com.telvelia.agent.util.ThemeManager;
import com.telvelia.agent.util.UiMessageUtil;
import com.telvelia.agent.widget.EmmTipDialog;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 聊天界面 Fragment
 *
 * <p>Chat screen that shows the message list and the suggestion chips, sends user input, and drives
 * the task execute, edit, cancel and retry actions attached to the newest message. It runs
 * imported, retried or chosen tasks, and keeps actionMessages as the displayed conversation.
 *
 * <p>Chat screen for one box, which groups the sessions sent from it. Sends, box switches and new
 * chats are refused while isActioning is set, and isRunningTask blocks plain text chats.
 */
public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {

  // ========== 常量 ==========
  private static final int EXECUTION_TIMEOUT_SECONDS = 3; // 执行超时秒数

  // ========== Loading 相关 ==========
  private MiniLoadDialog mnLoading;

  // ========== UI 组件 ==========
  @BindView(R.id.toolbar)  Toolbar toolbar;
  /**
   * Layout whose ALIGN_PARENT_BOTTOM rule is added whenever linearLayout_bot_input is hidden
   * (handler message 20, taskImportClean). The rule is removed each time the input bar is shown
   * again by onTaskEdit, onTaskCancel, the task starters or createNewChatForced.
   */
  @BindView(R.id.LinearLayoutScrollToBottom) LinearLayout LinearLayoutScrollToBottom;
  @BindView(R.id.appbar)  AppBarLayout appbar;
  @BindView(R.id.statusBarView)  View statusBarView;
  /**
   * Panel that shows the numbered task text while an edit is in progress. onTaskEdit shows it, and
   * every task start, taskImportClean and onTaskCancel hide it again and clear taskImportText.
   */
  @BindView(R.id.taskImportLayout)  RelativeLayout taskImportLayout;
  @BindView(R.id.taskImportText)  TextView taskImportText;
  @BindView(R.id.taskImportClean)  ImageView taskImportClean;
  /**
   * Made visible by updateModeUI on each new chat.
   */
  @BindView(R.id.nestedScrollView2) NestedScrollView nestedScrollView;
  @BindView(R.id.textViewHello)  TextView textViewHello;
  @BindView(R.id.textViewHello2) TextView textViewHello2;
  @BindView(R.id.roundRobotAvatarView) RoundRobotAvatarView roundRobotAvatarView;
  /**
   * Horizontal suggestion chips driven by tipsAdapter. They are shown only while actionMessages is
   * empty, following the visibility rules in globalLayoutListener and updateModeUI.
   */
  @BindView(R.id.recyclerViewBotTips) RecyclerView recyclerViewBotTips;
  @BindView(R.id.actionRecyclerView) RecyclerView actionRecyclerView;
  @BindView(R.id.linearLayoutBotTips3) LinearLayout linearLayoutBotTips3;
  /**
   * Input bar. It is hidden while the user must act on a task choice row (isShowTaskImport true)
   * and shown again by onTaskEdit, onTaskCancel, the task starters and createNewChatForced.
   */
  @BindView(R.id.linearLayout_bot_input) LinearLayout linearLayout_bot_input;
  @BindView(R.id.linearLayoutInputBack) LinearLayout linearLayoutInputBack;
  @BindView(R.id.linearLayoutInput) LinearLayout linearLayoutInput;
  @BindView(R.id.userMessageEt) EditText userMessageEt;   // 用户输入框
  @BindView(R.id.logoTV)   TextView logoTV;
  @BindView(R.id.sendButton) ShapeImageView sendButton; // 发送按钮
  @BindView(R.id.radioButton) ImageButton radioButton;
  @BindView(R.id.deleteButton) ImageButton deleteButton;
  /**
   * Played on MODE_COMMAND_RESULT_SUCCESS. The animator listener added in initData hides the view
   * again when the animation ends.
   */
  @BindView(R.id.lottieAnimationView) LottieAnimationView lottieAnimationView;
  /**
   * Shown and hidden only through handler messages 9 and 8, which checkIfAtBottom sends when the
   * at-bottom state changes. Tapping it posts message 7.
   */
  @BindView(R.id.scrollToBottomButton) ImageView scrollToBottomButton;

  /**
   * Chip adapter. Its refreshSelection also writes currentModelType and the input hint, so calling
   * it can change which send path the next message takes.
   */
  private TipsAdapter tipsAdapter; // 样例命令适配器

  // 任务消息适配器及数据
  private ChatMessageAdapter actionAdapter;
  /**
   * Same list instance as stateViewModel.getMessageList() and the list actionAdapter renders. Any
   * add, clear or field change here must be followed by an adapter notify, usually through handler
   * message 19. The newest element is the row that streaming, success and failure events
   * overwrite.
   */
  private List<ChatMessage> actionMessages;

  // ========== 状态变量 ==========
  private boolean isActioning = false;  // 是否在执行任务
  /**
   * Set by SESSION_START, onTextSessionStart and the task starters, and cleared by the finishing
   * events. It blocks new chats, box switches, index and assistant runs, and sendTextChat. Most
   * changes are mirrored into AssistantUtil through setBotChatRunningTask.
   */
  private boolean isRunningTask = false;   // 是否在运行中
  /**
   * Set by SESSION_USER_SUPPLEMENT. While true, sendActionLogic reloads the session named by
   * currentSessionId and updates it instead of inserting a new one.
   */
  private boolean isSupplement = false; // 是否在补充信息
  //是否正在导入修改任务
  private boolean isTaskImport = false; // 是否任务导入
  //显示正在修改任务
  private boolean isShowTaskImport = false; // 是否显示任务导入界面
  /**
   * JSON array of the enabled, renumbered tasks built in onTaskEdit. sendActionLogic copies it
   * into the session only when isTaskImport is set and the JSON is not blank.
   */
  private String taskImportJson; // 任务导入JSON
  /**
   * Renumbered index of the task flagged for editing, or -1 when the whole list is being changed.
   */
  private int taskImportIndex; // 任务导入索引

  /**
   * Groups the rows and sessions of one conversation. It comes from the ViewModel,
   * generateNewBoxId or a history load, and is stamped on every new ChatMessage and Session
   * created here.
   */
  private String currentBoxId;  // 当前盒子ID
  // 当前会话信息
  private String currentSessionId; // 当前会话ID
  /**
   * Session id still awaiting its SESSION_START confirmation. startExecutionTimeoutDetection sets
   * it; a matching SESSION_START or the 3 s timeout clears it.
   */
  private String pendingSessionId; // 待切换的会话ID
  /**
   * 99 routes sends to the task path (sendActionLogic); any other value goes to sendTextChat,
   * where 0, 1 and 3 pick distinct presenter calls and hints. refreshSelection may replace 99 with
   * the model named in the first chip.
   */
  private int currentModelType = 99; // 当前模型类型

  /**
   * Ten-minute interval started by startTimerTask and disposed in onDestroy.
   */
  Disposable refreshDisposable;
  /**
   * The pending 3 s timeout. At most one exists, because each start disposes the previous one
   * first.
   */
  private Disposable timeoutDisposable;

  /**
   * Window decor view. globalLayoutListener is added to and removed from its tree observer.
   */
  private View rootView;

  // 监听输入框内容变化的回调
  private TextWatcher textWatcher;
  // 监听根布局大小变化的回调
  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

  /**
   * Kept in a field so onDestroy can unregister the same observer instance that was registered.
   */
  private RecyclerView.AdapterDataObserver dataObserver;

  private TextView.OnEditorActionListener editorActionListener;
  /**
   * Fetched in initImm before initViews runs. It is used by the handler, the voice results,
   * sendAction and hideInput.
   */
  private InputMethodManager imm;

  /**
   * Kept in a field so onDestroy removes the same listener it added.
   */
  private RecyclerView.OnScrollListener scrollListener;
  /**
   * Created inside the delayed runnable of startLogoTextAnimation, so it stays null for the first
   * 500 ms. onDestroy cancels it only if it was set.
   */
  private ValueAnimator logoTVAnimator; // 动画效果

  /**
   * Apps and links captured during the running task through MODE_COMMAND_CLIPBOARD. addMessageAll
   * attaches a copy of this list to the next success row, and each task start clears it.
   */
  private List<SessionLinkedAppInfo> linkedAppInfos;

  // 缓存 UI 数据
  private ChatStateViewModel stateViewModel;  // 聊天状态ViewModel

  // ========== 音效播放器 ==========
  private MediaPlayer mediaPlayer;  // 发送音效
  /**
   * Prepared sound played when voice input starts and the isVoice setting is on. It stays null if
   * preparing failed.
   */
  private MediaPlayer mediaPlayer2; // 提示音效

  // 播放结束后回到开头，便于下次播放
  private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer player) {
      // Rewinds, so the next start() on this already prepared player plays the sound from the
      // beginning without preparing it again.
      player.seekTo(0);
    }
  };

  /**
   * True from playSuccessMessageVoice until its completion or any explicit stop. It guards every
   * use of playingVoicePosition.
   */
  private boolean playingMessageVoice = false; // 是否正在播放消息语音
  /**
   * Row index of the message being read aloud. It is read only while playingMessageVoice is true.
   */
  private int playingVoicePosition = -1; // 正在播放语音的消息位置

  private final MediaPlayer.OnCompletionListener beepListener2 = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer player) {
      player.seekTo(0);
    }
  };

  /** 发送音效 初化 */
  private void initSendSound() {
    // Builds the player only once. Because a failed prepare leaves the field null, a later call
    // tries again. The raw resource is read through an asset descriptor that points into the
    // package file, so its start offset and length must be passed together with the descriptor.
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnCompletionListener(beepListener);
      AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.send3);
      try {
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        mediaPlayer.prepare();
      } catch (IOException e) {
        // On IOException the field is reset to null, so every use must null-check it, as
        // startVoiceInput does.
        mediaPlayer = null;
      }
    }
  }

  /** 补充音效 初化 */
  private void initBeepSound() {
    // Same scheme as initSendSound, for the sound played when voice input starts.
    if (mediaPlayer2 == null) {
      mediaPlayer2 = new MediaPlayer();
      mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer2.setOnCompletionListener(beepListener2);

      AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.ding3);
      try {
        mediaPlayer2.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        mediaPlayer2.prepare();
      } catch (IOException e) {
        mediaPlayer2 = null;
      }
    }
  }

  // ========== 语音识别 ==========
  private SpeechRecognizer mIat; // 语音听写对象

  /**
   * 停止语音识别
   */
  public void stopVoiceInput() {
    // Does nothing before initRecognizer has created the recognizer.
    if (mIat == null) return;
    mIat.stopListening();
  }

  /**
   * 开始语音识别
   * @param vad_bos 端点检测时间，前后端点均使用此值
   * @param vad_eos 后端点检测
   */
  public void startVoiceInput(int vad_bos, int vad_eos) {
    // Callers run initRecognizer first, so null here means the SDK returned no recognizer. The
    // user is told, and nothing starts.
    if (mIat == null) {
      ToastUtil.toastUi("初始化失败，请重试");
      return;
    }
    // isVoice defaults to true and gates every sound effect and spoken reply in this class.
    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice", true);
    if (isVoice && mediaPlayer2 != null) {
      mediaPlayer2.start();
    }

    // -1 stands for the 3000 ms default. startVoiceInput() passes -1, so VAD_BOS and VAD_EOS both
    // become "3000".
    if (vad_bos == -1) {
      vad_bos = 3000; // 默认端点检测时间
    }
    // Reset for each session, so onResult auto-sends only after this session's onEndOfSpeech.
    isStopVoiced = false;
    // Global flag; onEndOfSpeech and onError clear it again.
    App.setSpeeching(true);

    // 设置听写参数
    mIat.setParameter(SpeechConstant.PARAMS, null);
    mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
    mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
    mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

    // 设置语音输入的结果格式，json为默认值。
    mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
    // 设置vad前端断点的时间，表示需要多久不说话算结束。
    mIat.setParameter(SpeechConstant.VAD_BOS, vad_bos + "");
    // 设置vad后端断点的时间，同样使用前端点的值。
    mIat.setParameter(SpeechConstant.VAD_EOS, vad_bos + "");
    // 设置开启标点符号添加
    mIat.setParameter(SpeechConstant.ASR_PTT, "1");

    // Volume changes, speech begin and end, results and errors all come back through
    // mRecogListener.
    mIat.startListening(mRecogListener);
  }

  /**
   * 开始语音识别
   */
  public void startVoiceInput() {
    // Stops spoken playback before the microphone opens, then listens with the default endpoint
    // times.
    TTSUtil.getInstance().stop();
    startVoiceInput(-1, -1);
  }

  /**
   * 语音识别初始化回调
   */
  private InitListener mInitListener = new InitListener() {
    @Override
    public void onInit(int code) {
      // Only logs the code; a failed init neither clears mIat nor tells the user.
      XLog.e("讯飞语音 init() code = " + code);
      if (code != ErrorCode.SUCCESS) {
        XLog.e("初始化失败，错误码：" + code);
      }
    }
  };

  /**
   * 听写监听器负责接受结果
   */

  private boolean isStopVoiced = false;  // 是否已结束说话

  /**
   * Receives the recognizer callbacks. Dialog updates are posted with runOnUiThread, and
   * App.setSpeeching(false) is called both at end of speech and on error, so the flag set at start
   * is switched off on either outcome.
   */
  private RecognizerListener mRecogListener = new RecognizerListener() {

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
      // Feeds each volume reading to the listening dialog.
      context.runOnUiThread(() -> {
        VoiceDialogUtil.getInstance().updateVolume(volume);
      });
    }

    @Override
    public void onBeginOfSpeech() {
      context.runOnUiThread(() -> {
        VoiceDialogUtil.getInstance().showUiVoiceListeningDialog(context, mIat);
      });
    }

    @Override
    public void onEndOfSpeech() {
      context.runOnUiThread(() -> {
        VoiceDialogUtil.getInstance().dismissDialog();
      });
      // Marks speech as ended, so results arriving after this point may trigger auto-send.
      isStopVoiced = true;
      App.setSpeeching(false);
    }

    @Override
    public void onResult(RecognizerResult result, boolean islast) {
      // Each callback carries one chunk of recognized text. Empty chunks are dropped, and the rest
      // are appended to what is already typed, so an utterance split over several results ends up
      // as one string.
      String text = JsonParser.parseIatResult(result.getResultString());
      XLog.e("语音输出 ：" + text);
      if (TextUtils.isEmpty(text)) {
        return;
      }
      // Example: with "打开" already typed and a result of "设置", the box holds "打开设置" and the cursor
      // moves to its end.
      userMessageEt.setText(userMessageEt.getText().toString() + text);
      userMessageEt.setSelection(userMessageEt.length());
      userMessageEt.requestFocus();
      imm.showSoftInput(userMessageEt, InputMethodManager.SHOW_IMPLICIT);
      //判断是否需要自动发送
      boolean isSend = MMKVCache.getInstance().getBoolean("isSend",false);
      // Auto-send happens only when "isSend" is on (default false) and speech has ended. It is
      // posted as message 12 one second after the last result, which calls sendAction().
      if(isStopVoiced && isSend){
        // Removing the pending message 12 first means that several results within one second
        // produce a single send, one second after the last result.
        mHandler.removeMessages(12);
        mHandler.sendEmptyMessageDelayed(12,1000);
      }
    }

    @Override
    public void onError(SpeechError error) {
      // The SDK's plain error description is shown as it is.
      ToastUtil.toastUi(error.getPlainDescription(false));
      context.runOnUiThread(() -> {
        VoiceDialogUtil.getInstance().dismissDialog();
      });
      App.setSpeeching(false);
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

  };

  // 底部提示内容适配器使用
  private List<String> sampleCommands = new ArrayList<>();

  /**
   * Dispatcher created on the constructing thread's looper and keyed by msg.what. Codes: 1 focus
   * and keyboard; 2 and 18 jump to the last row; 7 smooth-scroll there; 8 and 9 hide and show the
   * scroll button; 10 and 11 broadcast task control to TaskAccessibilityService; 12 sendAction; 15
   * speak, then listen; 16 speak; 17 avatar click effect; 19 full list refresh; 20 hide the input
   * bar; 21 read a row aloud. Codes 5 and 13 are accepted and ignored. onDestroy drops everything
   * still queued.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if(msg.what == 1){  // 焦点 显示光标
        userMessageEt.requestFocus();
        imm.showSoftInput(userMessageEt, InputMethodManager.SHOW_IMPLICIT);
      }else if(msg.what == 2){//滚动到底部
        // Guards the empty list, where size() - 1 would be -1.
        if (actionMessages.size() > 0) {
          actionRecyclerView.scrollToPosition(actionMessages.size() - 1);
        }
      }else if(msg.what == 5){
        // 不做处理
      }else if(msg.what == 7){
        // 处理滚动到底部
        actionRecyclerView.smoothScrollToPosition(actionMessages.size() - 1);
      }else if(msg.what == 8){
        scrollToBottomButton.setVisibility(View.GONE);
      }else if(msg.what == 9){
        scrollToBottomButton.setVisibility(View.VISIBLE);
      }else if(msg.what == 10){
        // 发送任务控制广播
        Intent intent = new Intent(TaskAccessibilityService.ACTION_TASK_CONTROL);
        intent.putExtra("control_type", 5);
        context.sendBroadcast(intent);
      }else if(msg.what == 11){
        Intent intent = new Intent(TaskAccessibilityService.ACTION_TASK_CONTROL);
        // Sent from the send button while a model 99 task runs, asking the accessibility service
        // to stop.
        intent.putExtra("control_type", TaskAccessibilityService.CONTROL_STOP);
        context.sendBroadcast(intent);
      }else if(msg.what == 12){
        // Posted, always with a delay, by voice auto-send, SEND_ACTION and
        // MODE_COMMAND_PERMISSION.
        sendAction();
      }else if(msg.what == 13){
        // 不做处理
      }else if(msg.what == 15){
        // 播放语音，结束后重新开始录音
        TTSUtil.getInstance().play((String)msg.obj,new SynthesizerListener() {
          @Override
          public void onSpeakBegin() {

          }

          @Override
          public void onBufferProgress(int i, int i1, int i2, String s) {

          }

          @Override
          public void onSpeakPaused() {

          }

          @Override
          public void onSpeakResumed() {

          }

          @Override
          public void onSpeakProgress(int i, int i1, int i2) {

          }

          @Override
          public void onCompleted(SpeechError speechError) {
            // Message 15 is posted by SESSION_USER_SUPPLEMENT. After the question has been spoken,
            // listening restarts with a 6000 ms endpoint if audio permission is already granted,
            // so the user can answer by voice. Without permission nothing is requested.
            XLog.e("语音合成结束");
            // 检查录音权限
            if (XXPermissions.isGrantedPermission(context, PermissionLists.getRecordAudioPermission())) {
              // 有权限：重新初始化
              initRecognizer();
              // 开始录音
              startVoiceInput(6000,2000);
            }
          }

          @Override
          public void onEvent(int i, int i1, int i2, Bundle bundle) {

          }
        });
      }else if(msg.what == 16){
        // 播放语音
        TTSUtil.getInstance().play((String)msg.obj);
      }else if(msg.what == 17){
        // Posted 100 ms after a new chat is created.
        roundRobotAvatarView.triggerClickEffect();
      }else if(msg.what == 18) {
        // Message 18 follows every addMessageAll: it refreshes the bottom-button state, then jumps
        // to the last row.
        checkIfAtBottom(); // 检查当前是否在底部
        if (actionMessages.size() > 0) { // 滚动到最后一条消息
          actionRecyclerView.scrollToPosition(actionMessages.size() - 1);
        }
      }else if(msg.what == 19){
        // Message 19 redraws the whole list, because addMessageAll may both change the last row
        // and append rows in one call.
        actionAdapter.notifyDataSetChanged(); // 刷新底部数据
      }else if(msg.what == 20){ // 收到任务导入消息
        // 影藏输入框
        isShowTaskImport = true;
        // Message 20 follows a task choice row (options type 2). The input bar is hidden so that
        // only the row's execute, edit and cancel actions remain, and the layout below is given
        // ALIGN_PARENT_BOTTOM while the bar is gone.
        linearLayout_bot_input.setVisibility(View.GONE);
        // 补充LinearLayoutScrollToBottom位置定位规则到父布局底部
        RelativeLayout.LayoutParams sb2_params = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
        sb2_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LinearLayoutScrollToBottom.setLayoutParams(sb2_params);
      } else if (msg.what == 21){
        // BOT消息播放语音
        int position = (int) msg.obj;
        // Message 21 comes from SESSION_STREAM_FINISH and from a row's play button; msg.obj holds
        // the boxed row index.
        playSuccessMessageVoice(position);
      }
    }
  };

  // 跟踪底部状态用于按钮显示/隐藏
  private boolean isAtBottom = true;
  // 是否正在滚动
  private boolean isScrolling = false; // 标记是否正在滚动

  // 上次点击时间
  private long lastClickTime = 0;

  /**
   * Shared 5 s throttle for sendAction, startImportTask and onTaskRetry. It is stamped as soon as
   * a send passes the check, before the quota or database steps run.
   */
  private long lastSendActionTime = 0;

  // 缓存输入框内容的变量
  private String cachedMessage = "";

  @Override
  public void showLoading() {
    // Created on first use and then reused.
    if (mnLoading == null) {
      mnLoading = new MiniLoadDialog.Builder(context).create();
    }
    mnLoading.show();
  }

  @Override
  public void hideLoading() {
    // Does nothing if the dialog was never created or is no longer showing.
    if (mnLoading != null && mnLoading.isShowing()) {
      mnLoading.dismiss();
    }
  }

  /**
   * 获取剪切板内容
   */
  private String readClipboard() {
    // Returns the text of the first clip item, or "" when there is no service, no clip, no item or
    // no text. Callers therefore never receive null.
    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  // 获取剪贴板管理器
    if (clipboardManager != null) {
      if (clipboardManager.hasPrimaryClip()) {  // 判断剪贴板中是否有数据
        ClipData clipData = clipboardManager.getPrimaryClip(); // 获取剪贴板数据
        if (clipData != null && clipData.getItemCount() > 0) {
          ClipData.Item item = clipData.getItemAt(0);// 获取剪贴板中的第一条数据
          CharSequence text = item.getText();
          return text != null ? text.toString() : "";// 返回剪贴板中的文本
        }
      }
    }
    return "";
  }

  /**
   * 写入到剪切板
   */
  private void writeClipboard(String title, String content) {
    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  // 获取剪贴板管理器
    if (clipboardManager != null) {
      // The clipboard capture calls this with two empty strings to blank the clipboard after
      // reading it.
      ClipData clipData = ClipData.newPlainText(title, content);// 创建 ClipData 对象
      clipboardManager.setPrimaryClip(clipData);// 将 ClipData 设置到剪贴板中
    }
  }

  /** 初始化 */
  @Override
  public void bindEvent() {
    // Subscribes the bus callbacks once the base class has bound its own events.
    super.bindEvent();
    // 订阅event消息
    initBus();

  }

    /**
     * 初始化事件总线
     */
    private void initBus() {
        // Single subscriber for every BusEvent type. The if/else chain on event.getType() sends
        // each event to exactly one branch, and unknown types fall through silently. Task
        // lifecycle events are rendered here: start, split, stream, choice, supplement, success,
        // failure and cancel. The finishing ones reset isSupplement, isTaskImport, taskImportJson,
        // taskImportIndex, the actioning state and isRunningTask.
        BusProvider.getBus().subscribe(this, new RxBus.Callback<BusEvent>() {
            @Override
            public void onEvent(BusEvent event) {
                if (event.getType() == BusTypeEnum.SEND_ACTION.getValue()) {
                    // Delayed by one second through message 12 rather than calling sendAction
                    // directly.
                    mHandler.sendEmptyMessageDelayed(12, 1000);
                } else if (event.getType()
                        == BusTypeEnum.MODE_COMMAND_AUDIO.getValue()) {
                    // Voice input is refused while a task choice row is waiting for the user.
                    if (isShowTaskImport) {
                        ToastUtil.toastUi("当前无法语音输入，请先选择操作");
                        return;
                    }
                    // Starts listening only if audio permission is already granted; no prompt is
                    // shown on this path.
                    boolean isGranted =
                            XXPermissions.isGrantedPermission(context,
                                    PermissionLists.getRecordAudioPermission());
                    if (isGranted) {
                        initRecognizer();
                        startVoiceInput();
                    }
                } else if (event.getType()
                        == BusTypeEnum.MODE_COMMAND_PERMISSION.getValue()) {
                    // Re-sends after 500 ms, but only if the box still holds non-blank text.
                    if (!userMessageEt.getText().toString().trim().isEmpty()) {
                        mHandler.sendEmptyMessageDelayed(12, 500);
                    }
                } else if (event.getType() == BusTypeEnum.MODE_COMMAND_RESULT.getValue()) {
                    // Result events scroll to the last row after 500 ms and unlock the input.
                    mHandler.sendEmptyMessageDelayed(2, 500);
                    toggleActioningState(false);
                } else if (event.getType()
                        == BusTypeEnum.MODE_COMMAND_RESULT_SUCCESS.getValue()) {
                    mHandler.sendEmptyMessageDelayed(2, 500);
                    toggleActioningState(false);
                    // The success variant also plays the lottie animation.
                    showSuccessAnimation();
                } else if (event.getType()
                        == BusTypeEnum.MODE_SESSION_FROM_INDEX.getValue()) {
                    // Index runs are refused while a task runs or while a choice or an edit is
                    // pending.
                    if (isRunningTask) {
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    } else if (isShowTaskImport || isTaskImport) {
                        ToastUtil.toastUi("当前无法执行，请先选择操作");
                        return;
                    }
                    isSupplement = false;
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        // Setting 99 before refreshSelection lets it adopt the model named in the
                        // first chip. If none is found, the task path stays selected.
                        currentModelType = 99;
                        tipsAdapter.refreshSelection();
                        userMessageEt.setText(message);
                        sendAction();
                    }
                } else if (event.getType()
                        == BusTypeEnum.MODE_SESSION_FROM_ASSISTANT.getValue()) {
                    if (isRunningTask) {
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    } else if (isShowTaskImport || isTaskImport) {
                        ToastUtil.toastUi("当前无法执行，请先选择操作");
                        return;
                    }
                    isSupplement = false;
                    // The message must be a decimal id; any other text makes parseLong throw
                    // inside this callback.
                    Long taskId = Long.parseLong(event.getMessage());
                    currentModelType = 99;
                    tipsAdapter.refreshSelection();
                    runAssistantTask(taskId);
                } else if (event.getType()
                        == BusTypeEnum.MODE_COMMAND_CLIPBOARD.getValue()) {
                    String message = event.getMessage();
                    // The event carries the app info as JSON. Two seconds later the clipboard text
                    // becomes its link, the clipboard is blanked so a later read cannot return the
                    // same link, and a CONTROL_LINK_CAPTURED broadcast is sent.
                    SessionLinkedAppInfo sessionLinkedAppInfo =
                            new Gson().fromJson(message, SessionLinkedAppInfo.class);
                    //读取剪切板
                    userMessageEt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String link = readClipboard();
                            sessionLinkedAppInfo.setLinkedUrl(link);
                            //清空剪切板
                            writeClipboard("", "");
                            // addMessageAll attaches the collected entry to the next success row.
                            linkedAppInfos.add(sessionLinkedAppInfo);
                            XLog.d(link);
                            Intent intent = new Intent(TaskAccessibilityService.ACTION_TASK_CONTROL);
                            intent.putExtra("control_type", TaskAccessibilityService.CONTROL_LINK_CAPTURED);
                            context.sendBroadcast(intent);
                        }
                    }, 2000);
                } else if (event.getType()
                        == BusTypeEnum.CREATE_NEW_CHAT.getValue()) {
                    if (isRunningTask) {
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    } else if (isShowTaskImport || isTaskImport) {
                        ToastUtil.toastUi("当前无法切换，请先选择操作");
                        return;
                    }
                    // createNewChat repeats the isActioning check; the avatar effect follows 100
                    // ms later.
                    createNewChat();
                    mHandler.sendEmptyMessageDelayed(17, 100);
                } else if (event.getType()
                        == BusTypeEnum.CREATE_NEW_CHAT_FROM_HISTORY.getValue()) {
                    if (isRunningTask) {
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    } else if (isShowTaskImport || isTaskImport) {
                        ToastUtil.toastUi("当前无法切换，请先选择操作");
                        return;
                    }
                    // The message carries the box id to load, and getModelId carries the model
                    // type to select.
                    switchToBox(event.getMessage(), event.getModelId());
                } else if (event.getType() == BusTypeEnum.SESSION_START.getValue()) {
                    // Any start marks the task as running, but only a start for pendingSessionId
                    // cancels the 3 s timeout. A start for another id leaves the timer armed.
                    isRunningTask = true;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    String message = event.getMessage();
                    if (message != null && message.equals(pendingSessionId)) {
                        cancelTimeoutDetection();
                        pendingSessionId = null;
                        XLog.d("收到任务开始执行确认事件");
                    }
                } else if (event.getType() == BusTypeEnum.SESSION_SUCCESS.getValue()) {
                    // An empty message falls back to the enum description. Either way the same
                    // suffix is added.
                    String message = event.getMessage();
                    String description = BusTypeEnum.SESSION_SUCCESS.getDescription();
                    if (TextUtils.isEmpty(message)) {
                        message = description + " \uD83D\uDE0A";
                    } else {
                        message = message + " \uD83D\uDE0A";
                    }
                    // Arguments: overwrite the last row (the placeholder added at send time), no
                    // append, bot row, success, no failure, no new placeholder, save to history.
                    // Success rows also receive a copy of the collected linked apps.
                    addMessageAll(message, true, false, false, true,
                            false, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType() == BusTypeEnum.SESSION_FAILED.getValue()) {
                    String message = event.getMessage();
                    String description = BusTypeEnum.SESSION_FAILED.getDescription();
                    if (TextUtils.isEmpty(message)) {
                        // The failure text starts with a newline because it is appended to
                        // whatever the last row already shows.
                        message = "\n" + description + " \uD83D\uDE23";
                    } else {
                        message = "\n" + message + " \uD83D\uDE23";
                    }
                    // Appended to the last row as a failure and saved. When isVoice is on, the
                    // same text is then spoken through message 16.
                    addMessageAll(message, true, true, false,
                            false, true, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);

                    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice",
                            true);
                    if (isVoice) {
                        Message message1 = new Message();
                        message1.what = 16;
                        message1.obj = message;
                        mHandler.sendMessage(message1);
                    }
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType() == BusTypeEnum.SESSION_CANCEL.getValue()) {
                    String message = event.getMessage();
                    String description = BusTypeEnum.SESSION_CANCEL.getDescription();
                    if (TextUtils.isEmpty(message)) {
                        message = description + " \uD83D\uDE23";
                    } else {
                        message = message + " \uD83D\uDE23";
                    }
                    // Cancel is rendered like failure, but without the leading newline.
                    addMessageAll(message, true, true, false,
                            false, true, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice",
                            true);
                    if (isVoice) {
                        Message message1 = new Message();
                        message1.what = 16;
                        message1.obj = message;
                        mHandler.sendMessage(message1);
                    }
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType() == BusTypeEnum.SESSION_SPLIT.getValue()) {
                    // Analysis text is shown only when the isStepInfo setting is on (default off).
                    // It overwrites the last row and adds a new empty placeholder row for what
                    // follows.
                    boolean showAnalyse = MMKVCache.getInstance().getBoolean("isStepInfo",
                            false);
                    if (showAnalyse) {
                        String message = event.getMessage();
                        String description = BusTypeEnum.SESSION_SPLIT.getDescription();
                        if (TextUtils.isEmpty(message)) {
                            message = "🤔 " + description;
                        } else {
                            message = "🤔 需求分析：" + message;
                        }
                        addMessageAll(message, true, false,
                                false, false,
                                false, true, true);
                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_STREAM_START.getValue()) {
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        // A stream start that carries content only blanks the last row, so the
                        // running chunks that follow are appended to an empty string.
                        addMessageAll("", true, false,
                                false, false,
                                false, false, false);
                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_STREAM_RUNNING.getValue()) {
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        // Each chunk is appended to the last row without saving; the row is saved
                        // once, at finish.
                        addMessageAll(message, true, true,
                                false, false,
                                false, false, false);
                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_STREAM_FINISH.getValue()) {
                    // Finish appends nothing, but it marks the row successful, records the event
                    // type and saves the whole row to history.
                    addMessageAll("", true, true, false,
                            true, false, false, true,
                            event.getType());
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice",
                            true);
                    if (isVoice) {
                        Message message = new Message();
                        message.what = 21;
                        // The row index is taken now, before the handler runs message 21.
                        message.obj = actionMessages.size() - 1;
                        mHandler.sendMessage(message);
                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_STREAM_FAILED.getValue()) {
                    String message = event.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = "响应异常 \uD83D\uDE23";
                    } else {
                        // Error text is wrapped between triple-backtick lines and appended to the
                        // last row.
                        message = "\n\n```\n" + message + "\n```";
                    }
                    addMessageAll(message, true, true,
                            false, false,
                            true, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType()
                        == BusTypeEnum.SESSION_USER_CHOOSE.getValue()) {
                    if (event.getMessageList() != null && event.getMessageList().size() > 0) {
                        // Options arrive as strings plus task objects, with the event's options
                        // type. The last row is overwritten with them unless that row already
                        // shows options of another type, in which case a new row is added.
                        addMessageAll(null, "", true,
                                event.getMessageList(),
                                event.getTasks(),
                                event.getMessageListType(),
                                true, false, false,
                                false, false, false,
                                true, false);
                        if (event.getMessageListType() == 2) {
                            // Type 2 is the task choice row, so the input bar is hidden until the
                            // user acts on it.
                            mHandler.sendEmptyMessage(20);
                        }

                    }
                } else if (event.getType()
                        == BusTypeEnum.THINKING_TASK_CREATED.getValue()) {
                    // Only resets state; the row itself is rendered by other events.
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType()
                        == BusTypeEnum.THINKING_TASK_CREATED_NULL.getValue()) {
                    String defaultMessage =
                            BusTypeEnum.THINKING_TASK_CREATED_NULL.getDescription();
                    // A null message falls back to the enum description. It is passed as
                    // taskNullTip on an options row of type 4, which is not saved to history.
                    String mk = event.getMessage() != null ? event.getMessage() :
                            defaultMessage;
                    addMessageAll(mk, "", true,
                            event.getMessageList(),
                            event.getTasks(),
                            4,
                            true, false, false,
                            false, false, false,
                            false, false);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType()
                        == BusTypeEnum.SESSION_USER_SUPPLEMENT.getValue()) {
                    String message = event.getMessage();
                    // The question overwrites the last row and is saved. isSupplement then makes
                    // the next send reuse this session, and with isVoice on, message 15 speaks the
                    // question and reopens the microphone.
                    addMessageAll(null, message, false, null,
                            null,
                            -1,
                            true, false, false,
                            false, false, false,
                            true, false);
                    isSupplement = true;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    XLog.e("补充信息:" + message);
                    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice",
                            true);
                    if (isVoice) {
                        Message message1 = new Message();
                        message1.what = 15;
                        message1.obj = message;
                        mHandler.sendMessage(message1);

                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_TASK_SESSION.getValue()) {
                    String message = event.getMessage();
                    boolean isShowDialog = event.isShowDialog();
                    if (isShowDialog) {
                        // With the dialog, confirming runs sendChooseNew on the current session,
                        // and cancelling writes a cancel row and resets the task state. Without
                        // the dialog, the session continues at once.
                        DialogUtil.getInstance().showConfirmDialogApp(1, context,
                                "您的需求是否为：" + message,
                                "开始执行", "取消任务", new DialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        sendChooseNew(currentSessionId,
                                                message);
                                    }

                                    @Override
                                    public void onCancel() {
                                        String cancel =
                                                BusTypeEnum.SESSION_CANCEL.getDescription() + " \uD83D" +
                                                        "\uDE23";
                                        addMessageAll(null, cancel, false, null, null,
                                                -1, true, false, false,
                                                false, false, false,
                                                true, false);
                                        isSupplement = false;
                                        isTaskImport = false;
                                        taskImportJson = null;
                                        taskImportIndex = -1;
                                        toggleActioningState(false);
                                        isRunningTask = false;
                                        AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                                    }
                                });
                    } else {
                        sendChooseNew(currentSessionId, message);
                    }

                } else if (event.getType()
                        == BusTypeEnum.STOP_MEDIA_PROJECTION.getValue()) {
                    // 此事件在这里不做处理
                } else if (event.getType()
                        == BusTypeEnum.SEND_MESSAGE_TO_USER.getValue()) {
                    // Requires both option strings and tasks. Type 3, posted by startImportTask,
                    // adds a new saved row. Types 4 and 5 overwrite the last row as type 3; type 4
                    // is not saved and type 5 is saved. Any other type overwrites the last row,
                    // adds a placeholder and saves.
                    if (event.getMessageList() != null && event.getMessageList().size() > 0
                            && event.getTasks() != null && event.getTasks().size() > 0) {
                        if (event.getMessageListType() == 3) {
                            addMessageAll(null, "", true,
                                    event.getMessageList(), event.getTasks(),
                                    event.getMessageListType(),
                                    false, false, false,
                                    false, false, false,
                                    true, false);

                        } else if (event.getMessageListType() == 4) {
                            addMessageAll(null, "", true,
                                    event.getMessageList(), event.getTasks(),
                                    3,
                                    true, false, false,
                                    false, false, false,
                                    false, false);
                        } else if (event.getMessageListType() == 5) {
                            addMessageAll(null, "", true,
                                    event.getMessageList(), event.getTasks(),
                                    3,
                                    true, false, false,
                                    false, false, false,
                                    true, false);
                        } else {
                            addMessageAll(null, "", true,
                                    event.getMessageList(), event.getTasks(),
                                    event.getMessageListType(),
                                    true, false, false,
                                    false, false, true,
                                    true, false);
                        }
                    }
                } else if (event.getType() == BusTypeEnum.TOKEN_EXPIRED.getValue()) {
                    // Clears the stored login from the database and preferences, opens the login
                    // screen and closes the other activities.
                    NesunDbManager.getInstance().deleteAll(LoginInfoModel.class);
                    NesunSpManager.removeLogin(context);
                    LoginActivity.launch(context);
                    ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
                    ToastUtil.toastUi("登录已过期，请重新登录");
                } else if (event.getType()
                        == BusTypeEnum.THINKING_STREAM_START.getValue()) {
                    //LLM大模型流开始
                    String message = event.getMessage();
                    // The thinking-stream branches mirror the session stream branches above.
                    if (!TextUtils.isEmpty(message)) {
                        addMessageAll("", true, false,
                                false, false,
                                false, false, false);
                    }
                } else if (event.getType()
                        == BusTypeEnum.THINKING_STREAM_RUNNING.getValue()) {
                    //LLM大模型流进行中
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        addMessageAll(message, true, true,
                                false, false,
                                false, false, false);
                    }
                } else if (event.getType()
                        == BusTypeEnum.THINKING_STREAM_FINISH.getValue()) {
                    //思考结束
                    addMessageAll(null, "", false,
                            null, null,
                            -1,
                            true, true, false,
                            true, false, true,
                            true, true);
                } else if (event.getType()
                        == BusTypeEnum.THINKING_STREAM_FAILED.getValue()) {
                    //流异常
                    String message = event.getMessage();
                    // Thinking failure mirrors stream failure, with its own fallback text.
                    if (TextUtils.isEmpty(message)) {
                        message = "思考异常 \uD83D\uDE23";
                    } else {
                        message = "\n\n```\n" + message + "\n```";
                    }
                    addMessageAll(message, true, true,
                            false, false,
                            true, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType() == BusTypeEnum.GUIDE_SHOW.getValue()) {
                    // Shows the three-step highlight guide.
                    initGuide();
                }
            }
        });
    }

    /**
     * Half a second after start, the logo spins once around its Y axis over 1500 ms, then hides
     * itself 2000 ms after the spin ends. onDestroy cancels the animator if it was created.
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

    /**
     * Disables and then re-enables the InterruptService component, in that order; DONT_KILL_APP
     * keeps this process running through both changes. startTimerTask calls this every ten minutes
     * while notification access is granted.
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

    /**
     * Made visible here; the listener from initData hides it again when the animation ends.
     */
    private void showSuccessAnimation() {
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
    }

    /**
     * Creates the recognizer at most once; onDestroy cancels and destroys it. Every voice entry
     * point calls this before startVoiceInput.
     */
    private void initRecognizer(){
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        if (mIat==null){
            mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        }
    }

    private void initUiText(){
        // Sample commands arrive as one string joined by "|||", escaped here because | is a regex
        // operator. "a|||b" gives two chips; a string with no separator gives one.
        String[] splitArray = UiMessageUtil.getInstance().getSampleModel().split("\\|\\|\\|");
        sampleCommands.clear();
        sampleCommands.addAll(Arrays.asList(splitArray));
    }

    /**
     * Looks up the assistant and sends its task text through sendAction, so the throttle, network
     * and quota checks still apply. When reminders are on, it first vibrates (method 1) or speaks,
     * then asks for confirmation; only confirming stops the reminder and sends.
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
                            AssistantUtil.getInstance().stopVibrate(context);
                            AssistantUtil.getInstance().stopVoiceRemind();
                            userMessageEt.setText(assistant.getTask());
                            sendAction();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            return;
        }
        userMessageEt.setText(assistant.getTask());
        sendAction();
    }

    /**
     * Setup order matters. imm and the views, which restore ViewModel state, come before the
     * sample list, box id and chips that depend on them. The layout, scroll and animation
     * listeners are attached last.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        initToolbar();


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

        // The decor view spans the whole window, so its visible frame shows how much of it the
        // keyboard covers.
        rootView = context.getWindow().getDecorView();

        // Runs on every layout pass. It treats the keyboard as shown when more than a fifth of the
        // root height lies below the visible frame, posts a keyboard event on every pass, and
        // decides which of the chips, the hint area and the message list are visible.
        globalLayoutListener = () -> {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int screenHeight = rootView.getHeight();
            int keypadHeight = screenHeight - rect.bottom;

            // Example: a root height of 2400 px with a visible bottom of 1500 gives 900 > 480, so
            // the keyboard counts as shown. A bottom of 2300 gives 100, so it counts as hidden.
            boolean isKeyboardShowing = keypadHeight > screenHeight / 5;
            if (isKeyboardShowing) {
                BusProvider.getBus().post(new BusEvent(BusTypeEnum.KEYBOARD_SHOW.getValue()));
            } else {
                BusProvider.getBus().post(new BusEvent(BusTypeEnum.KEYBOARD_HIND.getValue()));
            }


            // This assumes actionMessages is already assigned when the first layout pass fires.
            // Each view's visibility is set once per pass: setting it twice (as VISIBLE, then GONE)
            // requested another layout pass on every pass.
            if (actionMessages.size() > 0) {
                recyclerViewBotTips.setVisibility(View.GONE); // 确保这两个视图隐藏
                linearLayoutBotTips3.setVisibility(View.GONE);
                actionRecyclerView.setVisibility(View.VISIBLE);



                if (actionRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    adjustLayoutManager(actionRecyclerView, (LinearLayoutManager) actionRecyclerView.getLayoutManager());
                }
                checkIfAtBottom();


                // While the keyboard is up over a conversation, each pass stops speech and clears
                // the playing state of the row that was being read.
                if (isKeyboardShowing) {
                    TTSUtil.getInstance().stop();
                    if (playingMessageVoice) {
                        playingMessageVoice = false;
                        actionMessages.get(playingVoicePosition).setPlayingVoice(playingMessageVoice);
                        actionAdapter.notifyItemChanged(playingVoicePosition);
                    }
                }
            } else {
                // 处理键盘显示时的布局逻辑
                if (isKeyboardShowing) {
                    // With no messages, the chips hide while the keyboard is up and return when it
                    // closes; the message list and the scroll button stay hidden in both cases.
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
                    // Checked once when scrolling settles, and continuously in onScrolled while
                    // the list moves.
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
        // Starts the ten-minute notification listener remount timer.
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


    /**
     * Builds a three-page guide that highlights the history button, the new-chat button and the
     * input area. Each page fades in and out over 250 ms and closes on a tap anywhere. The views
     * are looked up on the host activity, not on the fragment's own view.
     */
    private void initGuide() {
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
        // Status and navigation icons are dark on a light theme and light on a dark theme.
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


    /**
     * The interval ticks at once and then every ten minutes. Tick 0 is skipped, so the first
     * remount happens after ten minutes, and only while this package holds notification listener
     * access.
     */
    private void startTimerTask() {
        // 每10分钟重新挂载一次通知监听服务
        refreshDisposable = Flowable.interval(0, 10, TimeUnit.MINUTES)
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

    /**
     * The ViewModel is scoped to this fragment, so its message list and ids survive view
     * recreation. They are read back here, before the adapters are built around that same list.
     */
    private void initViews() {
        // 关键：初始化ViewModel并立即恢复数据
        stateViewModel = new ViewModelProvider(this).get(ChatStateViewModel.class);

        //消息列表
        actionMessages = stateViewModel.getMessageList();
        //当前查询的消息
        if(stateViewModel.currentBoxId != null){
            currentBoxId = stateViewModel.currentBoxId;
        }
        if(stateViewModel.currentSessionId != null){
            currentSessionId = stateViewModel.currentSessionId;
        }
        // 恢复用户输入内容
        if (stateViewModel.userInputDraft != null) {
            // Restores the typed draft saved in onPause.
            userMessageEt.setText(stateViewModel.userInputDraft); // 恢复输入框
        }
        //恢复执行状态
        if(stateViewModel.isActioning){
            // A task that was running is shown as running again, with the input locked.
            toggleActioningState(true);
        }
        //当前选择的智能聊天模型的类型
        if(stateViewModel != null){
            // Restores the selected model before tipsAdapter can derive a new one.
            currentModelType = stateViewModel.currentModelType;
        }

        // The adapter works on actionMessages itself, not on a copy.
        actionAdapter = new ChatMessageAdapter(actionMessages, context);
        actionAdapter.setShowPlayBtn(true);
        tipsAdapter = new TipsAdapter(new ArrayList<>(), context);
        LinearLayoutManager horizontalTipsLayoutManager =
                new LinearLayoutManager(context,
                        RecyclerView.HORIZONTAL,
                        false);
        recyclerViewBotTips.setLayoutManager(horizontalTipsLayoutManager);
        recyclerViewBotTips.setAdapter(tipsAdapter);


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Starts top-aligned; adjustLayoutManager switches to bottom stacking once the rows
        // overflow.
        layoutManager.setStackFromEnd(false);
        actionRecyclerView.setLayoutManager(layoutManager);

        // With no item animator, the frequent full refreshes during streaming redraw rows without
        // change animations.
        actionRecyclerView.setItemAnimator(null);



        // 初始化 UI 状态
        //初始化时，设置为禁用状态
        sendButton.getShapeDrawableBuilder()
                .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
        // The send button starts greyed out; textWatcher recolours it as text appears.
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));


        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty box colours the send button and shows the delete button; an empty
                // box greys the button and hides delete.
                if (s != null && s.length() > 0) {
                    sendButton.getShapeDrawableBuilder()
                            .setSolidGradientColors(context.getColor(R.color.green_96fbc4), context.getColor(R.color.yellow_f9f586)).intoBackground();
                    sendButton.setColorFilter(getResources().getColor(R.color.black));
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.getShapeDrawableBuilder()
                            .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
                    sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                    deleteButton.setVisibility(View.GONE);
                }
            }
        };
        userMessageEt.addTextChangedListener(textWatcher);



        // 监听数据变化，调整消息列表的布局
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Only full refreshes and inserts re-check stacking; per-row changes do not reach
                // this observer.
                adjustLayoutManager(actionRecyclerView, layoutManager);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                adjustLayoutManager(actionRecyclerView, layoutManager);
            }
        };
        actionAdapter.registerAdapterDataObserver(dataObserver);




        actionRecyclerView.setAdapter(actionAdapter);
        // Row actions from the message list. Most of them first check that the position is still
        // inside actionMessages.
        actionAdapter.setOnMessageActionListener(new ChatMessageAdapter.OnMessageActionListener() {
            @Override
            public void onLikeMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    // 1 marks a like and 0 a dislike; the presenter reports back through
                    // onUpdateSessionLikeSuccess.
                    getP().updateLikeStatus(1,message,position);
                }
            }

            @Override
            public void onDislikeMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    getP().updateLikeStatus(0,message,position);
                }
            }

            @Override
            public void onCopyMessage(int position) {
                // 获取指定位置的消息
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    // 获取消息内容
                    String messageContent = message.getContent();
                    if (!TextUtils.isEmpty(messageContent)) {
                        // 复制到剪贴板
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("消息内容", messageContent);
                        clipboard.setPrimaryClip(clip);
                        ToastUtil.toastUi("已复制到剪贴板");
                    }
                }
            }

            @Override
            public void onShareMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    //查找到上一条用户消息
                    ChatMessage userMessage = null;
                    // Walks back from the row above the tapped one to the nearest user row. If
                    // there is none, the presenter receives a null question.
                    int startIndex = position - 1;
                    while (startIndex >= 0){
                        ChatMessage replyMessage = actionMessages.get(startIndex);
                        if(replyMessage.isUser()){
                            userMessage = actionMessages.get(startIndex);
                            break;
                        }
                        startIndex--;
                    }
                    getP().chatShare(userMessage,message);
                }
            }

            @Override
            public void onRestartAction(int position) {
                // 重试时，获取上一条消息并重新发送
                if(position >= 0 && position < actionMessages.size()){
                    // The search includes the tapped row itself, so retrying on a user row resends
                    // that row.
                    int lastUserMessagePosition = findLastUserMessagePosition(position);
                    if (lastUserMessagePosition != -1) {
                        ChatMessage lastMessage = actionMessages.get(lastUserMessagePosition);
                        userMessageEt.setText(lastMessage.getContent());
                        userMessageEt.setSelection(userMessageEt.length());
                        // Goes through sendAction, so the throttle and quota checks apply to
                        // retries too.
                        sendAction();
                    } else {
                        ToastUtil.toastUi("未找到可重试的消息");
                    }
                }
            }

            // Fills the box with the nearest user row at or above the tapped row, without sending.
            @Override
            public void onEditUserMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    int lastUserMessagePosition = findLastUserMessagePosition(position);
                    if (lastUserMessagePosition != -1) {
                        ChatMessage lastMessage = actionMessages.get(lastUserMessagePosition);
                        userMessageEt.setText(lastMessage.getContent());
                        userMessageEt.setSelection(userMessageEt.length());
                    } else {
                        ToastUtil.toastUi("未找到可编辑的消息");
                    }
                }
            }

            @Override
            public void onUserCopyMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    String messageContent = message.getContent();
                    if (!TextUtils.isEmpty(messageContent)) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("消息内容", messageContent);
                        clipboard.setPrimaryClip(clip);
                        ToastUtil.toastUi("已复制到剪贴板");
                    }
                }
            }

            @Override
            public void onUserEditMessage(int position) {
                // Editing is refused while the task choice or the task import panel is shown, or
                // while an action is still running.
                if(isShowTaskImport || isTaskImport){
                    ToastUtil.toastUi("当前状态无法编辑");
                    return;
                }
                if(position >= 0 && position < actionMessages.size()){
                    if(isActioning){
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    }
                    ChatMessage lastMessage = actionMessages.get(position);
                    userMessageEt.setText(lastMessage.getContent());
                    userMessageEt.setSelection(userMessageEt.length());
                    // Message 1 focuses the box and opens the keyboard.
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onOptionSelected(int position, String optionText) {
                if(position >= 0 && position < actionMessages.size()){
                    //选项只有在最后一句才让选择
                    if(position != (actionMessages.size()-1)){
                        ToastUtil.toastUi("历史选项不支持重复执行");
                        return;
                    }
                    // sendChoose clears currentSessionId, so a second choice for the same session
                    // is refused.
                    sendChoose(currentSessionId,optionText);
                }
            }

            @Override
            public void clickAppLink(SessionLinkedAppInfo linkedAppInfo) {
                String url = linkedAppInfo.getLinkedUrl();
                if(!TextUtils.isEmpty(url) && url.contains("http")){
                    // 1. 截取从 http 开始的链接，遇到空格则截断
                    String httpUrl = url.substring(url.indexOf("http"));
                    if(httpUrl.contains(" ")){
                        httpUrl = httpUrl.split(" ")[0];
                    }
                    Uri uri = Uri.parse(httpUrl);
                    // 2. 创建 Intent
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // 3. 启动 Activity
                    startActivity(intent);
                } else {
                    Intent accessibilityIntent = new Intent(TaskAccessibilityService.ACTION_TASK_CONTROL);
                    accessibilityIntent.putExtra("control_type", TaskAccessibilityService.CONTROL_OPEN_APP);
                    accessibilityIntent.putExtra("packageName", linkedAppInfo.getPackageName());
                    context.sendBroadcast(accessibilityIntent);
                }
            }

            // Runs only from the newest row; the empty branch is the pass case. At least one task
            // must be enabled. The enabled tasks are copied so the row keeps its own objects,
            // sorted by taskIndex, renumbered from 0 and then started with startImportTask.
            @Override
            public void onTaskExecute(int position, ChatMessage message) {
                //不是最后一条不友好处理
                if(actionMessages == null || actionMessages.isEmpty()
                        || (position == actionMessages.size()-1)){

                } else {
                    ToastUtil.toastUi("请发起新对话");
                    return;
                }
                if(message.getTasks() != null && !message.getTasks().isEmpty()){
                    boolean isInput = false;
                    for(SessionModel.Tasks task : message.getTasks()){
                        if(!task.isTaskDisable()){
                            isInput = true;
                            break;
                        }
                    }
                    if(!isInput){
                        ToastUtil.toastUi("至少勾选一项任务");
                        return;
                    }
                    //一键执行
                    List<SessionModel.Tasks> selectTaskList = new ArrayList<>();
                    for(SessionModel.Tasks task : message.getTasks()){
                        if(!task.isTaskDisable()){
                            SessionModel.Tasks modelTasks = new SessionModel.Tasks();
                            modelTasks.setTaskId(task.getTaskId());
                            modelTasks.setTaskIndex(task.getTaskIndex());
                            modelTasks.setTaskInfo(task.getTaskInfo());
                            modelTasks.setTaskType(task.getTaskType());
                            modelTasks.setTaskAppName(task.getTaskAppName());
                            modelTasks.setTaskPackageName(task.getTaskPackageName());
                            modelTasks.setTaskScene(task.getTaskScene());
                            modelTasks.setTaskSceneId(task.getTaskSceneId());
                            modelTasks.setTaskDate(task.getTaskDate());
                            modelTasks.setTaskTime(task.getTaskTime());
                            modelTasks.setCategory(task.getCategory());
                            modelTasks.setTaskDisable(task.isTaskDisable());
                            modelTasks.setTaskEdit(task.isTaskEdit());
                            modelTasks.setRestartApp(task.isRestartApp());
                            modelTasks.setAllowNext(task.isAllowNext());
                            selectTaskList.add(modelTasks);
                        }
                    }
                    // 按taskIndex升序排序
                    Collections.sort(selectTaskList, (t1, t2) -> Integer.compare(t1.getTaskIndex(), t2.getTaskIndex()));
                    // Example: enabled indexes 5, 0 and 2 sort to 0, 2, 5 and are renumbered 0, 1,
                    // 2.
                    for(int i=0;i<selectTaskList.size();i++){
                        selectTaskList.get(i).setTaskIndex(i);
                    }
                    startImportTask(currentSessionId, selectTaskList);
                }


            }

            // Same newest-row and enabled-task rules as execute, plus a refusal when the row's
            // options are disabled. Instead of starting, it prepares an edit: the task text goes
            // to the panel, the box gets the flagged task or is cleared, and isTaskImport with
            // taskImportJson make the next send update this session.
            @Override
            public void onTaskEdit(int position, ChatMessage message) {
                //不是最后一条不友好处理
                if(actionMessages == null || actionMessages.isEmpty()
                        || (position == actionMessages.size()-1)){

                } else {
                    ToastUtil.toastUi("请发起新对话");
                    return;
                }
                //选项已禁用也不友好处理
                if(actionMessages != null && !actionMessages.isEmpty()
                        && actionMessages.get(position).isDisableOptionsBtn()){
                    ToastUtil.toastUi("请发起新对话");
                    return;
                }
                if(message.getTasks() != null && !message.getTasks().isEmpty()){
                    boolean isInput = false;
                    for(SessionModel.Tasks task : message.getTasks()){
                        if(!task.isTaskDisable()){
                            isInput = true;
                            break;
                        }
                    }
                    if(!isInput){
                        ToastUtil.toastUi("至少勾选一项任务");
                        return;
                    }
                    //修改任务
                    List<SessionModel.Tasks> tempTaskList = new ArrayList<>();
                    for(SessionModel.Tasks task : message.getTasks()){
                        if(!task.isTaskDisable()){
                            SessionModel.Tasks modelTasks = new SessionModel.Tasks();
                            modelTasks.setTaskId(task.getTaskId());
                            modelTasks.setTaskIndex(task.getTaskIndex());
                            modelTasks.setTaskInfo(task.getTaskInfo());
                            modelTasks.setTaskType(task.getTaskType());
                            modelTasks.setTaskAppName(task.getTaskAppName());
                            modelTasks.setTaskPackageName(task.getTaskPackageName());
                            modelTasks.setTaskScene(task.getTaskScene());
                            modelTasks.setTaskSceneId(task.getTaskSceneId());
                            modelTasks.setTaskDate(task.getTaskDate());
                            modelTasks.setTaskTime(task.getTaskTime());
                            modelTasks.setCategory(task.getCategory());
                            modelTasks.setTaskDisable(task.isTaskDisable());
                            modelTasks.setTaskEdit(task.isTaskEdit());
                            modelTasks.setRestartApp(task.isRestartApp());
                            modelTasks.setAllowNext(task.isAllowNext());
                            tempTaskList.add(modelTasks);
                        }
                    }
                    // 按taskIndex升序排序
                    Collections.sort(tempTaskList, (t1, t2) -> Integer.compare(t1.getTaskIndex(), t2.getTaskIndex()));
                    String taskExecuteText = "";
                    SessionModel.Tasks editTask = null;
                    // If several tasks are flagged for editing, the loop keeps the last one.
                    for(int i=0;i<tempTaskList.size();i++){
                        tempTaskList.get(i).setTaskIndex(i);
                        if(tempTaskList.get(i).isTaskEdit()){
                            editTask = tempTaskList.get(i);
                        }
                    }
                    // Example: with no flagged task and infos "A" and "B", the text is "1. A\n2.
                    // B" with no trailing newline. A flagged task "B" gives "1. B" alone.
                    StringBuilder taskExecuteTextBuilder = new StringBuilder();
                    if(editTask != null){
                        taskExecuteTextBuilder.append("1. ").append(editTask.getTaskInfo());
                    } else {
                        for(int i=0;i<tempTaskList.size();i++){
                            SessionModel.Tasks reTask = tempTaskList.get(i);
                            if(i == tempTaskList.size() - 1){
                                taskExecuteTextBuilder.append(i+1).append(". ").append(reTask.getTaskInfo());
                            }else {
                                taskExecuteTextBuilder.append(i+1).append(". ").append(reTask.getTaskInfo()).append("\n");
                            }
                        }
                    }
                    taskExecuteText = taskExecuteTextBuilder.toString();

                    isShowTaskImport = false;
                    linearLayout_bot_input.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    LinearLayoutScrollToBottom.setLayoutParams(layoutParams);
                    taskImportLayout.setVisibility(View.VISIBLE);
                    taskImportText.setText(taskExecuteText);
                    userMessageEt.setHint("请输入您的改动需求！");
                    if(editTask != null){
                        userMessageEt.setText(editTask.getTaskInfo());
                        userMessageEt.setSelection(userMessageEt.length());
                        // The flagged task's renumbered index, passed to the session as the import
                        // index.
                        taskImportIndex = editTask.getTaskIndex();
                    }else {
                        userMessageEt.setText("");
                        taskImportIndex = -1;
                    }
                    mHandler.sendEmptyMessage(1);
                    // Set after the panel and box are ready; from here on, onTaskToggle refuses
                    // changes.
                    isTaskImport = true;
                    taskImportJson = new Gson().toJson(tempTaskList);
                }
            }

            // Asks for confirmation first. Confirming restores the input bar and the model hint,
            // drops any edit in progress, and disables the row's options while marking it done.
            @Override
            public void onTaskCancel(int position, ChatMessage message) {
                //确认取消推荐任务
                EmmTipDialog emmTipDialog = new EmmTipDialog(context, "是否取消推荐任务？", "确认", "取消", new EmmTipDialog.EmmTipListener() {
                    @Override
                    public void onConfirm() {
                        //取消推荐任务，恢复输入状态
                        taskImportText.setText("");
                        isShowTaskImport = false;
                        linearLayout_bot_input.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        LinearLayoutScrollToBottom.setLayoutParams(layoutParams);
                        taskImportLayout.setVisibility(View.GONE);
                        userMessageEt.setText("");
                        if(currentModelType == 0){
                            userMessageEt.setHint("您好，请开始和我对话吧！");
                        } else if(currentModelType == 1){
                            userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
                        } else if(currentModelType == 3){
                            userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
                        } else if(currentModelType == 99){
                            userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                        } else {
                            userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                        }

                        isTaskImport = false;
                        taskImportJson = null;
                        taskImportIndex = -1;
                        message.setDisableOptionsBtn(true);
                        message.setSuccessAction(true);
                        actionAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                emmTipDialog.setCanceledOnTouchOutside(false);
                emmTipDialog.setCancelable(true);
                emmTipDialog.show();
            }

            // Retries only from the newest row. It needs run permissions, a stored session for
            // currentSessionId and 5 s since the last send; it then hides the row's options and
            // restarts the same session.
            @Override
            public void onTaskRetry(int position, ChatMessage message) {
                //不是最后一条不友好处理
                if(actionMessages == null || actionMessages.isEmpty()
                        || (position == actionMessages.size()-1)){

                } else {
                    ToastUtil.toastUi("对话已失效");
                    return;
                }

                if(!PermissionUtils.checkRunTaskPermission(context)){
                    //启动
                    DialogUtil.getInstance().showConfirmDialogApp(1,context, "为保证正常使用爱原生智能体功能，请先开启应用所需权限~", "开启权限", "取消",  new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            PermissionActivity.launch(context);
                        }

                        @Override
                        public void onCancel() {
                            XLog.e("取消了权限申请");
                        }
                    });
                } else {
                    //判断sessionId是否存在
                    if(TextUtils.isEmpty(currentSessionId)){
                        ToastUtil.toastUi("对话已失效");
                        return;
                    }
                    Session session = NesunDbManager.getInstance().getById(Session.class, currentSessionId);
                    if(session == null){
                        ToastUtil.toastUi("查询对话数据异常");
                        return;
                    }
                    long nowTime = System.currentTimeMillis();
                    //短时间内连续发送消息
                    if((nowTime - lastSendActionTime) < 5000){
                        ToastUtil.toastUi("发送消息过于频繁");
                        return;
                    } else {
                        lastSendActionTime = System.currentTimeMillis();
                    }
                    //隐藏选项
                    message.setShowOptions(false);
                    actionAdapter.notifyItemChanged(position);
                    //重试任务
                    startRetryTask(currentSessionId);
                }
            }

            @Override
            public void onTaskToggle(int position, SessionModel.Tasks task) {
                // Toggling works only on the newest row.
                if(actionMessages != null && !actionMessages.isEmpty()
                        && (position != actionMessages.size()-1)){
                    return;
                }
                if(isTaskImport){
                    if(task.isTaskDisable()){
                        ToastUtil.toastUi("正在修改任务，无法启用");
                    }else {
                        ToastUtil.toastUi("正在修改任务，无法禁用");
                    }
                    return;
                }

                //选项已禁用时不可更改
                if(actionMessages != null && !actionMessages.isEmpty()){
                    if(actionMessages.get(position).isDisableOptionsBtn()){
                        return;
                    }
                }

                // Flips the flag on the row's own task object, so execute and edit both see the
                // change.
                task.setTaskDisable(!task.isTaskDisable());
                actionAdapter.notifyItemChanged(position);
            }

            // Tapping the row that is already being read pauses or resumes it. Tapping another row
            // goes through message 21, which calls TTSUtil destroy and starts reading the new row.
            @Override
            public void playMessageVoice(ChatMessage chatMessage, int position) {
                if(playingMessageVoice && playingVoicePosition == position){
                    if(chatMessage.isPlayingVoice()){
                        TTSUtil.getInstance().pause();
                        chatMessage.setPlayingVoice(false);
                    } else {
                        TTSUtil.getInstance().resume();
                        chatMessage.setPlayingVoice(true);
                    }
                    actionAdapter.notifyItemChanged(position);
                } else {
                    Message message = new Message();
                    message.what = 21;
                    message.obj = position;
                    mHandler.sendMessage(message);
                }
            }
        });

        // 列表布局完成后调整布局管理器
        actionRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the check runs after the first layout, when canScrollVertically works
                // with real sizes.
                adjustLayoutManager(actionRecyclerView, layoutManager);
            }
        });




        editorActionListener = (v, actionId, event) -> {
            // The keyboard's send key acts like the send button for non-blank text; the action is
            // consumed either way.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // 处理键盘发送事件
                if(!TextUtils.isEmpty(userMessageEt.getText().toString().trim())){
                    sendAction(); // 触发与点击发送按钮相同的逻辑
                }
                return true; // 返回true表示已处理事件
            }
            return false; // 其他动作不处理
        };

        // 绑定事件监听器
        userMessageEt.setOnEditorActionListener(editorActionListener);

    }

    private void initImm() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the keyboard only when some view in the activity has focus.
     */
    private void hideInput() {
        if (context.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * Stops speech and clears the playing row, then saves the box, session, flags, import data and
     * draft into the ViewModel for initViews to restore.
     */
    @Override
    public void onPause() {
        super.onPause();
        TTSUtil.getInstance().stop();
        if (playingMessageVoice) {
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }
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
        super.onResume();
        // The greeting follows the hour each time the screen resumes.
        initHelloMessage();
    }

    /**
     * Hour buckets: 0–5, 6–8, 9–10, 11–13, 14–17 and 18–21 each have their own text, and 22–23
     * fall to the else. At 10:59 the hour is 10, so the 9–10 text is shown.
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

    /**
     * Starts InterruptService only when this package holds notification listener access.
     */
    private void startInterruptService() {
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
            Intent serviceIntent = new Intent(context, InterruptService.class);
            context.startService(serviceIntent);
        }
    }

    /**
     * Calls TTSUtil destroy before each new reading and clears the previous row's flag. It then
     * speaks the row's text with "#", "*" and the " (用户取消)" marker removed: "## 完成 (用户取消)" is read
     * as " 完成". The row is marked as playing right after play is called, and onCompleted clears it
     * on the UI thread.
     */
    private void playSuccessMessageVoice(int position) {

        TTSUtil.getInstance().destroy();

        if (playingMessageVoice) {
            playingMessageVoice = false;
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }

        ChatMessage message = actionMessages.get(position);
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
                // Skipped once the fragment is detached, since there is then no activity to post
                // to.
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

    /**
     * Teardown order: the timeout timer and the queued handler messages go first, so no delayed
     * send or dialog runs afterwards. The recognizer, listeners, sound players, interval, dialogs
     * and animations are released after that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 取消超时检测
        cancelTimeoutDetection();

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

        if (refreshDisposable != null) {
            if (!refreshDisposable.isDisposed()) {
                refreshDisposable.dispose();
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

    /**
     * One 1 s debounce covers all of these views: a send tap at 0 s followed by a delete tap at
     * 0.6 s drops the delete.
     */
    @OnClick({R.id.deleteButton, R.id.newButton, R.id.historyButton, R.id.sendButton, R.id.radioButton, R.id.linearLayoutInput, R.id.taskImportClean})
    public void clickEvent(View view) {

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

            // Posts CREATE_NEW_CHAT instead of calling createNewChat, so the running and
            // pending-choice checks in initBus apply.
            case R.id.newButton: {
                BusEvent busEvent = new BusEvent(BusTypeEnum.CREATE_NEW_CHAT.getValue());
                BusProvider.getBus().post(busEvent);
                break;
            }

            case R.id.historyButton: {
                ChatHistoryActivity.launch(context);
                // Opening history stops any message being read aloud.
                if (playingMessageVoice) {
                    TTSUtil.getInstance().stop();
                    playingMessageVoice = false;
                    actionMessages.get(playingVoicePosition).setPlayingVoice(false);
                    actionAdapter.notifyItemChanged(playingVoicePosition);
                }
                break;
            }

            case R.id.radioButton: {
                if (playingMessageVoice) {
                    TTSUtil.getInstance().stop();
                    playingMessageVoice = false;
                    actionMessages.get(playingVoicePosition).setPlayingVoice(false);
                    actionAdapter.notifyItemChanged(playingVoicePosition);
                }

                boolean granted = XXPermissions.isGrantedPermission(context, PermissionLists.getRecordAudioPermission());
                if (granted) {
                    initRecognizer();
                    startVoiceInput();
                    return;
                }
                // Explains the microphone request first; confirming asks for the permission and
                // starts listening once it is granted.
                DialogUtil.getInstance().showConfirmDialogApp(1, context, "语音输入前，需向您申请麦克风权限用于语音输入文字", "开启权限", "取消", new DialogUtil.OnDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        XXPermissions.with(context)
                                .permission(PermissionLists.getRecordAudioPermission())
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                                        // A denial marked do-not-ask-again sends the user to the
                                        // library's permission settings page; an ordinary denial
                                        // just stops.
                                        if (!deniedList.isEmpty()) {
                                            boolean doNotAskAgain = XXPermissions.isDoNotAskAgainPermissions(context, deniedList);
                                            if (doNotAskAgain) {
                                                ToastUtil.toastUi("请手动授予麦克风权限！");
                                                XXPermissions.startPermissionActivity(context, deniedList);
                                            }
                                            return;
                                        }
                                        initRecognizer();
                                        startVoiceInput();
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
                // While actioning, the button stops instead of sending. Model 99 broadcasts a stop
                // to the accessibility service and cancels the session through the presenter;
                // other models cancel the text session.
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
                if (!isActioning) {
                    userMessageEt.requestFocus();
                    imm.showSoftInput(userMessageEt, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
            case R.id.taskImportClean: {
                // Leaves the edit panel without starting anything. The import state is cleared and
                // the input bar is hidden again, returning to the choice row's execute, edit and
                // cancel actions.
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

                isTaskImport = false;
                taskImportJson = null;
                taskImportIndex = -1;
                hideInput();

                isShowTaskImport = true;
                linearLayout_bot_input.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                LinearLayoutScrollToBottom.setLayoutParams(layoutParams1);
                break;
            }
        }
    }

    /**
     * Resets visibility and the hint for the current model, then shows either the chips or the
     * message list depending on whether actionMessages has rows.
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
     * Locks or unlocks the input. Actioning shows the busy hint, disables the box and the voice
     * button and turns send into a stop icon. Unlocking restores the model hint: 0 chat, 1
     * medical, 3 legal, any other value the instruction hint.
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

    /**
     * Restarts the stored session as a retry. The UI is reset, actioning is switched on, the
     * session flags are set with only runRetryTask true, old pending sessions are timed out,
     * TASK_CREATED is posted, and the 3 s check starts with no text to restore.
     */
    private void startRetryTask(String sessionId) {
        Session session = NesunDbManager.getInstance().getById(Session.class, sessionId);
        if (session == null) {
            ToastUtil.toastUi("查询对话数据异常");
            return;
        }

        //隐藏键盘并调整底部布局
        hideInput();
        isShowTaskImport = false;
        linearLayout_bot_input.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
        relativeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM); //取消原来底部对齐
        LinearLayoutScrollToBottom.setLayoutParams(relativeLayoutParams);  //重新设置

        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);

        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder()
                .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3))
                .intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        //切换为执行中状态
        toggleActioningState(true);

        session.setBoxId(currentBoxId);

        //直接开始执行任务
        session.setRunRetryTask(true);
        session.setStepInfo("");
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionTime(new Date());
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setChooseTask(false);
        session.setSplitTask(false);
        session.setRunImportTask(false);
        session.setImportTask(false);
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        session.setAppPackage(context.getPackageName());
        session.setAppVersion("3.1.7");
        session.setOsVersion(Build.VERSION.RELEASE); // e.g. "13" or "14"
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        session.setScreenWidth(width);
        session.setScreenHeight(height);
        //修改所有任务执行中到执行超时
        List<Session> sessions = NesunDbManager.getInstance().getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue());
        // Every session still in the default status becomes overtime first. This session is
        // written after the sweep, so even if the sweep caught it, it ends in the default status.
        sessions.forEach(session1 -> {
            session1.setSessionStatus(SessionStatusEnum.SESSION_OVERTIME.getValue());
            NesunDbManager.getInstance().update(session1); //从表中插入或更新数据
        });
        NesunDbManager.getInstance().update(session); //从表中插入或更新数据
        linkedAppInfos.clear();
        //通知任务已创建
        BusEvent busEvent = new BusEvent(BusTypeEnum.TASK_CREATED.getValue());
        BusProvider.getBus().post(busEvent);
        //开启超时监测
        startExecutionTimeoutDetection(session.getSessionId(), null);

        //重置任务导入状态
        taskImportText.setText("");
        taskImportLayout.setVisibility(View.GONE);
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        isRunningTask = true;
    }

    /**
     * Starts the chosen tasks on the current session. It runs the permission and 5 s throttle
     * checks, adds a task list row through SEND_MESSAGE_TO_USER type 3 and optionally speaks a
     * start message. The session is then marked as a split task at step 1, old pending sessions
     * are timed out, and TASK_CREATED is posted with the tasks before the 3 s check starts.
     */
    private void startImportTask(String sessionId, List<SessionModel.Tasks> tasks) {

        if (!PermissionUtils.checkRunTaskPermission(context)) {
            DialogUtil.getInstance().showConfirmDialogApp(1, context, "为保证正常使用爱原生智能体功能，请先开启应用所需权限~", "开启权限", "取消", new DialogUtil.OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    PermissionActivity.launch(context);
                }

                @Override
                public void onCancel() {
                    XLog.e("取消了权限申请");
                }
            });
            return;
        }

        //时间间隔5秒
        if (System.currentTimeMillis() - lastSendActionTime < 5000) {
            ToastUtil.toastUi("发送消息过于频繁");
            return;
        }
        lastSendActionTime = System.currentTimeMillis();

        //启动执行
        if (null != tasks && tasks.size() > 0) {
            if (TextUtils.isEmpty(sessionId)) {
                ToastUtil.toastUi("历史推荐不支持执行");
                return;
            }

            Session session = NesunDbManager.getInstance().getById(Session.class, sessionId);
            if (session == null) {
                ToastUtil.toastUi("查询对话数据异常");
                return;
            }

            //隐藏键盘并调整底部布局
            hideInput();
            isShowTaskImport = false;
            linearLayout_bot_input.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
            relativeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM); //取消原来底部对齐
            LinearLayoutScrollToBottom.setLayoutParams(relativeLayoutParams);  //重新设置

            recyclerViewBotTips.setVisibility(View.GONE);
            linearLayoutBotTips3.setVisibility(View.GONE);
            actionRecyclerView.setVisibility(View.VISIBLE);
            scrollToBottomButton.setVisibility(View.GONE);

            userMessageEt.setText("");
            sendButton.getShapeDrawableBuilder()
                    .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3))
                    .intoBackground();
            sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
            //切换为执行中状态
            toggleActioningState(true);

            session.setBoxId(currentBoxId);
            //直接开始执行任务
            session.setRunImportTask(true);

            List<String> items = new ArrayList<>();
            for (SessionModel.Tasks task : tasks) {
                // Each task becomes "index|||type|||info|||package": index 0, type 1, info "X" and
                // package "p" give "0|||1|||X|||p".
                String item = task.getTaskIndex() + "|||" + task.getTaskType() + "|||" + task.getTaskInfo() + "|||" + task.getTaskPackageName();
                items.add(item);
            }

            BusEvent busEvent1 = new BusEvent(BusTypeEnum.SEND_MESSAGE_TO_USER.getValue(), 3, items);
            // Status 1 is set on the first task of the list, and both events carry that same list.
            tasks.get(0).setTaskStatus(1); //标记第一条任务为执行中
            busEvent1.setTasks(tasks);
            BusProvider.getBus().post(busEvent1);

            boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice", true);
            if (isVoice) TTSUtil.getInstance().play("任务开始");

            session.setStepInfo("");
            session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
            session.setSessionStep(1);
            session.setSessionTime(new Date());
            session.setSummaryTask(false);
            session.setApiTask(false);
            session.setChooseTask(false);
            session.setSplitTask(true); //走具体任务拆解流程
            session.setImportTask(false);
            session.setRunRetryTask(false);
            session.setOsType("Android");
            session.setDeviceId(DeviceIDUtil.getDeviceID(context));
            session.setAppPackage(context.getPackageName());
            session.setAppVersion("3.1.7");
            session.setOsVersion(Build.VERSION.RELEASE); // e.g. "13" or "14"
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            session.setScreenWidth(width);
            session.setScreenHeight(height);
            //修改所有任务执行中到执行超时
            List<Session> sessions = NesunDbManager.getInstance().getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue());
            sessions.forEach(session1 -> {
                session1.setSessionStatus(SessionStatusEnum.SESSION_OVERTIME.getValue());
                NesunDbManager.getInstance().update(session1); //从表中插入或更新数据
            });
            // Written after the sweep, so this session keeps the default status.
            NesunDbManager.getInstance().update(session);
            linkedAppInfos.clear();
            //通知任务已创建
            BusEvent busEvent = new BusEvent(BusTypeEnum.TASK_CREATED.getValue());
            busEvent.setTasks(tasks); //当前执行的任务
            BusProvider.getBus().post(busEvent);
            //开启超时监测
            startExecutionTimeoutDetection(session.getSessionId(), null);

            //重置任务导入状态
            taskImportText.setText("");
            taskImportLayout.setVisibility(View.GONE);
            isTaskImport = false;
            taskImportJson = null;
            taskImportIndex = -1;
            isRunningTask = true;
        } else {
            ToastUtil.toastUi("任务数据为空");
        }
    }

    /**
     * Used when a row option is picked. The choice is stored as chooseInfo on the stored session,
     * a confirmation row and an empty placeholder are added and optionally spoken, and the input
     * is locked. It only updates the database: no TASK_CREATED event or timeout is started here.
     */
    private void sendChoose(String sessionId, String choose) {
        if (TextUtils.isEmpty(choose)) {
            ToastUtil.toastUi("用户选择数据为空");
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            ToastUtil.toastUi("历史选项不支持重复执行");
            return;
        }

        Session session = NesunDbManager.getInstance().getById(Session.class, sessionId);
        if (session == null) {
            ToastUtil.toastUi("查询对话数据异常");
            return;
        }

        //隐藏键盘并调整布局
        hideInput();
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);
        //只要点击才启动任务执行，就把会话id清空掉
        currentSessionId = null;
        String msg = "好的，您的需求我清楚了！让我开始为您处理 ```" + choose + "```";
        // A new bot row (no overwrite) with a placeholder after it, saved to history.
        addMessageAll(msg, false, false, false, false, false, true, true);
        //语音播放回复
        boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice", true);
        if (isVoice) TTSUtil.getInstance().play(msg);

        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder()
                .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3))
                .intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        //切换为执行中状态
        toggleActioningState(true);
        session.setStepInfo("");
        session.setChooseInfo(choose);
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionStep(1);
        session.setSessionTime(new Date());
        session.setChooseTask(true);
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setSplitTask(false);
        session.setRunImportTask(false);
        session.setImportTask(false);
        session.setRunRetryTask(false);
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        session.setAppPackage(context.getPackageName());
        session.setAppVersion("3.1.7");
        session.setOsVersion(Build.VERSION.RELEASE); // e.g. "13" or "14"
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        session.setScreenWidth(width);
        session.setScreenHeight(height);
        NesunDbManager.getInstance().update(session);
    }

    /**
     * Bus-driven variant. It ignores empty input without a message, keeps currentSessionId,
     * overwrites the last row with the confirmation, and stores the choice as both the session
     * info and chooseInfo.
     */
    private void sendChooseNew(String sessionId, String choose) {
        if (TextUtils.isEmpty(choose)) {
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        Session session = NesunDbManager.getInstance().getById(Session.class, sessionId);
        if (session == null) {
            ToastUtil.toastUi("查询对话数据异常");
            return;
        }

        //隐藏键盘并调整布局
        hideInput();
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);
        addMessageAll("好的，已收到您的需求！开始处理您的需求 ```" + choose + "```", true, false, false, false, false, true, true);

        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder()
                .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3))
                .intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        //切换为执行中状态
        toggleActioningState(true);
        session.setStepInfo("");
        session.setSessionInfo(choose);
        session.setChooseInfo(choose); //用户回复的数据
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionStep(1);
        session.setSessionTime(new Date());
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setSplitTask(false);
        session.setChooseTask(true); //标识开始执行用户选择任务
        session.setRunImportTask(false);
        session.setImportTask(false);
        session.setRunRetryTask(false);
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        session.setAppPackage(context.getPackageName());
        session.setAppVersion("3.1.7");
        session.setOsVersion(Build.VERSION.RELEASE); // e.g. "13" or "14"
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        session.setScreenWidth(width);
        session.setScreenHeight(height);
        NesunDbManager.getInstance().update(session);
    }

    private void showInputAnimation() {
        // The shake is built once and reused on later empty sends.
        if (userMessageEt.getAnimation() == null) { //获取输入框的动画
            userMessageEt.setAnimation(shakeAnimation(7)); //设置晃动动画
        }
        userMessageEt.startAnimation(userMessageEt.getAnimation()); //执行动画
    }

    /**
     * CycleInterpolator(counts) swings the 10 px offset between -10 and +10, so counts 7 gives
     * seven shakes within 1000 ms.
     */
    private Animation shakeAnimation(int counts) {//晃动次数
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts)); //按次数循环晃动
        translateAnimation.setDuration(1000); //设置动画的持续时间为1000毫秒
        return translateAnimation;
    }

    /**
     * Entry point for every send. Blank text shakes the box and opens the keyboard. Otherwise the
     * keyboard closes, the network and the 5 s throttle are checked, the text is cached, and the
     * quota query decides the path in getUserTaskStatusSuccess.
     */
    private void sendAction() {
        String message = userMessageEt.getText().toString().trim();

        if (message.isEmpty()) {
            //如果是空 点击弹出键盘
            showInputAnimation();
            userMessageEt.requestFocus();  //请求焦点弹起键盘
            imm.showSoftInput(userMessageEt, InputMethodManager.SHOW_IMPLICIT);
            return;
        }

        hideInput(); //隐藏键盘

        if (!Kits.NetWork.isNetworkAvailable(App.getContext())) {
            ToastUtil.toastUi("无网络连接");
            return;
        }

        //时间间隔5秒
        if (System.currentTimeMillis() - lastSendActionTime < 5000) {
            // Example: a send at 0 s followed by another at 4.9 s gets the too-frequent toast; one
            // at 5.0 s goes through.
            ToastUtil.toastUi("发送消息过于频繁");
            return;
        }
        lastSendActionTime = System.currentTimeMillis();
        cachedMessage = message;
        getP().getUserTaskStatus();
    }

    private void addMessageAll(String message, boolean overwriteLast, boolean isAppend, boolean isUser, boolean isSuccessAction, boolean isFailAction, boolean insertSession, boolean isSaveHistory, int eventType) {
        // Shorthand for a plain text row that also records eventType.
        addMessageAll(null, message, false, null, null, -1, overwriteLast, isAppend, isUser, isSuccessAction, isFailAction, insertSession, isSaveHistory, false, eventType, false);
    }


    private void addMessageAll(String message, boolean overwriteLast, boolean isAppend, boolean isUser, boolean isSuccessAction, boolean isFailAction, boolean insertSession, boolean isSaveHistory) {
        // Shorthand for a plain text row with eventType -1 and isOver false.
        addMessageAll(null, message, false, null, null, -1, overwriteLast, isAppend, isUser, isSuccessAction, isFailAction, insertSession, isSaveHistory, false);
    }

    private void addMessageAll(String taskNullTip, String message, boolean isOption, List<String> options, List<SessionModel.Tasks> tasks, int optionsType, boolean overwriteLast, boolean isAppend, boolean isUser, boolean isSuccessAction, boolean isFailAction, boolean insertSession, boolean isSaveHistory, boolean disableShowStopLine) {
        // Option-capable overload with eventType -1 and isOver false.
        addMessageAll(taskNullTip, message, isOption, options, tasks, optionsType, overwriteLast, isAppend, isUser, isSuccessAction, isFailAction, insertSession, isSaveHistory, disableShowStopLine, -1, false);
    }


    /**
     * Central row writer. With overwriteLast and a non-empty list it rewrites the last row, unless
     * that row shows options of another optionsType, in which case a new row is added. It then
     * saves to history when asked, optionally adds an empty placeholder row, and always posts
     * message 18.
     */
    private void addMessageAll(String taskNullTip, String message, boolean isOption, List<String> options, List<SessionModel.Tasks> tasks, int optionsType, boolean overwriteLast, boolean isAppend, boolean isUser, boolean isSuccessAction, boolean isFailAction, boolean insertSession, boolean isSaveHistory, boolean disableShowStopLine, int eventType, boolean isOver) {
        ChatMessage chatMessage = null;
        //判断是否选项类型是否一致
        boolean isChange = false;
        if (overwriteLast && (actionMessages.size() > 0)) {
            ChatMessage lastMessage = actionMessages.get(actionMessages.size() - 1);
            // Example: the last row shows type 2 options and the call passes -1, so a new row is
            // added and the choice row is left intact.
            if (lastMessage.isShowOptions() && lastMessage.getOptionsType() != optionsType) { //都是选项且选项不一致
                isChange = true;
            }
        }

        if (overwriteLast && (actionMessages.size() > 0) && !isChange) { //覆盖最后一条消息
            ChatMessage lastMessage = actionMessages.get(actionMessages.size() - 1);
            // Append adds to the existing text, which is how streaming builds a row; otherwise the
            // text is replaced.
            if (isAppend) {
                lastMessage.setContent(lastMessage.getContent() + message);
            } else {
                lastMessage.setContent(message);
            }
            lastMessage.setUser(isUser);
            lastMessage.setSuccessAction(isSuccessAction);
            lastMessage.setFailAction(isFailAction);
            lastMessage.setDisableShowStopLine(disableShowStopLine);
            lastMessage.setEventType(eventType);

            // Option fields change only when isOption is set, so plain overwrites keep the
            // existing options.
            if (isOption) {
                lastMessage.setShowOptions(isOption);
                lastMessage.setOptions(options);
                lastMessage.setTasks(tasks);
                lastMessage.setOptionsType(optionsType);
                lastMessage.setTaskNullTip(taskNullTip);
            }

            // The row receives a copy of linkedAppInfos, which is cleared for the next task.
            if (isSuccessAction && !linkedAppInfos.isEmpty()) {
                lastMessage.setLinkedApps(new ArrayList<>(linkedAppInfos));
            }

            // isOver replaces the eventType that was set above.
            if (isOver) { //流式输出结束
                lastMessage.setEventType(BusTypeEnum.CHAT_STREAM_FINISH.getValue());
            }
            lastMessage.setModelId(currentModelType);
            lastMessage.setDate(new Date());
            chatMessage = lastMessage;

            mHandler.sendEmptyMessage(19);
        } else {
            ChatMessage chatMessage1 = new ChatMessage();
            chatMessage1.setUser(isUser);
            chatMessage1.setContent(message);
            chatMessage1.setBoxId(currentBoxId);
            chatMessage1.setDate(new Date());
            chatMessage1.setSuccessAction(isSuccessAction);
            chatMessage1.setFailAction(isFailAction);
            chatMessage1.setDisableShowStopLine(disableShowStopLine);
            chatMessage1.setTaskType(1);
            chatMessage1.setAssistantName("任务执行助理");
            chatMessage1.setEventType(eventType);

            if (isOption) {
                chatMessage1.setShowOptions(isOption);
                chatMessage1.setOptions(options);
                chatMessage1.setTasks(tasks);
                chatMessage1.setOptionsType(optionsType);
                chatMessage1.setTaskNullTip(taskNullTip);
                // Task choice rows never show the stop line.
                if (optionsType == 2) {
                    chatMessage1.setDisableShowStopLine(true);
                }
            }
            if (isSuccessAction && !linkedAppInfos.isEmpty()) {
                chatMessage1.setLinkedApps(new ArrayList<>(linkedAppInfos));
            }

            if (isOver) {
                chatMessage1.setEventType(BusTypeEnum.CHAT_STREAM_FINISH.getValue());
            }
            chatMessage1.setModelId(currentModelType);
            chatMessage1.setDate(new Date());
            actionMessages.add(chatMessage1);
            chatMessage = chatMessage1;

            mHandler.sendEmptyMessage(19);
        }

        if (isSaveHistory) {
            // The very first row of a chat, when it is a user row, is saved through title
            // generation. Later rows are saved when their text is not blank, or together with
            // their tasks when blank but carrying tasks. A blank row without tasks is not saved.
            if (actionMessages.size() == 1 && actionMessages.get(0).isUser()) {
                //生成标题, 回调
                getP().addChatHistoryTitle(chatMessage);
            } else {
                if (!StringUtil.isBlack(chatMessage.getContent())) {
                    getP().addChatHistory(chatMessage);
                } else if (null != tasks && tasks.size() > 0) {
                    //空内容但带任务的选项，连同任务一起保存
                    getP().addChatHistory(chatMessage, tasks, optionsType);
                }
            }
        }

        // The placeholder is a blank bot row that the next stream or result event overwrites; it
        // is never saved.
        if (insertSession) {
            ChatMessage chatMessage1 = new ChatMessage();
            chatMessage1.setUser(false);
            chatMessage1.setContent("");
            chatMessage1.setBoxId(currentBoxId);
            chatMessage1.setDate(new Date());
            chatMessage1.setTaskType(1);
            chatMessage1.setAssistantName("");
            chatMessage1.setModelId(currentModelType);
            actionMessages.add(chatMessage1);

            mHandler.sendEmptyMessage(19);
        }

        // Posted after every write, so the list redraws and scrolls to the last row.
        mHandler.sendEmptyMessage(18);
    }

    // 切换到另一个盒子
    private void switchToBox(String boxId, int modelType) {
        // Switching is refused while actioning. The model type and the chip selection update even
        // when the box is unchanged. Otherwise the presenter loads the box and answers through
        // onQueryChatHistoryDetailsSuccess or onQueryChatHistoryDetailsFailed.
        if (isActioning) {
            ToastUtil.toastUi("正在执行，请稍等...");
            return;
        }

        // 更新当前模型类型
        currentModelType = modelType;

        // 更新适配器中的选中状态
        tipsAdapter.refreshSelection();

        // 如果盒子ID没有变化，不需要重新查询
        if (boxId.equals(currentBoxId)) {
            return;
        }
        // 查询该盒子的对话记录
        getP().queryChatHistoryDetails(boxId);
    }

    // 生成新的box_id
    private void generateNewBoxId(boolean reset) {
        // Without reset, an id already held by the ViewModel is kept. Otherwise the id is "1"
        // followed by 15 random digits: 16 digits with no leading zero, such as 1049372615508213.
        // A reset also clears the ViewModel's list (which is actionMessages itself), its session
        // id and its actioning flag.
        if (!reset && stateViewModel != null && stateViewModel.currentBoxId != null) {
            currentBoxId = stateViewModel.currentBoxId;
            return;
        }
        StringBuilder boxIdBuilder = new StringBuilder("1");
        for (int i = 0; i < 15; i++) {
            boxIdBuilder.append((int) (Math.random() * 10));
        }
        currentBoxId = boxIdBuilder.toString();
        if (stateViewModel != null) {
            stateViewModel.currentBoxId = currentBoxId;
            if (reset) {
                // 清空消息列表
                stateViewModel.getMessageList().clear();
                stateViewModel.currentSessionId = null;
                stateViewModel.isActioning = false;
            }
        }
    }

    // 开启新会话
    private void createNewChat() {
        // Refused while actioning; otherwise it stops speech, clears the playing row and runs
        // createNewChatForced.
        if (isActioning) {
            ToastUtil.toastUi("正在执行，请稍等...");
            return;
        }
        TTSUtil.getInstance().stop();
        if (playingMessageVoice) {
            playingMessageVoice = false;
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }
        createNewChatForced();
    }

    /**
     * Resets without the actioning check, and is also used when a history load fails. It creates a
     * new box id, clears rows and import state, restores the input bar, resets the mode UI and
     * clears the running flag.
     */
    private void createNewChatForced() {
        TTSUtil.getInstance().stop();
        playingMessageVoice = false;
        generateNewBoxId(true);

        // 更新适配器中的选中状态
        tipsAdapter.refreshSelection();
        // 重置状态
        currentSessionId = null;
        // Already emptied by generateNewBoxId through the shared list; the adapter is notified
        // right after.
        actionMessages.clear();
        actionAdapter.notifyDataSetChanged();
        isSupplement = false;
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        hideInput();
        isShowTaskImport = false;

        linearLayout_bot_input.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 移除底部固定
        LinearLayoutScrollToBottom.setLayoutParams(layoutParams);
        updateModeUI();
        isRunningTask = false;
        AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
        ToastUtil.toastUi("已开启新会话"); // 添加提示，让用户知道发生了什么
    }

    /**
     * 更新随机提示
     */
    private void updateRandomTips() {
        // 创建新列表
        if (sampleCommands != null && !sampleCommands.isEmpty()) {
            // Hands the adapter a copy, so later clears of sampleCommands do not empty the chips.
            List<String> newTips = new ArrayList<>(sampleCommands);
            if (tipsAdapter != null) {
                tipsAdapter.setNewData(newTips);
                recyclerViewBotTips.scrollToPosition(0); // 滚动到顶部
            }
        }
    }

    /**
     * 调整布局管理器以处理内容对齐
     */
    private void adjustLayoutManager(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        // 必须在RecyclerView已经添加了adapter，并且该adapter有数据后才能调用
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            // No rows means there is nothing to align.
            return;
        }

        // 检查内容是否可以向上或向下滚动
        boolean canScrollUpOrDown = recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
        // 如果当前是否从底部堆叠与所需不同，则调整
        if (layoutManager.getStackFromEnd() != canScrollUpOrDown) {
            // Stacks from the end only while the rows overflow. Three short rows that fit leave
            // the list top-aligned; once either direction can scroll, it switches and jumps to the
            // last row. It acts only when the wanted value differs from the current one.
            layoutManager.setStackFromEnd(canScrollUpOrDown);

            // 如果目标是底部，滚动到底部
            if (canScrollUpOrDown) {
                recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            }
        }
    }

    // 检查消息列表是否已滚动到底部，状态变化时通知界面切换底部按钮
    private void checkIfAtBottom() {
        // Sends 8 or 9 only when the state changes. Example: with 10 rows and row 9 visible the
        // list is at the bottom and the button hides; with row 7 last visible, the button shows.
        // An empty list gives -1 >= -1, which counts as at the bottom.
        if (actionRecyclerView.getLayoutManager() == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) actionRecyclerView.getLayoutManager();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        boolean atBottom = lastVisiblePosition >= itemCount - 1;
        if (isAtBottom != atBottom) {
            isAtBottom = atBottom;
            if (atBottom) {
                mHandler.sendEmptyMessage(8);
            } else {
                mHandler.sendEmptyMessage(9);
            }
        }
    }

    // 查找最后一个用户消息的位置
    private int findLastUserMessagePosition(int currentPosition) {
        // Searches upward from currentPosition inclusive, and returns -1 when no user row is at or
        // above it.
        for (int i = currentPosition; i >= 0; i--) {
            if (actionMessages.get(i).isUser()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 未登录或登录过期
     */
    @Override
    public void onUnLoginOrTokenExpire() {
        // 先跳转到登录页面, 再关闭这个页面
        LoginActivity.launch(context);
        ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
    }

    // === IBotChatView 接口实现 ===
    @Override
    public void onQueryChatHistoryDetailsFailed(String message) {
        ToastUtil.toastUi("加载对话失败");
        // A failed load falls back to a fresh chat.
        createNewChatForced();
    }

    @Override
    public void onQueryChatHistoryDetailsSuccess(List<ChatMessage> messages, String boxId) {
        // 隐藏指引内容布局
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);

        // 更新盒子ID
        currentBoxId = boxId;
        // 重置会话信息
        currentSessionId = null;
        // Session and import state are reset and speech stops before the result is examined; an
        // empty result then falls back to a fresh chat.
        isSupplement = false;
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        isShowTaskImport = false;
        hideInput();
        TTSUtil.getInstance().stop();
        playingMessageVoice = false;

        if (messages.isEmpty()) {
            ToastUtil.toastUi("查询对话记录失败");
            createNewChatForced();
            return;
        }

        // 更新UI
        actionMessages.clear();
        // Copies into the shared list rather than replacing it, so the adapter and the ViewModel
        // keep the same instance.
        actionMessages.addAll(messages);
        actionAdapter.notifyDataSetChanged();

        // 滚动到底部
        if (actionMessages.size() > 0) {
            actionRecyclerView.scrollToPosition(actionMessages.size() - 1);
        }
    }

    @Override
    public void onUpdateSessionLikeSuccess(int position) {
        // 更新UI
        actionAdapter.notifyItemChanged(position);
    }

    @Override
    public void showError(String errorMessage) {
        ToastUtil.toastUi(errorMessage);
    }

    /**
     * 开始执行超时检测定时器
     */
    private void startExecutionTimeoutDetection(String sessionId, String userMessageInfo) {
        // 取消之前可能存在的定时器
        cancelTimeoutDetection();

        // 保存当前待检测的会话ID
        pendingSessionId = sessionId;

        // 启动3秒倒计时
        timeoutDisposable = Flowable.timer(EXECUTION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    // 3秒后检查会话是否仍然待确认
                    XLog.d("超时未收到确认事件，显示重启对话框:" + sessionId);
                    // Runs on the main thread 3 s after a session starts. The restart dialog is
                    // shown only if no matching SESSION_START has cleared pendingSessionId by
                    // then. Errors are only logged.
                    if (sessionId.equals(pendingSessionId)) {
                        // 会话仍然超时未收到确认事件，显示重启对话框
                        showServiceRestartDialog(userMessageInfo);
                        pendingSessionId = null;
                    }
                }, error -> {
                    XLog.e("超时检测异常: " + error.getMessage());
                });
    }

    /**
     * 取消执行超时检测
     */
    private void cancelTimeoutDetection() {
        // The field is cleared only when this call disposes it.
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * 显示服务重启对话框
     *
     * @param userMessageInfo 用户输入的消息
     */
    private void showServiceRestartDialog(String userMessageInfo) {
        // Both buttons lead to openAccessibilitySettings, so the user ends at the settings page
        // either way.
        DialogUtil.getInstance().showConfirmDialog(5, context, "无障碍服务未正常运行，需要您手动关闭并再次打开服务", "前往重启", "取消", new DialogUtil.OnDialogClickListener() {
            @Override
            public void onConfirm() {
                // 用户确认，打开无障碍服务设置页面
                openAccessibilitySettings(context, userMessageInfo);
            }

            @Override
            public void onCancel() {
                openAccessibilitySettings(context, userMessageInfo);
            }
        });
    }

    /**
     * 打开无障碍服务设置页面
     *
     * @param context         上下文
     * @param userMessageInfo 用户输入的消息
     */
    public void openAccessibilitySettings(Context context, String userMessageInfo) {
        // 将用户输入的消息保存到输入框
        if (!TextUtils.isEmpty(userMessageInfo)) {
            // Puts the unsent text back in the box so it can be sent again after the restart.
            // Retries and imports pass null, which leaves the box alone.
            userMessageEt.setText(userMessageInfo);
        }
        // 将超时文案刷新到消息列表
        String message = "抱歉，发生了一些小意外，请重启无障碍服务后重试。 \uD83D\uDE23";
        // Appended to the last row as a failure and saved.
        addMessageAll(message, true, true, false, false, true, false, true);

        // 改变执行状态
        isSupplement = false;
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        isRunningTask = false;
        AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
        toggleActioningState(false);
        // 创建打开无障碍设置页面的Intent
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保从非Activity上下文也能启动

        context.startActivity(intent);
    }

    /**
     * 重启应用程序
     */
    private void restartApplication() {
        // 关闭所有Activity
        ActivityManager.getInstance().finishAllActivities();
        // 启动应用启动页面
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // 杀死当前进程
        System.exit(0);
    }

    @Override
    public void onShareChatSuccess(String shareUrl) {
        // An empty share URL is ignored.
        if (!TextUtils.isEmpty(shareUrl)) {
            // 拼接分享文案
            String shareText = "点击链接查看和 AISelf 智能助手的对话：" + "\n" + shareUrl;
            // 调用系统分享
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        }
    }

    @Override
    public void onShareChatFailed() {
        ToastUtil.toastUi("分享失败，请重试");
    }

    /**
     * Task-path send. Supplement or import sends reuse the stored session for currentSessionId;
     * otherwise a new session with a random id is created. The user row, an empty placeholder and
     * the locked input are shown, old pending sessions become overtime, and the session is
     * inserted or updated. TASK_CREATED is then posted, and the 3 s check keeps the text so it can
     * be restored.
     */
    private void sendActionLogic(String userMessage) {

        // 判断权限是否开启
        if (!PermissionUtils.checkRunTaskPermission(context)) {
            DialogUtil.getInstance().showConfirmDialogApp(1, context, "为保证正常使用爱原生智能体功能，请先开启应用所需权限~", "开启权限", "取消", new DialogUtil.OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    // 跳转到权限申请页面
                    PermissionActivity.launch(context);
                }

                @Override
                public void onCancel() {
                    XLog.e("取消了权限申请");
                }
            });
            return;
        }
        Session session;
        String sessionId;
        // 如果不是补充对话，创建新的会话，否则查询原会话
        if (isSupplement || isTaskImport) {
            // 根据sessionId 查询 Session
            session = NesunDbManager.getInstance().getById(Session.class, currentSessionId);
            if (session == null) {
                // 提示用户，会话数据异常
                ToastUtil.toastUi("查询对话数据异常");
                return;
            }
            sessionId = currentSessionId;
            // 补充对话不显示进度
            session.setShowProgress(false);
            // 判断是否为导入任务，如果是需要额外设置任务数据
            if (isTaskImport && !StringUtil.isBlack(taskImportJson)) {
                // Only import sends carry the edited task list and its index.
                session.setImportTaskInfo(taskImportJson);
                session.setImportTaskIndex(taskImportIndex);
                session.setImportTask(true);
            }
        } else {
            session = new Session();
            session.setShowProgress(true);
            // 创建新的会话ID
            // Same shape as the box ID: "1" followed by 15 random digits.
            StringBuilder sessionIdBuilder = new StringBuilder("1");
            for (int i = 0; i < 15; i++) {
                sessionIdBuilder.append((int) (Math.random() * 10));
            }
            sessionId = sessionIdBuilder.toString();
        }

        // currentSessionId switches to this session here, before any database work.
        currentSessionId = sessionId;
        session.setSessionId(sessionId);

        // 播放发送提示音
        if (MMKVCache.getInstance().getBoolean("isVoice", true)) {
            if (mediaPlayer != null) mediaPlayer.start();
        }
        hideInput();

        // 隐藏引导界面
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);
        if (!(isSupplement || isTaskImport)) {
            // 追加动作执行结果 - 设置为执行失败
            if (actionMessages != null && actionMessages.size() > 0 && !actionMessages.get(actionMessages.size() - 1).isSuccessAction()) {
                // For a new session, the previous last row is marked failed unless it succeeded.
                actionMessages.get(actionMessages.size() - 1).setFailAction(true);
            }
        }

        // 判断是否选择导入任务并处理
        if (isTaskImport && !StringUtil.isBlack(taskImportText.getText().toString())) {
            // An import send shows the user's text with the panel's task list as a single type 2
            // option.
            List<String> tips1 = new ArrayList<>();
            tips1.add(taskImportText.getText().toString());
            // 将提示内容设置为导入任务的文本
            addMessageAll(null, userMessage, true, tips1, null, 2, false, false, true, false, false, false, true, false);
        } else {
            // 刷新用户问题 UI
            addMessageAll(userMessage, false, false, true, false, false, false, true);
        }
        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder().setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        toggleActioningState(true);

        // 设置会话信息
        session.setBoxId(currentBoxId);
        session.setStepInfo("");
        session.setSessionInfo(userMessage);
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionStep(1);
        session.setSessionTime(new Date());
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setChooseTask(false);
        session.setSplitTask(false);
        session.setRunRetryTask(false);
        session.setRunImportTask(false);
        // 设置系统信息
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        // 设置包名
        session.setAppPackage(context.getPackageName());
        // 设置版本号
        session.setAppVersion("3.1.7");
        session.setOsVersion(Build.VERSION.RELEASE);
        // 获取屏幕宽度
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 获取屏幕高度
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        session.setScreenWidth(screenWidth);
        session.setScreenHeight(screenHeight);

        // 保存到本地数据库
        // 先将所有待执行状态的会话都超时掉
        List<Session> sessions = NesunDbManager.getInstance().getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue());
        sessions.forEach(s -> {
            s.setSessionStatus(SessionStatusEnum.SESSION_OVERTIME.getValue());
            NesunDbManager.getInstance().update(s);
        });
        // A new session is inserted; a reused one is updated.
        if (!(isSupplement || isTaskImport)) {
            NesunDbManager.getInstance().insert(session);
        } else {
            NesunDbManager.getInstance().update(session);
        }

        // 清空已用应用
        linkedAppInfos.clear();
        if (playingMessageVoice) {
            TTSUtil.getInstance().stop();
            playingMessageVoice = false;
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }

        // 创建了一个异步任务，所以发送通知让服务去执行会话
        BusEvent event = new BusEvent(BusTypeEnum.TASK_CREATED.getValue());
        BusProvider.getBus().post(event);

        // 启动执行超时检测定时器
        startExecutionTimeoutDetection(session.getSessionId(), session.getSessionInfo());
        // 添加等待回复的占位消息
        addMessageAll("", false, false, false, false, false, false, false);

        // Import state is cleared after the send, so the next send starts a new session unless
        // isSupplement is set again.
        taskImportText.setText("");
        taskImportLayout.setVisibility(View.GONE);
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        isRunningTask = true;
    }

    /**
     * 发送文本问题
     */
    private void sendTextChat(String userMessage) {
        // 检查是否有任务正在执行
        if (isRunningTask) {
            // Text-model path, refused while a task runs. The session is built in memory and not
            // written to the database here. It goes to the presenter by model: 0 aiSelfTask, 1
            // medicalTask, 3 and all others chatTask. Replies arrive through onTextSessionStart,
            // onTextSessionStream and onTextSessionInterrupt.
            ToastUtil.toastUi("当前正在回答...");
            return;
        }
        Session session = new Session();
        // Uses the current session id as it is, which is null for a fresh chat.
        session.setSessionId(currentSessionId);
        // 播放发送提示音
        if (MMKVCache.getInstance().getBoolean("isVoice", true)) {
            if (mediaPlayer != null) mediaPlayer.start();
        }

        // 隐藏引导界面
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);

        // 刷新用户问题 UI
        addMessageAll(userMessage, false, false, true, false, false, false, true);

        session.setBoxId(currentBoxId);
        session.setStepInfo("");
        session.setSessionInfo(userMessage);
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionStep(1);
        session.setSessionTime(new Date());
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setChooseTask(false);
        session.setSplitTask(false);
        session.setRunImportTask(false);
        session.setImportTask(false);
        session.setRunRetryTask(false);
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        session.setModelId(currentModelType);
        session.setModelName("模型名称");

        // Empty placeholder row for the streamed answer.
        addMessageAll(null, "", false, null, null, -1, false, false, false, false, false, false, false, false, -1, false);

        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder().setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        toggleActioningState(true);

        // 关闭语音播放
        if (playingMessageVoice) {
            TTSUtil.getInstance().stop();
            playingMessageVoice = false;
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }

        if (currentModelType == 0) {
            getP().aiSelfTask(session);
        } else if (currentModelType == 3) {
            getP().chatTask(session);
        } else if (currentModelType == 1) {
            getP().medicalTask(session);
        } else {
            getP().chatTask(session);
        }
    }

    /**
     * Decides whether the cached text is sent. With a level above -1: send while quota remains,
     * else show the quota toast. Otherwise: send while quota remains; with none left, applyStatus
     * -1 opens the beta dialog, 0 opens the apply page, and anything else shows the quota toast.
     * Example: level -1, remainQty 0 and applyStatus 0 open the apply page.
     */
    @Override
    public void getUserTaskStatusSuccess(UserTaskStatusModel data) {
        if (data != null && data.getData() != null) {
            int level = data.getData().getUserLevel();
            int applyStatus = data.getData().getApplyStatus();
            int remainQty = data.getData().getRemainQty();

            if (level > -1) {
                if (remainQty <= 0) {
                    ToastUtil.toastUi("今日额度已用完，请明日再试");
                } else {
                   //发送消息
                    if (currentModelType == 99) {
                        // Model 99 takes the task path; every other model takes the text chat.
                        sendActionLogic(cachedMessage);
                    } else {
                        sendTextChat(cachedMessage);
                    }
                }
            } else {
                if (remainQty > 0) {
                    if (currentModelType == 99) {
                        sendActionLogic(cachedMessage);
                    } else {
                        sendTextChat(cachedMessage);
                    }
                } else {
                    if (applyStatus == -1) {
                        showBetaDialog();
                    } else if (applyStatus == 0){
                        InternalBetaApplyActivity.launch(context);
                    }else {
                        ToastUtil.toastUi("今日额度已用完，请明日再试");
                    }
                }
            }

        } else {
            ToastUtil.toastUi("发送失败，请重试");
        }
    }

    private void showBetaDialog() {
        String title = "        AISelf 手机智能体目前属于产品公测阶段，如果您想继续体验，请申请成为AISelf 产品体验官。\n" +
                "        感谢您愿意参与 AISelf 测试，帮助我们发现问题，优化产品，为我们提出宝贵意见。";
        // The confirm button does nothing; the cancel button, labelled as the application, opens
        // the apply page.
        DialogUtil.getInstance().showConfirmDialogApp(99, context, title, "温馨提示", "申请成为 AISelf 产品体验官", new DialogUtil.OnDialogClickListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                // 跳转到申请页面
                InternalBetaApplyActivity.launch(context);
            }
        });
    }

    @Override
    public void getUserTaskStatusFailed() {
        ToastUtil.toastUi("发送失败，请重试");
    }

    private void cancelTextSession() {
        // Marks the presenter's text task as cancelled, then renders the interrupt directly.
        getP().setTextTaskCancelled(true);
        onTextSessionInterrupt();
    }

    /**
     * Called when the presenter starts a text session: clears the cancel flag and the task flags
     * and locks the input.
     */
    @Override
    public void onTextSessionStart() {
        // 会话开始，重置任务状态
        getP().setTextTaskCancelled(false);
        isSupplement = false;
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        toggleActioningState(true);
        isRunningTask = true;
        AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
    }

    /**
     * Stream codes from the presenter, applied on the UI thread. 1 blanks the last row; 2 appends
     * a chunk; 3 marks the row successful, saves it, unlocks and may read it aloud; 4 appends the
     * error text, unlocks and marks the task cancelled.
     */
    @Override
    public void onTextSessionStream(int tp,String data) {
        context.runOnUiThread(() -> {
            switch (tp) {
                case 2:
                    // 追加流式内容
                    addMessageAll(null, data, false, null, null, -1, true, true, false, false, false, false, false, true, -1, false);
                    break;
                case 3:
                    // 会话结束
                    addMessageAll(null, "", false, null, null, -1, true, true, false, true, false, false, true, true, -1, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    if (MMKVCache.getInstance().getBoolean("isVoice", true)) {
                        playSuccessMessageVoice(actionMessages.size() - 1);
                    }
                    break;
                case 4:
                    // 响应异常
                    String errorMessage = TextUtils.isEmpty(data) ? "响应异常 😣" : data + "😣";
                    // Missing error text falls back to a default; any text gets the same suffix.
                    addMessageAll(null, errorMessage, false, null, null, -1, true, true, false, false, true, false, true, true, -1, false);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    getP().setTextTaskCancelled(true);
                    break;
                case 1:
                    addMessageAll(null, "", false, null, null, -1, true, false, false, false, false, false, false, false, -1, false);
                    break;
            }
        });
    }

    @Override
    public void onTextSessionInterrupt() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cancel marker merges into the last row unless that row is a user row with
                // text. After "hi" and its blank placeholder, it is appended to the bot row; if
                // the last row is the user's own text, a new bot row is added.
                boolean shouldMerge = false;
                if (actionMessages != null && !actionMessages.isEmpty()) {
                    ChatMessage lastMsg = actionMessages.get(actionMessages.size() - 1);
                    boolean isEmpty =  TextUtils.isEmpty(lastMsg.getContent());
                    shouldMerge =  lastMsg.isUser() ? isEmpty :true;
                }
                addMessageAll(null, "   (用户取消)", false, null, null, -1, shouldMerge, true, false, true, false, false, true, true, -1, true);
                isSupplement = false;
                isTaskImport = false;
                taskImportJson = null;
                taskImportIndex = -1;
                toggleActioningState(false);
                isRunningTask = false;
                AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                // The row the marker lands in is then read aloud when isVoice is on.
                if (MMKVCache.getInstance().getBoolean("isVoice", true)) {
                    playSuccessMessageVoice(actionMessages.size() - 1);
                }
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.bot_fragment_chat;
    }

    @Override
    public void onUploadHistorySuccess() {

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Suggestion chip adapter that reads items shaped "icon{n}_model{m}_{text}". The highlighted
     * chip is tied to currentModelType, and picking a chip changes the model used by the next
     * send.
     */
    private class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.ViewHolder> {
        private List<String> mList;
        private Context mContext;
        // 未选中时图标的颜色数组
        private int[] colorResIds={
                R.color.cyan_14c8cc,
                R.color.ego_app_blue,
                R.color.ego_app_red,
                R.color.ego_app_purple,
                R.color.ego_app_orange};
        /**
         * Index of the highlighted chip, or NO_POSITION.
         */
        private int selectedPosition = -1;

        public TipsAdapter(List<String> list, Context context) {
            this.mList = list;
            this.mContext = context;
        }

        /**
         * Keeps the given list itself, then recomputes the selection, which also notifies.
         */
        public void setNewData(List<String> list) {
            this.mList = list;
            refreshSelection();
            
            // 刷新数据后滚动到选中项，确保可见性
            if (selectedPosition != RecyclerView.NO_POSITION && recyclerViewBotTips != null) {
                recyclerViewBotTips.post(() -> {
                    recyclerViewBotTips.scrollToPosition(selectedPosition);
                });
            }
        }

        /**
         * 刷新选中状态，仅根据 modelType 决定选中项
         */
        public void refreshSelection() {
            // Recomputes the selection from currentModelType. With 99 it adopts the model of the
            // first chip: "icon1_model0_聊天" yields 0 and selects chip 0, while a parse failure
            // leaves 99 and nothing selected. Otherwise the first chip containing "model" plus the
            // type is selected. The hint follows the resulting model.
            selectedPosition = RecyclerView.NO_POSITION;

            // 1. 尝试从 mList 第一项解析默认模型ID（仅在模型为默认值 99 时）
            if (currentModelType == 99 && mList != null && !mList.isEmpty()) {
                try {
                    String firstItem = mList.get(0);
                    int firstUnderline = firstItem.indexOf('_');
                    int secondUnderline = firstItem.indexOf('_', firstUnderline + 1);

                    if (firstUnderline > 0 && secondUnderline > firstUnderline) {
                        String modelStr = firstItem.substring(firstUnderline + 1, secondUnderline);
                        if (modelStr.startsWith("model")) {
                            String val = modelStr.replace("model", "");
                            currentModelType = Integer.parseInt(val);
                            selectedPosition = 0; // 默认选中第一个
                        }
                    }
                } catch (Exception e) {
                    XLog.e("解析默认模型ID失败");
                }
            }

            // 2. 如果模型不是 99，查找列表中对应的项
            //    匹配逻辑：列表项包含 "modelX"
            if (currentModelType != 99 && mList != null) {
                for (int i = 0; i < mList.size(); i++) {
                    String item = mList.get(i);
                    if (item.contains("model" + currentModelType)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }

            //3. 更改编辑框内的提示文本
            if(currentModelType == 0){
                userMessageEt.setHint("您好，请开始和我对话吧！");
            }else if(currentModelType == 1){
                //AI 医生
                userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
            }else if(currentModelType == 3){
                //AI 法务
                userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
            }else if(currentModelType == 99){
                //AI Agent
                userMessageEt.setHint("您好，请尽量告诉我完整指令！");
            }
            else {
                userMessageEt.setHint("您好，请尽量告诉我完整指令！");
            }

            // Full rebind, so the old highlight is cleared.
            notifyDataSetChanged();

            if (selectedPosition != RecyclerView.NO_POSITION && recyclerViewBotTips != null) {
                recyclerViewBotTips.post(() -> {
                    recyclerViewBotTips.scrollToPosition(selectedPosition);
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_bot_tip, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Parses each chip. "icon12_model1_问诊" gives drawable ego_icon_task_12 if it exists,
            // model 1 and the text "问诊". "icon_x" has its first underscore at 4, so the raw text
            // shows with the defaults. "icon5_hi" has no model part, so "hi" shows with the
            // default icon.
            String content = mList.get(position);
            int tempModelType = 99;
            String displayContent = content;
            int iconRes = R.drawable.ego_icon_task_99; // 默认值

            try {
                // 检查是否是新格式 (icon...)
                if(content.startsWith("icon")) {
                    // 格式: icon{code}_model{type}_{content}
                    // 例如: icon1_model1_内容
                    int firstUnderline = content.indexOf('_');
                    int secondUnderline = content.indexOf('_', firstUnderline + 1);
                    
                    // 前缀不完整时按原文显示，使用默认图标和模型
                    if (firstUnderline > 4) {
                        // 1. 解析图标
                        String iconStr = content.substring(4, firstUnderline); // 提取 "1" 或 "100"
                        try {
                            int iconNum = Integer.parseInt(iconStr);
                            String resName = "ego_icon_task_" + iconNum;
                            int resId = mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
                            if (resId != 0) {
                                iconRes = resId;
                            }
                        } catch (NumberFormatException e) {
                            XLog.e("解析图标编号失败: " + iconStr);
                        }

                        // 2. 解析模型和内容
                        if (secondUnderline > firstUnderline) {
                            String modelStr = content.substring(firstUnderline + 1, secondUnderline);
                            if(modelStr.startsWith("model")) {
                                String val = modelStr.replace("model", "");
                                try {
                                    tempModelType = Integer.parseInt(val);
                                } catch (NumberFormatException e) {
                                    tempModelType = 99;
                                }
                            }
                            displayContent = content.substring(secondUnderline + 1);
                        } else {
                            // 缺少模型段时，取第一个下划线后的所有内容作为文本，并使用默认图标
                            iconRes = R.drawable.ego_icon_task_99;
                            displayContent = content.substring(firstUnderline + 1);
                        }
                    }
                }

            } catch (Exception e) {
                XLog.e("解析提示数据失败: " + content);
            }
            // Captured at each bind, so the click applies the model parsed for this row.
            final int modelTypeForClick = tempModelType;

            holder.tvTitle.setText(displayContent);
            holder.ivIcon.setImageResource(iconRes);
            // isSelect is captured at bind time. It stays correct because both the old and
            // the new selection are rebound on every click.
            boolean isSelect = (position == selectedPosition);

            if (isSelect) {
                // 选中状态
                holder.llRoot.setBackgroundResource(R.drawable.chat_suggestion_bg7);
                // The selected chip always uses the selected icon and green text, replacing the
                // parsed icon.
                holder.ivIcon.setImageResource(R.drawable.ego_icon_task_100); // 选中图标
                holder.ivIcon.setColorFilter(mContext.getColor(R.color.ego_app_green));
                holder.tvTitle.setTextColor(mContext.getColor(R.color.ego_app_green));
            } else {
                // 未选中状态
                holder.llRoot.setBackgroundResource(R.drawable.mscan_button_ripple26);
                // 按位置循环取图标颜色
                int index = position % colorResIds.length;
                // position % 5 is never negative for valid positions; row 7 takes colour index 2.
                if (index < 0) index = 0;
                int color = colorResIds[index];
                holder.ivIcon.setColorFilter(mContext.getColor(color));

                holder.tvTitle.setTextColor(mContext.getColor(R.color.black));
            }

            // Clicking the highlighted chip does nothing. Clicking another chip selects it, sets
            // the model and the hint, stores the model in the ViewModel and rebinds both the old
            // and the new row.
            holder.itemView.setOnClickListener(v -> {
                int oldPos = selectedPosition;

                if (isSelect) {
                    //点击当前已选中的项，不做任何操作
                    return;
                } else {
                    selectedPosition = holder.getBindingAdapterPosition();
                    currentModelType = modelTypeForClick;
                }

                XLog.e("当前选中的模型类型："+currentModelType);

                //更改编辑框内的提示文本
                if(currentModelType == 0){
                    userMessageEt.setHint("您好，请开始和我对话吧！");
                }else if(currentModelType == 1){
                    //AI 医生
                    userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
                }else if(currentModelType == 3){
                    //AI 法务
                    userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
                }else if(currentModelType == 99){
                    //AI Agent
                    userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                }else {
                    userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                }

                if(stateViewModel!=null) {
                    stateViewModel.currentModelType = currentModelType;
                }

                //刷新旧选中项和新选中项
                if (oldPos != RecyclerView.NO_POSITION) {
                    notifyItemChanged(oldPos);
                }
                notifyItemChanged(holder.getBindingAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mList == null ? 0 : mList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvTitle;
            LinearLayout llRoot;

            public ViewHolder(View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                tvTitle = itemView.findViewById(R.id.tv_title);
                llRoot = itemView.findViewById(R.id.ll_root);
            }
        }
    }
}
