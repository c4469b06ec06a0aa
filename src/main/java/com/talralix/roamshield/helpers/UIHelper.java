/*
 * Shows a short-duration toast with the given text in the given context.
 */
package com.talralix.roamshield.helpers;

import android.content.Context;
import android.widget.Toast;

public class UIHelper
{
	public static void showToast( Context context, String message ) 
	{
		Toast.makeText( context, message, Toast.LENGTH_SHORT ).show();
	}
}
