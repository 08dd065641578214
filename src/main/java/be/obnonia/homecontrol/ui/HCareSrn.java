/*
 * Shows a care help screen with one tappable label, which swaps in the last-event layout and
 * rebinds the views to it. Like the sibling screens, it sets FactoryClass.IsHomeFlag on a resume
 * that finds it clear. It finishes on any pause or resume while the flag is set. Pressing back
 * clears the flag before closing.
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

public class HCareSrn extends BaseActivity
{
	TextView mtvLastEvent;
	TextView mtvText;
	
	Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.h_care);
		// Set before initActivity, which needs it to load the typefaces.
		mContext=this;		
		initActivity();		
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
	
	protected void onPause()
	{	
		super.onPause();
		if(FactoryClass.IsHomeFlag)
		{
			this.finish();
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
		mtvLastEvent=(TextView)findViewById(R.id.tvLastActivity);
		mtvText=(TextView)findViewById(R.id.textView1);
		
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		
		mtvLastEvent.setTypeface(Regular);
		mtvText.setTypeface(Regular);				
		
		mtvLastEvent.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				// The new layout must contain tvLastActivity and textView1, because initActivity
				// looks them up again and uses them without a null check.
				setContentView(R.layout.h_care_lastevent);
				initActivity();				
			}
		});
	}  
}
