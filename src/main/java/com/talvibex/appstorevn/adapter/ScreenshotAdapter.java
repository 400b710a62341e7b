/*
 * Shows a list of screenshot URLs, each loaded through the shared Volley image loader into one
 * FadeInNetworkImageView per row. Rows are recycled through a ViewHolder tag, so each bind only
 * sets a new URL.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;

import java.util.ArrayList;

public class ScreenshotAdapter extends ArrayAdapter<String> {
	private ArrayList<String> list = null;
	private LayoutInflater inflater;

	public ScreenshotAdapter(Context context, int resource,
			ArrayList<String> objects) {
		super(context, resource, objects);
		this.list = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a newly inflated row needs the findViewById lookup; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_screenshot, null);
			vh.screenshot = (FadeInNetworkImageView) convertView
					.findViewById(R.id.screenshot);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Each item is the image URL itself, so the adapter needs no model class.
		String url = getItem(position);
		vh.screenshot.setImageUrl(url, MyVolley.getImageLoader());
		return convertView;
	}

	static class ViewHolder {
		FadeInNetworkImageView screenshot;
	}

}
