/*
 * Shows a dialog asking the user to rate the app, after earlier calls have been counted in the
 * "setting" preferences under the key "VOTE". The first three calls only move the count from 0 to
 * 3. At 3 the dialog appears, and the "ok" and "donotshow" buttons set 4 so it never appears
 * again. "later" only closes the dialog, so the count stays at 3 and the next call shows the
 * dialog again.
 */
package com.talvibex.appstorevn.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talvibex.appstorevn.R;

public class Vote {

    // counts calls and asks for a rating on the fourth one
    public  static void rate(final Context context){

        // A missing key reads as 0, and the count survives app restarts because it is stored in
        // preferences.
        int vote = context.getSharedPreferences("setting", context.MODE_PRIVATE).getInt("VOTE", 0);
        switch (vote) {
            // Each of cases 0 to 2 moves the count up by one. commit() writes before returning, so
            // the new value is seen at once.
            case 0: {
                SharedPreferences pre = context.getSharedPreferences("setting",context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pre.edit();
                edit.putInt("VOTE", 1);
                edit.commit();
                break;
            }
            case 1: {
                SharedPreferences pre = context.getSharedPreferences("setting",context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pre.edit();
                edit.putInt("VOTE", 2);
                edit.commit();
                break;
            }
            case 2: {
                SharedPreferences pre = context.getSharedPreferences("setting",context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pre.edit();
                edit.putInt("VOTE", 3);
                edit.commit();
                break;
            }
            case 3:
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog_vote layout must contain the ok, later and donotshow buttons, or the
                // listener calls below get a null button.
                dialog.setContentView(R.layout.dialog_vote);
                Button ok = (Button) dialog.findViewById(R.id.ok);
                Button later = (Button) dialog.findViewById(R.id.later);
                Button donotshow = (Button) dialog.findViewById(R.id.donotshow);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store link is built from this app's own package name.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        // with no store app on the device nothing opens, and the answer still counts
                        try {
                            context.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences pre = context.getSharedPreferences("setting",context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = pre.edit();
                        // With the value at 4, later calls go to the default branch, so the prompt
                        // ends for good.
                        edit.putInt("VOTE", 4);
                        edit.commit();
                        dialog.dismiss();
                    }
                });
                later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // VOTE is left at 3, so the dialog comes back on the next call to rate.
                        dialog.dismiss();
                    }
                });
                donotshow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences pre = context.getSharedPreferences("setting",context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = pre.edit();
                        // This stops the prompt the same way as "ok" does, but opens no store
                        // page.
                        edit.putInt("VOTE", 4);
                        edit.commit();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            // Covers 4 and any other stored value: nothing happens.
            default:
                break;
        }

    }

}
