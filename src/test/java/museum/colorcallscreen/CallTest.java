/*
 * Tests the incoming-call and in-call overlays end to end. A stub contact with a photo is added
 * before each test. A ring is simulated, the service the app started is run, and the overlay's
 * text, avatar, window flags, keyguard state, torch blinking and buttons are checked. hangUp then
 * returns the phone to idle and checks that the torch was released and the keyguard restored.
 */
package museum.colorcallscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import museum.colorcallscreen.other.Common;
import museum.colorcallscreen.other.IncomingCallService;
import museum.colorcallscreen.other.LockscreenUtil;
import museum.colorcallscreen.other.OffHookCallService;
import stubs.PhoneLookupProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

public class CallTest extends AppTest {

    @Before
    public void addContact() throws Exception {
        // The launcher icon's bytes serve as the contact photo, so the decoded avatar is narrower
        // than the placeholder (48 against 96 in the tests below).
        try (InputStream photo = app.getResources().openRawResource(R.mipmap.ic_launcher)) {
            Robolectric.setupContentProvider(PhoneLookupProvider.class, ContactsContract.AUTHORITY)
                    .addContact("5551234", "Alice", photo.readAllBytes());
        }
    }

    static int avatarWidth(View overlay) {
        ImageView avatar = overlay.findViewById(R.id.imgAvatar);
        // Assumes the avatar was set from a Bitmap, so its drawable is a BitmapDrawable.
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
    }

    static boolean keyguardEnabled() throws Exception {
        // Reads LockscreenUtil's private static lock by reflection, because its enabled state is
        // visible only through the Robolectric shadow.
        Field lock = LockscreenUtil.class.getDeclaredField("keyguardLock");
        lock.setAccessible(true);
        ShadowKeyguardManager.ShadowKeyguardLock shadow = Shadow.extract(lock.get(null));
        return shadow.isEnabled();
    }

    /** The overlay takes no input focus and shows over the lock screen. */
    static void assertOverLockScreenWithoutFocus(View overlay) {
        int flags = ((WindowManager.LayoutParams) overlay.getLayoutParams()).flags;
        int wanted = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // Masking with wanted allows any other flags to be set as well.
        assertEquals(wanted, flags & wanted);
    }

    static void hangUp(ServiceController<?>... services) {
        // Goes idle first, then destroys the services, then runs one more second of the main
        // looper so delayed work such as releasing the camera finishes.
        callState(TelephonyManager.CALL_STATE_IDLE, "");
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void ringShowsTheContactAndBlinksTheFlash() throws Exception {
        ring("5551234");
        ServiceController<IncomingCallService> incoming = runStarted(IncomingCallService.class);
        View overlay = overlay(R.id.imgNghe);
        assertEquals("Alice", ((TextView) overlay.findViewById(R.id.tvName)).getText().toString());
        assertEquals("5551234", ((TextView) overlay.findViewById(R.id.tvNumber)).getText().toString());
        // 48 is the width of the stub contact's photo. The placeholder avatar is 96 wide, as the
        // unknown-caller test shows.
        assertEquals(48, avatarWidth(overlay));
        // The keyguard is disabled while the ringing overlay is shown.
        assertFalse(keyguardEnabled());
        assertOverLockScreenWithoutFocus(overlay);

        // Flash mode 0 by default: the torch goes on and off every 200 ms.
        waitFor(() -> TorchCamera.modes.size() >= 5);
        assertTrue(TorchCamera.modes.contains("torch") && TorchCamera.modes.contains("off"));
        // The first entries are skipped because setup may set parameters before blinking begins.
        // The later gaps must be close to the 200 ms period, with 5 ms of slack.
        for (int i = 3; i < 5; i++) {
            assertTrue(TorchCamera.times.get(i) - TorchCamera.times.get(i - 1) >= 195);
        }
        hangUp(incoming);
        assertEquals("released", TorchCamera.modes.get(TorchCamera.modes.size() - 1));
        // The keyguard is enabled again after hang-up.
        assertTrue(keyguardEnabled());
    }

    @Test
    public void unknownCallerHasNoNameAndThePlaceholderAvatar() {
        ring("5550000");
        ServiceController<IncomingCallService> incoming = runStarted(IncomingCallService.class);
        View overlay = overlay(R.id.imgNghe);
        assertEquals("", ((TextView) overlay.findViewById(R.id.tvName)).getText().toString());
        assertEquals("5550000", ((TextView) overlay.findViewById(R.id.tvNumber)).getText().toString());
        // 96 is the placeholder's width, showing that no contact photo was found.
        assertEquals(96, avatarWidth(overlay));
        // No theme picked: the default background.
        assertNotNull(overlay.findViewById(R.id.gifImageView).getBackground());
        hangUp(incoming);
    }

    @Test
    public void answerButtonAcceptsTheRingingCall() {
        ring("5551234");
        ServiceController<IncomingCallService> incoming = runStarted(IncomingCallService.class);
        overlay(R.id.imgNghe).findViewById(R.id.imgNghe).performClick();
        assertEquals(1, CallControl.accepted);
        hangUp(incoming);
    }

    @Test
    public void rejectButtonEndsTheCallAndStopsBothOverlays() {
        ring("5551234");
        ServiceController<IncomingCallService> incoming = runStarted(IncomingCallService.class);
        overlay(R.id.imgNghe).findViewById(R.id.imgTatmay).performClick();
        assertEquals(1, CallControl.ended);
        // Both stops are queued in this order by one click on the reject button.
        assertEquals(IncomingCallService.class.getName(), nextStopped());
        assertEquals(OffHookCallService.class.getName(), nextStopped());
        hangUp(incoming);
        assertNull(overlay(R.id.imgNghe));
        assertEquals("released", TorchCamera.modes.get(TorchCamera.modes.size() - 1));
    }

    @Test
    public void answeredCallsShowTheirNumberAndTimerUntilHangUp() throws Exception {
        // Two calls in a row check that the overlay, timer and listener start fresh for each call.
        for (String number : new String[]{"5551234", "5559876"}) {
            ring(number);
            ServiceController<IncomingCallService> incoming = runStarted(IncomingCallService.class);
            callState(TelephonyManager.CALL_STATE_OFFHOOK, number);
            // Going off-hook stops the ringing service.
            assertEquals(IncomingCallService.class.getName(), nextStopped());
            incoming.destroy();
            ServiceController<OffHookCallService> offHook = runStarted(OffHookCallService.class);
            // The second startCommand below must not queue a new start.
            assertNull(shadowOf(app).getNextStartedService());
            assertNull(overlay(R.id.imgNghe));
            // A second start reuses the overlay and its timer.
            offHook.startCommand(0, 2);

            View overlay = overlay(R.id.tvTimer);
            assertOverLockScreenWithoutFocus(overlay);
            assertEquals(number, ((TextView) overlay.findViewById(R.id.tvNumber)).getText().toString());
            TextView tvTimer = overlay.findViewById(R.id.tvTimer);
            for (int second = 1; second <= 3; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // One second of main looper time adds one second to the HH:MM:SS text.
                assertEquals("00:00:0" + second, tvTimer.getText().toString());
            }

            hangUp(offHook);
            assertEquals(IncomingCallService.class.getName(), nextStopped());
            assertEquals(OffHookCallService.class.getName(), nextStopped());
            assertNull(overlay(R.id.tvTimer));
            // After hang-up the text keeps its last value, so the timer stopped and was not reset.
            assertEquals("00:00:03", tvTimer.getText().toString());
            // The call state listener ends with the call.
            assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(app.getSystemService(TelephonyManager.class)).getEventFlags());
            assertTrue(keyguardEnabled());
            assertEquals("released", TorchCamera.modes.get(TorchCamera.modes.size() - 1));
        }
    }

    @Test
    public void inCallEndButtonEndsTheCallAndStopsTheRingingOverlay() {
        ring("5551234");
        runStarted(IncomingCallService.class).destroy();
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        // Drops the ringing service's stop caused by off-hook, so the next nextStopped sees only
        // the stop from the end button.
        nextStopped();
        ServiceController<OffHookCallService> offHook = runStarted(OffHookCallService.class);
        overlay(R.id.tvTimer).findViewById(R.id.imgTatmay).performClick();
        assertEquals(1, CallControl.ended);
        assertEquals(IncomingCallService.class.getName(), nextStopped());
        hangUp(offHook);
    }
}
