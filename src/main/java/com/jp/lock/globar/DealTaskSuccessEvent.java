/*
 * Bundles two public ints, an id and a position, set at construction.
 */
package com.jp.lock.globar;

public class DealTaskSuccessEvent {

	public int id;
	public int position;
	
	
	public DealTaskSuccessEvent(int id, int position) {
		super();
		this.id = id;
		this.position = position;
	}
	
}
