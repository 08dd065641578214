/*
 * Pairs one camera thumbnail image path with that camera's MAC address.
 */
package com.obnonia.model;

public class ThumbNailElement {
	public ThumbNailElement(String Path,String Mac){
		ThumbnailImagePath=Path;
		CameraMACAddress=Mac;
	}
	public String ThumbnailImagePath;
	public String CameraMACAddress;
}
