/*
 * Drives StartingActivity under Robolectric and checks both what the user sees and what is stored
 * in TinyDB. launchThemes builds the activity and waits for the three theme rows, and marked reads
 * a row's imgSelected visibility, so selection is always checked through the views. A theme tap
 * must store its position and a local gif path, which IncomingCallService then draws in its
 * overlay. A gif that cannot be fetched must leave TinyDB untouched.
 */
package museum.colorcallscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;

import java.io.File;

import museum.colorcallscreen.Extra.CloseActivity;
import museum.colorcallscreen.Extra.StartingActivity;
import museum.colorcallscreen.adapter.Theme;
import museum.colorcallscreen.other.Common;
import museum.colorcallscreen.other.IncomingCallService;
import museum.colorcallscreen.other.TinyDB;
import pl.droidsonroids.gif.GifImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class StartingActivityTest extends AppTest {

    static RecyclerView launchThemes() throws Exception {
        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();
        RecyclerView rvTheme = activity.findViewById(R.id.rvTheme);
        // Callers index rows 0 to 2 with getChildAt, so this returns only once all three are laid
        // out.
        waitFor(() -> rvTheme.getChildCount() == 3);
        return rvTheme;
    }

    static boolean marked(RecyclerView rvTheme, int position) {
        return rvTheme.getChildAt(position).findViewById(R.id.imgSelected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchShowsThemesAndSettingsAndBackOpensTheExitScreen() throws Exception {
        StartingActivity activity = (StartingActivity) launchThemes().getContext();
        assertFalse(marked((RecyclerView) activity.findViewById(R.id.rvTheme), 0));
        assertTrue(((Switch) activity.findViewById(R.id.swCallShow)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.swShake)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.swLed)).isChecked());
        // Back starts CloseActivity, which the shadow's queue of started activities shows.
        activity.onBackPressed();
        assertEquals(CloseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedThemeBecomesTheRingingOverlaysBackground() throws Exception {
        RecyclerView rvTheme = launchThemes();
        TinyDB tinyDB = new TinyDB(app);
        // Expected top-left pixel of each theme's gif; index 0 is never read because the loop
        // covers rows 1 and 2.
        int[] colours = {0, Color.parseColor("#00BCD4"), Color.parseColor("#FF9800")};
        for (int position = 1; position <= 2; position++) {
            rvTheme.getChildAt(position).performClick();
            final int tapped = position;
            waitFor(() -> tinyDB.getInt(Common.POSITION_THEME, -1) == tapped && marked(rvTheme, tapped));
            // 3 - position is the other tapped row (2 when row 1 is tapped, 1 when row 2 is), so
            // only one mark shows.
            assertFalse(marked(rvTheme, 3 - position));
            // TinyDB maps a theme's asset URL to its local copy; for position 1 the key ends in
            // theme2.gif, and the copy must sit directly in filesDir/Common.DOWNLOAD.
            File gif = new File(tinyDB.getString("file:///android_asset/theme/theme" + (position + 1) + ".gif"));
            assertEquals(new File(app.getFilesDir(), Common.DOWNLOAD), gif.getParentFile());

            // An incoming call from 555 brings up the overlay, whose gif must match the theme just
            // stored, e.g. #00BCD4 after row 1.
            ServiceController<IncomingCallService> service = Robolectric.buildService(IncomingCallService.class,
                    new Intent().putExtra(Common.KEY_NUM, "555")).create().startCommand(0, 1);
            GifImageView gifImageView = overlay(R.id.gifImageView).findViewById(R.id.gifImageView);
            waitFor(() -> gifImageView.getDrawable() != null);
            assertEquals(colours[position],
                    ((GlideBitmapDrawable) gifImageView.getDrawable()).getBitmap().getPixel(0, 0));
            service.destroy();
        }
        // A new activity must read the stored position back and mark row 2, the last one tapped.
        assertTrue(marked(launchThemes(), 2));
    }

    @Test
    public void themeWhoseGifCannotBeFetchedLeavesTheStoredTheme() throws Exception {
        StartingActivity activity = (StartingActivity) launchThemes().getContext();
        // Only gif is set, and it names an asset that does not exist, so the fetch fails.
        Theme missing = new Gson().fromJson("{\"gif\": \"file:///android_asset/theme/missing.gif\"}", Theme.class);
        activity.onItemThemeClick(0, missing);
        // The toast shows the failure has been handled before the stored values are checked.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        TinyDB tinyDB = new TinyDB(app);
        // -1 is the default, so no position was stored.
        assertEquals(-1, tinyDB.getInt(Common.POSITION_THEME, -1));
        assertEquals("", tinyDB.getString(missing.getGif()));
    }
}
