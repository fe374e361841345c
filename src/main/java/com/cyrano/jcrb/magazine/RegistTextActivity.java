/*
 * Shows the registration agreement screen by inflating its layout; back navigation keeps the
 * default behaviour.
 */
package com.cyrano.jcrb.magazine;

import android.os.Bundle;

import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.zgzyyb.R;

public class RegistTextActivity extends GlobalActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registtext);
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

}
