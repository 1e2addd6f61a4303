/*
 * Pairs one item with its list position; the no-argument constructor starts with a null item and
 * position -1, and both can be replaced later.
 */
package com.cinema.widget;

import com.cinema.model.Property;

public class SelectedItem<T extends Property> {
	private T t;
	private int position;
	
	public SelectedItem() {
		this(null, -1);
	}
	
	public SelectedItem(T t, int position) {
		this.t = t;
		this.position = position;
	}
	
	public void setItem(T t) {
		this.t = t;
	}
	
	public T getItem() {
		return t;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
}
