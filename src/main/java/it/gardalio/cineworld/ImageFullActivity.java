/*
 * Shows one picture full screen, given either as a Bitmap in the extra imageData or as a drawable
 * resource id in imageDrawable, with imageData checked first. The view and the window are both
 * sized to the picture scaled to fit the display, and a tap on the picture closes the screen.
 */
package it.gardalio.cineworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class ImageFullActivity extends CommonActivity {

	private ImageButton image;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.image_full);
	
		image = (ImageButton) findViewById(R.id.fullScreenImage);
		
        image.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				endActivity();
			}
		});	
        
        Bitmap BitmapOrg = null;
        
        Bundle b = getIntent().getExtras();
        if (b.get("imageData") != null)
        {		
        	Bitmap img = (Bitmap) b.get("imageData");
        	image.setImageBitmap(img);
        	BitmapOrg = img;
        	
        }
        else if(b.get("imageDrawable") != null)
        {
        	// For a resource image a background colour is also set, and the resource is decoded
        	// again as a bitmap only to read its size.
        	image.setImageDrawable(getResources().getDrawable(b.getInt("imageDrawable")));
       	    RelativeLayout lay = (RelativeLayout) findViewById(R.id.fullScreen);
            lay.setBackgroundResource(R.color.background);
        	BitmapOrg = BitmapFactory.decodeResource(getResources(), b.getInt("imageDrawable"));
        }
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display d = wm.getDefaultDisplay(); 	        
        // fit the image inside the screen keeping its aspect ratio
		int ImgWidth = BitmapOrg.getWidth();
		int ImgHeight = BitmapOrg.getHeight();		
		
		int ScWidth = d.getWidth();
		int ScHeight = d.getHeight();
		
		// The smaller ratio is kept so both sides fit, e.g. a 960x640 image on a 480x800 display
		// gives scaleW 0.5 and scaleH 1.25, so scale 0.5 and a 480x320 view. Smaller images are
		// enlarged the same way.
		double scaleW = (double)(ScWidth)/(double)(ImgWidth);
		double scaleH = (double)(ScHeight)/(double)(ImgHeight);
		
		double scale;
		
		if (scaleW > scaleH)
		{
			scale = scaleH;
		}
		else
		{
			scale = scaleW;
		}
			
		android.view.ViewGroup.LayoutParams params;
        params = image.getLayoutParams();
        params.height = (int) (ImgHeight * scale);
        params.width = (int) (ImgWidth * scale);  
        image.requestLayout();
        
        // The window is given the same size as the scaled picture and centred on the display.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes(); 

	    lp.width = params.width;
	    lp.height = params.height;
	    lp.gravity = Gravity.CENTER; 
	    
	    this.getWindow().setAttributes(lp);
	}
	
	private void endActivity()
	{
		finish();
	}
	
}
