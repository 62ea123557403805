package museum.colorcallscreen.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Reacts to phone-state broadcasts by registering a call-state listener, which starts and stops
 * the two overlay services.
 */
public class IncomingCall extends BroadcastReceiver {

    public static final String TAG = "datdb";
    private Context mContext;
    private String phoneNumber;
    /**
     * Static so it survives across receiver instances; a listener is registered only while no call
     * is being handled.
     */
    private static boolean calling = false; // check mEvent calling or not ( in a call or in ringing)
    private boolean check = true; // check mEvent hiện incoming hay off hook
    private int mPreviousState = -1; // trạng thái previous. Đây là trạng thái đầu tiên của máy

    Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nếu setting có cho phép dùng callshow hay không
        if (TinyUtils.isCallShow(context) && !calling && intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE") &&
                intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)
                && !intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            try {
                mContext = context;
                phoneNumber = "";
                // The number extra may be absent and leave this null; the listener then replaces
                // it with incomingNumber.
                phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");

                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                PhoneStateListener callStateListener = new MyPhoneStateListener();
                telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE); // lắng nghe trạng thai call số này
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * States are TelephonyManager CALL_STATE values: 0 idle, 1 ringing, 2 off hook. mPreviousState
     * keeps a repeated callback for the same state from acting twice.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) { // state: trạng thái
            // Đảm bảo mContext ko null
            if (mContext != null) {
                // Ringing
                // Loại trừ TH có Outgoing, off hook trước ringing
                if (state == TelephonyManager.CALL_STATE_RINGING && mPreviousState != TelephonyManager.CALL_STATE_RINGING && !calling) { // Ringing
                    calling = true; // sẽ ko chay lần thứ 2 cho đến khi ngắt máy
                    phoneNumber = incomingNumber;
                    // The running service sets this static reference, so a second ring does not
                    // start a duplicate overlay.
                    if (IncomingCallService.mLockscreenViewService == null) { // Kiểm tra xem service đã đc khởi động hay chưa
                        intent = new Intent(mContext, IncomingCallService.class); // khởi động service
                        intent.putExtra(Common.KEY_NUM, phoneNumber); // put data
                        mContext.startService(intent); // Khởi động service
                        calling = true; // đang kh call nèn ko cho service chay lần nữa

                    }
                }

                // Off hook ( nhấc máy)
                // Loại trừ trường hợp Off Hook khi tắt máy
                else if (state == TelephonyManager.CALL_STATE_OFFHOOK && mPreviousState != TelephonyManager.CALL_STATE_OFFHOOK && calling) {
                    // Once the call is answered, the ringing overlay is swapped for the in-call
                    // overlay.
                    intent = new Intent(mContext, IncomingCallService.class); // dừng incoming service
                    mContext.stopService(intent);

                    // Bắt đầu call service
                    intent = new Intent(mContext, OffHookCallService.class); // bắt đầu offhook service
                    intent.putExtra(Common.KEY_NUM, phoneNumber);
                    mContext.startService(intent);
                }

                else if (state == TelephonyManager.CALL_STATE_IDLE && calling) { // kết thúc cuộc gọi
                    // The call is over, so this listener stops; the next ringing broadcast registers a new one.
                    ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                    // calling stays true for 1 s after the call ends, so a ring arriving in that
                    // window is ignored.
                    new Handler().postDelayed(new ResetCallingRunnable(), 1000);
                    // When check is true, both overlays stop now. Otherwise only the ringing
                    // overlay stops now, and the in-call overlay stops 2.5 s later.
                    if (check) {
                        intent = new Intent(mContext, IncomingCallService.class);
                        mContext.stopService(intent);

                        intent = new Intent(mContext, OffHookCallService.class);
                        mContext.stopService(intent);
                        mPreviousState = -1;
                    } else {
                        intent = new Intent(mContext, IncomingCallService.class); // dừng incoming service
                        mContext.stopService(intent); // dừng service
                        new Handler().postDelayed(new ResetCheckRunnable(), 2500);
                    }
                }
                // Saved after the branches so the tests above compare against the previous
                // callback's state.
                mPreviousState = state; // lưu trạng thái previous
            }
        }

        // Thời gian để reset flag Calling
        class ResetCallingRunnable implements Runnable {
            public void run() {
                calling = false;
            }
        }

        // Thời gian để reset Check và dừng OffHookCallService
        class ResetCheckRunnable implements Runnable {
            public void run() {
                intent = new Intent(mContext, OffHookCallService.class); // dừng offhook service
                mContext.stopService(intent); // dừng service
                mPreviousState = -1;
                check = true;
            }
        }
    }
}
