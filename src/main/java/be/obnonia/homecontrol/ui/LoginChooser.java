/*
 * Offers two login choices and, on a tap, opens the matching login screen, closes itself and
 * records the choice in shared preferences. onCreate resets the shared FactoryClass.IsHomeFlag
 * before initActivity binds the views, fonts and both click listeners. The choice is saved twice:
 * as a boolean in one preference file and as text in another.
 */
package be.obnonia.homecontrol.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.FactoryClass;

public class LoginChooser extends Activity {
	RelativeLayout btnPromimus,btnHomeControl;
	Context mContext;
	public static final String PREF_LOGIN_TYPE = "";
	/**
	 * Names the file for the boolean choice; PREFS_TYPE_LOGINTYE names the file for the text
	 * choice.
	 */
	public static final String PREFS_LOGIN_TYPE = "LoginTypeFile";
	public static final String PREF_TYPE_LOGINTYE = "";
	public static final String PREFS_TYPE_LOGINTYE = "LoginTypeString";
	
	TextView mHeader,mLogin,mRight,mSecond,mExistingUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginchooser);
		mContext = this;
		// Static flag shared across the app, cleared each time this chooser is created.
		FactoryClass.IsHomeFlag = false;
		initActivity();
	
	}
	
	void initActivity(){
		btnPromimus = (RelativeLayout)findViewById(R.id.btnProximusLogin);
		btnHomeControl = (RelativeLayout)findViewById(R.id.btnHomeControl);
		
		mHeader = (TextView) findViewById(R.id.txtHeadr);
		mLogin = (TextView) findViewById(R.id.txtSignIn);
		mRight = (TextView) findViewById(R.id.right);
		mSecond = (TextView) findViewById(R.id.second);
		mExistingUser = (TextView) findViewById(R.id.exating);
		
		Typeface Bold =UIControls.getTypeface( mContext,"fonts/ProximusBold.otf");
		UIControls.getTypeface( mContext,"fonts/ProximusLight.otf");
		Typeface Regular =UIControls.getTypeface( mContext,"fonts/ProximusRegular.otf");
		this.getSharedPreferences(PREFS_TYPE_LOGINTYE,Context.MODE_APPEND);
		
		mHeader.setTypeface(Bold);
		mLogin.setTypeface(Bold);
		mRight.setTypeface(Regular);
		mSecond.setTypeface(Regular);
		mExistingUser.setTypeface(Regular);
		
		btnPromimus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only marks the activity to close after this handler returns, so the new
				// activity is still started and the preferences still written.
				finish();
				final Intent gotoNext = new Intent();
				gotoNext.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				gotoNext.setClass(mContext, SSOLogin.class);
				startActivity(gotoNext);
				// Must follow startActivity so that these fade animations apply to this switch.
				overridePendingTransition(R.anim.splashfadeout, R.anim.mainfadein);
				// commit writes at once; this button stores true and the other false, each with
				// its own text value in the second file.
				getSharedPreferences(PREFS_LOGIN_TYPE, 0).edit().putBoolean(PREF_LOGIN_TYPE, true).commit();
				getSharedPreferences(PREFS_TYPE_LOGINTYE, 0).edit().putString(PREF_TYPE_LOGINTYE, "proximus").commit();
			
			}
		});
		
		btnHomeControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				final Intent gotoNext = new Intent();
				gotoNext.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				gotoNext.setClass(mContext, LoginScreen.class);
				startActivity(gotoNext);
				overridePendingTransition(R.anim.splashfadeout, R.anim.mainfadein);
				getSharedPreferences(PREFS_LOGIN_TYPE, 0).edit().putBoolean(PREF_LOGIN_TYPE, false).commit();
				getSharedPreferences(PREFS_TYPE_LOGINTYE, 0).edit().putString(PREF_TYPE_LOGINTYE, "intamac").commit();
			}
		});
		
	}
	

}
