package com.rentavo.moment.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items are grouped under headers. Adjacent items with the same header id
 * sit under one header; getHeaderView builds the header of the item at that data position.
 */
public interface StickyHeaderAdapter extends ListAdapter {
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
