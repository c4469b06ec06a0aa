/*
 * Collects an ID on a setup screen and stores it before moving on to AcActivation. onCreate fills
 * a format placeholder in both the description and the input hint with the R.string.viber text.
 * The Next button's listener saves a non-empty entry to the default SharedPreferences and then
 * opens AcActivation.
 */
package com.talralix.roamshield.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talralix.testapp.R;

public class AcServiceActivation extends Activity {

	//visual
	private EditText skypeEdit;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_activation);
        
       
        Resources resources = getResources();
        
        TextView enterEmailDescription = (TextView) findViewById(R.id.tvEnterSkypeDesc);
        String sendTo = resources.getString(R.string.viber);
        // The layout text must contain a format placeholder such as %s, which String.format
        // replaces with sendTo.
        enterEmailDescription.setText(String.format(enterEmailDescription.getText().toString(), 
        		sendTo));
		
        EditText skype = (EditText) findViewById(R.id.etServiceActivationSkypeId);
        skype.setHint(String.format(skype.getHint().toString(), 
        		sendTo));
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // skype and skypeEdit point at the same view; the field keeps it for the click listener.
        skypeEdit = (EditText)findViewById(R.id.etServiceActivationSkypeId);
        setNextClickListener();
        
	}
	       
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)  
	    {
	        // Back presses never reach the superclass handler here; returning false reports the
	        // key as not handled by this method.
	        if (keyCode == KeyEvent.KEYCODE_BACK)  
	        {
	            return false;
	        }  
	        return super.onKeyDown(keyCode, event);    
	    }
	    
	private void setNextClickListener() {
		
		Button nextBtn = (Button)findViewById(R.id.btnServiceActivationNext);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			String skype = skypeEdit.getText().toString();
    		// An empty entry does nothing, so the screen stays until something is typed.
    		if(skype != null && !skype.equals("")){

    			SharedPreferences sharedPreferences = 
    					PreferenceManager.getDefaultSharedPreferences(AcServiceActivation.this);
    			SharedPreferences.Editor editor = sharedPreferences.edit();
    			editor.putString(getResources().getString(R.string.skypeId), skype);
    			// commit writes synchronously, so the value is stored before AcActivation starts.
    			editor.commit();
    			
    			startActivity(new Intent(AcServiceActivation.this, AcActivation.class));  
    			// finish removes this screen from the back stack once AcActivation has been
    			// started.
    			finish();
    		}
			}
		});
	}
   
}
