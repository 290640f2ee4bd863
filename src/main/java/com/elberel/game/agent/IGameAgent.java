/*
 * Contract for channel agents, which GameAgent creates by reflection and initializes; login,
 * relogin and pay answer through callback objects, and LoongActivity forwards onActivityResult so
 * the agent sees results of screens it starts.
 */
package com.elberel.game.agent;

import android.content.Context;
import android.content.Intent;

/**
 * 渠道游戏代理：登录、支付，由 GameAgent 按 IGameAgentHint 加载
 */
public interface IGameAgent {

	boolean is3rdLoginSupported();

	boolean init(Context context);

	void login(Context context, ILoginCallBack ywcallback);

	void relogin(Context context, ILoginCallBack ywcallback);

	void pay(Context context, String serverId, int realMoney, String gameMoney, String gameMoneyUnit,
			String title, String desc, String callBackInfo, IPayCallBack ywcallback);

	void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}
