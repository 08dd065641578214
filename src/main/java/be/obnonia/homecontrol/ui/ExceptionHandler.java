package be.obnonia.homecontrol.ui;

import android.content.Context;
import android.content.Intent;

/**
 * This Class start to Login Chooser Activity and then exit the app.
 */


public class ExceptionHandler implements Thread.UncaughtExceptionHandler 
{
    private Thread.UncaughtExceptionHandler defaultUEH;
    Context myContext;
    public ExceptionHandler(Context context)
    {
    	myContext = context; //Context of the Activity Class
    	// Keeps the handler that was installed before this one.
    	defaultUEH = Thread.getDefaultUncaughtExceptionHandler(); //Standard Default Exception Handle
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) 
    {
    	@SuppressWarnings("rawtypes")
		Class  LoginActivityClass = LoginChooser.class; //set login chooser class as starting activity
    	Intent myIntent = new Intent(myContext, LoginActivityClass);
    	// NEW_TASK lets the login chooser be started from a context that is not an Activity.
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	// The login chooser is launched first; the original handler then reports the crash and
    	// ends the process. Should it return, the process ends here with a failure status.
    	myContext.startActivity(myIntent);  //start Activity
		defaultUEH.uncaughtException(t, e);  //call original handler  
    	//kill our app
    	System.exit(1);
    } 
}
