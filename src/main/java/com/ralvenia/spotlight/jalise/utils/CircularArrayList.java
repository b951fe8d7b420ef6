/*
 * A list whose get wraps the index by its size; with three elements, get(4) returns element 1.
 */
package com.ralvenia.spotlight.jalise.utils;

import java.util.ArrayList;

public class CircularArrayList<T> extends ArrayList<T> {

	public CircularArrayList() {
		super();
	}
	
	@Override
	public T get(int index) {
		return super.get(getNormalizedPosition(index));
	}
	
	public int getNormalizedPosition(int index)
	{
		return (index) % size();
	}

}
