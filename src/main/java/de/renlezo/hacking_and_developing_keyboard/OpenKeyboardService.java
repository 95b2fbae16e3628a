package de.renlezo.hacking_and_developing_keyboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;

/**
 * Started service driven by the "command" extra. It shows an ongoing notification, and tapping it
 * sends openKeyboard back to this service.
 */
public class OpenKeyboardService extends Service {
	private static final String PARAM_NAME_SERVICE_COMMAND = "command";
	private static final String SERVICE_COMMAND_VALUE_OPEN_KEYBOARD = "openKeyboard";
	private static final String SERVICE_COMMAND_VALUE_SHOW_NOTIFICATION = "showNotification";
	private static final String SERVICE_COMMAND_VALUE_HIDE_NOTIFICATION = "hideNotification";
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * Static reference, null until setBrightKeyboardService is called. While it is null,
	 * openKeyboard only toggles the soft input.
	 */
	private static BrightKeyboardService service = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which skips all commands and only returns the
		// result.
		int result = START_STICKY;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object serviceCommand = bundle.get(PARAM_NAME_SERVICE_COMMAND);
				if (serviceCommand != null) {
					// The extra is compared as an Object, so non-String or unknown commands are
					// ignored.
					if (SERVICE_COMMAND_VALUE_OPEN_KEYBOARD.equals(serviceCommand)) {
						openKeyboard();
					}else if (SERVICE_COMMAND_VALUE_SHOW_NOTIFICATION.equals(serviceCommand)) {
						showNotification();
					}else if (SERVICE_COMMAND_VALUE_HIDE_NOTIFICATION.equals(serviceCommand)) {
						hideNotification();
						// hideNotification also calls stopSelf, and not-sticky keeps the system
						// from restarting the service.
						result = START_NOT_STICKY;
					}
				}
			}
		}
		// force the system to restart OpenKeyboardService when it gets killed:
		return result;
	}
	
	public void onDestroy() { 
		super.onDestroy(); 
	}
	
	private void hideNotification() {
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Must match the ID used in showNotification, or the notification stays.
		nm.cancel(NOTIFICATION_ID);
		stopSelf();
	}

	public static void startAndShowNotification(Context context) {
		Intent i=new Intent(context, OpenKeyboardService.class);
		i.putExtra(PARAM_NAME_SERVICE_COMMAND, SERVICE_COMMAND_VALUE_SHOW_NOTIFICATION);
		context.startService(i);
	}

	public static void startAndHideNotification(Context context) {
		Intent i=new Intent(context, OpenKeyboardService.class);
		i.putExtra(PARAM_NAME_SERVICE_COMMAND, SERVICE_COMMAND_VALUE_HIDE_NOTIFICATION);
		context.startService(i);
	}

	private void openKeyboard() {
		InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		if(service != null){
			try{
				service.showWindow(true);
				service.updateInputViewShown();
			}catch(Throwable t){
				EasyAndroidLogger.error(t);
			}
		}
	}

	private void showNotification() {
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(this, OpenKeyboardService.class);
		intent.putExtra(PARAM_NAME_SERVICE_COMMAND, SERVICE_COMMAND_VALUE_OPEN_KEYBOARD);
		// Request code 0 with the same intent identifies the same PendingIntent on every call.
		PendingIntent actionIntent = PendingIntent.getService(this, 0, intent, 0);
		// Ongoing, so the user cannot swipe it away. Only hideNotification removes it.
		Notification notification = new Notification.Builder(this).setContentTitle(BrightKeyboardUtil.getAppName()).setSmallIcon(BrightKeyboardUtil.getAppIconResourceID()).setContentIntent(actionIntent).setOngoing(true).getNotification();
		nm.notify(NOTIFICATION_ID, notification);
	}

	public static void setBrightKeyboardService(BrightKeyboardService service) {
		OpenKeyboardService.service  = service;
	}
}
