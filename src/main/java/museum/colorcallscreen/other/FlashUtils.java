package museum.colorcallscreen.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * Controls the camera torch. isTurnOn is static, so every instance shares it.
 */
public class FlashUtils {
    private static volatile boolean isTurnOn = false;
    private Context context;
    private Camera cam;
    private Camera.Parameters parameters;
    private Thread thread;    // Luồng thread dùng để bật đèn của camera

    // Constructor
    public FlashUtils(Context context) {
        this.context = context;
    }

    // Bật Flash
    public void turnOnFlash(boolean isBlinking) {
        // Kiểm tra máy có Flash không
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // The camera stays open until turnOffFlash releases it.
            cam = Camera.open(); // Mở camera
            // Setting
            parameters = cam.getParameters(); // Lấy thông tin setting camera

            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // Bật chế độ camera là FLASH_MODE_TORCH
            cam.setParameters(parameters); // thiết lập setting cho camera

            // Bắt đầu hiển thị hình ảnh trong khung preview.
            cam.startPreview();

            // Set before blinking starts, because the blink loop runs only while this is true.
            isTurnOn = true; // xác nhận flash đã đc bật

            if (isBlinking) // Kiểm tra có cần nhấp nháy hay ko
                blinking(getTimeWithFlashMode(TinyUtils.getFlashMode(context))); // bắt đầu nhấp nháy
        }
    }

    // Tắt Flash
    public synchronized void turnOffFlash() {
        // Clearing the static flag also ends the loop in any blink thread.
        if (isTurnOn) {
            isTurnOn = false; // Xác nhận đã tắt flash
            if (cam != null) {
                cam.stopPreview(); // Dừng khung xem trước
                cam.release(); // Đóng camera
                cam = null;
                parameters = null;
            }
        }
    }

    // Nhấp nháy
    private void blinking(final long time) {
        // Even counts turn the torch on and odd counts turn it off, each held for time ms; the
        // loop stops once isTurnOn is false.
        thread = new Thread(new Runnable() {
            int i = 0;
            @Override
            public void run() {
                while (isTurnOn) {
                    // turnOffFlash holds the same lock, so it can't release the camera in the middle
                    // of a setting; the wait lets it go.
                    synchronized (FlashUtils.this) {
                        if (cam != null) {
                            if (i % 2 == 0) { // xen kẽ bật / tắt
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            } else {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            }
                            cam.setParameters(parameters);

                            // Thời gian ngủ
                            try {
                                FlashUtils.this.wait(time);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                    }
                }
            }

        });
        thread.start();
    }

    // lấy thời gian tương ứng với chế độ sáng
    private long getTimeWithFlashMode(int mFlashMode) {
        long time = 200;
        switch (mFlashMode) {
            case 0:
                time = 200;
                break;
            case 1:
                time = 150;
                break;
            case 2:
                time = 100;
                break;
            case 3:
                time = 50;
                break;
            default:
                time = 200;
        }
        return time;
    }

}
