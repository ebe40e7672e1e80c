/*
 * Shows a horizontal gallery of ten blaster pictures and lets the user pick one, saving the pick's
 * position under the "Blaster" key in the private "Settings" preferences. On creation it reads
 * that key, defaulting to 0, to preselect the saved weapon, so the choice persists between
 * launches. The inner adapter serves each gallery cell from the imageIDs array, so the array order
 * decides which integer each weapon is stored as. The constants from E11 to JANGO list the same
 * order.
 */
package com.seltarix.blaster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class Weapons extends Activity implements AdapterView.OnItemSelectedListener
{
	
	/**
	 * Each value equals the weapon's position in imageIDs and thus its stored "Blaster" value.
	 */
	private static final int E11 = 0;
    private static final int THERMAL_DETONATOR = 1;
    private static final int A280 = 2;
    private static final int BOWCASTER = 3;
    private static final int DL44 = 4;
    private static final int DC15A = 5;
    private static final int DC15S = 6;
    private static final int TUSKEN_RIFLE = 7;
    private static final int SPORTING = 8;
    private static final int JANGO = 9;
    
    /**
     * Opened in onCreate and shared with the click listener, which writes the selection back.
     */
    SharedPreferences settings;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weapons);
        
				
		settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		
		 Gallery gallery = (Gallery) findViewById (R.id.gallery1);
	        
	        // Set the adapter to our custom adapter (below)
	        gallery.setAdapter(new ImageAdapter(this));
	        gallery.setSelection(settings.getInt("Blaster", 0),true);

	        // Clicking an item stores it as the chosen blaster and closes this screen
	        gallery.setOnItemSelectedListener(this);
	        gallery.setOnItemClickListener (new AdapterView.OnItemClickListener ()
	        {        
				public void onItemClick(AdapterView parent, View v, int position, long id) 
				{
					// commit writes synchronously, so the choice is stored before the activity
					// closes.
					settings.edit().putInt("Blaster", position).commit();
					finish();
				}
			});

	}
	
	/**
	 * Scrolling to an item changes only the highlight; a choice is saved only by a click.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
	{
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
    
	}
    // the images to display
    Integer[] imageIDs = {
    		  R.drawable.e11trans,
    		  R.drawable.thermal,
              R.drawable.a280,
              R.drawable.bowcaster,
              R.drawable.dl44,
              R.drawable.dc15a,
              R.drawable.dc15s,
              R.drawable.tusken_rifle,
              R.drawable.sporting_blaster,
              R.drawable.jangofettblaster
    };
    
    /**
     * Each position serves as both the item and its ID, matching the index that is saved.
     */
    public class ImageAdapter extends BaseAdapter 
    {
        private int itemBackground;
        private Context context;
        
       public ImageAdapter (Context localContext) 
       {
           context = localContext;
           // Reads the theme's gallery item background through the gallery1 styleable, falling
           // back to 0, meaning no background, if it is absent; recycle frees the TypedArray.
           TypedArray a = obtainStyledAttributes(R.styleable.gallery1);
           itemBackground = a.getResourceId(
              R.styleable.gallery1_android_galleryItemBackground, 0);
           a.recycle();
       }
       
       
       public int getCount()
       {
           // The count follows the array, so adding a drawable there adds a selectable position.
           return imageIDs.length;
       }
        
       public Object getItem(int position)
       {
           return position;
       }
        
       public long getItemId(int position)
       {
           return position;
       }

    
       public View getView(int position, View convertView, ViewGroup parent)
       {
           // A new ImageView is created on every call, with convertView left aside.
           ImageView image = new ImageView (context);
           image.setImageResource (imageIDs [position]);
           image.setScaleType(ImageView.ScaleType.FIT_XY);
           
           // 300 by 150 dp are converted to pixels for the screen density, e.g. 600 by 300 pixels
           // at density 2.0, and FIT_XY stretches the picture to fill that size.
           image.setLayoutParams(new Gallery.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,150, getResources().getDisplayMetrics())));
           image.setBackgroundResource (itemBackground);
           return image;
       }
   }
}
