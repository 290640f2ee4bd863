/*
 * Its implementation needs an accessible no-argument constructor, because GameAgent creates it
 * reflectively.
 */
package com.elberel.game.agent;

/**
 * 指明渠道代理的类名，GameAgent 据此加载代理
 */
public interface IGameAgentHint {

	String getGameAgentClassName();
}
