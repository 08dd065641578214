/*
 * Plain holder for nine descriptive strings about the handset: OS version, model, app version,
 * screen size, processor, MAC address, carrier, network and manufacturer. All are set once by the
 * constructor and exposed as public mutable fields, with no parsing or checks.
 */
package com.obnonia.model;

public class DeviceInfo {

	public String OSVersion;
	public String ModelNo;
	public String AppVersion;
	public String ScreenSize;
	public String Processor;
	public String MacAddress;
	public String Carrier;
	public String Network;
	public String Manufacture;

	public DeviceInfo(String OSVersion, String ModelNo, String AppVersion,
			String ScreenSize, String Processor, String MacAddress,
			String Carrier, String Network, String Manufacture) {

		this.OSVersion = OSVersion;
		this.ModelNo = ModelNo;
		this.AppVersion = AppVersion;
		this.ScreenSize = ScreenSize;
		this.Processor = Processor;
		this.MacAddress = MacAddress;
		this.Carrier = Carrier;
		this.Network = Network;
		this.Manufacture = Manufacture;
	}
}
