package com.vellavo.tw.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets for adapter that used by wheel as data source.
 * 
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets a view that appears before/after minimal value and
     * after/before maximal one.
     * 
     * @param convertView the old view to reuse if possible
     * @param parent the parent that sets to eventually attach to
     * @return the empty item View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used
     * to generate the views.
     * @param observer the observer will be registered 
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer.
     * @param observer the observer will be unregistered 
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
