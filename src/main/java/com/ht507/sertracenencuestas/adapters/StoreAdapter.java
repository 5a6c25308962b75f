/*
 * Binds a list of StoreClass items to rows showing a store's id, name and tablet count, reusing
 * recycled rows through a ViewHolder kept as the row's tag.
 */
package com.ht507.sertracenencuestas.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ht507.sertracenencuestas.R;
import com.ht507.sertracenencuestas.classes.StoreClass;

import java.util.ArrayList;

public class StoreAdapter extends ArrayAdapter<StoreClass> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<StoreClass> data = new ArrayList<>();

    public StoreAdapter(Context context, int layoutResourceId, ArrayList<StoreClass> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            // As in the question list, the context must be an Activity or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.mTvID = row.findViewById(R.id.tvId);
            holder.mTvNombre = row.findViewById(R.id.tvNombre);
            holder.mTvTablets = row.findViewById(R.id.tvTablets);

            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }

        StoreClass item = data.get(position);
        // getId and getTablets are turned into text with toString, so a null from either throws
        // NullPointerException. All three views are overwritten on every bind, so a recycled row
        // never shows the previous store.
        holder.mTvID.setText(item.getId().toString());
        holder.mTvNombre.setText(item.getNombre());
        holder.mTvTablets.setText(item.getTablets().toString());

        return row;
    }

    static class ViewHolder {
        TextView mTvID;
        TextView mTvNombre;
        TextView mTvTablets;
    }
}
