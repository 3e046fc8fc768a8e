/*
 * Tests the internal-beta client against a local test server whose URL is written under
 * InternalApi.KEY_SERVER_URL in the app settings before each test. The apply-screen test drives
 * the activity. The other tests call InternalApi directly with Answer, which folds the success and
 * failure callbacks of the feedback and expiry calls into one string that await polls for. The
 * server records the request bodies it received, so tests can check their fields, and it can be
 * told to corrupt the signature of its next answer.
 */
package com.telvelia.agent.interaltest;

import static com.telvelia.agent.AppTestSupport.idleFor;
import static com.telvelia.agent.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.telvelia.agent.net.NesunApi;
import com.telvelia.agent.standin.InternalTestStandIn;
import com.telvelia.agent.ui.InternalBetaApplyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InternalBetaTest {
    private InternalTestStandIn server;

    @Before
    public void start() throws Exception {
        server = new InternalTestStandIn();
        App.getContext().getSharedPreferences(NesunApi.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(InternalApi.KEY_SERVER_URL, server.serverUrl()).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The two callbacks of a call, as one answer: "ok:<text>" or "failed:<message>". */
    private static final class Answer implements IApiCallback.IFeedbackCallback, IApiCallback.ICheckExpire {
        /**
         * Set by whichever callback fires. It is an AtomicReference so that a value set on another
         * thread is seen by the test thread polling in await.
         */
        final AtomicReference<String> value = new AtomicReference<>();

        @Override
        public void verifyTestingCodeSuccess() {
            value.set("ok:");
        }

        @Override
        public void verifyTestingCodeFailed(String msg) {
            value.set("failed:" + msg);
        }

        @Override
        public void checkExpireSuccess(String appVersion) {
            value.set("ok:" + appVersion);
        }

        @Override
        public void checkExpireFailed(String msg) {
            value.set("failed:" + msg);
        }

        String await() {
            // waitFor runs the main looper while it waits, so callbacks posted there are
            // delivered; it fails after 10 s.
            waitFor(() -> value.get() != null);
            return value.get();
        }
    }

    @Test
    public void applyScreenRefusesAnEmptyCodeAndShowsTheServersRefusal() {
        InternalBetaApplyActivity screen = Robolectric.buildActivity(InternalBetaApplyActivity.class).setup().get();
        screen.findViewById(R.id.betaSubmitBtn).performClick();
        idleFor(50);
        // An empty code is refused locally with a toast, and no request reaches the server.
        assertEquals("请输入内测码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());

        ((TextView) screen.findViewById(R.id.betaCodeEt)).setText("AISELF-2026");
        screen.findViewById(R.id.betaSubmitBtn).performClick();
        TextView result = screen.findViewById(R.id.betaResultTv);
        waitFor(() -> result.getText().length() > 0);
        // With a code entered, the server's refusal text is shown in the result view, and the code
        // was sent in the request's code field.
        assertEquals("内测码无效或名额已满", result.getText().toString());
        assertEquals("AISELF-2026", server.received.get(0).get("code").getAsString());
    }

    @Test
    public void feedbackIsDeliveredAndStoredDecrypted() {
        Answer answer = new Answer();
        InternalApi.getInstance().sendFeedBack("{\"content\":\"语音识别很准\",\"phone\":\"13800000000\"}", answer);
        assertEquals("ok:", answer.await());
        // The feedback content arrives at the server readable as plain text.
        assertEquals("语音识别很准", server.feedback.get(0).get("content").getAsString());
    }

    @Test
    public void expiryCheckReportsTheRefusal() {
        Answer answer = new Answer();
        InternalApi.getInstance().checkExpire("{\"appVersion\":\"3.1.7\"}", answer);
        // The server's expiry refusal message becomes the failure text.
        assertEquals("failed:内测已结束", answer.await());
    }

    @Test
    public void answerWithATamperedSignatureFailsTheCall() {
        server.tamperNextAnswer();
        Answer answer = new Answer();
        InternalApi.getInstance().sendFeedBack("{\"content\":\"x\"}", answer);
        // A tampered signature makes the call fail with the client's own failure text rather than
        // anything the server sent.
        assertEquals("failed:提交意见反馈失败", answer.await());
    }
}
