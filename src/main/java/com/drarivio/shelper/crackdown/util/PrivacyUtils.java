/*
 * Helpers for the privacy-protection feature built on content-provider queries and notifications.
 * getEncryptPackages and isProtectedSwitchOn read the encrypted-package list and the master switch
 * from SafeProvider; updateNotifyIds pulls an XML document from the update list through
 * queryFilterXml and parseXmlValues and may overwrite callNotifyId, which shouldNotify compares
 * against. showCallNotification posts a call-style notification under a caller-chosen id, and the
 * cancel helpers remove the three fixed ids that getNotifyIdForPackage hands out.
 */
package com.drarivio.shelper.crackdown.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drarivio.shelper.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("unchecked")
public final class PrivacyUtils {
	private static final String TAG = "OplusUtils";

	public static final Uri SAFE_PROVIDER_URI = Uri.parse("content://com.color.provider.SafeProvider");
	public static final Uri PRIVACY_PROTECT_URI = Uri.parse("content://com.color.provider.SafeProvider/pp_privacy_protect");
	public static final Uri UPDATE_LIST_URI = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
	/**
	 * Starts at 129 and is replaced only by a nonzero value parsed in updateNotifyIds;
	 * shouldNotify reads it for the second package.
	 */
	private static int callNotifyId = 129;

	/**
	 * Collects, in document order, the text of the event after each start tag whose name is in
	 * keys, at any depth. Returns null for null or empty input or when parsing throws, and an
	 * empty list when no tag matches. Example: for <a><x>5</x><y>7</y></a> with keys [x, y] the
	 * result is ["5", "7"].
	 */
	private static ArrayList parseXmlValues(String xmlContent, List keys) {
		if (xmlContent == null || xmlContent.isEmpty()) {
			return null;
		}

		ArrayList<String> targetList = new ArrayList<>();
		boolean success = false;
		StringReader stringReader = null;
		XmlPullParser xmlPullParser = null;
		try {
			stringReader = new StringReader(xmlContent);
			xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(stringReader);
			// nextTag() consumes the root start tag, so a root element whose own name is in keys
			// is never collected.
			xmlPullParser.nextTag();
			while (true) {
				int eventType = xmlPullParser.next();
				// eventType为START_TAG且标签名在keys中时，读取其文本
				if (eventType == XmlPullParser.START_TAG && keys.contains(xmlPullParser.getName())) {
					// Only the single event after the start tag is taken, so for <x>a<b/>c</x> the
					// value is just "a".
					eventType = xmlPullParser.next();
					targetList.add(xmlPullParser.getText());
				}
				// eventType为END_DOCUMENT
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
			success = true;
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} finally {
			try {
				if (xmlPullParser instanceof Closeable) {
					((Closeable) xmlPullParser).close();
				} else {
					if (stringReader != null) {
						stringReader.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// success is set only after the loop completes, so any caught exception yields null rather
		// than a partial list.
		return success ? targetList : null;
	}

	/**
	 * Reads the safe_module_switches XML and takes the two hang-up notification ids from it.
	 * Values come back in document order, not key order, so list.get(0) is whichever of the two
	 * tags appears first. A value of 0 keeps the current callNotifyId; e.g. values ["200", "300"]
	 * set it to 200.
	 */
	public static void updateNotifyIds(Context context) {
		try {
			String xml = queryFilterXml(context, "safe_module_switches");
			ArrayList targetList = new ArrayList();
			targetList.add("encrypt_qq_hangup_notify_id");
			targetList.add("encrypt_mm_hangup_notify_id");
			List list = parseXmlValues(xml, targetList);
			// Exactly two matches are required; a missing or repeated tag leaves callNotifyId
			// unchanged.
			if ((list == null) || (list.isEmpty()) || (list.size() != 2)){
				return;
			}
			// A non-numeric value throws NumberFormatException, caught below, and callNotifyId
			// keeps its previous value.
			int qqId = Integer.parseInt((String) list.get(0));
			if (qqId != 0){
				callNotifyId = qqId;
			}
			Integer.parseInt((String) list.get(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The two listed packages map to 4097 and 129, and every other name, null included, maps to
	 * 1013; these are the ids cancelAllCallNotifications removes. The 129 here is fixed and does
	 * not follow callNotifyId.
	 */
	public static int getNotifyIdForPackage(String name) {
		return TextUtils.equals(name, "com.tencent.mm") ? 4097 :
				(TextUtils.equals(name, "com.tencent.mobileqq") ? 129 : 1013);
	}

	/**
	 * A null package name falls back to this app's own package, so the notification then shows
	 * this app's label.
	 */
	private static String getAppLabelOrPackage(Context context, String packageName) {
		String name = packageName;
		if (name == null) {
			name = context.getPackageName();
		}

		return loadAppLabel(context, name);
	}

	/**
	 * Returns the non-empty pkg_name values of the privacy-protect rows, or an empty list when the
	 * context is null. A query error, including a null cursor failing at moveToNext, is logged,
	 * and any packages already read are still returned.
	 */
	public static List getEncryptPackages(Context context) {
		List<String> list = new ArrayList<>();
		if (context == null) {
			return list;
		}

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(PRIVACY_PROTECT_URI,null, null, null, null);
			while (cursor.moveToNext()) {
				String pkg = cursor.getString(cursor.getColumnIndex("pkg_name"));
				if (!TextUtils.isEmpty(pkg)) {
					list.add(pkg);
				}
			}
		} catch (Exception e) {
			Logger.logError(TAG, "getEncryptPackages error:" + e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {
				}
			}
		}

		Logger.logDebug(TAG, "getEncryptPackages, result:" + list);
		return list;
	}

	/**
	 * Returns the package's label, or an empty string when the package manager does not know the
	 * package.
	 */
	private static String loadAppLabel(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		String applicationName = "";
		try {
			applicationName = (String)pm.getApplicationInfo(packageName, 0).loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return applicationName;
	}

	/**
	 * Returns the xml column of the first update_list row whose filtername equals the quoted name,
	 * or null when there is no row or the query throws; exceptions are dropped without logging.
	 * The version column is read only for the debug log.
	 */
	private static String queryFilterXml(Context context, String filterName) {
		Cursor cursor = null;
		String xml = null;
		String columns[] = new String[] { "version", "xml" };
		try {
			cursor = context.getContentResolver().query(UPDATE_LIST_URI, columns, "filtername=\"" + filterName + "\"", null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int indexOfVersion = cursor.getColumnIndex("version");
				int indexOfXml = cursor.getColumnIndex("xml");
				cursor.moveToNext();
				String version = cursor.getString(indexOfVersion);
				xml = cursor.getString(indexOfXml);
				Logger.logDebug(TAG, "The version is " + version + ", the filterName is: " + filterName);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return xml;
	}

	/**
	 * For the first package any id except 40 qualifies; for the second only callNotifyId or 236;
	 * any other package never does. Example: with the default callNotifyId of 129,
	 * shouldNotify(129, the second package) is true.
	 */
	public static boolean shouldNotify(int encryptnotifyID, String name) {
		boolean flag = false;
		if (TextUtils.equals(name, "com.tencent.mm")) {
			if (encryptnotifyID != 40){
				flag = true;
			}
		}
		else if (TextUtils.equals(name, "com.tencent.mobileqq")) {
			if (encryptnotifyID == callNotifyId || encryptnotifyID == 236)
				flag = true;
		}
		return flag;
	}

	/**
	 * True only when the settings row keyed pp_privacy_protect has value exactly "1"; a missing
	 * row, any other value or a query error gives false.
	 */
	public static boolean isProtectedSwitchOn(Context context) {
		Cursor cursor;
		boolean isOpen = false;
		cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.withAppendedPath(SAFE_PROVIDER_URI, "settings"),new String[]{"value"},
					"key= ?", new String[]{"pp_privacy_protect"}, null);
			if (cursor != null && cursor.moveToFirst()) {
				isOpen = "1".equals(cursor.getString(cursor.getColumnIndex("value")));
			}
		} catch (Exception e) {
			Logger.logError(TAG, "isAppProtectedSwitchOn error:" + e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {
				}
			}
		}

		Logger.logDebug(TAG, "isAppProtectedSwitchOn, state:" + isOpen);
		return isOpen;
	}


	/**
	 * The caller's intent is changed in place, gaining the flag and extras below before it is
	 * wrapped in a PendingIntent that runs when the notification is tapped.
	 */
	public static void showCallNotification(Context context, Intent intent, String packageName, boolean color, int notifyId) {
		Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.privace_voice_call);
		Notification.Builder builder = new Notification.Builder(context).setLargeIcon(bigIcon).
				setSmallIcon(R.drawable.common_ic_launcher_securesafe);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("encrypt_call_notify", false);
		intent.putExtra("gaussian_bitmap_key", System.currentTimeMillis());
		// FLAG_CANCEL_CURRENT with request code 0 cancels any existing matching PendingIntent, so
		// the new extras are the ones delivered.
		PendingIntent gaussianIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setAutoCancel(true);
		String title = context.getString(R.string.privacy_app_call_notification_title,
				getAppLabelOrPackage(context, packageName));
		String tip = context.getString(R.string.privacy_app_call_notification_tip,
				getAppLabelOrPackage(context, packageName));
		builder.setContentTitle(title).setTicker(title).setContentText(tip).setContentIntent(gaussianIntent);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		NotificationManager manager = (NotificationManager) context.getSystemService("notification");
		// Notification channels exist only from Android O; creating a channel whose id already
		// exists does not add a second one, so this can run on every call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String name = context.getString(R.string.privacy_notification_channel_name);
			NotificationChannel channel = new NotificationChannel("privacy_nofitication_channel_id",name, NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
			builder.setChannelId("privacy_nofitication_channel_id");
		}

		// Posting again with an id that is already showing replaces that notification instead of
		// adding another.
		manager.notify(notifyId, builder.build());
		Logger.logDebug(TAG, "showCallNotification, notify, intent:" + intent);
	}

	/**
	 * An exception from one cancel skips the remaining ids and is only logged at debug level.
	 */
	public static void cancelAllCallNotifications(Context context) {
		try {
			cancelCallNotification(context, 4097);
			cancelCallNotification(context, 129);
			cancelCallNotification(context, 1013);
		} catch (Exception e) {
			Logger.logDebug(TAG, "cancelCallNotification e:" + e);
		}
	}

	public static void cancelCallNotification(Context context, int notificationId) {
		Logger.logDebug(TAG, "cancelCallNotification notificationId = " + notificationId);
		NotificationManager manager = (NotificationManager) context.getSystemService("notification");
		manager.cancel(notificationId);
	}

}
