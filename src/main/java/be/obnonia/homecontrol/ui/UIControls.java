/*
 * Static helpers shared by the screens: asset paths of the fonts, a toast with a custom layout in
 * the regular font, and a builder that gathers OS, app, screen, processor, Wi-Fi, carrier and
 * network-type details into a DeviceInfo. The class keeps no state, and each call loads its
 * typeface afresh from the assets.
 */
package be.obnonia.homecontrol.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import be.obnonia.homecontrol.R;

import com.obnonia.model.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Helpers to show a toast, load the font typefaces and collect device
 * information.
 */
public class UIControls {
	/**
	 * Paths relative to the assets folder, passed to getTypeface.
	 */
	public static final String PROXIMUS_REGULAR = "fonts/ProximusRegular.otf";
	public static final String PROXIMUS_LIGHT = "fonts/ProximusLight.otf";
	public static final String PROXIMUS_ITALIC = "fonts/ProximusItalic.otf";
	public static final String PROXIMUS_BOLD = "fonts/ProximusBold.otf";
	public static final String PROXIMUS_BOLD_ITALIC = "fonts/ProximusBoldItalic.otf";
	public static final String PROXIMUS_LIGHT_ITALIC = "fonts/ProximusLightItalic.otf";


	/**
	 * 
	 * @param toastString
	 *            - message that need to displayed
	 * @param context
	 *            - from which activity
	 */
	public static void showToast(String toastString, Context context) {
		// Custom toast view; only its header TextView is filled in.
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout,null);
		TextView text = (TextView) layout.findViewById(R.id.tvToastHeader);
		Typeface Regular = getTypeface(context, UIControls.PROXIMUS_REGULAR);
		text.setTypeface(Regular);
		text.setText(toastString);// Header
		Toast toast = new Toast(context);
		// Bottom centre, raised 40 pixels from the bottom edge.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	/**
	 * 
	 * @param context
	 * @param typeface
	 * @return - typeface
	 */
	public static Typeface getTypeface(Context context, String typeface) {
		// Loads a new Typeface on every call, with no caching.
		return Typeface.createFromAsset(context.getAssets(), typeface);
	}
	
	/**
	 * 
	 * @param context
	 * @return - Device Info
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		// Stays null when the package lookup or the cpuinfo read fails; other exceptions are not
		// caught here.
		DeviceInfo deviceInfo = null;
		try {
			String OSVersion = System.getProperty("os.version");
			String Model = android.os.Build.MODEL;
			String Manufacturer = android.os.Build.MANUFACTURER;
	
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// Formatted as width then height, for example "1080 * 1920".
			String ScreenSize = (metrics.widthPixels) + " * " + metrics.heightPixels;
			// Default processor label, replaced below by /proc/cpuinfo when that file can be read.
			String Processor = android.os.Build.CPU_ABI;
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			String Macaddress = info.getMacAddress();
	
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = telephonyManager.getNetworkOperatorName();
			String Network = "";
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Precedence: WIFI wins, then a connected WIMAX, then the mobile check below.
			if (network != null && network.isAvailable()
					&& network.isConnectedOrConnecting()) {
				Network = "WIFI";
			}
			// A mobile network on GPRS or EDGE gives 2G, and any other case, including no mobile
			// info, gives 3G; neither overrides WIFI.
			network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (network != null
					&& (network.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || network
							.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)) {
				if (Network.equals("")) {
					Network = "2G";
				}
			} else {
				if (Network.equals("")) {
					Network = "3G";
				} 
			}
			// A connected WiMAX network overrides 2G or 3G with 4G. For example, with Wi-Fi off,
			// EDGE mobile and WiMAX connected, the label goes "" to "2G" to "4G".
			network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (network != null && network.isAvailable()
					&& network.isConnectedOrConnecting()) {
				if (!Network.equals("WIFI")) {
					Network = "4G";
				}  
			}
			
			// Processor name from the first line of /proc/cpuinfo
			if (new File("/proc/cpuinfo").exists()) {
				BufferedReader br = new BufferedReader(new FileReader(new File(
						"/proc/cpuinfo")));
				String aLine = br.readLine();
				if (aLine != null) {
					Processor = aLine;
					// Only the text after the first colon is kept, with its leading space; for
					// example "Processor : X" gives " X".
					String[] parts = Processor.split(":");
					if (parts != null && parts.length > 1) {
						Processor = parts[1];
					}
				}
				if (br != null) {
					br.close();
				}
			}
			deviceInfo = new DeviceInfo(OSVersion, Model,
					versionName,ScreenSize, Processor,Macaddress,carrierName , Network,Manufacturer);
	
		} catch (PackageManager.NameNotFoundException e) {  
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

}
