package com.brinevik.mobile.h5core.jsbridge;

import java.io.File;

public class BridgeUtil {

    /**
     * js 中调用ytscheme://__YTBASE_QUEUE_MESSAGE__/ 的副作用是 清空队列中的消息
     * 为了回调，需要把URL中 query部分摘出来
     *
     * @param url js队列消息协议URL  ytscheme://__YTBASE_QUEUE_MESSAGE__/
     * @return eg：ytscheme://__YTBASE_QUEUE_MESSAGE__/xxxxx ==> xxxxx
     */
    static String stripQueueMessagePrefix(String url) {
        return url.replace("ytscheme://__YTBASE_QUEUE_MESSAGE__/", "");
    }

    /**
     * js return 的数据结构为  ytscheme://return/Id/data
     * 我们需要从中摘出来
     *
     * @param url js返回数据协议URL
     * @return eg：ytscheme://return/Id/data ==> data
     */
    static String extractReturnPayload(String url) {
        String jsonPayload;
        if (url.startsWith("ytscheme://return/_fetchQueue/")) {
            jsonPayload = url.replace("ytscheme://return/_fetchQueue/", "");
        } else {
            String callbackIdAndQueueMsgData = url.replace("ytscheme://return/", "");
            int start_position = callbackIdAndQueueMsgData.indexOf(File.separator);
            jsonPayload = callbackIdAndQueueMsgData.substring(start_position + 1);
        }
        return jsonPayload;
    }

    /**
     * js 返回数据中包含ID
     * 这里需要将ID摘出来
     *
     * @param url js返回数据协议URL
     * @return eg：ytscheme://return/Id/data ==> Id
     */
    static String extractReturnId(String url) {
        String callbackId;
        String[] strings = url.replace("ytscheme://return/", "").split(File.separator);
        if (strings.length >= 1) {
            callbackId = strings[0];
            return callbackId;
        }
        return null;
    }

}
