/*
 * Shows an alarm help screen whose content is swapped in place: each tapped label loads another
 * alarm layout into the same activity, and all labels are then rebound to it. Closing depends on
 * the static FactoryClass.IsHomeFlag, which the sibling screens share. A resume that finds the
 * flag clear sets it, and a pause or resume that finds it set finishes the screen. The back key
 * clears the flag before closing. On every rebind, FactoryClass.misSmartPlugVisible decides
 * whether the smart-plug label is shown or removed.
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

public class HAlarmSrn extends BaseActivity
{
	TextView mtvProperty;
	TextView mtvSmartPlug;
	TextView mtvArmed;
	TextView mtvOff;
	TextView mtvHome;	
	TextView mtvSiren;
	TextView mtvText;
	Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mContext=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		
		
		// Installs a process-wide default handler, used by every thread that has no handler of its
		// own.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.h_alarm);		
		initActivity();	
	}
	protected void onPause()
	{	
		super.onPause();
		// The flag was set by onResume when this screen opened, so any pause after that finishes
		// the screen.
		if(FactoryClass.IsHomeFlag)
		{
			this.finish();
		}
		
	}
	protected void onResume()
	{	
		super.onResume();	
		// A resume that finds the flag already set finishes the screen at once; a resume that
		// finds it clear sets it.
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
			// The flag is cleared before finishing so the screen that resumes next does not close
			// itself.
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
		initObj();
		// setContentView replaces the whole view tree, so each handler calls initActivity again to
		// look up the new views and attach listeners to them; without that, the fields would still
		// point at detached views. Every alarm layout must therefore hold all seven ids, or
		// findViewById returns null and initObj throws.
		mtvSiren.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_alarm_siren);
				initActivity();				
			}
		});
		
		mtvOff.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_alarm_off);
				initActivity();				
			}
		});
		
		mtvHome.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_alarm_home);
				initActivity();				
			}
		});
		
		mtvArmed.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				
				setContentView(R.layout.h_alarm_armed);
				initActivity();				
			}
		});
		
		
		mtvProperty.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_alarm_property);
				initActivity();			
			}
		});
		
		
		mtvSmartPlug.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_alarm_smartplug);
				initActivity();			
			}
		});
		
	}  
	private void initObj()
	{
		mtvProperty=(TextView)findViewById(R.id.tvProperty);
		mtvArmed=(TextView)findViewById(R.id.tvArmed);
		mtvHome=(TextView)findViewById(R.id.tvHome);
		mtvOff=(TextView)findViewById(R.id.tvOff);	
		mtvSiren=(TextView)findViewById(R.id.tvSiren);
		mtvSmartPlug=(TextView)findViewById(R.id.tvSmartPlug);
		mtvText=(TextView)findViewById(R.id.textView1);
		
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");

		
		mtvProperty.setTypeface(Bold);
		mtvArmed.setTypeface(Regular);		
		mtvHome.setTypeface(Regular);
		mtvOff.setTypeface(Regular);	
		mtvSiren.setTypeface(Regular);
		mtvSmartPlug.setTypeface(Regular);
		mtvText.setTypeface(Regular);	
		if(FactoryClass.misSmartPlugVisible)
		{
			mtvSmartPlug.setVisibility(View.VISIBLE);	
		}
		else
		{
			mtvSmartPlug.setVisibility(View.GONE);	
		}
	}
}
