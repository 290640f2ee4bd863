/*
 * Receives a payment outcome as a success or a failure message.
 */
package com.elberel.game.agent;

public interface IPayCallBack {

	void onSuccess(String msg);

	void onFail(String msg);
}
