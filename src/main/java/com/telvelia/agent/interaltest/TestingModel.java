package com.telvelia.agent.interaltest;

import com.telvelia.agent.model.BaseModel;

/** The internal-test server's answer: the envelope, and the check's own code (1 is success), message and version. */
public class TestingModel extends BaseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int code;
        private String msg;
        private String appVersion;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getAppVersion() {
            return appVersion;
        }
    }
}
