/*
 * Shows a welcome header built from the R.string.welcomeHeaderMessage format filled with the app
 * name. Its continue button opens AcPhoneVerification only when RoamShield already holds an
 * engine; otherwise it shows a toast and the screen stays.
 */
package com.talralix.roamshield.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talralix.testapp.R;
import com.talralix.testapp.RoamShield;

public class AcWelcome extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        setContentView(R.layout.welcome);
        
        Resources resources = getResources();
        TextView welcomeHeader = (TextView) findViewById(R.id.tvWelcomeHeader);
        welcomeHeader.setText(String.format(resources.getString(R.string.welcomeHeaderMessage), 
        		resources.getString(R.string.app_name)));
        setContinueClickListener();
        
	}

	private void setContinueClickListener() {
		Button button = (Button)findViewById(R.id.btnWelcomeContinue);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Depends on the engine built during the splash screen. Because finish runs only
				// on success, this screen stays open after the toast so the user can tap again.
				if(RoamShield.getEngineWrapper() != null){
					startActivity(new Intent(AcWelcome.this, AcPhoneVerification.class));
					finish();
				}else{
					Toast.makeText(AcWelcome.this, 
							"Engine wasn't initialized. Please make sure that you have internet connection.",
							0).show(); 						
				}
			}
		});
	}
}
