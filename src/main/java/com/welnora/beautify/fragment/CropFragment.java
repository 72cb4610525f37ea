/*
 * Shows an image file passed in the arguments inside a crop view and returns the cropped region as
 * a JPEG file path. setupViews, run from onViewCreated, reads the arguments, sets a square crop
 * box as wide as the screen, and loads the image scaled to fit 800 by 800 when memory can be
 * prepared. onClick then either cancels the host activity, or writes the crop to a temporary file
 * and finishes with RESULT_OK and that path under the "data" extra.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirovio.lib.cache.men.BitmapCache;
import com.mirovio.lib.cache.storage.TempStorage;
import com.mirovio.lib.util.BitmapUtil;
import com.mirovio.lib.util.DeviceUtil;
import com.welnora.beautify.R;
import com.welnora.beautify.view.CropImageView;

import java.io.File;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class CropFragment extends RoboFragment implements View.OnClickListener {
	public static final String
			EXTRA_SET_CROP_FULLSCREEN = "EXTRA_SET_CROP_FULLSCREEN",
			EXTRA_CROP_WIDTH = "CropWidth",
			EXTRA_CROP_HEIGHT = "CropHeight",
			EXTRA_FILE ="IMAGE_FILE",
			EXTRA_FILE_RESULT ="EXTRA_FILE_RESULT",
			EXTRA_ASPECT_RATIO = "extra_aspect_ratio";

	/**
	 * Bitmap decoded from EXTRA_FILE; it stays null when the file is invalid or the memory check
	 * fails, and the crop view then gets no image.
	 */
	private Bitmap mBitmap;

	@InjectView(R.id.view_crop_image)
	private CropImageView mImageCropView;

	@InjectView(R.id.tv_cancel)
	private TextView mCancel;

	@InjectView(R.id.tv_commit)
	private TextView mCommit;

	/**
	 * JPEG quality passed to storeBitmapToFile for the cropped output.
	 */
	private static final int PIC_QUALITY = 85;

	private static final float MAX_ZOOM_FACTOR = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_picture_crop, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setupViews() {

		mImageCropView.setMaxZoom(MAX_ZOOM_FACTOR);

		mCancel.setOnClickListener(this);
		mCommit.setOnClickListener(this);

		Bundle bundle = getArguments();

		boolean setCropFullscreen = bundle.getBoolean(EXTRA_SET_CROP_FULLSCREEN, false);

		DisplayMetrics dm = DeviceUtil.getDisplayMetrics(getActivity());
		// Both sides use widthPixels, so the crop box is a square; a 1080-pixel-wide screen gives
		// 1080 by 1080.
		mImageCropView.setCropSize(dm.widthPixels , dm.widthPixels);

		// The arguments must contain EXTRA_FILE, since bundle.get(...).toString() throws when it
		// is absent.
		File imageFile = new File(bundle.get(EXTRA_FILE).toString());
		
		if (BitmapUtil.isValidImageFile(imageFile) && BitmapCache.prepareMemoryBeforeLoadBitmap(800, 800)) {
	            mBitmap = BitmapCache.loadBitmap(imageFile.getAbsolutePath(), imageFile, 800, 800, BitmapUtil.ResizeMode.Fit);
			if (mBitmap != null) {
				// When EXTRA_SET_CROP_FULLSCREEN is true the initial scale mode is switched to
				// fill before the bitmap is set; otherwise the view's default mode applies.
				if (setCropFullscreen)
					mImageCropView.setInitScaleMode(CropImageView.SCALE_MODE_FILL);
				mImageCropView.setImageBitmap(mBitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			break;
		case R.id.tv_commit:
			// Each commit writes to a TempStorage file with prefix "crop" and extension "jpg", and
			// the caller reads its absolute path from the "data" extra.
			TempStorage storage = new TempStorage("crop", "jpg");
	        File tmpFile = storage.getFile();
			BitmapUtil.storeBitmapToFile(mImageCropView.getCropRectBitmap(), tmpFile, PIC_QUALITY);
			Intent resultIntent = new Intent();
			resultIntent.putExtra("data", tmpFile.getAbsolutePath());
			getActivity().setResult(Activity.RESULT_OK, resultIntent);
			getActivity().finish();
			break;
		}
	}
}
