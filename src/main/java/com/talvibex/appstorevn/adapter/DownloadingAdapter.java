/*
 * Lists downloads that are in progress. Each row shows an icon, the app name, its size and a
 * progress bar, and rows are reused through a ViewHolder. Rows are drawn from the list passed to
 * the constructor. The cancel button acts by row position on the static
 * MyApplication.list_downloading instead. The two lists must therefore hold the same entries in
 * the same order for a tap to cancel the item that is shown.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talvibex.appstorevn.MyApplication;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.FileDownload;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class DownloadingAdapter extends ArrayAdapter<FileDownload> {
	private LayoutInflater inflater;
	private ArrayList<FileDownload> list;
	private Context context;

	public DownloadingAdapter(Context context, int resource,
			ArrayList<FileDownload> list) {
		super(context, resource, list);
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_downloading, null);
			vHolder.avatar = (FadeInNetworkImageView) convertView
					.findViewById(R.id.avatar);
			vHolder.name = (AnyTextView) convertView.findViewById(R.id.name);
			vHolder.size = (AnyTextView) convertView.findViewById(R.id.size);
			vHolder.cancel = (ImageView) convertView.findViewById(R.id.cancel);
			vHolder.progress_download = (NumberProgressBar) convertView
					.findViewById(R.id.progress_download);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		FileDownload fileDownload = getItem(position);
		vHolder.avatar.setImageUrl(fileDownload.getIcon(),
				MyVolley.getImageLoader());
		vHolder.name.setText(fileDownload.getApp_name());
		// Label is the size string resource, a space, then the raw size formatted by
		// Util.getFileSize.
		vHolder.size.setText(context.getString(R.string.size) + " "
				+ Util.getFileSize(fileDownload.getSize()));
		// Progress is read only at bind time, so the bar moves only when getView runs again, for
		// example after notifyDataSetChanged.
		vHolder.progress_download.setProgress(fileDownload.getProgress());
		vHolder.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel flag is set on the entry object before it is removed, so code still
				// holding that object can see it.
				MyApplication.list_downloading.get(position).setCancel(true);
				MyApplication.list_downloading.remove(position);
				// Redraws the rows, so the entries after the removed one move up a position.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		FadeInNetworkImageView avatar;
		AnyTextView name;
		AnyTextView size;
		NumberProgressBar progress_download;
		ImageView cancel;
	}
}
