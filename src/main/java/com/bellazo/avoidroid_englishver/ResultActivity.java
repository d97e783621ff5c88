/*
 * Shows the end-of-game score. It reads the avoidance count and a new-record flag from the
 * launching intent and renders them as blurred text over a "result" background, with looping
 * result music. setModeText fills both text views, so it must run after they are created. A touch
 * anywhere closes the screen.
 */
package com.bellazo.avoidroid_englishver;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.MaskFilterSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class ResultActivity extends Activity implements OnTouchListener {
		/**
		 * Both fields keep these defaults when the intent has no extras, so a bare launch shows 0
		 * together with the new-record line.
		 */
		int score=0;
		boolean best=true;
		TextView mode,New;
		MediaPlayer bgm;
		 LinearLayout llayout=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 Bundle bundle = getIntent().getExtras();
		 if(bundle!=null)
		 {
			 // On a non-null bundle, a missing key reads as 0 here and as false for "best".
			 score = bundle.getInt("avoidNum");
			 best = bundle.getBoolean("best");
		 }
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
	        Display disp = wm.getDefaultDisplay();
	        bgm = MediaPlayer.create(this, R.raw.result);
	        bgm.setLooping(true);
	        bgm.start();
	        // The two empty 100-pixel views pad the bottom of the bottom-aligned column, which
	        // lifts the texts off the screen edge.
	        TextView dummy = new TextView(this);
	    	dummy.setText("");
			dummy.setHeight(100);
			TextView dummy2 = new TextView(this);
	    	dummy2.setText("");
			dummy2.setHeight(100);
			 New = new TextView(this);
			New.setText("New record!!");
			// Text size scales with screen height through integer division, e.g. 800 pixels gives
			// 40.
			New.setTextSize(disp.getHeight()/20);
			mode = new TextView(this);
			mode.setTextSize(disp.getHeight()/20);
	        setModeText();

	        FrameLayout framelayout = new FrameLayout(this);
	        framelayout.addView(new BackgroundView(this, "result"));
	        // The listener sits on the root frame, so a touch anywhere on the screen reaches
	        // onTouch.
	        framelayout.setOnTouchListener(this);

	        llayout = new LinearLayout(this);
	        llayout.setOrientation(LinearLayout.VERTICAL);
	        llayout.setGravity(Gravity.BOTTOM);
	        llayout.addView(New,new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT));
			llayout.addView(mode,new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT));
	        llayout.addView(dummy,new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT));
	        llayout.addView(dummy2,new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT));
	        framelayout.addView(llayout);
	        setContentView(framelayout);
	 }
	 /**
	  * Puts the score into mode and the headline into New, both with an outer blur, then colors
	  * the score by the difficulty saved in the default preferences.
	  */
	 void setModeText() {
		  String dif = PreferenceManager.getDefaultSharedPreferences(
	        		           ResultActivity.this).getString("difficulty", "Normal");
	        BlurMaskFilter filter1 = new BlurMaskFilter(3, Blur.OUTER);
	        MaskFilterSpan span1 = new MaskFilterSpan(filter1);
	        // score+"" turns the int into text, e.g. 57 becomes "57"; the OUTER blur draws a glow
	        // outside the glyph shapes.
	        SpannableString spannable1 = new SpannableString(score+"");
	        spannable1.setSpan(span1, 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mode.setText(spannable1);
	        // This replaces the "New record!!" text set in onCreate, and the same span object is
	        // applied to both strings.
	        SpannableString spannable2 = new SpannableString("New record!!!");
	        spannable2.setSpan(span1, 0, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        New.setText(spannable2);
	        if(best){
	        	New.setTextColor(Color.YELLOW);

	        	System.out.println("New Score!!!");
	        }else{
	        	// When the run is not a record, the headline is emptied and made transparent.
	        	New.setText("");
	        	New.setTextColor(Color.TRANSPARENT);
	        	System.out.println("BAD Score!!!");
	        }
	       
			// Unlike ScoreActivity, this chain has no final else, so a name outside the six leaves
			// mode in its default color.
			if(dif.equals("Extreme")){
	        mode.setTextColor(Color.YELLOW);
			}else if(dif.equals("Very Hard")){
				mode.setTextColor(Color.RED);
				}else if(dif.equals("Hard")){
					mode.setTextColor(0xffffa500);
					}else if(dif.equals("Normal")){
						mode.setTextColor(Color.GREEN);
						}else if(dif.equals("Easy")){
							mode.setTextColor(0xff1e90ff);
							}else if(dif.equals("Very Easy")){
					mode.setTextColor(Color.MAGENTA);
					}
			mode.setGravity(Gravity.CENTER);

	    }
	 /**
	  * The player is stopped and released here, so bgm cannot be used again afterwards.
	  */
	 public void onDestroy(){ 
		 super.onDestroy(); 
		 bgm.stop();
		 bgm.release();
		
	 }
	    @Override
	    protected void onResume() {
	        super.onResume();
	        bgm.start();
	 }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        // Pausing keeps the playback position, so onResume resumes the track instead of
	        // restarting it.
	        bgm.pause();
	 }
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		finish();
		return false;
	}
}
