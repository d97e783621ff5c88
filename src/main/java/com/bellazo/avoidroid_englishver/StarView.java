/*
 * Runs an apple-dodging game on a SurfaceView. When the surface is created, a background thread
 * starts looping: it tests circle overlaps, draws a frame and sleeps about 5 ms, while scroll
 * gestures on the UI thread move the droid. Preferences are read in the constructor and again on
 * every pass, and they choose the difficulty (apple count and fall speed) and which items exist.
 * Item bitmaps and item states are only created under the same flags that later guard their use.
 * The droidmode string switches the loop between normal play, a timed "star" mode in which apple
 * hits do not end the game, and a "burst" sequence that turns apples into rocks, beams them and
 * respawns them. An apple hit outside star mode saves scores, opens ResultActivity and ends the
 * loop.
 */
package com.bellazo.avoidroid_englishver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class StarView extends SurfaceView implements Runnable, SurfaceHolder.Callback,
		GestureDetector.OnGestureListener {

	/**
	 * Serves as the loop's stop signal: run() keeps going while this is non-null, and stop() or a
	 * game-over clears it. Volatile makes the write from another thread visible to the game loop.
	 */
	private volatile Thread thread;
	
	/**
	 * Holds the canvas locked for the current frame. draw() paints into whatever is stored here,
	 * so every draw() call must follow a lockCanvas() that set it.
	 */
	Canvas canvas;

	/**
	 * The apple, droid and backbmp bitmaps are always loaded. The item bitmaps below stay null
	 * when their item is switched off in preferences.
	 */
	private Bitmap apple = null;
	private Bitmap droid = null;
	private Bitmap star = null;
	private Bitmap jb = null;
	private Bitmap RainBall = null;
	private Bitmap Droidburst = null;
	private Bitmap rock = null;
	private Bitmap donuts = null;
	private Bitmap backbmp = null;
	/**
	 * Display size passed to the constructor. It is used for the surface size, text size and spawn
	 * offsets, while most other geometry uses getWidth() and getHeight().
	 */
	int dispy=0;
	int dispx=0;
	/**
	 * The score. It gains 1 for each apple that falls past the bottom edge, 2 for each pass in
	 * which an apple overlaps the droid, and appleNum when a burst finishes.
	 */
	int avoidNum=0;	
	/**
	 * Difficulty name from preferences. The switch chains compare it against six exact strings,
	 * and any other value keeps the defaults (appleNum 5, dspeed 10).
	 */
	String dif="Normal";
	SharedPreferences prefs = null;

	Paint paint = new Paint();
	
	int starNum = 100;
	/**
	 * Only a default: run() replaces it according to the difficulty before ap is allocated.
	 */
	int appleNum = 5;

	/**
	 * Sized from starNum when the field is initialised. Its elements are only filled in run(),
	 * because StarState needs a laid-out view.
	 */
	StarState[] st = new StarState[starNum];
	AppleState[] ap;
	DroidState dr = null;
	StarItemState ist = null;
	JbState jellybeans = null;
	RainBowState rain=null;
	DonutState[] donutst=null;

	/**
	 * Set during a normal pass when an apple overlaps the droid outside star mode. It is checked
	 * after the frame is posted, so the colliding frame is shown before the game ends.
	 */
	boolean hit = false;
	/**
	 * Takes one of three values: "normal", "star" (apple hits are ignored) or "burst" (the
	 * rock-and-beam sequence runs instead of normal play).
	 */
	String droidmode = "normal";
	long starTime = 0;
	/**
	 * Becomes true once star mode has lasted more than 5 whole seconds. draw() then colours the
	 * aura red-orange as a warning.
	 */
	boolean SoonFin=false;
	/**
	 * Cycles through 0 to 99, one step per normal pass. draw() adds it to the star-aura ring
	 * radius, so the rings grow outward and then snap back.
	 */
	int count = 0;
	
	/**
	 * Time the jelly bean shield started. Like the other timers here, it is compared in whole
	 * seconds.
	 */
	long jbstarTime = 0;
	boolean jbdefence = false;
	
	boolean donutsdefence = false;
	long donutsstarTime = 0;
	/**
	 * Orbit angle in degrees for the three donuts, kept between 0 and 359.
	 */
	int rad=0;
	
	boolean drawPlanet = true;
	int planetCount = 0;
	
	boolean first=true;

	Context context;

	/**
	 * Each sound is created once in the constructor and played with start() when its event
	 * happens.
	 */
	MediaPlayer bombgm;
	MediaPlayer getStar;
	MediaPlayer RockOnBgm;
	MediaPlayer charge;
	MediaPlayer beam;
	MediaPlayer apbom;

	/**
	 * Only loads resources and registers the surface callback. All state objects are built later
	 * in run(), because their constructors call getWidth() and getHeight(), which are zero until
	 * layout, and Random.nextInt throws on a zero bound.
	 */
	public StarView(Context context, int x, int y) {
		super(context);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		dif=prefs.getString("difficulty", "Normal");
		this.context = context;

		bombgm = MediaPlayer.create(context, R.raw.bom);
		getStar = MediaPlayer.create(context, R.raw.getstar);
		RockOnBgm = MediaPlayer.create(context, R.raw.rock_on);
		charge = MediaPlayer.create(context, R.raw.charge);
		beam=MediaPlayer.create(context, R.raw.beam);
		apbom=MediaPlayer.create(context, R.raw.bom2);
		
		dispy = y;
		dispx = x;
		gestureDetector = new GestureDetector(context, this);

		// Load the bitmaps; item bitmaps only when the item is enabled
		apple = readBitmap(context, "apple");
		droid = readBitmap(context, "droid");
		// Uses the same preference keys, with the same true defaults, that run() and draw() check
		// before touching each item's bitmap and state.
		if(prefs.getBoolean("item_on_off", true)) {
			if(prefs.getBoolean("star", true)) {
				star = readBitmap(context, "star");
			}
			if(prefs.getBoolean("jb", true)) {
				jb = readBitmap(context, "jb");
			}
			if(prefs.getBoolean("rainbow", true)) {
				RainBall = readBitmap(context, "rainbow");
				rock = readBitmap(context, "rock");
				Droidburst = readBitmap(context, "droidburst");
			}
			if(prefs.getBoolean("donuts", true)) {
				donuts = readBitmap(context, "dnat");
			}
		}

		backbmp = readBitmap(context, "stagebase");

		holder = getHolder();
		holder.addCallback(this);
		// Fixes the surface buffer to the size passed in, which is the dispx/dispy size the score
		// text is laid out against.
		holder.setFixedSize(x, y);
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// A new game thread is started each time the surface is created, and run() rebuilds all
		// game state from scratch.
		thread = new Thread(this);
		thread.start();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		((Activity) context).finish();
		// stop() clears the stop signal and waits for the loop, so no frame draws a recycled bitmap.
		stop();
		getStar.release();
		RockOnBgm.release();
		charge.release();
		beam.release();
		apbom.release();
		if (backbmp != null) {
			backbmp.recycle();
		}
		if (apple != null) {
			apple.recycle();
		}
		if (droid != null) {
			droid.recycle();
		}
		if (star != null) {
			star.recycle();
		}
		if (jb != null) {
			jb.recycle();
		}
		if (RainBall != null) {
			RainBall.recycle();
		}
		if (Droidburst != null) {
			Droidburst.recycle();
		}
		if (rock != null) {
			rock.recycle();
		}
		if (donuts != null) {
			donuts.recycle();
		}
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

	}

	/**
	 * Game loop. Each normal pass runs item and apple collision responses, then draws through
	 * draw(), which also advances positions, then checks for a game-over. Burst passes instead
	 * draw the burst phases with objects frozen. Every pass ends with a 5 ms sleep.
	 */
	@Override
	public void run() {
		// Create the background stars, apples, droid and items
		for (int i = 0; i < starNum; i++) {
			st[i] = new StarState();
		}

		// Apple count per difficulty: Very Easy 4, Easy 5, Normal 6, Hard 7, Very Hard 8, Extreme
		// 10. An unmatched name keeps 5.
		if(dif.equals("Very Easy")) {
			appleNum=4;
		}else if(dif.equals("Easy")) {
			appleNum=5;
		}else if(dif.equals("Normal")) {
			appleNum=6;
		}else if(dif.equals("Hard")) {
			appleNum=7;
		}else if(dif.equals("Very Hard")) {
			appleNum=8;
		}else if(dif.equals("Extreme")) {
			appleNum=10;
		}
		ap = new AppleState[appleNum];

		for (int i = 0; i < appleNum; i++) {
			ap[i] = new AppleState();
		}
		dr = new DroidState();
		// Item states stay null when their flag is off. Every later block rechecks the same key
		// before using ist, jellybeans, rain or donutst.
		if(prefs.getBoolean("item_on_off", true)) {
			if(prefs.getBoolean("star", true)) {
				ist = new StarItemState();
			}
			if(prefs.getBoolean("jb", true)) {
				jellybeans = new JbState();
			}
			if(prefs.getBoolean("rainbow", true)) {
				rain=new RainBowState();
			}
			if(prefs.getBoolean("donuts", true)) {
				donutst=new DonutState[3];
				for(int i=0;i<3;i++) {
					donutst[i]=new DonutState();
				}
			}
		}
		
		// Burst phases in order: burst shows the burst image, apptmp counts apples already turned
		// into rocks, and burst2 runs the beam phase. All of them live only inside run().
		boolean burst = false;
		boolean burst2=false;
		int apptmp=0;
		
		long burstTime = System.currentTimeMillis();
		long burstTime2 = System.currentTimeMillis();

		// Ends after the pass in which thread is set to null, either by stop() or by a game-over.
		while (thread != null) {
			if (!droidmode.equals("burst")) {
				count++;
				count%=100;
				
				if(prefs.getBoolean("item_on_off", true)) {
					if(prefs.getBoolean("star", true)) {
						for(int i=0;i<appleNum;i++) {
	
							// Two circles overlap when the distance between centres is at most the
							// sum of their radii. For example, radii of 27 each and centres 50
							// apart give 50 <= 54, so they overlap. The response only nudges
							// horizontal speeds apart, one unit per pass, so the push builds up
							// for as long as the overlap lasts.
							double dis=Math.sqrt(Math.pow(ist.x-ap[i].x, 2)+Math.pow(ist.y-ap[i].y, 2));
							if(dis<=ist.r+ap[i].r) {
								if(ist.x>ap[i].x) {
									ist.xspeed++;
									ap[i].xspeed--;
								}else {
									ist.xspeed--;
									ap[i].xspeed++;
								}
							}
						}
						
						// When the droid touches the star, star mode starts, the timer restarts,
						// and the star is respawned far above the screen with reset().
						double dis=Math.sqrt(Math.pow(dr.x-ist.x, 2)+Math.pow(dr.y-ist.y, 2));
						if(dis<=dr.r+ist.r) {
							droidmode = "star";
							starTime = System.currentTimeMillis();
							ist.reset();
							getStar.start();
							SoonFin=false;
						}
						int sec=6;
						
						// Elapsed time is truncated to whole seconds. At 5999 ms this gives 5,
						// which is not > 5. From 6000 ms SoonFin turns on, and from 7000 ms (7 >
						// 6) star mode ends, so the mode lasts about 7 seconds.
						if(((int)((System.currentTimeMillis() - starTime)) / 1000) > 5 && droidmode.equals("star")) {
							SoonFin=true;
						}
						if(((int)((System.currentTimeMillis() - starTime)) / 1000) > sec && droidmode.equals("star")) {
							droidmode = "normal";
							SoonFin=false;
						}
					}
					
					if(prefs.getBoolean("jb", true)) {
						for(int i=0;i<appleNum;i++) {
							
							// The jelly bean pushes apples five times harder than it is pushed
							// back.
							double dis=Math.sqrt(Math.pow(jellybeans.x-ap[i].x, 2)+Math.pow(jellybeans.y-ap[i].y, 2));
							if(dis<=jellybeans.r+ap[i].r) {
								if(jellybeans.x>ap[i].x) {
									jellybeans.xspeed++;
									ap[i].xspeed-=5;
								}else {
									jellybeans.xspeed--;
									ap[i].xspeed+=5;
								}
							}
						}
						if(prefs.getBoolean("star", true)) {
							double dis=Math.sqrt(Math.pow(ist.x-jellybeans.x, 2)+Math.pow(ist.y-jellybeans.y, 2));
							if(dis<=ist.r+jellybeans.r) {
								if(jellybeans.x>ist.x) {
									jellybeans.xspeed++;
									ist.xspeed-=5;
								}else {
									jellybeans.xspeed--;
									ist.xspeed+=5;
								}
							}
						}
						
						double dis=Math.sqrt(Math.pow(dr.x-jellybeans.x, 2)+Math.pow(dr.y-jellybeans.y, 2));
						// The !jbdefence test keeps the timer from restarting while the shield is
						// already up.
						if(dis<=dr.r+jellybeans.r&&!jbdefence) {
							jellybeans.defence(dr.x, dr.y, dr.r);
							jbdefence = true;
							jbstarTime = System.currentTimeMillis();
						}
						
						if(jbdefence) {
							// Called on every pass while the shield is active, so the enlarged
							// jelly bean follows the droid as it moves.
							jellybeans.defence(dr.x, dr.y, dr.r);
						}
						
						int sec=5;
						// The shield drops once whole seconds exceed 5, which is at 6000 ms.
						// reset() then restores the normal radius and sends the item back above
						// the screen.
						if(((int)((System.currentTimeMillis() - jbstarTime)) / 1000) > sec && jbdefence) {
							jbdefence = false;
							jellybeans.reset();
						}
					}
					
					if(prefs.getBoolean("rainbow", true)) {
						for(int i=0;i<appleNum;i++) {
	
							double dis=Math.sqrt(Math.pow(rain.x-ap[i].x, 2)+Math.pow(rain.y-ap[i].y, 2));
							if(dis<=rain.r+ap[i].r) {
								if(rain.x>ap[i].x) {
									rain.xspeed++;
									ap[i].xspeed--;
								}else {
									rain.xspeed--;
									ap[i].xspeed++;
								}
							}
						}
						
						if(prefs.getBoolean("star", true)) {
							double dis=Math.sqrt(Math.pow(ist.x-rain.x, 2)+Math.pow(ist.y-rain.y, 2));
							if(dis<=ist.r+rain.r) {
								if(rain.x>ist.x) {
									rain.xspeed++;
									ist.xspeed--;
								}else {
									rain.xspeed--;
									ist.xspeed++;
								}
							}
						}
						
						if(prefs.getBoolean("jb", true)) {
							double dis=Math.sqrt(Math.pow(jellybeans.x-rain.x, 2)+Math.pow(jellybeans.y-rain.y, 2));
							if(dis<=jellybeans.r+rain.r) {
								if(rain.x>jellybeans.x) {
									rain.xspeed+=5;
									jellybeans.xspeed--;
								}else {
									rain.xspeed-=5;
									jellybeans.xspeed++;
								}
							}
						}
						
						double dis=Math.sqrt(Math.pow(dr.x-rain.x, 2)+Math.pow(dr.y-rain.y, 2));
						// Touching the rainbow switches to burst mode. From the next pass, run()
						// takes the burst branch until the sequence finishes.
						if(dis<=dr.r+rain.r) {
							droidmode="burst";
							burst = true;
							burstTime = System.currentTimeMillis();
							charge.start();
							rain.reset();
						}
					}
					
					if(prefs.getBoolean("donuts", true)) {
						for(int i=0;i<appleNum;i++) {
							for(int j=0;j<3;j++) {
								// Each apple is tested against each of the three donuts. While the
								// donuts orbit the droid, an apple touching one gets a 50-unit
								// kick away from the droid's x, and the donut itself is not
								// pushed.
								double dis=Math.sqrt(Math.pow(donutst[j].x-ap[i].x, 2)+Math.pow(donutst[j].y-ap[i].y, 2));
								if(dis<=donutst[j].r+ap[i].r) {
									if(!donutsdefence) {
										if(donutst[j].x>ap[i].x) {
											donutst[j].xspeed++;
											ap[i].xspeed-=1;
										}else {
											donutst[j].xspeed--;
											ap[i].xspeed++;
										}
									}else {
										if(dr.x>ap[i].x) {
											ap[i].xspeed-=50;
										}else {
											ap[i].xspeed+=50;
										}
									}
								}
							}
						}
						
						if(prefs.getBoolean("star", true)) {
							for(int j=0;j<3;j++) {
								double dis=Math.sqrt(Math.pow(ist.x-donutst[j].x, 2)+Math.pow(ist.y-donutst[j].y, 2));
								if(dis<=ist.r+donutst[j].r) {
									if(donutst[j].x>ist.x) {
										donutst[j].xspeed++;
										ist.xspeed--;
									}else {
										donutst[j].xspeed--;
										ist.xspeed++;
									}
								}
							}
						}
						
						if(prefs.getBoolean("jb", true)) {
							for(int j=0;j<3;j++) {
								double dis=Math.sqrt(Math.pow(jellybeans.x-donutst[j].x, 2)+Math.pow(jellybeans.y-donutst[j].y, 2));
								if(dis<=jellybeans.r+donutst[j].r) {
									if(donutst[j].x>jellybeans.x) {
										donutst[j].xspeed+=5;
										jellybeans.xspeed--;
									}else {
										donutst[j].xspeed-=5;
										jellybeans.xspeed++;
									}
								}
							}
						}
						
						if(prefs.getBoolean("rainbow", true)) {
							for(int j=0;j<3;j++) {
								double dis=Math.sqrt(Math.pow(rain.x-donutst[j].x, 2)+Math.pow(rain.y-donutst[j].y, 2));
								if(dis<=rain.r+donutst[j].r) {
									if(donutst[j].x>rain.x) {
										donutst[j].xspeed++;
										rain.xspeed--;
									}else {
										donutst[j].xspeed--;
										rain.xspeed++;
									}
								}
							}
						}
						
						// The three donuts orbit the droid, 120 degrees apart
						rad+=20;
						// The angle advances 20 degrees per pass, so one orbit takes 18 passes.
						rad%=360;
						for(int j=0;j<3;j++) {
							double dis=Math.sqrt(Math.pow(dr.x-donutst[j].x, 2)+Math.pow(dr.y-donutst[j].y, 2));
							// Any one donut touching the droid starts the orbit for all three, and
							// the timer is only set on that first touch.
							if(dis<=dr.r+donutst[j].r&&!donutsdefence) {
								donutsdefence = true;
								donutsstarTime = System.currentTimeMillis();
							}
							
							if(donutsdefence) {
								// Orbit radius is twice the droid radius plus the donut's current
								// radius. With a droid radius of 27 and a donut radius of 36, that
								// is 90. At angle 0 the first donut sits at (dr.x + 90, dr.y), and
								// the others sit at 120 and 240 degrees.
								int r=(dr.r*2+donutst[j].r);
								int x=dr.x+(int)(r*Math.cos(((rad+j*120)*Math.PI)/180));
								int y=dr.y+(int)(r*Math.sin(((rad+j*120)*Math.PI)/180));
								donutst[j].defence(x, y);
							}
						}
						int sec=5;
						System.out.println("darui;"+((int)((System.currentTimeMillis() - donutsstarTime)) / 1000));
						// Same timing as the jelly bean: after about 6 s all three donuts are
						// reset above the screen at their normal size.
						if(((int)((System.currentTimeMillis() - donutsstarTime)) / 1000) > sec && donutsdefence) {
							donutsdefence = false;
							for(int j=0;j<3;j++) {
								donutst[j].reset();
							}
						}
					}
				}
				
				for(int i=0;i<appleNum;i++) {
					double dis=Math.sqrt(Math.pow(dr.x-ap[i].x, 2)+Math.pow(dr.y-ap[i].y, 2));
					// An overlap costs the game unless star mode is on, but in both cases it adds
					// 2 to the score and kicks the apple 20 units away from the droid's x.
					if(dis<=dr.r+ap[i].r) {
						if (!droidmode.equals("star")) {
							hit = true;
						}
						avoidNum+=2;
						// Knock the apple away from the droid
						if(dr.x>ap[i].x) {
							ap[i].xspeed-=20;
						}else {
							ap[i].xspeed+=20;
						}
					}
				}
				// Starting j at i+1 tests each apple pair once, and the two apples get opposite
				// one-unit nudges.
				for(int i=0;i<appleNum-1;i++) {
					for(int j=i+1;j<appleNum;j++) {
						
						double dis=Math.sqrt(Math.pow(ap[i].x-ap[j].x, 2)+Math.pow(ap[i].y-ap[j].y, 2));
						if(dis<=ap[i].r+ap[j].r) {
							if(ap[i].x>ap[j].x) {
								ap[i].xspeed++;
								ap[j].xspeed--;
							}else {
								ap[i].xspeed--;
								ap[j].xspeed++;
							}
						}
					}
				}

				// draw() both renders and moves objects, so collision checks in the next pass see
				// the positions set during this draw.
				canvas = holder.lockCanvas();

				draw();

				holder.unlockCanvasAndPost(canvas);

				if (hit) {
					boolean best = false;
					// With items on, keys carry an "i" prefix: for difficulty "Hard", the best
					// score goes to "iHard" and the totals to "isyutugeki" and "iavoid". With
					// items off, the keys are "Hard", "syutugeki" and "avoid".
					SharedPreferences sc = context.getSharedPreferences("avoidroid",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor e = sc.edit();
					if(prefs.getBoolean("item_on_off", true)) {
						int score = sc.getInt("i"+dif, 0);
						if(sc.getInt("isyutugeki", 0)<Integer.MAX_VALUE) {
							e.putInt("isyutugeki", sc.getInt("isyutugeki", 0)+1);
						}
						if(sc.getInt("iavoid", 0)<Integer.MAX_VALUE) {
							e.putInt("iavoid", sc.getInt("iavoid", 0)+avoidNum);
						}
						// best is true only when this run's score is strictly greater than the
						// stored one, and only then is the stored best overwritten.
						if (score < avoidNum) {
							e.putInt("i"+dif, avoidNum);
							best = true;
						}
					}else {
						int score = sc.getInt(dif, 0);
						if(sc.getInt("syutugeki", 0)<Integer.MAX_VALUE) {
							e.putInt("syutugeki", sc.getInt("syutugeki", 0)+1);
						}
						if(sc.getInt("avoid", 0)<Integer.MAX_VALUE) {
							e.putInt("avoid", sc.getInt("avoid", 0)+avoidNum);
						}
						if (score < avoidNum) {
							e.putInt(dif, avoidNum);
							best = true;
						}
					}
					// commit() writes the scores synchronously, so they are saved before the
					// result screen is started.
					e.commit();
					
					bombgm.start();
					Intent intent = new Intent(context, ResultActivity.class);
					intent.putExtra("avoidNum", avoidNum);
					intent.putExtra("best", best);
					context.startActivity(intent);
					((Activity)context).finish();
					
					// Clearing thread here ends the loop after this pass.
					thread=null;
				}
			} else {
				
				
				// draw() still paints the scene during a burst, but in this mode it skips every
				// renew() call, so all objects stay frozen.
				canvas = holder.lockCanvas();
				draw();
				
				// Shows the burst image until whole elapsed seconds exceed 1, which is about 2 s,
				// then starts the rock music and moves to the rock phase on the next pass.
				if (burst) {
					int wDroidburst = Droidburst.getWidth();
					int hDroidburst = Droidburst.getHeight();
					Rect srcDroidburst = new Rect(0, 0, wDroidburst, hDroidburst);
					canvas.save();
					// Draw the burst image across the middle third of the screen
					Rect dstDroidburst = new Rect(0, getHeight() * 2 / 6, getWidth(),
							getHeight() * 4 / 6);
					canvas.drawBitmap(Droidburst, srcDroidburst, dstDroidburst, null);

					canvas.restore();
					int sec=1;
					if (((int) (System.currentTimeMillis() - burstTime)) / 1000 > sec) {
						burst = false;
						RockOnBgm.start();
					}
					
				}else if(apptmp!=appleNum) {
					// Turn the apples into rocks one at a time
					apptmp++;
					
					// One more apple is shown as a rock each pass, with a 50 ms pause between
					// passes. With appleNum 6, apptmp runs from 1 to 6. The beam timer and sound
					// start when apptmp reaches 5, and the following pass draws the sixth rock.
					// Once apptmp equals appleNum, the beam branch takes over.
					int wrock = rock.getWidth();
					int hrock = rock.getHeight();
					Rect srcrock = new Rect(0, 0, wrock, hrock);
					for (int i = 0; i < apptmp; i++) {
						canvas.save();
						
						Rect dstrock = new Rect(ap[i].x - ap[i].r, ap[i].y - ap[i].r,
								ap[i].x + ap[i].r, ap[i].y + ap[i].r);
						canvas.drawBitmap(rock, srcrock, dstrock, null);

						canvas.restore();
					}
					if(apptmp==appleNum-1) {
						burst2=true;
						burstTime2 = System.currentTimeMillis();
						beam.start();
					}
					
					try {
						Thread.sleep(50);
					}catch(Exception e) {}
				}else if(burst2) {
					// Fire beams from the droid to every rock
					int wrock = rock.getWidth();
					// Draws every apple as a rock and a beam from the droid's centre to each one.
					int hrock = rock.getHeight();
					Rect srcrock = new Rect(0, 0, wrock, hrock);
					for (int i = 0; i < appleNum; i++) {
						canvas.save();
						
						Rect dstrock = new Rect(ap[i].x - ap[i].r, ap[i].y - ap[i].r,
								ap[i].x + ap[i].r, ap[i].y + ap[i].r);
						canvas.drawBitmap(rock, srcrock, dstrock, null);

						canvas.restore();
						Paint paintb = new Paint();
						// Stacks 15 lines from width 15 down to width 1, with alpha 255 - 17*j. At
						// j = 15 the alpha is 0 and at j = 1 it is 238, so the beam is faint at
						// its edges and bright near the centre. A 2-pixel white core is drawn on
						// top.
						for(int j=15;j>0;j--){
							paintb.setStrokeWidth(j);
							paintb.setColor(Color.argb(255-(j*17), 0xFF, 0xAB, 0xA6));
							canvas.drawLine(dr.x, dr.y, ap[i].x, ap[i].y, paintb);
						}
						paintb.setStrokeWidth(2);
						paintb.setColor(Color.WHITE);
						canvas.drawLine(dr.x, dr.y, ap[i].x, ap[i].y, paintb);
					}
					int sec=1;
					// After about 2 s every apple is reset far above the screen and the score
					// gains appleNum. The next pass reaches the final else, which clears apptmp
					// and returns to normal mode.
					if(((int)((System.currentTimeMillis() - burstTime2)) / 1000) > sec) {
						burst2 = false;
						for(int i=0;i<appleNum;i++) {
							apbom.start();
							ap[i].reset();
						}
						avoidNum+=appleNum;
					}
				}else {
					apptmp=0;
					droidmode = "normal";
				}
				holder.unlockCanvasAndPost(canvas);
			}
			try {
				// Paces the loop. Together with drawing time, this sets the frame rate, and
				// positions move by a fixed step per frame.
				Thread.sleep(5);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Paints one frame in back-to-front order: background, stars, apples, droid with its aura,
	 * items, then the score. Each object's renew() is called right after it is drawn, which moves
	 * it to the position used by the next collision pass.
	 */
	void draw() {
		canvas.drawColor(Color.BLACK);
		// Stretch the background bitmap over the whole view
		int w = backbmp.getWidth();
		// The source rect covers the whole bitmap and the destination rect covers the whole view,
		// so the background is scaled to fit.
		int h = backbmp.getHeight();
		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(backbmp, src, dst, null);

		paint.setAntiAlias(true);
		Random rnd=new Random();
		// A new random yellow is picked each frame: red and green fall between 100 and 254, and
		// blue is 0. This makes the stars and the score text flicker.
		paint.setColor(Color.argb(255, rnd.nextInt(155)+100, rnd.nextInt(155)+100, 0));
		paint.setStrokeWidth(3);

		// Background stars
		for (int i = 0; i < starNum; i++) {
			canvas.drawPoint(st[i].x, st[i].y, paint);
			st[i].renew();
		}
		
		int wa = apple.getWidth();
		int ha= apple.getHeight();
		Rect srcap = new Rect(0, 0, wa, ha);
		for(int i=0;i<appleNum;i++) {
			canvas.save();
			// Rotating the canvas around the apple's centre, then restoring it, spins only this
			// apple by its deg value.
			canvas.rotate(ap[i].deg, ap[i].x, ap[i].y);
			Rect dstap = new Rect(ap[i].x - ap[i].r, ap[i].y - ap[i].r, ap[i].x
					+ ap[i].r, ap[i].y + ap[i].r);
			canvas.drawBitmap(apple, srcap, dstap, null);
	
			canvas.restore();
			if (!droidmode.equals("burst")) {
				ap[i].renew();
			}
		}
		
		int wd = droid.getWidth();
		int hd = droid.getHeight();
		Rect srcd = new Rect(0, 0, wd, hd);
		
		Rect dstd = new Rect(dr.x - dr.r, dr.y - dr.r, dr.x + dr.r,
				dr.y + dr.r);
		Paint paintd = new Paint();
		// Star mode draws a filled circle plus 25 rings with radius dr.r + count + i and alpha
		// i*10 (from 0 up to 240), so the outer rings are the most opaque. With count at 30 and a
		// droid radius of 27, the rings span radii 57 to 81.
		if(droidmode.equals("star")) {
			paintd.setStyle(Paint.Style.FILL);
			paintd.setColor(Color.argb(255, rnd.nextInt(155)+100, rnd.nextInt(155)+100, 0));
			canvas.drawCircle(dr.x, dr.y, dr.r, paintd);
			
			paintd.setStyle(Paint.Style.STROKE);
			for(int i=0;i<25;i++) {
				
				paintd.setColor(Color.argb(i*10, rnd.nextInt(155)+100, rnd.nextInt(155)+100, 0));
				if(SoonFin) {
					// After the 5-second mark, each ring is instead drawn in full red with a
					// random green below 100, so the aura turns red to orange.
					paintd.setColor(Color.argb(i*10, 255, rnd.nextInt(100), 0));
				}
				canvas.drawCircle(dr.x, dr.y, dr.r+count+i, paintd);
			}
		}else {
			paintd.setStyle(Paint.Style.STROKE);
			paintd.setColor(Color.argb(255, 0, rnd.nextInt(155)+100, 0));
			canvas.drawCircle(dr.x, dr.y, dr.r, paintd);
		}
		
		
		canvas.drawBitmap(droid, srcd, dstd, null);
		
		// Each item is drawn only under the same flag that guarded loading its bitmap, so no null
		// bitmap is drawn.
		if(prefs.getBoolean("item_on_off", true)) {
			if(prefs.getBoolean("star", true)) {
				int wist = star.getWidth();
				int hist = star.getHeight();
				Rect srcist = new Rect(0, 0, wist, hist);
				canvas.save();
				canvas.rotate(ist.deg, ist.x, ist.y);
				Rect dstist = new Rect(ist.x - ist.r, ist.y - ist.r, ist.x
						+ ist.r, ist.y + ist.r);
				canvas.drawBitmap(star, srcist, dstist, null);
		
				canvas.restore();
				if (!droidmode.equals("burst")) {
					ist.renew();
				}
			}
			
			if(prefs.getBoolean("jb", true)) {
				int wisjb = jb.getWidth();
				int hisjb = jb.getHeight();
				Rect srcjb = new Rect(0, 0, wisjb, hisjb);
				canvas.save();
				canvas.rotate(jellybeans.deg, jellybeans.x, jellybeans.y);
				Rect dstjb = new Rect(jellybeans.x - jellybeans.r, jellybeans.y - jellybeans.r, jellybeans.x
						+ jellybeans.r, jellybeans.y + jellybeans.r);
				canvas.drawBitmap(jb, srcjb, dstjb, null);
		
				canvas.restore();
				if (!droidmode.equals("burst")) {
					jellybeans.renew();
				}
			}
			
			if(prefs.getBoolean("rainbow", true)) {
				int wRainBall = RainBall.getWidth();
				int hRainBall = RainBall.getHeight();
				Rect srcRainBall = new Rect(0, 0, wRainBall, hRainBall);
				
				canvas.save();
				canvas.rotate(rain.deg, rain.x, rain.y);
				
				Rect dstRainBall = new Rect(rain.x - rain.r, rain.y - rain.r, rain.x
						+ rain.r, rain.y + rain.r);
				canvas.drawBitmap(RainBall, srcRainBall, dstRainBall, null);
		
				canvas.restore();
				if (!droidmode.equals("burst")) {
					rain.renew();
				}
			}
			
			if(prefs.getBoolean("donuts", true)) {
				int wdonuts = donuts.getWidth();
				int hdonuts = donuts.getHeight();
				Rect srcdonuts = new Rect(0, 0, wdonuts, hdonuts);
				for(int i=0;i<3;i++) {
					canvas.save();
					canvas.rotate(donutst[i].deg, donutst[i].x, donutst[i].y);
					
					Rect dstdonuts = new Rect(donutst[i].x - donutst[i].r, donutst[i].y - donutst[i].r, donutst[i].x
							+ donutst[i].r, donutst[i].y + donutst[i].r);
					canvas.drawBitmap(donuts, srcdonuts, dstdonuts, null);
			
					canvas.restore();
					if (!droidmode.equals("burst")) {
						donutst[i].renew();
					}
				}
			}
		}

		// Score in the top right corner
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text size is one twentieth of the display height, right-aligned 10 pixels from the right
		// edge.
		textPaint.setTextSize(dispy / 20);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setColor(Color.argb(255, rnd.nextInt(155)+100, rnd.nextInt(155)+100, 0));
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// fontMetrics.top is negative, so the baseline sits above y = 150. For a top of -50, the
		// baseline is at 100.
		canvas.drawText(String.valueOf(avoidNum), dispx - 10,
				150 + fontMetrics.top, textPaint);
	}
	
	// Stops the game thread and waits for its last pass to end
	void stop() {
		// The current thread is copied into a local before the field is cleared, so join() waits
		// for the thread that was actually running.
		Thread t = thread;
		thread=null;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Looks up a drawable by its resource name at run time, so each name must match a drawable in
	 * this app's package.
	 */
	static Bitmap readBitmap(Context context, String name) {
		int resID = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), resID);
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Move the droid with the drag, keeping it inside the view
		if (dr.x + dr.r - (int) distanceX <= getWidth() && dr.x - dr.r - (int) distanceX >= 0) {
			dr.x = dr.x - (int) distanceX;
		}
		if (dr.y + dr.r - (int) distanceY <= getHeight() && dr.y - dr.r - (int) distanceY >= 0) {
			dr.y = dr.y - (int) distanceY;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims the whole gesture, starting with ACTION_DOWN. Otherwise the
		// detector would not receive the move events it needs to report scrolls.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Set in the constructor and used by run() to lock and post each frame.
	 */
	private SurfaceHolder holder;

	// A background star point
	class StarState {
		public int x = 0;
		public int y = 0;
		public int speed = 10;

		/**
		 * Random start position anywhere in the view, with a fall speed of 10 to 29 pixels per
		 * frame.
		 */
		public StarState() {
			Random rnd = new Random();
			x = rnd.nextInt(getWidth());
			y = rnd.nextInt(getHeight());
			speed = rnd.nextInt(20) + 10;
		}

		/**
		 * A star that passes the bottom edge wraps to just above the top and keeps its x position
		 * and speed.
		 */
		void renew() {
			y += speed;
			if (y > getHeight()) {
				y = -10;
			}
		}
	}

	// A falling apple to avoid
	class AppleState {
		public int x = 0;
		public int y = 0;
		public int yspeed = 20;
		public int xspeed = 0;
		/**
		 * Radius is one twentieth of the view width, so about 27 on a 540-pixel-wide view.
		 */
		public int r = getWidth() / 20;
		public int deg = 0;
		int dspeed=10;
		
		Random rnd=new Random();
		public AppleState() {
			// x falls between r and width - 1. y starts between dispy*2 and dispy*2 + height above
			// the top, so apples enter the screen in a staggered way.
			x = rnd.nextInt(getWidth()-r)+r;
			y = -rnd.nextInt(getHeight()) - dispy * 2;
			deg = rnd.nextInt(360);
			if(dif.equals("Very Easy")) {
				dspeed=6;
			}else if(dif.equals("Easy")) {
				dspeed=8;
			}else if(dif.equals("Normal")) {
				dspeed=10;
			}else if(dif.equals("Hard")) {
				dspeed=12;
			}else if(dif.equals("Very Hard")) {
				dspeed=14;
			}else if(dif.equals("Extreme")) {
				dspeed=20;
			}
			// Fall speed is 15 to 14 + dspeed. On Normal (dspeed 10) that is 15 to 24 pixels per
			// frame.
			yspeed = rnd.nextInt(dspeed) + 15;
		}

		void renew() {
			y += yspeed;
			x += xspeed;
			deg++;
			deg%=360;
			// Once an apple is more than its diameter below the bottom edge, it counts as avoided.
			// It then scores 1 and respawns at y = -100 with a new speed and no sideways drift.
			if (y > getHeight()+r*2) {
				xspeed = 0;
				yspeed=rnd.nextInt(dspeed) + 15;
				avoidNum++;
				x = rnd.nextInt(getWidth()-r)+r;
				y = -100;
				
			}
		}
		/**
		 * Used after a burst. Unlike renew(), it does not score and sends the apple much higher
		 * up.
		 */
		void reset() {
			xspeed = 0;
			yspeed=rnd.nextInt(dspeed) + 15;
			x = rnd.nextInt(getWidth()-r)+r;
			y = -rnd.nextInt(getHeight()) - dispy * 2;
		}
		
	}

	// The player's droid
	class DroidState {
		public int x = 0;
		public int y = 0;
		/**
		 * Same radius rule as the apples, so every collision uses equal sizes until an item
		 * enlarges itself.
		 */
		public int r = getWidth() / 20;

		public DroidState() {
			x = getWidth() / 2;
			y = getHeight() / 2;
		}
	}

	// The star item; base class of the other items
	class StarItemState{
		public int x = 0;
		public int y = 0;
		public int yspeed = 20;
		public int xspeed = 0;
		public int r = getWidth() / 20;
		public int deg = 0;
		int dspeed=10;
		
		Random rnd=new Random();
		public StarItemState() {
			x = rnd.nextInt(getWidth()-r)+r;
			// The first spawn lies at least five display heights above the top, so items arrive
			// much later than apples.
			y = -rnd.nextInt(getHeight()*dspeed) - dispy * 5;
			deg = rnd.nextInt(360);
			if(dif.equals("Very Easy")) {
				dspeed=6;
			}else if(dif.equals("Easy")) {
				dspeed=8;
			}else if(dif.equals("Normal")) {
				dspeed=10;
			}else if(dif.equals("Hard")) {
				dspeed=12;
			}else if(dif.equals("Very Hard")) {
				dspeed=14;
			}else if(dif.equals("Extreme")) {
				dspeed=20;
			}
			// Items fall more slowly than apples: 10 to 9 + dspeed pixels per frame.
			yspeed = rnd.nextInt(dspeed) + 10;
		}
		
		void renew() {
			y += yspeed;
			x += xspeed;
			deg++;
			deg%=360;
			if (y > getHeight()+r*2) {
				xspeed = 0;
				yspeed=rnd.nextInt(dspeed) + 10;
				x = rnd.nextInt(getWidth()-r)+r;
				// Respawns between dispy*5 and dispy*(5 + dspeed) above the top.
				y = -rnd.nextInt(dispy*dspeed) - dispy * 5;
			}
		}
		void reset() {
			xspeed = 0;
			yspeed=rnd.nextInt(dspeed) + 10;
			x = rnd.nextInt(getWidth()-r)+r;
			// After being picked up, an item respawns even higher than after falling off-screen:
			// at least seven display heights up.
			y = -rnd.nextInt(dispy*dspeed) - dispy * 7;
		}
	}
	
	// The jelly bean item, which shields the droid from above
	class JbState extends StarItemState{
		
		public JbState() {
			x = rnd.nextInt(getWidth()-r)+r;
			y = -rnd.nextInt(getHeight()*dspeed) - dispy * 5;
			deg = rnd.nextInt(360);
			if(dif.equals("Very Easy")) {
				dspeed=6;
			}else if(dif.equals("Easy")) {
				dspeed=8;
			}else if(dif.equals("Normal")) {
				dspeed=10;
			}else if(dif.equals("Hard")) {
				dspeed=12;
			}else if(dif.equals("Very Hard")) {
				dspeed=14;
			}else if(dif.equals("Extreme")) {
				dspeed=20;
			}
			yspeed = rnd.nextInt(dspeed) + 10;
		}
		
		@Override
		void renew() {
			y += yspeed;
			x += xspeed;
			deg++;
			deg%=360;
			if (y > getHeight()+r*2) {
				xspeed = 0;
				yspeed=rnd.nextInt(dspeed) + 10;
				x = rnd.nextInt(getWidth()-r)+r;
				y = -rnd.nextInt(dispy*dspeed) - dispy * 5;
			}
		}
		@Override
		void reset() {
			xspeed = 0;
			yspeed=rnd.nextInt(dspeed) + 10;
			x = rnd.nextInt(getWidth()-r)+r;
			y = -rnd.nextInt(dispy*dspeed) - dispy * 7;
			// Also restores the normal radius, which defence() had doubled.
			r = getWidth() / 20;
		}
		/**
		 * Doubles the radius to width/10, stops movement and places the jelly bean directly above
		 * the droid, lifted by twice the droid radius plus twice its own radius. With 27 and 54,
		 * that is 162 pixels above the droid's centre.
		 */
		void defence(int x, int y, int dr) {
			r=getWidth()/10;
			xspeed=0;
			yspeed=0;
			this.x=x;
			this.y=y-(dr*2)-(r*2);
			deg=0;
		}
	}
	
	// The rainbow item, which triggers the burst
		class RainBowState extends StarItemState{
		
			/**
			 * Inherits renew() and reset() from the star item, so it only repeats the spawn and
			 * speed set-up.
			 */
			public RainBowState() {
				x = rnd.nextInt(getWidth()-r)+r;
				y = -rnd.nextInt(getHeight()*dspeed) - dispy * 5;
				deg = rnd.nextInt(360);
				if(dif.equals("Very Easy")) {
					dspeed=6;
				}else if(dif.equals("Easy")) {
					dspeed=8;
				}else if(dif.equals("Normal")) {
					dspeed=10;
				}else if(dif.equals("Hard")) {
					dspeed=12;
				}else if(dif.equals("Very Hard")) {
					dspeed=14;
				}else if(dif.equals("Extreme")) {
					dspeed=20;
				}
				yspeed = rnd.nextInt(dspeed) + 10;
			}
			
		}
		
		// A donut item, which orbits the droid once picked up
		class DonutState extends StarItemState{
			public DonutState() {
				x = rnd.nextInt(getWidth()-r)+r;
				y = -rnd.nextInt(getHeight()*dspeed) - dispy * 5;
				deg = rnd.nextInt(360);
				if(dif.equals("Very Easy")) {
					dspeed=6;
				}else if(dif.equals("Easy")) {
					dspeed=8;
				}else if(dif.equals("Normal")) {
					dspeed=10;
				}else if(dif.equals("Hard")) {
					dspeed=12;
				}else if(dif.equals("Very Hard")) {
					dspeed=14;
				}else if(dif.equals("Extreme")) {
					dspeed=20;
				}
				yspeed = rnd.nextInt(dspeed) + 10;
			}
			@Override
			void renew() {
				y += yspeed;
				x += xspeed;
				deg++;
				deg%=360;
				if (y > getHeight()+r*2) {
					xspeed = 0;
					yspeed=rnd.nextInt(dspeed) + 10;
					// This respawn takes x from the full width, so a donut may start partly past
					// the left edge.
					x = rnd.nextInt(getWidth());
					y = -rnd.nextInt(dispy*dspeed) - dispy * 5;
				}
			}
			@Override
			void reset() {
				xspeed = 0;
				yspeed=rnd.nextInt(dspeed) + 10;
				x = rnd.nextInt(getWidth()-r)+r;
				y = -rnd.nextInt(dispy*dspeed) - dispy * 7;
				// Restores the normal radius after the orbit's enlarged width/15.
				r = getWidth() / 20;
			}
			/**
			 * Parks the donut at the orbit point computed in run() and stops its own motion. The
			 * radius is set to width/15.
			 */
			void defence(int x, int y) {
				r=getWidth()/15;
				xspeed=0;
				yspeed=0;
				this.x=x;
				this.y=y;
			}
		}
		
		class PlanetState{
			public int x = 0;
			public int y = 0;
			public int yspeed = 3;
			public int xspeed = 0;
			/**
			 * Radius equals the full view width. reset() places it two widths above the top, and
			 * each renew() moves it down 3 pixels.
			 */
			public int r = getWidth();
			public int deg = 0;
			public int dspeed=10;
			
			void renew() {
				y += yspeed;
			}
			void reset() {
				y = -r*2;
			}
		}
}
