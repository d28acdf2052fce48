/*
 * Shows downloadable picture packages in a grid, each cell with a cover, a title, download, remove
 * and info buttons, a downloading marker and a percentage. getView inflates new cells, and both
 * getView and the public bindView hand the drawing to fillCell, so a caller can redraw one visible
 * cell, for example as progress changes, without going through the adapter. Every image view in a
 * cell is tagged with its position, letting one shared click handler find the package.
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
import com.torvalio.activity.PackageManagementActivity;

import app.puzzle.assets.AssetImageLoader;
import app.puzzle.state.ImageDetails;

import java.util.ArrayList;

public class PackageManagementAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ImageDetails> packages;

	public PackageManagementAdapter(Context context, ArrayList<ImageDetails> packages) {
		this.context = context;
		this.packages = packages;
	}

	@Override
	public int getCount() {
		return this.packages.size();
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
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.cell_package_management, null);
			convertView.setId(position);
			// Example: with columnWidth 300 and a 20 px margin dimension, the cell is 280 wide and
			// 300 * 1.4 = 420 high; the height is not reduced by the margin.
			int marginTotal = (int)this.context.getResources().getDimension(R.dimen.package_cell_margin);
			int w = (int)(PackageManagementActivity.columnWidth - marginTotal);
			int h = (int)((float)PackageManagementActivity.columnWidth * 1.4F);
			convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
			convertView.setPadding(12, 12, 12, 12);
		}
		fillCell(position, convertView);
		return convertView;
	}

	public void bindView(int position, View v) {
		fillCell(position, v);
	}

	private void fillCell(int position, View v) {
		ImageView backImage = (ImageView)v.findViewById(R.id.imageViewBack);
		backImage.setTag(Integer.valueOf(position));
		// A position past the end of the list leaves the cell untouched apart from the cover's
		// tag.
		if (position < this.packages.size()) {
			ImageDetails item = this.packages.get(position);
			// The cover is read from "packages/<packageName>.jpg", and the bitmap the view showed
			// before is recycled before it is replaced.
			Bitmap photoBitmap = AssetImageLoader.getInstance().loadBitmap(this.context, "packages/" + item.packageName + ".jpg");
			if (backImage.getDrawable() != null && ((BitmapDrawable)backImage.getDrawable()).getBitmap() != null)
				((BitmapDrawable)backImage.getDrawable()).getBitmap().recycle();
			backImage.setImageBitmap(photoBitmap);

			ImageView downloadedImage = (ImageView)v.findViewById(R.id.imageViewDownloaded);
			downloadedImage.setTag(Integer.valueOf(position));
			ImageView downloadImage = (ImageView)v.findViewById(R.id.buttonDownload);
			downloadImage.setTag(Integer.valueOf(position));
			ImageView removeImage = (ImageView)v.findViewById(R.id.buttonRemove);
			removeImage.setTag(Integer.valueOf(position));
			ImageView infoImage = (ImageView)v.findViewById(R.id.buttonInfo);
			infoImage.setTag(Integer.valueOf(position));
			
			// downloaded chooses between download and remove. The downloading check below must run
			// afterwards, since it hides the download button and shows the marker in either branch.
			if (item.downloaded) {
				downloadImage.setVisibility(View.GONE);
				removeImage.setVisibility(View.VISIBLE);
				backImage.setEnabled(true);
				downloadedImage.setVisibility(View.GONE);
			} else {
				downloadImage.setImageResource(R.drawable.get_app);
				downloadImage.setVisibility(View.VISIBLE);
				removeImage.setVisibility(View.GONE);
				// The cover is enabled only for downloaded packages.
				backImage.setEnabled(false);
				downloadedImage.setVisibility(View.GONE);
			}		
			// While a package is downloading, item.scale is shown truncated to an int with " %"
			// (42.7 becomes "42 %"); otherwise the size text is empty.
			if (item.downloading) {
				downloadImage.setVisibility(View.GONE);
				downloadedImage.setVisibility(View.VISIBLE);
			}
			
			((TextView)v.findViewById(R.id.textViewSize)).setText(!item.downloading ? "" : String.valueOf((int)item.scale) + " %");
			((TextView)v.findViewById(R.id.textViewPackageName)).setText(item.title);
		}
	}
}
