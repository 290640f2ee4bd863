/*
 * Carries channel login data; name, channel id and token are fixed at construction, while userId
 * alone has a setter and is overwritten in place.
 */
package com.elberel.game.agent;

/**
 * 渠道登录得到的用户；userId 在 GameAgent.genUseridInTask 之后是游戏服务器给的用户号
 */
public class YWUser {

	private String userId;
	private String userName;
	private String channelId;
	private String token;

	public YWUser(String userId, String userName, String channelId, String token) {
		this.userId = userId;
		this.userName = userName;
		this.channelId = channelId;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * In the code shown, called only by GameAgent, and only when the server answers code 0.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getToken() {
		return token;
	}
}
