package com.talralix.roamshield.activities.interfaces;

import android.app.Activity;
import android.app.ProgressDialog;

import com.talralix.testapp.R;

/**
 * Base of the verification screens. It keeps one progress dialog, so repeated shows reuse it and
 * a single hide closes it.
 */
public abstract class AbstractClosableActivity extends Activity {
	
	private ProgressDialog progressDialog;
	
	/**
	 * Shows the kept dialog, creating it on first use. A dialog already showing is left as it is.
	 */
	public ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.progressDialogMessage));
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		return progressDialog;
	}
	
	/**
	 * Does nothing when no dialog is showing.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
