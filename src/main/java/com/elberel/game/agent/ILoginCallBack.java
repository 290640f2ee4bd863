/*
 * Receives a login outcome: the signed-in user, or a failure message.
 */
package com.elberel.game.agent;

public interface ILoginCallBack {

	void onSuccess(YWUser user);

	void onFail(String msg);
}
