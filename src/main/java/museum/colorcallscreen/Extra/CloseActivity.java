/*
 * Shows a closing screen with a grid of other apps loaded from a remote JSON feed, and runs an
 * exit flow when back is pressed. onCreate prepares an interstitial ad and starts the feed
 * request, whose callback fills the shared Apis fields and binds rvSC. Back opens an exit dialog
 * listing up to six shuffled entries from that same shared list. Confirming shows a rate-or-exit
 * dialog plus the ad if loaded, and declining restarts StartingActivity as a fresh task. Taps on
 * tiles in either grid come back through onSCItemClick.
 */
package museum.colorcallscreen.Extra;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collections;

import museum.colorcallscreen.R;
import museum.colorcallscreen.moreapps.Apis;
import museum.colorcallscreen.moreapps.CloseLastDialogue;
import museum.colorcallscreen.moreapps.MoreHolder;
import museum.colorcallscreen.moreapps.SCItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseActivity extends AppCompatActivity implements SCItemClickListener {
    InterstitialAd mInterstitialAdMob;
    /**
     * Static, so it outlives the activity; ExitDialog clears and refills it each time before
     * handing it to the dialog's adapter.
     */
    public static ArrayList<MoreHolder> thankyouArrayList = new ArrayList<>();
    RecyclerView rvSC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close);


        // The ad object must exist before loadAdmobAd runs, because that method loads into this
        // field.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        rvSC = findViewById(R.id.rvSC);

        // The request is asynchronous, so rvSC stays empty until its callback binds an adapter.
        getMoreApps();
    }


    /**
     * Builds the interstitial with the unit id from resources; its listener acts only on close,
     * where it reloads so a fresh ad is ready for the next show.
     */
    private InterstitialAd createAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the ad only when one has finished loading; otherwise the call does nothing.
     */
    private void ShowGoogleInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Back never closes the screen directly; it always opens the exit dialog, whose buttons decide
     * what happens next.
     */
    @Override
    public void onBackPressed() {
        ExitDialog();
    }

    /**
     * Opens this app's own store page through a market URI built from the package name; if no app
     * can handle it, a toast is shown instead.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    void ExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogCustomTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.exit_appdialog);
        // Not cancelable, so back or an outside tap cannot dismiss it; only the buttons act.
        dialog.setCancelable(false);
        TextView ddDialogName = dialog.findViewById(R.id.ddDialogName);
        ddDialogName.setSelected(true);

        RelativeLayout btnYes = dialog.findViewById(R.id.btnYes);
        RelativeLayout btnNo = dialog.findViewById(R.id.btnNo);

        final RecyclerView moreAppsRec = dialog.findViewById(R.id.moreAppsRec);
        moreAppsRec.setHasFixedSize(true);
        // With layout frozen, the grid ignores scroll calls; six items in three columns give two
        // rows.
        moreAppsRec.setLayoutFrozen(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        moreAppsRec.setLayoutManager(gridLayoutManager);
        // Cleared first so entries from an earlier opening of the dialog do not pile up.
        thankyouArrayList.clear();

        // Show at most six shuffled apps in the exit dialog
        Collections.shuffle(Apis.apps_list);
        // The shuffle acts in place on the shared Apis.apps_list, so it also reorders the list
        // that rvSC's adapter holds.
        if (Apis.apps_list.size() > 0) {
            // The loop walks the whole list but copies only indexes 0 to 5: with ten apps the
            // first six after shuffling are kept, with four all four are kept, and before the feed
            // has loaded the grid is empty.
            for (int i = 0; i < Apis.apps_list.size(); i++) {
                if (i < 6) {
                    thankyouArrayList.add(Apis.apps_list.get(i));
                }
            }
            Log.e("SIZE", thankyouArrayList.size() + "");
        }

        CloseLastDialogue moreAdapter = new CloseLastDialogue(this, thankyouArrayList);
        moreAppsRec.setAdapter(moreAdapter);

        dialog.show();

        // Yes opens the rate-or-exit dialog and then the interstitial if one is loaded; the exit
        // dialog is not dismissed and stays underneath.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowThankYouDialog(CloseActivity.this);

                ShowGoogleInterstitial();

            }
        });

        // No dismisses the dialog and restarts StartingActivity; the flags clear the current task,
        // so this activity and everything below it are removed.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(CloseActivity.this, StartingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Rate opens the store page and leaves the dialog up; Exit finishes the activity and ends the
     * process.
     */
    private void ShowThankYouDialog(final Context context) {
        final Dialog dialog = new Dialog(CloseActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);

        Button btn_rate = dialog.findViewById(R.id.btn_rate);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMarket();
            }
        });

        Button btn_exit = dialog.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                System.exit(0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    // Loads the more-apps list from the backend and shows it in rvSC
    private void getMoreApps() {
        try {
            // The request URL is Host, then a fixed path segment, then GLOB_ID; the body arrives
            // as a string in the callback.
            Ion.with(CloseActivity.this)
                    .load("GET", Apis.Host + "planet_tools_app_studio_exit_1/" + Apis.GLOB_ID)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception exception, String result) {
                            // On failure only the stack trace is printed, so the Apis fields keep
                            // their previous values.
                            if (exception != null)
                                exception.printStackTrace();
                            else {
                                try {
                                    Log.d("app", result);
                                    // Expects an object with privacy_link, ac_link and a data
                                    // array; a missing key throws and ends in the catch below, so
                                    // fields set before it keep their new values and later steps
                                    // are skipped.
                                    JSONObject jsonObject = new JSONObject(result);
                                    Apis.PRIVACY_POLICY = jsonObject.getString("privacy_link");
                                    Apis.MORE_APPS = jsonObject.getString("ac_link");
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    // The shared list is replaced, not appended to, so repeated
                                    // loads do not duplicate entries.
                                    Apis.apps_list.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        String title = object.getString("application_name");
                                        String url = object.getString("application_link");
                                        // The icon field is a file name appended to a fixed image
                                        // path to form the logo URL.
                                        String logo_img = "http://moreapps-host.example/diversity/images/" + object.getString
                                                ("icon");

                                        Apis.apps_list.add(new MoreHolder(title, url, logo_img));
                                    }

                                    // The adapter gets the shared list itself, so later changes to
                                    // Apis.apps_list affect what rvSC shows.
                                    CloseLastDialogue scAdapter = new CloseLastDialogue(CloseActivity.this, Apis.apps_list);
                                    rvSC.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                    rvSC.setAdapter(scAdapter);

                                } catch (Exception e) {
                                }
                            }

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Called by CloseLastDialogue when an app icon is tapped; opens the URL in whatever app
     * handles it, with a toast if none does.
     */
    @Override
    public void onSCItemClick(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
