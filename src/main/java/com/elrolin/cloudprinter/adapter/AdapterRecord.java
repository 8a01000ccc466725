/*
 * List adapter for a parcel's tracking records: it reads the list it was given and fills one
 * record_item row per entry.
 */
package com.elrolin.cloudprinter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.model.Record;

import java.util.List;

/**
 * The tracking events of one parcel, each with its text and time.
 */
public class AdapterRecord extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    private final List<Record> listItems;

    public AdapterRecord(Context context, List<Record> listItems) {
        this.inflater = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; records carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both texts are set on every call so it never shows the old
        // record.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.record_item, parent, false);
        }
        Record record = listItems.get(position);
        ((TextView) convertView.findViewById(R.id.record_tv)).setText(record.getTv());
        ((TextView) convertView.findViewById(R.id.record_time_tv)).setText(record.getTime());
        return convertView;
    }
}
