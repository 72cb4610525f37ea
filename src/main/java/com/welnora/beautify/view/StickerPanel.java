/*
 * Presents a grid of face stickers built from zip packages in the app's external files directory
 * and a list fetched from the network, and lets the user download and select one. On construction,
 * zip assets are copied to external storage if absent and local zips become items. The static
 * mStickerList is then rebuilt with a "none" entry at index 0, and the network list, or the cached
 * DownloadStickerList, is merged in, with entries that match a local zip marked available. The
 * selected index lives in App.mSticker and the chosen category in shared preferences under
 * "sticker_id", which each merge restores. Selecting copies beauty parameters into STImageRender
 * static defaults and notifies the StickerListener, and getSticker reads the current selection's
 * path.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.FileUtil;
import com.mirovio.lib.view.AsyncImageView;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.model.StickerItemInfo;
import com.welnora.beautify.model.StickerItemParamInfo;
import com.welnora.beautify.request.GetStickerListTask;
import com.sensetime.stmobilebeauty.core.STImageRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class StickerPanel extends FrameLayout {
    private static final String TAG = StickerPanel.class.getSimpleName();

    private GridView mGridView;
    private StickerAdapter mStickerAdapter;
    private StickerListener stickerListener;
    /**
     * Public static cache of the network list. When it is non-empty, getStickerList merges it
     * instead of requesting again; this class only reads it.
     */
    public static Vector<StickerItemInfo> DownloadStickerList = new Vector<StickerItemInfo>();
    /**
     * Static, so every panel instance and the static getSticker share one list. Each rebuild puts
     * a placeholder "no sticker" item with status 2 at index 0, and grid positions equal indexes
     * here.
     */
    private static Vector<StickerItemInfo> mStickerList = new Vector<StickerItemInfo>();

    /**
     * Zip items found on disk by initStickerFiles; mergeList matches network entries against them
     * by category.
     */
    private List<StickerItemInfo> mZipFileList = new ArrayList<>();

    public StickerPanel(Context context) {
        super(context);
        init(context);
    }

    public StickerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_sticker_panel, this);

        mGridView = (GridView) findViewById(R.id.dress_room_sticker_gl);
        final int imageSize = getResources().getDimensionPixelOffset(R.dimen.stick_panel_height);
        // The grid keeps this fixed height until setPanelHeight switches it to MATCH_PARENT.
        mGridView.getLayoutParams().height = imageSize;

        mStickerAdapter = new StickerAdapter();
        mGridView.setAdapter(mStickerAdapter);

        // Local files must be scanned before getStickerList, because mergeList can run
        // synchronously there and matches against mZipFileList.
        initStickerFiles();

        getStickerList();
    }

    protected void initStickerFiles() {
        try {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // resulting exception is caught below, and mStickerList is left unchanged.
            File filesDir = getContext().getExternalFilesDir(null);
            String strPackagePath = filesDir.getAbsolutePath(); // /mnt/sdcard/android/data/包名/files/
            String[] strFiles = getContext().getAssets().list("");  //列出assets根目录下有哪些文件和文件夹

            for (int i = 0; i < strFiles.length; ++i) {
                String item = strFiles[i];

                // Any asset whose name contains ".zip" anywhere is copied, while the scan below
                // keeps only names ending in ".zip", ignoring case.
                if (item.indexOf(".zip") == -1)
                    continue;

                copyFileIfNeed(item);
            }
            File folder = new File(strPackagePath);    //读取sdcard/android/data/包名/files/目录下所有的文件
            // listFiles returns null if the directory cannot be read, which also ends in the
            // catch.
            File allFile[] = folder.listFiles();
            for (int i = 0; i < allFile.length; i++) {
                if (!allFile[i].isDirectory()) {
                    String path = allFile[i].getAbsolutePath();
                    String strFilename = allFile[i].getName();
                    // 只寻找后缀名为zip的文件
                    if (path.trim().toLowerCase().endsWith(".zip")) {
                        StickerItemInfo item = new StickerItemInfo();
                        item.path = path;
                        // The category is the file name with ".zip" removed, e.g. "cat.zip" gives
                        // "cat". This must equal a network category for mergeList to reuse the
                        // file. "Cat.ZIP" passes the filter above but keeps its full name here,
                        // because replace is case-sensitive.
                        item.category = strFilename.replace(".zip", "");
                        mZipFileList.add(item);
                    }
                }
            }

            // The placeholder goes first so that grid positions line up with App.mSticker.
            mStickerList.clear();
            StickerItemInfo normalItem = new StickerItemInfo();
            normalItem.status = 2;
            mStickerList.add(normalItem);
            mStickerList.addAll(mZipFileList);
        } catch (Exception e) {
            Log.e(TAG, "init sticker files fail-->" + e.toString());
        }
    }

    /**
     * An existing file is never overwritten. The method also returns true when there is no
     * external directory. On IOException the streams are closed and the partial file is deleted so
     * the next start copies it again.
     */
    private boolean copyFileIfNeed(String item) {
        String filePath = getFilePath(item);
        if(filePath != null) {
            File f = new File(filePath);
            if (!f.exists()) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (f.exists()) {
                        f.delete();
                    }
                    f.createNewFile();

                    in = getContext().getAssets().open(item);
                    if(null == in) {
                        Log.e(TAG, "the src is not existed");
                        return false;
                    }
                    out = new FileOutputStream(f);
                    // The loop copies 4 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int count = in.read(buffer);
                        if (count <= 0)
                            break;
                        out.write(buffer, 0, count);
                    }

                    in.close();
                    out.close();
                } catch (IOException ex) {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                    }
                    f.delete();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null when external storage is unavailable, which makes copyFileIfNeed skip the copy.
     */
    private String getFilePath(String item) {
        File filesDir = getContext().getExternalFilesDir(null);
        String path = null;
        if(filesDir != null) {
            path = filesDir.getAbsolutePath() + File.separator + item;
        }
        return path;
    }

    /**
     * Renders mStickerList directly by position, and each row's click handler is rebuilt on every
     * getView call.
     */
    class StickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mStickerList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_item_layout, null);
                holder.imageIv = (AsyncImageView) convertView.findViewById(R.id.sticker_item_iv);
                holder.downloadIv = (ImageView) convertView.findViewById(R.id.sticker_item_download_iv);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.sticker_item_pb);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final StickerItemInfo info = mStickerList.get(position);
            // Position 0 is the placeholder and shows a fixed cancel icon, while other positions
            // load png_url asynchronously.
            if (position == 0) {
                holder.imageIv.setImageResource(R.drawable.face_cancle);
            } else {
                holder.imageIv.setImage(info.png_url);
            }

            // Clears a listener left on a recycled row, so a row in status 1 has no click handler.
            convertView.setOnClickListener(null);

            // status: 0 未下载, 1 下载中, 2 本地可用
            switch (info.status) {
                case 0: {
                    holder.downloadIv.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting status 1 before the download starts shows the progress bar
                            // and drops this click handler on the next redraw, so the same item
                            // cannot start a second download.
                            info.status = 1;
                            notifyDataSetChanged();
                            // The Handler is created inside a click callback on the UI thread, so
                            // its messages and the notifyDataSetChanged calls run on that thread.
                            startDownloadZip(info.zip_url, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg == null)
                                        return;
                                    switch (msg.what) {
                                        // MSG_DOWNLOAD_DONE carries the downloaded path in the message data
                                        // under "path". MSG_DOWNLOAD_FAILED returns the item to not downloaded so
                                        // it can be tapped again.
                                        case FileUtil.MSG_DOWNLOAD_DONE:
                                            info.status = 2;
                                            info.path = msg.getData().getString("path");
                                            notifyDataSetChanged();
                                            break;
                                        case FileUtil.MSG_DOWNLOAD_FAILED:
                                            info.status = 0;
                                            notifyDataSetChanged();
                                            break;
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                case 1: {
                    holder.downloadIv.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    holder.downloadIv.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the selected item clears the selection, and tapping another
                            // item selects it. For example, with mSticker at 3, tapping position 3
                            // gives -1 and tapping position 5 gives 5.
                            if (App.mSticker == position) {
                                App.mSticker = -1;
                            } else {
                                App.mSticker = position;
                            }

                            // Index 0 is the placeholder, so choosing it is stored as -1, meaning
                            // no sticker. The report event is sent only while recording and only
                            // for a real sticker.
                            if (App.mSticker == 0) {
                                App.mSticker = -1;
                            } else if (App.isRecording()) {
                                if(App.mSticker != -1) {
                                    Map<String, String> event = new HashMap<>();
                                    event.put("face", info.category);
                                    App.report("re_f_id", event);
                                }
                            }

                            // With no sticker, the renderer defaults come from the default
                            // parameter set, and the saved choice is removed so it is not restored
                            // later.
                            if (App.mSticker == -1) {
                                if (stickerListener != null) {
                                    stickerListener.onClickSticker(null);
                                }

                                STImageRender.BIG_EYE_DEFAULT = StickerItemParamInfo.getDefaultInfo().getBigeye();
                                STImageRender.THIN_FACE_DEFAULT = StickerItemParamInfo.getDefaultInfo().getThinface();
                                STImageRender.CHIN_DEFAULT = StickerItemParamInfo.getDefaultInfo().getChin();

                                STImageRender.DERMA_BRASION_DEFAULT = StickerItemParamInfo.getDefaultInfo().getDermabrasion();
                                STImageRender.CONTRASE_DEFAULT = StickerItemParamInfo.getDefaultInfo().getContrast();
                                STImageRender.WHITENING_DEFAULT = StickerItemParamInfo.getDefaultInfo().getWhitening();

                                RuntimeContext.getSharedPreferences().edit()
                                        .remove("sticker_id")
                                        .commit();
                            } else {
                                if (stickerListener != null) {
                                    stickerListener.onClickSticker(info);
                                }

                                // The selected sticker's own parameter set is copied into the
                                // renderer's static defaults.
                                STImageRender.BIG_EYE_DEFAULT = info.adapter_params.getBigeye();
                                STImageRender.THIN_FACE_DEFAULT = info.adapter_params.getThinface();
                                STImageRender.CHIN_DEFAULT = info.adapter_params.getChin();

                                STImageRender.DERMA_BRASION_DEFAULT = info.adapter_params.getDermabrasion();
                                STImageRender.CONTRASE_DEFAULT = info.adapter_params.getContrast();
                                STImageRender.WHITENING_DEFAULT = info.adapter_params.getWhitening();

                                // Saves the category, which mergeList looks up to restore the
                                // selection after the list is rebuilt.
                                RuntimeContext.getSharedPreferences().edit()
                                        .putString("sticker_id", mStickerList.get(App.mSticker).category)
                                        .commit();
                            }
                            // Redraws every row so the highlight moves and onSelectSticker fires
                            // for the new selection.
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }

            // The scale type is set on every call because a recycled row can move between position
            // 0 and other positions.
            if (position == 0) {
                holder.imageIv.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                holder.imageIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // A row is highlighted when it is the selection, or when it is the placeholder and
            // nothing is selected. onSelectSticker is called from getView, so it runs each time
            // the highlighted row is drawn, not once per change.
            if (App.mSticker == position || (App.mSticker == -1 && position == 0)) {
                holder.imageIv.setBackgroundResource(R.drawable.sticker_select_bg);

                if (App.mSticker == -1 && position == 0) {
                    if (null != stickerListener) {
                        stickerListener.onSelectSticker(StickerItemParamInfo.getDefaultInfo());
                    }
                } else if (null != stickerListener) {
                    stickerListener.onSelectSticker(info.adapter_params);
                }
            } else {
                holder.imageIv.setBackground(null);
            }

            return convertView;
        }

        /**
         * Holds a row's child views and is stored as the row's tag.
         */
        class Holder {
            AsyncImageView imageIv;
            ImageView downloadIv;
            ProgressBar progressBar;
        }
    }

    private void getStickerList() {
        // With no cached list, the request runs asynchronously and the grid first shows the
        // placeholder plus local zips. Otherwise the cache is merged before the first draw.
        if (Checker.isEmpty(DownloadStickerList)) {
            GetStickerListTask getStickerListTask = new GetStickerListTask();
            getStickerListTask.addFinishedListener(new TaskListener.TaskFinishedListener<List<StickerItemInfo>>() {
                @Override
                public void onTaskFinished(List<StickerItemInfo> list) {
                    // A null or empty response keeps the local-only list.
                    if (list != null && list.size() > 0) {
                        mergeList(list);
                        mStickerAdapter.notifyDataSetChanged();
                    }
                }
            }).doRequest(this);
        } else {
            mergeList(DownloadStickerList);
        }
    }

    /**
     * After a merge, only network items follow the placeholder: local zips with no matching
     * category are dropped, and matches take status 2 and the local path. Items in netList are
     * changed in place, so a cached DownloadStickerList keeps these statuses.
     */
    private void mergeList(List<StickerItemInfo> netList) {
        for (StickerItemInfo netInfo : netList) {
            for (StickerItemInfo sdCardInfo : mZipFileList) {
                if (netInfo.category.equals(sdCardInfo.category)) {
                    netInfo.status = 2;
                    netInfo.path = sdCardInfo.path;
                }
            }
        }

        mStickerList.clear();
        StickerItemInfo normalItem = new StickerItemInfo();
        normalItem.status = 2;
        mStickerList.add(normalItem);
        mStickerList.addAll(netList);
        // Restores the selection as the first index from 1 whose category matches the saved one.
        // If the saved category is no longer listed, App.mSticker keeps its previous value.
        String lastSelectCategory = RuntimeContext.getSharedPreferences().getString("sticker_id", "");
        if(!Checker.isEmpty(lastSelectCategory)) {
            for(int i = 1; i < mStickerList.size(); i++) {
                StickerItemInfo sInfo = mStickerList.get(i);
                if(lastSelectCategory.equals(sInfo.category)) {
                    App.mSticker = i;
                    break;
                }
            }
        } else {
            App.mSticker = -1;
        }

    }

    public void setStickSelectListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /**
     * onClickSticker fires on a tap, with the chosen item or null. onSelectSticker fires while the
     * highlighted row is drawn, with the default parameters when that row is the placeholder.
     */
    public static abstract class StickerListener {
        public abstract void onClickSticker(StickerItemInfo stickerItemInfo);
        public abstract void onSelectSticker(StickerItemParamInfo adapterParams);
    }

    private void startDownloadZip(String url, Handler handler) {
        // With a null url, no download starts and no message arrives, so the item stays at status
        // 1.
        if (url == null || handler == null)
            return;
        // The directory passed is the same one initStickerFiles scans for zips.
        String path = getContext().getExternalFilesDir(null).getAbsolutePath();
        FileUtil.downloadSticker(url, path, handler);
    }

    /**
     * Static, so it can be read without a panel instance. An empty list gives "", and an index
     * inside the list gives that item's path. A negative index gives the path of the first
     * status-2 item with a non-null path, falling back to the placeholder's path. An index at or
     * beyond the list size gives "".
     */
    public static String getSticker() {
        String stickerPath = "";
        if ( mStickerList == null || mStickerList.size() == 0) {
            return stickerPath;
        }
        if (App.mSticker >= 0 && App.mSticker < mStickerList.size()) {
            stickerPath = mStickerList.get(App.mSticker).path;
        } else if (App.mSticker < 0 && mStickerList.size() > 0){
            for (StickerItemInfo info : mStickerList) {
                if (info.status == 2 && info.path != null) {
                    return info.path;
                }
            }
            stickerPath = mStickerList.get(0).path;
        }
        return stickerPath;
    }

    /**
     * 动态设置面板高度
     */
    public void setPanelHeight(int newHeight) {
        // Non-positive heights are ignored. The grid switches to MATCH_PARENT so it fills the
        // panel, whose own height becomes newHeight; this needs the panel to have layout params,
        // that is, to have been added to a parent.
        if(newHeight > 0) {
            mGridView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().height = newHeight;
        }
    }
}
