/*
 * Binds each wallpaper collection to an item_wall_collection row. The four views are cached in a
 * ViewHolder tag, so recycled rows skip findViewById. Cover, name, description and picture count
 * are set on every bind, with the cover loaded through MyVolley's image loader. The constructor's
 * resource goes only to ArrayAdapter.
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
import com.ctrlplusz.anytextview.AnyTextView;

import java.util.ArrayList;

/**
 * List adapter for wallpaper collections, each row showing cover, name, description and picture
 * count.
 */
public class WallpaperCollectionAdapter extends ArrayAdapter<Wallpaper> {
    private LayoutInflater inflater;

    public WallpaperCollectionAdapter(Context context, int resource, ArrayList<Wallpaper> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // The layout must provide the ids avatar, name, desc and number_image. A missing id
            // leaves a null holder field, and the bind below then fails on it.
            convertView = inflater.inflate(R.layout.item_wall_collection, null);
            vh.avatar = (FadeInNetworkImageView) convertView.findViewById(R.id.avatar);
            vh.name = (AnyTextView) convertView.findViewById(R.id.name);
            vh.desc = (AnyTextView) convertView.findViewById(R.id.desc);
            vh.number = (AnyTextView) convertView.findViewById(R.id.number_image);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Wallpaper item = getItem(position);
        vh.avatar.setImageUrl(item.getCover(), MyVolley.getImageLoader());
        vh.name.setText(item.getName());
        vh.desc.setText(item.getDesc());
        // " Images" is appended to the count, so a count of 12 shows as "12 Images", with the word
        // fixed in English.
        vh.number.setText(item.getNum_pics() + " Images");
        return convertView;
    }

    /**
     * Holds a row's views so each inflated row looks them up only once.
     */
    static class ViewHolder {
        FadeInNetworkImageView avatar;
        AnyTextView name;
        AnyTextView desc;
        AnyTextView number;
    }
}
