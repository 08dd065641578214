/*
 * Holds one zone's fields as public members with plain setters and a single getter, for
 * PropertyZones to fill; nothing is checked or converted, so every String field stays null until
 * set.
 */
package com.obnonia.model;

/**
 * One smart plug zone of the panel, as PropertyZones reads it.
 */
public class ZoneElement {

	public String PropertyZoneDescription;
	public String PropertyZoneNo;
	public String SensorType;
	public String RoomName;
	public String PowerStatus;
	public String LocalToggleStatus;
	/**
	 * Unlike the other fields this is a boolean, so an unset value reads as false rather than
	 * null.
	 */
	public boolean SmartPlugStatus;

	public void setPropertyZoneDescription(String propertyZoneDescription) {
		PropertyZoneDescription = propertyZoneDescription;
	}

	public String getPropertyZoneNo() {
		return PropertyZoneNo;
	}

	public void setPropertyZoneNo(String propertyZoneNo) {
		PropertyZoneNo = propertyZoneNo;
	}

	public void setSensorType(String sensorType) {
		SensorType = sensorType;
	}

	public void setRoomName(String roomName) {
		RoomName = roomName;
	}

	public void setPowerStatus(String powerStatus) {
		PowerStatus = powerStatus;
	}

	public void setLocalToggleStatus(String localToggleStatus) {
		LocalToggleStatus = localToggleStatus;
	}

	public void setSmartPlugStatus(boolean smartPlugStatus) {
		SmartPlugStatus = smartPlugStatus;
	}
}
