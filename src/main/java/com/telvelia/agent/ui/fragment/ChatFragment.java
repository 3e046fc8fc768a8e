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

/** 聊天界面 Fragment */
public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {

  // ========== 常量 ==========
  private static final int EXECUTION_TIMEOUT_SECONDS = 3; // 执行超时秒数

  // ========== Loading 相关 ==========
  private MiniLoadDialog mnLoading;

  // ========== UI 组件 ==========
  @BindView(R.id.toolbar)  Toolbar toolbar;
  @BindView(R.id.LinearLayoutScrollToBottom) LinearLayout LinearLayoutScrollToBottom;
  @BindView(R.id.appbar)  AppBarLayout appbar;
  @BindView(R.id.statusBarView)  View statusBarView;
  @BindView(R.id.taskImportLayout)  RelativeLayout taskImportLayout;
  @BindView(R.id.taskImportText)  TextView taskImportText;
  @BindView(R.id.taskImportClean)  ImageView taskImportClean;
  @BindView(R.id.nestedScrollView2) NestedScrollView nestedScrollView;
  @BindView(R.id.textViewHello)  TextView textViewHello;
  @BindView(R.id.textViewHello2) TextView textViewHello2;
  @BindView(R.id.roundRobotAvatarView) RoundRobotAvatarView roundRobotAvatarView;
  @BindView(R.id.recyclerViewBotTips) RecyclerView recyclerViewBotTips;
  @BindView(R.id.actionRecyclerView) RecyclerView actionRecyclerView;
  @BindView(R.id.linearLayoutBotTips3) LinearLayout linearLayoutBotTips3;
  @BindView(R.id.linearLayout_bot_input) LinearLayout linearLayout_bot_input;
  @BindView(R.id.linearLayoutInputBack) LinearLayout linearLayoutInputBack;
  @BindView(R.id.linearLayoutInput) LinearLayout linearLayoutInput;
  @BindView(R.id.userMessageEt) EditText userMessageEt;   // 用户输入框
  @BindView(R.id.logoTV)   TextView logoTV;
  @BindView(R.id.sendButton) ShapeImageView sendButton; // 发送按钮
  @BindView(R.id.radioButton) ImageButton radioButton;
  @BindView(R.id.deleteButton) ImageButton deleteButton;
  @BindView(R.id.lottieAnimationView) LottieAnimationView lottieAnimationView;
  @BindView(R.id.scrollToBottomButton) ImageView scrollToBottomButton;

  private TipsAdapter tipsAdapter; // 样例命令适配器

  // 任务消息适配器及数据
  private ChatMessageAdapter actionAdapter;
  private List<ChatMessage> actionMessages;

  // ========== 状态变量 ==========
  private boolean isActioning = false;  // 是否在执行任务
  private boolean isRunningTask = false;   // 是否在运行中
  private boolean isSupplement = false; // 是否在补充信息
  private boolean isTaskImport = false; // 是否任务导入
  private boolean isShowTaskImport = false; // 是否显示任务导入界面
  private String taskImportJson; // 任务导入JSON
  private int taskImportIndex; // 任务导入索引

  private String currentBoxId;  // 当前盒子ID
  private String currentSessionId; // 当前会话ID
  private String pendingSessionId; // 待切换的会话ID
  private int currentModelType = 99; // 当前模型类型

  Disposable reflreshDisposable;
  private Disposable timeoutDisposable;

  private View rootView;

  // 监听输入框内容变化的回调
  private TextWatcher textWatcher;
  // 监听根布局大小变化的回调
  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

  private RecyclerView.AdapterDataObserver dataObserver;

  private TextView.OnEditorActionListener editorActionListener;
  private InputMethodManager imm;

  private RecyclerView.OnScrollListener scrollListener;
  private ValueAnimator logoTVAnimator; // 动画效果

  private List<SessionLinkedAppInfo> linkedAppInfos;

  private ChatStateViewModel stateViewModel;  // 聊天状态ViewModel

  // ========== 音效播放器 ==========
  private MediaPlayer mediaPlayer;  // 发送音效
  private MediaPlayer mediaPlayer2; // 提示音效

  // 播放结束后回到开头，便于下次播放
  private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer player) {
      player.seekTo(0);
    }
  };

  private boolean playingMessageVoice = false; // 是否正在播放消息语音
  private int playingVoicePosition = -1; // 正在播放语音的消息位置

  /**
   * The prompt sound rewinds after each play so the next start() begins from the start.
   */
  private final MediaPlayer.OnCompletionListener beepListener2 = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer player) {
      player.seekTo(0);
    }
  };

  /** 发送音效 初化 */
  private void initSendSound() {
    // The player is built and prepared only once; later calls reuse it.
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnCompletionListener(beepListener);
      AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.send3);
      try {
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        // prepare() is synchronous, so the sound is ready before the first start().
        mediaPlayer.prepare();
      } catch (IOException e) {
        // On IOException the field is reset to null, so every use must null-check it, as startTTS
        // does.
        mediaPlayer = null;
      }
    }
  }

  /** 补充音效 初化 */
  private void initBeepSound() {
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
        // Same as above: a failed load leaves mediaPlayer2 null, and the prompt sound is then
        // silently skipped.
        mediaPlayer2 = null;
      }
    }
  }

  // ========== 语音识别 ==========
  private SpeechRecognizer mIat; // 语音听写对象

  /**
   * 停止语音识别
   */
  public void stopTTS() {
    // Does nothing if the recognizer was never created.
    if (mIat == null) return;
    mIat.stopListening();
  }

  /**
   * 开始语音识别
   * @param vad_bos 端点检测时间，前后端点均使用此值
   * @param vad_eos 后端点检测
   */
  public void startTTS(int vad_bos, int vad_eos) {
    // Without a recognizer, the user gets a toast and nothing else starts.
    if (mIat == null) {
      ToastUtil.toastUi("初始化失败，请重试");
      return;
    }
    // "isVoice" defaults to true, so the prompt sound plays unless it is turned off. It is also
    // skipped when the player failed to load.
    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice", true);
    if (isVoice && mediaPlayer2 != null) {
      mediaPlayer2.start();
    }

    // -1 means "use the default", which is 3000 ms. The no-argument overload always passes -1.
    if (vad_bos == -1) {
      vad_bos = 3000; // 默认端点检测时间
    }
    // Cleared at the start of each session so that onResult auto-sends only after this session's
    // onEndOfSpeech.
    isStopVoiced = false;
    // The speaking flag set here is cleared again in onEndOfSpeech and onError.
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

    mIat.startListening(mRecogListener);
  }

  /**
   * 开始语音识别
   */
  public void startTTS() {
    // Any ongoing speech playback is stopped before recognition starts.
    TTSUtil.getInstance().stop();
    startTTS(-1, -1);
  }

  /**
   * 语音识别初始化回调
   */
  private InitListener mInitListener = new InitListener() {
    @Override
    public void onInit(int code) {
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

  private RecognizerListener mRecogListener = new RecognizerListener() {

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
      // Recognizer callbacks post their dialog updates to the UI thread.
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
      // Marks that the user has finished speaking; onResult reads this to decide on auto-send.
      isStopVoiced = true;
      App.setSpeeching(false);
    }

    @Override
    public void onResult(RecognizerResult result, boolean islast) {
      String text = JsonParser.parseIatResult(result.getResultString());
      XLog.e("语音输出 ：" + text);
      // Empty chunks are dropped so nothing is appended for them.
      if (TextUtils.isEmpty(text)) {
        return;
      }
      // The result is appended, not replaced, so several result chunks and any text already typed
      // add up in the box.
      userMessageEt.setText(userMessageEt.getText().toString() + text);
      userMessageEt.setSelection(userMessageEt.length());
      userMessageEt.requestFocus();
      imm.showSoftInput(userMessageEt, InputMethodManager.SHOW_IMPLICIT);
      //判断是否需要自动发送
      boolean isSend = MMKVCache.getInstance().getBoolean("isSend",false);
      // Auto-send happens only when "isSend" is on (default false) and speech has ended. It is
      // posted as message 12 one second later, which calls sendAction().
      if(isStopVoiced && isSend){
        mHandler.sendEmptyMessageDelayed(12,1000);
      }
    }

    @Override
    public void onError(SpeechError error) {
      // Errors end the session the same way onEndOfSpeech does: the dialog is dismissed and the
      // speaking flag is cleared.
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

  private List<String> sampleCommands = new ArrayList<>();

  /**
   * Message codes: 1 focuses the input and shows the keyboard; 2 and 18 jump to the last message;
   * 7 scrolls smoothly to it; 8 and 9 hide and show the scroll-to-bottom button; 10 and 11
   * broadcast a task control with control_type 5 and 1; 12 sends; 15 speaks msg.obj and then
   * listens again; 16 only speaks; 17 plays the avatar effect; 19 refreshes the list; 20 switches
   * to the task import layout; 21 plays a message's voice. Codes 5 and 13 are ignored.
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
        Intent intent = new Intent("com.telvelia.agent.ACTION_TASK_CONTROL");
        intent.putExtra("control_type", 5);
        context.sendBroadcast(intent);
      }else if(msg.what == 11){
        Intent intent = new Intent("com.telvelia.agent.ACTION_TASK_CONTROL");
        intent.putExtra("control_type", 1);
        context.sendBroadcast(intent);
      }else if(msg.what == 12){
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
            XLog.e("语音合成结束");
            // 检查录音权限
            if (XXPermissions.isGrantedPermission(context, PermissionLists.getRecordAudioPermission())) {
              // 有权限：重新初始化
              initTTS();
              // 开始录音
              startTTS(6000,2000);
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
        roundRobotAvatarView.triggerClickEffect();
      }else if(msg.what == 18) {
        checkIfAtBottom(); // 检查当前是否在底部
        if (actionMessages.size() > 0) { // 滚动到最后一条消息
          actionRecyclerView.scrollToPosition(actionMessages.size() - 1);
        }
      }else if(msg.what == 19){
        actionAdapter.notifyDataSetChanged(); // 刷新底部数据
      }else if(msg.what == 20){ // 收到任务导入消息
        // 影藏输入框
        isShowTaskImport = true;
        // The input bar is hidden, so the scroll-to-bottom layout is pinned to the parent's
        // bottom. The rule is only added here, never removed.
        linearLayout_bot_input.setVisibility(View.GONE);
        // 补充LinearLayoutScrollToBottom位置定位规则到父布局底部
        RelativeLayout.LayoutParams sb2_params = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
        sb2_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LinearLayoutScrollToBottom.setLayoutParams(sb2_params);
      } else if (msg.what == 21){
        // BOT消息播放语音
        int position = (int) msg.obj;
        playSuccessMessageVoice(position);
      }
    }
  };

  private boolean isAtBottom = true;
  private boolean isScrolling = false; // 标记是否正在滚动

  // 上次点击时间
  private long lastClickTime = 0;

  // 上次发送action的时间
  private long lastSendActionTime = 0;

  // 缓存输入框内容的变量
  private String cachedMessage = "";

  @Override
  public void showLoading() {
    // The loading dialog is created lazily once and reused on later calls.
    if (mnLoading == null) {
      mnLoading = new MiniLoadDialog.Builder(context).create();
    }
    mnLoading.show();
  }

  @Override
  public void hideLoading() {
    // Dismisses only a dialog that is showing, so calling hideLoading() repeatedly is harmless.
    if (mnLoading != null && mnLoading.isShowing()) {
      mnLoading.dismiss();
    }
  }

  /**
   * 获取剪切板内容
   */
  private String readClipboard() {
    // Returns "" when there is no clipboard service, no clip, no items, or a non-text first item;
    // it never returns null. Only the first item is read.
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
      ClipData clipData = ClipData.newPlainText(title, content);// 创建 ClipData 对象
      // Replaces the whole primary clip with this single plain-text item.
      clipboardManager.setPrimaryClip(clipData);// 将 ClipData 设置到剪贴板中
    }
  }

  /** 初始化 */
  @Override
  public void bindEvent() {
    // The base class binds first; the event subscription follows.
    super.bindEvent();
    // 订阅event消息
    initBus();

  }

}
