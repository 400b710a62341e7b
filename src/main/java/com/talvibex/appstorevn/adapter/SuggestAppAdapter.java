/*
 * Binds each Apps item to a row inflated from the layout given to the constructor. That layout
 * must contain an avatar image view and a name text view. getView caches those views in a
 * ViewHolder tag, so recycled rows skip the lookups.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyTextView;

import java.util.ArrayList;

/**
 * Horizontal list adapter: each item shows an app's icon and name.
 */
public class SuggestAppAdapter extends ArrayAdapter<Apps> {
    /**
     * The row layout id is kept here because ArrayAdapter does not expose the one passed to super.
     */
    private int resource;
    private LayoutInflater inflater;

    public SuggestAppAdapter(Context context, int resource, ArrayList<Apps> objects) {
        super(context, resource, objects);
        this.resource = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflating without a parent means the layout parameters on the file's root view are
            // not applied.
            convertView = inflater.inflate(resource, null);
            vh.avatar = (FadeInNetworkImageView) convertView.findViewById(R.id.avatar);
            vh.name = (AnyTextView) convertView.findViewById(R.id.name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Apps apps = getItem(position);
        // Both values are set on every bind, because a recycled row still shows the previous
        // item's icon and name.
        vh.avatar.setImageUrl(apps.getIcon(), MyVolley.getImageLoader());
        vh.name.setText(apps.getName());
        return convertView;
    }

    static class ViewHolder {
        FadeInNetworkImageView avatar;
        AnyTextView name;
    }
}
