/*
 * Holds process-wide state and helpers in static fields that are set up once when the application
 * starts. onCreate configures and initializes the Universal Image Loader, creates the shared
 * Preference store, builds the store link and starts OneSignal. The helpers wrap API-level
 * differences for alpha, backgrounds and colors, read the screen size and resolve a media URI to a
 * file path. A frame-scaling group keeps its results in shared static fields: myCalculation fits a
 * frame to the screen and records scalePercent and the new size, and masterSize, maskSize and
 * objectSize reuse them, so myCalculation must run for a frame before its masks and objects are
 * sized.
 */
package mivevo.instapicaso.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.onesignal.OneSignal;

import mivevo.instapicaso.EditingMaskImageView;
import mivevo.instapicaso.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class AppControl extends Application{
	public static  String URL="http://www.collagemaker.example/iApp/zCode/PhotoCollage/Get.php";
	public static ImageLoader IMAGE_LOADER;
	public static final float DIAGONAL_ANGLE_RATIO_MAX=1.5f;
    public static final float DIAGONAL_ANGLE_RATIO_MIN=0.5f;
    public static Preference PREFERENCE;
    public static String PREFERENCE_DOWNLOAD_IMAGES;
    public static String PREFERENCE_REVIEW_IMAGES;
	/**
	 * Disk-only caching with no placeholder images; resetViewBeforeLoading clears the target view
	 * before each load, so a recycled view does not keep showing its previous image.
	 */
	public static DisplayImageOptions DOWNLOAD_OPTIONS = new DisplayImageOptions.Builder().cacheOnDisk(true)
           .showImageOnLoading(null).showImageForEmptyUri(null)
           .resetViewBeforeLoading(true).build();
	/**
	 * Album thumbnails are decoded with an integer subsampling factor and in RGB_565 (2 bytes per
	 * pixel instead of 4), cached in memory and on disk, shown with the ic_choose_image
	 * placeholder while loading, and rotated according to EXIF orientation.
	 */
	public static DisplayImageOptions ALBUM_OPTIONS = new DisplayImageOptions.Builder()
		   .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		   .cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
		   .showImageOnLoading(R.drawable.ic_choose_image)
		   .considerExifParams(true)
		   .build();
	public static ArrayList<String> DOWNLOAD_IMAGES; 
	public static DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(null)
			.considerExifParams(true)			
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
       .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
       .bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Unlike options, this skips the memory cache, so repeated displays are read back from the
	 * disk cache.
	 */
	public static DisplayImageOptions galleryoptions = new DisplayImageOptions.Builder()
	.cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();	

	public static int SELECTED=0;
	public static int SERVER_CALL=0;
	public static boolean isSquare=false;
	public static ArrayList<Integer> PRIORITIES=new ArrayList<Integer>();
	public static String FRAME_NAME=null;
	public static String PREFERENCE_STORED_CATEGORY;
	public static String PREFERENCE_STORED_LIST;
	public static String PREFERENCE_STORED_URL;
	public static String PREFERENCE_STORED_PRIORITY;
	public static ArrayList<String> HORIZONTAL_LIST=new ArrayList<>();
	public static Integer PRIORITY_ITEM;
	public static ArrayList<TreeMap<Integer, ArrayList>> LIST_OF_TREE_MAP;
	public static int COUNT=0;
	public static String AppURL=null;
	public static int MASK_COUNT;
	
  //-----------setImageAlpha()------------------------
	public static void setImageAlphaOnsetAlpha(ImageView view, int value) {
		// setImageAlpha exists only from API 16 (Jelly Bean); older devices fall back to the
		// deprecated ImageView.setAlpha(int), and value is on the 0 to 255 scale in both cases.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setAlpha(value);
		} else {
			view.setImageAlpha(value);
		}
	}

//-----------setImageAlpha()-end--------------------
	
//-----------setBackground()------------------------	
	public static void setBackground_Drawable(View view, Drawable drawable) {
		// View.setBackground arrived in API 16; below that, the deprecated setBackgroundDrawable
		// does the same job.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
//-----------setBackground_Drawable()--End----------------------	
//-----------getColorWrapper()------------------------
	@SuppressWarnings("deprecation")
	public static int getColorWrapper(Context context, int id) {
        // Context.getColor needs API 23; earlier versions read the color through Resources, which
        // does not apply the context's theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        }else{
            return context.getResources().getColor(id);
	    }
	}
//-----------getColorWrapper()--end----------------------
//-----------getScreenHeight()------------------------
	public static int getScreenWidth() { 
		// Reads the display metrics of the system Resources, so no Context is needed; the result
		// is in pixels.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
	public static int getScreenHeight() { 
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
//-----------getScreenHeight()--end----------------------
	
//-----------getPath()-----Start--------------------
	public static String getPath(final Uri uri, Activity c){
		// Expects the URI to resolve to at least one row, and only the first row's DATA value is
		// read; getColumnIndexOrThrow throws IllegalArgumentException if that column is absent.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = c.getContentResolver().query(
				uri, projection, null, null, null);
		
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}
	
//-----------getPath()-----END--------------------
//-----------initImageLoader()-----START--------------------
	public  void initImageLoader(Context context) {
         // Three loader threads run at priority 3 (NORM_PRIORITY 5 minus 2) so that decoding ranks
         // below normal threads. The disk cache lives in the app cache directory under MD5-hashed
         // file names, and only one decoded size per URI is kept in memory.
         ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
		           context);
		     config.threadPriority(Thread.NORM_PRIORITY - 2);
		     config.imageDownloader(new BaseImageDownloader(
		           getApplicationContext(), 5 * 1000, 20 * 1000)); // connectTimeout (5s), readTimeout (20s)
		     config.threadPoolSize(3);
		     config.diskCache(new UnlimitedDiskCache(getCacheDir()));	    
		     config.denyCacheImageMultipleSizesInMemory();
		     config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		     config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
		 		    
		     // This must run before any ImageLoader.getInstance() display call; onCreate does it
		     // before storing the instance in IMAGE_LOADER.
		     ImageLoader.getInstance()
		            .init(config.build());
		     }

		//-----------initImageLoader()--------END--------------------
		@Override
	    public void onCreate() {
			super.onCreate();	
			// Order matters here: the loader is initialized before its instance is published, and
			// AppURL is filled before any share action can read it.
			initImageLoader(getApplicationContext());
			IMAGE_LOADER=ImageLoader.getInstance();	
			PREFERENCE=new Preference(this);	
			setPackageName(this);
		OneSignal.startInit(this).init(); 	   
	    }

		public static void setPackageName(Context context){
    		// The store link is built from the running package name, so it follows whatever
    		// application id the build uses.
    		AppURL="https://play.google.com/store/apps/details?id="+context.getApplicationContext().getPackageName();
    	}	
		
		public static void actionAppShare(Context context){
			// The message embeds AppURL, which holds null until setPackageName has run; onCreate
			// sets it at startup.
			String sAux="Check out an awesome "+context.getResources().getString(R.string.app_name)+" app with 500+ more themes are freely available..";
	        sAux += "\n\nFor Play store " +"  \n"+AppURL;
			sAux += "\n\nFor iTunes " + "      \n" + "https://itunes.apple.com/in/app/photo-collage-instant-collage/idYOUR_ITUNES_APP_ID?mt=8";
	        
	        // No FLAG_ACTIVITY_NEW_TASK is added, so context must be an Activity; without a
	        // chooser, the system resolves or asks for the target app itself.
	        Intent sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
	        sendIntent.setType("text/plain");
	        
	        context.startActivity(sendIntent);
		}
		

		   /**
		    * These are shared by the frame-scaling methods below. myCalculation fills them, and
		    * masterSize, maskSize and objectSize read the last values, so every sizing call
		    * reflects the most recently calculated frame.
		    */
		   static int frameHeight,frameWidth,scalePercent,newHeight,newWidth;
		

			
		   /**
		    * The first letter of frameName selects the frame's design size: 'b' is 850x650, 'p' is
		    * 640x960 and 's' is 640x640. Any other letter keeps the sizes from the previous call,
		    * or 0 on the first call, where the division below throws ArithmeticException. An empty
		    * name makes substring throw.
		    */
		   public static ArrayList<Integer> myCalculation(String frameName,int dp){
               switch(frameName.substring(0, 1)){
                   case "b": 
                       frameHeight=650;
                       frameWidth=850;		                
                   break;
                   case "p":
                       frameHeight=960;
                       frameWidth=640;
                   break;
                   case "s":
                   		frameHeight=640;
                       frameWidth=640;
                   break;
           }
		       
		       ArrayList<Integer> frameSize = new ArrayList<>();
		       
		       // dp acts as a pixel multiplier: the frame may use the screen height minus 165 dp
		       // and the screen width minus a 15 dp margin.
		       int sideMargin=15*dp,		                
		       maxH = (AppControl.getScreenHeight()-(165*dp)), 
		       maxW = AppControl.getScreenWidth()-  				        				           
		              (sideMargin);	
		       	                		       
		       // The frame is first fitted to the available height. Example: dp 3 on a 1080x1920
		       // screen with a 'p' frame gives maxH 1425 and maxW 1035, so scalePercent is
		       // 142500/960 = 148 and the size is 947x1420, which fits both limits.
		       scalePercent= ((maxH *100)/frameHeight);
		       setNewMaster();

		       if(newHeight>maxH){
		    	   scalePercent= ((maxH *100)/frameHeight);
			       setNewMaster();
			   }
			   else if(newWidth>maxW){
				   // Width fallback: a 'b' frame on that same screen first gets 219 percent and a
				   // width of 1861, which is over maxW 1035, so scalePercent becomes 103500/850 =
				   // 121 and the frame becomes 1028x786.
				   scalePercent= ((maxW *100)/frameWidth);
				   setNewMaster();				 
			   } 
	                              		       
		          // The returned list holds the width first, then the height.
		          frameSize.add(newWidth);
		          frameSize.add(newHeight);
		       		       
		       return frameSize;
		     
		       }
		   //------------Master Calculation------------End-------------
		   public static void setNewMaster(){
		         // Integer arithmetic truncates; scalePercent is a whole percentage, so 148 means
		         // 1.48 times the design size.
		         newHeight=(frameHeight *scalePercent) / 100;
		         newWidth=(frameWidth *scalePercent) / 100;
		   }
		   
		   /**
		    * Turns a design-space length given as a decimal string into pixels at the current
		    * scalePercent, e.g. "200" at 148 percent gives 296. A non-integer string makes
		    * parseInt throw NumberFormatException.
		    */
		   public static int masterSize(String size){
		         return (Integer.parseInt(size) *scalePercent) / 100;
		   }
		   
		   public static void maskSize(EditingMaskImageView maskImage,String width,String height,String point_x,String point_y){
		         // The view's parent must be a RelativeLayout, because its params are cast to
		         // RelativeLayout.LayoutParams.
		         RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) maskImage.getLayoutParams();		         		        
		         relativeParams.width=masterSize(width);		         
		         relativeParams.height=masterSize(height);
		         // The left and top margins place the view at its scaled position, and right and
		         // bottom take the rest of the newWidth x newHeight frame. Example: with newWidth
		         // 947, x "100" and width "200" at 148 percent, left is 148, width is 296 and
		         // right is 947 - 148 - 296 = 503.
		         relativeParams.setMargins
		         (masterSize(point_x), masterSize(point_y), newWidth-masterSize(point_x)-relativeParams.width,  
		        		 newHeight-masterSize(point_y)-relativeParams.height);
		         maskImage.setLayoutParams(relativeParams);
		   }
		   
		   public static void objectSize(ImageView object_image,String point_x,String point_y){
		         RelativeLayout.LayoutParams relativeParams =(RelativeLayout.LayoutParams) object_image.getLayoutParams();		         		        
		         // The drawable's intrinsic size serves as the design size, so the ImageView must
		         // already hold a drawable before this call.
		         relativeParams.width=masterSize(String.valueOf((object_image.getDrawable().getIntrinsicWidth())));		         
		         relativeParams.height=masterSize(String.valueOf((object_image.getDrawable().getIntrinsicHeight())));
		         relativeParams.setMargins(
		         masterSize(point_x), masterSize(point_y), 
		         newWidth-masterSize(point_x)-relativeParams.width,  
		        		 newHeight-masterSize(point_y)-relativeParams.height);
		         object_image.setLayoutParams(relativeParams);
		  }
}
