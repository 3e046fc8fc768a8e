// Plain stand-in for the iFlytek speech cloud SDK (com.iflytek.cloud), written from this project's callers.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
