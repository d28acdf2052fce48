/*
 * Binds each package to a cell inflated at the layout's own size: onBindViewHolder loads the cover
 * from "packages/<packageName>.jpg" and sets the mask, the background and the title from the
 * item's selected flag and title. Clicks travel from each holder's whole cell to the one listener
 * set through setOnItemClickListener, which gets the view and the adapter position. Items are read
 * by position at bind time, so a change to a package's selected flag shows only after that cell is
 * bound again.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mourrtec.housegardens.R;

import app.puzzle.assets.AssetImageLoader;
import app.puzzle.state.ImageDetails;

import java.util.ArrayList;

/**
 * RecyclerView list of packages. Each cell shows the cover and name, with a mask over packages
 * that are not selected.
 */
public class PackageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ImageDetails> packages;

    public PackageRecyclerAdapter(Context context, ArrayList<ImageDetails> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getItemCount() {
        return this.packages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PackageViewHolder holderSelector = (PackageViewHolder)holder;
        holderSelector.itemView.setId(position);

        ImageView backImage = holderSelector.backImage;
        // Covers are scaled to fit inside the view without cropping.
        backImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageDetails item = packages.get(position);
        Bitmap photoBitmap = AssetImageLoader.getInstance().loadBitmap(this.context, "packages/" + item.packageName + ".jpg");

        // Frees the bitmap this holder showed for an earlier position; this assumes the current
        // drawable is a BitmapDrawable.
        if (backImage.getDrawable() != null && ((BitmapDrawable)backImage.getDrawable()).getBitmap() != null)
            ((BitmapDrawable)backImage.getDrawable()).getBitmap().recycle();
        backImage.setImageBitmap(photoBitmap);

        // A selected package gets the transparent_black_background drawable and no mask; an
        // unselected one gets the mask and a cleared background, so a reused holder keeps nothing
        // from its previous item.
        if (item.selected) {
            holderSelector.maskView.setVisibility(View.GONE);
            holderSelector.itemView.setBackgroundResource(R.drawable.transparent_black_background);
        } else {
            holderSelector.maskView.setVisibility(View.VISIBLE);
            holderSelector.itemView.setBackground(null);
        }
        holderSelector.nameLabel.setText(item.title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_package_view, parent, false);
        PackageViewHolder vh = new PackageViewHolder(cell);
        return vh;
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView backImage;
        private final ImageView maskView;
        private final TextView nameLabel;

        public PackageViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            backImage = view.findViewById(R.id.imageViewBack);
            maskView = view.findViewById(R.id.imageViewMask);
            nameLabel = view.findViewById(R.id.textViewPackageName);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) if the item is no longer
                // bound; it is passed on unchanged, and clicks with no listener are ignored.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface PackageItemClickListener {
        void onItemClick(View view, int position);
    }

    private PackageItemClickListener listener;

    public void setOnItemClickListener(PackageItemClickListener listener) {
        this.listener = listener;
    }
}
