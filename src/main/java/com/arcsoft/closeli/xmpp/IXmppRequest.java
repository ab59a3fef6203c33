package com.arcsoft.closeli.xmpp;

/**
 * xmpp请求
 */
public interface IXmppRequest {
	/**
	 * 获取请求类型
	 * @return 请求类型
	 */
	public int getRequest();
	/**
	 * 获取子请求类型
	 * @return 子请求类型
	 */
	public int getSubrequest();
	
	/**
	 * 获取session
	 * @return session
	 */
	public int getSession();
	
	/**
	 * 设置超时(ms)
	 * @param timeout
	 */
	public void setTimeout(int timeout);
	
	/**
	 * 获取超时(ms)
	 * @return 超时
	 */
	public long getTimeout();
	
	/**
	 * 转换成json字符串
	 * @return json字符串
	 */
	public String toJsonString();
}
