/*
 * A single callback that receives either an exception or a typed result.
 */
package com.bridefen.yoursign;

import java.io.Serializable;

public interface Callable<T> extends Serializable
{
	public abstract void call(Exception exception, T result);
}
