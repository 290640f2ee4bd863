/*
 * Drives the Baina channel agent end to end under Robolectric. Each test starts a local
 * GameServer, writes its URL and the Baina meta-data into the shadow package info, and starts
 * LoongActivity through LoongTestRunner so GameAgent loads the agent; the test then plays the
 * SDK's side by answering the started login and pay screens with chosen results. Callbacks come
 * back on the main looper after a background HTTP request, so results are read through await.
 * Cases cover signed and unsigned login, cancel, server outage, pay with and without login, and
 * missing meta-data.
 */
package com.elberel.game.agent.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.baina.activity.demo.BaiNaLoginActivity;
import com.baina.activity.demo.BaiNaPayActivity;
import com.elberel.game.agent.GameAgent;
import com.elberel.game.agent.IGameAgent;
import com.elberel.game.agent.ILoginCallBack;
import com.elberel.game.agent.IPayCallBack;
import com.elberel.game.agent.YWUser;
import com.elberel.game.server.GameServer;
import com.sumsharp.loong.LoongActivity;
import com.sumsharp.loong.LoongTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.Supplier;

@RunWith(LoongTestRunner.class)
public class BainaGameAgentImplTest {

    private GameServer server;
    private LoongActivity activity;
    private IGameAgent agent;

    /** The caller's callbacks: the last answer as text. */
    private static class Answer implements ILoginCallBack, IPayCallBack {
        /**
         * Null until a callback fires, which is what await polls for; volatile makes the write
         * visible to the polling thread.
         */
        volatile String text;

        @Override
        public void onSuccess(YWUser user) {
            text = "login " + user.getUserId();
        }

        @Override
        public void onSuccess(String msg) {
            text = "paid";
        }

        @Override
        public void onFail(String msg) {
            // A failure with an empty message reads "fail ", the form the tests expect for cancel,
            // a bad signature and server errors.
            text = "fail " + msg;
        }
    }

    @Before
    public void startWithGameServer() throws Exception {
        server = new GameServer();
        // Must be filled before startLoong, because LoongActivity.onCreate runs GameAgent.init,
        // which reads the meta-data at that moment.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.joygame.loong.baina").applicationInfo.metaData;
        metaData.putString("game_server_url", server.url());
        metaData.putString("baina_come_from", "BN01");
        metaData.putString("baina_app_key", "KEY");
        activity = LoongTestRunner.startLoong().get();
        agent = GameAgent.getGameAgent();
    }

    @After
    public void stopGameServer() {
        // Frees the server's port and thread so they do not outlive the test.
        server.stop();
    }

    /** Idles the main looper until the value is there (the game server answers on a background thread). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep give about five seconds before "no answer".
        for (int i = 0; i < 500; i++) {
            // Each round runs queued main-looper tasks, which is where askInTask posts its
            // callback.
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            if (t != null)
                return t;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    private static String md5Hex(String s) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes());
        // %032X pads with zeros, so a digest that starts with a zero byte still gives 32
        // upper-case digits.
        return String.format("%032X", new BigInteger(1, md5));
    }

    /** The SDK's part: a login result for userId, signed with the app key when signed. */
    private Intent loginResult(String userId, boolean signed) throws Exception {
        // Skey is the MD5 of user id, SID, result code, time stamp and key joined together; with
        // signed false another key is used than the meta-data's baina_app_key, and the tests
        // expect the agent to reject it.
        String skey = md5Hex(userId + "SID9" + "1" + "20261217" + (signed ? "KEY" : "OTHER"));
        return new Intent().putExtra("UserID", userId).putExtra("SID", "SID9").putExtra("ResultCode", "1")
                .putExtra("ResultMsg", "ok").putExtra("TimeStamp", "20261217").putExtra("Skey", skey);
    }

    /**
     * Starts login or relogin, checks that the Baina login screen opened with the ComeFrom from
     * meta-data, feeds back the given result code and intent, then waits for the callback text.
     */
    private String login(boolean relogin, int resultCode, Intent result) throws Exception {
        Answer answer = new Answer();
        if (relogin)
            agent.relogin(activity, answer);
        else
            agent.login(activity, answer);
        // Also removes the request from the shadow's list, so each call sees the next one.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaiNaLoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("BN01", request.intent.getStringExtra("ComeFrom"));
        // Goes to the activity's onActivityResult, which forwards to the agent.
        shadowOf(activity).receiveResult(request.intent, resultCode, result);
        return await(() -> answer.text);
    }

    private Answer pay() {
        Answer answer = new Answer();
        // "role=7" is the callBackInfo that the tests later look up on the server by order number.
        agent.pay(activity, "s1", 600, "60", "gold", "title", "desc", "role=7", answer);
        return answer;
    }

    @Test
    public void signedLoginGetsStableGameUserIdAndRelogin() throws Exception {
        // The first login should return a game user id, not the channel's u1; relogin must give
        // the same text, because GameServer keys ids on channel id and user name.
        String first = login(false, Activity.RESULT_OK, loginResult("u1", true));
        assertTrue(first.startsWith("login "));
        assertNotEquals("login u1", first);
        assertEquals(first, login(true, Activity.RESULT_OK, loginResult("u1", true)));
    }

    @Test
    public void wrongSkeyCancelOrServerErrorFailLogin() throws Exception {
        // Each case expects an empty failure message: a bad signature, a cancel with a message, a
        // cancel with no intent, and a stopped server during the user id request.
        assertEquals("fail ", login(false, Activity.RESULT_OK, loginResult("u1", false)));
        assertEquals("fail ", login(false, Activity.RESULT_CANCELED, new Intent().putExtra("ResultMsg", "cancel")));
        assertEquals("fail ", login(false, Activity.RESULT_CANCELED, null));
        // After stop the HTTP request fails and ask yields -1, so the user id step cannot succeed.
        server.stop();
        assertEquals("fail ", login(false, Activity.RESULT_OK, loginResult("u1", true)));
    }

    @Test
    public void payWithoutLoginFails() throws Exception {
        // With no login yet, the failure is expected at once, so text is read without await.
        assertEquals("fail user not login", pay().text);
    }

    @Test
    public void payAfterLoginOpensBainaPayWithServerOrderNo() throws Exception {
        // Cancel and success share one logged-in session; each round needs its own order number
        // from the server.
        login(false, Activity.RESULT_OK, loginResult("u1", true));
        for (int resultCode : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
            Answer answer = pay();
            // Waits because the pay screen is expected to open only after the order number answer
            // arrives on the main looper.
            IntentForResult request = await(() -> shadowOf(activity).getNextStartedActivityForResult());
            assertEquals(BaiNaPayActivity.class.getName(), request.intent.getComponent().getClassName());
            String orderNo = request.intent.getStringExtra("OrderNo");
            // The OrderNo is expected to be the ComeFrom prefix followed by the server's number,
            // so dropping four characters recovers it: BN01100001 gives 100001.
            assertTrue(orderNo.startsWith("BN01"));
            // The server kept role=7 under that number, which shows callBackInfo reached
            // genOrderNo.
            assertEquals("role=7", server.callBackInfo(orderNo.substring(4)));
            assertEquals("BN01", request.intent.getStringExtra("ComeFrom"));
            assertTrue(request.intent.getStringExtra("ResultUrl").startsWith("http://"));
            Intent result = resultCode == Activity.RESULT_OK ? new Intent().putExtra("ResultMsg", "done") : null;
            shadowOf(activity).receiveResult(request.intent, resultCode, result);
            // A cancel with a null intent is expected to fail with an empty message; OK is
            // expected to report paid.
            assertEquals(resultCode == Activity.RESULT_OK ? "paid" : "fail ", await(() -> answer.text));
        }
    }

    @Test
    public void payFailsWhenGameServerGivesNoOrderNo() throws Exception {
        login(false, Activity.RESULT_OK, loginResult("u1", true));
        // Stopping after login makes only the order number request fail.
        server.stop();
        Answer answer = pay();
        // Await is needed because the failure also comes back through the main looper.
        assertEquals("fail gen order no fail", await(() -> answer.text));
    }

    @Test
    public void initFailsWithoutMetaData() {
        // With meta-data null, getMetaData yields null and the test expects a second init to
        // return false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.joygame.loong.baina").applicationInfo.metaData = null;
        assertFalse(GameAgent.getGameAgent().init(activity));
    }
}
