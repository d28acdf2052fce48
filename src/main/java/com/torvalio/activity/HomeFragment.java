/*
 * Runs the puzzle app's home screen, listing picture packages in one list and the selected
 * package's image thumbnails in a grid, with rewarded ads to unlock images. Each onResume calls
 * loadPackages, which reads package names from the "packages" assets and asks the asset pack
 * manager for their states. When that finishes, assetPackListener rebuilds packageItems (Demo
 * first, then each downloaded package described in Descriptions.txt) and, on the UI thread,
 * refreshes the package list and calls loadImages to fill imageItems and size the grid. The click
 * listeners, ad callbacks and reward listener share selectedPackage and pendingImageNum, while the
 * ad objects themselves live in the AdManager singleton.
 */
package com.torvalio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.device.util.DeviceUtils;
import app.adapter.ImageSelectorRecyclerAdapter;
import app.adapter.PackageRecyclerAdapter;
import app.puzzle.assets.AssetImageLoader;
import app.puzzle.state.DifficultyMode;
import app.puzzle.state.ImageDetails;
import app.puzzle.state.ImageMeta;
import app.puzzle.state.PuzzleStateStore;
import app.ratings.RateMePrompt;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.mourrtec.housegardens.R;
import com.torvalio.manager.AdManager;
import com.torvalio.manager.ImageUnlockHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Class that initialize the program home screen
public class HomeFragment extends Fragment {

	/**
	 * Created in onCreate; loadPackages uses it to query pack states for the names found in the
	 * assets.
	 */
	AssetPackManager assetPackManager;

	private RecyclerView imagesRecycler;
	protected GridLayoutManager imagesLayoutManager;
	private RecyclerView packagesRecycler;

	protected LinearLayoutManager packagesLayoutManager;

	PackageRecyclerAdapter packagesAdapter;
	/**
	 * Thumbnail entries for the selected package, shared with imagesAdapter and refilled in place
	 * by loadImages so the adapter keeps the same list.
	 */
	ArrayList<ImageMeta> imageItems = new ArrayList<ImageMeta>();
	ImageSelectorRecyclerAdapter imagesAdapter;
	/**
	 * Package entries shared with packagesAdapter; index 0 is the Demo entry that addDemoPackage
	 * adds first on every rebuild, and loadImages relies on that.
	 */
	ArrayList<ImageDetails> packageItems = new ArrayList<ImageDetails>();
	RelativeLayout menuLayout, instantLayout;
	/**
	 * Package names in asset listing order; their non-Demo order must match the order of the
	 * blocks in Descriptions.txt.
	 */
	List<String> packageNames = new ArrayList<String>();
	/**
	 * 1-based number of the locked image waiting for a reward, or -1 when none is pending.
	 */
	private int pendingImageNum = -1;
	private int imagesCount = 0;
	/**
	 * Pixel width of one grid cell, stored statically by setupImageGrid so other classes can read
	 * it.
	 */
	public static int imageWidth;

	private String selectedPackage = "Demo";

	private int demoThumbCount = 0;

	/**
	 * Runs after the pack state query and rebuilds packageItems; the states in the task are not
	 * read, and downloaded status comes from PuzzleStateStore instead.
	 */
	private OnCompleteListener<AssetPackStates> assetPackListener = new OnCompleteListener<AssetPackStates>() {
		@Override
		public void onComplete(Task<AssetPackStates> task) {
			addDemoPackage(HomeFragment.this);

			String desc, line = null;
			String values[] = null;
			int position = 1;
			String[] lines;

			// Counts only non-Demo packages, so the n-th "###" block pairs with the n-th non-Demo
			// name. A package that is not downloaded still uses up its block and is then skipped.
			int index = 0;
			boolean download = false;

			for (String pack : packageNames) {
				download = PuzzleStateStore.isPackageDownloaded(getActivity(), pack);

				// Demo is skipped here because addDemoPackage has already added it at position 0.
				if (!pack.equals("Demo") && download) {
					desc = AssetImageLoader.getInstance().readAssetText(getActivity(), "packages/Descriptions.txt");
					lines = desc.split("###");

					line = lines[index];
					// Each block is expected to read "...@imageCount%title&description"; for example
					// "@12%Roses&Flowers" gives 12 images, title "Roses" and description "Flowers".
					line = line.substring(lines[index].indexOf("@") + 1);
					values = line.split("%");

					int imageCount = Integer.parseInt(values[0]);
					values = values[1].split("&");

					String title = values[0];
					String description = values[1];

					ImageDetails detail = new ImageDetails();
					detail.packageName = pack;
					detail.imagesCount = imageCount;
					detail.title = title;
					detail.description = description;
					detail.downloaded = true;
					// Positions start at 1, after Demo's 0.
					detail.position = position++;
					detail.selected = PuzzleStateStore.isSelectedPackage(getActivity(), pack);
					// A package whose stored selection matches becomes the current one, overriding
					// the "Demo" default.
					if (detail.selected) selectedPackage = detail.packageName;

					packageItems.add(detail);
					index++;
				} else if (!download && !pack.equals("Demo"))
					index++;
			}

			// The list is only refreshed while the fragment is still attached; the views are
			// touched only on the UI thread.
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initPackageList(HomeFragment.this);
						loadImages(HomeFragment.this);
					}
				});
		}
	};

	/**
	 * Saves the tapped package as the selection and rebuilds everything through loadPackages,
	 * which lets the asset pack listener pick up the new choice from preferences.
	 */
	PackageRecyclerAdapter.PackageItemClickListener packageClickListener = new PackageRecyclerAdapter.PackageItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			// Just reset other packages as not selected:
			for (ImageDetails packageItem : packageItems)
				packageItem.selected = false;

			// Guards against a tap arriving while the list has been cleared for a rebuild.
			if (packageItems.size() > 0) {
				ImageDetails selectedPackage = packageItems.get(position);

				Context context = getActivity();
				// Writes to the same preferences file that addDemoPackage reads (both pass a null
				// name), under the key "Selected_Package".
				SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
				editor.putString("Selected_Package", selectedPackage.packageName);
				editor.commit();

				selectedPackage.selected = true;
				HomeFragment.this.selectedPackage = selectedPackage.packageName;
				// This rebuild clears packageItems and recreates every entry, so the selected flags
				// set above are replaced by the rebuilt ones.
				loadPackages();
			}
		}
	};

	/**
	 * Opens the tapped image if it is unlocked; otherwise remembers it and offers a rewarded ad to
	 * unlock it.
	 */
	ImageSelectorRecyclerAdapter.ImageSelectorItemClickListener imageClickListener = new ImageSelectorRecyclerAdapter.ImageSelectorItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			FragmentActivity activity = getActivity();
			String pkg = selectedPackage;
			// Grid positions are 0-based but image numbers are 1-based, matching the numbers
			// loadImages assigns; position 0 is image 1.
			int imageNum = position + 1;

			if (ImageUnlockHelper.isUnlocked(activity, pkg, imageNum) == false) {
				// Set before any ad is shown so rewardListener knows which image to unlock.
				pendingImageNum = imageNum;

				if (AdManager.getInstance(getActivity()).rewardedAd != null) {
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
					else builder = new AlertDialog.Builder(getActivity());

					builder.setTitle(getResources().getString(R.string.rewarderAdTitle)).setMessage(getResources().getString(R.string.rewarderAdMessage))
						.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Checked again because the ad may have been shown or cleared
								// between building the dialog and the tap.
								if (AdManager.getInstance(getActivity()).rewardedAd != null) {
									//Accessed ad object
									AdManager.getInstance(getActivity()).rewardedAd.show(getActivity(), rewardListener);
								} else {
									Log.d("Puzzle", "The Video ad wasn't ready yet.");
								}
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setIcon(android.R.drawable.ic_dialog_info).show();
				} else {
					// No ad is ready, so another load is requested and the user is asked to try
					// again.
					AdManager.getInstance(getActivity()).loadRewarded(getActivity(), rewardedLoadCallback);
					String ads = getResources().getString(R.string.no_ad_try_again);
					Toast.makeText(getActivity(), ads, Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(getActivity(), ImagePuzzle.class);
				Bundle args = new Bundle();
				// Assumes the host activity is HomeActivity, whose current game mode is passed on
				// as a string key.
				String gameModeStr = DifficultyMode.key(((HomeActivity) getActivity()).gameMode);
				args.putString("mode", gameModeStr);
				args.putInt("imageNum", imageNum);
				args.putString("packageName", selectedPackage);
				args.putInt("imagesCount", imagesCount);
				intent.putExtras(args);
				Bundle options = ActivityOptionsCompat.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
				// Request code 1 is the value onActivityResult checks before it may show an
				// interstitial.
				startActivityForResult(intent, 1, options);
			}
		}
	};

	/**
	 * Stores the loaded interstitial in AdManager and attaches the content callback so the ad is
	 * cleared once shown.
	 */
	public InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {
		@Override
		public void onAdLoaded(InterstitialAd interstitialAd) {
			AdManager.getInstance(getActivity()).interstitialAd = interstitialAd;
			AdManager.getInstance(getActivity()).interstitialAd.setFullScreenContentCallback(interstitialContentCallback);
			Log.i("Puzzle", "onAdLoaded");
		}

		@Override
		public void onAdFailedToLoad(LoadAdError adError) {
			// Handle the error
			Log.i("Puzzle", adError.getMessage());
			// Clearing the reference means a failed load leaves no stale ad to show.
			AdManager.getInstance(getActivity()).interstitialAd = null;
		}
	};

	public FullScreenContentCallback interstitialContentCallback = new FullScreenContentCallback() {
		@Override
		public void onAdDismissedFullScreenContent() {
			// Called when ad is dismissed.
			Log.d("Puzzle", "The ad was dismissed.");
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			// Called when ad fails to show.
			Log.d("Puzzle", "The ad failed to show.");
		}

		@Override
		public void onAdShowedFullScreenContent() {
			// Called when ad is shown.
			// Set the ad reference to null so you don't show the ad a second time.
			AdManager.getInstance(getActivity()).interstitialAd = null;
			Log.d("Puzzle", "The ad was shown.");
		}
	};

	/**
	 * Stores the loaded rewarded ad in AdManager; the image click listener checks this reference
	 * to decide whether to offer the dialog.
	 */
	public RewardedAdLoadCallback rewardedLoadCallback = new RewardedAdLoadCallback() {
		@Override
		public void onAdLoaded(RewardedAd rewardedAd) {
			AdManager.getInstance(getActivity()).rewardedAd = rewardedAd;
			AdManager.getInstance(getActivity()).rewardedAd.setFullScreenContentCallback(rewardedContentCallback);
			Log.d("Puzzle", "onAdFailedToLoad");
		}

		@Override
		public void onAdFailedToLoad(LoadAdError adError) {
			// Handle the error
			Log.d("Puzzle", adError.getMessage());
			AdManager.getInstance(getActivity()).rewardedAd = null;
			// A failed load immediately requests another one.
			AdManager.getInstance(getActivity()).loadRewarded(getActivity(), rewardedLoadCallback);
		}
	};

	/**
	 * Handles the rewarded ad's lifecycle so that each shown ad is used once and a new one is
	 * preloaded.
	 */
	public FullScreenContentCallback rewardedContentCallback = new FullScreenContentCallback() {
		@Override
		public void onAdDismissedFullScreenContent() {
			// Called when ad is dismissed.
			pendingImageNum = -1;
			AdManager.getInstance(getActivity()).loadRewarded(getActivity(), rewardedLoadCallback);
			Log.d("Puzzle", "The ad was dismissed.");
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			// Called when ad fails to show.
			Log.d("Puzzle", "The ad failed to show.");
		}

		@Override
		public void onAdShowedFullScreenContent() {
			// Called when ad is shown.
			// Set the ad reference to null so you don't show the ad a second time.
			AdManager.getInstance(getActivity()).rewardedAd = null;
			AdManager.getInstance(getActivity()).loadRewarded(getActivity(), rewardedLoadCallback);
			Log.d("Puzzle", "The ad was shown.");
		}
	};

	/**
	 * Unlocks the pending image for the selected package once the user earns the reward, then
	 * clears it so the same reward cannot unlock twice.
	 */
	OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
		@Override
		public void onUserEarnedReward(RewardItem rewardItem) {
			if (pendingImageNum > 0) {
				ImageUnlockHelper.markUnlocked(getActivity(), selectedPackage, pendingImageNum);
				pendingImageNum = -1;
			}
		}
	};

	/**
	 * Adds the Demo entry at position 0, with its image count taken from demoThumbCount as last
	 * counted by loadPackages.
	 */
	static void addDemoPackage(HomeFragment instance) {
		ImageDetails detail = new ImageDetails();
		detail.packageName = "Demo";
		detail.title = "Demo";
		detail.imagesCount = instance.demoThumbCount;
		detail.downloaded = true;

		// Do not override other packages if there is a selection already
		Context preferencesContext = instance.getActivity();
		SharedPreferences preferences;

		// With no saved selection ("None"), Demo becomes selected. Otherwise it
		// follows the stored selection.
		boolean hasSelection = false;

		// Preferences are read only while the fragment is attached to an activity; when it is
		// detached, hasSelection stays false.
		if (preferencesContext != null && (preferencesContext.getApplicationContext() != null)) {
			preferences = preferencesContext.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
			String foldername = preferences.getString("Selected_Package", "None");

			hasSelection = !foldername.equals("None");
		}

		if (hasSelection) {
			detail.selected = PuzzleStateStore.isSelectedPackage(instance.getActivity(), "Demo");
		} else {
			detail.selected = true;
			instance.selectedPackage = detail.packageName;
		}
		// Position 0 keeps Demo ahead of the downloaded packages, which start at 1.
		detail.position = 0;
		instance.packageItems.add(detail);
	}

	/**
	 * After a puzzle returns, shows an interstitial unless the rating prompt is due, and only for
	 * request code 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		RateMePrompt alert = new RateMePrompt(getActivity());
		// These thresholds are passed to the rating prompt as they stand; shouldShowPrompt decides
		// from them.
		alert.setThresholds(3, 1, 3, 7);
		// Do we need to get a dialog to ask for rating?
		if (!alert.shouldShowPrompt())
			if (requestCode == 1) AdManager.getInstance(getActivity()).showInterstitial(getActivity());
	}

	/**
	 * Inflates the layout and wires both recyclers to adapters over the shared lists. The image
	 * grid starts with one column until setupImageGrid computes the real count.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// We load the UI resources
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Exposes the ads settings button to the host HomeActivity, which holds the reference.
		view.setTag("Puzzle");
		// Get ads Settings button
		((HomeActivity) getActivity()).adsSettingsButton = (ImageView) view.findViewById(R.id.btnAdsSettings);

		menuLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutMenu);
		// An instant app hides the menu layout and shows the instant layout instead.
		instantLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutInstant);
		// Instant app shows its own layout instead of the menu
		if (DeviceUtils.isInstantApp(getActivity())) {
			menuLayout.setVisibility(View.GONE);
			instantLayout.setVisibility(View.VISIBLE);
		}

		imagesRecycler = (RecyclerView) view.findViewById(R.id.recycleViewHomeImages);
		packagesRecycler = (RecyclerView) view.findViewById(R.id.recycleViewHomePackages);

		packagesLayoutManager = new LinearLayoutManager(getActivity());
		packagesRecycler.setLayoutManager(packagesLayoutManager);

		imagesLayoutManager = new GridLayoutManager(getActivity(), 1);
		imagesRecycler.setLayoutManager(imagesLayoutManager);

		packagesAdapter = new PackageRecyclerAdapter(getActivity(), packageItems);
		packagesAdapter.setOnItemClickListener(packageClickListener);
		packagesRecycler.setAdapter(packagesAdapter);

		// The adapter gets the package at creation; setupImageGrid updates the save key each time
		// the selection changes.
		imagesAdapter = new ImageSelectorRecyclerAdapter(getActivity(), imageItems, selectedPackage);
		imagesAdapter.setOnItemClickListener(imageClickListener);
		imagesAdapter.setSaveKey(selectedPackage);
		imagesRecycler.setAdapter(imagesAdapter);

		return view;
	}

	/**
	 * Starts loading both ad types early so they may be ready by the time an image is tapped or a
	 * puzzle returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assetPackManager = AssetPackManagerFactory.getInstance(getActivity().getApplicationContext());

		AdManager.getInstance(getActivity()).loadInterstitial(getActivity(), interstitialLoadCallback);
		AdManager.getInstance(getActivity()).loadRewarded(getActivity(), rewardedLoadCallback);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		packagesRecycler.post(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	/**
	 * Linear search by package name; returns -1 for a null list or a missing name.
	 */
	private int indexOfPackage(String foldername, List<ImageDetails> items) {
		if (items == null) return -1;
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).packageName.equals(foldername)) return i;
		return -1;
	}

	/**
	 * Rebinds the package list after packageItems is rebuilt and scrolls to the selected package.
	 */
	static void initPackageList(HomeFragment instance) {
		instance.packagesRecycler.getWidth();

		// Init the rows layout:
		instance.packagesLayoutManager = new LinearLayoutManager(instance.getActivity());
		instance.packagesRecycler.setLayoutManager(instance.packagesLayoutManager);
		instance.packagesAdapter.notifyDataSetChanged();
		instance.packagesRecycler.setAdapter(instance.packagesAdapter);

		// Scroll to selected package:
		int scrollTo = instance.indexOfPackage(instance.selectedPackage, instance.packageItems);
		instance.packagesRecycler.scrollToPosition(scrollTo);
		Log.d("Scroll", String.valueOf(scrollTo));
	}

	/**
	 * Clears packageItems and packageNames, then derives package names from the .jpg files under
	 * "packages". For example, "Roses.jpg" gives "Roses". The list itself is refilled later by
	 * assetPackListener once the pack state query completes.
	 */
	private void loadPackages() {
		// Clear
		if (packageItems != null) packageItems.clear();

		// Reading folder files contents:
		String name = null;

		try {
			Context context = getActivity().createPackageContext(getActivity().getPackageName(), 0);
			AssetManager assetManager = context.getAssets();

			String[] packages;
			packageNames.clear();
			packages = assetManager.list("packages");
			Log.d("AssetDelivery", packages.toString());

			// Get files
			for (int index = 0; index < packages.length; index++) {
				if (packages[index].contains(".jpg")) {
					name = packages[index].substring(0, packages[index].indexOf('.'));
					packages[index] = name;
					packageNames.add(name);
				} else if (packages[index].contains(".txt")) {
					// Descriptions file, read later by the asset pack listener
				}
			}

			// The completion listener does the actual rebuild, so packageItems stays empty until
			// it runs.
			assetPackManager.getPackStates(packageNames).addOnCompleteListener(assetPackListener);

			// Demo's image count is the number of its thumbnail files.
			demoThumbCount = assetManager.list("packages/Demo/thumbs").length;
		} catch (PackageManager.NameNotFoundException | IOException e) {
			// Shows the localized message if there is one, otherwise the plain message.
			if (e.getLocalizedMessage() != null)
				Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			else if (e.getMessage() != null)
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			Log.d("Puzzle", e.getMessage());
		}
	}

	/**
	 * Fills imageItems with one entry per image of the selected package, numbered from 1, then
	 * rebuilds the grid.
	 */
	static void loadImages(HomeFragment instance) {
		// Reading folder files contents:
		try {
			Context context = instance.getActivity().createPackageContext(instance.getActivity().getPackageName(), 0);
			AssetManager assetManager = context.getAssets();

			String[] images = null;

			int packageIndex = instance.indexOfPackage(instance.selectedPackage, instance.packageItems);

			// Demo counts its thumbnail files. Other packages take their count from the
			// imagesCount parsed from Descriptions.txt.
			if (instance.selectedPackage.equals("Demo")) {
				images = assetManager.list("packages/Demo/thumbs");
				instance.imagesCount = images.length;
			} else if (packageIndex != -1) instance.imagesCount = instance.packageItems.get(packageIndex).imagesCount;

			// Clear
			instance.imageItems.clear();

			// If not found the selected package, then switch to Demo package
			if (packageIndex == -1) {
				instance.selectedPackage = "Demo";
				instance.packageItems.get(0).selected = true;
				instance.imagesCount = instance.packageItems.get(0).imagesCount;
			}

			// Each entry points at the "thumbs" folder; with imagesCount 12, this gives entries
			// numbered 1 to 12.
			for (int index = 0; index < instance.imagesCount; index++) {
				ImageMeta meta = new ImageMeta();
				meta.packageName = instance.selectedPackage;
				meta.folder = "thumbs";
				meta.imageNumber = index + 1;
				instance.imageItems.add(meta);
			}

			instance.setupImageGrid();
		} catch (PackageManager.NameNotFoundException | IOException e) {
			Log.d("Puzzle", e.getMessage());
		}
	}

	/**
	 * Picks a column count from cells about 120 dp wide and stores the resulting cell width in
	 * imageWidth. Example: a screen 1080 px wide at density 3 gives 360 px cells, so 3 columns and
	 * an imageWidth of 360.
	 */
	private void setupImageGrid() {
		// Depending on screen size and orientation:
		DisplayMetrics displayMetrics = new DisplayMetrics();
		FragmentActivity windowActivity = getActivity();
		windowActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		final float density = displayMetrics.density;
		final int num_columns = displayMetrics.widthPixels / ((int) (120 * density));
		imageWidth = displayMetrics.widthPixels / num_columns;

		int columns = num_columns;

		// Once the recycler has been measured, its own width is used instead of the screen width;
		// a 1000 px recycler at density 3 gives 2 columns and an imageWidth of 500.
		if (imagesRecycler.getWidth() > 0) {
			columns = imagesRecycler.getWidth() / ((int) (120 * density));
			imageWidth = imagesRecycler.getWidth() / columns;
		}

		// Init the lattice layout:
		imagesLayoutManager = new GridLayoutManager(getActivity(), columns);
		imagesRecycler.setLayoutManager(imagesLayoutManager);
		imagesAdapter.setSaveKey(selectedPackage);
		imagesAdapter.notifyDataSetChanged();
		imagesRecycler.setAdapter(imagesAdapter);
	}

	/**
	 * Reloads packages on every resume, including after returning from a puzzle, so that downloads
	 * and selections made elsewhere are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadPackages();
	}
}
