/*
 * Runs a soundboard screen. A splash image is shown with its own sound and hidden after four
 * seconds. A ViewFlipper then holds four pages of nine image buttons. Touching a button shows a
 * pressed background. Releasing it restores the drawable that shares the view id's name and plays
 * the raw sound of that name; both names are found by reflection over R.id. Swipes on the flipper
 * and the next buttons change pages, and both write the shared count field. The stop buttons and
 * playSound share the single mediaPlayer field.
 */
package com.elberel.CurseOMatic;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;

/**
 * Curse O Matic application: four swipeable pages of buttons that each play a sound.
 */

public class CurseOMatic extends Activity implements OnTouchListener {
	
	  /**
	   * X position of the last ACTION_DOWN on the flipper; ACTION_UP compares its own X against
	   * this to choose the swipe direction.
	   */
	  float downXValue;

	  ViewFlipper flipper; 
	  
	  /**
	   * The splashHandler message code that hides the splash image; SPLASHTIME is the delay in
	   * milliseconds before it is sent.
	   */
	  private static final int STOPSPLASH = 0;
	  private static final long SPLASHTIME = 4000;
	  private ImageView splash;
		
	  private ImageView next;
	  private ImageView next2;
	  private ImageView next3;
	  private ImageView next4;
	  private ImageView stopSound;
	  private ImageView stopSound2;
	  private ImageView stopSound3;
	  private ImageView stopSound4;
	  
	  /**
	   * Player for button sounds; it is null until the first playSound call and is replaced on
	   * every press.
	   */
	  MediaPlayer mediaPlayer;
	  MediaPlayer splashPlayer;
	  String soundFile;
	  
	  /**
	   * Index of the page the swipe code treats as shown; onTouch keeps it within 0 to 3.
	   */
	  int count = 0;
	  
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.main); 
       
       
		//plays the splash sound
    	try {
	          // If create returns null, the next line throws a NullPointerException that the catch
	          // absorbs, so only the splash sound is skipped; the splash image is still hidden
	          // later.
	          splashPlayer = MediaPlayer.create(this,R.raw.splash);
	          splashPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        	  // The splash player frees itself once playback ends, so nothing else needs to
	        	  // release it.
	        	  public void onCompletion(MediaPlayer mp) { mp.release(); }
	          });
	          splashPlayer.start();
	    }catch(Exception e) {
	    	e.printStackTrace(); 
	    }
		
	     splash = (ImageView) findViewById(R.id.splash); 
	     Message msg = new Message(); 
	     msg.what = STOPSPLASH; 
	     
	     // After 4000 ms splashHandler receives STOPSPLASH and removes the splash image from the
	     // layout.
	     splashHandler.sendMessageDelayed(msg,SPLASHTIME); 
	    
	     flipper = (ViewFlipper) findViewById(R.id.flipper);
	    
	     //setup click events
	     
	     // first page events---------------------------------------------
	     ImageView ach = (ImageView) findViewById(R.id.page_1_1);
	     ImageView wevill = (ImageView) findViewById(R.id.page_1_2);
	     ImageView Figs = (ImageView) findViewById(R.id.page_1_3);
	     ImageView Banana = (ImageView) findViewById(R.id.page_1_4);
	     ImageView Eskimo = (ImageView) findViewById(R.id.page_1_5);
	     ImageView Dismay = (ImageView) findViewById(R.id.page_1_6);
	     ImageView Dozen = (ImageView) findViewById(R.id.page_1_7);
	     ImageView Says = (ImageView) findViewById(R.id.page_1_8);
	     ImageView Cow = (ImageView) findViewById(R.id.page_1_9);
	     
	     // Each button gets its own clicker, but clicker keeps no state, so all of them behave the
	     // same way.
	     ach.setOnTouchListener(new clicker());
	     wevill.setOnTouchListener(new clicker());
	     Figs.setOnTouchListener(new clicker());
	     Banana.setOnTouchListener(new clicker());
	     Eskimo.setOnTouchListener(new clicker());
	     Dismay.setOnTouchListener(new clicker());
	     Dozen.setOnTouchListener(new clicker());
	     Says.setOnTouchListener(new clicker());
	     Cow.setOnTouchListener(new clicker());
	     // 2nd page events-------------------------------------------------
	     ImageView Old_Lady = (ImageView) findViewById(R.id.page_2_1);
	     ImageView Wooden = (ImageView) findViewById(R.id.page_2_2);
	     ImageView Doris = (ImageView) findViewById(R.id.page_2_3);
	     ImageView Cargo = (ImageView) findViewById(R.id.page_2_4);
	     ImageView Duey = (ImageView) findViewById(R.id.page_2_5);
	     ImageView Rita = (ImageView) findViewById(R.id.page_2_6);
	     ImageView Woo = (ImageView) findViewById(R.id.page_2_7);
	     ImageView Danielle = (ImageView) findViewById(R.id.page_2_8);
	     ImageView Goat = (ImageView) findViewById(R.id.page_2_9);
	     
	     Old_Lady.setOnTouchListener(new clicker());
	     Wooden.setOnTouchListener(new clicker());
	     Doris.setOnTouchListener(new clicker());
	     Cargo.setOnTouchListener(new clicker());
	     Duey.setOnTouchListener(new clicker());
	     Rita.setOnTouchListener(new clicker());
	     Woo.setOnTouchListener(new clicker());
	     Danielle.setOnTouchListener(new clicker());
	     Goat.setOnTouchListener(new clicker());
	     
	     //3rd page events---------------------------------------------------
	     ImageView Re_Pete = (ImageView) findViewById(R.id.page_3_1);
	     ImageView Anita = (ImageView) findViewById(R.id.page_3_2);
	     ImageView Jose = (ImageView) findViewById(R.id.page_3_3);
	     ImageView Deniro = (ImageView) findViewById(R.id.page_3_4);
	     ImageView Manuel = (ImageView) findViewById(R.id.page_3_5);
	     ImageView Twig = (ImageView) findViewById(R.id.page_3_6);
	     ImageView Kareem = (ImageView) findViewById(R.id.page_3_7);
	     ImageView Candace = (ImageView) findViewById(R.id.page_3_8);
	     ImageView Adair = (ImageView) findViewById(R.id.page_3_9);
	     
	     Re_Pete.setOnTouchListener(new clicker());
	     Anita.setOnTouchListener(new clicker());
	     Jose.setOnTouchListener(new clicker());
	     Deniro.setOnTouchListener(new clicker());
	     Manuel.setOnTouchListener(new clicker());
	     Twig.setOnTouchListener(new clicker());
	     Kareem.setOnTouchListener(new clicker());
	     Candace.setOnTouchListener(new clicker());
	     Adair.setOnTouchListener(new clicker());
	     
	     //4th page events-----------------------------
	     ImageView Aardvark = (ImageView) findViewById(R.id.page_4_1);
	     ImageView Ooze = (ImageView) findViewById(R.id.page_4_2);
	     ImageView Opera = (ImageView) findViewById(R.id.page_4_3);
	     ImageView Beets = (ImageView) findViewById(R.id.page_4_4);
	     ImageView Barbara = (ImageView) findViewById(R.id.page_4_5);
	     ImageView Vera = (ImageView) findViewById(R.id.page_4_6);
	     ImageView Sheep = (ImageView) findViewById(R.id.page_4_7);
	     ImageView The_Police = (ImageView) findViewById(R.id.page_4_8);
	     ImageView Nobel = (ImageView) findViewById(R.id.page_4_9); 
	     
	     Aardvark.setOnTouchListener(new clicker());
	     Ooze.setOnTouchListener(new clicker());
	     Opera.setOnTouchListener(new clicker());
	     Beets.setOnTouchListener(new clicker());
	     Barbara.setOnTouchListener(new clicker());
	     Vera.setOnTouchListener(new clicker());
	     Sheep.setOnTouchListener(new clicker());
	     The_Police.setOnTouchListener(new clicker());
	     Nobel.setOnTouchListener(new clicker());
         
	  	 // Swipes are detected on the container rather than on each button.
	  	 flipper.setOnTouchListener(this); 
	  	 
	  	stopSound = (ImageView) findViewById(R.id.stopSound);
	  	stopSound.setOnClickListener(stopSoundOnClickListener); 
	  	
	  	stopSound2 = (ImageView) findViewById(R.id.stopSound2);
	    stopSound3 = (ImageView) findViewById(R.id.stopSound3);
	    stopSound4 = (ImageView) findViewById(R.id.stopSound4);
	  	
	  	stopSound.setOnClickListener(stopSoundOnClickListener); 
	  	stopSound2.setOnClickListener(stopSoundOnClickListener);
	  	stopSound3.setOnClickListener(stopSoundOnClickListener);
	  	stopSound4.setOnClickListener(stopSoundOnClickListener);
	  	 
	  	// All four next buttons share one listener, which reads the flipper's displayed child
	  	// rather than its own page.
	  	next = (ImageView) findViewById(R.id.nextpage1); 
	  	next.setOnClickListener(nextOnclickListener);
	  	
	  	next3 = (ImageView) findViewById(R.id.nextpage3); 
	  	next3.setOnClickListener(nextOnclickListener);
	  	
	  	next2 = (ImageView) findViewById(R.id.nextpage2); 
	  	next2.setOnClickListener(nextOnclickListener);
	  	
	  	next4 = (ImageView) findViewById(R.id.nextpage4); 
	  	next4.setOnClickListener(nextOnclickListener);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs where the splash view may be changed.
	 */
	private Handler splashHandler = new Handler() { 
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case STOPSPLASH:
				splash.setVisibility(View.GONE); 
				break;
			}
			   super.handleMessage(msg);
		}
		
		};
		
	/**
	 * Shared by all four next-page buttons. It advances the flipper (page 4 wraps to page 1) and
	 * sets count to the page shown, so swipe bounds are measured from there.
	 */
	private OnClickListener nextOnclickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
				flipper.setInAnimation(inFromRightAnimation());
		        flipper.setOutAnimation(outToLeftAnimation());
		        flipper.showNext();	
		        count = flipper.getDisplayedChild();
		}; 
		
	};
	private OnClickListener stopSoundOnClickListener = new OnClickListener(){
			
			@Override
			public void onClick(View v){
				
				try {
					// Before any sound has played, mediaPlayer is null, so this throws; the
					// exception is printed and nothing else happens.
					mediaPlayer.stop();
				}
				 catch(Exception e) {
						 e.printStackTrace(); 
					 }
			}
			
		};
	 @Override 
     public boolean onTouch(View view,MotionEvent event){
		 
		 // Only down and up are handled. Moves are ignored, but returning true keeps the gesture's
		 // later events coming.
		 switch(event.getAction()) {
         case MotionEvent.ACTION_DOWN: {
                 downXValue = event.getX();
                 break;
         }
         case MotionEvent.ACTION_UP: {
                 float currentX = event.getX();
                 
                 // Handling left to right screen swap.
                 if (downXValue < currentX) {
        			 flipper.setInAnimation(inFromLeftAnimation());
        	         flipper.setOutAnimation(outToRightAnimation());
        	         
        	         // Example: with count 0, a left-to-right swipe keeps count at 0 and skips
        	         // showPrevious, so the flipper does not wrap to the last page.
        	         if(count <= 0){
        	        	 count = 0; 
        	        	 flipper.stopFlipping(); 
        	        	 
        	         }
        	         else {
        	        	 flipper.showPrevious();
        	        	 count--; 
        	         }
        	        
                 }
                // Handling right to left screen swap.
                 if (downXValue > currentX) {
        	         flipper.setInAnimation(inFromRightAnimation());
        	         flipper.setOutAnimation(outToLeftAnimation());
        	
        	         // Example: with count 3, a right-to-left swipe leaves the page unchanged
        	         // instead of wrapping to page 1 the way showNext would.
        	         if(count >= 3){
	        	    	    
	        	    	    flipper.stopFlipping();
	        	    	    count = 3; 
        	         }
        	         else{
        	             flipper.showNext();
        	        	 count++; 
        	         }
        	        
                 } 
                 break;
         }
	
		 }
		 return true;
		 
	 }
	 private Animation inFromRightAnimation() {

		    // Slides the view in from one parent width to the right to its resting place, with no
		    // vertical move, over 500 ms, speeding up as it goes.
		    Animation inFromRight = new TranslateAnimation(
		      Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		      Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		    );
		    inFromRight.setDuration(500);
		    inFromRight.setInterpolator(new AccelerateInterpolator());
		    return inFromRight;
		   }

		   /**
		    * Slides the outgoing view one parent width to the left over 500 ms; this pairs with
		    * inFromRightAnimation for forward moves.
		    */
		   private Animation outToLeftAnimation() {
		    Animation outtoLeft = new TranslateAnimation(
		      Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
		      Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		    );
		    outtoLeft.setDuration(500);
		    outtoLeft.setInterpolator(new AccelerateInterpolator());
		    return outtoLeft;
		   }

		   /**
		    * Mirror of inFromRightAnimation: the view enters from one parent width to the left.
		    */
		   private Animation inFromLeftAnimation() {
		    Animation inFromLeft = new TranslateAnimation(
		      Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		      Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		    );
		    inFromLeft.setDuration(500);
		    inFromLeft.setInterpolator(new AccelerateInterpolator());
		    return inFromLeft;
		   }

		   /**
		    * Slides the outgoing view one parent width to the right; this pairs with
		    * inFromLeftAnimation for backward moves.
		    */
		   private Animation outToRightAnimation() {
		    Animation outtoRight = new TranslateAnimation(
		      Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
		      Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		    );
		    outtoRight.setDuration(500);
		    outtoRight.setInterpolator(new AccelerateInterpolator());
		    return outtoRight;
		   }
	    /**
	     * Touch handler shared by every sound button; it maps the touched view's id to resources
	     * of the same name.
	     */
	    class clicker implements  View.OnTouchListener{

			public  boolean onTouch(View v, MotionEvent event) {
				
				ImageView i ;
				String resName;
				
				String pkgName = "com.elberel.CurseOMatic";
				Resources res = getResources(); 
				int resID = 0; 
				
				i = (ImageView)v;
				int id = i.getId();
				
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
						
        				 i = (ImageView) findViewById(id); 
        				 // The pressed look stays until the finger lifts and ACTION_UP puts back
        				 // the button's own drawable.
        				 i.setBackgroundResource(R.drawable.onpress); 
        				 
        				  
                 break;
                 }
        		 case MotionEvent.ACTION_UP: {
        			 
        			 i = (ImageView) findViewById(id);
        			 
        			 // restore the drawable named like the view id
        			 resName = getResourceNameFromClassByID(R.id.class, id);
        			 // Example: for the view page_2_3, resName is "page_2_3" and this looks up the
        			 // drawable named page_2_3 in the package.
        			 resID = res.getIdentifier(resName, "drawable", pkgName);
        			 i.setBackgroundResource(resID);
        			 
        			 // The sound starts when the finger lifts, not when it lands.
        			 playSound(id);
        			 
                 break;
        		 }
				}
				// Returning true on ACTION_DOWN is what lets this listener receive the matching
				// ACTION_UP.
				return true; 
        	}
		}
	  /**
	   * Stops and frees the current player, then creates and starts a new one for the raw sound
	   * named like the view id, so only one button sound plays at a time.
	   */
	  public void playSound(int id) {
			// the raw sound shares its name with the view id
			String idStr = getResourceNameFromClassByID(R.id.class, id);
			
			// Builds an android.resource URI from the package name, the raw type and the resource
			// name, such as raw/page_1_1 for the first button.
			Uri uri = Uri.parse("android.resource://com.elberel.CurseOMatic/raw/"+ idStr);
			
						try {
							
						     // On the first press mediaPlayer is still null, so this throws. The
						     // catch block then sets up an empty player and calls this method
						     // again. On that second pass the player is not playing, so it is
						     // released and replaced.
						     if (mediaPlayer.isPlaying()){
						            mediaPlayer.stop();
						        }
						     // A player that was stopped by stopSound, or that finished playing,
						     // is released too before its reference is overwritten.
						     mediaPlayer.release();
					         mediaPlayer = MediaPlayer.create(this,uri);
					         // create gives null when the sound can't be opened; a retry would fail the same way.
					         if (mediaPlayer == null) return;
					         mediaPlayer.start();
					         
					         // This runs right after start, so the branch only fires if the player
					         // already reports its full duration at that point.
					         if(mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()){
					        	 
							        	 System.out.println("release and stop"); 
						        	     mediaPlayer.stop(); 
						        		 mediaPlayer.release();
					        	 
					         }
						}
						catch (Exception e) {
								e.printStackTrace();
								System.out.println("Error:"); 
								// A new player is idle, not playing, so in the retried call
								// isPlaying returns false and release succeeds before the real
								// sound is created.
								mediaPlayer = new MediaPlayer(); 
								playSound(id);
						}
		}
	    
	    /**
	     * Scans the public fields of resourceClass and returns the name of the first one whose int
	     * value equals resourceID. Fields that can't be read as static ints are skipped. Example:
	     * R.id.class with the id of page_4_9 gives "page_4_9". If no field matches,
	     * IllegalArgumentException is thrown.
	     */
	    public String getResourceNameFromClassByID(Class<?> resourceClass, int resourceID) throws IllegalArgumentException
	    {
	        String resourceName = null;

	        for (Field f : resourceClass.getFields()) 
	        	{
	            try 
		            	{
		                if (resourceID == f.getInt(null)) 
		                	{
		                    resourceName = f.getName();
		                    break;
		                	}
		            	} 
	            	catch (Exception e) 
	            		{
	                // skip fields that can't be read; no match throws below
	            		e.printStackTrace();
	            		}
	        }
	        


	        if (resourceName != null) 
	        	{
	            return resourceName;
	        	} 
	        else 
	        	{
	        	throw new IllegalArgumentException();
	        	}
	    }
	   
	    @Override 
	    public void onConfigurationChanged(Configuration newConfig) {
	    	super.onConfigurationChanged(newConfig);
	    	
	    	// Portrait is requested again after each configuration change, matching the request
	    	// made in onCreate.
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	
	    }
	
}
