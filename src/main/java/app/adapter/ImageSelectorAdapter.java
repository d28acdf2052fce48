/*
 * Fills a grid of image cells, each showing the item's picture, a badge while that image is locked
 * under saveKey, and the highest difficulty solved as a small label. Cells are square, with the
 * side taken from the static ImageSelectorActivity.columnWidth, so that value must be set before
 * the grid first asks for a view.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mourrtec.housegardens.R;
import com.torvalio.activity.ImageSelectorActivity;
import com.torvalio.manager.ImageUnlockHelper;

import app.puzzle.assets.AssetImageLoader;
import app.puzzle.state.DifficultyMode;
import app.puzzle.state.ImageMeta;
import app.puzzle.state.PuzzleStateStore;

import java.util.ArrayList;

public class ImageSelectorAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ImageMeta> items;
	/**
	 * Key under which the unlock state and the solved difficulties are read for every cell.
	 */
	private String saveKey;

	public ImageSelectorAdapter(Context context, ArrayList<ImageMeta> items, String saveKey) {
		this.context = context;
		this.items = items;
		this.saveKey = saveKey;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated only when no recycled view is offered; its size, scale type and 12 px
		// padding are set once here and kept when the view is reused.
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.cell_image_selector, null);
			convertView.setId(position);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ImageSelectorActivity.columnWidth, ImageSelectorActivity.columnWidth));
			ImageView backImage = (ImageView)convertView.findViewById(R.id.imageViewBack);
			backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setPadding(12, 12, 12, 12);
		}   		
		ImageView backImage = (ImageView)convertView.findViewById(R.id.imageViewBack);
		ImageMeta item = items.get(position);
		AssetImageLoader imageLoader = AssetImageLoader.getInstance();
		Bitmap photoBitmap = imageLoader.loadAssetPackBitmap(context, item.imageNumber, item.folder, context.getResources().getBoolean(R.bool.encrypted), item.packageName);
		// The bitmap left from the position this view showed before is recycled, freeing its pixel
		// memory before the new one is set; this assumes the current drawable is a BitmapDrawable.
		if (backImage.getDrawable() != null && ((BitmapDrawable)backImage.getDrawable()).getBitmap() != null)
			((BitmapDrawable)backImage.getDrawable()).getBitmap().recycle();
		backImage.setImageBitmap(photoBitmap);
		
		ImageView videoAdImage = (ImageView)convertView.findViewById(R.id.imageViewVideoAd);
		// Unlock state is looked up by one-based list position (position 0 asks for image 1), not
		// by item.imageNumber.
		if (ImageUnlockHelper.isUnlocked(this.context, this.saveKey, position + 1))
			videoAdImage.setVisibility(View.GONE);
		else
			videoAdImage.setVisibility(View.VISIBLE);
		
		// highest solved level for this image, shown as level index + 3
		boolean[] difficultySolved = new boolean[]{false, false, false, false, false, false};
		int maxLevel = -1;
		// Levels 3 to 8 are checked in order, so maxLevel ends on the highest one solved: with
		// only levels 4 and 6 complete, maxLevel becomes 3 and the label reads "6".
		for (int i = 0; i < 6; i++) {
			difficultySolved[i] = PuzzleStateStore.isImageCompleted(context, this.saveKey, item.imageNumber, DifficultyMode.forLevel(i+3));
			if (difficultySolved[i])
				maxLevel = i;
		}
		TextView textLevel = (TextView)convertView.findViewById(R.id.textViewHighestSolved);
		if (maxLevel != -1) {
			String txt = String.valueOf(maxLevel + 3);
			textLevel.setText(txt);
			// Converts 5 dp to pixels, rounded: at density 2.0 that is 10.5, truncated to 10.
			int dp10 = (int)(5 * context.getResources().getDisplayMetrics().density + 0.5f);
			textLevel.setPadding(dp10, 0, dp10, 0);
		} else {
			textLevel.setText("");
			textLevel.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}
}
