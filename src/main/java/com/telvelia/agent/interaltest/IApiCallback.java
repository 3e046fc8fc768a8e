/*
 * Callbacks that InternalApi uses to report each request's result on the main thread: one success
 * or failure method fires per finished call, and failure carries a message.
 */
package com.telvelia.agent.interaltest;

public interface IApiCallback {

    interface ITestingCodeCallback {
        void verifyTestingCodeSuccess();

        void verifyTestingCodeFailed(String msg);
    }


    interface IFeedbackCallback {
        void verifyTestingCodeSuccess();

        void verifyTestingCodeFailed(String msg);
    }

    interface ICheckExpire {
        void checkExpireSuccess(String appVersion);

        void checkExpireFailed(String msg);
    }
}
