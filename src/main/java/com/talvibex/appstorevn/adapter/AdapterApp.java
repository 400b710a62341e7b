/*
 * Lists installed apps, one row each with name, version, package name and icon, plus a delete
 * button per row. Pressing that button starts the system uninstall screen for the row's package
 * and then reports the row's position to the OnDeleteApplicationListener set on the adapter. Rows
 * are recycled through a ViewHolder kept in each row's tag.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.view.OnDeleteApplicationListener;

import java.util.ArrayList;

public class AdapterApp extends ArrayAdapter<Apps> {

    private ArrayList<Apps> listapp = null;
    private Context context;
    private LayoutInflater inflater;
    private OnDeleteApplicationListener onDeleteApplicationListener;

    public AdapterApp(Context context, int textViewResourceId, ArrayList<Apps> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.listapp = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public OnDeleteApplicationListener getOnDeleteApplicationListener() {
        return onDeleteApplicationListener;
    }

    /**
     * Must be called before any delete button is pressed, because the click handler calls the
     * listener without checking it.
     */
    public void setOnDeleteApplicationListener(OnDeleteApplicationListener onDeleteApplicationListener) {
        this.onDeleteApplicationListener = onDeleteApplicationListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated and its child views looked up once; a recycled row reuses the
        // holder stored in its tag, so every bind below overwrites all four displayed views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app, null);
            holder.tvAppName = (TextView) convertView.findViewById(R.id.tvapp_name);
            holder.tvVersion = (TextView) convertView.findViewById(R.id.tvversion);
            holder.tvPackage = (TextView) convertView.findViewById(R.id.tvpackage);
            holder.imgicon = (ImageView) convertView.findViewById(R.id.imgicon);
            holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btndelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Apps item = getItem(position);

        holder.tvAppName.setText(item.getName());
        holder.tvVersion.setText(item.getVersion());
        holder.tvPackage.setText(item.getPackage_name());
        holder.imgicon.setImageDrawable(item.getIconApp());

        // A fresh listener is set on each bind so a recycled button acts on the item and position
        // of its current row, not the one it was first built for.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For package com.example.app the URI is "package:com.example.app", the form
                // ACTION_UNINSTALL_PACKAGE expects.
                Uri packageUri = Uri.parse("package:" + item.getPackage_name());
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                context.startActivity(uninstallIntent);
                // Runs right after the uninstall screen is launched, before the user has confirmed
                // or cancelled it.
                onDeleteApplicationListener.onDelete(position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageButton btnDelete;
        TextView tvAppName;
        TextView tvVersion;
        TextView tvPackage;
        ImageView imgicon;
    }

}
