/*
 * Tests the settings screen. Each launch builds a new StartingActivity from the stored
 * preferences, so a second launch shows whether a change persisted. Each test then rings or shakes
 * the phone and checks what the app started and what the recording camera shadow saw.
 */
package museum.colorcallscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.SeekBar;
import android.widget.Switch;

import museum.colorcallscreen.Extra.StartingActivity;
import museum.colorcallscreen.other.IncomingCallService;
import museum.colorcallscreen.other.ShakeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class SettingsTest extends AppTest {

    static StartingActivity launch() {
        return Robolectric.buildActivity(StartingActivity.class).setup().get();
    }

    @Test
    public void callShowOffStartsNoOverlayOnARing() {
        // The click turns call show off; the checked state on a fresh launch shows the value was
        // saved.
        launch().findViewById(R.id.swCallShow).performClick();
        assertFalse(((Switch) launch().findViewById(R.id.swCallShow)).isChecked());
        ring("5551234");
        // With call show off, a ring starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void ledOffOpensNoCameraOnARing() throws Exception {
        launch().findViewById(R.id.swLed).performClick();
        ring("5551234");
        ServiceController<IncomingCallService> incoming = runStarted(IncomingCallService.class);
        // Waits long enough for at least one blink at the default 200 ms period, if the LED were
        // on.
        Thread.sleep(300);
        assertTrue(TorchCamera.modes.isEmpty());
        CallTest.hangUp(incoming);
    }

    @Test
    public void flashSpeedSetsTheBlinkPeriod() throws Exception {
        ((SeekBar) launch().findViewById(R.id.sbFlashMode)).setProgress(3);
        assertEquals(3, ((SeekBar) launch().findViewById(R.id.sbFlashMode)).getProgress());
        ring("5551234");
        ServiceController<IncomingCallService> incoming = runStarted(IncomingCallService.class);
        // Mode 3 blinks every 50 ms.
        waitFor(() -> TorchCamera.modes.size() >= 8);
        long fastest = Long.MAX_VALUE;
        for (int i = 3; i < 8; i++) {
            long period = TorchCamera.times.get(i) - TorchCamera.times.get(i - 1);
            // Gaps below 45 ms would be faster than the 50 ms period allows, with 5 ms of slack.
            assertTrue(period >= 45);
            fastest = Math.min(fastest, period);
        }
        // At least one gap must be clearly shorter than mode 0's 200 ms.
        assertTrue(fastest < 150);
        CallTest.hangUp(incoming);
    }

    @Test
    public void shakeSwitchRunsTheTorchOnShakes() {
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must exist before launch, so that ShakeService can register on it.
        shadowOf(sensorManager).addSensor(accelerometer);
        StartingActivity activity = launch();
        activity.findViewById(R.id.swShake).performClick();
        ServiceController<ShakeService> shakeService = runStarted(ShakeService.class);

        for (int shake = 0; shake < 3; shake++) {
            for (int sample = 0; sample < 4; sample++) {
                // Each shake is four samples 100 ms apart, with the shakes 1 s apart. Timestamps
                // are in nanoseconds, so the shakes are detected as separate events.
                shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer)
                        .setValues(new float[]{30, 0, 0})
                        .setTimestamp((shake * 1000 + sample * 100) * 1000000L)
                        .build());
            }
            // Shakes alternate the torch: the first lights it, the second releases the camera, and
            // the third lights it again.
            assertEquals(shake % 2 == 0 ? "torch" : "released", TorchCamera.modes.get(TorchCamera.modes.size() - 1));
        }

        // Launching with shake on starts the service again; turning it off stops it.
        StartingActivity relaunched = launch();
        // onCreate restarted the service because the shake setting is still on.
        assertEquals(ShakeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        relaunched.findViewById(R.id.swShake).performClick();
        assertEquals(ShakeService.class.getName(), nextStopped());
        shakeService.destroy();
        // Destroying the service removes every sensor listener.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        // The torch that the last shake lit goes off with the service.
        assertEquals("released", TorchCamera.modes.get(TorchCamera.modes.size() - 1));
    }
}
