/*
 * Callback pair for a request: success gets a result object, failure gets nothing.
 */
package com.example.inforter;

public interface HttpCallBack {
	public abstract void success(Object o);
	public abstract void failure();
}
