/*
 * Keeps a Shake listener running on the sensor manager while the service lives. Each call to
 * hearShake toggles the camera torch through FlashUtils. The static isTurnOn flag records whether
 * the torch is lit, so a lit torch is switched off when the service is destroyed.
 */
package museum.colorcallscreen.other;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Dịch vụ lắng nghe Shake
 */
public class ShakeService extends Service {

    private static boolean isTurnOn = false;
    private Shake shake;
    private Context context;
    private FlashUtils flashUtils;

    public static ShakeService shakeService;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        shakeService = this;
        context = this;

        // The FlashUtils is created here, not in onCreate, so it exists only after a start command
        // has arrived.
        flashUtils = new FlashUtils(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        SensorManager sensorManager = (SensorManager)
                getSystemService(Context.SENSOR_SERVICE);

        shake = new Shake(this);
        shake.start(sensorManager);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shake.stop();
        shakeService = null;
        // A torch left on by a shake goes off with the service.
        if (isTurnOn) {
            flashUtils.turnOffFlash();
            isTurnOn = false;
        }
    }

    public void hearShake() {
        // Bat hoặc tắt flash
        if (isTurnOn) {
            flashUtils.turnOffFlash();
        } else {
            // False asks for a steady torch, with no blinking thread.
            flashUtils.turnOnFlash(false);
        }
        isTurnOn = !isTurnOn;
    }

    public void onSensorChanged(SensorEvent event) {

    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
