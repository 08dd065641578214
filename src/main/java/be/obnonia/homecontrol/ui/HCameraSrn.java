/*
 * Shows a camera help screen that swaps layouts in place: tapping a label loads another camera
 * layout, and initActivity rebinds the labels to it. On each rebind, FactoryClass.mHelpFlag
 * decides whether the progress label is shown and tappable. It also decides whether the record and
 * view taps set a help message as well. Closing follows the FactoryClass.IsHomeFlag rule of the
 * sibling screens: the flag is set on the first resume, any later pause or resume finishes the
 * screen, and back clears the flag first.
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

public class HCameraSrn extends BaseActivity
{
	TextView mtvCamera;
	TextView mtvCameraLst;
	TextView mtvCameraRecord;
	TextView mtvCameraView;	
	TextView mtvViewPrevious;
	TextView mtvHelpText;
	TextView mtvProgress;
	Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.h_camera);
		// Must be set before initActivity, which loads the typefaces through it.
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
			// Cleared before finishing so the screen that resumes next keeps itself open instead
			// of finishing on resume.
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
	 * Runs after every layout change, and each camera layout must hold all seven ids, because a
	 * null from findViewById makes the setTypeface calls throw.
	 */
	private void initActivity()
	{		
		mtvCamera=(TextView)findViewById(R.id.tvCamera);
		mtvCameraLst=(TextView)findViewById(R.id.tvCameraLst);
		mtvCameraRecord=(TextView)findViewById(R.id.tvRecord);
		mtvCameraView=(TextView)findViewById(R.id.tvView);		
		mtvViewPrevious=(TextView)findViewById(R.id.tvViewPrevious);		
		mtvProgress=(TextView)findViewById(R.id.tvProgress);		
		
		mtvHelpText=(TextView)findViewById(R.id.textView1);		
		
		mtvCameraLst.setVisibility(View.INVISIBLE);
		
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		mtvCamera.setTypeface(Bold);
		mtvCameraLst.setTypeface(Regular);
		mtvCameraRecord.setTypeface(Regular);
		mtvCameraView.setTypeface(Regular);
		mtvViewPrevious.setTypeface(Regular);
		mtvProgress.setTypeface(Regular);
		
		mtvHelpText.setTypeface(Regular);
		
		// Only the value 10 takes this branch; any other value hides the progress label and
		// attaches no listener to it.
		if(FactoryClass.mHelpFlag==10)
		{
			mtvCameraLst.setVisibility(View.INVISIBLE);	
			mtvProgress.setVisibility(View.VISIBLE);
			mtvProgress.setOnClickListener(new View.OnClickListener() 
			{
				
				public void onClick(View v) 
				{
					setContentView(R.layout.h_camera_progress);
					initActivity();			
				}
			});
			mtvCameraRecord.setOnClickListener(new View.OnClickListener() 
			{
				
				public void onClick(View v) 
				{
					setContentView(R.layout.h_camera_record);
					initActivity();
					// The text is set after initActivity so it reaches the help view of the newly
					// loaded layout, not the detached view the field held before.
					mtvHelpText.setText(getResources().getString(R.string.HCameraRecording));

				}
			});
			mtvCameraView.setOnClickListener(new View.OnClickListener() 
			{				
				public void onClick(View v) 
				{
					setContentView(R.layout.h_camera_view);
					initActivity();
					// Same order as above: rebind first, then set the message on the new help
					// view.
					mtvHelpText.setText(getResources().getString(R.string.HNotAvailable));
				}
			});
			
		}
		else
		{	
			mtvCameraLst.setVisibility(View.INVISIBLE);	
			mtvProgress.setVisibility(View.INVISIBLE);
			mtvCameraRecord.setOnClickListener(new View.OnClickListener() 
			{				
				public void onClick(View v) 
				{
					setContentView(R.layout.h_camera_record);
					initActivity();
				}
			});
			
			mtvCameraView.setOnClickListener(new View.OnClickListener() 
			{				
				public void onClick(View v) 
				{
					setContentView(R.layout.h_camera_view);
					initActivity();
				}
			});
		}
		
		mtvCamera.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_camera_camera);
				initActivity();
			}
		});
		
		// The camera-list label is made invisible on every rebind above, so taps reach this
		// listener only if something later makes the label visible.
		mtvCameraLst.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_camera_cameralst);
				initActivity();				
			}
		});
		
		mtvViewPrevious.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				setContentView(R.layout.h_camera_viewprevious);
				initActivity();				
			}
		});
		
		
	}  
	
	
}
