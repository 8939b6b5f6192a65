/*
 * A started service that draws a full-width notification view over the screen, including the lock
 * screen, using the title, event id, message, question id and time passed in its start intent. A
 * touch on the swipe area either dismisses it when the finger moved more than 15 pixels or, for a
 * tap, picks a browser activity, schedules it to open the event page, and stops. A repeating timer
 * alternates the event label between the id and a hint. A phone-state listener stops the service
 * when a call rings. The static instance, set in onCreate and cleared in onDestroy, lets
 * GcmIntentService check whether an overlay is running, and onDestroy unregisters the listener,
 * cancels the timer and removes the view.
 */
package com.alnolia.GERMANOS;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomNotifForOldVersions extends Service {
	WindowManager mWindowManager;
	View mView;
	/**
	 * Filled from the start intent; a null intent leaves them unset, so eventid can be null, which
	 * the later eventid checks handle by calling stopSelf.
	 */
	String title, eventid, message, qid, timeString;
	LinearLayout swipeLayout, mainLayout;
	TextView event_right, notifHeader, notifText, textTitle, time;
	ImageView settings;
	TelephonyManager telephonyManager;
	CustomPhoneStateListener phoneStateListener;
	/**
	 * 0 means the label shows the event id and 1 the hint; it is flipped on the UI thread on each
	 * timer tick.
	 */
	int textSwitch = 0;
	/**
	 * Set at ACTION_DOWN and ACTION_UP; difference adds the horizontal and vertical movement into
	 * one signed number.
	 */
	float x1,x2,y1,y2,difference;
	GestureDetector gestureDetector;
	Timer timer;
	
	/**
	 * Builds, fills and adds a new overlay view on each start command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//get data from intent
		if(intent != null) {

			// Each missing extra gets a placeholder, so eventid is "unknown" rather than null
			// whenever an intent arrives.
			if (intent.getStringExtra("title") != null) {
				title = intent.getStringExtra("title");
			} else {
				title = "wrong title";
			}
			if (intent.getStringExtra("eventid") != null) {
				eventid =  intent.getStringExtra("eventid");
			} else {
				eventid = "unknown";
			}
			if (intent.getStringExtra("message") != null) {
				message =  intent.getStringExtra("message");
			} else {
				message = "wrong message";
			}
			if (intent.getStringExtra("qid") != null) {
				qid =  intent.getStringExtra("qid");
			} else {
				qid = "qid";
			}

			if (intent.getStringExtra("time") != null) {
				timeString =  intent.getStringExtra("time");
			} else {
				timeString = " ";
			}
		}

		//inflate custom notification view

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.notification, null);

		swipeLayout = mView.findViewById(R.id.swipeLayout);

		// Returning true on ACTION_DOWN is what makes the view deliver the matching ACTION_UP to
		// this listener.
		swipeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				System.out.println("touched");

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						System.out.println("down");
						x1 = event.getX();
						y1 = event.getY();
						return true;
					case MotionEvent.ACTION_UP:
						System.out.println("up");
						x2 = event.getX();
						y2 = event.getY();
						// For example, down at (100,50) and up at (130,52) gives 32, a dismissing
						// swipe, while up at (105,48) gives 3, a tap. Moves of +20 across and -20
						// down cancel to 0 and count as a tap.
						difference = x2-x1+(y2-y1);

						System.out.println(difference);

						if (Math.abs(difference) > 15) {
							// a swipe dismisses the notification
							stopSelf();
							return true;
						}

						else {

							// With eventid "abc" and qid "7" the link is WebActivity.SITE +
							// "abc#q7".
							final Uri link = Uri.parse(WebActivity.SITE + eventid + "#q" + qid);

							final Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
							// The HTML type narrows the activity query to handlers of web pages;
							// browseIntent below carries only the link.
							linkIntent.setDataAndType(link, "text/html");

							List<ResolveInfo> matches = getApplicationContext().getPackageManager().queryIntentActivities(linkIntent, 0);

							try {
								String browseActivityName = "";
								String packageName = "";
								String chromePackageName = "";
								String chromeActivityName ="";
								int counter = 0;
								boolean chromefound = false;

								// prefer Chrome, otherwise the first matching browser
								for (ResolveInfo info : matches) {
									String activityNameTest = info.activityInfo.name;
									String packageNameTest = info.activityInfo.packageName;
									// The first match is kept as the fallback, and if several
									// names contain "chrome", the last of them wins.
									if (counter == 0) {
										browseActivityName = activityNameTest;
										packageName = packageNameTest;
									}

									String testName = activityNameTest.toLowerCase();
									if (testName.contains("chrome")) {
										chromefound = true;
										chromeActivityName = activityNameTest;
										chromePackageName = packageNameTest;
									}

									counter++;
								}
								final Intent browseIntent = new Intent(Intent.ACTION_VIEW);
								browseIntent.addCategory(Intent.CATEGORY_BROWSABLE);

								if (chromefound) {
									browseIntent.setClassName(chromePackageName, chromeActivityName);
								}
								else {
									browseIntent.setClassName(packageName, browseActivityName);
								}

								browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								browseIntent.setData(link);

								// The Handler uses the looper of the thread running onTouch. The
								// launch happens one second later, so its
								// ActivityNotFoundException must be caught inside the runnable,
								// after the outer try has already finished.
								Handler mHandler = new Handler();
								mHandler.postDelayed(new Runnable() {
									public void run() {
										try {
											startActivity(browseIntent);
										} catch (final ActivityNotFoundException e) {
											System.out.println("no browser activity");
										}
									}
								}, 1000);

							} catch (final ActivityNotFoundException e) {
								// Ignored activity not found
								System.out.println("no browser activity");
							}
						}

						// When the device is locked, a toast asks the user to unlock; the delayed
						// browser launch is still scheduled.
						if (((KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
							Toast toast = Toast.makeText(getBaseContext(), "Unlock the screen to access the event", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						stopSelf();

						return true;
					case MotionEvent.ACTION_CANCEL:
						break;
					default:
				}
				// Moves and other actions go to the view's own touch handling.
				return view.onTouchEvent(event);
			}
		});

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new CustomPhoneStateListener();
		// A ringing call stops the overlay through CustomPhoneStateListener; onDestroy unregisters
		// this listener.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


		// The overlay is kept only with an event id and no active call. stopSelf does not return
		// early, so the rest of the setup still runs and onDestroy later removes the view.
		if (eventid!=null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {


		} else {
			stopSelf();
		}

		textTitle = mView.findViewById(R.id.title);
		// removeNow sets mView to null, so the removeNow call made again from onDestroy finds
		// nothing left to remove.
		textTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeNow();
				stopSelf();

			}
		});

		event_right = mView.findViewById(R.id.event_right);

		if (eventid!=null) {
			// Ids of 10 or more characters are cut to 9 plus "...", so "abcdefghijkl" becomes
			// "abcdefghi..." (12 characters). Because of this, the length check below centres the
			// label exactly when the id was kept whole.
			event_right.setText(eventid.length()<10? eventid : eventid.substring(0, 9) + "...");
		} else {
			stopSelf();
		}

		if (event_right.getText().toString().length()<11){
			event_right.setGravity(Gravity.CENTER);
		} else {
			event_right.setGravity(Gravity.LEFT);
		}

		// alternate between the event id and a hint every 6 seconds
		timer = new Timer("text effect");
		// The task runs on the Timer's own thread, so view changes are posted to the UI thread.
		// The first run at delay 0 flips textSwitch to 1, so the hint shows first, then the full
		// untruncated id 6 seconds later.
		TimerTask updateTextTask = new TimerTask() {
			@Override
			public void run() {
				mView.post(new Runnable() {

					@Override
					public void run() {
						textSwitch = textSwitch == 0 ? 1 : 0;
						if (textSwitch == 0) {
							event_right.setText(eventid);
							event_right.setTextColor(Color.BLACK);
							event_right.setTypeface(null, Typeface.BOLD);
							event_right.setSelected(true);
							event_right.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							event_right.setSingleLine(true);
						} else {
							event_right.setText("tap to open questions");
							event_right.setTextColor(Color.parseColor("#0070BB"));
							event_right.setTypeface(null, Typeface.NORMAL);
							event_right.setEllipsize(null);
							event_right.setSingleLine(false);
						}
						// Only the id, when it has 11 or more characters, is left-aligned; the
						// hint is always centred.
						if (event_right.getText().toString().length()>=11 && textSwitch == 0){
							event_right.setGravity(Gravity.LEFT);
						} else {
							event_right.setGravity(Gravity.CENTER);
						}
					}
				});
			}
		};
		timer.scheduleAtFixedRate(updateTextTask, 0, 6000);

		time = mView.findViewById(R.id.time);
		notifHeader = mView.findViewById(R.id.notifHeader);
		notifText = mView.findViewById(R.id.notifText);


		// For example, "09:05 PM" becomes "  09:05 pm  ". A null intent leaves the time empty.
		if (timeString != null) {
			time.setText("  "+timeString.replace("AM", "am").replace("PM","pm")+"  ");
		}
		notifHeader.setText(title);
		notifText.setText(message);

		settings = mView.findViewById(R.id.dots);
		// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
					Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					if(((KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()){
						Toast toast = Toast.makeText(getBaseContext(), "Unlock the screen to access settings", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					stopSelf();
				}
		});




		// Full-width, content-height system window at offset 0,0. The flags keep and turn the
		// screen on, show the view over the lock screen and dismiss the keyguard.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				0,
				0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.RGBA_8888);
		
	
	mWindowManager.addView(mView, params);

		// START_STICKY lets the system restart the service with a null intent, which is why
		// onStartCommand checks the intent for null.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;
	}
	
	public static CustomNotifForOldVersions instance;
	public static boolean isInstanceCreated() { 
		return instance!= null;
		}
	
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is unregistered before instance is cleared, so a later ringing call does
		// not reach CustomNotifForOldVersions.instance after it is null.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		telephonyManager = null;
		timer.cancel();
		removeNow();
		instance = null;
		gestureDetector = null;
	}
	
	/**
	 * Removes the overlay window and clears mView; a second call does nothing.
	 */
	public void removeNow() {

		if(mView!=null)
		{
			           	
	    WindowManager windowManager = (WindowManager) CustomNotifForOldVersions.this.getSystemService(Service.WINDOW_SERVICE);
	    
	    windowManager.removeView(mView);
	    
	    mView = null;
	    
	    
		}//if
		
	}//removeNow
	
	/**
	 * Stops the service through the static instance when a call starts ringing; onCreate sets
	 * instance before onStartCommand registers this listener.
	 */
	public class CustomPhoneStateListener extends PhoneStateListener {

	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {

	        if (state == TelephonyManager.CALL_STATE_RINGING) {

	        	CustomNotifForOldVersions.instance.stopSelf();

	        }//if call state
	    }//onCallStateChanged
	}//class CustomPhoneStateListener
	
	/**
	 * True when the screen size bucket is XLARGE or above.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public void adjustHeight(String fontSize) {
		 
		fontSize.length();
	}
	
	
	
}
