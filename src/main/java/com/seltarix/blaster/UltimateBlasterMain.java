/*
 * Runs a tilt-and-touch blaster toy: a custom view draws the selected weapon, laser bolts, stun
 * flashes or a thermal detonator into an off-screen bitmap and copies it to the screen. Touches,
 * button clicks, accelerometer readings and short-lived worker threads only set shared fields such
 * as fire, stunning, change, forceInvalidate, thermalActivated and odliczanie. The view's own
 * render thread polls those fields, moves bolts, runs the detonator countdown and posts redraws.
 * The selected weapon index lives in the "Settings" preferences; onDraw reads it whenever change
 * is set, and changedWeapon reloads the eight sound slots when it differs on resume. Options from
 * the default preferences (vibration, clip size, fullscreen, bolt speed) are reapplied on every
 * start.
 */
package com.seltarix.blaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Ad callbacks force a redraw and set threadFreq to 10, the accelerometer drives tilt shots,
 * reloads and throws, and clicks come from the change button, ammo bar, mode switch and stun
 * button.
 */
public class UltimateBlasterMain extends Activity implements AdListener, SensorEventListener,
		View.OnClickListener {

	private SensorManager sensorManager = null;
	private BlasterView mBlasterView;
	private SharedPreferences settings;
	/**
	 * x, y and z hold acceleration with the gravity estimate removed, ax, ay and az their absolute
	 * values, and sPosX and sPosY the last touch-down point in view pixels.
	 */
	private float ax,ay,az,x,y,z,sPosX,sPosY,blastPosition;
	private Display display;
	/**
	 * rayPosition and rayPosition2 are the two bolts' left edges in units of 1/640 of the view
	 * width; tPos is the detonator's slide-out offset, 0 at rest and up to 792 during a throw.
	 */
	private int blasterW,blasterH,blasterType,dWidth,dHeight,rayPosition=320,rayPosition2=320,tPos=0;
	/**
	 * ammoUsage is set per weapon in onDraw and maxAmmo comes from the clip_size option;
	 * threadFreq is the render loop's sleep in ms, 50 until an ad callback lowers it to 10;
	 * licznik indexes offBlink and odliczanie counts finished countdown beeps.
	 */
	private int ammo,fireMode=0,soundEmptyTime=0,maxAmmo = 200,ammoUsage = 1,rayColor=Color.RED,VibLvl=60,threadFreq=50,licznik=0,odliczanie=0;
	private ProgressBar ammoBar;
	private LinearLayout sideBar;
	private RelativeLayout backgroundLayout;
	private float volume = 1f;
	private BitmapFactory.Options opt;
	private TextView snShots,snReloads,snStuns;
	private Thread thread;
	private String VibrationLevel,ClipSize;
	
	/**
	 * Number of countdown beeps before the explosion sequence starts; once that sequence starts,
	 * odliczanie is pushed to 5 so the sequence runs once.
	 */
	private static final int odliczanieMax=4;
	
	//PRIVATE CONSTS
	private static final int E11 = 0, THERMAL_DETONATOR = 1, A280 = 2, BOWCASTER = 3, DL44 = 4, DC15A = 5, DC15S = 6, TUSKEN_RIFLE = 7, SPORTING = 8, JANGO = 9,
	MODE_SINGLE = 0, MODE_AUTO = 1,
	//SOUNDS
	SOUND_SHOT = 0, SOUND_EMPTY = 1, SOUND_RECHARGE = 2, SOUND_FULL = 3, SOUND_STUN = 4, SOUND_STUNCHARGE = 5,
	SOUND_BOOT = 6, SOUND_MODE = 7, SOUND_THERMAL_BEEP = 0, SOUND_THERMAL_EXPLODE = 1, SOUND_THERMAL_THROW = 2,
	SOUND_THERMAL_BOUNCE = 3, SOUND_THERMAL_WARNING = 4, SOUND_THERMAL_ACTIVATE = 5, COUNT_SOUNDS = 22;
	
	//BOWCASTER*****************************************************************************
	private static final int BOWCASTER_FIRE = 18;
	private static final int BOWCASTER_EMPTY = 19;
	private static final int BOWCASTER_RECHARGE = 20;
	private static final int BOWCASTER_FULL = 21;
	
	//A280		*****************************************************************************
	private static final int A280FIRE = 14;
	private static final int A280EMPTY = 15;
	private static final int A280RECHARGE = 16;
	private static final int A280FULL = 17;
	//**************************************************************************************
	
	//THERMAL DETONATOR
	private int[] offBlink = {1,1,1,1,1,1,1,1,
			   2,2,2,2,2,2,2,2,
			   3,3,3,3,3,3,3,3,
			   0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
			   3,3,3,3,3,3,3,3,
			   2,2,2,2,2,2,2,2,
			   1,1,1,1,1,1,1,1,
			   0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * offBlink holds the idle light pattern stepped by the render thread while disarmed, and
	 * explosionBlink the pattern stepped every 80 ms before the blast; in onDraw 1 to 3 select one
	 * light band, 4 the full band and 0 none.
	 */
	private int[] explosionBlink ={1,0,2,0,3,0};
	/**
	 * change asks onDraw to rebuild the weapon from settings; forceInvalidate asks the render loop
	 * for one redraw; moveShot rearms the tilt shot once x falls below 1; loading stays true until
	 * the first onDraw finishes, and until then Back is ignored.
	 */
	private boolean change = true,help=false,forceInvalidate=false,moveShot=true,
	loading=true,fire=false,fire2=false,stunOn=false,recharging=false,stunning=false,autoFire=false,stunMode=false,soundEmptyFinished=true,thermalRun=false,
	thermalBeep=false,thermalActivated=false,thermalNew=false,thermalReady=true,thermalThrowed=false,lightDown=false,thermalExplosion=false,flash=false,
	Vibrate=false,Distance=false,FullScreen=false,SpeedFix=false;
	private Button btnChangeWeapon;
	private Dialog menuDialog;
	private AlertDialog helpDialog,whatsnewDialog;
	private Typeface mTypeface; 
	/**
	 * Holds the current weapon's eight sounds in slots 0 to 7; releaseSounds sets it to null, and
	 * playSound swallows the resulting exception.
	 */
	private SoundManager mSoundManager;
	private ImageButton modeSwitch,stunBtn;
	private AdView mAd;
	/**
	 * The bolt loop sleeps 1 ms on every speed-th step, so 12 moves bolts about four times faster
	 * than 3.
	 */
	private int speed=3,thermalLight=0;
	/**
	 * Counts arm and disarm touches; a count step begun before the latest one leaves odliczanie
	 * alone.
	 */
	private int armings=0;
	/** The running auto fire loop, and the worker that stops it after the finger lifts. */
	private Thread autoFireLoop,autoFireStop;
	private Vibrator vibrator;
	/**
	 * Static, so it is created once per process and reused by later views of this activity.
	 */
	private static Bitmap mBitmap;
	
	// Restarts playback once a seek has completed
	MediaPlayer.OnSeekCompleteListener lis = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			mp.start();
		}
	};
	
	  /**
	   * Setup order matters: getPrefs sets maxAmmo and the bar's maximum before the clip is
	   * filled, and sounds are loaded before the render thread starts and can play them.
	   */
	  public void onCreate(Bundle savedInstanceState) {
		  
		  super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  this.setContentView(R.layout.main);
		  sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		  this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		  
//		  ADs  
		  mAd = (AdView)findViewById(R.id.ad);
		  mAd.setAdListener(this);
		  mAd.loadAd(new AdRequest());
//		  ADs
		  
		  gravity = new float[3];
		  // Custom font used only for the change-weapon button.
		  mTypeface = Typeface.createFromAsset(this.getAssets(), "starjedi.ttf");
		  display = getWindowManager().getDefaultDisplay();  
		  
		  // Display size scales text sizes and sets the size of the shared off-screen bitmap.
		  dWidth = display.getWidth();
		  dHeight = display.getHeight();
		  
		  //VIBRATOR
		  vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);	
		  
		  // Private store holding the first-run flags, the last run version code and "Blaster",
		  // the selected weapon index.
		  settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		  // Help is shown on the very first launch only, because the flag is stored as 1 right
		  // after.
		  if(settings.getInt("first_time", 0) == 0){
			  
			  showHelp();
			  
	            settings.edit().putInt("first_time", 1).commit();
	        }
		  
		  try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				
				// When the installed version code is higher than the stored one (0 on a fresh
				// install), all user options are cleared, so getPrefs falls back to its defaults;
				// the new code is then stored.
				if(settings.getLong("lastRunVersionCode", 0) < pInfo.versionCode){
					
					 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					 //clear the preferences
					 prefs.edit().clear().commit();
					
					settings.edit().putLong("lastRunVersionCode", pInfo.versionCode).commit();
				}
			
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}
		  
		  opt = new BitmapFactory.Options();
		  // Decode options shared by every weapon image: a 16 KB scratch buffer and purgeable
		  // pixels.
		  opt.inTempStorage = new byte[16 * 1024];
		  opt.inPurgeable = true;

		  sideBar = (LinearLayout)findViewById(R.id.linearLayout3);
		  backgroundLayout = (RelativeLayout)findViewById(R.id.relativeLayout1);
		  
		  btnChangeWeapon = (Button)findViewById(R.id.btnChangeWeapon);
		  btnChangeWeapon.setOnClickListener(this);
		  // Text size scales with screen width: 480 px gives 15, while 640 px gives 20, which the
		  // next line caps at 17.
		  btnChangeWeapon.setTextSize(15*dWidth/480);
		  if(15*dWidth/480>17) btnChangeWeapon.setTextSize(17);
		  btnChangeWeapon.setTypeface(mTypeface);
		  btnChangeWeapon.setTextColor(Color.WHITE);
		  
		  
		  ammoBar = (ProgressBar)findViewById(R.id.ammoBar);
			// Clicking the energy bar starts a reload through onClick.
			ammoBar.setClickable(true);
			ammoBar.setOnClickListener(this);

			
			// GET PREFERENCES
			getPrefs();
			
		  // Start with a full clip of the size just read from preferences.
		  ammo = maxAmmo;
		  ammoBar.setProgress(ammo);
		  
		  
		  
		  modeSwitch = (ImageButton)findViewById(R.id.modeSwitch);
		  modeSwitch.setOnClickListener(this);
		  stunBtn = (ImageButton)findViewById(R.id.stunBtn);
		  stunBtn.setOnClickListener(this);

		  // Weapon index from settings, 0 (E11) if none is stored.
		  blasterType = settings.getInt("Blaster", 0);
		  
		  // The detonator has no ammo, mode or stun controls, so the side bar is hidden.
		  if(blasterType==THERMAL_DETONATOR){
			  
			  sideBar.setVisibility(View.GONE);
		  }

		  // The view fills the layout, and its run() becomes the render loop on thread.
		  mBlasterView = new BlasterView(this);
		  ViewGroup layout = (ViewGroup)findViewById(R.id.linearLayout1);
		  layout.addView(mBlasterView);  
		  mBlasterView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		  thread = new Thread(mBlasterView);
		  createSounds(blasterType);
		
		  thread.start();
	  }
	  
	  /**
	   * Back leaves through exit() once the first frame is drawn; before that it is swallowed.
	   * Both cases return true, and every other key goes to the default handling.
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	        boolean result = true;

	        
	        if( keyCode == KeyEvent.KEYCODE_BACK)
	            {
	            if(!loading){
				 exit();
	            }
	        	    
	            }
	        else
	            {
	            result = super.onKeyDown(keyCode, event);
	            }

	        return result;
	    }

	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
	        boolean result = super.onCreateOptionsMenu(menu);

	        // Item ids here are matched by the cases in onOptionsItemSelected.
	        menu.add(0, 1, 0, "Help!").setIcon(R.drawable.ic_menu_help);
	        menu.add(0, 2, 0, "Options").setIcon(R.drawable.ic_menu_preferences);
	        menu.add(0, 3, 0, "Changelog").setIcon(R.drawable.ic_menu_recent_history);
	        menu.add(0, 5, 0, "Contact").setIcon(R.drawable.ic_menu_send);
	        menu.add(0, 6, 0, "Rate").setIcon(R.drawable.ic_menu_star);
	        return result;
	    }
	  
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {
	        // Each handled id opens a dialog or starts an activity; the default handling runs
	        // afterwards either way.
	        switch (item.getItemId())
	        {
	            case 1:
	            {
	            	
	            	showHelp();
	            	
	               break;
	            }
	            case 2:
	            {
	                //launch preferences
					startActivity(new Intent(this, Preferences.class));
					break;
	            }
	            case 3:
	            {
	                //whats new
	            	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	            	 builder2.setTitle("What's new:");
	            	 builder2.setMessage(R.string.whatsnew);
	            	 builder2.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
	    				
	    				public void onClick(DialogInterface dialog, int which) {
	    					whatsnewDialog.dismiss();
	    				}
	    			});
	    			whatsnewDialog =builder2.create();
	    			whatsnewDialog.show();
	            	
	               break;
	            }
	            case 4:
	            {
	            	menuDialog = new Dialog(this);
	            	menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                menuDialog.setContentView(R.layout.menudialog);
	                menuDialog.setCancelable(true);
	                TextView text = (TextView) menuDialog.findViewById(R.id.text);
	                Linkify.addLinks(text, Linkify.EMAIL_ADDRESSES);
	                menuDialog.show();               
	                break;
	            }
	            case 5:
	            {
	                //Contact me
	            	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
	            	String aEmailList[] = 
	                { "support@developer.example" };
	            	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);

	            	 
	            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ultimate Blaster");
	            	emailIntent.setType("plain/text");
	            	startActivity(emailIntent);
	                break;
	            }
	            case 6:
	            {
	                //Rating
	            	String url = "market://details?id=com.seltarix.blaster";
	            	Intent i = new Intent(Intent.ACTION_VIEW);
	            	i.setData(Uri.parse(url));
	            	startActivity(i);
	                break;
	            }
	            
	        }

	        return super.onOptionsItemSelected(item);
	    }
	
	  /**
	   * Reapplies options each time the activity becomes visible, such as after returning from
	   * Preferences.
	   */
	  protected void onStart() {
		    super.onStart();
		//GET PREFERENCES
		getPrefs();
		  }
	  
	  /**
	   * Registers the accelerometer at game rate and forces landscape; change makes the next
	   * onDraw rebuild the weapon, and changedWeapon reloads sounds if another weapon was picked
	   * meanwhile.
	   */
	  protected void onResume() {
		    super.onResume();
		    sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    change=true;
		    forceInvalidate=true;
		    changedWeapon();
		   
		    
		  }
	  /**
	   * Clearing motion values means no tilt state is left over when the activity returns.
	   */
	  protected void onStop() {
		    super.onStop();
		    ax=0;ay=0;az=0; x=0; y=0; z=0;
		    sensorManager.unregisterListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		  }
	  /**
	   * However the activity ends, the render thread stops and the sounds are released; after
	   * Back, exit() has done both already.
	   */
	  protected void onDestroy() {
		    super.onDestroy();
		    thread.interrupt();
		    if(mSoundManager!=null){releaseSounds();}
		  }
	  /**
	   * Motion values are cleared here but the sensor stays registered until onStop.
	   */
	  protected void onPause() {
		    super.onPause();
		    ax=0;ay=0;az=0; x=0; y=0; z=0;
		  }
	  
	  
	    /**
	     * Reads the user options, and each string is parsed as an int, so a non-numeric vibration
	     * level or clip size throws NumberFormatException. The defaults are 60 ms vibration and a
	     * 200-shot clip.
	     */
	    private void getPrefs() {
			
		// Get the default preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		Vibrate = prefs.getBoolean("vibration",true);
		VibrationLevel = prefs.getString("vibration_level","60");
		ClipSize = prefs.getString("clip_size", "200");
		Distance = prefs.getBoolean("distance", false);
		FullScreen = prefs.getBoolean("fullscreen", false);
		SpeedFix = prefs.getBoolean("speed", false);
		// Bolt speed option: 12 makes the render loop sleep on one step in twelve instead of one
		// in three.
		if(SpeedFix){speed=12;}else{speed=3;}
		
		if(FullScreen){
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);    

	    }else{
	     getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);    

	    }
		
		// One second later, once the fullscreen change has resized the window, this worker makes
		// onDraw read the new view size and rebuild.
		Thread thread = new Thread(new Runnable(){
		    public void run() {
		      try {
		       Thread.sleep(1000);
		      } catch (InterruptedException e) {
		       e.printStackTrace();
		      }
		      change = true;
		      forceInvalidate=true;
		    }
	});
		
	
	thread.start();	
	    
	    //apply preferences
		VibLvl=Integer.parseInt(VibrationLevel);
		maxAmmo = Integer.parseInt(ClipSize);
		ammoBar.setMax(maxAmmo);
		
		// Shrinking the clip cuts current ammo, so ammo 150 with a new clip of 100 becomes 100.
		if(ammo>maxAmmo){ammo=maxAmmo;}
		// The bar gets a different value first, then the real one, so the displayed progress is
		// updated.
		ammoBar.setProgress(ammo+1);
        ammoBar.setProgress(ammo);
        
	}
	
	private void showErrorSoundMsg(){
		
		Toast.makeText(getApplicationContext(), "Error: No sound", Toast.LENGTH_SHORT);
		
	}
	  
	  /**
	   * Row bType of the table holds that weapon's sounds and column i fills slot i. Slot numbers
	   * match the SOUND_ constants, and the detonator row matches the SOUND_THERMAL_ ones. An
	   * index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
	   */
	  private void createSounds(int bType){
		  mSoundManager = new SoundManager();
		  mSoundManager.initSounds(this);
		  int[][] soundFiles = new int[][]{ {R.raw.fire,R.raw.empty,R.raw.recharge,R.raw.full,R.raw.stun,R.raw.stuncharge,R.raw.boot,R.raw.mode},
				  {R.raw.thermalbeep,R.raw.thermalexplode,R.raw.thermalthrow,R.raw.thermalbounce,R.raw.thermalwarning,R.raw.thermalactivate,R.raw.mode,R.raw.mode},
				  {R.raw.a280fire,R.raw.a280empty,R.raw.a280recharge,R.raw.a280full,R.raw.a280empty,R.raw.a280empty,R.raw.a280empty,R.raw.mode},
				  {R.raw.bowcasteraltfire,R.raw.bowcasterempty,R.raw.a280recharge,R.raw.full,R.raw.a280empty,R.raw.a280empty,R.raw.a280empty,R.raw.mode},
				  {R.raw.dl44fire,R.raw.bowcasterempty,R.raw.dl44reload,R.raw.full,R.raw.a280empty,R.raw.a280empty,R.raw.a280empty,R.raw.mode},//DL44
				  {R.raw.dc15fire,R.raw.bowcasterempty,R.raw.recharge,R.raw.full,R.raw.a280empty,R.raw.a280empty,R.raw.a280empty,R.raw.mode},//DC15A
				  {R.raw.dc15fire,R.raw.bowcasterempty,R.raw.recharge,R.raw.full,R.raw.a280empty,R.raw.a280empty,R.raw.a280empty,R.raw.mode},//DC15S
				  {R.raw.tuskenfire,R.raw.tuskenempty,R.raw.dl44reload,R.raw.tuskenanger,R.raw.a280empty,R.raw.a280empty,R.raw.a280empty,R.raw.mode},//Tusken Rifle
				  {R.raw.leiafire,R.raw.bowcasterempty,R.raw.dl44reload,R.raw.full,R.raw.a280empty,R.raw.a280empty,R.raw.a280empty,R.raw.mode},//Sporting Blaster
				  {R.raw.jangofettblasterfire,R.raw.bowcasterempty,R.raw.dl44reload,R.raw.full,R.raw.a280empty,R.raw.a280empty,R.raw.a280empty,R.raw.mode}//Jango Fett Blaster
				  };
		  
		  // All eight slots are loaded; rows reuse placeholder sounds where a weapon has no such
		  // sound.
		  for (int i = 0; i < 8; i++) {
			  
			  mSoundManager.addSound(i, soundFiles[bType][i]);
			  
		  }
	  }
	  /**
	   * Clearing the field makes later playSound calls fail inside their try, so they are silent.
	   */
	  private void releaseSounds(){
		  mSoundManager.release();
		  mSoundManager=null;
	  }
	  /**
	   * Any exception, including a missing manager after release, is swallowed.
	   */
	  private void playSound(int sound){
		  try{
				mSoundManager.start(sound, 0);
	  }catch(Exception e){
		  }
	  }
	  private void playSound(int sound,float volume){
		  try{
				mSoundManager.start(sound, 0,volume);
	  }catch(Exception e){
		  }
	  }
	  
	  /**
	   * Updates the field and the bar together, with no lower bound: 3 left at 4 per shot gives
	   * -1, which singleShot then treats as empty.
	   */
	  private void setAmmo(int a){ammo=a;ammoBar.setProgress(ammo);}	  
	  
	  /**
	   * For non-detonator weapons, help turns on the overlay that onDraw draws over the weapon.
	   * The dialog itself is shown only for indices 0 to 2 (E11, detonator, A280), and only those
	   * have a message set.
	   */
	  private void showHelp(){
		  if(blasterType!=THERMAL_DETONATOR){help=true;}
		  
		  AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			 builder1.setTitle("Help:");
			 if(blasterType==E11 || blasterType==A280){
				 builder1.setMessage(R.string.helpBlaster);
			 }
			 if(blasterType==THERMAL_DETONATOR){
				 builder1.setMessage(R.string.helpThermal);
			 }
			 builder1.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					helpDialog.dismiss();
				}
			});
			helpDialog = builder1.create();
			if(blasterType>=E11 && blasterType<=A280){helpDialog.show();}
	          forceInvalidate=true;
	  
	  }
	  
	  /**
	   * Stops the render loop and frees sounds before finishing; onDestroy skips the second
	   * release because mSoundManager is now null.
	   */
	  public void exit()
      {
          
          thread.interrupt();
          releaseSounds();
          finish();
      }
	 
	  /**
	   * s=true fires whatever the fire mode, and tilt shots and non-auto weapons use it; E11 in
	   * stun mode never fires here. The first shot launches bolt 1, and a shot while bolt 1 is
	   * still flying launches bolt 2.
	   */
	  public void singleShot(boolean s){
		  if((fireMode==MODE_SINGLE || s) && !(stunMode && blasterType==E11)){
			  if(ammo>0){
				  
				  playSound(SOUND_SHOT);
				  if(Vibrate){vibrator.vibrate(VibLvl);}
				  setAmmo(ammo-ammoUsage);
				  
				  if(!fire){fire=true;}else{fire2=true;}
				  
			  }else if(soundEmptyFinished){
				  soundEmptyFinished=false;
				  playSound(SOUND_EMPTY);
				  Thread thread = new Thread(new Runnable(){
					    public void run() {
					      try {
					       Thread.sleep(soundEmptyTime);
					      } catch (Exception e) {
					       return;
					      }
					     soundEmptyFinished=true;
					    }
				  });
				  thread.start();
			  }
		  }
	  }
	  
	  /**
	   * Only one auto worker runs at a time: autoFire is set before it starts, and a loop that a
	   * newer one replaced stops at its next pass. It fires every 150 ms until ammo runs out or
	   * ACTION_UP clears autoFire.
	   */
	  public void autoFire(){
		  if(fireMode==MODE_AUTO && !stunMode && !autoFire){
			  autoFire=true;
		
			  autoFireLoop = new Thread(new Runnable(){
				  
		
			  public void run() {
			   
			   // At 4 per shot a 200 clip lasts 50 shots, about 7.5 s of holding at one shot every
			   // 150 ms.
			   while(ammo>0 && autoFire && autoFireLoop==Thread.currentThread()){
				  
	    		  playSound(SOUND_SHOT);
	    		  if(Vibrate){vibrator.vibrate(VibLvl);}
	    		  setAmmo(ammo-ammoUsage);
	    		  
	    		  if(!fire){fire=true;}else{fire2=true;}
	    		    try {
						Thread.sleep(150);
					} catch (Exception e) {return;}
			   }
			    // The empty sound plays only if ammo lands on exactly 0 while the trigger is still
			    // held.
			    if(ammo==0 && autoFire){
			    	playSound(SOUND_EMPTY);
			    }
	    	
					
			  }
			  });
			   autoFireLoop.start();		  
		  }
	  }
	  
	  /**
	   * A stun costs ten shots' worth: at E11's usage of 4 that is 40, so a 200 clip holds five
	   * stuns. stunning stays true until the render loop finishes its blink, so stuns cannot
	   * overlap.
	   */
	  public void stunShot(){
		  if(stunMode && !stunning){
			  if(ammo>0){
				  stunning=true;
				  playSound(SOUND_STUN);
				   if(Vibrate){vibrator.vibrate(VibLvl*5/2);}
				  setAmmo(ammo-(ammoUsage*10));
				  
			  }else{
			  playSound(SOUND_EMPTY);}
		  }
	  }
	  
	  public void reload(){
	    	// A full clip does nothing; otherwise recharging blocks trigger, tilt shots and clip
	    	// touches until the refill ends.
	    	if(ammo!=maxAmmo){
	    	 playSound(SOUND_RECHARGE);
	    	  recharging=true;
	    	Thread thread = new Thread(new Runnable(){
	    		  
		    public void run() {
		    	
		    	// mA is the missing amount, refilled in steps of 4 every 8000/mA ms, about 2 s in
		    	// all: mA 200 gives 50 steps of 40 ms, and mA 100 gives 25 steps of 80 ms.
		    	int mA = maxAmmo-ammo;
		    	
		    			      for(int i=0;i<mA;i+=4){
		    		    	  try {
		    				       Thread.sleep(8000/mA);
		    				      } catch (Exception e) {
		    				       return;}
		    				      
		    				      setAmmo(ammo+4);
		    				      // Every step buzzes when mA is at most 200; above 50, every
		    				      // other step (i a multiple of 8) buzzes a second time.
		    				      if(mA<=200 && Vibrate){vibrator.vibrate(VibLvl*2/5);}
		    				      if(mA>50 && Vibrate && i%8==0){vibrator.vibrate(VibLvl*2/5);}
		    		      }
		    			      
		    			      // Steps of 4 can overshoot, so mA 10 adds 12, and this resets the
		    			      // clip to exactly maxAmmo.
		    			      setAmmo(maxAmmo);
		    			      playSound(SOUND_FULL);
		    			      recharging=false;
		    	} });
		    	thread.start();
		    }
	  }
	  @Override
	public void onDismissScreen(Ad ad) {
		  
	}
	/**
	 * Both ad outcomes redraw and speed the render loop to 10 ms, which also enables the
	 * detonator's idle blink, since that blink runs only when threadFreq is 10.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		  change=true;
		  forceInvalidate=true;
		  threadFreq=10;
		  
	}
	@Override
	public void onLeaveApplication(Ad ad) {
		  
	}
	@Override
	public void onPresentScreen(Ad ad) {
		  
	}
	@Override
	public void onReceiveAd(Ad ad) {
	    Log.d("AdListener", "onReceiveAd");
	    change = true;
	    forceInvalidate=true;
	    threadFreq=10;
	}
	  
	/**
	 * Gravity estimate per axis, starting at zero, so early readings count mostly as motion: a
	 * first z of 9.8 gives gravity 1.96 and z 7.84.
	 */
	private float[] gravity;
	
	/**
	 * Synchronized on the activity, so sensor events are handled one at a time.
	 */
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:			
				// 0.8 is a constant factor that defines how fast the gravity estimate gets updated;
				// subtracting it leaves the linear acceleration.
				gravity[0] = 0.8f * gravity[0] + (1f - 0.8f) * event.values[0];
				gravity[1] = 0.8f * gravity[1] + (1f - 0.8f) * event.values[1];
				gravity[2] = 0.8f * gravity[2] + (1f - 0.8f) * event.values[2];
				x = event.values[0] - gravity[0];
				y = event.values[1] - gravity[1];
				z = event.values[2] - gravity[2];

				ax=Math.abs(x);
				ay=Math.abs(y);
				az=Math.abs(z);
				
				switch(blasterType){
				
				// Three checks run in order: the first plays the throw and slide, the >16 check
				// claims thermalThrowed for a long bounce sequence, and the last >12 check then
				// returns because thermalThrowed is set. A reading between 12 and 16 gets only the
				// short sequence.
				case THERMAL_DETONATOR:
					
					// Thermal throw: any axis above 12 in the positive direction counts, since the
					// absolute values are not used here. A throw plays
					// SOUND_THERMAL_THROW and slides the image out as tPos climbs from 0 to 792
					// in 67 steps of 10 ms.
					if(x>12 || y>12 || z>12){
						if(thermalThrowed){return;}
					playSound(SOUND_THERMAL_THROW);
					
					Thread slideOut = new Thread(new Runnable(){
					    public void run() {
					      for(int i=0;i<200;i+=3){
					    	  try {
								Thread.sleep(10);
							} catch (Exception e) {
								return;
							}
					    	  tPos=i*4;
					    	  forceInvalidate=true;
					      }
					    }
					});
					slideOut.start();
					
					
					
					// Strong throw: bounces at 1.6, 2.6, 3.1, 3.35, 3.55 and 3.65 s after the
					// throw.
					if(x>16 || y>16 || z>16){
						if(thermalThrowed){return;}
						thermalThrowed=true;
					Thread bounces = new Thread(new Runnable(){
					  
					public void run() {
					      try {
					       Thread.sleep(1600);
					      } catch (Exception e) {
					       return;
					      }
					      
					      // If the detonator already exploded, the position and volume are reset
					      // and the interrupt flag is set, so this bounce plays and the next sleep
					      // throws at once and ends the thread.
					      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
					      // With the distance option each bounce is quieter; volume is shared, so
					      // later beeps and the blast use the last value, and the blast vibration
					      // shrinks from 900 ms to 112 ms at 0.125 with level 60.
					      if(Distance){volume=0.56f;}
					      playSound(SOUND_THERMAL_BOUNCE,volume);
					      
					      try {
						       Thread.sleep(1000);
						      } catch (Exception e) {
						       return;
						      }
					      
					      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
					      if(Distance){volume=0.34f;}
					      playSound(SOUND_THERMAL_BOUNCE,volume);
					      
					      try {
						       Thread.sleep(500);
						      } catch (Exception e) {
						       return;
						      }
					      
					      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
					      if(Distance){volume=0.235f;}
					      playSound(SOUND_THERMAL_BOUNCE,volume);
					      
					      try {
						       Thread.sleep(250);
						      } catch (Exception e) {
						       return;
						      }
					      
					      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
					      if(Distance){volume=0.2f;}
					      playSound(SOUND_THERMAL_BOUNCE,volume);
					      
					      try {
						       Thread.sleep(200);
						      } catch (Exception e) {
						       return;
						      }
					      
					      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
					      if(Distance){volume=0.125f;}
					      playSound(SOUND_THERMAL_BOUNCE,volume);
					      
					      try {
						       Thread.sleep(100);
						      } catch (Exception e) {
						       return;
						      }
					      
					      // The final bounce reuses the previous volume.
					      playSound(SOUND_THERMAL_BOUNCE,volume);
					      
					      // While armed, the thrown detonator waits, polling every 100 ms, until
					      // it explodes; disarmed, it waits 1 s and then returns to the centre.
					      if(thermalActivated){
					    	  
					    	  while(!thermalExplosion){
					    		  
					    		  try {
								       Thread.sleep(100);
								      } catch (Exception e) {
								       return;
								      }
					    	  }
					      }else{
					      try {
						       Thread.sleep(1000);
						      } catch (Exception e) {
						       return;
						      }}
					      thermalThrowed=false;
					      volume=1f;
					      tPos=0;
					      forceInvalidate=true;
					      
					}});
					bounces.start();
					}
					
					// Shorter bounce sequence for a weaker throw
					
					if(x>12 || y>12 || z>12){
						if(thermalThrowed){return;}
						thermalThrowed=true;
						
						Thread bounces = new Thread(new Runnable(){
							public void run() {
							      try {
							       Thread.sleep(1200);
							      } catch (Exception e) {
							       return;
							      }
							      
							      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
							      
							      if(Distance){volume=0.7f;}
							      playSound(SOUND_THERMAL_BOUNCE,volume);
							      
							      try {
								       Thread.sleep(600);
								      } catch (Exception e) {
								       return;
								      }
							      
							      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
							      if(Distance){volume=0.5f;}
							      playSound(SOUND_THERMAL_BOUNCE,volume);
							      
							      try {
								       Thread.sleep(300);
								      } catch (Exception e) {
								       return;
								      }
							      
							      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
							      if(Distance){volume=0.4f;}
							      playSound(SOUND_THERMAL_BOUNCE,volume);
							      
							      try {
								       Thread.sleep(150);
								      } catch (Exception e) {
								       return;
								      }
							      
							      if(thermalExplosion){Thread.currentThread().interrupt();thermalThrowed=false;volume=1f;tPos=0;forceInvalidate=true;}
							      if(Distance){volume=0.35f;}
							      playSound(SOUND_THERMAL_BOUNCE,volume);
							     
							      
							      if(thermalActivated){
							    	  
							    	  while(!thermalExplosion){
							    		  
							    		  try {
										       Thread.sleep(100);
										      } catch (Exception e) {
										       return;
										      }
							    	  }
							      }else{
							      try {
								       Thread.sleep(1000);
								      } catch (Exception e) {
								       return;
								      }}
							      thermalThrowed=false;
							      volume=1f;
							      tPos=0;
							      forceInvalidate=true;
							      
					}});
					bounces.start();
					}
					
					}//if thermal end
					// Guns' tilt gestures below are not checked for the detonator.
					return;
					//ENDIF THERMAL
				default: 
					
					// A swing above 8 fires once per swing, and x must fall below 1 before
					// another; both calls run, but each acts only in its own mode.
					if (x<1){moveShot=true;}
					if (x>8 && moveShot && !recharging){moveShot=false;singleShot(true);stunShot();}
					// A y spike above 18 reloads; reload ignores it when the clip is full.
					if (y>18 && !recharging){reload();}
					return;
				
			}//SWITCH END
			}}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		// Weapon choice is made in another activity and picked up by changedWeapon on resume.
		case R.id.btnChangeWeapon:
			
			//Weapon options
			  	startActivity(new Intent(this, Weapons.class));
			
			break;
			
		case R.id.ammoBar:
			reload();
			
			break;
			
		case R.id.modeSwitch:
			
			// Toggles single and auto, swapping the button image and playing the mode sound.
			if(fireMode==MODE_SINGLE){
				fireMode=MODE_AUTO;v.setBackgroundResource(R.drawable.automode);
				playSound(SOUND_MODE);
				}
			else{fireMode=MODE_SINGLE;v.setBackgroundResource(R.drawable.singlemode);
			playSound(SOUND_MODE);}
			break;
			
		case R.id.stunBtn:
			
			// Stun mode swaps the bolt drawing for the blue stun flash and routes the trigger to
			// stunShot.
			if(!stunMode){stunMode=true;v.setBackgroundResource(R.drawable.stunon);playSound(SOUND_STUNCHARGE);}
			else{stunMode=false;v.setBackgroundResource(R.drawable.stunoff);playSound(SOUND_BOOT);}
			break;
			
			
		}
		
	}
	
	
	
	/**
	 * Compares the stored weapon with the current one and, on change, reloads sounds, resets
	 * detonator state or shows the side bar and leaves stun mode. onResume calls it before any
	 * onDraw, which matters because onDraw also copies the stored index into blasterType, and a
	 * run of onDraw first would hide the difference.
	 */
	public void changedWeapon(){
		
		
		 if(blasterType != settings.getInt("Blaster", 0)){
			 
			 releaseSounds();
			 blasterType=settings.getInt("Blaster", 0);
			 createSounds(blasterType);
			 
				 switch(blasterType){
				 
				 case THERMAL_DETONATOR:
					 sideBar.setVisibility(View.GONE);
					 thermalExplosion=false;
					 thermalActivated=false;
					 thermalThrowed=false;
					 tPos=0;
					 odliczanie=0;
					break;
					 
				 default: 
					 sideBar.setVisibility(View.VISIBLE);
					 if(stunMode){stunBtn.setBackgroundResource(R.drawable.stunoff);}
					 stunMode=false;
				 }
		        
		        
		        change=true;
		        forceInvalidate = true;
			 }
		    
		    
		
	}
	  
	  
	  
	  
	  /**
	   * Renders into the shared off-screen bitmap through mCanvas and copies it to the screen in
	   * onDraw; run() is the render loop the activity starts on its own thread.
	   */
	  public class BlasterView extends View implements Runnable{
		  	
		  
			/**
			 * blaster is the weapon or closed detonator image; blaster2 is the open detonator
			 * shown while armed.
			 */
			private Bitmap blaster,blaster2;
		  	/**
		  	 * bPaint draws yellow outlines and help text; yPaint fills the detonator light bands.
		  	 */
		  	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG),bPaint = new Paint ();
		  	private Paint yPaint = new Paint ();
		  	/**
		  	 * Per-weapon abilities set in onDraw: whether the trigger also starts auto fire and
		  	 * whether it can stun.
		  	 */
		  	private boolean bAutoFire,bStunShot;
		  	private Canvas mCanvas;
		  	private ShapeDrawable mRay,mRay2,mRayStun;
			/**
			 * Start position of each bolt in 1/640 units; a bolt returns here after passing -140.
			 */
			private int mRayPosition;
			
			/**
			 * Bolt, stun and touch boxes are scaled per weapon from a 640 by 320 reference (1000
			 * by 400 for A280) to the view size.
			 */
			private Rect mRayRect,mRay2Rect,mRayStunRect,mHelpBoxFireRect,mHelpBoxReloadRect;
	
			public BlasterView(Context context){
				super(context);

				setFocusable(true);
				setBackgroundColor(Color.TRANSPARENT);

				mRay = new ShapeDrawable(new OvalShape());
				mRay.getPaint().setColor(rayColor);
				mRay2 = new ShapeDrawable(new OvalShape());
				mRay2.getPaint().setColor(rayColor);
				mRayStun = new ShapeDrawable(new OvalShape());
				mRayStun.getPaint().setColor(Color.BLUE);
				
				mRayRect = new Rect();
				mRay2Rect = new Rect();
				mRayStunRect = new Rect();
				mHelpBoxFireRect = new Rect();				
				mHelpBoxReloadRect = new Rect();
				
			    mPaint.setAlpha(0);
			    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			    mPaint.setAntiAlias(true);

			    bPaint.setColor(Color.YELLOW);
			    bPaint.setStyle(Style.STROKE);
			    bPaint.setTextSize(12*dWidth/480);
			    
			    yPaint.setColor(Color.YELLOW);
			    yPaint.setStyle(Style.FILL);
			    
				// Before layout these are 0; onDraw reads the real size when change is set.
				blasterW = this.getWidth();
				blasterH = this.getHeight();
				// Placeholder; onDraw replaces it with the stored selection.
				blasterType = 0;
				
				
				blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.e11trans,opt);	
				
				// CREATE BITMAP TO DRAW ON
				
				if(mBitmap == null) {
					// The bitmap is always landscape: a 480 by 800 display yields 800 by 480.
					if(dWidth > dHeight){
						mBitmap = Bitmap.createBitmap(dWidth,
								dHeight, Bitmap.Config.ARGB_8888);
					}else{
						mBitmap = Bitmap.createBitmap(dHeight,
								dWidth, Bitmap.Config.ARGB_8888);
					}
				}			
				// CREATE CANVAS TO DRAW ON BITMAP
				mCanvas = new Canvas();
				mCanvas.setBitmap(mBitmap);
				
		  }
		  @Override
		  protected void onDraw (Canvas canvas){
			  
			  	// Runs once per request: reads the view size, decodes the weapon image, sets that
			  	// weapon's bolt, ammo and touch geometry, refills the clip and scales the image.
			  	if(change){  
			  		
			  		blasterW = this.getWidth();
			  		blasterH = this.getHeight();
			  		mRay.getPaint().setColor(rayColor);
					mRay2.getPaint().setColor(rayColor);
					
			  		blasterType=settings.getInt("Blaster", 0);
			  		//Image Bitmap
			  		switch(settings.getInt("Blaster", 0)){
			  		
			  		case E11:
			  			   blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.e11trans,opt);
			  			   stunBtn.setVisibility(View.VISIBLE);
			  			   modeSwitch.setVisibility(View.VISIBLE);
							soundEmptyTime=0;
							mRayPosition=320;
							bAutoFire=true;
							bStunShot=true;
							ammoUsage = 4;
							rayColor=Color.RED;
							
							// On an 800 by 480 view the E11 bolt box is 0, 210, 175, 232 and the
							// trigger box 400, 255, 487, 330.
							mRayRect.set(0, blasterH*140/320, blasterW*140/640, blasterH*155/320);
							mRay2Rect.set(mRayRect);
							// The stun box starts 50 px left of the view, so the flash runs off
							// the edge.
							mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
							
							mHelpBoxFireRect.set((320*blasterW)/640,  (blasterH*170)/320,   (390*blasterW)/640,  (blasterH*220)/320);
							mHelpBoxReloadRect.set((265*blasterW)/640,  (blasterH*75)/320,   (335*blasterW)/640,  (blasterH*125)/320);
							
			  			   break;
			  		case THERMAL_DETONATOR:
			  				blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.thermalclosed12,opt);
			  				blaster2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.thermalopen12,opt);
			  				// Only the two images change for the detonator; the gun settings keep
			  				// their last values.
			  				break;
			  			
			  		case BOWCASTER:
		  			   blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.bowcaster,opt);
		  			   stunBtn.setVisibility(View.GONE);
		  			   modeSwitch.setVisibility(View.INVISIBLE);
		  			   soundEmptyTime=300;
		  			   mRayPosition=100;
		  			   bAutoFire=false;
						bStunShot=false;
						ammoUsage = 10;
						rayColor=Color.GREEN;
						
						mRayRect.set(0, blasterH*112/320, blasterW*140/640, blasterH*120/320);
						mRay2Rect.set(mRayRect);
						mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
						
						mHelpBoxFireRect.set((350*blasterW)/640,  (blasterH*120)/320,   (420*blasterW)/640,  (blasterH*220)/320);
						mHelpBoxReloadRect.set((275*blasterW)/640,  (blasterH*200)/320,   (345*blasterW)/640,  (blasterH*290)/320);
						
						
		  			   break;
			  		case A280:
			  			   blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.a280,opt);
			  			   stunBtn.setVisibility(View.GONE);
			  			   modeSwitch.setVisibility(View.VISIBLE);
			  			   soundEmptyTime=300;
			  			   mRayPosition=320;
			  			   bAutoFire=true;
							bStunShot=false;
							ammoUsage = 4;
							rayColor=Color.RED;
							
							mRayRect.set(0, blasterH*143/320, blasterW*140/640, blasterH*153/320);
							mRay2Rect.set(mRayRect);
							mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
							
							mHelpBoxFireRect.set((620*blasterW)/1000,  (blasterH*230)/400,   (760*blasterW)/1000,  (blasterH*330)/400);
							mHelpBoxReloadRect.set((490*blasterW)/1000,  (blasterH*200)/400,   (615*blasterW)/1000,  (blasterH*290)/400);
							
							
			  			   break;
			  		case DL44:
			  			  blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.dl44,opt);
			  			stunBtn.setVisibility(View.GONE);
			  			modeSwitch.setVisibility(View.INVISIBLE);
			  			soundEmptyTime=300;
			  			mRayPosition=320;
			  			bAutoFire=false;
						bStunShot=false;
						ammoUsage = 8;
						rayColor=Color.RED;
						
						mRayRect.set(0, blasterH*103/320, blasterW*140/640, blasterH*122/320);
						mRay2Rect.set(mRayRect);
						mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
						
						mHelpBoxFireRect.set((450*blasterW)/640,  (blasterH*150)/320,   (530*blasterW)/640,  (blasterH*230)/320);
						mHelpBoxReloadRect.set((375*blasterW)/640,  (blasterH*130)/320,   (445*blasterW)/640,  (blasterH*210)/320);
			  			break;
			  		case DC15A:
			  			blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.dc15a,opt);
			  			stunBtn.setVisibility(View.GONE);
			  			modeSwitch.setVisibility(View.VISIBLE);
			  			soundEmptyTime=300;
			  			mRayPosition=100;
			  			bAutoFire=true;
						bStunShot=false;
						ammoUsage = 4;
						rayColor=Color.BLUE;
						
						mRayRect.set(0, blasterH*140/320, blasterW*140/640, blasterH*158/320);
						mRay2Rect.set(mRayRect);
						mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
			  			
						mHelpBoxFireRect.set((400*blasterW)/640,  (blasterH*150)/320,   (500*blasterW)/640,  (blasterH*220)/320);
						mHelpBoxReloadRect.set((175*blasterW)/640,  (blasterH*140)/320,   (240*blasterW)/640,  (blasterH*200)/320);
			  			
			  			break;
			  		case DC15S:
			  			blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.dc15s,opt);
			  			stunBtn.setVisibility(View.GONE);
			  			modeSwitch.setVisibility(View.VISIBLE);
			  			soundEmptyTime=300;
			  			mRayPosition=200;
			  			bAutoFire=true;
						bStunShot=false;
						ammoUsage = 4;
						rayColor=Color.BLUE;
						
						mRayRect.set(0, blasterH*125/320, blasterW*100/640, blasterH*140/320);
						mRay2Rect.set(mRayRect);
						mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
			  			
						mHelpBoxFireRect.set((445*blasterW)/640,  (blasterH*150)/320,   (525*blasterW)/640,  (blasterH*220)/320);
						mHelpBoxReloadRect.set((350*blasterW)/640,  (blasterH*100)/320,   (480*blasterW)/640,  (blasterH*148)/320);
						
			  			break;
			  		case TUSKEN_RIFLE:
			  			blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.tusken_rifle,opt);
			  			stunBtn.setVisibility(View.GONE);
			  			modeSwitch.setVisibility(View.INVISIBLE);
			  			soundEmptyTime=1800;
			  			mRayPosition=100;
			  			bAutoFire=false;
						bStunShot=false;
						ammoUsage = 20;
						rayColor=Color.BLACK;
						
						mRayRect.set(0, blasterH*126/320, blasterW*100/640, blasterH*130/320);
						mRay2Rect.set(mRayRect);
						mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
						
						mHelpBoxFireRect.set((460*blasterW)/640,  (blasterH*140)/320,   (530*blasterW)/640,  (blasterH*200)/320);
						mHelpBoxReloadRect.set((365*blasterW)/640,  (blasterH*120)/320,   (455*blasterW)/640,  (blasterH*150)/320);
						
			  			break;
			  		case SPORTING:
			  			blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.sporting_blaster,opt);
			  			stunBtn.setVisibility(View.GONE);
			  			modeSwitch.setVisibility(View.INVISIBLE);
			  			soundEmptyTime=300;
			  			mRayPosition=320;
			  			bAutoFire=false;
						bStunShot=false;
						// 200/26 is 7 by integer division, so a 200 clip gives 29 shots before
						// ammo drops to 0 or below.
						ammoUsage = (200/26);
						rayColor=Color.RED;
						
						mRayRect.set(0, blasterH*103/320, blasterW*120/640, blasterH*113/320);
						mRay2Rect.set(mRayRect);
						mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
						
						mHelpBoxFireRect.set((450*blasterW)/640,  (blasterH*130)/320,   (530*blasterW)/640,  (blasterH*165)/320);
						mHelpBoxReloadRect.set((535*blasterW)/640,  (blasterH*165)/320,   (600*blasterW)/640,  (blasterH*245)/320);
			  			break;
			  		case JANGO:
			  			blaster = BitmapFactory.decodeResource(this.getResources(), R.drawable.jangofettblaster,opt);
			  			stunBtn.setVisibility(View.GONE);
			  			modeSwitch.setVisibility(View.INVISIBLE);
			  			soundEmptyTime=300;
			  			mRayPosition=320;
			  			bAutoFire=false;
						bStunShot=false;
						ammoUsage = (200/26);
						rayColor=Color.RED;
			  			
						mRayRect.set(0, blasterH*95/320, blasterW*120/640, blasterH*110/320);
						mRay2Rect.set(mRayRect);
						mRayStunRect.set(-50, blasterH*138/320, blasterW*300/640, blasterH*156/320);
			  			
						mHelpBoxFireRect.set((420*blasterW)/640,  (blasterH*135)/320,   (510*blasterW)/640,  (blasterH*200)/320);
						mHelpBoxReloadRect.set((480*blasterW)/640,  (blasterH*80)/320,   (620*blasterW)/640,  (blasterH*130)/320);
						
						
			  			break;
			  		}//switch end
			  		
			  		// Both bolts are parked at the new weapon's start.
			  		rayPosition=mRayPosition;
			  		rayPosition2=mRayPosition;
			  		mRay.getPaint().setColor(rayColor);
					mRay2.getPaint().setColor(rayColor);
					
			  		change=false;
					// Every rebuild refills the clip, so a resume or weapon change always starts
					// full.
					ammo=maxAmmo;
					
					 setAmmo(ammo);
					
					 // Guns are stretched to the whole view; the detonator becomes a square of the
					 // view height so it can slide sideways.
					 if(blasterType!=THERMAL_DETONATOR){
					blaster = Bitmap.createScaledBitmap(blaster, blasterW, blasterH, false);
					}else{
						 
						blaster = Bitmap.createScaledBitmap(blaster,blasterH,blasterH, false);
						blaster2 = Bitmap.createScaledBitmap(blaster2,blasterH,blasterH, false);						
					 }
					 
					 // The first time the detonator is drawn, its help dialog appears once.
					 if(settings.getInt("first_time_blaster", 0) == 0 && blasterType == THERMAL_DETONATOR){
				  			   
				  			   showHelp();
				  			   
				  	            settings.edit().putInt("first_time_blaster", 1).commit();
				  	        }
			  	}//if end
			  	
			  	
			    
			 // Very Important to clear canvas once  
			    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DST_IN);
			    
			//Draw Bitmaps

			  switch(settings.getInt("Blaster", 0)){
				  
			  case THERMAL_DETONATOR:
				  if(!thermalExplosion){
				  
				  // While a countdown beep lasts, the whole light band is lit; every detonator
				  // shape shifts left by tPos*blasterW/400, so tPos 792 on an 800 px view moves it
				  // 1584 px off screen.
				  if(thermalBeep){
				  mCanvas.drawRect((blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*170/270)-((tPos*blasterW)/400),  (blaster.getHeight()*80)/270,  (blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*240/270)-((tPos*blasterW)/400), (blaster.getHeight()*200)/270, yPaint);
				  }
				  
				  // Light bands show during the idle blink (disarmed) or the pre-blast blink
				  // (odliczanie 5); they are drawn before the image, so the image covers them.
				  if(!thermalActivated || odliczanie==5){
					  if(thermalLight==1) mCanvas.drawRect((blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*170/270)-((tPos*blasterW)/400),  (blaster.getHeight()*99)/270,  (blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*240/270)-((tPos*blasterW)/400), (blaster.getHeight()*125)/270, yPaint);
					  if(thermalLight==2) mCanvas.drawRect((blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*170/270)-((tPos*blasterW)/400),  (blaster.getHeight()*125)/270,  (blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*240/270)-((tPos*blasterW)/400), (blaster.getHeight()*151)/270, yPaint);
					  if(thermalLight==3) mCanvas.drawRect((blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*170/270)-((tPos*blasterW)/400), (blaster.getHeight()*151)/270,   (blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*240/270)-((tPos*blasterW)/400), (blaster.getHeight()*176)/270, yPaint);
					  if(thermalLight==4) mCanvas.drawRect((blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*170/270)-((tPos*blasterW)/400),  (blaster.getHeight()*80)/270,  (blasterW / 2) - (blaster.getWidth() / 2)+(blaster.getWidth()*240/270)-((tPos*blasterW)/400), (blaster.getHeight()*200)/270, yPaint);
				  }
				  
				  if(thermalActivated){mCanvas.drawBitmap(blaster2, ((blasterW / 2) - (blaster.getWidth() / 2)-((tPos*blasterW)/400)), 0, null);}else{
				  mCanvas.drawBitmap(blaster, ((blasterW / 2) - (blaster.getWidth() / 2)-((tPos*blasterW)/400)), 0, null);}
				  
				  }else{
					  // After the blast only the white flash frames and the restart prompt are
					  // drawn.
					  if(flash){mCanvas.drawColor(Color.WHITE);}
					  if(thermalNew){bPaint.setTextAlign(Align.CENTER);
					  mCanvas.drawText("Touch screen for new thermal detonator!", (blasterW / 2), (blasterH/2), bPaint);}
				  }
				  
				  break;
				  
			  default:
				  
				  if(!stunMode){
						// CREATE RAY / LASER BOLT
						mRayRect.offsetTo( (blasterW*rayPosition)/640, mRayRect.top);
						mRay.setBounds(mRayRect);
						mRay.draw(mCanvas);
						//---------- ----------
						
						// CREATE SECOND RAY / LASER BOLT
						mRay2Rect.offsetTo( (blasterW*rayPosition2)/640, mRay2Rect.top);
						mRay2.setBounds(mRay2Rect);
						mRay2.draw(mCanvas);
						//---------- ----------
				  }else{
					  // CREATE STUN RAY
					    
						mRayStun.setBounds(mRayStunRect);
						// stunOn alternates in the render loop, so the stun box blinks.
						if(stunOn){
							mRayStun.draw(mCanvas);
						}
					//---------- ----------
				  }
		// DRAW BLASTER
				  mCanvas.drawBitmap(blaster, ((blasterW / 2) - (blaster.getWidth() / 2)), 0, null);
				  
				  	// Arrows point at the side controls according to which are visible: all three
				  	// for E11; bar and mode switch when stun is gone; bar alone when the mode
				  	// switch is hidden too, though JANGO gets no label.
				  	if(help){
					    		  bPaint.setTextAlign(Align.LEFT);
					    		  mCanvas.drawRect(mHelpBoxFireRect,bPaint);
					    		  mCanvas.drawRect(mHelpBoxReloadRect,bPaint);
					    		  mCanvas.drawText("Touch anywhere to clear", (blasterW / 16), (blasterH/8), bPaint);
								  bPaint.setTextAlign(Align.CENTER);
					    		  mCanvas.drawText("Trigger", mHelpBoxFireRect.exactCenterX(), mHelpBoxFireRect.exactCenterY(), bPaint);
					    		  mCanvas.drawText("Clip",(mHelpBoxReloadRect.exactCenterX()), (mHelpBoxReloadRect.exactCenterY()), bPaint);
								  bPaint.setTextAlign(Align.RIGHT);
					    		  if(ammoBar.getVisibility() == View.VISIBLE && modeSwitch.getVisibility() == View.VISIBLE && stunBtn.getVisibility() == View.VISIBLE){
					    			  mCanvas.drawText("Energy Bar ->", blasterW, blasterH*1/6, bPaint);
					    			  mCanvas.drawText("Fire Mode Switch ->", blasterW, blasterH*3/6, bPaint);
					    			  mCanvas.drawText("Stun Mode Button ->", blasterW, blasterH*5/6, bPaint);
					    		  }
					    		  
					    		  if(ammoBar.getVisibility() == View.VISIBLE && modeSwitch.getVisibility() == View.VISIBLE && stunBtn.getVisibility() == View.GONE){
					    			  mCanvas.drawText("Energy Bar ->", blasterW, blasterH*3/10, bPaint);
					    			  mCanvas.drawText("Fire Mode Switch ->", blasterW, blasterH*11/20, bPaint);
					    		  }
					    		  
					    		  if(ammoBar.getVisibility() == View.VISIBLE && modeSwitch.getVisibility() == View.INVISIBLE && stunBtn.getVisibility() == View.GONE){
					    			  if(blasterType!=JANGO)mCanvas.drawText("Energy Bar ->", blasterW, blasterH*3/10, bPaint);
					    		  }
					}
				  break;
			  }//SWITCH
			  
			// Copies the frame to the screen; if that throws, the activity finishes.
			try{ 
			  canvas.drawBitmap(mBitmap, 0, 0, null); 
			  
			  }catch(Exception e){
				  Log.d("Blaster", "Recycle Bug");
				  finish();}
			  // The first completed frame enables Back.
			  loading=false;
		  }//ONDRAW
		  
		  @Override
	      public boolean onTouchEvent(MotionEvent event)
	      {
			  switch(blasterType){
			  case THERMAL_DETONATOR:
				   
				  switch(event.getAction())
			      {
			      case MotionEvent.ACTION_DOWN:
			    	  // Touches are ignored while a thrown detonator is in flight.
			    	  if(!thermalThrowed){
			    	  // After a blast, one touch resets everything for a new detonator.
			    	  if(thermalExplosion){
			    		  thermalExplosion=false;
			    		  thermalActivated=false;
			    		  thermalNew=false;
			    		  odliczanie=0;
			    		  postInvalidate();
			    	  }else{
			    	   
			    		  // Below four beeps each touch arms or disarms, resets the count and
			    		  // bumps armings, so a pending count step does not add to the new count;
			    		  // from four on, touches are ignored and the blast proceeds.
			    		  if (odliczanie<odliczanieMax){
			    	  sPosX = event.getX();
			    	  sPosY = event.getY();
					
					if (help){help=false;forceInvalidate=true;}
					
					if(sPosY>=(blasterH*170)/320 && sPosY<=(blasterH*220)/320 && sPosX>=(320*blasterW)/640 && sPosX<=(390*blasterW)/640){
					}
					
						  if(!thermalActivated){
							  
							  thermalActivated=true;
							 odliczanie=0;
						  }else{
							  thermalActivated=false;
							 odliczanie=0;
						  }
						  armings++;
					}}
			    		  // A touch asks the render loop for a redraw.
			    		  forceInvalidate=true;
			    	 }
			      break;
			      }
			      break;
			      
				  default:
			    	  
			      switch(event.getAction())
			      {
			      case MotionEvent.ACTION_DOWN:
			    	  sPosX = event.getX();
			    	  sPosY = event.getY();
					
					if (help){help=false;forceInvalidate=true;}
					
					// The trigger box fires only when no reload is running.
					if(mHelpBoxFireRect.contains((int)sPosX, (int)sPosY) && !recharging){
						
						// A press before the last release's stop runs keeps auto fire going.
						if(autoFireStop!=null){autoFireStop.interrupt();}
						// For auto-capable weapons exactly one call acts, chosen by fireMode;
						// other weapons pass true, so they fire even if fireMode was left on auto
						// by an earlier weapon.
						if(bAutoFire){singleShot(false);autoFire();}else{singleShot(true);}
						// For E11 in stun mode this is the only call that acts, since singleShot
						// skips E11 while stunning.
						if(bStunShot){stunShot();}
					}
					
					// Touching the clip box reloads unless a reload is already running.
					if(mHelpBoxReloadRect.contains((int)sPosX, (int)sPosY) && !recharging){reload();}
					
					
			    	  break;
			      case MotionEvent.ACTION_UP:
			    	  
			    	  // Stops auto fire 160 ms after release, just longer than the 150 ms shot
			    	  // period; a new press before then interrupts this worker, so autoFire stays
			    	  // true and the running loop keeps firing.
			    	  autoFireStop = new Thread(new Runnable(){
					    public void run() {
					      try {
					       Thread.sleep(160);
					      } catch (Exception e) {
					       return;
					      }
					    	autoFire=false;
					    	
					    } });
					    	
							autoFireStop.start();
			    	  break;
			      }
			      break;
			}
				  
				  // Every event is consumed, including moves and cancels.
				  return true;
	      }
		  
		  
		  public void run(){
			  
			  // Counts bolt steps from 0 to 11 to decide which steps sleep.
			  int threadLicznik=0;
			  
			  while(!Thread.currentThread().isInterrupted()){
			  
						try {
							
							// Each pass sleeps threadFreq ms, 50 until an ad callback sets 10.
							Thread.sleep(threadFreq);
							
						} catch (Exception e) {
							return;
						}
					
					// Other threads set forceInvalidate; each pass turns it into one redraw and
					// clears it.
					if(forceInvalidate){
						postInvalidate();
						forceInvalidate= false;
						}
					
					switch(blasterType){
					
					case THERMAL_DETONATOR:
						
						// Each count sleeps 350 ms in the render thread, then a worker lights the
						// beep for 400 ms, waits 1000 ms and increments odliczanie, unless a touch
						// armed or disarmed it meanwhile. thermalRun keeps counts from overlapping,
						// so four counts take about 7 s.
						if(thermalActivated && !thermalRun && !thermalExplosion && odliczanie<odliczanieMax){
							
							thermalRun=true;
							final int arming=armings;
							
							// The activation sound plays only on the first count after arming.
							if(odliczanie==0){playSound(SOUND_THERMAL_ACTIVATE);}
							
							try {
								// This sleep runs on the render thread, so redraw requests wait
								// 350 ms.
								Thread.sleep(350);
							} catch (Exception e) {
								return;
							}
							
							Thread thread = new Thread(new Runnable(){
								
								public void run() {
					  
									thermalBeep=true;
									postInvalidate();
									playSound(SOUND_THERMAL_BEEP,volume);
									
									try {
										Thread.sleep(400);
									} catch (Exception e) {
										return;
									}
									
									thermalBeep=false;
									postInvalidate();
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
										return;
									}
									thermalRun=false;	
									if(arming==armings){odliczanie++;}
									
								}
								
							});
							
							thread.start();
						}
						
						// At four beeps the count becomes 5 at once, so this block starts only
						// once, and onDraw's test for 5 shows the pre-blast lights while still
						// armed.
						if(odliczanie==odliczanieMax){
							
							odliczanie++;
							
							Thread thread = new Thread(new Runnable(){
								
								public void run() {
					  
									playSound(SOUND_THERMAL_WARNING,volume);
									
									
									// Six light steps of 80 ms (480 ms), nine 66 ms beep blinks
									// (about 0.6 s), the blast, ten 60 ms white flashes, then the
									// restart prompt.
									for(int a:explosionBlink){
										thermalLight=a;
										postInvalidate();
										try {
											Thread.sleep(80);
										} catch (Exception e) {
											return;
										}
									}
									for(int i=0;i<9;i++){
									thermalBeep=true;
									postInvalidate();
									try {
										Thread.sleep(33);
									} catch (Exception e) {
										return;
									}
									
									thermalBeep=false;
									postInvalidate();
									try {
										Thread.sleep(33);
									} catch (Exception e) {
										return;
									}
									}
									
									playSound(SOUND_THERMAL_EXPLODE,volume);
									
									// Vibration scales with volume: level 60 at full volume gives
									// 60*15 = 900 ms.
									if(Vibrate){vibrator.vibrate((long) (VibLvl*15*volume));}
									
									thermalExplosion=true;
									
									for (int i=0;i<10;i++){
										
										flash=true;
										postInvalidate();
										try {
											Thread.sleep(30);
										} catch (Exception e) {
											return;
										}
										flash=false;
										postInvalidate();
										try {
											Thread.sleep(30);
										} catch (Exception e) {
											return;
										}
										
									}
									thermalNew=true;
									postInvalidate();
									
								}
									
							});
							
							thread.start();
							
						}
						
						
						// The idle blink runs only after an ad callback set threadFreq to 10; with
						// the extra 40 ms sleep each step takes 50 ms, so the 98-entry pattern
						// cycles in about 4.9 s.
						if(!thermalActivated && threadFreq==10){
							
							licznik++;
							thermalLight=offBlink[licznik];
							
							if(licznik+1==offBlink.length){licznik=0;}
							
							
							postInvalidate();
							
							try {Thread.sleep(50-threadFreq);} catch (Exception e) {return;}
							
						}
						
					break;
					
					default: 
						
						// While either bolt flies, both move one 1/640 unit per pass, sleeping 1
						// ms only when threadLicznik is a multiple of speed. From 320 to -140 is
						// 460 steps: about 154 sleeps at speed 3, 39 at speed 12.
						if(!stunMode){
						while(fire || fire2){
						
							// Past -140 the bolt is parked at its start and its flag cleared,
							// which frees it for the next shot.
							if(fire){if ( rayPosition > -140){rayPosition--;}else{rayPosition = mRayPosition;fire = false;}}
							if(fire2){if ( rayPosition2 > -140){rayPosition2--;}else{rayPosition2 = mRayPosition;fire2 = false;}}
							
							if(threadLicznik%speed==0){try {Thread.sleep(1);} catch (Exception e) {	return;	}}
							
							threadLicznik++;
							
							if(threadLicznik==12){threadLicznik=0;}
							
							// A redraw is requested after every step, so the bolt visibly slides.
							postInvalidate();
							
							
										}
						
						}else{
						// A stun blinks over 8 frames of 80 ms, on for even frames, 640 ms in all;
						// clearing stunning then allows the next stun.
						if (stunning){
							for (int s = 0; s < 8; s ++){
								if(s%2==0){
									stunOn = true;
								} else {stunOn = false;}
								
								postInvalidate();
								try {Thread.sleep(80);} catch (Exception e) {	return;	}
								
							}
							stunning=false;
						 }
						
						} 
						
					break;
				
				}
						
			  
		  }
		  }}

}
