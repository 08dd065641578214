package be.obnonia.homecontrol.ui;

import android.app.Activity;

public class CalendarView extends Activity {
}
