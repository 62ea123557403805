/*
 * Shows the theme grid and the settings switches and seek bar, and saves each change through
 * TinyDB and TinyUtils as soon as it happens. Picking a theme first makes sure its gif is on disk.
 * A gif URL that TinyDB already maps to a local path is selected at once. Otherwise Ion downloads
 * it, and the selection is saved only after the write succeeds. ShakeService is started at launch
 * when shake is on, and is started or stopped whenever its switch changes.
 */
package museum.colorcallscreen.Extra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;

import museum.colorcallscreen.R;
import museum.colorcallscreen.adapter.Theme;
import museum.colorcallscreen.adapter.ThemeAdapter;
import museum.colorcallscreen.other.Common;
import museum.colorcallscreen.other.MethodUtils;
import museum.colorcallscreen.other.ShakeService;
import museum.colorcallscreen.other.TinyDB;
import museum.colorcallscreen.other.TinyUtils;

/**
 * Màn hình chính: chọn theme và setting
 */
public class StartingActivity extends AppCompatActivity implements ThemeAdapter.OnThemeAdapterListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private TinyDB tinyDB;
    /**
     * Built in onCreate before any click can reach onItemThemeClick or selectTheme, which both
     * depend on it.
     */
    private ThemeAdapter themeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        tinyDB = new TinyDB(this);

        RecyclerView rvTheme = findViewById(R.id.rvTheme);
        rvTheme.setLayoutManager(new GridLayoutManager(this, 3));
        themeAdapter = new ThemeAdapter(this, MethodUtils.getAllTheme(this, "theme/incoming.json"), this);
        // Gets -1 when no theme has ever been saved.
        themeAdapter.setSelected(tinyDB.getInt(Common.POSITION_THEME, -1));
        rvTheme.setAdapter(themeAdapter);

        setupSwitch(R.id.swCallShow, TinyUtils.isCallShow(this));
        setupSwitch(R.id.swShake, TinyUtils.isShake(this));
        setupSwitch(R.id.swLed, TinyUtils.isLed(this));

        SeekBar sbFlashMode = findViewById(R.id.sbFlashMode);
        // The saved progress is set before the listener is attached, so restoring it does not
        // write the same value back.
        sbFlashMode.setProgress(TinyUtils.getFlashMode(this));
        sbFlashMode.setOnSeekBarChangeListener(this);

        // Runs on every creation with the setting on, so the shake service is started again
        // whenever this screen is opened.
        if (TinyUtils.isShake(this)) {
            startService(new Intent(this, ShakeService.class));
        }
    }

    private void setupSwitch(int id, boolean isChecked) {
        Switch sw = findViewById(id);
        sw.setChecked(isChecked);
        sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.swCallShow) {
            TinyUtils.putCallShow(this, isChecked);
        } else if (buttonView.getId() == R.id.swLed) {
            TinyUtils.putLed(this, isChecked);
        } else {
            TinyUtils.putShake(this, isChecked);
            Intent intent = new Intent(this, ShakeService.class);
            if (isChecked) {
                startService(intent);
            } else {
                stopService(intent);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Saves on every change, including intermediate drag positions, so the stored mode always
        // matches the bar.
        TinyUtils.setFlashMode(this, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // The theme's gif value is the TinyDB key of its fetched file's path.
    @Override
    public void onItemThemeClick(final int position, final Theme theme) {
        // An empty string means the gif was never fetched, because getString returns "" for a
        // missing key.
        if (!tinyDB.getString(theme.getGif()).isEmpty()) {
            selectTheme(position);
            return;
        }
        // The file is named after the last path segment of the gif URL; for example, a URL ending
        // in /fire.gif is written as fire.gif in this folder.
        File folder = new File(getFilesDir(), Common.DOWNLOAD);
        folder.mkdirs();
        Ion.with(this)
                .load(theme.getGif())
                .write(new File(folder, Uri.parse(theme.getGif()).getLastPathSegment()))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // Nothing is stored on failure, so the next click on this theme tries the
                        // download again.
                        if (e != null) {
                            Toast.makeText(StartingActivity.this, "Unable to download the theme", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        tinyDB.putString(theme.getGif(), result.getAbsolutePath());
                        selectTheme(position);
                    }
                });
    }

    private void selectTheme(int position) {
        // The position is saved before the adapter is told, so the stored choice and the
        // highlighted cell agree.
        tinyDB.putInt(Common.POSITION_THEME, position);
        themeAdapter.setSelected(position);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity stays beneath CloseActivity instead
        // of finishing.
        startActivity(new Intent(this, CloseActivity.class));
    }
}
