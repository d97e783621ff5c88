/*
 * Builds the title screen: looping menu music plays over an "avoidroidtitle" background, with a
 * difficulty and best-score panel stacked above four buttons at the bottom. Each button carries a
 * string tag that onClick matches to open the game, the settings, the score list or the item
 * switches. The panel text is rebuilt in onResume as well as in onCreate, so a difficulty changed
 * in the settings screen shows on return.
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
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.MaskFilterSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StartActivity  extends Activity implements OnClickListener{
	TextView mode;
	MediaPlayer bgm;
	/**
	 * These request codes are passed to startActivityForResult, and onActivityResult does nothing
	 * with them.
	 */
	private final int SET_CODE    = 1501;
	private final int SCORE_CODE    = 1544;
	private final int ITEM_CODE    = 1111;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 bgm = MediaPlayer.create(this, R.raw.topbgm);
	    bgm.setLooping(true);
	    bgm.start();
	    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
	    Display disp = wm.getDefaultDisplay();
	    // All buttons share this activity as their listener; the tag set on each button, not its
	    // label, decides the action.
	    Button itembutton = new Button(this);
	    itembutton.setOnClickListener(this);
	    itembutton.setText("Item");
	    itembutton.setTag("item");
	    itembutton.setTextColor(Color.GREEN);
	    itembutton.setBackgroundResource(R.drawable.original_button);
		Button startbutton = new Button(this);
		startbutton.setOnClickListener(this);
		startbutton.setText("Start");
		startbutton.setTag("start");
		startbutton.setTextColor(Color.GREEN);
		startbutton.setBackgroundResource(R.drawable.original_button);
	    Button setbutton = new Button(this);
	    setbutton.setOnClickListener(this);
	    setbutton.setText("Setting");
	    setbutton.setTag("set");
	    setbutton.setTextColor(Color.GREEN);
	    setbutton.setBackgroundResource(R.drawable.original_button);
	    Button scbutton = new Button(this);
	    scbutton.setOnClickListener(this);
	    scbutton.setText("Score");
	    scbutton.setTag("score");
	    scbutton.setTextColor(Color.GREEN);
	    scbutton.setBackgroundResource(R.drawable.original_button);
	    mode = new TextView(this);
        // Text size is a fortieth of the screen height, e.g. 800 pixels gives 20.
        mode.setTextSize(disp.getHeight()/40);
        mode.setGravity(Gravity.CENTER);
        mode.setBackgroundResource(R.drawable.original_text);
        setModeText();

        FrameLayout framelayout = new FrameLayout(this);
        framelayout.addView(new BackgroundView(this, "avoidroidtitle"));
        LinearLayout linearlayout = new LinearLayout(this);
        linearlayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        // The panel takes a tenth of the screen height and each button a fifteenth; on a
        // 1200-pixel screen that is 120 and 80 pixels.
        linearlayout.addView(mode,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		disp.getHeight()/10));
        linearlayout.addView(startbutton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		disp.getHeight()/15));
        linearlayout.addView(scbutton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		disp.getHeight()/15));
        linearlayout.addView(itembutton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		disp.getHeight()/15));
        linearlayout.addView(setbutton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		disp.getHeight()/15));
        // An empty 100-pixel view in its own frame goes last in the column, so the buttons sit
        // above the bottom edge.
        TextView dummy = new TextView(this);
    	dummy.setText("");
		dummy.setHeight(100);
		 FrameLayout fl = new FrameLayout(this);
	        fl.addView(dummy);
        linearlayout.addView(fl,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));
        framelayout.addView(linearlayout );
        setContentView(framelayout);
	 }
	 /**
	  * Rebuilds the panel from the saved difficulty and the best scores stored for it, then colors
	  * the panel by difficulty.
	  */
	 void setModeText()
	    {
	        // Before any difficulty is chosen, the panel falls back to "Normal".
	        String dif = PreferenceManager.getDefaultSharedPreferences(
	        		           StartActivity.this).getString("difficulty", "Normal");	       
	        SharedPreferences sc = getSharedPreferences("avoidroid", MODE_PRIVATE);
	        // The difficulty name itself is the key, e.g. "Hard" reads "Hard" and "iHard", the
	        // same keys ScoreActivity lists; missing keys give 0.
	        int score   = sc.getInt(dif, 0);
	        int Itemscore = sc.getInt("i"+dif, 0);
	        BlurMaskFilter filter1 = new BlurMaskFilter(3, Blur.OUTER);
	        MaskFilterSpan span1 = new MaskFilterSpan(filter1);
	        // For example, this builds "Difficulty:Hard\nScore:12(30)", and the blur covers the
	        // whole text.
	        SpannableString spannable1 = new SpannableString("Difficulty:"+dif+"\nScore:"+score+"("+Itemscore+")");
	        spannable1.setSpan(span1, 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mode.setText(spannable1);

	        // A name outside the six leaves the color unchanged.
	        if(dif.equals("Extreme"))
	        mode.setTextColor(Color.YELLOW);
			 else if(dif.equals("Very Hard"))
					mode.setTextColor(Color.RED);
				 else if(dif.equals("Hard"))
				        mode.setTextColor(0xffffa500);
					 else if(dif.equals("Normal"))
					        mode.setTextColor(Color.GREEN);
						 else if(dif.equals("Easy"))
						        mode.setTextColor(0xff1e90ff);
							 else if(dif.equals("Very Easy"))
							        mode.setTextColor(Color.MAGENTA);

	    }

	    public void onDestroy(){ 
			 super.onDestroy(); 
			 bgm.stop();			
			 bgm.release();
		 }
	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Rereading the preferences here refreshes the panel after the settings screen or a
	        // game closes.
	        setModeText();
	        bgm.start();
	 }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        bgm.pause();
	 }

	    @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
		};
	@Override
	public void onClick(View view) {
		// Every button is given a String tag, so the cast holds; a tag that matches no branch does
		// nothing.
		String tag = (String) view.getTag();
		if (tag.equals("start")) {
				// The game is started without a request code, so it returns no result to this
				// activity.
				Intent intent = new Intent(this, GamePlayActivity.class);
				 startActivity(intent);
		} 
		else if (tag.equals("set")) {
				Intent intent = new Intent(this, Setting.class);	
				startActivityForResult(intent, SET_CODE);
				}
		else if (tag.equals("score")) {
			Intent intent = new Intent(this, ScoreActivity.class);	
			startActivityForResult(intent, SCORE_CODE);
			}else if (tag.equals("item")) {
				Intent intent = new Intent(this, ItemSwitch.class);	
				startActivityForResult(intent, ITEM_CODE);
				}
	}
	
}
