/*
 * Supplies BainaGameAgentImpl's fully qualified class name through IGameAgentHint.
 */
package com.elberel.game.agent.impl;

import com.elberel.game.agent.IGameAgentHint;

public class GameAgentHint implements IGameAgentHint {

	@Override
	public String getGameAgentClassName() {
		return BainaGameAgentImpl.class.getName();
	}

}
