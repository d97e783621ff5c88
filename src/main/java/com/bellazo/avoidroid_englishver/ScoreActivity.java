/*
 * Lists lifetime statistics from the "avoidroid" preferences as colored, blurred lines that slide
 * up from below the screen over ten seconds, with looping score music. Each line shows a stored
 * count and, in parentheses, the count stored under the same key prefixed with "i". setSpText
 * colors a line by matching its key against the difficulty names and sizes the text to the screen.
 */
package com.bellazo.avoidroid_englishver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.MaskFilterSpan;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ScoreActivity extends Activity {
	MediaPlayer bgm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 bgm = MediaPlayer.create(this, R.raw.score);
	     bgm.setLooping(true);
	     bgm.start();
	     WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
	        Display disp = wm.getDefaultDisplay();
	        // Passing true makes the animations in the set share the set's interpolator.
	        AnimationSet set = new AnimationSet(true);
	        // Scroll the score list up from the bottom of the screen
	        TranslateAnimation  translate = new TranslateAnimation(0, 0, disp.getHeight(), 0);
	        // The set holds only this translation; on an 800-pixel screen the column starts 800
	        // pixels below its place and reaches it after 10000 ms.
	        set.addAnimation(translate);
	        set.setDuration(10000);
	        // Keys that are missing read as 0, so a fresh install shows "0(0)" on every line.
	        SharedPreferences sc = getSharedPreferences("avoidroid", MODE_PRIVATE);
	       
	        TextView syutugeki = new TextView(this);
	        // "syutugeki" matches no difficulty name, so setSpText draws this line in white, and
	        // the "avoid" line below likewise.
	        setSpText("syutugeki",syutugeki,"The number of sorties:"+(sc.getInt("syutugeki", 0))+"("+
	        								(sc.getInt("isyutugeki", 0))+")");

	    	TextView avoid = new TextView(this);
	    	setSpText("avoid",avoid,"The number of avoidance:"+(sc.getInt("avoid", 0))+"("+
					(sc.getInt("iavoid", 0))+")");

			TextView VeryEasy = new TextView(this);
			setSpText("Very Easy",VeryEasy,"VeryEasy:"+(sc.getInt("Very Easy", 0))+"("+
					(sc.getInt("iVery Easy", 0))+")");
			
			TextView Easy = new TextView(this);
			setSpText("Easy",Easy,"Easy:"+(sc.getInt("Easy", 0))+"("+
					(sc.getInt("iEasy", 0))+")");
			
			TextView Normal = new TextView(this);
			setSpText("Normal",Normal,"Normal:"+(sc.getInt("Normal", 0))+"("+
					(sc.getInt("iNormal", 0))+")");
			
			TextView Hard = new TextView(this);
			setSpText("Hard",Hard,"Hard:"+(sc.getInt("Hard", 0))+"("+
					(sc.getInt("iHard", 0))+")");
			
			TextView VeryHard = new TextView(this);
			setSpText("Very Hard",VeryHard,"VeryHard:"+(sc.getInt("Very Hard", 0))+"("+
					(sc.getInt("iVery Hard", 0))+")");
			
			TextView Extreme = new TextView(this);
			setSpText("Extreme",Extreme,"Extreme:"+(sc.getInt("Extreme", 0))+"("+
					(sc.getInt("iExtreme", 0))+")");

	        FrameLayout framelayout = new FrameLayout(this);
	        framelayout.addView(new BackgroundView(this, "score"));
	        // The ScrollView wraps the column so the eight lines can still be scrolled when they
	        // do not fit on the screen.
	        ScrollView scr = new ScrollView(this);
	        LinearLayout l = new LinearLayout(this);
	        l.setOrientation(LinearLayout.VERTICAL);
	        scr.addView(l);
	        framelayout.addView(scr);
	        l.addView(syutugeki);
	        l.addView(avoid);
	        l.addView(VeryEasy);
	        l.addView(Easy);
	        l.addView(Normal);
	        l.addView(Hard);
	        l.addView(VeryHard);
	        l.addView(Extreme);
	        LinearLayout line = new LinearLayout(this);
	        line.addView(framelayout, new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.FILL_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT));
	     
	        setContentView(line);
	   	 // Only the inner column is animated; the background view stays in place.
	   	 l.startAnimation(set);
	}
	/**
	 * Blurs and colors one line: the key picks the color and the screen height sets the size. The
	 * display is looked up again on every call.
	 */
	void setSpText(String dif,TextView view,String text)
	{
		 WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
	        Display disp = wm.getDefaultDisplay();
        BlurMaskFilter filter1 = new BlurMaskFilter(3, Blur.OUTER);
        MaskFilterSpan span1 = new MaskFilterSpan(filter1);
        SpannableString spannable1 = new SpannableString(text);
        spannable1.setSpan(span1, 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable1);
		// The six difficulty names map to fixed colors, and any other key, such as a statistic
		// name, falls through to white.
		if(dif.equals("Extreme"))
			 view.setTextColor(Color.YELLOW);
		else if(dif.equals("Very Hard"))
				view.setTextColor(Color.RED);
			 else if(dif.equals("Hard"))
			        view.setTextColor(0xffffa500);
				 else if(dif.equals("Normal"))
				        view.setTextColor(Color.GREEN);
					 else if(dif.equals("Easy"))
					        view.setTextColor(0xff1e90ff);
						 else if(dif.equals("Very Easy"))
						        view.setTextColor(Color.MAGENTA);
		 else view.setTextColor(Color.WHITE);
		// Integer division sets the size, e.g. 900 pixels gives 30.
		view.setTextSize(disp.getHeight()/30);
	}
	@Override
	public void onDestroy(){ 
		 super.onDestroy(); 
		 Intent intent = new Intent(); 
		 setResult(RESULT_OK, intent); 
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
	        bgm.pause();
	 }
}
