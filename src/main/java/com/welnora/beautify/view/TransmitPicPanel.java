/*
 * A panel for picking one device picture to send. When the panel is built, a background MediaStore
 * query fills two views. In compact mode the grid shows pictures under DCIM. In full-screen mode
 * the user moves between a list of albums and a grid for one album. The grid always shows
 * mFilePathList, and the album list shows mImageDirSet, whose names key mImagePathMap. Tapping a
 * photo selects it and enables the send button, which hands its path to the LiveFragment and then
 * resets the panel.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.LiveFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TransmitPicPanel extends LinearLayout implements View.OnClickListener {

    public static final String TAG = TransmitPicPanel.class.getSimpleName();
    private Context mContext;
    private RelativeLayout mLayoutRoot;
    private ViewGroup mLayoutBottom;
    private TextView mTextTopLeft;
    private TextView mTextTopCenter;
    private TextView mTextTopRight;
    private Button mBtnSendPic;
    private GridView mGridView;
    private View mGridEmptyView;
    private boolean mIsFullScreen;
    private ListView mListImageClass;
    private ImageClassAdapter mImageClassAdapter;
    /**
     * The TreeSet keeps album names sorted, so ImageClassAdapter positions follow that order;
     * every name is also a key of mImagePathMap.
     */
    private Set<String> mImageDirSet = new TreeSet<>();
    private Map<String, List<ImageEntity>> mImagePathMap = new HashMap<>();
    private PhotoAdapter mPhotoAdapter;
    /**
     * DCIM pictures shown in compact mode; exitPanel copies them back into the grid list.
     */
    private List<ImageEntity> mHomePageImageList = new ArrayList<>();
    /**
     * The list currently behind the grid, swapped between the home list and one album's list.
     */
    private List<ImageEntity> mFilePathList = new ArrayList<>();
    /**
     * Index into mFilePathList of the chosen photo, or -1 when none is chosen.
     */
    private int mLastSelectedPosition = -1;
    /**
     * Grid positions that show the selection shade. Each photo tap removes the previous position
     * before adding, so this holds at most one entry.
     */
    private Set<Integer> mSelectedPosition = new HashSet<>();
    private LiveFragment mLiveFragment;

    public TransmitPicPanel(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TransmitPicPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.transmit_pic_panel_bg);
        // These padding values are raw pixels, not dp.
        setPadding(12, 0, 12, 0);
        View view= inflate(mContext, R.layout.transmit_pic_panel_view, this);
        // Inflating with this panel as root returns the panel itself. Child views still get their
        // clicks, and any other touch is consumed here so it never reaches views beneath the
        // panel.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //拦截事件
                return true;
            }
        });
        mLayoutRoot = (RelativeLayout) view.findViewById(R.id.layout_root);
        mLayoutBottom = (LinearLayout) view.findViewById(R.id.panel_bottom_layout);
        mTextTopLeft = (TextView) view.findViewById(R.id.text_top_left);
        mTextTopLeft.setOnClickListener(this);
        mTextTopCenter = (TextView) view.findViewById(R.id.text_top_title);
        mTextTopRight = (TextView) view.findViewById(R.id.text_top_right);
        mTextTopRight.setOnClickListener(this);
        mBtnSendPic = (Button) view.findViewById(R.id.btn_send_pic);
        mBtnSendPic.setOnClickListener(this);
        // Stays disabled until a photo is tapped.
        mBtnSendPic.setEnabled(false);

        mGridView = (GridView)view. findViewById(R.id.photo_gv);
        mPhotoAdapter = new PhotoAdapter();
        mGridView.setAdapter(mPhotoAdapter);

        mListImageClass = (ListView)view. findViewById(R.id.photo_list_class);
        mImageClassAdapter = new ImageClassAdapter();
        mListImageClass.setAdapter(mImageClassAdapter);
        mListImageClass.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is cleared because positions index the previous list. The map
                // lookup finds a list because every album name was added together with its list.
                mLastSelectedPosition = -1;
                mSelectedPosition.clear();
                mFilePathList.clear();
                mFilePathList.addAll(mImagePathMap.get(mImageClassAdapter.getItem(position)));
                mPhotoAdapter.notifyDataSetChanged();
                mGridView.setVisibility(VISIBLE);
                mTextTopLeft.setVisibility(VISIBLE);
                mLayoutBottom.setVisibility(View.VISIBLE);
                mListImageClass.setVisibility(View.GONE);
            }
        });

        // The query runs once per panel; its results reach the fields in onPostExecute on the UI
        // thread.
        new QueryPicTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_top_left:
                // The back arrow only acts in full screen, where it returns from an album grid to
                // the album list.
                if (mIsFullScreen) {
                    displayImageDirs();
                }
                break;
            case R.id.text_top_right:
                if (mIsFullScreen) {
                    exitPanel();
                } else {
                    setFullScreen();
                }
                break;
            case R.id.btn_send_pic:
                // The path is "" when nothing is selected. setLiveFragment must have been called
                // first, as both this line and exitPanel use mLiveFragment.
                mLiveFragment.saveAndUploadPic(getSelectedFilePath());
                exitPanel();
                break;
        }

    }

    private void displayImageDirs() {
        mGridView.setVisibility(GONE);
        // The empty view exists only after the ViewStub has been inflated for an empty DCIM
        // result.
        if (mGridEmptyView != null && mGridEmptyView.getVisibility() != GONE) {
            mGridEmptyView.setVisibility(GONE);
        }
        mTextTopLeft.setVisibility(GONE);
        mLayoutBottom.setVisibility(GONE);
        mListImageClass.setVisibility(VISIBLE);
    }

    private void setFullScreen() {
        mIsFullScreen = true;
        // The cast assumes the root's params are LinearLayout.LayoutParams, since LayoutParams
        // here resolves to the LinearLayout type.
        LayoutParams layoutParams= (LayoutParams) mLayoutRoot.getLayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        mLayoutRoot.setLayoutParams(layoutParams);
        mTextTopLeft.setVisibility(VISIBLE);
        mTextTopCenter.setText(R.string.photo_album_title);
        mTextTopRight.setText(R.string.cancel);
    }

    private void exitPanel() {
        // Restores compact mode: selection cleared, height taken from the dimension resource, grid
        // back to the DCIM list, album list hidden, and the hosting dialog dismissed.
        mLastSelectedPosition = -1;
        mSelectedPosition.clear();
        mPhotoAdapter.notifyDataSetChanged();
        mIsFullScreen = false;
        LayoutParams layoutParams= (LayoutParams) mLayoutRoot.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.transmit_panel_height);
        mLayoutRoot.setLayoutParams(layoutParams);
        mTextTopLeft.setVisibility(View.GONE);
        mTextTopCenter.setText(R.string.picture_express);
        mTextTopRight.setText(R.string.photo_all);
        mFilePathList.clear();
        mFilePathList.addAll(mHomePageImageList);
        mPhotoAdapter.notifyDataSetChanged();
        mGridView.setVisibility(View.VISIBLE);
        mListImageClass.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(VISIBLE);
        mLiveFragment.dismissBottomDialog();
    }

    private String getSelectedFilePath() {
        // Returns "" for -1, and for an index past the end of the current list.
        if (mLastSelectedPosition < 0 || mLastSelectedPosition > mFilePathList.size() - 1) {
            return "";
        } else {
            return mFilePathList.get(mLastSelectedPosition).imagePath;
        }
    }

    /**
     * Results are built in the task's own set and map and merged into the panel fields only on the
     * UI thread. This keeps the adapters from reading collections while they are being changed.
     */
    private final class QueryPicTask extends AsyncTask<Void, Integer, List<ImageEntity>> {

        /**
         * The albums are gathered here in the background and handed to the album list on the UI
         * thread in onPostExecute.
         */
        private Set<String> mDirSet = new TreeSet<>();
        private Map<String, List<ImageEntity>> mPathMap = new HashMap<>();

        @Override
        protected List<ImageEntity> doInBackground(Void... params) {
            return getPicturesByDir();
        }

        @Override
        protected void onPostExecute(List<ImageEntity> imageEntities) {
            super.onPostExecute(imageEntities);
            mImageDirSet.addAll(mDirSet);
            mImagePathMap.putAll(mPathMap);
            mImageClassAdapter.notifyDataSetChanged();
            // With no DCIM pictures, the ViewStub is inflated. This happens at most once, as each
            // panel runs one task and a ViewStub can inflate only once. The empty view is shown
            // even when other albums have pictures.
            if (imageEntities!= null && imageEntities.size() > 0) {
                mHomePageImageList.clear();
                mHomePageImageList.addAll(imageEntities);
                mFilePathList.clear();
                mFilePathList.addAll(imageEntities);
                mPhotoAdapter.notifyDataSetChanged();
            } else {
                mGridEmptyView = findViewById(R.id.stub_empty_view);
                mGridEmptyView = ((ViewStub)mGridEmptyView).inflate();
                mGridView.setEmptyView(mGridEmptyView);
            }
        }

        private List<ImageEntity> getPicturesByDir() {
            // Stays "" when DCIM is missing or unreadable; the check below then skips every row,
            // and the home list ends up empty.
            String dirDCIMPath = "";
            File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (photoDir.exists() && photoDir.canRead()) {
                dirDCIMPath = photoDir.getAbsolutePath();
            }

            List<ImageEntity> imageEntityList = new ArrayList<>();
            String[] proj = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };
            Cursor cursor = null;
            try {
                // Newest-modified first, so the home list and each album list follow that order,
                // and an album's first entry is its newest picture.
                final String orderBy = MediaStore.MediaColumns.DATE_MODIFIED + " desc";
                cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj, null, null, orderBy);
                // If the query returns null, this dereference throws. The catch logs it and an
                // empty list is returned.
                if (cursor.moveToFirst()) {
                    do {
                        long _id = cursor.getLong(cursor.getColumnIndexOrThrow(proj[0]));
                        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(proj[1]));
                        String bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(proj[2]));
                        // A row without a path has no picture to show or send. A picture without
                        // an album name goes to an album named "".
                        if (imagePath == null) {
                            // Inside a do-while, continue jumps to moveToNext, so the row is
                            // skipped rather than ending the loop.
                            continue;
                        }
                        if (bucketDisplayName == null) {
                            bucketDisplayName = "";
                        }
                        // A substring test. For example, "/storage/emulated/0/DCIM/Camera/a.jpg"
                        // contains "/storage/emulated/0/DCIM", so that picture joins the home list
                        // as well as its album.
                        if (!TextUtils.isEmpty(dirDCIMPath) && imagePath.contains(dirDCIMPath)) {
                            ImageEntity imageEntity = new ImageEntity(_id, imagePath, imagePath);
                            imageEntityList.add(imageEntity);
                        }

                        List<ImageEntity> imagePathList;
                        // mDirSet and mPathMap are kept in step. A name is added to both when its
                        // first image is seen, so every album list has at least one entry.
                        if (!mDirSet.contains(bucketDisplayName)) {
                            mDirSet.add(bucketDisplayName);
                            imagePathList = new ArrayList<>();
                            mPathMap.put(bucketDisplayName, imagePathList);
                        } else {
                            imagePathList = mPathMap.get(bucketDisplayName);
                        }
                        // Both paths are the file path, so thumbnails load the full image file.
                        ImageEntity imageEntity = new ImageEntity(_id, imagePath, imagePath);
                        imagePathList.add(imageEntity);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return imageEntityList;
        }

    }

    /**
     * One picture row; in every construction here, thumbnailPath equals imagePath.
     */
    class ImageEntity {
        public ImageEntity(long _id, String thumbnailPath, String imagePath) {
            this.imageId = _id;
            this.thumbnailPath = thumbnailPath;
            this.imagePath = imagePath;
        }
        long imageId;
        String thumbnailPath;
        String imagePath;
    }

    private final class ImageClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageDirSet.size();
        }

        @Override
        public String getItem(int position) {
            // Copies the sorted set into an array on each call. The position must be below the set
            // size.
            String[] strDir = new String[mImageDirSet.size()];
            mImageDirSet.toArray(strDir);
            return strDir[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewDirHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.transmit_pic_panel_image_class_adt, null);
                viewHolder = new ViewDirHolder();
                viewHolder.imageDirPhoto = (ImageView) convertView.findViewById(R.id.image_dir_thumbnail);
                viewHolder.textDirNum = (TextView) convertView.findViewById(R.id.text_dir_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewDirHolder) convertView.getTag();
            }
            String dirName = getItem(position);
            // The list is non-null and has at least one entry, because names and lists are added
            // together; the first entry, the newest picture, serves as the album thumbnail.
            List<ImageEntity> imageEntityList = mImagePathMap.get(dirName);
            viewHolder.textDirNum.setText(dirName + " (" + imageEntityList.size() + ")");

            Glide.with(mContext)
                    .load(imageEntityList.get(0).imagePath)
                    .placeholder(R.color.text_high_dark_gray)
                    .error(R.color.text_high_dark_gray)
                    .into(viewHolder.imageDirPhoto);
            return convertView;
        }

    }

    private final class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFilePathList.size();
        }

        @Override
        public ImageEntity getItem(int position) {
            return mFilePathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.transmit_pic_panel_adt, null);
                viewHolder = new ViewHolder();
                viewHolder.imagePhoto = (ImageButton) convertView.findViewById(R.id.btn_photo);
                viewHolder.imageShade = (ImageButton) convertView.findViewById(R.id.btn_shade);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Listeners and images are set again on every bind because recycled rows carry the
            // previous position's state.
            Glide.with(mContext)
                    .load(mFilePathList.get(position).thumbnailPath)
                    .placeholder(R.color.text_high_dark_gray)
                    .error(R.color.text_high_dark_gray)
                    .into(viewHolder.imagePhoto);

            viewHolder.imagePhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the previous choice before adding this one. For example, tapping
                    // position 3 and then 7 changes the set from {3} to {7}; the refresh then
                    // redraws the shades.
                    if (mSelectedPosition.contains(mLastSelectedPosition)) {
                        mSelectedPosition.remove(mLastSelectedPosition);
                    }
                    mLastSelectedPosition = position;
                    mSelectedPosition.add(mLastSelectedPosition);
                    notifyDataSetChanged();
                    mBtnSendPic.setEnabled(true);
                }
            });

            // The shade marks the chosen photo. Tapping it hides the shade directly without a
            // refresh, clears the choice to -1 and disables send.
            if (mSelectedPosition.contains(position)) {
                viewHolder.imageShade.setVisibility(View.VISIBLE);
                final ImageButton imageShade = viewHolder.imageShade;
                viewHolder.imageShade.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageShade.setVisibility(GONE);
                        if (mSelectedPosition.contains(mLastSelectedPosition)) {
                            mSelectedPosition.remove(mLastSelectedPosition);
                        }
                        mLastSelectedPosition = -1;
                        mBtnSendPic.setEnabled(false);
                    }
                });
            } else {
                viewHolder.imageShade.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Child views of one grid cell, kept as the row's tag so recycled rows skip findViewById.
     */
    private final class ViewHolder { 
        ImageButton imagePhoto;
        ImageButton imageShade;
    }

    /**
     * Thumbnail and label views of one album row, kept as the row's tag.
     */
    private final class ViewDirHolder {
        ImageView imageDirPhoto;
        TextView textDirNum;
    }

    /**
     * 设置LiveFragment
     * @param liveFragment
     */
    public void setLiveFragment(LiveFragment liveFragment) {
        mLiveFragment = liveFragment;
    }

}
