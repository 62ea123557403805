/*
 * Tests the exit screen against a local HTTP server that serves files from stubs/data. Apis.Host
 * is pointed at the server's ephemeral port before each test. The tests wait until the app list
 * has loaded, then check the titles, the links set from the response, the market intent of a
 * tapped app, and the dialog's No, Yes and rate buttons.
 */
package museum.colorcallscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import museum.colorcallscreen.Extra.CloseActivity;
import museum.colorcallscreen.Extra.StartingActivity;
import museum.colorcallscreen.moreapps.Apis;
import stubs.MoreAppsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CloseActivityTest extends AppTest {
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which pointAtServer reads back.
        server = MoreAppsServer.start(Paths.get("stubs/data"), 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAtServer() {
        // Static fields are reset before each test, because one test sets GLOB_ID to another
        // value.
        Apis.Host = "http://127.0.0.1:" + server.getAddress().getPort() + "/diversity/service/app_link/";
        Apis.GLOB_ID = "YOUR_APP_ID";
    }

    static CloseActivity launchWithApps() throws Exception {
        CloseActivity activity = Robolectric.buildActivity(CloseActivity.class).setup().get();
        RecyclerView rvSC = activity.findViewById(R.id.rvSC);
        // Blocks until all seven rows are bound, the count the server's data yields.
        waitFor(() -> rvSC.getChildCount() == 7);
        return activity;
    }

    @Test
    public void exitScreenListsTheAppsAndItsDialogGoesBack() throws Exception {
        CloseActivity activity = launchWithApps();
        RecyclerView rvSC = activity.findViewById(R.id.rvSC);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rvSC.getChildCount(); i++) {
            titles.add(((TextView) rvSC.getChildAt(i).findViewById(R.id.tvname)).getText().toString());
        }
        assertEquals(Arrays.asList("Flashlight", "Compass", "Notes", "Weather", "Calculator", "Timer", "Level"), titles);
        // These links are checked only after loading, because they come from the same response as
        // the list.
        assertEquals("https://example.com/privacy", Apis.PRIVACY_POLICY);
        assertEquals("market://search?q=pub:Museum", Apis.MORE_APPS);

        // The third row's image opens that app's market page.
        rvSC.getChildAt(2).findViewById(R.id.ivimg).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=museum.notes", link.getDataString());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is checked against 6 rows.
        assertEquals(6, ((RecyclerView) dialog.findViewById(R.id.moreAppsRec)).getAdapter().getItemCount());
        dialog.findViewById(R.id.btnNo).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), back.getComponent().getClassName());
        // The back intent must carry exactly these two flags, which start StartingActivity in a
        // new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    @Test
    public void unknownAppIdLeavesTheScreenUpWithNoList() throws Exception {
        // An id that the server does not know.
        Apis.GLOB_ID = "unknown";
        CloseActivity activity = Robolectric.buildActivity(CloseActivity.class).setup().get();
        // There is nothing to wait for, so the test sleeps for a fixed time and runs one frame,
        // then checks that the screen stayed up with an empty list.
        Thread.sleep(500);
        frame();
        assertFalse(activity.isFinishing());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvSC)).getChildCount());
    }

    @Test
    public void yesThenRateOpensTheMarketPage() throws Exception {
        CloseActivity activity = launchWithApps();
        activity.onBackPressed();
        // Yes opens a second dialog, which becomes the latest one, and its rate button is clicked
        // next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=museum.colorcallscreen",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
