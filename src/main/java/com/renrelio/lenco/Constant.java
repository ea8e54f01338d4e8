/*
 * Gathers app-wide constants: integer codes for messages and an activity request, a discovery
 * duration, broadcast action and extra strings, and an enum that ties each notification kind to an
 * Android package name. Nothing here holds logic except the enum's accessors, so the values matter
 * only through code that compares against them.
 */
package com.renrelio.lenco;

public class Constant {
	public static final String DEVICE_NAME = "";
	public static final String DEVICE_NAME_MSG_KEY = "connect_device_name";

	public static final int BLUETOOTH_DISCOVER_TIME = 15;

	/**
	 * These integer codes (2, 3, 4 here, and 5, 6 further down) are all distinct, so code that
	 * tells messages apart by this value keeps working only while no two codes share a number.
	 */
	public static final int MSG_DEVICE_NAME = 4;
	public static final int MSG_READ = 2;
	public static final int REQUEST_ENABLE_BT = 3;

	/**
	 * Each constant carries a package name. NOTIFICATION_INCOMING_CALL and
	 * NOTIFICATION_MISSED_CALL carry the same string, so a lookup by package name alone cannot
	 * tell those two apart and finds whichever is checked first.
	 */
	public enum NOTIFICATION {
		NOTIFICATION_FACEBOOK("com.facebook.katana"), 
		NOTIFICATION_TWITTER("com.twitter.android"), 
		NOTIFICATION_INCOMING_CALL("com.android.phone"), 
		NOTIFICATION_MISSED_CALL("com.android.phone"), 
		NOTIFICATION_WHATSAPP("com.whatsapp"), 
		NOTIFICATION_TEXT_MESSAGE("com.android.mms"), 
		NOTIFICATION_SKAYPE("com.skype.rover"),
		NOTIFICATION_LINE("jp.samurai_interational.LineNow"),
		NOTIFICATION_WECHAT("com.tencent.mm"),
		NOTIFICATION_QQ("com.tencent.mobileqq");
		/**
		 * Not final: enum constants exist once per process, so a call to setPacket_name changes
		 * the name every caller sees for the rest of the process.
		 */
		private String packet_name;

		private NOTIFICATION(String packet_name) {
			this.packet_name = packet_name;
		}

		public String getPacket_name() {
			return packet_name;
		}

		public void setPacket_name(String packet_name) {
			this.packet_name = packet_name;
		}
	}

	/**
	 * These continue the message codes after 2 to 4, keeping all of them distinct.
	 */
	public static final int MESSAGE_FRESH = 5;
	public static final int MESSAGE_DISMISS_DIALOG = 6;
	/**
	 * Action and extra names are matched literally; senders and receivers both use these constants,
	 * whatever package prefix the string carries.
	 */
	public static final String ACTION_LIGHT_FRAGMENT_LEVEL = "com.renrelio.aurazero.fragment.colorlight.LightFragment.LIGHTLEVEL";
	public static final String EXTRA_LIGHT_FRAGMENT_LEVEL = "com.renrelio.aurazero.fragment.colorlight.LightFragment.LIGHTLEVEL.EXTRA";
	public static final String ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR="com.renrelio.aurazero.activity.ColorActivity.LIGHTCOLOR";
	public static final String ACTION_LIGHT_COLORACTIVITY_LIGHTMODE="com.renrelio.aurazero.activity.ColorActivity.LIGHTMODE";
	public static final String EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR="extra.com.renrelio.aurazero.activity.ColorActivity.LIGHTCOLOR";
	public static final String EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTMODE="extra.com.renrelio.aurazero.activity.ColorActivity.LIGHTMODE";

	/**
	 * The activity and its receiver get separate actions, each paired with its own extra key, so a
	 * sender must use the matching pair or the extra is not found.
	 */
	public static final String ACTION_TIMEACTIVITY_DATA_COME="com.renrelio.lenco.activity.TimeActivity.DATACOME";
	public static final String ACTION_TIMEACTIVITY_RECEIVER_DATA_COME="com.renrelio.lenco.activity.TimeActivity.receiver.DATACOME";
	public static final String EXTRA_TIMEACTIVITY_DATA_COME="com.renrelio.lenco.activity.TimeActivity.DATACOME.EXTRA";
	public static final String EXTRA_TIMEACTIVITY_RECEIVER_DATA_COME="com.renrelio.lenco.activity.TimeActivity.receiver.DATACOME.EXTRA";
	
	public static final String ACTION_CONNECT_STATE_CHANGED="com.renrelio.lenco.activity.ACTION_CONNECT_STATE_CHANGED";
	public static final String EXTRA_CONNECT_STATE_CHANGED="com.renrelio.lenco.activity.EXTRA_CONNECT_STATE_CHANGED";
	

	/**
	 * None of these six actions has a matching EXTRA constant in this class.
	 */
	public static final String ACTION_DEVICECONNECTACTIVITY_CONNECT_DEVICE_BREAK="com.renrelio.aurabox.activity.DeviceConnectActivity.connect.device.BREAK";
	public static final String ACTION_DEVICECONNECTACTIVITY_CONNECT_DEVICE_FAIL="com.renrelio.aurabox.activity.DeviceConnectActivity.connect.device.FAIL";
	public static final String ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED="com.renrelio.aurabox.activity.DeviceConnectActivity.DISCOVERY.STARTED";
	public static final String ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED="com.renrelio.aurabox.activity.DeviceConnectActivity.DISCOVERY.FINISHED";
	public static final String ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND="com.renrelio.aurabox.activity.DeviceConnectActivity.new.device.FOUND";
	public static final String ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT="com.renrelio.aurabox.activity.DeviceConnectActivity.new.device.CONNECT";
	

}
