/*
 * Drives the image-selector grid in a RecyclerView: onCreateViewHolder inflates a square cell
 * sized by the static HomeFragment.imageWidth, the holder caches its three views, and
 * onBindViewHolder fills them with the picture, lock badge and highest solved level for a
 * position. Clicks go from each holder to the single listener set with setOnItemClickListener,
 * which receives the adapter position. The saveKey from the constructor can be replaced later with
 * setSaveKey and is read again on each bind.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mourrtec.housegardens.R;
import com.torvalio.activity.HomeFragment;
import com.torvalio.manager.ImageUnlockHelper;

import app.puzzle.assets.AssetImageLoader;
import app.puzzle.state.DifficultyMode;
import app.puzzle.state.ImageMeta;
import app.puzzle.state.PuzzleStateStore;

import java.util.ArrayList;

public class ImageSelectorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ImageMeta> items;

    public ImageSelectorRecyclerAdapter(Context context, ArrayList<ImageMeta> items, String saveKey) {
        this.context = context;
        this.items = items;
        this.saveKey = saveKey;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ImageSelectorViewHolder holderSelector = (ImageSelectorViewHolder)holder;
        // The cell's id is reset on every bind, so it matches the position just bound.
        holderSelector.itemView.setId(position);

        ImageView backImage = holderSelector.backImage;
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageMeta item = items.get(position);

        Bitmap photoBitmap = null;
        // packageName must not be null, since equals is called on it. "Demo" images come from
        // loadPackageBitmap and all others from loadAssetPackBitmap, with the same arguments.
        if(item.packageName.equals("Demo")){
            AssetImageLoader imageLoader = AssetImageLoader.getInstance();
            photoBitmap = imageLoader.loadPackageBitmap(context, item.imageNumber, item.folder, context.getResources().getBoolean(R.bool.encrypted), item.packageName);
        }else {
            AssetImageLoader imageLoader = AssetImageLoader.getInstance();
            photoBitmap = imageLoader.loadAssetPackBitmap(context, item.imageNumber, item.folder, context.getResources().getBoolean(R.bool.encrypted), item.packageName);
        }

        // Recycles the bitmap left from the position this holder showed before, freeing its memory
        // before the new one is set; the drawable is assumed to be a BitmapDrawable.
        if (backImage.getDrawable() != null && ((BitmapDrawable)backImage.getDrawable()).getBitmap() != null)
            ((BitmapDrawable)backImage.getDrawable()).getBitmap().recycle();
        backImage.setImageBitmap(photoBitmap);


        ImageView videoAdImage = holderSelector.videoAdBadge;
        // The one-based position (position 0 asks for image 1) selects the unlock entry; when that
        // image is unlocked, the video badge is hidden.
        if (ImageUnlockHelper.isUnlocked(this.context, this.saveKey, position + 1))
            videoAdImage.setVisibility(View.GONE);
        else
            videoAdImage.setVisibility(View.VISIBLE);

        // highest solved level for this image, shown as level index + 3
        boolean[] difficultySolved = new boolean[]{false, false, false, false, false, false};
        int maxLevel = -1;
        // Checks levels 3 to 8 in order; with levels 3 and 5 solved, maxLevel ends at 2 and the
        // label shows "5".
        for (int i = 0; i < 6; i++) {
            difficultySolved[i] = PuzzleStateStore.isImageCompleted(context, this.saveKey, item.imageNumber, DifficultyMode.forLevel(i+3));
            if (difficultySolved[i])
                maxLevel = i;
        }
        TextView textLevel = holderSelector.solvedLabel;
        if (maxLevel != -1) {
            String txt = String.valueOf(maxLevel + 3);
            textLevel.setText(txt);
            // 5 dp in pixels, rounded: density 3.0 gives 15.5, cast to 15.
            int dp10 = (int)(5 * context.getResources().getDisplayMetrics().density + 0.5f);
            textLevel.setPadding(dp10, 0, dp10, 0);
        } else {
            // Cleared explicitly because the holder may still show a previous image's level.
            textLevel.setText("");
            textLevel.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image_selector, parent, false);
        // Width and height both come from HomeFragment.imageWidth, making each cell square; the
        // padding of 12 is in pixels.
        cell.setLayoutParams(new AbsListView.LayoutParams(HomeFragment.imageWidth, HomeFragment.imageWidth));
        cell.setPadding(12, 12, 12, 12);
        ImageSelectorViewHolder vh = new ImageSelectorViewHolder(cell);
        return vh;
    }

    /**
     * An inner, non-static class, so its clicks can reach the adapter's listener field.
     */
    public class ImageSelectorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView backImage;
        private final ImageView videoAdBadge;
        private final TextView solvedLabel;

        public ImageSelectorViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            backImage = view.findViewById(R.id.imageViewBack);
            videoAdBadge = view.findViewById(R.id.imageViewVideoAd);
            solvedLabel = view.findViewById(R.id.textViewHighestSolved);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed or the data has changed before a new layout; that value is passed on as
                // is, and clicks before any listener is set are dropped.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface ImageSelectorItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Only one listener is kept; a later setOnItemClickListener call replaces it, and passing null
     * turns click forwarding off.
     */
    private ImageSelectorItemClickListener listener;

    public void setOnItemClickListener(ImageSelectorItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read by onBindViewHolder for the unlock and completion lookups; a new key appears only in
     * cells bound after the change.
     */
    private String saveKey;
    public void setSaveKey(String saveKey) {
        this.saveKey = saveKey;
    }

}
