// Stand-in for the app's Google Play In-App Billing v3 purchase Activity. Play billing is not
// rebuilt here, so no purchase can go through: the Activity logs the product it was asked for,
// tells the user that the purchase is not available, and finishes with RESULT_CANCELED.
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class CloudBillingV3 extends Activity {
	private static final String TAG = "CloudBillingV3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "purchase requested: id=" + getIntent().getStringExtra("billing_product_id")
				+ " name=" + getIntent().getStringExtra("billing_product_name")
				+ " price=" + getIntent().getStringExtra("billing_product_price"));
		Toast.makeText(this, "In-app purchase is not available", Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
