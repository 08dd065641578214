/*
 * Signs a user in through a web login and then loads their account data before opening the right
 * home screen. On create it reads encrypted client credentials and tokens from preferences. With
 * both tokens stored it goes straight to TokenGet, which fetches the profile and swaps the refresh
 * token for new tokens on a 401; without them it clears WebView state and loads the authorize
 * page, whose redirect code TokenGet exchanges first. A profile status of 200 leads to
 * startLoginProcess and then processLogin on background threads, which report back through the
 * mMessage Handler by message code. Routing depends on static flags in LoginScreen and
 * FactoryClass and on instance fields that both threads and the UI read.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.AvailableServices;
import com.obnonia.model.DeviceInfo;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.Properties;
import com.obnonia.model.SSOUserCredentials;
import com.obnonia.model.UserDetails;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSOLogin extends BaseActivity {
	
	Context mContext;
	FactoryClass mFactory;
	
	TextView mHeader;
	WebView web;
	String webURL;
	
	/**
	 * Created on the main thread in onCreate, so background threads post codes here (0, 1, 3, 19,
	 * 98, 99) and all view and activity changes run on the UI thread.
	 */
	Handler mMessage;
	ProgressBar mProgressBar;
	AvailableServices availableServices;
	
	private DeviceInfo deviceInfo;
		String error_notification="";
		/**
		 * Each PREFS_ constant names a preferences file and the matching PREF_ constant is the key
		 * passed to getString and putString in that file.
		 */
		public static final String PREFS_ACCESSTOKEN = "ACCESSTOKENFile";
		public static final String PREF_ACCESSTOKEN = "";
		public static final String PREFS_REFRESHTOKEN = "REFRESHTOKENFile";
		public static final String PREF_REFRESHTOKEN = "";
		public static final String PREFS_TYPE_LOGINTYE = "LoginTypeString";
		public static final String PREF_TYPE_LOGINTYE = "";
		/**
		 * Static and filled in onCreate from the encrypted "ClientFile" value; sent in the
		 * authorize URL and in both token requests.
		 */
		private static String CLIENT_ID = "";
		/**
		 * Set from the profile's "gid" by TokenGet and passed to the SSO calls in
		 * startLoginProcess, so the profile fetch must succeed first.
		 */
		private static String GID = "";
		private static final String PARTNER_KEY             = "YOUR_PARTNER_KEY";
	    
		private static String CLIENT_SECRET = "";

	    private static String TOKEN_URL = "https://login.provider.example/oauth/token";
	    private static String OAUTH_URL = "https://login.provider.example/oauth/authorize";
	    private static String PROFILE_URL = "https://login.provider.example/tb/html/proxy/udm";
	    /**
	     * Set by the WebViewClient from the redirect's "code" parameter and copied into
	     * TokenGet.Code in onPreExecute.
	     */
	    String authCode;
	    private static String GRANT_TYPE = "authorization_code";
	    String access_token="";
	    String expires_in = "";
	    String refresh_token = "";
	    String token_type = "";
	    /**
	     * type and ssid come from the first entry of the profile's "subscriptions" array, when it
	     * has one.
	     */
	    String type;
	    String ssid;
	    /**
	     * True makes TokenGet exchange authCode for tokens before reading the profile; false skips
	     * to the profile with the stored access token.
	     */
	    Boolean NeedFullExec=false;
	    /**
	     * Filled from the "ReasonPhrase" and "StausCode" fields of each GetAccessToken reply;
	     * onPostExecute decides the next step from the last StausCode it wrote.
	     */
	    String ReasonPhrase="";
	    int StausCode = 0;

	    int mErrorFlag = 0;
		/**
		 * Set once the user presses back; the Handler then skips processLogin and home routing, so
		 * late background results open no screen after this one is left.
		 */
		public boolean isError = false;
		
		 @SuppressLint({ "InlinedApi", "NewApi", "SetJavaScriptEnabled" }) 
			public void onCreate(Bundle savedInstanceState) {
			 // Must run before setContentView, because a window feature cannot be requested once
			 // content has been added.
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			mContext = this;
			setContentView(R.layout.ssologin);
			// processLogin only ever sets these service flags to true, so they are reset here or a
			// previous login's services would steer this login's routing.
			isError = false;
			LoginScreen.mCameraService = false;
			LoginScreen.mSecurityService = false;
			LoginScreen.mCareService = false;
			LoginScreen.mSecuritasFullService = false;
			LoginScreen.mSecuritasPartialService = false;
			FactoryClass.IsHomeFlag = false;
			
			mProgressBar = (ProgressBar) findViewById(R.id.progressbar4);
			web = (WebView) findViewById(R.id.WVwvHistory);
			mHeader = (TextView) findViewById(R.id.txtHeadr);
			
			Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
			mHeader.setTypeface(Bold);
			
			 web.getSettings().setSavePassword(false);
			 web.getSettings().setSaveFormData(false);
			 
			// Get stored tokens if available
					SimpleCrypto crypto = new SimpleCrypto ("YOUR_CRYPTO_KEY");
					// A missing value reads as null and an empty one is left as is; only a
					// non-empty stored value is decrypted. The three blocks below use the same
					// pattern.
					SharedPreferences SettingsAccessToken = getSharedPreferences(PREFS_ACCESSTOKEN, Context.MODE_APPEND);
					access_token = SettingsAccessToken.getString(PREF_ACCESSTOKEN, null);
					if(access_token!=null)
					{
					if(!access_token.equals("")){
						access_token =crypto.decrypt(access_token);
					}
					}
				    SharedPreferences SettingsRefreshToken = getSharedPreferences(PREFS_REFRESHTOKEN, Context.MODE_APPEND);
					refresh_token = SettingsRefreshToken.getString(PREF_REFRESHTOKEN, null);
					if(refresh_token!=null)
					{
					if(!refresh_token.equals("")){
						refresh_token =	crypto.decrypt(refresh_token);
					}
					}
					
					SharedPreferences SettingsClientId = getSharedPreferences("ClientFile", Context.MODE_APPEND);
				    CLIENT_ID = SettingsClientId.getString("", null);
				    if(CLIENT_ID!=null)
				    {
				    if(!CLIENT_ID.equals("")){
				    	CLIENT_ID = crypto.decrypt(CLIENT_ID);
					}
				    }
				    SharedPreferences SettingsSecret = getSharedPreferences("SecretFile", Context.MODE_APPEND);
				    CLIENT_SECRET = SettingsSecret.getString("", null);
				    if(CLIENT_SECRET!=null)
				    {
				    if(!CLIENT_SECRET.equals("")){
				    	CLIENT_SECRET=	crypto.decrypt(CLIENT_SECRET);
					}
				    }
				 
					   // Code 0 starts processLogin, code 1 picks the home screen, and the other
					   // codes just hide the progress bar so the screen stays on the current view.
					   mMessage = new Handler(new Handler.Callback() {
						    
							@Override
						    public boolean handleMessage(Message msg) {
					    		
					    		if(msg.what==0)
					    		{
					    		if(isError==false)
					    		{
					    			processLogin();
					    		}
					    		}
					    		if(msg.what==1)
					    		{
					    			
					    			if(isError==false)
					    			{
					    			mProgressBar.setVisibility(View.INVISIBLE);
					    			AlarmScrn.mbtnRefreshFlag = 0;
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									// Cleared so that onPause and onResume do not finish this
									// screen during the hand-off; finish is called explicitly in
									// each branch below.
									FactoryClass.IsHomeFlag = false;
									
									// Checked in order: security and care lead to HomeScrn,
									// security alone to MonitorHomeScrn, care alone to
									// SeniorHomeScrn, and camera alone to ViewHomeScreen. For
									// subscription types 1 and 3, security is set and care is not,
									// so MonitorHomeScrn opens. With none of these flags set, code
									// 99 only hides the spinner.
									if(LoginScreen.mSecurityService && LoginScreen.mCareService)
									{
										
										intent.setClass(mContext, HomeScrn.class);	
										startActivity(intent);
										finish();
									}
									else if(LoginScreen.mSecurityService)
									{
										
										intent.setClass(mContext, MonitorHomeScrn.class);	
										startActivity(intent);
										finish();
									}
									else if(LoginScreen.mCareService)
									{
										intent.setClass(mContext, SeniorHomeScrn.class);	
										startActivity(intent);
										finish();
									}
									else if(LoginScreen.mCameraService && !LoginScreen.mSecurityService && !LoginScreen.mCareService)
									{
										FactoryClass.mViewHomeScreen = true;
										intent.setClass(mContext, ViewHomeScreen.class);
										startActivity(intent);
										finish();
									}
									else
										mMessage.sendEmptyMessage(99);
					    			}
					    		}
					    		if(msg.what==3)
					    		{
					    			mProgressBar.setVisibility(View.INVISIBLE);
					    		}
					    		
					    		if(msg.what==99)
					    		{
					    			mProgressBar.setVisibility(View.INVISIBLE);
					    		}
					    		
					    		if(msg.what==98)
					    		{
					    			mProgressBar.setVisibility(View.INVISIBLE);
					    		}
					    		if(msg.what==19)
					    		{
					    			mProgressBar.setVisibility(View.INVISIBLE);
					    		}
					    		return false;
					    	
					    	}							   
					   });
					   
				   // Without both client values neither token request can be built, so the alert
				   // below sends the user back to the splash screen.
				   if(CLIENT_ID!=null && CLIENT_SECRET!=null && !CLIENT_ID.equals("") && !CLIENT_SECRET.equals("") )		   
					{
						 // Both stored tokens present: TokenGet fetches the profile with the
						 // stored access token and refreshes it on a 401. Otherwise the user signs
						 // in again through the page.
						 if(access_token!=null && refresh_token!=null && !access_token.equals("") && !refresh_token.equals("") )
						{
								
							NeedFullExec=false;
							new TokenGet().execute();
								
							}
							else
								{
								    
									 //setting webview clear cookie
								 web.clearCache(true);
								 web.clearHistory();
								 web.getSettings().setSaveFormData(false);
								 
								//setting CookieManager clear cookie
								CookieSyncManager.createInstance(this);
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.removeAllCookie();
								  
								// clearView is deprecated from API 18, so newer systems blank the
								// view by loading about:blank.
								if(Build.VERSION.SDK_INT<18) {
										 web.clearView();
								} else {
								   web.loadUrl("about:blank");
								}
								
								// Set before the page loads so the TokenGet started from the
								// redirect exchanges the code.
								NeedFullExec=true;
								   loadWebViewLogin();
		
								}
					}
				   else
				   {
					   // The OK button of this dialog finishes the screen, opens SplashScreen and
					   // clears the stored login type.
					   loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.CannotContactProximus), getResources().getString(R.string.OK));
				   }
				    
			}
		 
		    /**
		     * After the first onResume has set IsHomeFlag, any pause finishes this screen unless
		     * code has cleared the flag first.
		     */
		    @Override
		    protected void onPause() {
				super.onPause();
				if(FactoryClass.IsHomeFlag)
					finish();
			}
		    /**
		     * The first resume after onCreate (flag false) sets the flag. A later resume with the
		     * flag still set finishes the screen.
		     */
		    @Override
		    protected void onResume() {
				super.onResume();
				if(FactoryClass.IsHomeFlag)
					finish();
				else
					FactoryClass.IsHomeFlag = true;
			}
			
		/**
		 * Back is consumed: the first press marks the error state, finishes and opens LoginChooser
		 * with CLEAR_TOP, and later presses do nothing. Other keys go to the superclass.
		 */
		public boolean onKeyDown(int keycode, KeyEvent e) {
			boolean handled = false;
			switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				if(isError==false)
				{
				isError = true;
					
					FactoryClass.IsHomeFlag = false;
					finish();
					Intent homepage = new Intent(SSOLogin.this, LoginChooser.class);
					homepage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(homepage);
				}
				handled = true;
				break;

		
			default:
				handled = super.onKeyDown(keycode, e);
				break;
			}
			return handled;
		}
		
		/**
		 * Builds the authorize request with response_type=code, client_id, URL-encoded scope and
		 * redirect_uri, and the default locale's language (for example "fr"). URLEncoder turns the
		 * space in the scope into "+".
		 */
		@SuppressLint("SetJavaScriptEnabled")
		 private void loadWebViewLogin() {

		       webURL =OAUTH_URL+"?" + "response_type=code&" + "client_id=" + CLIENT_ID + "&scope="+ URLEncoder.encode("UDM UFS_MONITORING")  + "&" + "redirect_uri="+ URLEncoder.encode("https://home.provider.example/callbackmobile.aspx")+"&"+"language="+Locale.getDefault().getLanguage();
		       web.getSettings().setJavaScriptEnabled(true);
		   	    web.getSettings().setLoadWithOverviewMode(true);  
		   	    web.getSettings().setUseWideViewPort(false);
		   	    
		   	  web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
			web.getSettings().setSupportMultipleWindows(true); 
		       web.loadUrl(webURL);
		       // The client is set right after loadUrl; the page loads asynchronously, so its
		       // callbacks still arrive here.
		       web.setWebViewClient(new WebViewClient() {
		         
		         // Belongs to this client instance and makes sure one code is exchanged even if
		         // the redirect page reports finished more than once.
		         boolean authComplete = false;
		         
		         @Override
		                public void onPageStarted(WebView view, String url, Bitmap favicon) {
		                 
		                   mProgressBar.setVisibility(View.VISIBLE);
		                     super.onPageStarted(view, url, favicon);
		                }
		         
		         @Override
		         public void onPageFinished(WebView view, String url) {
		           
		            super.onPageFinished(view, url);
		                 mProgressBar.setVisibility(View.INVISIBLE);
		            Uri uri = Uri.parse(url);
		            // The code is taken only when the URL holds "?code=", matches the redirect
		            // URI's scheme, host, port and path, and no code was taken yet. For example,
		            // the callback page with ?code=abc sets authCode to "abc" and starts TokenGet.
		            if (url.contains("?code=") && isRedirectUri(uri) && authComplete != true) {
		            
		                    authCode = uri.getQueryParameter("code");                
		                    authComplete = true;

		                   //Perform HTTP Post Request to get AccessToken
		         new TokenGet().execute();
		                    
		            }
		            else if(!authComplete && url.contains("https://home.provider.example/callbackmobile.aspx"))
		            {
            			// Any other load of the callback page before a code is taken ends this screen
            			// and returns to the chooser; once the exchange has started, it runs on.
            			finish();

						Intent redirectPage = new Intent(mContext,
								LoginChooser.class);
						redirectPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(redirectPage);
		            }
		         }
		       });
		   } 

		/**
		 * The query is ignored. Scheme and host compare case-insensitively, port exactly (-1 when
		 * neither URL gives one), and path case-sensitively. A host written in capitals still
		 * matches, while an added ":8443" does not.
		 */
		private static boolean isRedirectUri(Uri uri) {
			Uri redirect = Uri.parse("https://home.provider.example/callbackmobile.aspx");
			return redirect.getScheme().equalsIgnoreCase(uri.getScheme())
					&& redirect.getHost().equalsIgnoreCase(uri.getHost())
					&& redirect.getPort() == uri.getPort()
					&& redirect.getPath().equals(uri.getPath());
		}
		/**
		 * Runs on its own thread. Missing SSO credentials or any exception post 99, and user
		 * details that are null or not 200/201 post 98. On success it stores the name and camera
		 * permission, loads properties, sends device info and posts 0 so the Handler runs
		 * processLogin.
		 */
		protected void startLoginProcess() 
		{
			  Thread t = new Thread() 
				{
					  public void run() 
					  {
							  try
							  {
								  mFactory = new FactoryClass(mContext, PARTNER_KEY);
							  SSOUserCredentials tempSSOUserCredentials = mFactory.getSSOUserCredentials(true,GID);
								
								if(tempSSOUserCredentials!=null)
								{
									// Replaces the partner-key factory with the SSO instance for
									// the returned user name; the calls after this one and
									// processLogin use this instance.
									mFactory = FactoryClass.getInstanceSSO(tempSSOUserCredentials.UserName,GID ,PARTNER_KEY, mContext);
									
								UserDetails tempUserDetails = mFactory.getUserDetails(true);
								if(tempUserDetails != null)
								{
								
									if((tempUserDetails.ApiResponseCoe == 200 || tempUserDetails.ApiResponseCoe == 201))
									{
											FactoryClass.firstName = tempUserDetails.FirstName;
									FactoryClass.mIsPermittedToViewCameras = tempUserDetails.IsPermittedToViewCameras;
									Properties mtempProperties = mFactory.getProperties(true);
									deviceInfo = UIControls.getDeviceInfo(mContext);
									mFactory.PutDeviceInfo(true, deviceInfo);
									
									// The first property becomes the selected one. Its name is
									// used unless it is "" or the text "null", in which case
									// Address3 and Address1 are joined with a space, for example
									// "1000" and "Main St" give "1000 Main St".
									if(mtempProperties.propertiesElementsList.size()>0)
									{
										FactoryClass.WhichPropertySelected = mtempProperties.propertiesElementsList.get(0).PropertyID;
										if(mtempProperties.propertiesElementsList.get(0).PropertyName.compareTo("")!=0 && mtempProperties.propertiesElementsList.get(0).PropertyName.compareTo("null")!=0)
											FactoryClass.propertyName = mtempProperties.propertiesElementsList.get(0).PropertyName;
										else
											FactoryClass.propertyName = mtempProperties.propertiesElementsList.get(0).Address3+" "+mtempProperties.propertiesElementsList.get(0).Address1;
										
										FactoryClass.WhichSubscriptionID = 10;
										
									}
									
									mMessage.sendEmptyMessage(0);
									}
									else
									{
										mMessage.sendEmptyMessage(98);										
									}
									
								}	
								else
								{
									mMessage.sendEmptyMessage(98);
								}
								}
								else
								{
									mMessage.sendEmptyMessage(99);
								}
							  }
							  catch(Exception e)
							  {
								  mMessage.sendEmptyMessage(99);
							  }
							}
					};
					t.start();
			  
		}
		/**
		 * Runs on its own thread and depends on mFactory set by startLoginProcess. Any exception,
		 * such as an empty property list on get(0), posts 19. Otherwise it posts 1 even when no
		 * services came back.
		 */
		protected void processLogin() 
		{
			Thread tprocess = new Thread() 
			{
				public void run() 
				{
					Properties tempProperties = null;
					try
					{
						tempProperties = mFactory.getProperties(false);						
						FactoryClass.WhichPropertySelected = tempProperties.propertiesElementsList.get(0).PropertyID;

						availableServices = FactoryClass.getInstance().getAvailableServices(true);
						if(availableServices != null)
						{
							int SubType;
							int SubId;
							// Service IDs are cleared before the loop so IDs from an earlier login
							// do not linger; the boolean flags were reset in onCreate.
							FactoryClass.clearServiceId();
					            	for(int i = 0; i <availableServices.availableServiceElementList.size();i++)
					            	{
					            		SubType = availableServices.availableServiceElementList.get(i).SubscriptionType;
					            		SubId = availableServices.availableServiceElementList.get(i).SubscriptionID;
					            		// Subscription types other than 1, 3, 9, 10 and 11 are
					            		// ignored. If a type appears twice, the later element's ID
					            		// overwrites the earlier one.
					            		if (SubType == 1)//1 for SecurityService
					            		{
					            			LoginScreen.mSecurityService = true;
					            			FactoryClass.SecuritySubID = SubId;
					            		}
					            		else if (SubType == 3)//3 for CameraService
					            		{
					            			LoginScreen.mCameraService = true;
					            			FactoryClass.ViewSubID = SubId;
					            		}
					            		else if (SubType == 9)// 9 for Care service
					            		{

					            			LoginScreen.mCareService = true;
					            			FactoryClass.CareSubID = SubId;
					            		}
					            		else if (SubType == 10)// 10 for securitas full service
					            		{	    
					            			LoginScreen.mSecuritasFullService = true;
					            			FactoryClass.SecuritasFullSubID = SubId;
					            		}
					            		else if (SubType == 11)//11 for securitas partial service
					            		{
					            			LoginScreen.mSecuritasPartialService = true;
					            			FactoryClass.SecuritasPartialSubID = SubId;
					            		}
					            	}
						}
						
						mMessage.sendEmptyMessage(1);
					}
				  	catch(Exception e)
					{
				  		mMessage.sendEmptyMessage(19);
					}
				}
			};
			tprocess.start();
		}
		/**
		 * The later setCancelable(false) overrides the earlier true, so the dialog closes only
		 * through its button.
		 */
		protected void loadAlertMessage(String Title, String Message,
				String action) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(true);
			builder.setTitle(Title);
			builder.setMessage(Message);
			builder.setCancelable(false);
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton(action, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	finish();
		    		Intent homepage = new Intent(mContext, SplashScreen.class);
					homepage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(homepage);
			        dialog.dismiss();	
			        SharedPreferences Settings = getSharedPreferences(PREFS_TYPE_LOGINTYE, Context.MODE_PRIVATE);
			        Settings.edit().putString(PREF_TYPE_LOGINTYE, "").commit();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
			
			// Fonts are set after show() because the dialog's views are looked up only once it is
			// shown; the message and title views are found by their platform id names.
			Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
			Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
			
			TextView textView = (TextView) alert.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			textView.setTypeface(Regular);
			
			TextView title = (TextView) alert.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
	        title.setTypeface(Bold);
	        
	        Button Yes = (Button) alert.findViewById(android.R.id.button1);
	        Yes.setTypeface(Regular);	
	        
		}
		/**
		 * onPreExecute runs on the UI thread and copies authCode before doInBackground starts.
		 * onPostExecute reads the StausCode field, not the returned object.
		 */
		private class TokenGet extends AsyncTask<String, String, JSONObject> {
		     String Code;

		     @Override
		     protected void onPreExecute() {
		      super.onPreExecute();
		      mProgressBar.setVisibility(View.VISIBLE);
		      Code = authCode;

		     }

		     @Override
		     protected JSONObject doInBackground(String... args) {
		      GetAccessToken tokenClient = new GetAccessToken();

		      JSONObject tokenjson = null;
		      
		      // Code exchange: on status 200 the four token fields are read and both tokens are
		      // stored encrypted. A JSONException is printed and the profile request still runs
		      // with whatever access_token holds.
		      if(NeedFullExec)
		      {
		      tokenjson = tokenClient.gettoken(TOKEN_URL, CLIENT_ID,CLIENT_SECRET, new BasicNameValuePair("grant_type", GRANT_TYPE),
		        new BasicNameValuePair("redirect_uri","https://home.provider.example/callbackmobile.aspx"),new BasicNameValuePair("code", Code));
		        
		      // Getting Values from Http Class and Storing into Jsonobject
		      try {
		       ReasonPhrase = tokenjson.getString("ReasonPhrase");
					StausCode = tokenjson.getInt("StausCode");
		       if(StausCode==200)
		       {
		       access_token = tokenjson.getString("access_token");
		       expires_in = tokenjson.getString("expires_in");
		       refresh_token = tokenjson.getString("refresh_token");
		       token_type = tokenjson.getString("token_type");
		       
		       
		       SimpleCrypto crypto = new SimpleCrypto ("YOUR_CRYPTO_KEY");
		       SharedPreferences Settings=  getSharedPreferences(PREFS_ACCESSTOKEN, Context.MODE_PRIVATE);
		       Settings.edit().putString(PREF_ACCESSTOKEN, crypto.encrypt(access_token)).commit();
		      
		       Settings = getSharedPreferences(PREFS_REFRESHTOKEN, Context.MODE_PRIVATE);
		       Settings.edit().putString(PREF_REFRESHTOKEN, crypto.encrypt(refresh_token)).commit();
		       
		       }
		      } catch (JSONException e) {
		       e.printStackTrace();
		      }
		      }
		      // Runs in both modes; with NeedFullExec false this is the first request and uses the
		      // token read in onCreate.
		      JSONObject profilejson = tokenClient.getProfile(PROFILE_URL,access_token,new BasicNameValuePair("scope","UFS_MONITORING"));
		      try {
			       ReasonPhrase = profilejson.getString("ReasonPhrase");
						StausCode = profilejson.getInt("StausCode");
					     // On 200, GID and the first subscription's type and ssid are kept for the
					     // later login steps.
					     if(StausCode == 200) {
					       
							      GID = profilejson.getString("gid");
								  	JSONArray subscriptions = profilejson.getJSONArray("subscriptions");
						       
								  	if (subscriptions.length() > 0 ) {
								  		JSONObject c = subscriptions.getJSONObject(0);
								  		type = c.getString("type");
								  		ssid = c.getString("ssid");
								  	}
						       
					     }
					      else if(StausCode==401)
						      {

						    	  // On 401 "Unauthorized" the status is reset to 0, the refresh
						    	  // token is exchanged, new tokens are stored, and the profile is
						    	  // fetched once more. If a field is missing, the JSONException
						    	  // leaves StausCode at 0, so onPostExecute falls back to the web
						    	  // login.
						    	  if(ReasonPhrase.equals("Unauthorized"))
						    	  {
						    		  StausCode=0; // reset status code value
						    	  JSONObject refreshjson = tokenClient.getRefreshToken(TOKEN_URL, CLIENT_ID,CLIENT_SECRET, new BasicNameValuePair("grant_type", "refresh_token"),
						  			        new BasicNameValuePair("redirect_uri","https://home.provider.example/callbackmobile.aspx"),new BasicNameValuePair("refresh_token", refresh_token));
						  			        
						  			      try {
						  			       access_token = refreshjson.getString("access_token");
						  			       expires_in = refreshjson.getString("expires_in");
						  			       refresh_token = refreshjson.getString("refresh_token");
						  			       token_type = refreshjson.getString("token_type");
						  			       
						  			       
						  			       SimpleCrypto crypto = new SimpleCrypto ("YOUR_CRYPTO_KEY");
						  			       SharedPreferences Settings=  getSharedPreferences(PREFS_ACCESSTOKEN, Context.MODE_PRIVATE);
						  			       Settings.edit().putString(PREF_ACCESSTOKEN, crypto.encrypt(access_token)).commit();
						  			      
						  			       Settings = getSharedPreferences(PREFS_REFRESHTOKEN, Context.MODE_PRIVATE);
						  			       Settings.edit().putString(PREF_REFRESHTOKEN, crypto.encrypt(refresh_token)).commit();
						  			       
						  			       profilejson = tokenClient.getProfile(PROFILE_URL,access_token,new BasicNameValuePair("scope","UFS_MONITORING"));
						      
						  			 ReasonPhrase = profilejson.getString("ReasonPhrase");
						 			StausCode = profilejson.getInt("StausCode");
						 				
						    	      if(StausCode == 200) {
						     		     GID = profilejson.getString("gid");
						     		  	  JSONArray subscriptions = profilejson.getJSONArray("subscriptions");
						     		  	  if (subscriptions.length() > 0 ) {
							     		  	  JSONObject c = subscriptions.getJSONObject(0);
							     		  	  type = c.getString("type");
							     		  	  ssid = c.getString("ssid");
						     		  	  }
						     	      }
						  	} catch (JSONException e) {
						  	     e.printStackTrace();
						  	    }
						    	  }
						      
						      }
		      }catch (JSONException e) {
		    	     e.printStackTrace();
		    	    }
		      // Holds the code-exchange reply, which is null when NeedFullExec is false.
		      return tokenjson;
		     }

		     @SuppressWarnings("deprecation")
			@Override
		     protected void onPostExecute(JSONObject json) {
		    	 
		    	 // Any final status other than 200 shows the expired-login toast and reloads the
		    	 // login page with a full exchange. A status of 200 starts startLoginProcess with
		    	 // the spinner visible.
		    	 if (StausCode != 200)
		    	 {
		    		 NeedFullExec=true;
		    		 UIControls.showToast(getResources().getString(R.string.Loginexpired),mContext);
		    		 loadWebViewLogin();
		    		 
		    	 }
		    	 else
		    	 {
		     mProgressBar.setVisibility(View.VISIBLE);
		     startLoginProcess();
		    	 }
		     }
		    }

		
}
