/*
 * Shows a history help screen whose single tappable label swaps in the video layout, after which
 * initActivity rebinds the views to the new tree. The shared FactoryClass.IsHomeFlag decides when
 * the screen closes. A clear flag is set on resume, a set flag finishes the screen on pause or
 * resume, and back clears it before finishing.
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

public class HHistorySrn extends BaseActivity
{
	TextView mtvHistoryView;
	TextView mtvText;
	
	Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.h_history);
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
			// Clearing the flag first keeps the screen that resumes next from finishing itself.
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
		mtvHistoryView=(TextView)findViewById(R.id.tvHistoryView);
		mtvText=(TextView)findViewById(R.id.textView1);
		
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		
		mtvHistoryView.setTypeface(Regular);
		mtvText.setTypeface(Regular);				
		
		mtvHistoryView.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				// setContentView drops the old views, so initActivity runs again; the video layout
				// must hold tvHistoryView and textView1, or the typeface calls throw.
				setContentView(R.layout.h_history_video);
				initActivity();				
			}
		});
		
		
		
		
		
	}  

}
