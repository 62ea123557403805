/*
 * Bridges the seismic ShakeDetector to ShakeService. start registers the detector on the given
 * SensorManager, each detected shake is passed on to ShakeService.hearShake, and stop unregisters
 * the detector.
 */
package museum.colorcallscreen.other;

import android.hardware.SensorManager;

import com.squareup.seismic.ShakeDetector;

/**
 * Nghe cảm biến gia tốc và báo cho ShakeService mỗi lần lắc máy
 */
public class Shake implements ShakeDetector.Listener {
    private ShakeService shakeService;
    private ShakeDetector shakeDetector;

    public Shake(ShakeService shakeService) {
        this.shakeService = shakeService;
        shakeDetector = new ShakeDetector(this);
    }

    /**
     * Must be called before any shake can be heard.
     */
    public void start(SensorManager sensorManager) {
        shakeDetector.start(sensorManager);
    }

    public void stop() {
        // Unregisters the detector's sensor listener, after which no more shakes are reported.
        shakeDetector.stop();
    }

    @Override
    public void hearShake() {
        shakeService.hearShake();
    }
}
