/*
 * Backs a grid of picked images for a topic post, plus an add tile. The list holds ImageItems, and
 * a single cached placeholder whose uri text is the TopicPublishActivity simple name marks the add
 * tile; addPlaceholder appends it while fewer than nine entries exist. Taps reach onClick through
 * view tags set in onBindViewHolder. The remove button deletes an item and restores the add tile,
 * the add tile asks for storage permission and opens the picker, and any other image opens a
 * preview. getSelectedBundle and buildSelectionBundle export the list without the placeholder.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.imageselector.ImageSelector;
import com.sina.weibo.xianzhi.imageselector.MimeType;
import com.sina.weibo.xianzhi.imageselector.SelectionBuilder;
import com.sina.weibo.xianzhi.imageselector.activity.AlbumPreviewActivity;
import com.sina.weibo.xianzhi.imageselector.config.FileProviderConfig;
import com.sina.weibo.xianzhi.imageselector.entity.ImageItem;
import com.sina.weibo.xianzhi.imageselector.config.ImageSelectConfig;
import com.sina.weibo.xianzhi.imageselector.engine.ImageLoaderAdapter;
import com.sina.weibo.xianzhi.imageselector.engine.ImageSelectorFormat;
import com.sina.weibo.xianzhi.imageselector.utils.PathResolver;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.permission.PermissionCallback;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TopicPicAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final String TAG = TopicPicAdapter.class.getSimpleName();
    /**
     * Images in display order, package-visible; the list may end with the placeholder tile.
     */
    ArrayList<ImageItem> items = new ArrayList<>();
    private BaseActivity activity;
    private ImageItem placeholderItem;
    /**
     * Static so the static PicViewHolder can read them. Each adapter constructor sets them, so an
     * adapter must be built before its holders, and the latest construction sets the values for
     * all holders.
     */
    private static int itemSpacing;
    private static int itemSize;
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc, parent, false);
        return new PicViewHolder(v, this);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PicViewHolder picHolder = (PicViewHolder) holder;
        ImageItem imageItem = getItem(position);
        // Both views carry the bound item under R.id.mv so the shared onClick can tell which entry
        // was tapped.
        picHolder.removeButton.setTag(R.id.mv, imageItem);
        picHolder.imageView.setTag(R.id.mv, imageItem);
      // The placeholder is recognised by its uri text, not by identity, so any item with that uri
      // string renders as the add tile without a remove button.
      if (TextUtils.equals(TopicPublishActivity.class.getSimpleName(), imageItem.uri.toString())){
        picHolder.imageView.setImageDrawable(ResourceUtil.getDrawable2(R.drawable.hp));
        picHolder.removeButton.setVisibility(View.GONE);
      } else {
        picHolder.removeButton.setVisibility(View.VISIBLE);
        ImageManager.getInstance().loadWithListener(activity, imageItem.uri.toString(), picHolder.imageView, ImageConfig.getInstance().getDefaultOptions());
      }
    }
  public TopicPicAdapter(BaseActivity activity) {
    this.activity = activity;
    itemSpacing = ScreenUtils.dpToPx(4.0F);
    // Three cells share this width. For example, if dpToPx gives 12 for 4 and 120 for 40 on a 1080
    // px wide screen, itemSize = 1080 - 120 - 24 = 936 and each cell is 312 px.
    itemSize = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dpToPx(40.0F) - itemSpacing * 2;
  }

        /**
         * Created once and reused, so contains() in addPlaceholder finds the same instance that
         * was added earlier.
         */
        private ImageItem getPlaceholderItem() {
            if (placeholderItem == null) {
                placeholderItem = new ImageItem(Uri.parse(TopicPublishActivity.class.getSimpleName()));
            }
            return placeholderItem;
        }

        /**
         * Appends the add tile and returns its index, or returns -1 when the list is null, already
         * holds nine or more entries, or already has the tile. With 3 images it adds at index 3
         * and returns 3; with 9 images it returns -1, so a full grid of nine has no add tile.
         */
        final int addPlaceholder() {
          int position = -1;
          if (items == null || items.size() >= 9
              || items.contains(getPlaceholderItem())) return position;
          items.add(getPlaceholderItem());
          return getItemCount() -1;
        }
    private ImageItem getItem(int position) {
        return items.get(position);
    }

    @Override public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override public void onClick(View v) {
      ImageItem item = null;
      Object tag = v.getTag(R.id.mv);
      if (tag instanceof ImageItem) {
        item = (ImageItem) tag;
      }
      switch (v.getId()) {
        case R.id.em :
          if (item != null && items.contains(item)) {
            // The index is taken before removal so notifyItemRemoved gets the old position.
            int removedPos = items.indexOf(item);
            items.remove(removedPos);
            // Also drops the first remaining entry with the same uri, so a second copy of that
            // image goes as well.
            if (items != null && item != null) {
              for (int i = 0; i < items.size(); i++) {
                ImageItem model = items.get(i);
                if (item.uri.equals(model.uri)) {
                  items.remove(model);
                  break;
                }
              }
            }
            notifyItemRemoved(removedPos);
            notifyDataSetChanged();
            // Removing an image frees a slot, so the add tile is appended again if it was missing,
            // e.g. after deleting from a full set of nine.
            int placeholderPos = addPlaceholder();
            if (placeholderPos > 0) {
              notifyItemInserted(placeholderPos);
            }
          }
          break;
        case R.id.fc :
          if (item != null && items.contains(item)) {
            final int selectedPos = items.indexOf(item);
            // On the add tile, storage permissions are requested first and the picker opens only
            // when they are granted; a denial leaves the screen unchanged.
            if (TextUtils.equals(TopicPublishActivity.class.getSimpleName(), getItem(selectedPos).uri.toString())) {
              PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
                @Override public void onGranted() {
                  openPicker();
                }
                @Override public void onDenied(Collection<PermissionGroup> deniedGroups) {
                }
              }, PermissionGroup.Storage, PermissionGroup.ReadStorage);
            } else {
              // Any other image opens the preview on the current selection, flagged to show only
              // selected items; the result comes back under request code 1024.
              Intent intent = new Intent(activity, AlbumPreviewActivity.class);
              intent.putExtra("extra_default_bundle", buildSelectionBundle());
              intent.putExtra("extra_only_selected", true);
              ImageItem selectedItem = null;
              if (items != null) {
                for (ImageItem m : items) {
                  if (m.uri.equals(item.uri)) {
                    selectedItem = m;
                    break;
                  }
                }
              }
              if (null != selectedItem) {
                intent.putExtra("extra_item", selectedItem);
                activity.startActivityForResult(intent, 1024);
              } else {
                CustomToast.showTextToast(activity, "拍照的图片目前不支持查看大图");
              }
            }
          }
          break;
        default :
          break;
      }
    }

  /**
   * Builds parallel lists from every non-placeholder item, so index i in pic_uri_list and
   * pic_path_list refers to the same image, with the path resolved through PathResolver.
   */
  public final Bundle getSelectedBundle() {
    Bundle bundle = new Bundle();
    ArrayList<Uri> selectedItemList = new ArrayList<>();
    ArrayList<String> selectedPathList = new ArrayList<>();
    for (ImageItem item : items) {
      if (!TextUtils.equals(TopicPublishActivity.class.getSimpleName(), item.uri.toString())) {
        selectedItemList.add(item.uri);
        selectedPathList.add(PathResolver.getPath(activity, item.uri));
      }
    }
    bundle.putParcelableArrayList("pic_uri_list", selectedItemList);
    bundle.putStringArrayList("pic_path_list", selectedPathList);
    return bundle;
  }

        private Bundle buildSelectionBundle() {
            Bundle selectedBundle = new Bundle();
            if (items != null) {
                // Works on a copy so the adapter's own list keeps its add tile; only the first
                // placeholder found is removed.
                ArrayList<ImageItem> removedItems = new ArrayList<>(items);
                for (int i = 0; i < removedItems.size(); i++) {
                    ImageItem item = removedItems.get(i);
                    if (TextUtils.equals(TopicPublishActivity.class.getSimpleName(), item.uri.toString())) {
                        removedItems.remove(i);
                        break;
                    }
                }
                selectedBundle.putParcelableArrayList("state_selection", removedItems);
            }
            return selectedBundle;
        }

        /**
         * Opens the image selector with camera, preview and crop, capped at nine to match the
         * limit in addPlaceholder. The current selection, without the add tile, is passed in as
         * extras, and the result returns under request code 1023.
         */
        public final void openPicker() {
          SelectionBuilder builder =
              ImageSelector.from(activity).choose(MimeType.ofImage()).countable().showCamera()
                  .fileProvider(new FileProviderConfig("com.sina.weibo.xianzhi.fileprovider"))
                  .maxCount(9)
                  .imageLoader(new ImageLoaderAdapter()).setOnSelectedListener(new ImageSelectConfig.OnImagesSelectedListener() {
                @Override public void onSelected(List<String> pathList) {
                  StringBuilder builder = new StringBuilder();
                  builder.append("onSelected: pathList=").append(pathList);
                }
              }).enablePreview()
                  .enableCrop().setCancelCallback(new ImageSelectConfig.CancelCallback() {
              }).gridSize(ImageSelectorFormat.gridSize(activity));
          builder.extras = TopicPicAdapter.this.buildSelectionBundle();
          builder.forResult(1023);
        }

    /**
     * Square cell whose width and height are each a third of itemSize, with itemSpacing as bottom
     * margin when the layout params are RelativeLayout ones; both views use the adapter as their
     * click listener.
     */
    static final class PicViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View removeButton;
        PicViewHolder(View v, View.OnClickListener clickListener) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.fc);
          removeButton = v.findViewById(R.id.em);
          removeButton.setOnClickListener(clickListener);
          imageView.setOnClickListener(clickListener);
          if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
              ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = itemSpacing;
            }
            layoutParams.width = itemSize / 3;
            layoutParams.height = itemSize / 3;
            imageView.setLayoutParams(layoutParams);
          }
        }
    }
}
