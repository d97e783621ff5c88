package com.bellazo.avoidroid_englishver;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class Setting extends PreferenceActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 getListView().setBackgroundResource(R.drawable.avoidroidset);
		 addPreferencesFromResource(R.xml.pref);
	}
	 public void onDestroy(){ 
		 
		 super.onDestroy(); 
		 // Reports RESULT_OK with an empty intent. StartActivity's onActivityResult ignores it.
		 Intent intent = new Intent(); 
		 setResult(RESULT_OK, intent); 
		 }
}
