/*
 * Shows a saved image file, whose path comes in the "image" intent extra, with actions to open it
 * full screen, delete it, hand it to a set-as chooser, or share it through a chooser or straight
 * to WhatsApp. It also shows a grid of up to ten promoted apps. onCreate loads the views, fills
 * the promotion slots from a shuffled list, shows or hides that grid by network state, then wires
 * the buttons and applies the font. Every activity launched here uses request code 0, and each
 * return passes through onActivityResult, which may show an interstitial ad. Subclasses supply
 * only the intent for the full-screen viewer.
 */
package com.dorraro.photosuit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AShareSuitActivity extends Activity {

	/**
	 * Absolute file path from the "image" extra; every action here builds a new File from it
	 * rather than keeping one.
	 */
	private String image;

	private ImageView imgv_show;
	private TextView txtvDelete,txtvSetas,txtvShare,txtvWhatsapp;
	
	/**
	 * Filled by initApps and then shuffled in place by setAdsApps, so it must hold more entries
	 * than there are slots.
	 */
	private List<App> appList = new ArrayList<App>();
	/**
	 * textIds, imageIds and linIds are parallel: index i of each names the title, icon and
	 * clickable row of one promotion slot, so all three must keep the same length.
	 */
	private int[] textIds = { R.id.lodeText1, R.id.lodeText2, R.id.lodeText3
			, R.id.lodeText4, R.id.lodeText5, R.id.lodeText6, R.id.lodeText7
			, R.id.lodeText8, R.id.lodeText9, R.id.lodeText10 };
	private int[] imageIds = { R.id.webImage1, R.id.webImage2, R.id.webImage3
			, R.id.webImage4, R.id.webImage5, R.id.webImage6, R.id.webImage7
			, R.id.webImage8, R.id.webImage9, R.id.webImage10 };
	private int[] linIds = { R.id.linClick1, R.id.linClick2, R.id.linClick3
			, R.id.linClick4, R.id.linClick5, R.id.linClick6, R.id.linClick7
			, R.id.linClick8, R.id.linClick9, R.id.linClick10 };

	/**
	 * Rebuilds the list from scratch; the clear keeps a second call from doubling the 15 entries.
	 */
	private void initApps() {
		appList.clear();
		appList.add(new App("Photo Suit", "com.dorraro.photo.suit","http://s32.postimg.org/4w6eciibl/180.png"));
		appList.add(new App("Man Photo Suit maker", "com.dorraro.man.photo.suit.maker","http://s32.postimg.org/3n8x3k75t/180.png"));
		appList.add(new App("Commando Photo Suits", "com.dorraro.commando.photo.suit","http://s32.postimg.org/8yjotwksh/180.png"));
		appList.add(new App("Indian Sari Photo Suit", "com.dorraro.indian.sari.photo.suit","http://s32.postimg.org/kv2l69ow1/180.png"));
		appList.add(new App("Body Builder Photo Suit", "com.dorraro.body.builder.photo.suit","http://s32.postimg.org/7k6go0hfl/180.png"));
		appList.add(new App("Couple Photo Suit", "com.dorraro.couple.photo.suit","http://s32.postimg.org/3zka36l35/180.png"));
		appList.add(new App("Blouse Photo Suit", "com.dorraro.blouse.photo.suit","http://s32.postimg.org/wup5y3hhd/180.png"));
		appList.add(new App("Police Suit Photo Maker", "com.dorraro.police.suit.photo.maker","http://s32.postimg.org/f99bn4ym9/180.png"));
		appList.add(new App("New Arab Man Photo Suit", "com.dorraro.arab.man.photo.suit","http://s32.postimg.org/e5jqi837l/180.png"));
		appList.add(new App("Lehenga Choli Photo Suit Maker", "com.dorraro.lehenga.choli.photo.suit.maker","http://s32.postimg.org/4riuvjtc1/180.png"));
		appList.add(new App("Indian Girls Photo Maker", "com.dorraro.indian.girls.photo.maker","http://s32.postimg.org/ne0s14oxt/180.png"));
		appList.add(new App("Hijab Woman Photo Maker", "com.dorraro.hijab.woman.photo.maker","http://s32.postimg.org/djeos0rb5/180.png"));
		appList.add(new App("Burka Fashion Suit Maker", "com.dorraro.burka.fashion.suit.maker","http://s32.postimg.org/58zb3fgw1/180.png"));
		appList.add(new App("Baby Girl Fashion Suit Maker", "com.dorraro.baby.girl.fashion.suit.maker","http://s32.postimg.org/9dwxr13y9/180.png"));
		appList.add(new App("Baby Boy Fashion Suit Maker", "com.dorraro.baby.boy.fashion.suit.maker","http://s32.postimg.org/gitg81d8h/180.png"));
	}

	/**
	 * One promoted app: display name, package id used for the store link, and icon url.
	 */
	private class App {
		final String thumb, appName, packageName;

		App(final String name, final String pkg, final String url) {
			thumb = url;
			appName = name;
			packageName = pkg;
		}
	}

	/**
	 * Each slot row carries its package id as the view tag. The market: uri opens the store app;
	 * when nothing handles it, startActivityForResult throws ActivityNotFoundException, and the
	 * web store page is opened instead.
	 */
	private View.OnClickListener adClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String packageName = (String) v.getTag();
			try {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName));
				startActivityForResult(i, 0);
			} catch (Exception e) {
				Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ packageName));
				startActivityForResult(intent1, 0);
			}
		}
	};
	
	/**
	 * Runs after every activity started from here returns; maybeShowAds shows an ad only on a
	 * random one-in-four draw.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AdCollector.maybeShowAds(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_gridimage);	

		imgv_show = findViewById(R.id.imgv_show);
		
		txtvDelete = findViewById(R.id.txtv_delete);
		txtvWhatsapp = findViewById(R.id.txtv_whatsaap);
		txtvShare = findViewById(R.id.txtv_share);
		txtvSetas = findViewById(R.id.txtv_setas);
		
		// initApps must run before setAdsApps, which reads and shuffles the list; isInternetOn
		// then decides whether the filled grid is visible.
		initApps();
		setAdsApps();
		isInternetOn(); 
		
		// A missing extra gives null here, and new File(null) throws NullPointerException, so the
		// launching intent must supply the path.
		image = getIntent().getStringExtra("image");
		
		 Picasso.with(AShareSuitActivity.this).load(new File(image)).into(imgv_show);
		
		Clicks();
		
		textFont();	
	}
	
	/**
	 * Walks the ten slots with i and the shuffled list with j. When the entry at j is this app's
	 * own package, i is stepped back so the same slot takes the next entry. Example: if this app
	 * shuffles to position 3, slots 0 to 2 get entries 0 to 2 and slot 3 gets entry 4, using 11 of
	 * the 15 entries; with no self entry in the first ten, 10 are used.
	 */
	private void setAdsApps() {
		Collections.shuffle(appList);
		int j = 0;
		for (int i = 0; i < textIds.length; i++) {			
			App app = appList.get(j);
			// skip this app itself, the slot is filled by the next entry
			if (app.packageName.equals(getPackageName())) {
				i--;
				j++;
				continue;
			}
		
			Picasso.with(AShareSuitActivity.this).load(app.thumb).into((ImageView)findViewById(imageIds[i]));
			((TextView) findViewById(textIds[i])).setText(app.appName);

			findViewById(linIds[i]).setTag(app.packageName);
			findViewById(linIds[i]).setOnClickListener(adClick);
			
			j++;
		}
	}
	
	/**
	 * Opening the viewer passes the same path on under the "image" key that the viewer reads.
	 */
	private void Clicks() {
			
			imgv_show.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = getSingleImageShowIntent();
					intent.putExtra("image", image);
					startActivityForResult(intent, 0);
				}
			});	
			

			txtvDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					imageDelete();
				}
			});
			
			
			txtvSetas.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					saveGalleryImage();								
				}
			});
			

			txtvShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					shareOnly();	
				}
			});		
			

			txtvWhatsapp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					whatsappShare();							
				}
			});					
		}
	 
		/**
		 * Does nothing, with no message, when the file is gone. The getPackageInfo probe runs
		 * before anything is launched, so a missing WhatsApp ends in a toast instead of a failed
		 * start. The read-permission flag lets WhatsApp open the content uri.
		 */
		public void whatsappShare() {
			PackageManager pm = getPackageManager();
			try {
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				File file = new File(image);
				if (!file.exists())
					return;

				// throws NameNotFoundException when WhatsApp is not installed
				pm.getPackageInfo("com.whatsapp",PackageManager.GET_META_DATA);
				waIntent.setPackage("com.whatsapp");

				waIntent.putExtra(Intent.EXTRA_STREAM, UtilsFolderName.getShareUri(this, file));
				waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				waIntent.setType("image/jpeg");
				startActivityForResult(waIntent, 0);

			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_LONG).show();
			}
		}

	 	/**
	 	 * Any failure, including no app able to take the share, is swallowed with no message.
	 	 */
	 	public void shareOnly() {
			try 
			{	
				File file = new File(image);
				if(!file.exists()) 
				{ 
					return; 
				} 
			
					
					final Intent intent = new Intent(); 
				intent.setAction(Intent.ACTION_SEND);
				
				intent.putExtra(Intent.EXTRA_STREAM, UtilsFolderName.getShareUri(this, file));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("image/jpeg"); 
				startActivityForResult(Intent.createChooser(intent, "Share via"), 0); 
			} catch (final Exception e) {}  
					
		}
	 
	 	/**
	 	 * Throwable is caught and only logged, so a failed uri or launch leaves the screen
	 	 * unchanged.
	 	 */
	 	public void saveGalleryImage(){   		
	 		
	 		try {
				File file=new File(image);
				if(file.exists()){
					Uri uri=UtilsFolderName.getShareUri(this, file);
					openSetAsIntent(uri);
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
	 	}
	   
		/**
		 * ACTION_ATTACH_DATA with an image type lets the user pick an app that will use the
		 * picture elsewhere, for example as a contact photo.
		 */
		private void openSetAsIntent(Uri uri){
		       Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
		       setAs.setDataAndType(uri, "image/*");
		       setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		       startActivityForResult(Intent.createChooser(setAs, "Set As"), 0); 
		}	
		
	 	/**
	 	 * Asks before deleting. On Yes, the caller gets RESULT_OK so it can refresh, and this
	 	 * screen closes. A file that could not be deleted is said so, and the screen stays.
	 	 */
	 	public void imageDelete(){
	 		
	 		// The dialog is built here but shown through runOnUiThread below; the No button has a
	 		// null listener, so it only closes the dialog.
	 		final AlertDialog.Builder alert = new AlertDialog.Builder(UtilsFolderName.getDialogTheme(this));
			alert.setMessage("Are you sure want to Delete?");								
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {									
				public void onClick(DialogInterface dialog, int which) {
					
					
					File file = new File(image);
					if (!file.delete()) {
						Toast.makeText(AShareSuitActivity.this, "File not deleted", Toast.LENGTH_SHORT).show();
						return;
					}
							
				    Toast.makeText(AShareSuitActivity.this, "File deleted successfully", Toast.LENGTH_SHORT).show();
				    
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			alert.setNegativeButton("No", null);
			        
			runOnUiThread(new Runnable() {
		         public void run() {
		        	 alert.create().show();
		         }
		     });
	 	}
		

		/**
		 * FONT.OTF must exist in the app's assets; all four action labels share the one Typeface.
		 */
		private void textFont() {
			
			Typeface tf = Typeface.createFromAsset(getAssets(), "FONT.OTF");
			txtvDelete.setTypeface(tf);
			txtvSetas.setTypeface(tf);			
			txtvShare.setTypeface(tf);
			txtvWhatsapp.setTypeface(tf);
		}
		
		// shows or hides the promoted apps depending on connectivity; always returns false
		public final boolean isInternetOn() {
			
			LinearLayout linVisible = this.findViewById(R.id.lin_visible);
			
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// The grid is shown when mobile or Wi-Fi is connected or connecting, and hidden when
			// neither is and either one reports disconnected. Example: Wi-Fi connecting with no
			// mobile network shows the grid. If both report some other state, such as SUSPENDED,
			// the visibility is left as the layout set it.
			if (state(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) == NetworkInfo.State.CONNECTED
                    || state(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) == NetworkInfo.State.CONNECTING
                    || state(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) == NetworkInfo.State.CONNECTING
                    || state(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) == NetworkInfo.State.CONNECTED) {

				linVisible.setVisibility(View.VISIBLE);

				return false;
			} else if(
					state(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) == NetworkInfo.State.DISCONNECTED
                            ||
					state(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) == NetworkInfo.State.DISCONNECTED) {


				linVisible.setVisibility(View.GONE);
			

				return false;
			}
			return false;
		}

		// A device without this kind of network (a Wi-Fi-only tablet has no mobile one) counts
		// as disconnected.
		private static NetworkInfo.State state(NetworkInfo info) {
			return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
		}
 	/**
 	 * Subclasses return the intent that opens the full-screen viewer; the click handler adds the
 	 * "image" extra itself.
 	 */
 	protected abstract Intent getSingleImageShowIntent();
}
