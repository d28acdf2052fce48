/*
 * Lists the downloadable image packs, lets the user download, remove or open them, and launches
 * ImageSelectorActivity for a chosen pack. onCreate takes pack names from the .jpg thumbnails
 * under the packages asset folder and asks the Play asset pack manager for their states.
 * packageStatesListener then builds one ImageDetails per pack from packages/Descriptions.txt, adds
 * size and download status, and refreshes the grid. The grid buttons carry their pack's index in
 * packages as the view tag, which download, info, remove and openImageSelectorActivity use to find
 * the pack. downloadingPackages lists the packs whose download was requested, so onBackPressed can
 * ask for confirmation and cancel them before leaving.
 */
package com.torvalio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.mourrtec.housegardens.R;
import com.torvalio.manager.AppManager;
import app.common.text.util.PreferenceKeyBuilder;
import app.adapter.PackageManagementAdapter;
import app.puzzle.assets.AssetImageLoader;
import app.puzzle.state.ImageDetails;
import app.puzzle.state.PuzzleStateStore;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PackageManagementActivity extends FragmentActivity {
	
	/**
	 * Pixel width of one grid column, recomputed in every onCreate; static, so it reflects the
	 * most recently created instance.
	 */
	public static int columnWidth;
	AssetPackManager assetPackManager;
	private GridView packageGrid;
	private FrameLayout infoPanel;
	private TextView titleView;
	private TextView descriptionView;
	private FrameLayout clickPreventPanel;
	PackageManagementAdapter packageAdapter;
	ArrayList<ImageDetails> packages = new ArrayList<ImageDetails>();
	List<String> packageNames = new ArrayList<String>();
	/**
	 * Maps a pack name to the grid item view holding its download button, filled when a download
	 * is requested.
	 */
	HashMap<String, View> downloadViews = new HashMap<String, View>();
	/**
	 * Packs whose download was requested here; a non-empty list makes the back button ask before
	 * cancelling them.
	 */
	List<ImageDetails> downloadingPackages = new ArrayList<ImageDetails>();
	boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_management);

		// Create Play asset pack manager.
		assetPackManager = AssetPackManagerFactory.getInstance(this.getApplicationContext());

		// Register pack state listener
		assetPackManager.registerListener(packStateListener);
		
		packageGrid = (GridView)findViewById(R.id.gridViewPackages);
		infoPanel = (FrameLayout)findViewById(R.id.frameLayoutInfo);
		titleView = (TextView)findViewById(R.id.textViewPackageTitle);
		descriptionView = (TextView)findViewById(R.id.textViewDescription);
		clickPreventPanel = (FrameLayout)findViewById(R.id.fLayoutclickPreventPanel);
		
		if (packages != null ) {
			packages.clear();
		}

		try {

			// Collect the pack names from the bundled .jpg thumbnails and request their states
		    Context otherContext = createPackageContext(this.getPackageName(), 0);
			AssetManager am = otherContext.getAssets();
			packageNames.clear();

			String images[] = am.list("packages");
			Log.d("AssetDelivery", images.toString());

			for (int i = 0; i < images.length; i++) {
				// Keeps the text before the first dot, e.g. Garden.jpg gives the pack name Garden;
				// .txt entries and any other files are skipped.
				if (images[i].contains(".jpg")) {
					images[i] = images[i].substring(0, images[i].indexOf('.'));
					
					packageNames.add(images[i]);
			    } else if (images[i].contains(".txt")){
			    }
			}
			
			// The states arrive asynchronously, so the list is built in packageStatesListener and
			// not here.
			assetPackManager.getPackStates(packageNames).addOnCompleteListener(packageStatesListener);

		} catch (PackageManager.NameNotFoundException | IOException e) {

			// The toast shows the localized message if there is one, otherwise the plain message,
			// and nothing if both are null.
			String mess = "";
			if (e.getLocalizedMessage() != null) {
				mess = e.getLocalizedMessage();
				Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
			}
			else if (e.getMessage() != null) {
				mess = e.getMessage();
				Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
			}
			
			Log.d("Puzzle", e.getMessage());
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		packageAdapter = new PackageManagementAdapter(this, packages);
		packageGrid.setAdapter(packageAdapter);
        
        // Aims for cells about 160 dp wide, e.g. density 2.0 gives 320 px, and a 1080 px screen
        // gives 1080 / 320 = 3 columns of 360 px.
        int imageWidth = (int) (metrics.density * 160);
        int screenWidth = metrics.widthPixels;
        int columnsCount = screenWidth / imageWidth;
        
        columnWidth = screenWidth / columnsCount;
        
        packageGrid.setNumColumns(columnsCount);
	}
	
	OnCompleteListener<AssetPackStates> packageStatesListener =
	        new OnCompleteListener<AssetPackStates>() {
	            @Override
	            public void onComplete(Task<AssetPackStates> task) {
	            	
	            	// The Demo pack gets no entry, and descriptionIndex advances only for the
	            	// other packs, so the description blocks must follow the asset listing order
	            	// with Demo left out.
	            	int descriptionIndex = 0;
	            	int packageIndex = 0;
	            	for (String name : packageNames) {
	            		if (!name.equals("Demo")) {
		            		String text = AssetImageLoader.getInstance().readAssetText(PackageManagementActivity.this, "packages/Descriptions.txt");
		            		String[] descriptions = text.split("###");
		            		String description = descriptions[descriptionIndex];
		            		descriptionIndex++;
		            		// Each block split on ### reads text@count%title&description, e.g.
		            		// Intro@12%Gardens&Flower beds gives 12 images, the title Gardens and
		            		// the description Flower beds.
		            		String temp = description.substring(descriptions[descriptionIndex - 1].indexOf("@") + 1);
		            		String[] descValue = temp.split("%");
		            		int imageCount = Integer.parseInt(descValue[0]);
		            		descValue = descValue[1].split("&");
		            		String title = descValue[0];
		            		String desc = descValue[1];
	            		
		            		// Later, scale holds the size in MB.
		            		ImageDetails imageDetails = new ImageDetails();
			            	imageDetails.packageName = name;
			            	imageDetails.imagesCount = imageCount;
			            	imageDetails.title = title;
			            	imageDetails.description = desc;
			            	// The list index stored as position is the same index the grid buttons
			            	// carry as tags.
			            	imageDetails.position = packageIndex;
			            	packages.add(imageDetails);
			            	packageIndex++;
	            		}
	            	}
	            	
	                // The list is built whether or not the state request succeeded; only the size
	                // and the downloaded flag depend on the result.
	                if(task.isSuccessful() && (task.getResult() != null)) {

	                    Map<String, AssetPackState> states = task.getResult().packStates();
	                    for(int i = 0; i < packages.size(); i++) {
	                    	
		            		ImageDetails imageDetails = packages.get(i);
		            		AssetPackState assetPackState = states.get(imageDetails.packageName);
		            		// The pack size is stored in the scale field in megabytes, rounded by
		            		// toMegabytes.
		            		float sizeMb = toMegabytes(assetPackState.totalBytesToDownload());
		            		imageDetails.scale = sizeMb;
		            		boolean downloaded = assetPackState.status() == AssetPackStatus.COMPLETED;
		            		imageDetails.downloaded = downloaded;
	                    }
	                }
	                else {
	                	// Without states, the downloaded flag comes from PuzzleStateStore and the
	                	// size stays unset.
	                	for(int i = 0; i < packages.size(); i++) {
	                    	
		            		ImageDetails imageDetails = packages.get(i);
		            		boolean downloaded = PuzzleStateStore.isPackageDownloaded(PackageManagementActivity.this, imageDetails.packageName);
		            		imageDetails.downloaded = downloaded;
	                    }
	                }
	                
	                // Task callbacks may run off the main thread, so the grid is refreshed on the
	                // UI thread.
	                runOnUiThread(new Runnable() {

		                @Override
		                public void run() {		    
		                	packageAdapter.notifyDataSetChanged();
		                	packageGrid.setAdapter(packageAdapter);
		                }
		            });
	            }
	        };
	        
	        /**
	         * Registered with the asset pack manager in onCreate and unregistered in onDestroy.
	         */
	        AssetPackStateUpdateListener packStateListener = new PackageStateListener(this);
		
	public void download(View v) {
		
		// Without a network connection nothing happens and the download button stays visible.
		if (AppManager.getInstance().checkNetworkConnection(this, false)) {
			
			v.setVisibility(View.GONE);
			// The button's tag is its pack's index in packages.
			Integer index = (Integer)v.getTag();
			ImageDetails imageDetails = packages.get(index);
			String packName = imageDetails.packageName;
			// The pack's state is requested first, and AssetPackTaskListener handles the result
			// for this pack name.
			assetPackManager
			        .getPackStates(Collections.singletonList(packName))
			        .addOnCompleteListener(new AssetPackTaskListener(this, packName));
			
			// Stores the item view two levels above the button, keyed by pack name.
			downloadViews.put(imageDetails.packageName, (View)v.getParent().getParent());
			
			downloadingPackages.add(imageDetails);
		}
	}
	
	public void closeInfo(View v) {
		
		infoPanel.setVisibility(View.GONE);
	}
	
	public void info(View v) {
		
		infoPanel.setVisibility(View.VISIBLE);
		
		Integer index = (Integer)v.getTag();
		titleView.setText(packages.get(index).title);
		descriptionView.setText(packages.get(index).description);
	}
	
	public void openImageSelectorActivity(View v) {

		// This panel covers the screen from the tap until onActivityResult hides it again, so a
		// second tap cannot start another selector in the meantime.
		clickPreventPanel.setVisibility(View.VISIBLE);
		Integer index = (Integer)v.getTag();
		
		Intent intent = new Intent(this, ImageSelectorActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("packageName", packages.get(index).packageName);
		bundle.putInt("imagesCount", packages.get(index).imagesCount);
		intent.putExtras(bundle);
		
		ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out);
		startActivityForResult(intent, 1, options.toBundle());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    clickPreventPanel.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back first closes an open info panel, then asks before leaving while downloads are
		// pending, and otherwise leaves at once.
		if (infoPanel.getVisibility() == View.VISIBLE) {
			infoPanel.setVisibility(View.GONE);
			return;
		}
		
		if (downloadingPackages.size() > 0) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	
	    	builder.setTitle(getString(R.string.confirmation))
	         .setMessage(getString(R.string.package_cancel_downloads))
	         .setIcon(android.R.drawable.ic_dialog_alert)
	         .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) { 
	            	 
	            	 List<String> names =  new ArrayList<String>();
	            	 for (ImageDetails imageDetails : downloadingPackages) {
	            		 names.add(imageDetails.packageName);
	            	 }
	            	 // Cancels every requested download and clears the list before leaving.
	            	 assetPackManager.cancel(names);
	            	 downloadingPackages.clear();
	            	 PackageManagementActivity.super.onBackPressed();
	             }
	         })
	         .setNegativeButton(R.string.no, null).show();		
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		packages.clear();
		assetPackManager.unregisterListener(packStateListener);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		
		PackageManagementAdapter adapter = new PackageManagementAdapter(this, packages);
		packageGrid.setAdapter(adapter);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	/**
	 * Linear search returning the first pack with a matching name, or null when the list is null
	 * or has no match.
	 */
	ImageDetails findPackage(String packName, List<ImageDetails> list) {
		
		if (list != null) {
    		for (int i = 0; i < list.size(); i++) {
        		if (list.get(i).packageName.equals(packName)) {
        			return list.get(i);
        		}
        	}
		}
		
		return null;
	}
	
	public void remove(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setTitle(getString(R.string.confirmation))
         .setMessage(getString(R.string.package_deletion_message))
         .setIcon(android.R.drawable.ic_dialog_alert)
         .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) { 
            	 
            	Integer index = (Integer)v.getTag();
            	// Deletes the pack's Downloaded flag with commit, which writes before returning,
            	// then asks the asset pack manager to remove the pack's files.
            	String key = PreferenceKeyBuilder.concat("Package", packages.get(index).packageName, "Downloaded");
        		Context context = getApplicationContext();
        		SharedPreferences sharedPreferences = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = sharedPreferences.edit();
        		editor.remove(key);
        		editor.commit();
            	 
            	assetPackManager.removePack(packages.get(index).packageName);
            	
            	ImageDetails imageDetails = findPackage(packages.get(index).packageName, packages);
            	if (imageDetails != null) {
            		imageDetails.downloaded = false;
            		// Rebinds the item view two levels above the button so the grid shows the pack
            		// as not downloaded.
            		packageAdapter.bindView(index, (View)v.getParent().getParent());
            	}
            	
            	Toast.makeText(PackageManagementActivity.this, getString(R.string.package_deleted), Toast.LENGTH_SHORT).show();
             }
         })
         .setNegativeButton(R.string.no, null).show();
	}
	
	/**
	 * Divides by 1,024,000 and keeps at most one decimal, e.g. 1,536,000 bytes gives 1.5 and
	 * 2,000,000 bytes gives 1.953125, which is formatted as 2.
	 */
	static float toMegabytes(float bytes) {
		
		double megabytes = bytes / 1.024E06;
	    
	    // US symbols make the decimal separator a dot in every locale, so Double.valueOf can parse
	    // the formatted text.
	    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
	    DecimalFormat df = new DecimalFormat("#.#", otherSymbols);
	   
	    return (float)Double.valueOf(df.format(megabytes)).doubleValue();
	}	
}
