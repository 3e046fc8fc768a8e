/*
 * Turns speech-dictation result JSON into plain text.
 */
package com.telvelia.agent.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /** 听写结果：ws 中每个词取第一个候选 cw 的 w 拼接成文字；无法解析时为空串 */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // For example, {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} gives "ab"; an empty
                // cw array throws, and the whole result becomes empty.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            return "";
        }
        return text.toString();
    }
}
