package be.obnonia.homecontrol.ui;

import android.app.Activity;

public class MediaPlayer_Last extends Activity {
}
