/*
 * Shows the photos listed in LocalPhotoFragment.photoPaths full screen in a swipeable ViewPager,
 * starting at the "position" argument, and offers share, delete, edit and filter actions on the
 * photo being viewed. The pager's scroll callback keeps currentPosition up to date, and the
 * actions use it to pick a path from that shared static list, so the list and the pager's pages
 * must stay in step. The filter action decodes the current file, filters it and writes a new JPEG
 * beside it. It then rescans the folder, hands the new list to the adapter and moves to the new
 * file. Deleting removes the file and its list entry, then has the adapter rebuild its pages.
 */
package com.rentavo.moment.local;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rentavo.moment.R;
import com.rentavo.moment.PhotoView.PhotoView;
import com.rentavo.moment.camera.dialog.CustomDialog;
import com.rentavo.moment.util.PhotoFiles;
import com.meltavex.filter.BitmapFilterer;
import com.meltavex.filter.FilterType;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageDetailFragment extends Fragment implements View.OnClickListener {
	private ViewPager pager;
	private ImagePagerAdapter adapter;
	private BitmapFilterer filterer;
	private ImageButton deleteButton;
	private ImageButton shareButton;
	private ImageButton editButton;
	private ImageButton beautyButton;
	/**
	 * Index into LocalPhotoFragment.photoPaths of the photo on screen; it starts from the
	 * "position" argument and then follows onPageScrolled.
	 */
	private int currentPosition;
	private int screenWidth;
	private int screenHeight;
    private Bitmap sourceBitmap;
    private  Bitmap filteredBitmap;
    /**
     * Path of the last file written by newbitmap; it stays empty until a filter has been applied.
     */
    private String filteredPath = "";
    private String str1 ="123456";
	 private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            }
	        }
	    };
	
	 /**
	  * Returns the index of the first entry that contains url as a substring, or -1 when url is
	  * null or empty or nothing matches. Because the test is contains and not equals, a url that
	  * is a prefix of a longer path matches whichever of the two comes first.
	  */
	 private int getPos(String url, ArrayList<String> photoUrls) {
	        int position = -1;
	        if (!TextUtils.isEmpty(url)) {
	        	 Log.d("meiyan", "4444784newDataList"+photoUrls);
	            for (int i = 0; i < photoUrls.size(); i++) {
	                String photoUrl = photoUrls.get(i);
	                if (photoUrl.contains(url)) {
	                    position = i;
	                    break;
	                } else {
	                    position = -1;
	                }
	            }
	        } else {
	        	 Log.d("meiyan", "444442"+url);
	            position = -1;
	        }
	        return position;
	    }
	 /**
	  * Writes bitmap as a JPEG at quality 90 to path, deleting any existing file first. I/O
	  * failures are only printed, so the caller gets no signal.
	  */
	 private void saveMyBitmap( String path, Bitmap bitmap) {
	        File f = new File(path);
	        if (f.exists()) {
	            // The result of delete is ignored; FileOutputStream below truncates an existing
	            // file anyway, so an old file is still replaced.
	            f.delete();
	        }
	        FileOutputStream fOut = null;
	        try {
	            fOut = new FileOutputStream(f);
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
	            fOut.flush();
	            fOut.close();

	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	 /**
	  * Lists the image files of the Pictures/R-Instant FHD folder on external storage, newest
	  * first, and creates the folder when it is missing. A null from listFiles yields an empty
	  * list. Only this one folder is scanned, whereas LocalPhotoFragment.loadPhotos also reads a
	  * second folder.
	  */
	 private ArrayList<String> getData() {
	        String path = Environment.getExternalStorageDirectory().toString() + "/Pictures/R-Instant FHD/";
	        File file = new File(path);
	        ArrayList<String> dataList = new ArrayList<String>();
	        if (!file.exists()) {
	            file.mkdirs();
	        }
	        File[] files = file.listFiles();
	        if (files != null) {
	            Arrays.sort(files, new FileModifiedComparator());
	            for (File f : files) {
	                // The suffix test is case-sensitive and accepts only these four spellings, so
	                // ".Jpg" or ".jpeg" files are skipped.
	                if(f.getPath().endsWith(".jpg") || f.getPath().endsWith(".png") || f.getPath().endsWith(".JPG")
	                        || f.getPath().endsWith(".PNG")){
	                    String fileName = f.getPath();
	                    Log.d("Path","路径"+fileName);

	                    dataList.add(fileName);
	                }
	            }
	        }
	        return dataList;
	    }
	  /**
	   * Sorts newest first: it returns 1 when f1 is older, which places f1 after f2. For example,
	   * f1 modified at 100 and f2 at 200 gives 1, so f2 comes first. It is a raw Comparator, and
	   * an argument that is not a File throws ClassCastException.
	   */
	  public class FileModifiedComparator implements Comparator {
	        public int compareByModified(File f1, File f2) {
	            return f1.lastModified() < f2.lastModified() ? 1 : (f1.lastModified() == f2.lastModified() ? 0 : -1);
	        }
	        @Override
	        public int compare(Object object1, Object object2) {
	            return compareByModified((File) object1, (File) object2);
	        }
	 }
	/**
	    * 图片编辑菜单
	    */
	private void openEditor() {
		// The editor is given the photo on screen as its source and a fresh path from
		// PhotoFiles.newImageFile as its output, so the source path is never passed as the
		// destination.
		File file = PhotoFiles.newImageFile();
		String path = LocalPhotoFragment.photoPaths.get(currentPosition);
		EditImageActivity.start(getActivity(), path, file.getAbsolutePath(), 9);
	}
	/**
	 * Decodes the current photo at half width and height (inSampleSize 2, so 4000x3000 becomes
	 * 2000x1500), applies filter filterIndex and saves the result beside the original.
	 * filterIndex must be a valid index into FilterType.values().
	 */
	public void newbitmap(int filterIndex) {
		 BitmapFactory.Options options = new BitmapFactory.Options();  
		 
	        options.inSampleSize=2;
	        String path = LocalPhotoFragment.photoPaths.get(currentPosition); 
	        // inSampleSize 2 quarters the pixel count, which keeps the decode and the filter pass
	        // smaller than they would be at full size.
	        sourceBitmap = BitmapFactory.decodeFile(path, options);
		filteredBitmap = filterer.filterBitmap(sourceBitmap, FilterType.values()[filterIndex]);
		Log.d("changeFilter", "changeFilter===="+path);
		

		// Drops the last four characters, which assumes a dot and a three-letter extension.
		// "/x/IMG_1.jpg" becomes "/x/IMG_1nn.JPG"? No: it becomes "/x/IMG_1n.JPG", and filtering
		// that file again gives "/x/IMG_1nn.JPG".
		filteredPath=path.substring(0, path.length()-4)+"n.JPG";

		saveMyBitmap(filteredPath, filteredBitmap);
		 // Rescans so the new file is included, then gives the adapter this new list; from here
		 // the pager shows it, while currentPosition is still used against
		 // LocalPhotoFragment.photoPaths.
		 ArrayList<String> newDataList = getData();
	        adapter.updatePhotos(newDataList);
	        Log.d("meiyan", "newBitmapPath=="+filteredPath);
		// The list is sorted newest first, so the file just written is normally found at index 0
		// unless another file shares its timestamp.
		int  newBitmapPage = getPos(filteredPath, newDataList);
		Log.d("meiyan", "newBitmapPage=="+newBitmapPage);
		// When the file is not found, the pager stays on whatever page the adapter rebuild left it
		// on.
		if (newBitmapPage==-1){
			Log.d("meiyan", "111111");
		}else {
			Log.d("meiyan", "222222"+newBitmapPage);
			 pager.setCurrentItem(newBitmapPage);
		}
	}
	/**
	 * Registers this fragment as the listener for all four buttons; onClick then tells them apart
	 * by view id.
	 */
	private void initViews(View view) {
		//获取屏幕宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		deleteButton = (ImageButton) view.findViewById(R.id.local_photo_del);
		editButton = (ImageButton) view.findViewById(R.id.bianji);
		beautyButton = (ImageButton) view.findViewById(R.id.beauty);

		shareButton = (ImageButton) view.findViewById(R.id.local_photo_share);
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		beautyButton.setOnClickListener(this); 
		
		
	}
	
	public void initFilter() {
		// Must run before newbitmap uses filterer; onCreateView calls it first.
		filterer = new BitmapFilterer(getActivity().getApplication());
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_detail_pager,container, false);
		if(rootView!=null){
			   // The view is inflated with attachToRoot false, so normally it has no parent; if it
			   // does have one, it is detached so the fragment can attach it.
			   ViewGroup parent = (ViewGroup) rootView.getParent();
			   if(parent!=null){
			        parent.removeView(rootView);
			  }
			 }
		initFilter();
		initViews(rootView);
		
		final Bundle arguments = getArguments();
		// getArguments must not be null here; a missing "position" falls back to the first photo.
		currentPosition = arguments.getInt("position", 0);
		
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// A 20 dp margin converted to pixels: at density 3.0 this is 60 px between pages.
		pager.setPageMargin((int) (20 * getResources().getDisplayMetrics().density));
		// The adapter holds the same list object as LocalPhotoFragment.photoPaths, so removals
		// made there show up once notifyDataSetChanged runs.
		adapter = new ImagePagerAdapter(getActivity(), LocalPhotoFragment.photoPaths);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				
				// onPageScrolled reports the leftmost visible page, so currentPosition changes
				// during drags and not only on selection. Swiping from page 2 to 3 reports 2 until
				// page 3 settles at offset 0.
				currentPosition = position;
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}


		});
	
		return rootView;
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_photo_share:
			Intent intent=new Intent(Intent.ACTION_SEND);
	        String path = LocalPhotoFragment.photoPaths.get(currentPosition); 
	        Uri imageUri = Uri.fromFile(new File(path));
	        intent.setType("image/*");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
	        startActivity(Intent.createChooser(intent,"分享"));
	        break;
		case R.id.local_photo_del:
		
			 final CustomDialog deleteDialog;
			 deleteDialog = new CustomDialog(getActivity(), R.style.MyDialogs);

			 deleteDialog.setCanceledOnTouchOutside(false);
	         View deleteView = deleteDialog.createView(R.layout.dialog_img_delete,-2,-2);//删除提示
	        
	         LinearLayout btnDeleteSure = (LinearLayout) deleteView.findViewById(R.id.ll_preview_del_sure);
	         LinearLayout btnDeleteCancel = (LinearLayout) deleteView.findViewById(R.id.ll_preview_del_cancel);

	         btnDeleteCancel.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	                 deleteDialog.dismiss();
	             }
	         });
	         
	         btnDeleteSure.setOnClickListener(new View.OnClickListener() {

				 @Override
				 public void onClick(View v) {
					 deleteDialog.dismiss();
					 
					 // With only one photo left, it deletes that file, empties the shared list and
					 // closes the screen, since there would be nothing to show.
					 if (LocalPhotoFragment.photoPaths.size()==1){
						 String path = LocalPhotoFragment.photoPaths.get(0);
						 File file = new File(path);
						 if (file.exists()) {
							 file.delete();
				            }

						 LocalPhotoFragment.photoPaths.clear();
						 getActivity().finish();
					 }else{
						 String path = LocalPhotoFragment.photoPaths.get(currentPosition);
						 File file = new File(path);
						 if (file != null) {
							 file.delete();
						 }
						 // Steps back one only when the last photo was removed. Removing index 3 of 5
						 // leaves index 3 on the next photo; removing index 4 of 5 makes it 3.
						 LocalPhotoFragment.photoPaths.remove(currentPosition);
						 if (currentPosition == LocalPhotoFragment.photoPaths.size()) {
							 currentPosition = currentPosition - 1;
						 }
					 }
					
					adapter.notifyDataSetChanged();
					

				 }
	         });

			break;
		case R.id.bianji:
			openEditor();
			break;
		case R.id.beauty:
			// Runs the filter synchronously on the main thread, then closes the screen.
			newbitmap(22);
			getActivity().finish();
			break;	
		default:
			break;
		}
	}
	
	  private class ImagePagerAdapter extends PagerAdapter {

	        public List<String> photoPaths;
	        private LayoutInflater inflater;

	        ImagePagerAdapter(Context context, List<String> imageUrls) {
	            inflater = LayoutInflater.from(context);
	            Log.d("lists", "232");
	            photoPaths = imageUrls;
	        }

	        @Override
	        public int getCount() {
	            return photoPaths.size();
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            // instantiateItem returns the inflated layout itself as the page key, so identity
	            // comparison is enough.
	            return view.equals(object);
	        }

	        /**
	         * Replaces the list reference; after this call the adapter no longer reads the list
	         * passed to the constructor.
	         */
	        public void updatePhotos(ArrayList<String> newPhotoPaths) {
	            photoPaths = newPhotoPaths;
	            Log.d("lists", "lllllll");
	            notifyDataSetChanged();
	            Log.d("lists", "22222");
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            container.removeView((View) object);
	        }

	        @Override
	        public int getItemPosition(Object object) {
	            return POSITION_NONE;
	        }

	        @Override
	        public void restoreState(Parcelable state, ClassLoader loader) {

	        }

	        @Override
	        public Parcelable saveState() {
	            // No page state is saved, and restoreState ignores what it receives.
	            return null;
	        }

	        @Override
	        public Object instantiateItem(ViewGroup view, final int position) {
	            Log.d("美颜", "1");
	            Log.d("lists", "33333");
	            View imageLayout = inflater.inflate(R.layout.image_page_item, view, false);
	            Log.d("美颜", "2");
	            Log.d("lists", "4444");
	            PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photoView);
	            Log.d("lists", "5555");
	            Log.d("美颜", "3");
	            photoView.enable();
	            Log.d("美颜", "4");
	            photoView.enableRotate();
	            Log.d("美颜", "5");
	            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            Log.d("美颜", "6");
	            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
	            progressBar.setVisibility(View.VISIBLE);
	            Log.d("美颜", "7");
	            // Both listener callbacks return false, so Glide still sets the image or the error
	            // itself; the listener only hides the spinner. DiskCacheStrategy.NONE makes Glide
	            // read the file again each time, so a rewritten file at the same path is not
	            // served from a stale disk copy.
	            Glide.with(ImageDetailFragment.this.getActivity()).load("file://" + photoPaths.get(position)).placeholder(R.mipmap.grid_pholder).listener(new RequestListener<String, GlideDrawable>() {
	                @Override
	                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
	                    progressBar.setVisibility(View.GONE);
	                    Log.d("美颜", "9");
	                    return false;
	                }

	                @Override
	                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
	                    progressBar.setVisibility(View.GONE);
	                    Log.d("美颜", "8");
	                    return false;
	                }
	            }).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(photoView);
	            view.addView(imageLayout);
	            Log.d("美颜", "10");
	            return imageLayout;
	        }

	    }
	  

}
