/*
 * Checks that Requset and Api send each kind of reply data to the matching YApiCallBack overload,
 * and failures to onErro. Reply records which overload ran and with what, and await polls the main
 * looper until one has run. The cases are object, array, string and boolean data, a refusal from
 * the server, a body that cannot be parsed, and a stopped server.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenia.sdk.callback.YApiCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.request.Requset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class RequestTest extends AppTestBase {

    /** Records which overload a reply reached, and with what. */
    static class Reply extends YApiCallBack {
        /**
         * Replies may come from worker threads while the test thread polls, hence volatile.
         */
        volatile String kind;
        volatile Object value;

        /**
         * value is written before kind, so a poller that sees kind set also sees the value that
         * goes with it.
         */
        private void set(String kind, Object value) {
            this.value = value;
            this.kind = kind;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            set("object", jsonObject);
        }

        @Override
        public void onSuccess(JSONArray jsonArray) {
            set("array", jsonArray);
        }

        @Override
        public void onSuccess(boolean isSuccess) {
            set("boolean", isSuccess);
        }

        @Override
        public void onSuccess(String data) {
            set("string", data);
        }

        @Override
        public void onErro(String errMsg) {
            set("error", errMsg);
        }

        Reply await() {
            waitFor(() -> kind != null);
            return this;
        }
    }

    @Test
    public void eachDataKindReachesItsOverload() throws Exception {
        signIn();
        Reply wallet = new Reply();
        Api.queryCurrentWallet(wallet);
        assertEquals("object", wallet.await().kind);
        // The wallet comes back as an object with integral 100.
        assertEquals(100, ((JSONObject) wallet.value).getInt("integral"));

        Reply groups = new Reply();
        Api.queryQQConcat(groups);
        assertEquals("array", groups.await().kind);
        assertEquals(2, ((JSONArray) groups.value).length());

        Reply order = new Reply();
        Map<String, String> params = new HashMap<>();
        params.put("token", YConfig.yUser.getToken());
        params.put("amount", "10");
        params.put("couponId", "-1");
        Api.charge(params, order);
        assertEquals("string", order.await().kind);
        // charge answers the order number as a string, and the backend's order holds the amount
        // 10.
        assertEquals("10", backend.order((String) order.value).getString("amount"));

        backend.pay((String) order.value);
        Reply vip = new Reply();
        // Once the order is paid, the vip query answers the boolean true; it is read without
        // waiting.
        Requset.get("/v1/pay/vip", java.util.Collections.singletonMap("userCode", YConfig.yUser.getUserCode()), vip);
        assertEquals("boolean", vip.kind);
        assertEquals(true, vip.value);
    }

    @Test
    public void errorsReachOnErro() {
        signIn();
        Reply gift = new Reply();
        Api.getGift(1, gift);
        assertEquals("string", gift.await().kind);
        Reply again = new Reply();
        // A second claim of the same gift is refused with the server's message.
        Api.getGift(1, again);
        assertEquals("error", again.await().kind);
        assertEquals("您已领取过该礼包", again.value);

        String base = Requset.BaseURL;
        // Appending a path that ends in ? makes every API path a query string, so the request
        // reaches /game/version and its body cannot be parsed.
        Requset.BaseURL = base + "/game/version?";
        Reply unreadable = new Reply();
        Api.queryQQConcat(unreadable);
        assertEquals("数据解析异常", unreadable.await().value);

        Requset.BaseURL = base;
        // With the server stopped, the request fails and onErro gets the network failure message.
        backend.stop();
        Reply stopped = new Reply();
        Api.queryQQConcat(stopped);
        assertEquals("error", stopped.await().kind);
        assertTrue(((String) stopped.value).startsWith("网络请求失败"));
    }
}
