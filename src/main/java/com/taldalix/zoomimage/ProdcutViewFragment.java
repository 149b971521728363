/*
 * Shows the images named by a path array in a swipeable pager, with a strip of thumbnails built
 * from the same array, and keeps the pager page, the red-bordered thumbnail and mCurrentImageIndex
 * in step whichever one the user moves. onCreateView must run first: it fills the static
 * mLinearLayout and sets up the index that storeImage and shareImage use to pick the current
 * thumbnail's bitmap. storeImage writes that bitmap to a new timestamped file under DCIM.
 * shareImage overwrites one fixed file and offers it through a send chooser.
 */
package com.taldalix.zoomimage;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalix.image.util.ImageLoaders;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProdcutViewFragment extends Fragment
{
	/**
	 * Set only by the two-argument constructor; onCreateView uses it for the image loaders, the
	 * adapter, the menu and the drawer.
	 */
	private MainActivity			mMainActivity;
	/**
	 * Static, so a later instance of this fragment replaces the layout that storeImage and
	 * shareImage read from.
	 */
	private static LinearLayout		mLinearLayout;
	/**
	 * Shared by the page listener, the thumbnail clicks, storeImage and shareImage. Thumbnail ids
	 * equal their position, so a click can set this index from the clicked view's id.
	 */
	private int						mCurrentImageIndex	= 0;
	public ImageLoaders				mImageLoaders;
	public HorizontalScrollView		horizontalScrollView;
	private String[]				imagepath;

	public ProdcutViewFragment(MainActivity mainActivity, String[] imagepath)
	{
		this.mMainActivity = mainActivity;
		this.imagepath = imagepath;
	}

	public ProdcutViewFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mViewRoot = inflater.inflate(R.layout.activity_fullscreen_view, container, false);
		mImageLoaders = new ImageLoaders(mMainActivity);

		ImageView mImageViewShare = (ImageView) mViewRoot.findViewById(R.id.id_productview_share);
		final ViewPager mViewPager = (ViewPager) mViewRoot.findViewById(R.id.id_pzoompager);

		MainActivityAdapter adapter = new MainActivityAdapter(mMainActivity, imagepath, this);
		mViewPager.setAdapter(adapter);
		mLinearLayout = (LinearLayout) mViewRoot.findViewById(R.id.id_pzoomview);
		mViewPager.setCurrentItem(mCurrentImageIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}

			@Override
			public void onPageSelected(int position)
			{
				// Going back scrolls the strip by getScrollY minus one thumbnail width. Going
				// forward scrolls right by the thumbnail width times the position, so position 3
				// scrolls by 3 * getPHeight(20).
				if(mCurrentImageIndex>position){
					horizontalScrollView.smoothScrollBy(horizontalScrollView.getScrollY() - SplashActivity.getPHeight(20), 0);
				}else{
					horizontalScrollView.smoothScrollBy((SplashActivity.getPHeight(20)*position), 0);
				}
				
				// Every child is cast to NetworkImageView, so the strip must hold only the
				// thumbnails added below.
				for (int i = 0; i < mLinearLayout.getChildCount(); i++)
				{
					NetworkImageView mImageView = (NetworkImageView) mLinearLayout.getChildAt(i);
					if (i == position)
					{
						mImageView.setBackgroundResource(R.drawable.imagered_border);
					}
					else
					{
						mImageView.setBackgroundResource(R.drawable.image_border);
					}
				}
				mCurrentImageIndex = position;
			}
			
		});
		
		// Assigned after the listener is attached, which works because the listener reads this
		// field only when a page changes later.
		horizontalScrollView = (HorizontalScrollView) mViewRoot.findViewById(R.id.id_hview_lout);

		// All thumbnails share one params object: a square getPHeight(20) on each side, with
		// 5-pixel margins and weight 17.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SplashActivity.getPHeight(20), SplashActivity.getPHeight(20), 17.0f);
		layoutParams.setMargins(5, 5, 5, 5);
		
		// Each thumbnail shows a placeholder until its network image loads. The first one starts
		// with the red border, matching the starting index of 0.
		for (int i = 0; i < imagepath.length; i++)
		{
			
			NetworkImageView mImageViewSmall = new NetworkImageView(mMainActivity);
			mImageViewSmall.setImageResource(R.drawable.cat);
			mImageViewSmall.setId(i);
			mImageViewSmall.getDrawingCache(true);
			mImageViewSmall.setLayoutParams(layoutParams);
			if (i == 0)
			{
				mImageViewSmall.setBackground(getResources().getDrawable(R.drawable.imagered_border));
			}
			else
			{
				mImageViewSmall.setBackground(getResources().getDrawable(R.drawable.image_border));
			}
			mLinearLayout.addView(mImageViewSmall);

			mImageViewSmall.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mCurrentImageIndex = v.getId();
					for (int i = 0; i < mLinearLayout.getChildCount(); i++)
					{
						if (i == v.getId())
						{
							mLinearLayout.getChildAt(i).setBackgroundResource(R.drawable.imagered_border);
						}
						else
						{
							mLinearLayout.getChildAt(i).setBackgroundResource(R.drawable.image_border);
						}
					}
					// When this changes the page, onPageSelected also runs, which redraws the
					// borders and scrolls the strip.
					mViewPager.setCurrentItem(mCurrentImageIndex);
				}
			});
		}
		// Children were added in array order, so child i gets imagepath[i]. Spaces in the path
		// become %20 before it is appended to the base path.
		for (int i = 0; i < imagepath.length; i++)
		{
			((NetworkImageView) mLinearLayout.getChildAt(i)).setImageUrl(SplashActivity.imagePath + imagepath[i].replace(" ", "%20"), mMainActivity.mImageLoader);
		}

		// Of the first five menu items, only item 3 is left visible while this screen is shown.
		for (int i = 0; i < 5; i++)
		{
			if (i == 3)
			{
				mMainActivity.mMenu.getItem(i).setVisible(true);
			}
			else
			{
				mMainActivity.mMenu.getItem(i).setVisible(false);
			}
		}
		mMainActivity.lockDrawer();

		mImageViewShare.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				shareImage();
			}
		});

		return mViewRoot;
	}

	/**
	 * Returns null when the folder is missing and cannot be created. The name has minute
	 * resolution, so a later save within the same minute gets a "_1", "_2", ... suffix.
	 */
	private File getOutputMediaFile()
	{
		File mediaStorageDir = new File(android.os.Environment.getExternalStorageDirectory() + "/DCIM/royzez");
		File mediaFile;

		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())
		{
			return null;
		}
		else
		{
			String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
			String mImageName = "MI_" + timeStamp + ".jpg";
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
			// If MI_<stamp>.jpg and MI_<stamp>_1.jpg already exist, the loop stops at
			// MI_<stamp>_2.jpg.
			for (int n = 1; mediaFile.exists(); n++)
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "MI_" + timeStamp + "_" + n + ".jpg");
			return mediaFile;
		}
	}

	public void storeImage(MainActivity mainActivity)
	{
		// The bitmap comes from the current thumbnail, not from the pager page. A failed cast or a
		// null here is not caught, because the try below covers only the file write.
		NetworkImageView mImgView = (NetworkImageView) mLinearLayout.getChildAt(mCurrentImageIndex);
		BitmapDrawable drawable = (BitmapDrawable) mImgView.getDrawable();
		Bitmap bitmap = drawable.getBitmap();
		File mPictureFile = getOutputMediaFile();

		if (mPictureFile == null)
		{
			Log.d("TAG", "Error creating media file, check storage permissions: ");
		}
		else
		{
			try
			{
				FileOutputStream mFileOutputStream = new FileOutputStream(mPictureFile);
				// Writes PNG data into the .jpg-named file; PNG output ignores the quality
				// argument.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, mFileOutputStream);
				mFileOutputStream.close();
				// Reached only if the write and close succeed. Any failure in the try is swallowed
				// without a message.
				Model.ShowToast(mainActivity, "Image dowloaded");
			} catch (Exception mException)
			{
			}
		}
	}

	private void shareImage()
	{
		try
		{
			// Everything sits inside the try, so a cast or null failure shows the same toast as a
			// missing bitmap.
			NetworkImageView mImgView = (NetworkImageView) mLinearLayout.getChildAt(mCurrentImageIndex);
			BitmapDrawable drawable = (BitmapDrawable) mImgView.getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			if (bitmap == null)
			{
				Model.ShowToast(mMainActivity, "Something Went Wrong, Please Try Again!1");
			}
			else
			{
				File file = new File(Environment.getExternalStorageDirectory() + "/Android");
				if (!file.exists())
				{
					file.mkdirs();
				}
				// One fixed file is deleted and rewritten on each share, so the chooser always
				// gets the latest image, encoded as JPEG at quality 100.
				File img = new File(file, "royzez.png");
				if (img.exists())
				{
					img.delete();
				}
				OutputStream outStream = new FileOutputStream(img);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();

				// The stream is a file URI taken from the written image.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("image/*");
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
				startActivity(Intent.createChooser(i, "Share via"));
			}

		} catch (Exception e)
		{
			Model.ShowToast(mMainActivity, "Something Went Wrong, Please Try Again!1");
		}
	}
}
