/*
 * Full-screen view of one image file named by the "image" extra, shown in a zoomable view, with
 * buttons to share it through a chooser, hand it to a set-as chooser, or send it straight to
 * WhatsApp. onCreate loads the image, prepares ads through the shared AdCollector and may show one
 * at once. Every return from a launched activity then asks AdCollector to show an ad. The share,
 * set-as and WhatsApp methods follow the same steps as on the share screen: check that the file
 * exists, build a content uri and grant the receiver read access.
 */
package com.dorraro.photosuit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

public abstract class ASingleImageShowActivity extends Activity{
 	TouchZoomViewLastImage single_imgv;
	String image;
	AShareSuitActivity shareActivity;
	ImageButton ibShare;
	ImageButton ibWallpaper;
	ImageButton ibWhatsapp;
	
	/**
	 * Unlike the share screen, this calls showAds directly with no random draw, so every return
	 * tries to show an ad.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
		AdCollector.getInstance().showAds(this);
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
		setContentView(R.layout.activity_single_image_show);
		single_imgv = findViewById(R.id.single_imgv);
		ibShare=findViewById(R.id.ib_share);
		ibWallpaper=findViewById(R.id.ib_wallpaper);
		ibWhatsapp =findViewById(R.id.ib_whatsapp);
		
		image = getIntent().getStringExtra("image");
		
		Picasso.with(ASingleImageShowActivity.this).load(new File(image)).into(single_imgv);
		
		// initads must come before any show, so that the ad objects for the current rotation slot
		// are created and loading.
		AdCollector.getInstance().initads(this);
		AdCollector.maybeShowAds(this);
		cliksAll();
	}
	
	private void cliksAll() {
		ibShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				shareOnly();
			}
		});
		
		ibWallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveGalleryImage();
			}
		});

		ibWhatsapp.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				whatsappShare();
			}
		});			
	}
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
			
		
		} catch (final Exception e) {
		
		}  
				
	}
 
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
   
	private void openSetAsIntent(Uri uri){
	       Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
	       setAs.setDataAndType(uri, "image/*");
	       setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	       startActivityForResult(Intent.createChooser(setAs, "Set As"), 0); 
	}	
 	/**
 	 * Private here, reached only through the WhatsApp button; the package probe throws when
 	 * WhatsApp is absent, and the catch shows a toast.
 	 */
 	private void whatsappShare() {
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
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
