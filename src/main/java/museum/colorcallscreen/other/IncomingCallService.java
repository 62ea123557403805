/*
 * Shows a full-screen incoming-call overlay over the lock screen, with answer and hang-up buttons.
 * It fills in the caller's number, contact name and photo and a themed animated background.
 * onStartCommand reads the number and the theme; on the first start it builds the window
 * parameters, inflates the layout, attaches it and relaxes the keyguard, and on later starts it
 * only refreshes the data in the attached view. The public static mLockscreenViewService is
 * non-null while the overlay is up, and IncomingCall checks it before starting the service again.
 * onDestroy removes the overlay, restores the keyguard and, when the LED setting is on, switches
 * off the flash.
 */
package museum.colorcallscreen.other;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;

import museum.colorcallscreen.R;
import museum.colorcallscreen.adapter.Theme;

import de.hdodenhof.circleimageview.CircleImageView;
import pl.droidsonroids.gif.GifImageView;

public class IncomingCallService extends Service {
    // View chính
    private View mLockscreenView;

    /**
     * Set in onStartCommand and cleared only inside onDestroy's removal branch.
     */
    public static IncomingCallService mLockscreenViewService = null; // Biến mLockscreenViewService để xác định Service có đang bật hay ko
    private LayoutInflater mInflater = null;
    private int mServiceStartId = 0;
    private Context context;
    private WindowManager.LayoutParams mParams; // Cài đặt params
    private WindowManager mWindowManager; // Chỉnh chiều cao, rộng cho màn hình

    private ImageView imgTatmay, imgNghe;
    private CircleImageView circleImageView;
    private TextView tvNum, tvName;
    private String phoneNumber;
    private GifImageView gifImageView;
    private TinyDB tinyDB;
    private ArrayList<Theme> themes;
    private int positionTheme;
    private Intent intent;
    private String path;
    private GlideDrawableImageViewTarget imageViewTarget;
    private FlashUtils flashUtils;
    // biến xác định đèn đã bật hay chưa
    private static boolean isTurnOn = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;
        tinyDB = new TinyDB(this);
        flashUtils = new FlashUtils(this);

        // Only a non-null extra replaces the number, so a start without the extra keeps the number
        // from an earlier start.
        if(intent.getStringExtra(Common.KEY_NUM)!=null){
            phoneNumber = intent.getStringExtra(Common.KEY_NUM);
        }

        // -1 means no theme was chosen. Otherwise the value indexes the list read from
        // theme/incoming.json, and the string TinyDB holds under that theme's gif value becomes
        // the Glide load source in setupData.
        positionTheme = tinyDB.getInt(Common.POSITION_THEME, -1);
        if (positionTheme != -1){
            themes = MethodUtils.getAllTheme(context, "theme/incoming.json");
            path = tinyDB.getString(themes.get(positionTheme).getGif());
        }
        mLockscreenViewService = this;
        mServiceStartId = startId;

        // mWindowManager stays null until initState runs and is reset in onDestroy, so it marks
        // whether the overlay is already attached.
        if (mWindowManager == null) {
            initState(); // khởi tạo layoutparam

            initView(); // khởi tạo lockscreen view, = nội dung của layout_incoming

            attachView();

            LockscreenUtil.initKeyguardService(context);
            // Passing false turns the standard keyguard off while the overlay shows; onDestroy
            // passes true to bring it back.
            LockscreenUtil.setStandardKeyguardState(false);

        } else {
            setupData();
        }

        // check setting bật đèn làm coi báo hay ko
        if (TinyUtils.isLed(this) && !isTurnOn) {
            // The static flag stops a repeated start command from opening the camera a second time
            // while the first blink loop runs. onDestroy clears it.
            isTurnOn = true;
            flashUtils.turnOnFlash(true);
        }

        // Animation cho button
        AnimationUtils.animationButton(imgNghe, 0);
        AnimationUtils.animationButton(imgTatmay, 300);

        // The system does not recreate the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isTurnOn = false;
        // Both null checks mean the teardown runs only when the overlay was actually attached, and
        // only once.
        if (mWindowManager != null && mLockscreenView != null) {
            mWindowManager.removeView(mLockscreenView);
            mLockscreenView = null;
            mWindowManager = null;
            stopSelf(mServiceStartId);
            mLockscreenViewService = null;
            LockscreenUtil.setStandardKeyguardState(true);
        }

        // Tắt đèn nếu trước đó có bật đèn
        if (TinyUtils.isLed(this)) {
            // turnOffFlash does nothing unless FlashUtils recorded the torch as on, so the call
            // has no effect when no flash was started.
            flashUtils.turnOffFlash();
        }

    }

    // tạo Params
    private void initState() {
        // A full-screen TYPE_PHONE overlay that takes no key focus, shows over the lock screen and
        // dismisses a non-secure keyguard. TRANSLUCENT lets the layout's transparency show
        // through.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);

        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        mParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        }
    }

    // Phần này sẽ chọn layout sẽ hiện, layout xml id gì
    @SuppressLint("InflateParams")
    private void initView() {
        if (mInflater == null) {
            mInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        if (mLockscreenView == null) {
                // Inflated with no parent because addView makes the view the root of its own
                // window.
                mLockscreenView = mInflater.inflate(R.layout.layout_incoming, null); // View sẽ đc add vào window

        }
    }

    private void attachView() {
        if (mWindowManager != null && mLockscreenView != null && mParams != null) {
            // The widgets are looked up only after addView, and setupData needs them, so this
            // order must hold.
            mWindowManager.addView(mLockscreenView, mParams);
            settingWidgetId();
            setupData();
        }
    }

    private void setupData() {
        // A missing or empty number leaves the text and avatar as the layout defines them.
        if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
            tvNum.setText(phoneNumber);
            tvName.setText(MethodUtils.getContactName(context, phoneNumber));
            circleImageView.setImageBitmap(MethodUtils.getContactsPhotoDetails(context, phoneNumber));
        }
        if (positionTheme != -1){
            // Glide plays the themed gif through the GlideDrawableImageViewTarget that wraps
            // gifImageView.
            Glide.with(context).load(path).into(imageViewTarget);
        }
        else {
            gifImageView.setBackgroundResource(R.drawable.bg_default);
        }

        AnimationUtils.animationButton(imgNghe, 0);
        AnimationUtils.animationButton(imgTatmay, 300);
    }

    //Hàm để setting các widget, các thành phần cho layout xml
    private void settingWidgetId() {
        gifImageView = mLockscreenView.findViewById(R.id.gifImageView);
        imageViewTarget = new GlideDrawableImageViewTarget(gifImageView);
        circleImageView = mLockscreenView.findViewById(R.id.imgAvatar);
        imgNghe = mLockscreenView.findViewById(R.id.imgNghe);
        imgTatmay = mLockscreenView.findViewById(R.id.imgTatmay);
        tvNum = mLockscreenView.findViewById(R.id.tvNumber);
        tvName = mLockscreenView.findViewById(R.id.tvName);

        imgTatmay.setOnClickListener(onClickListener);
        imgNghe.setOnClickListener(onClickListener);

    }

    /**
     * Field initialisers run when the service is constructed, before any start command, so
     * settingWidgetId always finds this listener set.
     */
    private View.OnClickListener onClickListener = new ButtonClickListener();

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Answering leaves this overlay in place. IncomingCall's listener stops it on the
            // off-hook state change and starts OffHookCallService.
            if (view == imgNghe) {
                CallUtils.acceptCall(context);

            } else if (view == imgTatmay) {
                // Hanging up stops both call services at once, without waiting for the idle state
                // to be reported.
                CallUtils.endCall(context);

                intent = new Intent(context, IncomingCallService.class); // dừng incoming service
                context.stopService(intent);
                intent = new Intent(context, OffHookCallService.class); // dừng offhook service
                context.stopService(intent);
            }

        }
    }
}
