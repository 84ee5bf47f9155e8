/*
 * A generic one-method listener through which asynchronous code hands back a single result of type
 * T.
 */
package cn.uc.gamesdk.core;

/**
 * 无返回值异步程序调用回调类接口
 * 
 */
public interface Callback<T> {
	public void callback(T object);
}
