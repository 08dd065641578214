/*
 * Shows the incident-view help screen, a menu of eight tappable labels that each load a matching
 * incident layout into the same activity. After each load, initActivity looks up every label again
 * and rewires it. On each rebind, FactoryClass.misSmartPlugVisible decides whether the smart-plug
 * label is shown or removed. Closing follows the shared FactoryClass.IsHomeFlag rule: a resume
 * with the flag clear sets it, a pause or resume with it set finishes the screen, and back clears
 * it before finishing.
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

public class HViewIncidentSrn extends BaseActivity
{
	TextView mtvProperty;
	TextView mtvSmartPlug;
	TextView mtvEvent;
	TextView mtvArmed;
	TextView mtvOff;
	TextView mtvHome;	
	TextView mtvSiren;
	TextView mtvView;
	TextView mtvText;
	Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.h_viewincident);
		// Set before initActivity, which loads the typefaces through it.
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
		// Example: when the screen opens with the flag clear, this resume sets it. Leaving later
		// triggers onPause with the flag set, which finishes the screen, and any resume that finds
		// the flag set also finishes it at once.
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
			// Clearing the flag before finish lets the screen that resumes next keep itself open.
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
	/**
	 * Each of the nine ids must exist in every incident layout, because the results are used with
	 * no null check.
	 */
	private void initActivity()
	{
		mtvProperty=(TextView)findViewById(R.id.tvProperty);
		mtvEvent=(TextView)findViewById(R.id.tvEvent);
		mtvArmed=(TextView)findViewById(R.id.tvArmed);
		mtvHome=(TextView)findViewById(R.id.tvHome);
		mtvOff=(TextView)findViewById(R.id.tvOff);	
		mtvSiren=(TextView)findViewById(R.id.tvSiren);
		mtvView=(TextView)findViewById(R.id.tvViewIncident);
		mtvSmartPlug=(TextView)findViewById(R.id.tvSmartPlug);
		
		mtvText=(TextView)findViewById(R.id.textView1);
		
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");

		
		mtvProperty.setTypeface(Bold);
		mtvEvent.setTypeface(Regular);
		mtvArmed.setTypeface(Regular);		
		mtvHome.setTypeface(Regular);
		mtvOff.setTypeface(Regular);	
		mtvSiren.setTypeface(Regular);
		mtvView.setTypeface(Regular);
		mtvSmartPlug.setTypeface(Regular);
		
		mtvText.setTypeface(Regular);
		
		// Unlike INVISIBLE, GONE also removes the label's space from the layout. The choice is
		// made again on every rebind because each new layout brings a fresh view.
		if(FactoryClass.misSmartPlugVisible)
		{
			mtvSmartPlug.setVisibility(View.VISIBLE);	
		}
		else
		{
			mtvSmartPlug.setVisibility(View.GONE);	
		}
		
		
		mtvProperty.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				// setContentView replaces the view tree, so initActivity must run after it to
				// rebind the fields and listeners to the new views.
				setContentView(R.layout.h_vincident_property);
				initActivity();			
			}
		});
		
		mtvEvent.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_vincident_event);
				initActivity();			
			}
		});
		
		mtvArmed.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_vincident_armed);
				initActivity();			
			}
		});
		
		mtvHome.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_vincident_home);
				initActivity();				
			}
		});
		
		mtvOff.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_vincident_off);
				initActivity();			
			}
		});
		
		
		mtvSiren.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_vincident_siren);
				initActivity();			
			}
		});
		
		
		mtvView.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_vincident_view);
				initActivity();		
			}
		});
		
		mtvSmartPlug.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_vincident_smartplug);
				initActivity();		
			}
		});
		
	}  

}
