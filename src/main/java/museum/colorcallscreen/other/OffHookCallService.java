/*
 * Shows a full-screen in-call overlay over the lock screen, with a running call timer and a
 * hang-up button. It also shows the caller's number, contact name and photo and a themed
 * background. The first start command builds the window parameters, inflates the off-hook layout,
 * attaches it, relaxes the keyguard and schedules the timer; later starts only refresh the shown
 * data. The timer is a self-rescheduling Runnable on a Handler made in onCreate, adding one second
 * per tick until onDestroy removes it along with the overlay.
 */
package museum.colorcallscreen.other;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.lang.reflect.Method;
import java.util.ArrayList;

import museum.colorcallscreen.R;
import museum.colorcallscreen.adapter.Theme;

import de.hdodenhof.circleimageview.CircleImageView;
import pl.droidsonroids.gif.GifImageView;

public class OffHookCallService extends Service {
    private View mLockscreenView;
    private static OffHookCallService mLockscreenViewService = null;
    private LayoutInflater mInflater = null;
    private int mServiceStartId = 0;
    private Context mContext;
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private CircleImageView circleImageView;
    private GifImageView gifImageView;
    private ImageView imgTatmay, imgNghe;
    private TextView tvNum, tvName, tvTimer;
    private String phoneNumber;
    private Handler handler;
    private int elapsedMillis;
    private Intent intent;
    private TinyDB tinyDB;
    private ArrayList<Theme> themes;
    private int positionTheme;
    private String path;
    private GlideDrawableImageViewTarget imageViewTarget;

    private void rejectCall() {
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.invoke(telephonyService); // End the call

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service's onCreate runs on the main thread, so every timer tick runs there and may
        // update tvTimer directly.
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        mLockscreenViewService = this;
        mServiceStartId = startId;

        this.intent = intent;
        tinyDB = new TinyDB(this);

        // As in the incoming overlay, a missing extra keeps the number from an earlier start.
        if (intent.getStringExtra(Common.KEY_NUM) != null) {
            phoneNumber = intent.getStringExtra(Common.KEY_NUM);
        }

        // -1 means no theme was chosen. Otherwise the index selects an entry of
        // theme/incoming.json, and Glide loads the TinyDB string stored under that entry's gif
        // value.
        positionTheme = tinyDB.getInt(Common.POSITION_THEME, -1);
        if (positionTheme != -1) {
            themes = MethodUtils.getAllTheme(mContext, "theme/incoming.json");
            path = tinyDB.getString(themes.get(positionTheme).getGif());
        }
        // Null until initState runs and reset in onDestroy, so the overlay and timer are set up
        // once per attachment. A repeated start only refreshes the data and posts no second timer
        // chain.
        if (mWindowManager == null) {
            initState();
            initView();
            attachView();
            LockscreenUtil.initKeyguardService(mContext);
            LockscreenUtil.setStandardKeyguardState(false);
            // The first tick runs 1 s after the first start, so the timer first shows 00:00:01.
            handler.postDelayed(timerCount, 1000);
        } else {
            setupData();
        }

        // The system does not restart the service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the window, timer and keyguard changes made on the first attach.
        if (mWindowManager != null && mLockscreenView != null) {
            // Removing the pending tick ends the self-posting chain; without this the timer would
            // keep running after the overlay is gone.
            handler.removeCallbacks(timerCount);
            mWindowManager.removeView(mLockscreenView);
            mLockscreenView = null;
            mWindowManager = null;
            stopSelf(mServiceStartId);
            LockscreenUtil.setStandardKeyguardState(true);
        }
    }

    // tạo Params
    private void initState() {
        // Same window setup as the incoming overlay: full screen, TYPE_PHONE, no key focus, shown
        // over the lock screen, keyguard dismissed, portrait, translucent status bar.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);

        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        mParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
        }
    }

    // Phần này sẽ chọn layout sẽ hiện, layout xml id gì
    @SuppressLint("InflateParams")
    private void initView() {
        if (mInflater == null) {
            mInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        if (mLockscreenView == null) {
            // Inflated without a parent since addView makes it the root of its own window.
            mLockscreenView = mInflater.inflate(R.layout.layout_off_hook, null);
        }
    }

    /**
     * elapsedMillis counts up from 0, in milliseconds.
     */
    private Runnable timerCount = new CallTimerRunnable();

    /**
     * Each tick adds 1000 ms and writes HH:MM:SS. Whole days are removed before hours are derived,
     * so hours stay between 00 and 23.
     */
    private class CallTimerRunnable implements Runnable {

        @Override
        public void run() {

            // Example: after 3661 ticks elapsedMillis is 3,661,000, giving 3661 s, 0 days, 61 s
            // past the hour, 1 minute, 1 second and 1 hour, shown as 01:01:01.
            elapsedMillis += 1000;
            long days = elapsedMillis / 1000 / (24 * 3600);
            long second = elapsedMillis / 1000 - days * (24 * 3600);
            // Removes whole hours, leaving the seconds into the current hour, from which the
            // minutes follow.
            second = (int) (second - (second / 3600) * 3600);
            int minutes = (int) (second / 60);
            int seconds = (int) ((elapsedMillis / 1000) % 60);


            long hours = (elapsedMillis / 1000 - 24 * 3600 * days) / 3600;
            String Hours = String.format("%02d", hours);
            String Minutes = String.format("%02d", minutes);
            String Seconds = String.format("%02d", seconds);
            tvTimer.setText(Hours + ":" + Minutes + ":" + Seconds);

            // Each run posts the next one after it finishes, so the steps are about one second
            // apart and drift by the time each run takes.
            handler.postDelayed(timerCount, 1000);
        }
    }

    private void attachView() {
        if (mWindowManager != null && mLockscreenView != null && mParams != null) {
            // settingWidgetId and setupData need the attached view. The timer also needs tvTimer
            // from settingWidgetId before its first tick a second later.
            mWindowManager.addView(mLockscreenView, mParams);
            settingWidgetId();
            setupData();
        }
    }

    private void setupData() {
        // A missing or empty number leaves the layout's own text and avatar.
        if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
            tvNum.setText(phoneNumber);
            tvName.setText(MethodUtils.getContactName(mContext, phoneNumber));
            circleImageView.setImageBitmap(MethodUtils.getContactsPhotoDetails(mContext, phoneNumber));
        }
        if (positionTheme != -1) {
            // Glide plays the themed gif through the target wrapping gifImageView; with no theme,
            // the default background is set instead.
            Glide.with(mContext).load(path).into(imageViewTarget);
        } else {
            gifImageView.setBackgroundResource(R.drawable.bg_default);
        }

    }

    //Hàm để setting các widget, các thành phần cho layout xml
    private void settingWidgetId() {
        gifImageView = mLockscreenView.findViewById(R.id.gifImageView);
        imageViewTarget = new GlideDrawableImageViewTarget(gifImageView);
        circleImageView = mLockscreenView.findViewById(R.id.imgAvatar);
        imgTatmay = mLockscreenView.findViewById(R.id.imgTatmay);
        tvNum = mLockscreenView.findViewById(R.id.tvNumber);
        tvName = mLockscreenView.findViewById(R.id.tvName);
        tvTimer = mLockscreenView.findViewById(R.id.tvTimer);

        // Only the hang-up button gets a listener; no answer button is looked up in the off-hook
        // layout.
        imgTatmay.setOnClickListener(onClickListener);

        }

    private View.OnClickListener onClickListener = new ButtonClickListener();

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.e("ggg", "eee");
            if (view == imgTatmay) {
                // After ending the call, only IncomingCallService is stopped here. This service is
                // stopped elsewhere, for example by IncomingCall's listener once the phone goes
                // idle.
                CallUtils.endCall(mContext);

                intent = new Intent(mContext, IncomingCallService.class); // dừng incoming service
                mContext.stopService(intent); // dừng service
            }

        }
    }
}
