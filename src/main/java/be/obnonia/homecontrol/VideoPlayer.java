package be.obnonia.homecontrol;

import android.app.Activity;

public class VideoPlayer extends Activity {
}
