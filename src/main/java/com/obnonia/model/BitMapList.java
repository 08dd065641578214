package com.obnonia.model;

import android.graphics.Bitmap;

/**
 * Wraps a single Android Bitmap in a public field, holding the reference passed in.
 */
public class BitMapList{

	public Bitmap bm;
	
	
	public BitMapList(Bitmap bm)
{
this.bm=bm;	


}	
	
	
}
