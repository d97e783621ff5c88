/*
 * Runs one stage: picks one of three looping background tracks at random, fills the screen with a
 * StarView built from the display size, and ties the music to the activity lifecycle. The back key
 * stops the view before the activity finishes.
 */
package com.bellazo.avoidroid_englishver;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Random;

public class GamePlayActivity extends Activity {
	StarView st;
	MediaPlayer bgm;
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Random rno = new Random();
		// nextInt(3) yields 0, 1 or 2, so exactly one of the three branches assigns bgm.
		int ran =   rno.nextInt(3);
		if(ran==0)
		 bgm = MediaPlayer.create(this, R.raw.stage1);
		else if(ran==1)
		 bgm = MediaPlayer.create(this, R.raw.stage2);
		else if(ran==2)
		 bgm = MediaPlayer.create(this, R.raw.stage3);
		bgm.setLooping(true);
		bgm.start();
        FrameLayout framelayout = new FrameLayout(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
        Display disp = wm.getDefaultDisplay();
		 // The view gets the display size in pixels, e.g. 480 wide by 800 high.
		 st=new StarView(this, disp.getWidth(), disp.getHeight());
		 framelayout.addView(st);
        setContentView(framelayout);
	 }
	 // The back key stops the game view and leaves the stage
	 public boolean  dispatchKeyEvent(KeyEvent event)
	 {
		 if(event.getAction()==KeyEvent.ACTION_DOWN&& 
				 event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		 {
			 // The view is stopped first and then the activity finishes; returning true consumes
			 // the key so the default back handling does not also run.
			 st.stop();
			 finish(); 
			 return true;}
		
		 return super.dispatchKeyEvent(event);
	 }
	 public void onDestroy(){ 
		 super.onDestroy();
		 bgm.stop();
		 bgm.release();
		
	 }
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // onResume also runs right after onCreate, when the track is already playing; after a
	        // pause it continues from the position onPause kept.
	        bgm.start();
	 }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        bgm.pause();
	 }
}
