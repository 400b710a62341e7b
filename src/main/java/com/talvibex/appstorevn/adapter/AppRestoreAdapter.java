/*
 * Lists backed-up apps with name, version, package and icon, each with a restore button. The
 * button opens a confirmation dialog; confirming runs a RestoreApplication task that shows a
 * progress dialog and calls restoreApp in the background. restoreApp hands the backup APK under
 * Appstore/Apps on external storage to the system installer, after which the task dismisses the
 * dialog and shows a completion toast.
 */
package com.talvibex.appstorevn.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.ApplicationRestore;
import com.talvibex.appstorevn.util.Util;

import java.io.File;
import java.util.ArrayList;

public class AppRestoreAdapter extends ArrayAdapter<ApplicationRestore> {

    private ArrayList<ApplicationRestore> listApp = null;
    private Context context;
    private LayoutInflater inflater;

    public AppRestoreAdapter(Context context, int textViewResourceId,
                             ArrayList<ApplicationRestore> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.listApp = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated and looked up once; recycled rows take the holder from their tag,
        // so every bind below rewrites the displayed views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app_restore, null);
            holder.tvAppName = (TextView) convertView.findViewById(R.id.tvapp_name);
            holder.tvVersion = (TextView) convertView.findViewById(R.id.tvversion);
            holder.tvPackage = (TextView) convertView.findViewById(R.id.tvpackage);
            holder.imgicon = (ImageView) convertView.findViewById(R.id.imgicon);
            holder.btnrestore = (ImageButton) convertView.findViewById(R.id.btnrestore);
            holder.item_backup = (RelativeLayout) convertView.findViewById(R.id.item_backup);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ApplicationRestore item = getItem(position);

        holder.tvAppName.setText(item.getNameapp());
        holder.tvVersion.setText(item.getVersion());
        holder.tvPackage.setText(item.getPackage_name());
        holder.imgicon.setImageBitmap(item.getIcon());
        // A new listener per bind captures the row's current item, so a recycled button restores
        // the entry now shown.
        holder.btnrestore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getString(R.string.install));
                dialog.setMessage(context.getString(R.string.want_restore));
                // The cancel listener is empty; AlertDialog dismisses itself when either button is
                // pressed.
                dialog.setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                dialog.setPositiveButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // A new task is made per confirmation because an AsyncTask
                                // instance can be executed only once.
                                RestoreApplication restoreApplication = new RestoreApplication(context, item);
                                restoreApplication.execute();
                            }
                        });
                dialog.create().show();
            }
        });

        return convertView;
    }

    public void restoreApp(Context context, String filename) {
        File toInstall = new File(Environment.getExternalStorageDirectory()
                .toString() + "/Appstore/Apps/" + filename);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + toInstall),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Runs in AsyncTask order: onPreExecute shows the progress dialog on the UI thread,
     * doInBackground calls doRestore on a worker thread, and onPostExecute dismisses the dialog
     * and shows the toast back on the UI thread.
     */
    private class RestoreApplication extends AsyncTask<Void, Void, Void> {
        private ProgressDialog myProgressDialog;
        /**
         * Set from the constructor argument; the adapter passes its own context, which this field
         * shadows.
         */
        private Context context;
        private ApplicationRestore applicationRestore;

        public RestoreApplication(Context context, ApplicationRestore applicationRestore) {
            this.context = context;
            this.myProgressDialog = new ProgressDialog(context);
            this.applicationRestore = applicationRestore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.setMessage(context.getString(R.string.restorting));
            myProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // The toast follows as soon as restoreApp has returned, which is when the installer
            // was asked to open.
            Util.showToast(context, context.getString(R.string.install_complete));
        }

        @Override
        protected Void doInBackground(Void... params) {
            doRestore();
            return null;
        }

        public void doRestore() {
            restoreApp(context, applicationRestore.getFilename());
        }

    }

    /**
     * Holds a row's looked-up child views in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView tvAppName;
        public TextView tvVersion;
        public TextView tvPackage;
        public ImageView imgicon;
        public CheckBox check_select;
        public ImageButton btnrestore;
        public RelativeLayout item_backup;
    }
}
