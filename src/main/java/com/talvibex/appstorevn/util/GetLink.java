/*
 * Resolves a link by following its HTTP redirects on a background thread, then acts on the final
 * URL on the UI thread. A URL containing ".apk" is handed to a DownloadGame task together with the
 * app name, icon and id. Any other URL finishes the activity and is opened with an ACTION_VIEW
 * intent. A progress dialog stays up from onPreExecute until onPostExecute. The setters must be
 * called before execute, because their values are read only in onPostExecute.
 */
package com.talvibex.appstorevn.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talvibex.appstorevn.downloader.DownloadGame;

import java.net.HttpURLConnection;
import java.net.URL;

public class GetLink extends AsyncTask<String, Void, String> {
    private ProgressDialog dialog;
    private Activity context;
    /**
     * The URL being followed; each redirect replaces it, and its last value is the result.
     */
    private String currentUrl;

    /**
     * These stay empty unless set, and they are used only on the ".apk" path.
     */
    private String app_name="";
    private String icon="";
    private String id="";

    public  GetLink(Activity context) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        dialog.dismiss();
        // Null means doInBackground failed; the dialog is already gone and nothing else happens.
        if (url == null) {
            return;
        }
        if (url.contains(".apk")) {
            String file_name =url.substring(url.lastIndexOf("/") + 1);
            new DownloadGame(context,url,file_name,getApp_name(),getIcon(),getId()).execute();
        } else {
            context.finish();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    @Override
    protected String doInBackground(String... url) {
        try{
            // Only the first argument is used.
            currentUrl=url[0];
            Log.d("currentUrl",currentUrl);
            HttpURLConnection con ;
            // follow redirects by hand until there is none or a store link is reached
            while(true) {
                String newLocation = "";
                con = (HttpURLConnection) (new URL(currentUrl).openConnection());
                // Sends the device's default agent string, taken from the http.agent system
                // property.
                con.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                // Automatic following is turned off so that each Location header can be checked. A
                // store link is then returned without ever being requested.
                con.setInstanceFollowRedirects(false);
                con.connect();
                try {
                    newLocation = con.getHeaderField("Location");
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                con.disconnect();
                // When there is no Location header, the current URL is final.
                if(newLocation==""||newLocation==null){
                    break;
                } else if(newLocation.contains("https://play.google.com/store/apps/details?id=")||newLocation.contains("market://details?id=")){
                    currentUrl =newLocation;
                    break;
                } else {
                    // a relative Location is resolved against the URL that sent it
                    currentUrl =new URL(new URL(currentUrl), newLocation).toString();
                }
            }
            return currentUrl;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


}
