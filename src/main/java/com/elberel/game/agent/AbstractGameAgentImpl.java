/*
 * Subclasses share this init: it reads channel_id from the app meta-data through
 * GameAgent.getMetaData, keeps it for getChannelId, and returns false when the meta-data or the
 * key is absent.
 */
package com.elberel.game.agent;

import android.content.Context;
import android.os.Bundle;

/**
 * 渠道代理的基类：从 manifest 的 meta-data 读取渠道号 channel_id
 */
public abstract class AbstractGameAgentImpl implements IGameAgent {

	private String channelId;

	@Override
	public boolean init(Context context) {
		Bundle bundle = GameAgent.getMetaData(context);
		channelId = bundle == null ? null : bundle.getString("channel_id");
		return channelId != null;
	}

	public String getChannelId() {
		return channelId;
	}
}
