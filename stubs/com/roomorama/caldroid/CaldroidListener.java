// Stand-in for the Caldroid library's CaldroidListener: what CaldroidFragment reports to the app.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

	/** A day cell was clicked. */
	public abstract void onSelectDate(Date date, View view);

	/** A day cell was long-clicked. */
	public void onLongClickDate(Date date, View view) {
	}

	/** The shown month changed; month is 1-12. */
	public void onChangeMonth(int month, int year) {
	}

	/** The calendar's views exist (arrows, month title, day cells). */
	public void onCaldroidViewCreated() {
	}
}
