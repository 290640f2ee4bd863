/*
 * Connects the game's agent interface to the BaiNa login and payment activities. init reads the
 * channel code and app key from manifest meta-data. login and pay launch BaiNaLoginActivity or
 * BaiNaPayActivity with startActivityForResult, and the host must forward the results to
 * onActivityResult, which routes them by request code. The pending-callback fields mark an
 * operation in flight and are cleared before results are reported. A login is accepted only after
 * its MD5 signature matches and GameAgent.genUseridInTask reports success, and pay needs the user
 * stored by that step.
 */
package com.elberel.game.agent.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.baina.activity.demo.BaiNaLoginActivity;
import com.baina.activity.demo.BaiNaPayActivity;
import com.baina.util.RequestParams;
import com.xteezee.common.coding.CodingUtil;
import com.xteezee.common.coding.MD5Util;
import com.elberel.game.agent.AbstractGameAgentImpl;
import com.elberel.game.agent.GameAgent;
import com.elberel.game.agent.IGameAgent;
import com.elberel.game.agent.ILoginCallBack;
import com.elberel.game.agent.IPayCallBack;
import com.elberel.game.agent.YWUser;

public class BainaGameAgentImpl extends AbstractGameAgentImpl implements IGameAgent {
	
	/**
	 * Set only after a verified login completes, and pay fails at once while it is null.
	 */
	protected BainaYWUser user;
	
	/**
	 * Non-null while a login activity is pending. A second login call during that time is ignored,
	 * and its callback is never invoked.
	 */
	private ILoginCallBack loginCallBack;
	/**
	 * Plays the same role for payments: it is set when an order number is requested and cleared on
	 * order failure or when the pay activity returns.
	 */
	private IPayCallBack payCallBack;
	
	private Context context;

    /**
     * Sent to both activities and prefixed to every order number; init replaces it with the
     * manifest value.
     */
    private static  String comeFrom = "YOUR_BAINA_COME_FROM";//渠道号，由平台提供
    private static final String URL_RESULT = "http://203.0.113.10:18101/gameproxy/xiaojiang/A04GATEWAY/notify_charge";
    /**
     * Appended last to the string that login results are signed over.
     */
    private static  String appKey;
    
    /**
     * onActivityResult uses these request codes to tell login results from payment results; any
     * other code is ignored.
     */
    private static final int LOGIN_REQUEST = 100; // 请求登录
    private static final int PAY_REQUEST = 200;  // 请求支付

	private static String TAG="BainaGA";// 打印日志用

	

	@Override
	public boolean is3rdLoginSupported() {
		return true;
	}
	
	@Override
	public boolean init(Context context) {
		boolean res = super.init(context);
		this.context = context;
        comeFrom = "";
        appKey = "";

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (null != bundle) {
                // Bundle.getString returns null for an absent key, so a missing entry leaves the
                // value null while res stays true.
                comeFrom = bundle.getString("baina_come_from");
                appKey = bundle.getString("baina_app_key");
            } else {
                // A missing meta-data bundle makes init report failure even if super.init
                // succeeded.
                res = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            res = false;
        }

		return res;
	}
	
	@Override
	public void login(final Context context, final ILoginCallBack ywcallback) {
		// 登录结果在onActivityResult中回调
		if(loginCallBack==null){
			loginCallBack = ywcallback;
			
			// The cast requires context to be an Activity, since the result has to come back
			// through startActivityForResult.
			Activity act = ((Activity)context);
            RequestParams request = new RequestParams(context);
            Intent intent = new Intent(context,BaiNaLoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ComeFrom", comeFrom);
            bundle.putString("ExtensionField", "");
            intent.putExtras(request.LoginParams(bundle));
            act.startActivityForResult(intent, LOGIN_REQUEST);
		}
	}
	
	@Override
	public void relogin(final Context context, final ILoginCallBack ywcallback) {
		// Identical to login, so it is also ignored while a login is pending.
		login(context,ywcallback);
	}
	
	/**
	 * Invoked from pay once an order number exists; the activity's result reaches _onPayFinished
	 * through onActivityResult.
	 */
	public void _pay(final Context context, final String serverId, final int realMoney, 
			final String gameMoney, final String gameMoneyUnit, final String title, final String desc, 
			final String callBackInfo, String orderno, final IPayCallBack ywcallback) {
		
		 Activity act = ((Activity)context);
        RequestParams request = new RequestParams(act);
        Intent intent = new Intent(act,BaiNaPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ResultUrl",URL_RESULT);//返回交易结果地址参数
        bundle.putString("ComeFrom", comeFrom);//渠道号
        // For example, channel code "C1" and order number "123" are sent as "C1123".
        bundle.putString("OrderNo", comeFrom+ orderno);//交易订单号
        bundle.putString("RechargeAmount", ""); //自定义金额
        bundle.putString("ExtensionField", "");//扩展字段
        intent.putExtras(request.PayParams(bundle));
        act.startActivityForResult(intent, PAY_REQUEST);

	}
	

	@Override
	public void pay(final Context context, final String serverId, final int realMoney, 
			final String gameMoney, final String gameMoneyUnit, final String title, final String desc, 
			final String callBackInfo, final IPayCallBack ywcallback) {
		// 先生成订单号，再调起支付界面，结果在onActivityResult中回调
		if(user==null){
			// With no logged-in user the call fails immediately and payCallBack is left untouched.
			if(ywcallback!=null)
				ywcallback.onFail("user not login");
		}else{
			// A pay call made while another is pending is ignored without calling its callback.
			if(payCallBack==null){
				payCallBack = ywcallback;
				// The order number is produced asynchronously from the channel id, the user id and
				// callBackInfo; the UI starts only in onFinish.
				GameAgent.genOrderNoInTask(getChannelId(), user.getUserId(), callBackInfo,new GameAgent.OnGenOrderNoFinish(){

					@Override
					public void onFinish(int ecode, String orderno) {
						if(ecode!=0||orderno==null){
							// Clearing the pending marker here lets a later pay call proceed after
							// order generation fails.
							payCallBack = null;
							if(ywcallback!=null)
								ywcallback.onFail("gen order no fail");
							return;
						}

						_pay(context, serverId, realMoney, gameMoney, gameMoneyUnit, title, desc, callBackInfo, orderno, ywcallback);
					}
					
				});
				
			}
		}
	}
	


	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode,
			Intent data) {
		switch(requestCode){
		case LOGIN_REQUEST:
			_onLoginFinished(context,requestCode,resultCode,data);
			break;
		case PAY_REQUEST:
			_onPayFinished(context,requestCode,resultCode,data);
			break;
		}
	}
	
	private void _onPayFinished(final Context context, int requestCode, int resultCode,
			Intent data) {

		if(data!=null&&data.getExtras()!=null)
			Log.d(TAG,data.getExtras().toString());
		
		// The callback is taken and the field cleared before reporting, so the callback itself can
		// start a new payment.
		final IPayCallBack ywcallback = payCallBack;
		
		payCallBack = null;
		
		// The outcome depends only on resultCode, and both branches pass an empty message.
		if(resultCode!=Activity.RESULT_OK){
			if(ywcallback != null)
				ywcallback.onFail("");
			return;
		}
		
		if(ywcallback!=null)
			ywcallback.onSuccess("");
	}

	private void _onLoginFinished(final Context context, int requestCode,
			int resultCode, Intent data) {
		
		if(data!=null&&data.getExtras()!=null)
			Log.d(TAG,data.getExtras().keySet().toString());
		
		// The field is cleared before any callback runs, so a failed login can be retried from
		// inside onFail.
		final ILoginCallBack ywcallback = loginCallBack;
		
		loginCallBack = null;
		
		if(resultCode!=Activity.RESULT_OK){
			if(ywcallback != null)
				ywcallback.onFail("");
			return;
		}
		// Built from the returned extras; its constructor parses ResultCode as an int.
		final BainaYWUser tuser = new BainaYWUser(getChannelId(),data.getExtras());

	    // 从返回结果中校验MD5值
        String s = tuser.getUserId() + tuser.getSid() + tuser.getResultCode()
                + tuser.getTimeStamp() + appKey; //appKey由平台提供

        // The MD5 digest is hex-encoded and upper-cased, then compared case-sensitively with Skey.
        // For example, UserID "u1", SID "s9", ResultCode 0, TimeStamp "t5" and key "k" hash the
        // string "u1s90t5k".
        String checkkey =  CodingUtil.byte2hex(MD5Util.inst().getMD5ofStr(s.getBytes(),s.getBytes().length)).toUpperCase();
        if(!checkkey.equals(tuser.getSkey())){
			if(ywcallback != null)
				ywcallback.onFail("");
			return;
        }

		// Only a signature-checked user reaches this step; the result arrives asynchronously in
		// onFinish.
		GameAgent.genUseridInTask(tuser, new GameAgent.OnGenUseridFinish(){

			@Override
			public void onFinish(int ecode, YWUser userp) {
				if(ecode!=0){
					if(ywcallback!=null)
						ywcallback.onFail("");
					return;
				}
				// The cast relies on the returned YWUser being a BainaYWUser. user is stored
				// before onSuccess, so a payment started from the callback sees it.
				user = (BainaYWUser)userp;
				Log.d(TAG,"Login Suc:channelid:" + user.getChannelId() + "userid:" +  user.getUserId() + ":username:" + user.getUserName());

				Log.d(TAG, "login suc:"+user);
			
				if(ywcallback != null)
					ywcallback.onSuccess(user);
			}
		});
	}
}
