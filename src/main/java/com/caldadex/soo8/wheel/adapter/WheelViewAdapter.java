package com.caldadex.soo8.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * get item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * get empty
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
    
    /**
     * Gets the number of wheel items
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * message observer
     * @param observer observer
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 释放
     * @param observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
