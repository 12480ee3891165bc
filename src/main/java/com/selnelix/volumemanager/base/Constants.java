/*
 * Holds build-wide switches and shared string keys. The boolean flags are compile-time constants.
 * FREE picks between the free and paid package names, and PACKAGE_NAME, VOLUME_RISE_INTENT and
 * PROFILE_ACTION derive from that choice, so changing it renames the content authority and the
 * intent actions together.
 */
package com.selnelix.volumemanager.base;

import java.util.Date;

public class Constants {
	public static final boolean DEBUG = false;

	/**
	 * Because these are static final primitives, branches on them are fixed when the code is
	 * compiled; classes that use them must be rebuilt after a change.
	 */
	public static final boolean FREE = false;
	public static final boolean SALE = false;
	public static final boolean MARKET_ANDROID = true;
	public static final boolean MARKET_NDOO = false;
	public static final boolean MARKET_GETJAR = false;
	public static final boolean MARKET_VODAFONE = false;
	public static final boolean MARKET_AMAZON = false;

	public static final Date SALE_END_DATE = new Date(111, 6, 30);

	public static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";

	public static final String VERSION_NUMBER = "v2.0a";
	public static final String VERSION_NUMBER_FREE = "v2.0a";
	public static final String EMAIL_ADDRESS = "support@studio.example";
	public static final String FAQ_ADDRESS = "http://www.studio.example/products/volume-manager-faq";
	public static final String MORE_APPS_LINK_ANDROID = "market://search?q=pub:\"Sample Studio\"";
	public static final String MORE_APPS_LINK_SELNELIX = "http://www.studio.example/products";
	public static final String MORE_APPS_LINK_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=com.alarmclock.xtreme.free&showAll=1";
	public static final String UPGRADE_LINK_ANDROID = "market://details?id=com.selnelix.volumemanager.pro";
	public static final String UPGRADE_LINK_SELNELIX = "";
	public static final String UPGRADE_LINK_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=com.selnelix.volumemanager.pro";

	private static final String PACKAGE_NAME_PAID = "com.selnelix.volumemanager.pro";
	private static final String PACKAGE_NAME_FREE = "com.selnelix.volumemanager.free";

	/**
	 * Used as the authority in Profile.Columns.CONTENT_URI and as the prefix of PROFILE_ACTION.
	 */
	public static final String PACKAGE_NAME = FREE? PACKAGE_NAME_FREE : PACKAGE_NAME_PAID;

	public static final String PROFILE_RAW_DATA = "intent.extra.profile_raw";

	private static final String VOLUME_RISE_INTENT_FREE = PACKAGE_NAME_FREE + ".RISE";
	private static final String VOLUME_RISE_INTENT_PRO = PACKAGE_NAME_PAID + ".RISE";
	public static final String VOLUME_RISE_INTENT = FREE ? VOLUME_RISE_INTENT_FREE : VOLUME_RISE_INTENT_PRO;

	public static final String PROFILE_ACTION = PACKAGE_NAME + ".PROFILE_ACTION";
	/**
	 * Key under which a Profile parcel travels in both directions between a caller and
	 * SetSchedule.
	 */
	public static final String PROFILE_INTENT_EXTRA = "extra_profile";

	public static final String EXTRA_DESIRED_VOLUME = "desired_volume";

	// ad events
	public static final String EVENT_AD_CLICK_PRESENT = "AdClickPresent";
	public static final String EVENT_AD_CLICK_LEAVE = "AdClickLeave";
	public static final String EVENT_AD_HOUSE = "AdCoded";
	public static final String EVENT_AD_SHOWN = "AdShown";
	public static final String EVENT_AD_UNAVAILABLE = "AdsUnavailable";
	public static final String EVENT_VOLUME_DIALOG_SHOWN = "Volume dialog shown";
	public static final String EVENT_DONT_SHOW_CHECKED = "Don't show checked";

	// flurry
	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";

	public static final String KEY_24HOUR = "date_time_24hour";
	/**
	 * Time patterns in date-format syntax: h is a 1–12 hour with aa as the AM/PM marker, and kk is
	 * a 1–24 hour.
	 */
	public static final String M12 = "h:mmaa";
	public static final String M24 = "kk:mm";

}
