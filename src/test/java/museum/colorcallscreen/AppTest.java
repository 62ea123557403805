/*
 * Base class for the Robolectric tests. It replaces Camera and TelecomManager with recording
 * shadows and gives the device a camera flash. It also holds static helpers that ring the phone,
 * change the call state, step the paused main looper, find overlays in the window manager, and run
 * the services the app asked to start. The recorded values are static, so setUpPhone clears them
 * before every test.
 */
package museum.colorcallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the app under Robolectric on a phone with a camera flash. The overlay's buttons bounce for
 * ever, so frames run only when a test moves the clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.TorchCamera.class, AppTest.CallControl.class})
public abstract class AppTest {

    /** Records each torch setting and each release of the camera. */
    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        /**
         * Each setParameters adds one flash mode and one time, so modes and times stay
         * index-aligned until a release adds "released" to modes alone.
         */
        static final List<String> modes = Collections.synchronizedList(new ArrayList<>());
        /**
         * Milliseconds taken from System.nanoTime, used only to compare gaps between settings.
         */
        static final List<Long> times = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            super.setParameters(parameters);
            times.add(System.nanoTime() / 1000000);
            modes.add(parameters.getFlashMode());
        }

        @Implementation
        protected void release() {
            // Camera.finalize releases too: a camera that is dropped after its release is not counted twice.
            if (!isReleased()) {
                modes.add("released");
            }
            super.release();
        }
    }

    /** Counts the calls answered and ended through TelecomManager. */
    @Implements(TelecomManager.class)
    public static class CallControl extends ShadowTelecomManager {
        /**
         * Static counters that setUpPhone resets to zero before each test.
         */
        static int accepted;
        static int ended;

        @Implementation
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    static Application app;

    @Before
    public void setUpPhone() {
        // Frames are paused so that the overlay's endless animations advance only when frame or
        // idleFor moves the clock.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Declares a camera flash so that the app's flash code has one to use.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        TorchCamera.modes.clear();
        TorchCamera.times.clear();
        CallControl.accepted = 0;
        CallControl.ended = 0;
    }

    /** Lets the main looper, Ion and Glide work until the condition holds, for at most 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms cap the wait at about 5 s. Each round runs one frame and then
        // sleeps, so the main looper and background threads both make progress.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            frame();
            Thread.sleep(20);
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** The call overlay in the window manager (the view that holds the view id), or null. */
    static View overlay(int id) {
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        // Returns the first added view whose tree holds the id. The tests pass imgNghe to find the
        // ringing overlay and tvTimer to find the in-call one.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /** A ring as the phone reports it: the PHONE_STATE broadcast, then the call state. */
    static void ring(String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        callState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    /** Runs the main looper through one frame, which lifts the barrier that a view change sets. */
    static void frame() {
        // Moves the paused main clock forward by 20 ms and runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void callState(int state, String number) {
        // The frames before and after let pending work run both before the new state is set and
        // after its listeners react.
        frame();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        frame();
    }

    /** Runs the service that the app started next, as Android would. */
    static <T extends Service> ServiceController<T> runStarted(Class<T> service) {
        // Takes the oldest start request still queued, so calls must follow the order in which the
        // app started services.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    static String nextStopped() {
        // Returns the class name of the oldest stop request still queued. Tests call it once per
        // expected stop, in order.
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }
}
