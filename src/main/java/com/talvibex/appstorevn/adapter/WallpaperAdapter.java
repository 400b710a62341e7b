/*
 * Shows each Wallpaper's thumbnail in a grid cell, loading it through MyVolley's image loader. The
 * resource passed to the constructor goes only to ArrayAdapter; getView always inflates
 * item_wallpaper.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.Wallpaper;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;

import java.util.ArrayList;

/**
 * Grid adapter for the pictures of a wallpaper collection, each cell showing its thumbnail.
 */
public class WallpaperAdapter extends ArrayAdapter<Wallpaper> {
    private LayoutInflater inflater;

    public WallpaperAdapter(Context context, int resource, ArrayList<Wallpaper> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new cells are inflated; recycled cells are rebound below. The thumb view is
            // looked up on every bind because no holder is cached. Resetting the URL drops the
            // cell's earlier picture.
            convertView = inflater.inflate(R.layout.item_wallpaper, null);
        }
        ((FadeInNetworkImageView) convertView.findViewById(R.id.thumb)).setImageUrl(getItem(position).getThumb(),
                MyVolley.getImageLoader());
        return convertView;
    }
}
