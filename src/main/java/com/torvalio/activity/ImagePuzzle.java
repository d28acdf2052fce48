/*
 * A drag-and-swap picture puzzle screen. onCreate reads the image number, package name and image
 * count from the launching intent, loads the picture, fills six progress bars from saved state,
 * and wires up the pause panel, help images and a banner ad. Choosing a difficulty through setMode
 * sizes the grid, allocates tileOrder and tileParams, and then restores a saved arrangement or
 * builds and shuffles fresh tiles. buildTiles slices the bitmap into gridSize × gridSize
 * ImageViews. tileTouchListener marks the touched tile, and onTouchEvent drags it and, on release,
 * swaps it with the tile under its centre, then saves. PauseController slides the pause panel in
 * and out and pauses or resumes the countdown.
 */
package com.torvalio.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.instantapps.InstantApps;

import com.mourrtec.housegardens.R;

import app.puzzle.assets.AssetImageLoader;
import app.puzzle.state.DifficultyMode;
import app.puzzle.state.PuzzleStateStore;
import app.common.device.util.DeviceUtils;
import com.torvalio.manager.AdManager;
import com.torvalio.manager.CountdownManager;
import com.torvalio.manager.ImageUnlockHelper;

import java.util.ArrayList;

/**
 * Implements puzzle game. Uses other Activities/View and Layouts.
 */
public class ImagePuzzle extends Activity {

    // Tile layout parameters (kept per-tile for positions and sizes)
    private FrameLayout.LayoutParams[] tileParams;

    // Layouts
    FrameLayout backgroundLayout;
    /**
     * Container for the pause icon, pause panel and banner; PauseController slides it vertically
     * through translationY.
     */
    RelativeLayout pauseLayout;

    ImageView pauseImage;
    RelativeLayout pausePanel;

    ImageView helpImage;
    ImageButton nextButton;
    TextView nextText;
    ImageView helpZoomedImage;

    ImageView rightBorder;
    ImageView leftBorder;
    ImageView topBorder;
    ImageView bottomBorder;
    ImageView puzzleBorder;
    ImageButton fullScreenButton;

    FrameLayout puzzleLayout;
    private FrameLayout modesFrame;
    Button installModesButton;
    Button installOptionsButton;

    /**
     * One bar per difficulty, in the same order as progressValues and the six mode buttons.
     */
    ProgressBar progressBars[];

    // The grid size
    int gridSize = 3;
    // The currently dragged view
    View currentlySelected = null;
    ImageView tileView;

    // The imageNum of images currently being played
    private int imageNum;
    private String packageName;
    private int imageCount;

    Rect initialRect;
    Bitmap puzzleBitmap;

    /**
     * 0 until a difficulty button is pressed; buildTiles does nothing while it is 0, and setMode
     * sets it to 1–6.
     */
    int mode = 0;
    private boolean solved = false; //If the puzzle is solved.
    // Flag to disable touch handling for the whole view
    private boolean enableTouch = true;

    //Variables to keep track of the game
    private long startTime;
    int counter = 0;

    /**
     * Passed to PuzzleStateStore.markCompletedAndNotify on solve, so it must reflect whether the
     * pause panel was showing.
     */
    private Boolean pause = Boolean.FALSE;
    /**
     * Loaded from the "FullScreenState" preference in onCreate, defaulting to true, and toggled by
     * fullScreenOnClick.
     */
    private boolean fullScreen ;
    /**
     * True when a saved arrangement was loaded; onWindowFocusChanged and nextImage shuffle only
     * when it is false.
     */
    public boolean restored = true;
    /**
     * Cleared while a pause panel animation runs and set again when it ends; onBackPressed ignores
     * presses while it is false.
     */
    boolean doAnimation = true;
    private boolean helpZoomed = false;
    /**
     * -1 means the display size has not been read yet; onCreate, nextImage and buildTiles fill
     * these from the display metrics.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Per-difficulty completion percentage, 0–100, computed once in onCreate.
     */
    private int[] progressValues = new int[6];

    public void fullScreenOnClick(View view)
    {
        // Save first, because buildTiles below resets tileOrder to the solved order; the
        // loadGameState call afterwards puts the saved arrangement back on the rebuilt tiles.
        PuzzleStateStore.saveGameState(this, solved, packageName, imageNum, gridSize, mode, tileOrder);
        fullScreen = !fullScreen;
        // Storage for persisted data
        SharedPreferences pref = getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // Game state keys are written to this same preference store.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FullScreenState",fullScreen );

        // Apply changes
        editor.commit();

        // The picture is loaded fresh so each toggle starts from the unscaled image rather than
        // from a bitmap scaled on an earlier toggle.
        Bitmap bm;
        // "Demo" images come from the app's own package, every other package name from an asset
        // pack.
        if (packageName.equals("Demo"))
            bm = AssetImageLoader.getInstance().loadPackageBitmap(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted), packageName);
        else bm = AssetImageLoader.getInstance().loadAssetPackBitmap(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted), packageName);
        puzzleBitmap = bm;

        if (fullScreen)
        {
            puzzleBitmap = DeviceUtils.scaleBitmap(bm, width, height);
        }

        //Remove existing
        puzzleLayout.removeAllViews();
        //Create again.
        buildTiles();

        helpImage.setImageBitmap(puzzleBitmap);
        helpZoomedImage.setImageBitmap(puzzleBitmap);

        // A solved puzzle keeps the identity order that buildTiles just produced.
        if (!solved)PuzzleStateStore.loadGameState(this, packageName, imageNum, gridSize, mode);

        ((ImageButton)view).setImageResource(fullScreen? R.drawable.fit_off_image:R.drawable.fit_on_image);
        ((PauseController) pauseCallback).hidePausePanel();

        // hidePausePanel hides the panel only when its animation ends, so at this point the panel
        // is still visible; onAnimationEnd later switches the icon to pause.
        updatePauseIcon();

    }

    /*
     * Builds the puzzle tiles from the current bitmap and sizes the borders around the puzzle.
     */
    public void buildTiles()
    {
        // Mode 0 means setMode has not run, so tileOrder and tileParams are still unallocated and
        // building would fail.
        if (mode == 0){
            return;
        };
        if ((puzzleBitmap == null) || backgroundLayout ==null || puzzleLayout ==null)
        {
            return;
        }

        //Border width and height in pixels.
        int borderThicknessX = puzzleBitmap.getWidth();
        // The calc value is always 0, so min(width, 0) is 0 and the max gives the bitmap width;
        // likewise borderThicknessY ends up as the bitmap height.
        double borderThicknessXCalc = 0 * backgroundLayout.getWidth();
        borderThicknessX =  Math.max(borderThicknessX, (int)borderThicknessXCalc - Math.min(puzzleBitmap.getWidth(), (int)borderThicknessXCalc));
        int borderThicknessY = puzzleBitmap.getHeight();
        double borderThicknessYCalc = 0 * backgroundLayout.getHeight();
        borderThicknessY = Math.max(borderThicknessY, (int)borderThicknessYCalc - Math.min(puzzleBitmap.getHeight(), (int)borderThicknessYCalc));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height =  displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        // Screen width over height, taken from the whole display rather than from
        // backgroundLayout.
        float aspectRatio = (float)width/height;
        if (fullScreen)
        {
               puzzleBitmap = DeviceUtils.scaleBitmap(puzzleBitmap, width, height);
        }
        int imageWidth = puzzleBitmap.getWidth();
        int imageHeight = puzzleBitmap.getHeight();
        int puzzleWidth = width;
        float imageAspectRatio = (float)imageWidth/imageHeight;
        int puzzleHeight = height;
        // Fit the puzzle to the screen while keeping the image's aspect ratio
        if (aspectRatio > imageAspectRatio)
        {
            // With the thickness values equal to the bitmap size, this condition is false for any
            // positive bitmap size, so this branch fits the screen height. Example: 1920×1080
            // screen (1.78) and 800×600 image (1.33) give puzzleWidth = 1080 × 1.33 = 1440, so the
            // puzzle is 1440×1080.
            if (borderThicknessX < borderThicknessY ? imageAspectRatio >= 1 : !(imageAspectRatio >= 1))
            {
                puzzleHeight =(int)(1 / imageAspectRatio * puzzleWidth);
            } else
            puzzleWidth =(int)(puzzleHeight * imageAspectRatio);

        }else
        if (aspectRatio <= imageAspectRatio)
        {
            // Example: 1080×1920 screen (0.5625) and 800×600 image. X = 800 > Y = 600 and the
            // ratio is at least 1, so the height becomes 1080 / 1.33 = 810, giving a 1080×810
            // puzzle that fills the width.
            if (borderThicknessX > borderThicknessY ? imageAspectRatio >= 1 : !(imageAspectRatio >= 1))
            {
                puzzleHeight =(int)(1 / imageAspectRatio * puzzleWidth);
            } else
                puzzleWidth =(int)(puzzleHeight * imageAspectRatio);
        }

        int backgroundSize = backgroundLayout.getWidth();
        int backgroundSizeY = backgroundLayout.getHeight();

        // Sets background borders size.
        FrameLayout.LayoutParams params = null;
        float scale = getResources().getDisplayMetrics().density;
        // Four density-independent pixels in pixels, e.g. 12 at density 3.
        int maxWidthExtension = (int) (4 * scale) ;

        params = (FrameLayout.LayoutParams)rightBorder.getLayoutParams();
        // Each border takes half of the space left around the puzzle. The right and bottom borders
        // add 4dp and the left and top add 2px. Example: a 1920-wide background with a 1440-wide
        // puzzle gives 240 + 12 = 252 on the right and 242 on the left at density 3.
        params.width = (backgroundSize-puzzleWidth)/2+ maxWidthExtension;
        params = (FrameLayout.LayoutParams)leftBorder.getLayoutParams();
        params.width = (backgroundSize-puzzleWidth)/2 + 2;
        params = (FrameLayout.LayoutParams)topBorder.getLayoutParams();
        params.height = (backgroundSizeY -puzzleHeight)/2 + 2;
        params = (FrameLayout.LayoutParams)bottomBorder.getLayoutParams();
        params.height = (backgroundSizeY - puzzleHeight)/2+ maxWidthExtension;

        // Sets puzzle border size.
        params = (FrameLayout.LayoutParams)puzzleBorder.getLayoutParams();
        params.width =puzzleWidth;
        params.height =puzzleHeight;
        params.gravity = Gravity.CENTER;

        // The params objects were changed in place, which does not trigger a layout pass by
        // itself, so one is requested on the border container.
        rightBorder.getParent().requestLayout();

        // Sets puzzle size.
        params = (FrameLayout.LayoutParams) puzzleLayout.getLayoutParams();
        params.width =puzzleWidth;
        params.height =puzzleHeight;
        params.gravity = Gravity.CENTER;
        // Sets tiles' size.
        int tileWidth=(puzzleWidth)/gridSize;
        int tileHeight=(puzzleHeight)/gridSize;
        int bitmapTileWidth=imageWidth/gridSize;
        int bitmapTileHeight=imageHeight/gridSize;

        // Starting id for the tiles; each tile gets the next id, and onTouchEvent compares ids to
        // skip the dragged tile.
        int v = 119;
        for (int i = 0; i < gridSize; i++)
            for (int j = 0; j < gridSize; j++) {
                tileView = new ImageView(this);
                // Every build resets tileOrder to the solved order; callers apply a saved or
                // shuffled order afterwards.
                tileOrder[j + (i * gridSize)] = j + (i * gridSize);
                // The tag is the tile's home slot index; onTouchEvent and snapTileBack parse it
                // back to an int.
                tileView.setTag(String.valueOf(j + (i * gridSize)));
                tileView.setId(v++);
                // Crops the piece at column j, row i of the possibly scaled bitmap; remainder
                // pixels at the right and bottom edges are not used.
                Bitmap piece = Bitmap.createBitmap(puzzleBitmap, j * bitmapTileWidth, i * bitmapTileHeight, bitmapTileWidth, imageHeight/gridSize);
                tileView.setImageBitmap(piece);
                final FrameLayout.LayoutParams lprams = new FrameLayout.LayoutParams(tileWidth, tileHeight );
                // Column 0 keeps the default left margin of 0, and row 0 keeps a top margin of 0.
                // The padding terms are zero, so slot (i, j) sits at j*tileWidth, i*tileHeight.
                if(j!=0) { //if its not column 1
                    double paddingSettingCalc = 0 * backgroundLayout.getWidth() ;
                    lprams.leftMargin = j * tileWidth + (int)paddingSettingCalc  ;// move it this many pixels to the right
                }
                if(i!=0) { //if its not row 1
                    double paddingSettingCalc =0* backgroundLayout.getHeight() ;
                    lprams.topMargin = i * tileHeight + (int)paddingSettingCalc  ;// move it this many pixels down
                }
                lprams.gravity = Gravity.TOP;
                tileView.setLayoutParams(lprams);
               // These params objects are later moved between views by swaps, so tileParams[s]
               // always positions whichever tile currently occupies slot s.
               tileParams[j + (i * gridSize)] = lprams;
                tileView.setScaleType(ImageView.ScaleType.FIT_XY);
                puzzleLayout.addView(tileView);
                // Set the OnTouchListener
                tileView.setOnTouchListener(tileTouchListener);
            }
    }

    /**
     * Goes to the next image.
     *
     * @param view
     */
    public void nextImage(View view)
    {
        // Only one extra step is taken past a locked image. From image 2, with 3 and 4 both
        // locked, this lands on 4.
        imageNum++;
        if (!ImageUnlockHelper.isUnlocked(this, packageName, imageNum))
        {
            imageNum++;
        }
        // The next button is hidden at or past the count, and on the last index when the image
        // after it is locked. For example, with imageCount 10 and imageNum 9, it is hidden if
        // image 10 is locked.
        if (imageNum >= imageCount || (imageNum == imageCount-1 && !ImageUnlockHelper.isUnlocked(this,packageName,imageNum+1)))
        {
            nextButton.setVisibility(View.INVISIBLE);
            nextText.setVisibility(View.INVISIBLE);
        }

        Bitmap bm;
        if (packageName.equals("Demo"))
            bm = AssetImageLoader.getInstance().loadPackageBitmap(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted), packageName);
        else bm = AssetImageLoader.getInstance().loadAssetPackBitmap(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted), packageName);

        puzzleBitmap = bm;
        // Check for stored game data for this image
        SharedPreferences pref = getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // A "tile0" key for this package, image and mode marks a saved arrangement.
        if (pref.contains(PuzzleStateStore.buildPreferenceKey(packageName, imageNum, mode) + "tile0")) {
            loadSavedGame();
        } else {
            // No saved arrangement, so restored is cleared and the tiles are shuffled further
            // down.
            restored = false;
            CountdownManager.start(this, true);
            CountdownManager.start(this, false).resume();

        }

        // Reached before buildTiles has read the display, for example on an early call.
        if (height == -1 || width == -1)
        {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;
        }

        if (fullScreen && height != -1 && width != -1)
        {
            puzzleBitmap = DeviceUtils.scaleBitmap(puzzleBitmap, width, height);
        }

        helpImage.setImageBitmap(puzzleBitmap);
        helpZoomedImage.setImageBitmap(puzzleBitmap);
        // loadSavedGame may already have built tiles from the unscaled bitmap; they are discarded
        // and rebuilt from the current puzzleBitmap.
        puzzleLayout.removeAllViews();
        buildTiles();
        // buildTiles resets tileOrder, so a saved arrangement is loaded again onto the new tiles.
        if (restored) PuzzleStateStore.loadGameState(this, packageName, imageNum, gridSize, mode);
        else shuffleTiles();
        ((PauseController) pauseCallback).hidePausePanel();

        updatePauseIcon();

        // Reset only after the new tiles are built and shuffled or restored.
        solved = false;
        enableTouch = true;
        // The solve time for the new image is measured from here.
        startTime = System.currentTimeMillis();
        // Reloads the banner, shows any interstitial that is ready, then requests the next one;
        // adLoadCallback stores it when it arrives.
        AdManager.getInstance(this).loadBanner(this, adView);
        AdManager.getInstance(this).showInterstitial(this);
        AdManager.getInstance(this).loadInterstitial (this, adLoadCallback);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        backgroundLayout = (FrameLayout)findViewById(R.id.framelayout_background);
        pauseLayout = (RelativeLayout)findViewById(R.id.relativeLayoutPause);
        pauseImage = (ImageView)findViewById(R.id.imageViewPause);
        pausePanel = (RelativeLayout)findViewById(R.id.relativeLayoutPausePanel);
        final TextView textViewHours = (TextView)findViewById(R.id.textViewHoursValue);
        final TextView textViewMinutes = (TextView)findViewById(R.id.textViewMinutesValue);
        final TextView textViewSeconds = (TextView)findViewById(R.id.textViewSecondsValue);
        helpImage = (ImageView)findViewById(R.id.imageViewHelp);
        nextButton = (ImageButton)findViewById(R.id.buttonNextImage);
        nextText = (TextView)findViewById(R.id.textViewNext);
        helpZoomedImage = (ImageView)findViewById(R.id.imageViewHelpZoomed);

        rightBorder = (ImageView)findViewById(R.id.imageViewRightBorder);
        leftBorder = (ImageView)findViewById(R.id.imageViewLeftBorder);
        topBorder = (ImageView)findViewById(R.id.imageViewTopBorder);
        bottomBorder = (ImageView)findViewById(R.id.imageViewBottomBorder);
        puzzleBorder = (ImageView)findViewById(R.id.imageViewBorder);
        fullScreenButton = (ImageButton)findViewById(R.id.buttonFullScreen);
        puzzleLayout =(FrameLayout)findViewById(R.id.framelayout_puzzle);

        modesFrame = (FrameLayout)findViewById(R.id.frameLayoutModes);

        installModesButton = (Button)findViewById(R.id.btnInstallInModes);
        installOptionsButton = (Button)findViewById(R.id.btnInstallInOptionsMenu);
        // Install buttons start hidden in the layout and are shown only when DeviceUtils reports
        // that installing is supported.
        if (DeviceUtils.isInstallSupported(this))
        {
            installModesButton.setVisibility(View.VISIBLE);
            installOptionsButton.setVisibility(View.VISIBLE);
        }

        enableTouch = true;

        // Save the start time as a starting point to compute elapsed time
        startTime = System.currentTimeMillis();

        // Read the image to play from the intent extras
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry these extras; without any extras getExtras returns null
        // and these calls throw.
        imageNum = extras.getInt("imageNum");
        packageName = extras.get("packageName").toString();
        imageCount = extras.getInt("imagesCount");

        // Get progress bars -- need to get them here 'cause we need the above information
        progressBars = new ProgressBar[6];
        progressBars[0] = (ProgressBar)findViewById(R.id.progress_barEasy);
        progressBars[1] = (ProgressBar)findViewById(R.id.progress_barMedium);
        progressBars[2] = (ProgressBar)findViewById(R.id.progress_barHard);
        progressBars[3] = (ProgressBar)findViewById(R.id.progress_barXHard);
        progressBars[4] = (ProgressBar)findViewById(R.id.progress_barXXHard);
        progressBars[5] = (ProgressBar)findViewById(R.id.progress_barXXXHard);

        // Index i covers the six difficulties in button order, mapped through
        // DifficultyMode.forLevel(i+3).
        for (int i=0;i<6;i++)
        {
            progressValues[i] = PuzzleStateStore.isImageCompleted(this, packageName, imageNum, DifficultyMode.forLevel(i+3)) ? 100 : 0;
            if (progressValues[i] == 100)
                progressBars[i].setProgress(100);
            else
            {
                // Percentage of tiles already in their place
                int difficulty = DifficultyMode.forLevel(i+3);
                SharedPreferences pref = getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
                int tilesPerSide = DeviceUtils.gridSizeForDifficulty(difficulty);
                int tileCount = tilesPerSide * tilesPerSide;
                int placedTiles = 0;
                for (int tile = 0; tile < tileCount; tile++)
                {
                    // A missing key yields -1, which never equals a tile index, so an image never
                    // played at this difficulty shows 0.
                    if (pref.getInt(PuzzleStateStore.buildPreferenceKey(packageName, imageNum, difficulty) + "tile" + tile, -1) == tile)
                        placedTiles++;
                }
                // Example: a 4×4 grid with 6 of its 16 tiles saved in place gives 6/16 × 100 =
                // 37.5, truncated to 37.
                progressValues[i] = (int)((float)placedTiles / tileCount * 100);
                progressBars[i].setProgress(progressValues[i]);
            }
        }

        fullScreen = getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).getBoolean("FullScreenState", true);

        // The button shows the action that a press will perform: fit_off while in full-screen
        // mode, fit_on otherwise.
        fullScreenButton.setImageResource(fullScreen ? R.drawable.fit_off_image : R.drawable.fit_on_image);

        // Get the full sized bitmap for the puzzle
        Bitmap bm;

        if (packageName.equals("Demo"))
            bm = AssetImageLoader.getInstance().loadPackageBitmap(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted), packageName);
        else bm = AssetImageLoader.getInstance().loadAssetPackBitmap(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted), packageName);

        puzzleBitmap = bm;

        // Load the interstitial ad
        AdManager.getInstance(this).loadInterstitial (this, adLoadCallback);

        // Hide the next button on the last image
        if(imageNum >= imageCount)
        {
            nextButton.setVisibility(View.INVISIBLE);
            nextText.setVisibility(View.INVISIBLE);
        }
        // Create an AdView.
        adView = new AdView(this);
        adView.setId(R.id.adViewBanner);

        // Get device width in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        // The adaptive banner size needs the width in dp; for example, 1080 px at density 2.75 is
        // about 392 dp.
        float widthDp = widthPixels/density;
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)widthDp);

        adView.setAdSize(adSize);
        adView.setAdUnitId(getString(R.string.admob_banner_id));

        // Add the AdView to the view hierarchy.
        pauseLayout.addView(adView);
        RelativeLayout.LayoutParams pausePanelParams = (RelativeLayout.LayoutParams)pausePanel.getLayoutParams();
        // Places the pause panel directly below the banner inside pauseLayout.
        pausePanelParams.addRule(RelativeLayout.BELOW, R.id.adViewBanner);
        pauseLayout.requestLayout();

        AdManager.getInstance(this).loadBanner(this, adView);

        if (height == -1 || width == -1)
        {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;
         }
        if (fullScreen && height != -1 && width != -1)
        {
            puzzleBitmap = DeviceUtils.scaleBitmap(puzzleBitmap, width, height);
        }

        helpImage.setImageBitmap(puzzleBitmap);
        helpZoomedImage.setImageBitmap(puzzleBitmap);

          // Posted so that it runs on the UI thread after onCreate returns, rather than during
          // view setup.
          pauseLayout.post(new SlideInRunnable(this));

        // Hook up the TouchListener for the button
        pauseImage.setOnTouchListener(new PuzzleTouchListener(this));

        // Tapping the thumbnail shows the zoomed copy above everything; helpZoomed lets
        // onBackPressed close it.
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpZoomedImage.setVisibility(View.VISIBLE);
                helpZoomedImage.bringToFront();
                helpZoomed = true;
            }
        });

        helpZoomedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpZoomedImage.setVisibility(View.GONE);
                helpZoomed = false;
            }
        });
    }

    /**
     * Indexed by a tile's home slot (its tag), holding the slot whose params it currently uses.
     * The puzzle is solved when tileOrder[i] == i for every i.
     */
    public int[] tileOrder;

    /**
     * True while a release is being processed; touch events arriving in that window are ignored.
     */
    private boolean dragEnding = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If multiple fingers in touch, ignore all events
        if (event.getPointerCount() > 1 || dragEnding) {
            System.out.println("Multitouch detected!");
            return true;
        }

        if (solved)
        {
            return true;
        }
        // A drag only starts after tileTouchListener has stored a tile. Its ACTION_DOWN returns
        // false, so the event falls through to this handler, and later moves arrive here too.
        if (currentlySelected == null)
        {
            return true;
        }
        final int action = event.getAction();

        switch (action){
            case MotionEvent.ACTION_DOWN: {
                // Remembers the tile's bounds at grab time; a non-null initialRect also marks a
                // drag in progress for the listener, onPause and onStop.
                initialRect = new Rect(currentlySelected.getLeft(), currentlySelected.getTop(), currentlySelected.getRight(), currentlySelected.getBottom());
                // Make sure the dragged view is on top
                currentlySelected.bringToFront();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (currentlySelected == null)
                {
                    return true;
                }
                int w = currentlySelected.getWidth();
                int h = currentlySelected.getHeight();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w,h);
                // Centres the tile under the finger, taking the puzzle layout's offset into
                // account. New params are created each move so the shared tileParams entries stay
                // untouched.
                params.leftMargin = (int)event.getX() - (params.width/2) - puzzleLayout.getLeft();
                params.topMargin = (int)event.getY() - (params.height/2) - puzzleLayout.getTop();
                params.gravity = Gravity.TOP;
                currentlySelected.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragEnding = true;
                // If multiple fingers in touch, ignore all events
                if (event.getPointerCount() > 1) {
                    System.out.println("Multitouch detected!");
                } else if (currentlySelected != null && initialRect != null)
                {
                // Uses the tile's current bounds after dragging, not initialRect.
                Rect selectedRect = new Rect(currentlySelected.getLeft(), currentlySelected.getTop(), currentlySelected.getRight(), currentlySelected.getBottom());
                ArrayList<View> overlappingViews = new ArrayList<View>();
                for (int i = 0; i < puzzleLayout.getChildCount(); i++) {
                    View childView = puzzleLayout.getChildAt(i);
                    if (childView.getId() == currentlySelected.getId()) continue;
                    Rect childRect = new Rect(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
                    // A tile is a candidate only if it contains the dragged tile's centre point.
                    if ((Rect.intersects(childRect, selectedRect)) && childRect.contains(selectedRect.centerX(), selectedRect.centerY())) {
                        overlappingViews.add(childView);
                    }
                }

                // Get which view to swap with, using the centre of the square
                View viewToSwap = null;
                // Starts above any on-screen distance, so the first candidate always wins the
                // first comparison.
                float prevDist = 10000000;

                //If there are overlapping views, check for the closest square (by distance between squares centres)
                for (View view : overlappingViews) {

                    Rect viewRect = new Rect(view.getLeft(), view.getTop(), view.getLeft() + view.getWidth(), view.getTop() + view.getHeight());
                    int x = selectedRect.centerX();
                    int y = selectedRect.centerY();
                    int x1 = viewRect.centerX();
                    int y1 = viewRect.centerY();

                    float distanceBetweenObjects = Math.abs((float)Math.sqrt(Math.pow(x1 - x, 2) + Math.pow(y1 - y, 2)));
                    if (distanceBetweenObjects < prevDist) {
                        viewToSwap = view;
                        prevDist = distanceBetweenObjects;
                    }
                }
                View firstView = currentlySelected;

                if (viewToSwap != null)
                {
                    // Tags are home slot indices, which are also the indices into tileOrder.
                    int firstTag = Integer.parseInt(firstView.getTag().toString());
                    int secondTag = Integer.parseInt(viewToSwap.getTag().toString());

                    // Example: tile 2 in slot 5 is dropped on tile 7 in slot 1. Afterwards
                    // tileOrder[2] = 1 and tileOrder[7] = 5, and each tile takes the params of its
                    // new slot.
                    int temp = tileOrder[firstTag];
                    tileOrder[firstTag] = tileOrder[secondTag];
                    tileOrder[secondTag] = temp ;
                    currentlySelected.setLayoutParams(tileParams[tileOrder[firstTag]]);
                    viewToSwap.setLayoutParams(tileParams[tileOrder[secondTag]]);

                    boolean isSolved = true;
                    //Solved verification come here.
                    for (int i=0;i < (gridSize * gridSize);i++)
                    {
                        if (tileOrder[i] != i)
                        {
                            isSolved = false;
                            break;
                        }
                    }
                    if (isSolved)
                    {
                        solved = true;
                        PuzzleStateStore.markCompletedAndNotify(this, packageName, imageNum, startTime, pause, mode, pauseCallback);
                        // Notify player of solution
                        Toast.makeText(this, getResources().getString(R.string.congratulations), Toast.LENGTH_SHORT).show();
                        ImageView imageView = new ImageView(this);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (puzzleLayout != null)
                        {
                            // The added image view is one eighth of the puzzle size and sits at
                            // the bottom of the puzzle layout.
                            int w1 = puzzleLayout.getWidth()/8;
                            int h1 = puzzleLayout.getHeight()/8;
                            final FrameLayout.LayoutParams lprams = new FrameLayout.LayoutParams(w1, h1 );
                            lprams.gravity = Gravity.BOTTOM;
                            imageView.setLayoutParams(lprams);
                        }
                        puzzleLayout.addView(imageView);
                        LinearLayout optionsView = (LinearLayout)findViewById(R.id.linearLayoutOptions);
                        optionsView.setVisibility(View.VISIBLE);


                    }
                    currentlySelected = null;
                    initialRect = null;
                    // Counts successful swaps only; drops that snap back are not counted.
                    moveCount++;
                    // Saved after every swap, including the one that solves the puzzle.
                    PuzzleStateStore.saveGameState(this, solved, packageName, imageNum, gridSize, mode, tileOrder);

                } else
                {
                    // No tile contained the dropped tile's centre, so it returns to the slot it
                    // occupied before the drag.
                    snapTileBack(firstView);
                    currentlySelected = null;
                    initialRect = null;
                }
                }
                // Reached after every release, whether or not a swap happened, so later touches
                // are accepted again.
                dragEnding = false;
                break;
            }
            default:
                break;
        }

        return true;
    }

    private int moveCount = 0;
    /**
     * The OnTouchListener for handling the touch events for the
     * tiles.
     */
    View.OnTouchListener tileTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // If multiple fingers in touch, ignore all events
            if (event.getPointerCount() > 1 || dragEnding) {
                System.out.println("Multitouch detected!");
                return true;
            }

            // When a tile is touched, remember it as the dragged view
            if (event.getAction() == MotionEvent.ACTION_DOWN && enableTouch) {
                if (currentlySelected == null && initialRect == null) {
                    currentlySelected = v;
                }
            }
            // Let the event reach onTouchEvent()
            return false;
        }
    };

    /**
     * Given a View representing a tile, this routine will snap it back to its
     * default position in the grid.
     *
     * @param v the View representing the tile to snap back
     */
    private void snapTileBack(View v) {
        // Reads the tag of currentlySelected rather than of v, so callers must pass that same
        // view; every caller in this class does.
        int tag = Integer.parseInt(currentlySelected.getTag().toString());
        v.setLayoutParams(tileParams[tileOrder[tag]]);
    }

    public void setMode(View view) {
        int resourceId = view.getId();
        // An id not listed here leaves mode unchanged.
        switch(resourceId)
        {
            case R.id.btnEasy:
                mode = 1;
                break;
            case R.id.btnMedium:
                mode = 2;
                break;
            case R.id.btnHard:
                mode = 3;
                break;
            case R.id.btnXHard:
                mode = 4;
                break;
            case R.id.btnXXHard:
                mode = 5;
                break;
            case R.id.btnXXXHard:
                mode = 6;
                break;
        }
        gridSize = DeviceUtils.gridSizeForDifficulty(mode);
        // The arrays are sized for the new grid and must exist before buildTiles or loadSavedGame
        // use them.
        tileOrder = new int[gridSize * gridSize];
        tileParams = new FrameLayout.LayoutParams[gridSize * gridSize];

        // Check for stored game data for this image
        SharedPreferences pref =getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        String tileKey = PuzzleStateStore.buildPreferenceKey(packageName, imageNum, mode) + "tile0";
        boolean hasSavedState = pref.contains(tileKey);
        if (hasSavedState) {
            loadSavedGame();
            hasSavedState = true;
        } else {
            restored = false;
            CountdownManager.start(this, true);
            CountdownManager.start(this, false).resume();
        }

        // The CanDisplayAds flag is set only when this image and mode have no saved arrangement.
        if (!pref.contains(tileKey))
        {
            final SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("CanDisplayAds", true);
            editor.commit();
        }
        // A new game builds tiles in solved order and shuffles them; a saved one was already
        // rebuilt by loadSavedGame.
        if (!hasSavedState)
        {
            restored = false;
            // Build initial puzzle tiles.
            buildTiles();
            // Shuffle the tiles as long as it hasn't been saved before
            shuffleTiles();
        }
        // Hides the difficulty chooser; onBackPressed leaves the activity while it is visible.
        modesFrame.setVisibility(View.GONE);
    }

    /**
     * Shuffle the tiles of the puzzle.
     */
    private void shuffleTiles() {
        // Random indices fall in 0..count-1 and i stays below count, so the last child never
        // moves. In a 3×3 grid, tile 8 always stays in the bottom-right slot.
        int count = puzzleLayout.getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            int index = (int) (Math.random() * count);
            // Self-swaps and indices beyond the children or tileOrder are skipped.
            if (index == i || index >= puzzleLayout.getChildCount() || index >= tileOrder.length || i >= tileOrder.length) {
                continue;
            }

            View child1 = puzzleLayout.getChildAt(i);
            View child2 = puzzleLayout.getChildAt(index);

            // Swapping the params objects moves the two views, and swapping tileOrder keeps the
            // order in step. This relies on child index matching tag, as it does for freshly built
            // tiles.
            ViewGroup.LayoutParams layoutParams1 = child1.getLayoutParams();
            child1.setLayoutParams(child2.getLayoutParams());
            child2.setLayoutParams(layoutParams1);

            int temp = tileOrder[i];
            tileOrder[i] = tileOrder[index];
            tileOrder[index] = temp;
        }
    }

    public void home(View view)
    {
        finish();
    }

    public void install(View view)
    {
        // After installing, the app opens HomeActivity in a fresh task that replaces this one.
        Intent postInstallIntent = new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        InstantApps.showInstallPrompt(this, postInstallIntent, 0 /* requestCode */, "InstantApp");
    }

    public void restoreTileLayout()
    {
        // All params are copied out first so that reassigning in the second loop does not read
        // params already moved.
        ViewGroup.LayoutParams tileLayoutParameters[] = new ViewGroup.LayoutParams[puzzleLayout.getChildCount()];
        for (int i=0;i<tileLayoutParameters.length;i++)
        {
            tileLayoutParameters[i] = puzzleLayout.getChildAt(i).getLayoutParams();
        }
        for (int i=0;i<tileLayoutParameters.length;i++)
        {
            View view = puzzleLayout.getChildAt(i);
            // Slots marked -1 keep their current position.
            if (tileOrder[i] != -1) view.setLayoutParams(tileLayoutParameters[tileOrder[i]]);
        }
    }

    public void loadSavedGame()
    {
        // We already have saved state
        restored = true;
        // buildTiles resets tileOrder, so the saved arrangement is loaded after it.
        puzzleLayout.removeAllViews();
        buildTiles();
        PuzzleStateStore.loadGameState(this, packageName, imageNum, gridSize, mode);

        CountdownManager.start(this, false);
        CountdownManager.start(this, false).resume();
    }


    //Ad mob
    AdView adView;

    PauseCallback pauseCallback = new PauseController();

    @Override
    public void onBackPressed()
    {
        // Presses during a pause panel animation are dropped.
        if (doAnimation == false) return;
        // Priority order: leave from the difficulty chooser, then close the zoomed help, then
        // toggle the pause panel.
        if (modesFrame.getVisibility() == View.VISIBLE)
        {
            super.onBackPressed();
            finish();
            return;
        }    else if (helpZoomed)
            {
                helpZoomedImage.setVisibility(View.GONE);
                helpZoomed = false;
            } else
            if (pause)   ((PauseController) pauseCallback).hidePausePanel(); else pauseCallback.showPausePanel();

        updatePauseIcon();
    }

    /**
     * Exposes only showPausePanel; hiding requires a cast to PauseController.
     */
    public interface PauseCallback
    {
        public void  showPausePanel();
    }

    class PauseController implements PauseCallback
    {
        //Panel is shown with a nice animation.
        @Override
        public void showPausePanel() {
            pause = true;
            CountdownManager.start(ImagePuzzle.this, false).pause();
            pausePanel.setVisibility(View.VISIBLE);
            // Slides from a hidden position, where only the pause icon strip shows, down to 0. For
            // example, a 1200-px layout with a 100-px icon starts at -1100.
            ObjectAnimator animation = ObjectAnimator.ofFloat(pauseLayout, "translationY", -pauseLayout.getHeight()+pauseImage.getHeight(), 0);
            animation.setDuration(500);
            animation.start();
            doAnimation = false;
            animation.addListener(new Animator.AnimatorListener(){

                @Override
                public void onAnimationStart(Animator animation)
                {

                }
                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    doAnimation = true;
                }
                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                });
                // Dims everything behind the panel at about 78% opacity.
                pauseLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
        }

        public void hidePausePanel()
        {
            pause = false;
            CountdownManager.start(ImagePuzzle.this, false).resume();
            // The reverse slide; the panel is made invisible and the icon reset only when the
            // animation ends.
            ObjectAnimator animation = ObjectAnimator.ofFloat(pauseLayout, "translationY", 0, -pauseLayout.getHeight()+pauseImage.getHeight());
            animation.setDuration(500);
            animation.start();
            doAnimation = false;

            animation.addListener(new Animator.AnimatorListener(){

                @Override
                public void onAnimationStart(Animator animation)
                {

                }
                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    pausePanel.setVisibility(View.INVISIBLE);
                    pauseImage.setImageResource(R.drawable.pause);
                    doAnimation = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
            });
            pauseLayout.setBackgroundColor(Color.TRANSPARENT);
            // Refreshes the banner each time the game resumes.
            AdManager.getInstance(ImagePuzzle.this).loadBanner(ImagePuzzle.this, adView);
        }
    }

    public void resetGame(View view)
    {
        // Rebuilding resets tileOrder, and the shuffle then scrambles it; startTime is left
        // unchanged.
        puzzleLayout.removeAllViews();
        buildTiles();
        shuffleTiles();
        ((PauseController) pauseCallback).hidePausePanel();
        updatePauseIcon();
        solved = false;
    }

    public void updatePauseIcon()
    {
        int pausePanelVisibility = pausePanel.getVisibility();
        // Any visibility other than INVISIBLE, including GONE, shows the resume icon.
        if (pausePanelVisibility != View.INVISIBLE)
            pauseImage.setImageResource( R.drawable.resume);
        else  pauseImage.setImageResource(R.drawable.pause);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Returns before building whenever puzzleLayout has been found, which also skips the super
        // call; tiles are otherwise built from setMode, nextImage, loadSavedGame and the other
        // callers.
        if (puzzleLayout != null) return;
        buildTiles();
        if (!restored)
        {
            shuffleTiles();
        }
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true with no items added shows an empty menu.
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Frees the pixel memory of the current puzzle bitmap before the activity goes away.
        puzzleBitmap.recycle();
        puzzleBitmap = null;
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // A tile left mid-drag is returned to its slot, and the selection is cleared so the next
        // touch starts cleanly.
        if (currentlySelected != null && initialRect != null)
        {
            snapTileBack(currentlySelected);
            currentlySelected = null;
            initialRect = null;
        }
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Same cleanup as onStop, so a drag interrupted by a pause does not leave a tile floating.
        if (currentlySelected != null && initialRect != null)
        {
            snapTileBack(currentlySelected);
            currentlySelected = null;
            initialRect = null;
        }

    }

    public InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // Stores the loaded ad in AdManager and attaches the content callback before it can be
            // shown.
            AdManager.getInstance(ImagePuzzle.this).interstitialAd = interstitialAd;
            AdManager.getInstance(ImagePuzzle.this).interstitialAd.setFullScreenContentCallback(adContentCallback);
            Log.i("Puzzle", "onAdLoaded");
        }
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Handle the error
            Log.i("Puzzle", loadAdError.getMessage());
            // Clearing the stored ad on failure means a later showInterstitial has nothing stale
            // to show.
            AdManager.getInstance(ImagePuzzle.this).interstitialAd = null;
        }
    };

    public FullScreenContentCallback adContentCallback  = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            Log.d("Puzzle", "The ad was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            Log.d("Puzzle", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Make sure to set the reference to null so it isn't
            // shown a second time.
            AdManager.getInstance(ImagePuzzle.this).interstitialAd = null;
            Log.d("Puzzle", "The ad was shown.");
        }
    };
}
