/*
 * Displays a saved image, whose path comes from the "share_path" intent extra, and offers several
 * ways to send it to other apps. onCreate wires six buttons. A tap starts one shared bounce
 * animation and stores a code in pendingAction. When the animation ends, its listener reads that
 * code, resets it to 0, and either launches the matching SEND intent or shows a dialog grid of
 * share targets. The grid is filled once into shareTargets from queryShareActivities and drawn by
 * ShareAdapter, and item clicks index back into that same list by position. The home button and
 * the Done menu item both return to LauncherActivity with FLAG_ACTIVITY_CLEAR_TOP.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.velradex.photo.pix.LauncherActivity;
import com.velradex.photo.pix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivityMain extends AppCompatActivity {
    /**
     * Filled once in onCreate. ShareAdapter draws rows from this list and the grid click listener
     * reads it by position, so both always see the same order.
     */
    ArrayList<ShareTarget> shareTargets = new ArrayList();
    /**
     * One Animation instance is shared by all six buttons and has a single listener, so the action
     * that runs depends only on pendingAction, not on which view finished bouncing.
     */
    Animation bounceAnimation;
    /**
     * Holds the result of the latest isAppInstalled call made inside the animation listener, and
     * is read right after being set.
     */
    private boolean appInstalled;

    ImageView facebookView;


    /**
     * The steps run in a fixed order: read the path, stop if it is null, request a media scan,
     * bind views, show the image or stop, attach listeners, then build the share dialog and its
     * grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share);

        // A null path ends the activity at once, before any view or listener is set up.
        this.sharePath = getIntent().getExtras().getString("share_path");

        if (this.sharePath == null) {
            finish();
        } else {
            // Sends a media-scanner broadcast for the file URI built from the same path, so the
            // media store scans the newly saved image.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(new StringBuilder("file://").append(this.sharePath).toString())));

            facebookView = (ImageView) findViewById(R.id.facebook);
            whatsappView = (ImageView) findViewById(R.id.whatsapp);
            twitterView = (ImageView) findViewById(R.id.twitter);
            instagramView = (ImageView) findViewById(R.id.instagram);
            mailView = (ImageView) findViewById(R.id.mail);
            moreView = (ImageView) findViewById(R.id.more);
            ImageButton homeBtn = (ImageButton) findViewById(R.id.home_share);

            // SRC_ATOP keeps the icon's alpha shape and paints the DarkGray color over its visible
            // pixels only.
            homeBtn.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.DarkGray),
                    PorterDuff.Mode.SRC_ATOP);
            homeBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // CLEAR_TOP removes any activities above an existing LauncherActivity in the
                    // task, and finish() also ends this screen.
                    Intent i = new Intent(ShareActivityMain.this, LauncherActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            });

            this.gifView = (ImageView) findViewById(R.id.gif);

            // Both the file and the preview view must exist. Otherwise a toast is shown and the
            // method returns, so no button listeners, animation or dialog are ever created.
            if (new File(this.sharePath).exists() && this.gifView != null) {
                this.gifView.requestFocus();
                // decodeFile returns null if the file cannot be decoded, and setImageBitmap(null)
                // then leaves the preview empty.
                Bitmap bmp = BitmapFactory.decodeFile(this.sharePath);

                this.gifView.setImageBitmap(bmp);
            } else {
                Toast.makeText(getApplicationContext(), "File not created successfully.Please try to create agian.", 1).show();
                finish();
                return;
            }

            Toast toast = Toast.makeText(getApplicationContext(), "Image is Saved", 0);
            toast.setGravity(17, 0, 0);
            // This setDuration call replaces the duration given to makeText above.
            toast.setDuration(1);
            toast.show();

            // Loaded once here. Every button reuses this object, and the listener attached near
            // the end of onCreate acts on it.
            this.bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);

            // Each button only records its action; the action runs when the bounce animation ends.
            this.facebookView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The view starts bouncing and the code is stored in the same click callback
                    // on the main thread, so the end callback always reads the new code. A later
                    // tap on another button overwrites the code before it is read.
                    ShareActivityMain.this.facebookView.startAnimation(ShareActivityMain.this.bounceAnimation);
                    pendingAction = 1;
                }
            });
            this.whatsappView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ShareActivityMain.this.whatsappView.startAnimation(ShareActivityMain.this.bounceAnimation);
                    pendingAction = 2;
                }
            });
            this.twitterView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ShareActivityMain.this.twitterView.startAnimation(ShareActivityMain.this.bounceAnimation);
                    pendingAction = 3;
                }
            });
            this.moreView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ShareActivityMain.this.moreView.startAnimation(ShareActivityMain.this.bounceAnimation);
                    // Code 6 opens the share dialog instead of sending directly.
                    pendingAction = 6;
                }
            });
            this.instagramView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ShareActivityMain.this.instagramView.startAnimation(ShareActivityMain.this.bounceAnimation);
                    pendingAction = 4;
                }
            });
            this.mailView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ShareActivityMain.this.mailView.startAnimation(ShareActivityMain.this.bounceAnimation);
                    pendingAction = 5;
                }
            });

            // The dialog is built here but shown only when the bounce for code 6 ends.
            this.shareDialog = null;
            this.shareDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            this.shareDialog.requestWindowFeature(1);
            // Inflated with a null parent and then set as the dialog content, so R.id.share_grid
            // is later found through the dialog, not the activity.
            final View promptsView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.share_grid, null);
            this.shareDialog.setContentView(promptsView);
            this.shareDialog.setCancelable(true);

            // Window styling is skipped if the dialog has no window yet.
            if (this.shareDialog.getWindow() != null) {
                this.shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                this.shareDialog.getWindow().setGravity(17);
            }

            // Each ResolveInfo becomes a ShareTarget holding its icon, label, activity class name
            // and package. The last two are needed later to build an explicit ComponentName.
            PackageManager pm = getPackageManager();
            List<ResolveInfo> infos = queryShareActivities();
            for (ResolveInfo info : infos) {
                ShareTarget target = new ShareTarget(info.loadIcon(pm), String.valueOf(info.loadLabel(pm)), info.activityInfo.name, info.activityInfo.packageName);

                this.shareTargets.add(target);
            }
            ShareAdapter adapter2 = new ShareAdapter(this, this.shareTargets, getResources());
            // If the grid is not in the dialog layout, no adapter or click handler is set, and the
            // dialog opens without rows.
            final MyGridView gridView = (MyGridView) this.shareDialog.findViewById(R.id.share_grid);
            if (gridView != null) {
                gridView.setAdapter(adapter2);

                // This runs once: it unregisters itself on the first layout pass, then gives focus
                // back to the preview image.
                gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (ShareActivityMain.this.gifView != null) {
                            ShareActivityMain.this.gifView.requestFocus();
                        }
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Builds a SEND intent aimed at the tapped target, with the file URI as
                        // the stream extra.
                        if (ShareActivityMain.this.sharePath != null) {
                            try {


                                File file = new File(ShareActivityMain.this.sharePath);

                                // The file is marked readable before its file URI is passed to
                                // another app's activity.
                                file.setReadable(true);
                                Uri uri = Uri.fromFile(file);

                                Intent shareIntent = new Intent();
                                shareIntent.setAction("android.intent.action.SEND");
                                shareIntent.setType("image/*");

                                // The position maps straight into shareTargets, the same list
                                // ShareAdapter draws. For example, tapping the third cell sends to
                                // shareTargets.get(2).
                                ShareTarget target = (ShareTarget) ShareActivityMain.this.shareTargets.get(position);
                                if (target != null) {
                                    shareIntent.setComponent(new ComponentName(target.getPackageName(), target.getActivityName()));
                                }

                                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                                startActivity(shareIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // Each case clears pendingAction before acting. An animation end with code 0 matches
            // no case, falls to default and does nothing.
            this.bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation arg0) {
                    Intent shareIntent;
                    switch (pendingAction) {

                        case 1:
                            pendingAction = 0;
                            // Sends through a chooser limited by setPackage to one hard-coded
                            // package. If getPackageInfo finds no such package, a toast is shown
                            // instead.
                            ShareActivityMain.this.appInstalled = isAppInstalled("com.facebook.katana");
                            if (ShareActivityMain.this.appInstalled) {
                                try {
                                    Intent intent = new Intent("android.intent.action.SEND");

                                    intent.putExtra("android.intent.extra.STREAM", ShareActivityMain.this.getShareUri());
                                    intent.setType("image/*");
                                    intent.setPackage("com.facebook.katana");
                                    startActivity(Intent.createChooser(intent, "Share Image"));
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                Toast.makeText(ShareActivityMain.this.getApplicationContext(), "Facebook is not currently installed on your phone", 1).show();
                                return;
                            }
                            return;
                        case 2:
                            pendingAction = 0;
                            // Starts the SEND intent directly on the package, without a chooser,
                            // after adding a flag to the intent.
                            ShareActivityMain.this.appInstalled = isAppInstalled("com.whatsapp");
                            if (ShareActivityMain.this.appInstalled) {
                                try {
                                    Uri contentUri = ShareActivityMain.this.getShareUri();
                                    Intent intent2 = new Intent();
                                    intent2.setAction("android.intent.action.SEND");
                                    intent2.setPackage("com.whatsapp");
                                    intent2.putExtra("android.intent.extra.STREAM", contentUri);
                                    intent2.setType("image/*");
                                    intent2.addFlags(1);
                                    startActivity(intent2);
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            } else {
                                Toast.makeText(ShareActivityMain.this.getApplicationContext(), "WhatsApp is not currently installed on your phone", 1).show();
                            }
                            return;
                        case 3:
                            pendingAction = 0;
                            // Launches the package's launch activity first, then a chooser for a
                            // SEND intent restricted to the same package with type image/jpeg.
                            boolean isAppInstalled = isAppInstalled("com.twitter.android");
                            if (isAppInstalled) {
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                                startActivity(intent);
                                System.out.println("App is already installed on your phone");
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.putExtra("android.intent.extra.STREAM", ShareActivityMain.this.getShareUri());
                                shareIntent.setType("image/jpeg");
                                shareIntent.setPackage("com.twitter.android");
                                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                return;
                            }

                            Toast.makeText(ShareActivityMain.this.getApplicationContext(), "Twitter is not currently installed on your phone", 1).show();
                            System.out.println("App is not currently installed on your phone");
                            return;
                        case 4:
                            pendingAction = 0;
                            // Handled the same way as case 2, with a different package and toast
                            // text.
                            ShareActivityMain.this.appInstalled = isAppInstalled("com.instagram.android");
                            if (ShareActivityMain.this.appInstalled) {
                                try {
                                    Uri contentUri2 = ShareActivityMain.this.getShareUri();
                                    Intent intent3 = new Intent();
                                    intent3.setAction("android.intent.action.SEND");
                                    intent3.setPackage("com.instagram.android");
                                    intent3.putExtra("android.intent.extra.STREAM", contentUri2);
                                    intent3.setType("image/*");
                                    intent3.addFlags(1);
                                    startActivity(intent3);
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            } else {
                                Toast.makeText(ShareActivityMain.this.getApplicationContext(), "Instagram is not currently installed on your phone", 1).show();
                            }
                            return;
                        case 5:
                            pendingAction = 0;
                            // No install check is made here. The chooser lists every activity that
                            // accepts this SEND intent and type, and the stream extra is added
                            // only for a non-null URI.
                            try {
                                Uri contentUri3 = ShareActivityMain.this.getShareUri();
                                Intent emailIntent = new Intent("android.intent.action.SEND");
                                emailIntent.setType("plain/text");
                                if (contentUri3 != null) {
                                    emailIntent.putExtra("android.intent.extra.STREAM", contentUri3);
                                }
                                emailIntent.putExtra("android.intent.extra.TEXT", "Photo Pix");
                                ShareActivityMain.this.startActivity(Intent.createChooser(emailIntent, "Sending email..."));
                            } catch (Throwable t) {
                                Toast.makeText(ShareActivityMain.this.getApplicationContext(),
                                        "Request failed try again: " + t.toString(), 1).show();
                            }
                            return;
                        case 6:
                            pendingAction = 0;
                            // Shows the dialog built earlier in onCreate, whose grid was filled
                            // once from queryShareActivities.
                            ShareActivityMain.this.shareDialog.show();
                            return;
                        default:
                    }
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationStart(Animation arg0) {
                }
            });
        }
    }

    private Uri getShareUri() {
        return Uri.parse(new StringBuilder("file://").append(this.sharePath).toString());
    }

    /**
     * Returns false only when PackageManager throws NameNotFoundException.
     */
    private boolean isAppInstalled(String packageName) {
        // The flag only affects what getPackageInfo returns. Whether the package is present is
        // decided by whether the lookup throws.
        boolean installed = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * These button views, like facebookView, are assigned in onCreate and are read by their own
     * click listeners to start the bounce.
     */
    ImageView whatsappView;
    ImageView twitterView;
    ImageView instagramView;
    ImageView mailView;
    ImageView moreView;
    ImageView gifView;
    /**
     * Created once per onCreate, and shown only from case 6 of the animation listener.
     */
    private Dialog shareDialog;

    private String sharePath;
    /**
     * 0 means no pending action. The listeners in onCreate set 1 to 6, and onAnimationEnd reads
     * the value and resets it to 0.
     */
    private int pendingAction;

    /**
     * Inflates the home_menu entries, then lets the superclass add its own.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Resets the static PixConfig fields overlayResource and spacing to 0 and 10, then
            // returns to LauncherActivity the same way the home button does.
            case R.id.done:
                PixConfig.overlayResource = 0;
                PixConfig.spacing = 10;
                Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Keeps only the image share targets whose package is one of the listed apps.
    private List<ResolveInfo> queryShareActivities() {
        List<ResolveInfo> activities = new ArrayList();
        Intent intent = new Intent("android.intent.action.SEND", null);
        intent.setType("image/*");
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // Matching uses exact package-name equality. A listed package that has several
            // matching activities adds one entry for each of them.
            if (packageName.equals("com.facebook.katana") || packageName.equals("com.android.bluetooth") || packageName.equals("com.google.android.apps.plus") ||
                    packageName.equals("com.android.email") || packageName.equals("com.google.android.gm") || packageName.equals("com.whatsapp") ||
                    packageName.equals("com.instagram.android") || packageName.equals("org.telegram.messenger") || packageName.equals("jp.naver.line.android")
                    || packageName.equals("com.facebook.orca") || packageName.equals("com.google.android.apps.messaging") || packageName.equals("com.bsb.hike")
                    || packageName.equals("com.yahoo.mobile.client.android.im") || packageName.equals("com.tencent.mm") || packageName.equals("com.facebook.lite") ||
                    packageName.equals("kik.android") || packageName.equals("com.nimbuzz") || packageName.equals("com.imo.android.imoimbeta") ||
                    packageName.equals("com.imo.android.imoim") || packageName.equals("com.bbm") || packageName.equals("com.google.android.talk") ||
                    packageName.equals("com.groupme.android") || packageName.equals("com.skype.raider") || packageName.equals("com.twitter.android") ||
                    packageName.equals("com.sgiggle.production") || packageName.equals("com.path") || packageName.equals("com.sec.chaton") ||
                    packageName.equals("com.futurebits.instamessage.free") || packageName.equals("com.vkontakte.android") || packageName.equals("com.groupme.android") ||
                    packageName.equals("com.viber.voip") || packageName.equals("com.lenovo.anyshare.gps") || packageName.equals("com.kakao.talk") ||
                    packageName.equals("com.facebook.groups") || packageName.equals("com.snapchat.android") || packageName.equals("com.tumblr") ||
                    packageName.equals("com.google.android.apps.blogger") || packageName.equals("com.oovoo") || packageName.equals("com.nimbuzz") ||
                    packageName.equals("net.lovoo.android") || packageName.equals("com.jnj.mocospace.android") || packageName.equals("com.myyearbook.m")) {
                activities.add(info);
            }
        }
        return activities;
    }

    /**
     * Stores the list reference it is given rather than a copy, so its rows follow the activity's
     * shareTargets list.
     */
    public class ShareAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<ShareTarget> items;
        Resources resources;

        /**
         * Caches a row's two child views in the row's tag, so a recycled row skips the
         * findViewById lookups.
         */
        private class ViewHolder {
            CustomText nameView;
            ImageView logoView;

            private ViewHolder() {
            }
        }

        /**
         * The context is used only to obtain a LayoutInflater. The resources are stored but are
         * not read in the methods shown.
         */
        ShareAdapter(Context context, List<ShareTarget> items, Resources resources) {

            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.resources = resources;
        }

        /**
         * One grid cell per ShareTarget. An empty list gives an empty grid.
         */
        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int i) {
            return getItemAt(i);
        }

        public ShareTarget getItemAt(int index) {
            return (ShareTarget) this.items.get(index);
        }

        /**
         * Every row reports id 0. Click handling in the activity uses the position argument
         * instead.
         */
        public long getItemId(int id) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ShareActivityMain.ShareAdapter.ViewHolder holder;

            // A row is inflated and its holder created only when no recycled view is offered.
            // Otherwise the holder is read back from the recycled view's tag.
            if (convertView == null) {
                holder = new ShareActivityMain.ShareAdapter.ViewHolder();
                convertView = this.inflater.inflate(R.layout.share_app, parent, false);
                holder.nameView = (CustomText) convertView.findViewById(R.id.tv_app_name);
                holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);

                convertView.setTag(holder);

            } else {
                holder = (ShareActivityMain.ShareAdapter.ViewHolder) convertView.getTag();
            }

            ShareTarget item = (ShareTarget) this.items.get(position);
            // Text color, label and icon are set on every bind, because a recycled row still shows
            // the previous target's values.
            holder.nameView.setTextColor(-16777216);
            holder.nameView.setText(item.getAppName());
            holder.logoView.setImageDrawable(item.getIcon());

            return convertView;
        }
    }
}
