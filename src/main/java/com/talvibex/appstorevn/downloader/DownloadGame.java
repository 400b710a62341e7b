package com.talvibex.appstorevn.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.talvibex.appstorevn.MyApplication;
import com.talvibex.appstorevn.model.FileDownload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Use AsyncTask to download file
 */
public class DownloadGame extends AsyncTask<Void, String, Boolean> {
    private String download = "";
    private String name_app = "";
    private String icon = "";
    private String app_id = "";
    private String file_name;
    private Context context;
    private NotificationHelper notificationHelper;
    private Intent intent;
    private FileDownload fileDownload;

    /**
     * Init variables
     *
     * @param context   the context of context
     * @param link      the link whill to download
     * @param file_name the file name to save to sdcard
     * @param name_app  the name of application to show in download manager
     * @param icon      the icon of application to show in manager
     * @param app_id    the app id of application
     */
    public DownloadGame(Context context, String link, String file_name, String name_app, String icon, String app_id) {
        this.context = context;
        this.download = link;
        this.file_name = file_name;
        this.name_app = name_app;
        this.icon = icon;
        this.app_id = app_id;

        this.fileDownload = new FileDownload();
        this.fileDownload.setApp_name(name_app);
        this.fileDownload.setLink(link);
        this.fileDownload.setFile_name(file_name);
        this.fileDownload.setIcon(icon);
        this.fileDownload.setId(app_id);

        MyApplication.list_downloading.add(this.fileDownload);

        notificationHelper = new NotificationHelper(context, name_app);
        intent = new Intent("UPDATE_PROCESS_DOWNLOAD");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notificationHelper.createNotification();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            MyApplication.list_downloading.remove(fileDownload);
            notificationHelper.downoadCompleteNotification();
            restoreApp(context, file_name);
            context.sendBroadcast(intent);
        } else {
            MyApplication.list_downloading.remove(fileDownload);
            notificationHelper.downloadFaileNotification();
            context.sendBroadcast(intent);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        notificationHelper.updateNotification(Integer.parseInt(values[0]));
        context.sendBroadcast(intent);
    }

    protected Boolean doInBackground(Void... params) {
        return downloadFile(download, file_name);
    }

    /**
     * Download file from server to sdcard
     *
     * @param path     the link path of file to download
     * @param file_name the name of file which is download
     * @return true if the download completed, false otherwise
     */
    public boolean downloadFile(String path, String file_name) {
        try {
            URL url = new URL(path);
            URLConnection conection = url.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();
            fileDownload.setSize(lenghtOfFile);
            String SDCardRoot = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Appstore/Apps/";
            File file = new File(SDCardRoot + file_name);
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            // Output stream to write file
            OutputStream output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            long total = 0;
            int percentDone = -1;
            int count;
            Log.e("Lenght", lenghtOfFile + "");
            while ((count = input.read(data)) != -1) {
                //Cancel download: close the streams and drop the partial file
                if (fileDownload.isCancel()) {
                    output.close();
                    input.close();
                    file.delete();
                    return false;
                }
                total += count;
                // publishing the progress.... (none when the server gives no length)
                int latestPercentDone = (int) Math.round(total * 100.0 / lenghtOfFile);
                if (lenghtOfFile > 0 && percentDone != latestPercentDone) {
                    percentDone = latestPercentDone;
                    if (percentDone % 10 == 0) {
                        publishProgress("" + percentDone);
                        fileDownload.setProgress(percentDone);
                        Log.e("percentDone", percentDone + "");
                    }
                }

                output.write(data, 0, count);
            }
            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
            return true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Show install application when download complete
     *
     * @param context  the context of context
     * @param filename the file name to install app
     */
    private void restoreApp(Context context, String filename) {
        File fileReStore = new File(Environment.getExternalStorageDirectory().toString() + "/Appstore/Apps/" + filename);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.parse("file://" + fileReStore), "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }
}
