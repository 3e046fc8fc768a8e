/*
 * Shows a home screen where the user types or dictates a message and hands it to NewMainActivity
 * as a chat session. Text in the field switches the send button between a dim and a highlighted
 * style. Dictation runs through an iFlytek SpeechRecognizer whose partial results are appended to
 * the field, and a main-thread Handler can send the field a second after speech ends. sendAction
 * reads taskType, which the radio group sets, to pick one of two launch routes, then clears the
 * field. The recognizer, the two MediaPlayers, isStopVoiced and lastClickTime are shared across
 * these callbacks; onDestroy releases them, and the greeting and hints are rebuilt on each
 * onResume.
 */
package com.telvelia.agent.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.telvelia.agent.ui.GuidVideoActivity;
import com.telvelia.agent.ui.NewMainActivity;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.JsonParser;
import com.telvelia.agent.util.TTSUtil;
import com.telvelia.agent.util.ToastUtil;
import com.telvelia.agent.util.UiMessageUtil;
import com.telvelia.agent.util.VoiceDialogUtil;
import com.telvelia.agent.widget.HintAnimEditText;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.hjq.shape.view.ShapeImageView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.nesun.xdroidmvp.cache.MMKVCache;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Uses R.layout.fragment_task through getLayoutId, and newP returns null, so no presenter backs
 * this fragment.
 */
public class TaskFragment extends XFragment {

    @BindView(R.id.taskMessageEt)
    HintAnimEditText userMessageEt;

    @BindView(R.id.taskTypeGroup)
    RadioGroup taskTypeGroup;

    @BindView(R.id.chatRb)
    RadioButton chatRb;

    @BindView(R.id.appRb)
    RadioButton appRb;

    @BindView(R.id.sendButton)
    ShapeImageView sendButton;

    @BindView(R.id.radioButton)
    ImageButton radioButton;

    @BindView(R.id.textViewHello)
    TextView textViewHello;

    @BindView(R.id.textViewMainTitle)
    TextView textViewMainTitle;

    /**
     * Written only by the radio group listener and read only by sendAction, where any value other
     * than TASK_TYPE_TEXT takes the bot route.
     */
    private int taskType = TASK_TYPE_APP;//任务类型 1：文本对话  2:Bot助手

    private static final int TASK_TYPE_TEXT = 1;

    private static final int TASK_TYPE_APP = 2;

    private InputMethodManager imm; // 输入法管理，控制键盘的弹出和关闭

    private TextWatcher textWatcher;

    /**
     * initHint also runs on every onResume, so the hint list and title are set twice on first
     * display.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // imm is fetched before initView, and App.initializeMsc runs before initRecognizer creates
        // the recognizer.
        App.initializeMsc(context);
        initImm();

        initView();

        initRecognizer();

        initSendSound();

        initBeepSound();

        initHint();
    }

    private void initHint() {
        String sampleHint = UiMessageUtil.getInstance().getSampleHint();
        // The pipes are escaped because split takes a regex and a bare | means alternation. For
        // example "a|||b||||||c" splits to a, b, empty and c, and the loop below drops the empty
        // piece, leaving three hints.
        String[] split = sampleHint.split("\\|\\|\\|");
        List<String> strings = new ArrayList<>();
        for (String s : split) {
            if (!TextUtils.isEmpty(s)) {
                strings.add(s);
            }
        }
        userMessageEt.setHintList(strings);

        String mainAppTitle = UiMessageUtil.getInstance().getMainAppTitle();
        textViewMainTitle.setText(mainAppTitle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task;
    }

    /**
     * The greeting is recomputed here rather than once in initData, so it follows the clock when
     * the user comes back later.
     */
    @Override
    public void onResume() {
        super.onResume();
        initHelloMessage();
        initHint();
    }

    /**
     * cancelVoiceInput acts only while the recognizer is listening, so pausing when idle changes
     * nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        //取消语音识别
        cancelVoiceInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a scheduled auto-send, so it never runs after teardown.
        mHandler.removeCallbacksAndMessages(null);
        // Any session in progress is cancelled before destroy, and the field is nulled so later
        // start or stop calls take their null branch.
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
            mIat = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
    }




    /**
     * Uses 24-hour clock ranges with exclusive upper bounds. For example hour 10 falls in 9 to 11,
     * and hours 22 and 23 fall through to the final else.
     */
    private void initHelloMessage() {
        //根据当前时间判断问好方式
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        //判断hour所在范围段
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



    private void initView() {

        // Only the two known button ids change the mode; any other id leaves taskType as it was.
        taskTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.chatRb:
                        taskType = TASK_TYPE_TEXT;
                        break;
                    case R.id.appRb:
                        taskType = TASK_TYPE_APP;
                        break;
                    default:
                        break;
                }
            }
        });

        //暗色
        sendButton.getShapeDrawableBuilder().setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));

        // The style depends only on whether the field has length. A field holding only spaces
        // still highlights the button, and clickEvent's isEmpty check lets it be sent.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    //高亮
                    sendButton.getShapeDrawableBuilder().setSolidGradientColors(context.getColor(R.color.green_96fbc4), context.getColor(R.color.yellow_f9f586)).intoBackground();
                    sendButton.setColorFilter(getResources().getColor(R.color.black));
                } else {
                    //暗色
                    sendButton.getShapeDrawableBuilder().setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
                    sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                }
            }
        };

        // This listener also fires when sendAction calls setText(""), which returns the button to
        // the dim style.
        userMessageEt.addTextChangedListener(textWatcher);
    }


    // 发送按钮的声音
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0); // 把音频播放位置设为0，为下一次播放做准备。
        }
    };

    // 语音输入的声音
    private final MediaPlayer.OnCompletionListener beepListener2 = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };
    private MediaPlayer mediaPlayer, mediaPlayer2; // 音频播放器

    /**
     * The null guard makes repeat calls do nothing. The descriptor can be closed once
     * setDataSource has taken it, and prepare() is synchronous, so the player is ready when this
     * returns. If an IOException occurs the field is set to null.
     */
    private void initSendSound() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.send2);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }


    /**
     * Loads the same way as initSendSound; startVoiceInput plays this player as the start chime
     * and skips it when the field is null.
     */
    private void initBeepSound() {
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer2.setOnCompletionListener(beepListener2);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.ding3);
            try {
                mediaPlayer2.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer2.prepare();
            } catch (IOException e) {
                mediaPlayer2 = null;
            }
        }
    }

    //=============================================语音识别=============================================
    // 语音识别对象
    private SpeechRecognizer mIat;
    //初始化
    private void initRecognizer() {
        //已初始化
        if (mIat!=null){
            return;
        }
        //创建语音识别对象
        mIat = SpeechRecognizer.createRecognizer(getContext(), mInitListener);
    }
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            XLog.e("讯飞语音 init() code = " + code);
            // A failed init is only logged. startVoiceInput and stopVoiceInput judge usability from
            // mIat being non-null alone.
            if (code != ErrorCode.SUCCESS) {
                XLog.e("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * stopListening ends audio capture but still lets results arrive through mRecogListener,
     * unlike cancelVoiceInput, which drops the session.
     */
    public void stopVoiceInput(){
        if (mIat != null) {
            mIat.stopListening();
        }else {
            ToastUtil.toastUi("初始化失败，请重试");
        }
    }

    // 取消语音识别
    private void cancelVoiceInput() {
        if (mIat == null) {
            return;
        }
        if (mIat.isListening()) {
            requireActivity().runOnUiThread(() -> VoiceDialogUtil.getInstance().dismissDialog());
            mIat.cancel();
            isStopVoiced = true;
            App.setSpeeching(false);
        }
    }


    /**
     * Reset to false on each start, and set true by onEndOfSpeech or cancelVoiceInput; onResult
     * auto-sends only once it is true.
     */
    private boolean isStopVoiced = false;
    private StringBuffer voiceText = new StringBuffer();
    /**
     * Dialog show, dismiss and volume updates are posted with runOnUiThread, so they run on the
     * main thread whatever thread calls back.
     */
    private RecognizerListener mRecogListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            requireActivity().runOnUiThread(() -> VoiceDialogUtil.getInstance().showUiVoiceListeningDialog(context, mIat));
        }

        @Override
        public void onError(SpeechError error) {
            // This clears the dialog and the App speaking flag, but it leaves isStopVoiced
            // unchanged.
            ToastUtil.toastUi(error.getPlainDescription(false));
            requireActivity().runOnUiThread(() -> VoiceDialogUtil.getInstance().dismissDialog());
            App.setSpeeching(false);
        }

        @Override
        public void onEndOfSpeech() {
            requireActivity().runOnUiThread(() -> VoiceDialogUtil.getInstance().dismissDialog());
            isStopVoiced = true;
            App.setSpeeching(false);

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            //result被分部分传过来，需要回调onResult方法，不代表已经讲完
            String text = JsonParser.parseIatResult(results.getResultString());
            XLog.e("语音输出 ：" + text);
            // Empty partial results are skipped, so they neither move the cursor nor schedule a
            // send.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Appends rather than replaces, so typed text is kept. For example a field holding
            // "Open " plus a result "maps" becomes "Open maps", and the cursor is then moved to
            // the end.
            userMessageEt.setText(userMessageEt.getText().toString() + text);
            userMessageEt.setSelection(userMessageEt.length());
            userMessageEt.requestFocus();
            imm.showSoftInput(userMessageEt, InputMethodManager.SHOW_IMPLICIT);

            // Auto-send defaults to off when the preference has never been stored.
            boolean isSend = MMKVCache.getInstance().getBoolean("isSend", false);

            // 说话结束且开启了自动发送时，延时发送
            if (isStopVoiced && isSend) {
                // mHandler handles message 12 by sending the field text as it stands when the
                // second has passed, not the text at this point. Only the last result's send is
                // kept, so the text is sent once.
                mHandler.removeMessages(12);
                mHandler.sendEmptyMessageDelayed(12, 1000);
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            //实时音量变化回调
            requireActivity().runOnUiThread(() -> VoiceDialogUtil.getInstance().updateVolume(volume));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Bound to the main looper, so sendAction runs on the UI thread even though the message is
     * scheduled from a recognizer callback. Only what == 12 is handled.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 12) {
                sendAction(userMessageEt.getText().toString());
            }
        }
    };

    //开启语音识别
    public void startVoiceInput() {
        //关闭朗读
        TTSUtil.getInstance().stop();

        startVoiceInput(-1, -1);
    }

    //开启语音识别
    public void startVoiceInput(int startTimeSpan, int endTimeSpan) {
        //语音识别对象
        if (mIat == null) {
            ToastUtil.toastUi("初始化失败，请重试");
            return;
        }

        // The chime is on by default when the "isVoice" preference is absent.
        boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice", true);
        if (isVoice) {
            if (mediaPlayer2 != null) {
                mediaPlayer2.start();
            }
        }

        int startTime = startTimeSpan == -1 ? 3000 : startTimeSpan;

        //重置状态
        isStopVoiced = false;
        voiceText = new StringBuffer("");
        App.setSpeeching(true);
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

        // 设置语音前端点:静音超时时间，单位ms
        mIat.setParameter(SpeechConstant.VAD_BOS, "" + startTime);
        // 设置语音后端点:后端点静音检测时间，单位ms
        mIat.setParameter(SpeechConstant.VAD_EOS, "" + startTime);

        // 设置标点符号
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        // Results and state changes for this session all arrive through mRecogListener.
        mIat.startListening(mRecogListener);
    }


    /**
     * Clearing the field also fires the text watcher, which dims the send button, and the keyboard
     * is then hidden.
     */
    private void sendAction(String input) {
        if (taskType == TASK_TYPE_TEXT) {
            executeTextChat(input, null);
        } else {
            executeBotChat(input, null);
        }
        userMessageEt.setText("");
        hideInput();
    }

    /**
     * Starts NewMainActivity directly, with the session-mode flag and the typed text as the
     * SESSION_INFO extra.
     */
    private void executeBotChat(String input, String appName) {
        Intent intent = new Intent(getActivity(), NewMainActivity.class);
        intent.putExtra(NewMainActivity.CHAT_MODE, NewMainActivity.CHAT_MODE_SESSION);
        intent.putExtra(NewMainActivity.SESSION_INFO, input);
        startActivity(intent);
    }


    /**
     * Passes the same mode and text as executeBotChat, but through NewMainActivity.launch with a
     * Bundle, adding an "assistant_name" entry that sendAction always sets to null.
     */
    private void executeTextChat(String input, String assistantName) {
        Bundle bundle = new Bundle();
        bundle.putInt(NewMainActivity.CHAT_MODE, NewMainActivity.CHAT_MODE_SESSION);
        bundle.putString(NewMainActivity.SESSION_INFO, input);
        bundle.putString("assistant_name", assistantName);
        NewMainActivity.launch(getActivity(), bundle);
    }

    private void initImm() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);// 获取输入法管理器的实例
    }

    // 隐藏输入法
    private void hideInput() {
        // Uses the focused view's window token; if nothing has focus the keyboard is left as it
        // is.
        if (getActivity().getCurrentFocus() != null) // 得到当前获得了焦点的控件对象
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0); // 关闭输入法
    }


    /**
     * One timestamp is shared by all three buttons. For example a send at 1000 ms makes a mic tap
     * at 1500 ms do nothing, because less than 1000 ms has passed.
     */
    private long lastClickTime = 0;

    @OnClick({R.id.sendButton, R.id.radioButton,R.id.helpButton})
    public void clickEvent(View view) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return;
        }
        lastClickTime = time;

        switch (view.getId()) {
            case R.id.helpButton:
                //引导说明
                showGuideDialog();
                break;
            case R.id.radioButton:
                // With the record permission already granted, dictation starts at once; otherwise
                // an explanation dialog appears first, and the system request is made only on
                // confirm.
                if (XXPermissions.isGrantedPermission(context, PermissionLists.getRecordAudioPermission())) {
                    startVoiceInput();
                } else {
                    DialogUtil.getInstance().showConfirmDialogApp(1, context, "语音输入前，需向您申请麦克风权限用于语音输入文字", "开启权限", "取消", new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            XXPermissions.with(context)
                                    .permission(PermissionLists.getRecordAudioPermission())
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                                            // A plain denial does nothing. Only a denial marked
                                            // do-not-ask-again sends the user to the settings
                                            // screen, since the system would no longer show the
                                            // prompt.
                                            if (!deniedList.isEmpty()) {
                                                //权限未开通,跳转到设置界面开通
                                                //判断用户是否勾选了不再询问
                                                boolean doNotAskAgain = XXPermissions.isDoNotAskAgainPermissions(context, deniedList);
                                                if (doNotAskAgain) {
                                                    ToastUtil.toastUi("请手动授予麦克风权限！");
                                                    //跳转到授权界面
                                                    XXPermissions.startPermissionActivity(context, deniedList);
                                                }
                                            } else {
                                                //已授权
                                                startVoiceInput();
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                break;
            case R.id.sendButton:
                // An empty field is ignored without feedback.
                if (!TextUtils.isEmpty(userMessageEt.getText().toString())) {
                    hideInput();
                    sendAction(userMessageEt.getText().toString());
                }
                break;

        }
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * The dialog is shown with type 2, while the microphone explanation uses 1; confirming opens
     * the guide video screen.
     */
    private void showGuideDialog() {
        DialogUtil.getInstance().showConfirmDialogApp(2, context, "欢迎使用AISelf！是否前往查看新手指引视频？", "查看视频", "取消", new DialogUtil.OnDialogClickListener() {
            @Override
            public void onConfirm() {
                // 显示引导说明
                GuidVideoActivity.launch(context);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
