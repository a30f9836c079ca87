/*
 * Handles Firebase Cloud Messaging data messages. An optional acknowledgement step records receipt
 * in Firebase Realtime Database, in analytics and by an HTTP POST. The message is then either
 * shown as a custom notification or parsed as an internal-audit message. The Intent built in
 * doMessageReceived is kept in a field and gains extras there and in showNotification; its target,
 * OpenURLNotification, later marks the notification as opened. The static ID1 serves as both the
 * PendingIntent request code and the notification id.
 */
package com.jallatro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.examfunda.apex.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvovia.JallaTroApp.Analytics;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.jallatro.common.CCommon;
import com.jallatro.common.Consts;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.CUserData;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.utils.CTripleDESEncryption;
import com.utils.CURLReader;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmServiceReceiver extends FirebaseMessagingService {

	/**
	 * Incremented after each posted notification, so ids start at 0 in every process and each
	 * notification gets its own id.
	 */
	private static int ID1 = 0;
	private Intent intent;

	/**
	 * Called when message is received.
	 *
	 * @param message
	 *            The received message with its sender and data bundle.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		String from = message.getFrom();
		Map data = message.getData();
		// Any exception from doMessageReceived is printed, and the rest of that message is
		// dropped.
		try {
			doMessageReceived(from,data);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onDeletedMessages() {
	}

	private void doMessageReceived(String from,Map data){

		// String.valueOf turns a missing entry into the text "null", so only an explicit "true"
		// enables the acknowledgement.
		String acknowledgement = String.valueOf(data.get(this.getString(R.string.str_json_acknowledgement)));
		intent = new Intent(getApplicationContext(), OpenURLNotification.class);
		if (acknowledgement != null
				&& acknowledgement.equalsIgnoreCase("true")) {
			try {
				JSONObject ackData = new JSONObject(data
						.get(this
								.getString(R.string.o_json_acknowledgementData))
						.toString());
				String serverKey = ackData.optString("key");
				intent.putExtra("serverKey", serverKey);
				FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
				String key = UUID.randomUUID().toString();
				// The user key prefers the logged-in user's GUID, then the ANDROID_ID, then a
				// random UUID.
				try {
					String tmpkey = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					if (tmpkey != null) {
						key = tmpkey;
					}
				}catch (Exception ex) {
				}

				CDataSync.staticInitFunction(getApplicationContext());
				CUserData.GetUserDetails(getApplicationContext());
				if(CUser.IsUserLoggedIn()){
					key = CUser.getUserGUID();
				}

				intent.putExtra("userKey",key);
				// Write a message to the database
				DatabaseReference dbRef = mDatabase.getReference()
						.child("notification");
				// Stores "0" under notification/<serverKey>/userAck/<key> to mark receipt;
				// OpenURLNotification later writes "1" at the same path when the notification is
				// opened.
				dbRef.child(serverKey).child("userAck").child(key)
						.setValue(Integer.toString(0));
				if (getApplication() instanceof JallaTroApplication) {
					Analytics analytics = JallaTroApplication
							.getAnalyticsInstance();
					analytics.TrackNotification(serverKey, key, 0);
				}
				JSONObject oacknowledgementData = new JSONObject(data
						.get(this
								.getString(R.string.o_json_acknowledgementData))
						.toString());
				String ackURL = this.getString(R.string.gcm_ack_url);
				System.out.println("ackURL " + ackURL);
				// get throws JSONException when ackPOSTDATA is missing, which skips the POST but
				// not the notification handling below.
				String POSTDATA = oacknowledgementData.get("ackPOSTDATA")
						.toString();
				FormBody.Builder oBuilder = new FormBody.Builder();
				oBuilder.add("ackPOSTDATA", POSTDATA);

				// For a logged-in user, an XML block of user name, GUID, device ID and platform is
				// encrypted with CTripleDESEncryption to Base64 and sent as strData.
				if (CUser.IsUserLoggedIn()) {
					String strData = "<data>";
					strData += "<userid><![CDATA[" + CUser.getUserName()
							+ "]]></userid>";
					strData += "<userguid><![CDATA[" + CUser.getUserGUID()
							+ "]]></userguid>";
					strData += "<accountid><![CDATA[" + CUser.getDeviceID()
							+ "]]></accountid>";
					strData += "<platform><![CDATA["
							+ Consts.PurchaseCategory.Android.value() + "]]></platform>";
					strData += "</data>";
					CTripleDESEncryption oEncryption = new CTripleDESEncryption();
					strData = oEncryption.EncryptToBase64String(strData);

					oBuilder.add("strData", strData);
				}
				CURLReader.ReadFromUrlMessage(ackURL, oBuilder.build());
			} catch (JSONException ex) {
			}
		}

		// A missing type entry makes toString throw a NullPointerException, which
		// onMessageReceived catches.
		String isCustomNotification = data.get(this
				.getString(R.string.str_json_type)).toString();
		if (isCustomNotification.equalsIgnoreCase("true")) {
			try {
				JSONObject oCustomNotification = new JSONObject(data
						.get(this.getString(R.string.o_json_customnotification))
						.toString());
				showNotification(oCustomNotification);
			} catch (JSONException ex) {
			}
		} else {
			try {
				JSONObject ointernalAudit = new JSONObject(data.get(
						this.getString(R.string.o_json_internalAudit))
						.toString());
				doInternalAudi(ointernalAudit);
			} catch (JSONException ex) {

			}
		}
	}


	/**
	 * Only parses and logs messageType; a non-numeric value throws NumberFormatException up to
	 * onMessageReceived.
	 */
	private void doInternalAudi(JSONObject ointernalAudit) throws JSONException {
		int messageType = Integer.parseInt(ointernalAudit
				.getString("messageType"));
		Log.v(Class.class.getName(), "Received messageType " + messageType);
	}

	private void showNotification(JSONObject oCustomNotification) {

		try {
			this.intent.putExtra("activityData", oCustomNotification.getString("activityData"));

		}
		catch (Exception ex)
		{

		}
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code before
		// creating this one.
		PendingIntent opendingIntent = PendingIntent.getActivity(this, ID1,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		JSONArray bL = null;
		try {
			{
				// optString returns an empty string for a missing bL, which fails to parse and
				// leaves bL null.
				bL = new JSONArray(oCustomNotification
						.optString("bL"));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// Only the first link is used for the notification
		if (bL != null && bL.length() > 0) {
			JSONObject jsonObject1 = null;
			try {
				jsonObject1 = new JSONObject(bL.opt(0)
						.toString());
			} catch (JSONException ex) {
				jsonObject1 = null;
			}
			if (jsonObject1 != null) {
				String linkURL = jsonObject1.optString("lk");
				intent.putExtra("linkURL", linkURL);
				// Rebuilt so that the PendingIntent includes the linkURL extra added after the
				// first one was made.
				opendingIntent = PendingIntent.getActivity(this, ID1, intent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			}

		}

		try {
			// title and body are required: getString throws JSONException if either is missing,
			// and then no notification is posted.
			String strTitle = oCustomNotification.getString("title");
			String strBody = oCustomNotification.getString("body");
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "push");
			mBuilder.setAutoCancel(true)
					.setContentTitle(strTitle)
					.setContentText(strBody)
					.setLargeIcon(CCommon.transformCircular(BitmapFactory.decodeResource(getResources(), R.drawable.icon)))
					.setOnlyAlertOnce(true).setContentIntent(opendingIntent)
					.setDefaults(Notification.DEFAULT_ALL);

			if (oCustomNotification.optString("multiLine")
					.equalsIgnoreCase("true")) {
				mBuilder.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(oCustomNotification.getString("bodyLong")));
			}

            String bigImage = oCustomNotification.optString("bigImage");
            mBuilder.setSmallIcon(R.drawable.tflogo);

            // The encodedImage value is opened as an image URL. If it downloads, BigPictureStyle
            // replaces any BigTextStyle set above; on failure the notification keeps its earlier
            // style.
            if ((bigImage != null) && bigImage.equalsIgnoreCase("true")) {
                try {
                    String imageURL = oCustomNotification
                            .getString("encodedImage");
                    Bitmap decodedByte = LoadImageFromWebOperations(imageURL);
                    if (decodedByte != null) {
                        mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(decodedByte)
                                .setSummaryText(strBody)
                                .setBigContentTitle(strTitle));
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }

			Notification oGUINotification = mBuilder.build();
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Android 8.0 and later need the "push" channel that the builder names; creating it
			// again on later messages leaves the existing channel as it is.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				notificationManager.createNotificationChannel(new NotificationChannel("push", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			notificationManager.notify(ID1++, oGUINotification);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Downloads and decodes the image on the calling thread; any failure, such as a bad URL or
	 * undecodable data, returns null.
	 */
	private Bitmap LoadImageFromWebOperations(String url) {
		Bitmap bmp = null;

		try {
			URL imageURL = new URL(url);
			URLConnection oConnection = imageURL.openConnection();
			oConnection.setUseCaches(true);
			oConnection.setDefaultUseCaches(true);
			InputStream is = (InputStream) oConnection.getInputStream();
			try {
				bmp = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception ex) {
		}
		return bmp;
	}
}
