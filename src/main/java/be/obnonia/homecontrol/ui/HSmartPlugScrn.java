/*
 * Shows a smart-plug help screen: tapping the control label swaps in the button layout and rebinds
 * the label and help text to it, both drawn in the bold face. Closing follows the shared
 * FactoryClass.IsHomeFlag rule. The flag is set on a resume that finds it clear, the screen
 * finishes on a pause or resume while it is set, and back clears it before finishing.
 */
package be.obnonia.homecontrol.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.FactoryClass;

public class HSmartPlugScrn extends BaseActivity
{
	TextView mtvControlBtn;
	TextView mtvText;
	Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.h_smartplug);
		// Assigned before initActivity, which fetches the typefaces through it.
		mContext=this;		
		initActivity();		
	}
	protected void onPause()
	{	
		super.onPause();
		if(FactoryClass.IsHomeFlag)
		{
			this.finish();
		}
		
	}
	protected void onResume()
	{	
		super.onResume();
		if(FactoryClass.IsHomeFlag)
		{
			this.finish();
		}
		else
		{
			FactoryClass.IsHomeFlag=true;	
		}
		
	}
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) 
	{
		boolean bRet = false;
		switch(keycode)
		{
	
		case KeyEvent.KEYCODE_BACK:
			FactoryClass.IsHomeFlag=false;
			this.finish();
			bRet = true;
			break;
			
		default:
			bRet = super.onKeyDown(keycode, event);			
			break;							
		}
		return bRet;
	}  
	private void initActivity()
	{
		mtvControlBtn=(TextView)findViewById(R.id.tvControlbtn);
		mtvText=(TextView)findViewById(R.id.textView1);
		
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		
		mtvControlBtn.setTypeface(Bold);
		mtvText.setTypeface(Bold);				
		
		mtvControlBtn.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				// initActivity must run again because the new layout brings new view objects; that
				// layout must contain tvControlbtn and textView1.
				setContentView(R.layout.h_smartplug_btn);
				initActivity();				
			}
		});
		
	}  

}
