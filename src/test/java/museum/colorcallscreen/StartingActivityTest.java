package museum.colorcallscreen;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import java.io.File;

import museum.colorcallscreen.Extra.StartingActivity;
import museum.colorcallscreen.other.Common;
import museum.colorcallscreen.other.IncomingCallService;
import museum.colorcallscreen.other.TinyDB;
import pl.droidsonroids.gif.GifImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class StartingActivityTest extends AppTest {

    @Test
    public void launchShowsThemesAndSettings() throws Exception {
        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();
        RecyclerView rvTheme = activity.findViewById(R.id.rvTheme);
        waitFor(() -> rvTheme.getChildCount() == 3);
        assertTrue(((Switch) activity.findViewById(R.id.swCallShow)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.swShake)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.swLed)).isChecked());
    }

    @Test
    public void tappedThemeIsShownByTheRingingOverlay() throws Exception {
        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();
        RecyclerView rvTheme = activity.findViewById(R.id.rvTheme);
        waitFor(() -> rvTheme.getChildCount() == 3);
        rvTheme.getChildAt(1).performClick();
        TinyDB tinyDB = new TinyDB(activity);
        waitFor(() -> tinyDB.getInt(Common.POSITION_THEME, -1) == 1);
        File gif = new File(tinyDB.getString("file:///android_asset/theme/theme2.gif"));
        assertTrue(gif.exists());
        assertEquals(new File(activity.getFilesDir(), Common.DOWNLOAD), gif.getParentFile());
        waitFor(() -> rvTheme.getChildAt(1).findViewById(R.id.imgSelected).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rvTheme.getChildAt(0).findViewById(R.id.imgSelected).getVisibility());

        ServiceController<IncomingCallService> service = Robolectric.buildService(IncomingCallService.class,
                new Intent().putExtra(Common.KEY_NUM, "555")).create().startCommand(0, 1);
        GifImageView gifImageView = overlay(R.id.gifImageView).findViewById(R.id.gifImageView);
        waitFor(() -> gifImageView.getDrawable() != null);
        service.destroy();
    }
}
