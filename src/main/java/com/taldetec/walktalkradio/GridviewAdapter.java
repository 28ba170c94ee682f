/*
 * Feeds a grid with one cell per entry of items. Each cell shows the matching caption from names
 * and an image that Glide loads from the items entry, with a placeholder until it arrives. The two
 * arrays are parallel by index, and getCount uses items alone, so names must be at least as long
 * as items.
 */
package com.taldetec.walktalkradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class GridviewAdapter extends BaseAdapter {

    private Context context;
    private String[] items, names;
    private LayoutInflater layoutInflater;

    public GridviewAdapter(Context context, String[] items, String[] names) {
        this.context = context;
        this.items = items;
        this.names = names;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled cell when one is passed in and inflates list_item only for new cells;
        // text and image are always reset, so a reused cell never keeps its old content.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_item,viewGroup, false);
        }

        TextView nameText = view.findViewById(R.id.fruits);
        ImageView image = view.findViewById(R.id.images);


        nameText.setText(names[i]);

        //setting images to imageviews using glide image loading library
        Glide.with(context).load(items[i]).placeholder(R.drawable.logo_bg)
                .into(image);


        return view;
    }
}
