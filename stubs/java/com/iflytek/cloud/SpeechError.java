// Plain stand-in for the iFlytek speech cloud SDK (com.iflytek.cloud), written from this project's callers.
package com.iflytek.cloud;

/** An error of the speech SDK. */
public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "（错误码：" + errorCode + "）" : getMessage();
    }
}
