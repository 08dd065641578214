/*
 * Activity base whose every launch of another screen, startActivity included, passes through the
 * override below.
 */
package be.obnonia.homecontrol.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnonia.model.FactoryClass;

/**
 * Every screen sets FactoryClass.IsHomeFlag when it resumes and finishes when it pauses or resumes
 * with the flag still set, which is how a screen sees that the user left the app. Starting one of
 * the app's own screens clears the flag first, so the screens stay.
 */
public class BaseActivity extends Activity {

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Cleared before super starts the new screen, because the caller pauses next, and a pause
		// that finds the flag still set finishes the caller.
		FactoryClass.IsHomeFlag = false;
		super.startActivityForResult(intent, requestCode, options);
	}
}
