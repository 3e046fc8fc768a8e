/*
 * Tests voice input on the home and chat tabs and the reading aloud of replies. SpeechRecognizer
 * takes queued utterances to hand back, and SpeechSynthesizer reports the text it is speaking and
 * takes SPEAK_MILLIS_PER_CHAR for each character. The helpers grant the microphone, write the
 * isSend and isVoice switches into the preference file, read App's static speeching flag and find
 * the latest VoiceListeningDialog. Bus events are posted directly to bring in a supplement
 * question, an audio command or a chat reopened from history.
 */
package com.telvelia.agent.ui.fragment;

import static com.telvelia.agent.AppTestSupport.click;
import static com.telvelia.agent.AppTestSupport.idle;
import static com.telvelia.agent.AppTestSupport.idleFor;
import static com.telvelia.agent.AppTestSupport.signIn;
import static com.telvelia.agent.AppTestSupport.waitFor;
import static com.telvelia.agent.AppTestSupport.waitForDue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.nesun.xdroidmvp.cache.MMKVCache;
import com.nesun.xdroidmvp.event.BusProvider;
import com.telvelia.agent.App;
import com.telvelia.agent.AppTestSupport;
import com.telvelia.agent.R;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.widget.VoiceListeningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest extends ChatTestBase {

    private void grantMicrophone() {
        shadowOf((Application) App.getContext()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * commit writes synchronously, so the switch is in the file before the screen reads it.
     */
    private static void setting(String key, boolean value) {
        App.getContext().getSharedPreferences(MMKVCache.FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * speeching is a static field of App, so it is read with a null target.
     */
    private static boolean speeching() throws Exception {
        Field f = App.class.getDeclaredField("speeching");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    /**
     * Returns null when the latest dialog is of another kind, such as the quota AlertDialog.
     */
    private static VoiceListeningDialog listeningDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof VoiceListeningDialog ? (VoiceListeningDialog) dialog : null;
    }

    @Test
    public void chatMicAppendsRecognizedTextAndSendsItAfterSpeechEnds() throws Exception {
        signIn(backend, "gus");
        grantMicrophone();
        // With isSend on, recognized text is sent as soon as listening ends.
        setting("isSend", true);
        launchMain();
        ChatFragment chat = openChat();
        // 请 is already typed, so the recognized words are appended after it.
        chat.userMessageEt.setText("请");
        SpeechRecognizer.queueUtterance("打开设置");
        click(chat.radioButton);
        // The beep held in mediaPlayer2 is playing right after the mic tap.
        assertTrue(((MediaPlayer) field(chat, "mediaPlayer2")).isPlaying());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // sent: the quota check answers with the beta dialog
        assertEquals("请打开设置", chat.userMessageEt.getText().toString());
        assertFalse(speeching());
        // The listening dialog was the first dialog shown in this test, and it is hidden once the
        // utterance has arrived.
        Dialog listening = ShadowDialog.getShownDialogs().get(0);
        assertTrue(listening instanceof VoiceListeningDialog && !listening.isShowing());
    }

    @Test
    public void homeMicAppendsRecognizedTextAndSendsItToTheChatTab() {
        grantMicrophone();
        setting("isSend", true);
        launchMain();
        TaskFragment home = fragment(TaskFragment.class);
        SpeechRecognizer.queueUtterance("明天八点叫我起床");
        click(home.radioButton);
        idleFor(100);
        assertEquals("明天八点叫我起床", home.userMessageEt.getText().toString());
        // The home tab holds recognized text for about a second before sending, so the intent with
        // session_info appears only after this idle.
        idleFor(1000);
        Intent sent = nextStarted();
        assertEquals("明天八点叫我起床", sent.getStringExtra("session_info"));
    }

    @Test
    public void homeAutoSendGoesOnceAndNeverAfterTheTabIsClosed() {
        grantMicrophone();
        setting("isSend", true);
        launchMain();
        TaskFragment home = fragment(TaskFragment.class);
        SpeechRecognizer.queueUtterance("打开");
        click(home.radioButton);
        idleFor(100);
        AppTestSupport.sleep(1100);
        SpeechRecognizer.queueUtterance("设置"); // spoken again within the second
        click(home.radioButton);
        idleFor(100);
        // The second utterance arrives within that second and is appended to the pending text, and
        // the joined text goes out in a single intent.
        assertEquals("打开设置", home.userMessageEt.getText().toString());
        idleFor(1000);
        assertEquals("打开设置", nextStarted().getStringExtra("session_info"));
        assertNull(nextStarted());

        AppTestSupport.sleep(1100);
        SpeechRecognizer.queueUtterance("再见");
        click(home.radioButton);
        idleFor(100);
        MediaPlayer beep = (MediaPlayer) field(home, "mediaPlayer2");
        // Destroying the screen while a send is pending drops it, releases the beep player to END
        // and clears mIat.
        main.pause().stop().destroy();
        idleFor(1000);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
        assertNull(field(home, "mIat"));
    }

    @Test
    public void micWithoutPermissionAsksFirstAndPermanentRefusalOpensSettings() {
        launchMain();
        ChatFragment chat = openChat();
        click(chat.radioButton);
        idleFor(50);
        // Without the permission, the mic first shows an explanation, and its positive button
        // requests RECORD_AUDIO.
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explain).getMessage().toString().contains("麦克风权限"));
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The refusal is delivered by hand; it leads to a toast and the app's details settings
        // screen, and no listening dialog is shown.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idleFor(50);
        assertEquals("请手动授予麦克风权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        assertNull(listeningDialog());
    }

    @Test
    public void stopButtonAndBackKeyEndListening() throws Exception {
        grantMicrophone();
        launchMain();
        ChatFragment chat = openChat();
        click(chat.radioButton);
        waitForDue(() -> listeningDialog() != null && listeningDialog().isShowing());
        VoiceListeningDialog dialog = listeningDialog();
        assertTrue(speeching());
        // The stop button ends listening with nothing heard, which gives the same no-speech toast
        // as the timeout.
        click(dialog.findViewById(R.id.stopButton));
        idleFor(50);
        assertFalse(dialog.isShowing() || speeching());
        assertEquals("您好像没有说话哦", ShadowToast.getTextOfLatestToast());

        AppTestSupport.sleep(1100);
        click(chat.radioButton);
        // Each listening session shows a new dialog instance.
        waitForDue(() -> listeningDialog() != dialog && listeningDialog().isShowing());
        VoiceListeningDialog again = listeningDialog();
        assertTrue(speeching());
        // The back key on the dialog ends listening, as the stop button does.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isShowing() || speeching());
    }

    @Test
    public void pausingTheHomeTabCancelsListening() throws Exception {
        grantMicrophone();
        launchMain();
        TaskFragment home = fragment(TaskFragment.class);
        click(home.radioButton);
        idle();
        assertTrue(listeningDialog().isShowing());
        ((ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idleFor(100);
        assertFalse(listeningDialog() != null && listeningDialog().isShowing());
        assertFalse(speeching());
        idleFor(4000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noSpeechDismissesTheDialogAndShowsTheMessage() {
        grantMicrophone();
        launchMain();
        ChatFragment chat = openChat();
        click(chat.radioButton);
        idle();
        VoiceListeningDialog dialog = listeningDialog();
        assertTrue(dialog.isShowing());
        // After 3.1 s with no utterance queued, the dialog is gone and the no-speech toast is
        // shown.
        idleFor(3100);
        assertFalse(dialog.isShowing());
        assertEquals("您好像没有说话哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedReplyIsReadAloudAndItsPlayButtonPausesAndResumes() {
        signIn(backend, "hal");
        backend.grantQuota("hal", 5);
        launchMain();
        ChatFragment chat = openChat();
        selectModel(chat, "智能对话");
        send(chat, "你好");
        List<ChatMessage> rows = rows(chat);
        // isVoice is not switched off here, and the finished reply is read aloud at once with its
        // row marked as playing.
        waitFor(() -> rows.size() == 2 && rows.get(1).isPlayingVoice());
        ChatMessage reply = rows.get(1);
        assertEquals(reply.getContent(), SpeechSynthesizer.speakingText());
        TextView play = rowView(chat, 1).findViewById(R.id.playButton);
        assertEquals("暂停", play.getText().toString());

        // While speaking, the button reads 暂停 and a tap stops the speech; then it reads 播放 and a
        // tap starts the reply again.
        click(play);
        idleFor(50);
        assertNull(SpeechSynthesizer.speakingText());
        assertEquals("播放", ((TextView) rowView(chat, 1).findViewById(R.id.playButton)).getText().toString());
        click(rowView(chat, 1).findViewById(R.id.playButton));
        idleFor(50);
        assertEquals(reply.getContent(), SpeechSynthesizer.speakingText());
        // Idling for the character count times SPEAK_MILLIS_PER_CHAR lets the speech finish, which
        // clears the row's playing flag.
        idleFor(reply.getContent().length() * SpeechSynthesizer.SPEAK_MILLIS_PER_CHAR);
        assertNull(SpeechSynthesizer.speakingText());
        assertFalse(reply.isPlayingVoice());
    }

    @Test
    public void readAloudEndsWhenAnotherQuestionIsSentOrTheChatIsReplaced() {
        signIn(backend, "ida");
        backend.grantQuota("ida", 5);
        launchMain();
        ChatFragment chat = openChat();
        selectModel(chat, "智能对话");
        setting("isVoice", false); // replies are read aloud only when tapped
        send(chat, "你好");
        List<ChatMessage> rows = rows(chat);
        // isActioning is awaited as well, so the reply has finished before its play button is
        // tapped.
        waitFor(() -> rows.size() == 2 && !(boolean) field(chat, "isActioning"));
        click(rowView(chat, 1).findViewById(R.id.playButton));
        waitFor(() -> rows.get(1).isPlayingVoice());
        AppTestSupport.sleep(5000); // the send throttle
        send(chat, "再见");
        waitFor(() -> rows.size() == 4 && !(boolean) field(chat, "isActioning"));
        // Sending another question stops the first reply's voice and clears playingMessageVoice.
        assertFalse(rows.get(1).isPlayingVoice() || (boolean) field(chat, "playingMessageVoice"));

        click(rowView(chat, 3).findViewById(R.id.playButton));
        waitFor(() -> rows.get(3).isPlayingVoice());
        // A chat reopened from history, posted here as a bus event with a box id, empties the rows
        // and stops the voice as well.
        BusProvider.getBus().post(new BusEvent(BusTypeEnum.CREATE_NEW_CHAT_FROM_HISTORY.getValue(), "1000000000000000"));
        waitFor(() -> rows.isEmpty());
        assertFalse((boolean) field(chat, "playingMessageVoice"));
    }

    @Test
    public void supplementQuestionIsSpokenThenListeningStartsAgain() {
        grantMicrophone();
        launchMain();
        ChatFragment chat = openChat();
        // A supplement question on the bus is added as a row and spoken. Once the speaking time
        // has passed, listening starts and the queued answer lands in the input; the idle is that
        // time plus 100 ms.
        BusProvider.getBus().post(new BusEvent(BusTypeEnum.SESSION_USER_SUPPLEMENT.getValue(), "请问几点出发？"));
        idleFor(50);
        assertEquals("请问几点出发？", rows(chat).get(0).getContent());
        assertEquals("请问几点出发？", SpeechSynthesizer.speakingText());
        SpeechRecognizer.queueUtterance("早上八点");
        idleFor("请问几点出发？".length() * SpeechSynthesizer.SPEAK_MILLIS_PER_CHAR + 100);
        assertEquals("早上八点", chat.userMessageEt.getText().toString());
    }

    @Test
    public void audioCommandStartsListeningUnlessTheTaskChoiceIsShowing() {
        grantMicrophone();
        launchMain();
        ChatFragment chat = openChat();
        // An audio command on the bus opens the listening dialog, as the mic button does.
        BusProvider.getBus().post(new BusEvent(BusTypeEnum.MODE_COMMAND_AUDIO.getValue()));
        idle();
        assertTrue(listeningDialog().isShowing());
        click(listeningDialog().findViewById(R.id.stopButton));
        idleFor(50);

        AppTestSupport.sleep(1100);
        VoiceListeningDialog first = listeningDialog();
        click(chat.taskImportClean); // leaves the import panel for the task choice
        BusProvider.getBus().post(new BusEvent(BusTypeEnum.MODE_COMMAND_AUDIO.getValue()));
        idle();
        // With the task choice showing, the command opens no new dialog, and a toast asks for a
        // choice first.
        assertTrue(listeningDialog() == first && !first.isShowing());
        assertEquals("当前无法语音输入，请先选择操作", ShadowToast.getTextOfLatestToast());
    }
}
