package be.obnonia.homecontrol.ui;

import android.app.Activity;

public class CameraDetailsView extends Activity {
}
