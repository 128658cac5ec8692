/*
 * Single-method callback that receives an integer index when notified.
 */
package com.jp.lock.globar;

public interface OnViewPagerChangeListener {
	
	void onChange(int index);
	
}
