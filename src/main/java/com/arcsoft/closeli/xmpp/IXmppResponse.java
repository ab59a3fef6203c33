package com.arcsoft.closeli.xmpp;

/**
 * xmpp响应
 */
public interface IXmppResponse {
	/**
	 * 获取响应
	 * 
	 * @return 响应
	 */
	public int getResponse();
	/**
	 * 获取请求类型
	 * @return 请求类型
	 */
	public int getResponseRequest();
	/**
	 * 获取子请求类型
	 * @return 子请求类型
	 */
	public int getResponseSubrequest();
	/**
	 * 获取session
	 * @return session
	 */
	public int getSession();
	/**
	 * 获取序列号
	 * @return 序列号
	 */
	public int getSequence();
}
