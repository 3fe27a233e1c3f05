/*
 * Base screen that turns three drone broadcast actions into callbacks the subclass implements:
 * connected, disconnected, and failsafe with its message extra. The receiver is registered through
 * the app object in onStart and removed in onStop, so callbacks arrive only while the screen is
 * started.
 */
package com.rentavo.moment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rentavo.moment.STDroidPlannerApp;

public abstract class SuperUI extends AppCompatActivity {

	/**
	 * Built once in the static block and shared by all instances; the actions added there must
	 * match the strings compared in onReceive.
	 */
	private static final IntentFilter intentFilter;
	static {
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.simtoo.simtoodrone.STATE_CONNECTED");
		intentFilter.addAction("com.simtoo.simtoodrone.AUTOPILOT_FAILSAFE");
		intentFilter.addAction("com.simtoo.simtoodrone.STATE_DISCONNECTED");
	}

	abstract protected void onFailsafe(String reason);

	abstract protected void onConnected();

	abstract protected void onDisconnected();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onStart() {
		super.onStart();

		STDroidPlannerApp.getApp().addReceiver(stateReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		// Removed before super.onStop so no callback reaches the subclass while it is stopping.
		STDroidPlannerApp.getApp().removeReceiver(stateReceiver);
		super.onStop();
	}

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.simtoo.simtoodrone.STATE_CONNECTED".equals(action)) {
				onConnected();
			} else if ("com.simtoo.simtoodrone.AUTOPILOT_FAILSAFE".equals(action)) {
				// getStringExtra yields null when the extra is absent, so onFailsafe
				// implementations can receive null.
				String reason = intent.getStringExtra("com.simtoo.simtoodrone.extra.AUTOPILOT_FAILSAFE_MESSAGE");
				onFailsafe(reason);
			} else if ("com.simtoo.simtoodrone.STATE_DISCONNECTED".equals(action)) {
				onDisconnected();
			}
		}
	};

}
