package com.talralix.roamshield.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talralix.testapp.R;

/**
 * Shows the engine message that EngineListener passes in the "alert" extra. OK closes it.
 */
public class AcAlert extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert);
		
		TextView alert = (TextView) findViewById(R.id.tvAlert);
		alert.setText(getIntent().getStringExtra("alert"));
		
		Button button = (Button) findViewById(R.id.btnAlert);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
