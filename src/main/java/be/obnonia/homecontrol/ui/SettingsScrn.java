/*
 * Shows either a settings page or an about page inside one activity, chosen by the shared
 * FactoryClass.mSettingsBackFlag value, and switches between them by calling resumeActivity again
 * instead of starting new activities. On the settings page, the toggle flips the FactoryClass
 * login status, where 10 means remembered sign-in is off. loadButtonState then writes encrypted
 * values to shared preferences. Logout clears static navigation state and stored tokens, then
 * returns to LoginChooser. The back key resets the flag to 0 to return from a sub-page, and
 * FactoryClass.IsHomeFlag lets onResume and onPause close the screen when it is left any other
 * way. The nested adapter lists properties loaded on a background thread while the flag is 1 and
 * highlights the one matching FactoryClass.WhichPropertySelected.
 */
package be.obnonia.homecontrol.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import be.obnonia.homecontrol.R;

import com.obnonia.model.FactoryClass;
import com.obnonia.model.Properties;
import com.obnonia.model.PropertiesElements;

import java.util.List;

public class SettingsScrn extends BaseListActivity {

	/**
	 * The activity itself, set in onCreate and again in initActivity; the adapter uses it to load
	 * fonts and inflate rows.
	 */
	Context mContext;

	Button btnLogout;
	ToggleButton btnRememberCredentials;
	TextView mtvAboutApp, mmainHeader, mtxtSigninauto;
	FactoryClass mFactory;
	Properties mProperties;
	public List<PropertiesElements> propertiesElementsList;
	ViewPropertyAdaptor mViewPropertyAdaptor;
	/**
	 * Last position passed to getView; each row's click listener copies it when created, so every
	 * row keeps its own index.
	 */
	int GlobalPosition;
	/**
	 * Read once in onCreate; true hides the automatic sign-in row and skips every loadButtonState
	 * call on the settings page.
	 */
	Boolean mLoginType;
	SettingsScrn mSettings = this;
	TextView mtxtSettingsHdr;
	RelativeLayout mlvSignIn;
	TextView mtvLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before any setContentView, which happens inside resumeActivity after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Makes ExceptionHandler the default for every thread, including the adapter's loader
		// thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		mContext = this;
		SharedPreferences LoginType = getSharedPreferences("LoginTypeFile",Context.MODE_APPEND);
		// Defaults to false when nothing is stored, so the sign-in row is shown.
		mLoginType = LoginType.getBoolean("", false);
		resumeActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the static flag is already true on resume, the activity finishes; otherwise it is
		// armed so that a later pause not preceded by the back key, which clears it, closes the
		// screen.
		if (FactoryClass.IsHomeFlag) {
			SettingsScrn.this.finish();
		} else {
			FactoryClass.IsHomeFlag = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause while the flag is armed closes this screen, so it is not shown again when the
		// app comes back to the foreground.
		if (FactoryClass.IsHomeFlag) {
			SettingsScrn.this.finish();
		}
	}

	private void resumeActivity() {

		// Reset to 0 on every page build, which also replaces the 1 that the back key sets just
		// before calling here.
		FactoryClass.ManualMainActivityAccess = 0;
		// Flag 0 builds the settings page and flag 2 the about page; any other value, including 1,
		// sets no new layout, so the current content stays.
		if (FactoryClass.mSettingsBackFlag == 0) {
			setContentView(R.layout.settingsscreen);
			initActivity(0);
		} else if (FactoryClass.mSettingsBackFlag == 2) {
			setContentView(R.layout.aboutapp);
			TextView mAlarmHeader = (TextView) findViewById(R.id.AlarmHeader);
			TextView mtvVersion = (TextView) findViewById(R.id.tvVersion);
			TextView mtvVersionName = (TextView) findViewById(R.id.tvVersionName);
			Typeface Bold = UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
			UIControls.getTypeface(mContext,"fonts/ProximusLight.otf");
			Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			mAlarmHeader.setTypeface(Bold);
			mtvVersion.setTypeface(Bold);
			mtvVersionName.setTypeface(Regular);
			try {
				// The text is the app name, a space, then versionName from this package's info; on
				// NameNotFoundException it is only printed and the layout's text stays.
				String versionName = getResources().getString(R.string.app_name)+" "+ getPackageManager().getPackageInfo(getPackageName(),0).versionName;
				mtvVersionName.setText(versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadListView() {
		// A new adapter replaces the old one on each call, so the list is redrawn with the current
		// selection; while the flag is 1, its constructor also starts a fresh background load.
		mViewPropertyAdaptor = new ViewPropertyAdaptor(SettingsScrn.this);
		setListAdapter(mViewPropertyAdaptor);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		// Back always counts as handled, even for a flag value outside 0, 1 and 2, where nothing
		// happens; other keys go to the superclass.
		boolean handled = true;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Clearing the flag tells onPause and onResume that this exit or page change came from
			// the back key.
			FactoryClass.IsHomeFlag = false;
			// From the about page (flag 2), back sets the flag to 0 and rebuilds the settings
			// page; from the settings page (flag 0), the activity finishes.
			if (FactoryClass.mSettingsBackFlag == 0) {
				SettingsScrn.this.finish();
			} else if (FactoryClass.mSettingsBackFlag == 1) {
				FactoryClass.ManualMainActivityAccess = 1;
				FactoryClass.mSettingsBackFlag = 0;
				resumeActivity();
			} else if (FactoryClass.mSettingsBackFlag == 2) {
				FactoryClass.mSettingsBackFlag = 0;
				FactoryClass.ManualMainActivityAccess = 1;
				resumeActivity();
			}
		} else {
			handled = super.onKeyDown(keycode, event);
		}
		return handled;
	}

	/**
	 * Only page 0 is handled, and it must run after the settings layout is set, or every
	 * findViewById here returns null.
	 */
	private void initActivity(int Page) {
		if (Page == 0) {
			mtvAboutApp = (TextView) findViewById(R.id.txtAboutApp);
			mmainHeader = (TextView) findViewById(R.id.mainHeader);
			mtxtSigninauto = (TextView) findViewById(R.id.txtSigninauto);
			mlvSignIn = (RelativeLayout) findViewById(R.id.lvSigininAuto);
			mtvAboutApp.setEnabled(true);
			mContext = this;
			btnRememberCredentials = (ToggleButton) findViewById(R.id.btnONOFF);
			btnLogout = (Button) findViewById(R.id.btnLogout);
			mtvLine = (TextView) findViewById(R.id.tvline);
			
			Typeface Bold = UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
			Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			Typeface Light = UIControls.getTypeface(mContext,"fonts/ProximusLight.otf");
			mmainHeader.setTypeface(Bold);
			mtvAboutApp.setTypeface(Regular);
			mtxtSigninauto.setTypeface(Light);
	
			btnRememberCredentials.setTypeface(Regular);
			btnLogout.setTypeface(Bold);
			if(mLoginType)
			{
				mtvLine.setVisibility(View.GONE);
				mlvSignIn.setVisibility(View.GONE);
			}
			else
			{
				mtvLine.setVisibility(View.VISIBLE);
				mlvSignIn.setVisibility(View.VISIBLE);
			}
			
			// Shows the current status on opening by setting the toggle and rewriting the stored
			// values; any exception is swallowed, leaving the toggle as laid out.
			try {
				if(!mLoginType)
				loadButtonState();
			} catch (Exception e) {
			}
	
			btnRememberCredentials.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each tap flips the status between 10 and 0, then loadButtonState brings the
					// toggle and the stored values in line with it.
					if (FactoryClass.getLoginStatus() == 10) {
						FactoryClass.puttLoginStatus(0);
					} else {
						FactoryClass.puttLoginStatus(10);
					}
					try {
						if(!mLoginType)
						loadButtonState();
					} catch (Exception e) {
					}
				}
			});
	
			btnLogout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Forcing status 10 and calling loadButtonState blanks the second stored
						// value before the shared instance is dropped.
						FactoryClass.puttLoginStatus(10);
						loadButtonState();
						if (FactoryClass.getInstance() != null) {
							FactoryClass.getInstance().setInstance(null);
						}
						// The logout continues only once the shared instance is gone: it resets
						// flags, sets the alarm screen's refresh flag to 3 and blanks the stored
						// access token, refresh token and login type. It then opens LoginChooser
						// with FLAG_ACTIVITY_CLEAR_TOP and finishes; any exception stops it
						// silently.
						if (FactoryClass.getInstance() == null) {
	
							clearFlags();
							AlarmScrn.mbtnRefreshFlag = 3;
	
							SharedPreferences getAccessToken = getSharedPreferences("ACCESSTOKENFile", 0);
							getAccessToken.edit().putString("", "").commit();
	
							SharedPreferences getRefreshToken = getSharedPreferences("REFRESHTOKENFile", 0);
							getRefreshToken.edit().putString("", "").commit();
	
							SharedPreferences LoginType = getSharedPreferences("LoginTypeString", 0);
							LoginType.edit().putString("", "").commit();
	
							Intent intent = new Intent(mContext, LoginChooser.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							SettingsScrn.this.finish();
						}
					} catch (Exception e) {
					}
				}
			});
	
			mtvAboutApp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Switches this same activity to the about page; back later resets the flag to
					// 0 and rebuilds the settings page.
					FactoryClass.mSettingsBackFlag = 2;
					resumeActivity();
				}
			});
		}
	}

	/**
	 * Resets the navigation flags and the current property, camera, subscription and device
	 * selection, so no earlier choice survives the logout.
	 */
	protected void clearFlags() {
		FactoryClass.mCameraBackFlag = 0;
		FactoryClass.mSettingsBackFlag = 0;
		FactoryClass.mHistoryBackFlag = 0;

		FactoryClass.WhichPropertySelected = "";
		FactoryClass.propertyName = "";
		FactoryClass.cameraName = "";
		FactoryClass.WhichSubscriptionID = 0;
		FactoryClass.WhichDeviceSeq = 0;
		FactoryClass.isPanelOffline = false;
	}

	// Stores the encrypted credentials; the second value is cleared when automatic sign-in is off.
	private void loadButtonState() throws Exception {
		
		// Both branches write the encrypted user name to the first file; they differ only in the
		// toggle's checked state and in whether the second file gets the encrypted getName() value
		// or an encrypted empty string.
		if (FactoryClass.getLoginStatus() != 10) {
			SimpleCrypto crypto = new SimpleCrypto("CRYPTO_SEED_PLACEHOLDER");
			btnRememberCredentials.setChecked(true);
			SharedPreferences MyPrefsFile = getSharedPreferences("MyPrefsFile", 0);
			MyPrefsFile.edit().putString("", crypto.encrypt(FactoryClass.getUserName())).commit();
			SharedPreferences MyPrefsFile1 = getSharedPreferences("MyPrefsFile1", 0);
			MyPrefsFile1.edit().putString("", crypto.encrypt(FactoryClass.getName())).commit();
			
		} else {
			SimpleCrypto crypto = new SimpleCrypto("CRYPTO_SEED_PLACEHOLDER");
			btnRememberCredentials.setChecked(false);
			SharedPreferences MyPrefsFile = getSharedPreferences("MyPrefsFile", 0);
			MyPrefsFile.edit().putString("", crypto.encrypt(FactoryClass.getUserName())).commit();
			SharedPreferences MyPrefsFile1 = getSharedPreferences("MyPrefsFile1", 0);
			MyPrefsFile1.edit().putString("", crypto.encrypt("")).commit();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The display name falls back to Address1 when PropertyName is empty or the literal text
		// "null"; loadListView then rebuilds the adapter so the highlight moves.
		FactoryClass.WhichPropertySelected = propertiesElementsList.get(position).PropertyID;
		if (propertiesElementsList.get(position).PropertyName.compareTo("") != 0 && propertiesElementsList.get(position).PropertyName.compareTo("null") != 0) {
			FactoryClass.propertyName = propertiesElementsList.get(position).PropertyName;
		} else {
			FactoryClass.propertyName = propertiesElementsList.get(position).Address1;
		}
		loadListView();
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Reads the activity's propertiesElementsList, which only the loader thread assigns; rows
	 * appear only while mSettingsBackFlag is 1.
	 */
	public class ViewPropertyAdaptor extends BaseAdapter {
		Context mContextAdapter;
		FactoryClass mFactory;
		ProgressDialog mDialog;

		public ViewPropertyAdaptor(SettingsScrn settings) {
			mContextAdapter = settings;
			mFactory = FactoryClass.getInstance();
			
			// In property mode, a progress dialog is shown and a thread calls getProperties(true);
			// the activity's fields are replaced only by a non-null result, and the handler then
			// dismisses the dialog and refreshes the list.
			if (FactoryClass.mSettingsBackFlag == 1) {
				mDialog = ProgressDialog.show(SettingsScrn.this, "","Loading...");
				
				Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
				// Finds the dialog's message and title views by the platform's own resource ids,
				// so the regular font can be applied to them.
				TextView ProgressDialogText = (TextView)mDialog.findViewById(Resources.getSystem().getIdentifier("message","id", "android"));
				ProgressDialogText.setTypeface(Regular);
				TextView ProgressDialogTitle = (TextView)mDialog.findViewById(Resources.getSystem().getIdentifier("alertTitle","id", "android"));
				ProgressDialogTitle.setTypeface(Regular);
				Thread t = new Thread() {
					public void run() {
						try {
							Properties mtempProperties = mFactory.getProperties(true);

							if (mtempProperties != null) {
								mProperties = mtempProperties;
								propertiesElementsList = mtempProperties.propertiesElementsList;
							}

						} catch (Exception e) {
							// A failure posts 99 for a connectivity toast; 0 is still posted
							// afterwards, so the dialog is dismissed either way.
							mPropertiesHandler.sendEmptyMessage(99);
						}
						mPropertiesHandler.sendEmptyMessage(0);
					}
				};
				t.start();
			}
		}

		@Override
		public int getCount() {
			
			// Returns 0 unless the flag is 1 and a list has been loaded; a failing
			// getProperties(false) call posts the connectivity toast, but the count still comes
			// from propertiesElementsList.
			int count = 0;
			if(FactoryClass.mSettingsBackFlag == 1)
			{
				try {
					mFactory = FactoryClass.getInstance();
					mProperties = mFactory.getProperties(false);
				} catch (Exception e) {
					mPropertiesHandler.sendEmptyMessage(99);
				}
				if (propertiesElementsList != null) {
					return propertiesElementsList.size();
				}
			}
				
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			// Each call inflates a fresh row without reusing convertView; storing the position
			// here lets the listener below capture it.
			GlobalPosition = position;
			try 
			{
				convertView = View.inflate(mContext, R.layout.propertychangeraw, null);
				TextView tvPropertyName = (TextView) convertView.findViewById(R.id.txtPropertyName);
				CheckBox mChkBox = (CheckBox) convertView.findViewById(R.id.chkWeekend);
				RelativeLayout mLayout = (RelativeLayout) convertView.findViewById(R.id.Layout);
				
				mChkBox.setClickable(false);
				
				Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
				tvPropertyName.setTypeface(Regular);
				
				if (propertiesElementsList.get(position).PropertyName.compareTo("") != 0 && propertiesElementsList.get(position).PropertyName.compareTo("null") != 0) {
					tvPropertyName.setText(propertiesElementsList.get(position).PropertyName);
				} else {
					tvPropertyName.setText(propertiesElementsList.get(position).Address1);
				}
	
				// The selected row gets light-blue text, a checked box that cannot be clicked, and
				// a highlighted background; the others get black text on a transparent background.
				if (FactoryClass.WhichPropertySelected.equals(propertiesElementsList.get(position).PropertyID)) {
					tvPropertyName.setTextColor(getResources().getColor(R.drawable.bellightblue));
					mChkBox.setChecked(true);
					mLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.belgacomlistblue));
				} else {
					tvPropertyName.setTextColor(getResources().getColor(R.drawable.black));
					mChkBox.setChecked(false);
					mLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				mLayout.setOnClickListener(new View.OnClickListener() {
					int localPosition = GlobalPosition;
	
					public void onClick(View v) {
	
						// Repeats onListItemClick's selection logic with the captured index,
						// because the row layout's own listener receives the tap.
						FactoryClass.WhichPropertySelected = propertiesElementsList.get(localPosition).PropertyID;
						if (propertiesElementsList.get(localPosition).PropertyName.compareTo("") != 0 && propertiesElementsList.get(localPosition).PropertyName.compareTo("null") != 0) {
							FactoryClass.propertyName = propertiesElementsList.get(localPosition).PropertyName;
						} else {
							FactoryClass.propertyName = propertiesElementsList.get(localPosition).Address1;
						}
	
						loadListView();
					}
				});
	
			} catch (Exception e) {
				// Any failure while building the row shows the connectivity toast and returns the
				// view as far as it got.
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),getBaseContext());
			}
			return convertView;
		}
		
		
		/**
		 * Created without a Looper argument, so it binds to the thread that builds the adapter,
		 * here the main thread, and the loader thread's messages are handled there.
		 */
		Handler mPropertiesHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					
					mDialog.dismiss();
					notifyDataSetChanged();
					break;
					
				case 99:
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),getBaseContext());
					break;

				}
				return false;
			}
		});
	}
}
