/*
 * Hook that Repository runs after a source implementing it finishes a full class refresh.
 */
package com.lanrefen.commons.db;

/**
 * 定制回调接口.
 * 在刷新某个类型的数据后,需要有的定制化的处理,则可通过实现此接口达到目的.
 * 
 */
@Deprecated
public interface Callback {
	public void callback();
}
