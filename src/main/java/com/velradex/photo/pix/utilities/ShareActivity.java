/*
 * Shows the images saved in the app's folder on external storage in a rolling 3D view, and lets
 * the user share or delete the one on display. onCreate builds two dialogs. One holds a grid of
 * share targets, taken from installed activities that accept an image send and filtered by a fixed
 * package list. The other confirms a delete. It then loads every matching image file into the roll
 * view and sets the starting index. The static Roll3DView.currentIndex is the shared state: share
 * and delete both index imageFiles with it, so the roll view's bitmap order must match imageFiles.
 */
package com.velradex.photo.pix.utilities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.velradex.photo.pix.LauncherActivity;
import com.velradex.photo.pix.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareActivity extends android.support.v7.app.AppCompatActivity {
	private Roll3DView rollView;
	/**
	 * Holds the files in the order their bitmaps were added to rollView, so index i here is bitmap
	 * i there.
	 */
	private ArrayList<File> imageFiles;
	/**
	 * Starts as the path the caller passed in. The delete handler overwrites it with the deleted
	 * file's path, and onDestroy later tests whichever value it holds.
	 */
	String sharePath = null;
	/**
	 * Filled once in onCreate. AppAdapter wraps this same list, so grid position p is always
	 * shareTargets.get(p).
	 */
	ArrayList<ShareTarget> shareTargets = new ArrayList<ShareTarget>();
	private Dialog shareDialog, deleteDialog;
	/**
	 * Static so it can be read after this activity has finished. It is reset on every create and
	 * set true only after a successful delete.
	 */
	public static boolean deleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// A static field outlives earlier instances, so it must be cleared here or a past delete
		// would still read as true.
		deleted = false;
		rollView = (Roll3DView) findViewById(R.id.three_d_view);
		sharePath = getIntent().getExtras().getString("share_path");
		// The int under the key "postion" is the index the roll view starts at.
		final int position = getIntent().getExtras().getInt("postion");
		ButtonRectangle1 shareButton = (ButtonRectangle1) findViewById(R.id.sh_share);
		shareDialog = null;
		shareDialog = new Dialog(ShareActivity.this, R.style.DialogSlideAnimationTopDown);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v2 = li.inflate(R.layout.share_grid, null);
		shareDialog.setContentView(v2);
		shareDialog.setCancelable(true);
		shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		shareDialog.getWindow().setGravity(Gravity.CENTER);
		ButtonRectangle2 deleteButton = (ButtonRectangle2) findViewById(R.id.sh_delete);

		ImageButton left = (ImageButton) findViewById(R.id.left_btn);
		ImageButton right = (ImageButton) findViewById(R.id.right_btn);

		// Both arrows share rollClickListener, which tells them apart by view id. A missing button
		// is simply left without a listener.
		if (left != null) {
			left.setOnClickListener(rollClickListener);
		}
		if (right != null) {
			right.setOnClickListener(rollClickListener);
		}

		deleteDialog = null;
		deleteDialog = new Dialog(ShareActivity.this, R.style.DialogSlideAnimationTopDown);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v3 = li1.inflate(R.layout.alert_dialog, null);
		deleteDialog.setContentView(v3);
		deleteDialog.setCancelable(true);
		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		deleteDialog.getWindow().setGravity(Gravity.CENTER);
		Button bt_no = (Button) v3.findViewById(R.id.no);
		Button bt_yes = (Button) v3.findViewById(R.id.yes);

		// "No" only closes the dialog. The file and the activity result are left untouched.
		bt_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteDialog.cancel();
			}
		});

		bt_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The image deleted is the one currently shown in the roll view. If the file is
				// already gone, nothing happens and the dialog stays open.
				sharePath = imageFiles.get(Roll3DView.currentIndex).getAbsolutePath();
				// The result intent is the launching intent with "deleted_path" added. The caller
				// can read it as RESULT_OK once finish() completes.
				if (new File(sharePath).exists()) {
					PixConfig.deleteFile(sharePath);
					Intent intent = getIntent();
					intent.putExtra("deleted_path", sharePath);
					setResult(RESULT_OK, intent);
					deleted = true;
					finish();
					deleteDialog.cancel();
				}
			}
		});

		if (deleteButton != null) {
			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					deleteDialog.show();
				}
			});
		}
		if (shareButton != null) {
			shareButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					shareDialog.show();

				}
			});
		}
		// Each ResolveInfo becomes a ShareTarget carrying the icon, the label, and the package and
		// activity names that address that exact activity.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resInfo = getShareTargets();

		for (ResolveInfo ri : resInfo) {
			ShareTarget target = new ShareTarget(ri.loadIcon(pm), String.valueOf(ri.loadLabel(pm)), ri.activityInfo.name,
					ri.activityInfo.packageName);
			shareTargets.add(target);
		}
		AppAdapter adapter = new AppAdapter(this, shareTargets, getResources());
		final MyGridView gridview = (MyGridView) shareDialog.findViewById(R.id.share_grid);
		if (gridview != null) {
			gridview.setAdapter(adapter);
			// The listener removes itself on its first call, so focus goes back to rollView once,
			// after the grid's first layout.
			gridview.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (rollView != null)
						rollView.requestFocus();
				}
			});
			gridview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// The image shared is the one currently shown in the roll view, not the path
					// passed in, which onDestroy still tests. With no saved images nothing is sent.
					try {

						// When imageFiles is empty or currentIndex is out of range, get throws.
						// The catch below prints the error and nothing is sent.
						final File file = new File(imageFiles.get(Roll3DView.currentIndex).getAbsolutePath());
						file.setReadable(true);
						final Uri uri = Uri.fromFile(file);
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("image/*");

						ShareTarget targetApp = shareTargets.get(position);
						if (targetApp != null) {
							// Setting the component sends the intent to the tapped app directly,
							// with no system chooser.
							intent.setComponent(new ComponentName(targetApp.getPackageName(), targetApp.getActivityName()));
						}

						intent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// imageFiles is filled after the listeners are set up. That works because they only read
		// it when the user taps.
		imageFiles = new ArrayList<File>();
		// listFiles returns null when the folder is missing or cannot be read. The filter is
		// case-sensitive, so "IMG.JPG" is skipped. The order of the result is not guaranteed.
		File[] files = new File(Environment.getExternalStorageDirectory().toString() + "/" + PixConfig.folderName).listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					return true;
				} else {
					return false;
				}

			}
		});

		// A missing folder and an empty folder both show the same toast and leave the roll view
		// with no bitmaps.
		if (files == null) {
			Toast.makeText(getApplicationContext(), "You have not saved any Images to show", Toast.LENGTH_SHORT).show();
		}
		if (files != null) {
			if (files.length == 0) {
				Toast.makeText(getApplicationContext(), "You have not saved any Images to show", Toast.LENGTH_SHORT).show();

			} else {

				Collections.addAll(imageFiles, files);

				for (int i = 0; imageFiles.size() > i; i++) {
					final File file = imageFiles.get(i);

					// Decodes at full resolution with no sampling. Every image is held in memory
					// at once.
					Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());

					rollView.addBitmap(bit);

				}

				// set default position
				Roll3DView.currentIndex = position;
				if (position > 0 && position < 6)
					rollView.setPartNumber(position);

			}
		}
	}

	// ============================================================================================
	// Roll View OnClicks
	// ============================================================================================
	private OnClickListener rollClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Both arrows set roll direction 0 before stepping. Only showPrevious or showNext
			// differs between them.
			switch (view.getId()) {
			case R.id.left_btn:
				rollView.setRollDirection(0);
				rollView.showPrevious();
				break;
			case R.id.right_btn:
				rollView.setRollDirection(0);
				rollView.showNext();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds each ShareTarget to a share_app row showing its label and icon.
	 */
	public class AppAdapter extends BaseAdapter {
		private class ViewHolder {
			CustomText nameView;
			ImageView iconView;
		}

		List<ShareTarget> apps;
		LayoutInflater inflater;
		Context context;
		Resources res;

		@Override
		public Object getItem(int position) {
			// Delegates to getApp, which indexes the same list the click handler reads.
			return getApp(position);
		}

		AppAdapter(Context context, List<ShareTarget> apps, Resources res) {
			this.apps = apps;
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.res = res;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		public ShareTarget getApp(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. The item click handler relies on position, not on this id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered. The holder is kept in the
			// tag so later binds can skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.share_app, parent, false);
				holder.nameView = (CustomText) convertView.findViewById(R.id.tv_app_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ShareTarget item = apps.get(position);
			// Colour, text and icon are set on every bind, because a recycled row still shows the
			// previous target's values.
			holder.nameView.setTextColor(Color.BLACK);
			holder.nameView.setText(item.getLabel());
			holder.iconView.setImageDrawable(item.getIcon());

			return convertView;

		}
	}

	// Keeps only the known messaging and social apps that can receive an image
	private List<ResolveInfo> getShareTargets() {
		final List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
		final Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.setType("image/*");
		final List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
		for (final ResolveInfo info : matches) {
			String packageName = info.activityInfo.packageName;
			if (packageName.equals("com.facebook.katana") || packageName.equals("com.android.bluetooth") || packageName.equals("com.google.android.apps.plus") || packageName.equals("com.android.email") || packageName.equals("com.google.android.gm") || packageName.equals("com.whatsapp") || packageName.equals("com.instagram.android") || packageName.equals("org.telegram.messenger") || packageName.equals("jp.naver.line.android") || packageName.equals("com.facebook.orca") || packageName.equals("com.google.android.apps.messaging") || packageName.equals("com.bsb.hike") || packageName.equals("com.yahoo.mobile.client.android.im") || packageName.equals("com.tencent.mm") || packageName.equals("com.facebook.lite") || packageName.equals("kik.android") || packageName.equals("com.nimbuzz") || packageName.equals("com.imo.android.imoimbeta") || packageName.equals("com.imo.android.imoim") || packageName.equals("com.bbm") || packageName.equals("com.google.android.talk") || packageName.equals("com.groupme.android") || packageName.equals("com.skype.raider") || packageName.equals("com.twitter.android") || packageName.equals("com.sgiggle.production") || packageName.equals("com.path") || packageName.equals("com.sec.chaton") || packageName.equals("com.futurebits.instamessage.free") || packageName.equals("com.vkontakte.android") || packageName.equals("com.groupme.android") || packageName.equals("com.viber.voip") || packageName.equals("com.lenovo.anyshare.gps") || packageName.equals("com.kakao.talk") || packageName.equals("com.facebook.groups") || packageName.equals("com.snapchat.android") || packageName.equals("com.tumblr") || packageName.equals("com.google.android.apps.blogger") || packageName.equals("com.oovoo") || packageName.equals("com.nimbuzz") || packageName.equals("net.lovoo.android") || packageName.equals("com.jnj.mocospace.android") || packageName.equals("com.myyearbook.m"))
				targets.add(info);
		}
		return targets;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any path containing "temp" as a substring is deleted, e.g. ".../temp_42.jpg". After a
		// delete, sharePath holds the deleted file's path instead.
		if (sharePath.contains("temp"))
			PixConfig.deleteFile(sharePath);
		// backgroundBitmap is static and shared, so recycling it here makes it unusable for
		// anything else that still holds it.
		if (PixConfig.backgroundBitmap != null) {
			try {
				PixConfig.backgroundBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ============================================================================================
	// Option Menu
	// ============================================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// "Done" resets overlayResource to 0 and spacing to 10 before returning to
		// LauncherActivity. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
		// launcher instance in the task.
		case R.id.done:
			PixConfig.overlayResource = 0;
			PixConfig.spacing = 10;

			Intent i = new Intent(getApplicationContext(), LauncherActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return true;

		default:

			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onBackPressed() {
		// Uses the default back behaviour. Unless a delete already called setResult, the caller
		// gets RESULT_CANCELED.
		super.onBackPressed();
	}
}
