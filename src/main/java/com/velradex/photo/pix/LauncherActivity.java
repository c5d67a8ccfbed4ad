/*
 * Drives the app's home screen. It builds a coloured title and wires up eight buttons. Four of
 * them store an action code, request storage permission and open the gallery grid. The rest open
 * the creations screen or fire share and store intents after a short bounce. One interstitial ad
 * and a one-minute cooldown timer live in public static fields, so their state lasts beyond this
 * instance and can be read from anywhere in the process. onRequestPermissionsResult reads
 * selectedAction to resume the tapped action after the system dialog. onResume recycles the shared
 * PixConfig bitmaps, and pressing back goes through an exit page whose return finishes this
 * activity.
 */
package com.velradex.photo.pix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velradex.photo.pix.exitpage.ExitActivity;
import com.velradex.photo.pix.exitpage.ExitPageHelper;
import com.velradex.photo.pix.gallery_view.grid_galllery.GridActivity;
import com.velradex.photo.pix.permission.PermissionHelper;
import com.velradex.photo.pix.utilities.CreationDisplayActivity;
import com.velradex.photo.pix.utilities.PixConfig;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Raised by one on each onAdClosed() callback and never reset in this class, so it counts
     * closes for the whole process, not just this instance.
     */
    public static int adShowCount = 0;
    /**
     * The single shared interstitial. It is created and first loaded in onCreate, reloaded by the
     * listener, and set to null in onDestroy.
     */
    public  static InterstitialAd interstitialAd;
    /**
     * Rebuilt before every reload rather than reused, each time with the same test-device id taken
     * from resources.
     */
    private AdRequest adRequest;
    /**
     * Starts false, and only the timer's onFinish sets it true. The timer is not started in
     * onCreate, so the flag stays false until an ad has closed with a network present and then a
     * full 60 s has elapsed. onDestroy resets it to false.
     */
    public static boolean adTimerExpired = false;
    public static CountDownTimer adCooldownTimer;
    /**
     * Action code of the last tapped button: 1, 2 and 3 open the grid for one image, 5 opens it
     * for several, and 6 opens creations. It must be set before the permission request, because
     * the permission result callback reads it back to know what to open.
     */
    public static int selectedAction;

    /**
     * Returns true exactly when getActiveNetworkInfo() gives a non-null object. The result feeds
     * the two ad reload paths.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
        return !(nwInfo ==null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        // Both helpers are initialised before any click listener is wired, because every
        // permission-gated button calls PermissionHelper.
        PermissionHelper.init(this, getString(R.string.app_name));
        ExitPageHelper.init(getApplicationContext());

        // adTimerExpired becomes true once a full minute has passed since the timer was started
        adCooldownTimer = new CountDownTimer(60000, 50) {
            // Runs every 50 ms for the 60000 ms countdown and holds the flag false the whole time.
            // A restart in the middle of a cooldown therefore pushes the expiry a full minute out.
            public void onTick(long millisUntilFinished) {
                adTimerExpired = false;
            }
            // Runs only if the countdown reaches zero. cancel() in onDestroy stops it from
            // flipping the flag after teardown.
            public void onFinish() {
                adTimerExpired = true;
            }
        };

        // The first ad is requested straight away. Later loads come only from the listener
        // callbacks below.
        adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.wall_id));
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Counted on every onAdClosed() call, even when no network is found and nothing is
                // restarted.
                adShowCount++;
                // Only with an active network does onAdClosed() restart the cooldown and build a fresh
                // request. Without one, adTimerExpired keeps whatever value it had.
                if(isNetworkAvailable()) {
                    // adCooldownTimer and interstitialAd are nulled in onDestroy, so a callback
                    // arriving after that must not use them.
                    if(adCooldownTimer != null) {
                        adCooldownTimer.start();
                    }
                    adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
                    if(interstitialAd != null) {
                        interstitialAd.loadAd(adRequest);
                    }
                }
            }
            @Override
            public void onAdFailedToLoad(int i) {
                // The int argument is ignored. Unlike onAdClosed(), this path neither counts nor starts the
                // cooldown.
                if(isNetworkAvailable()) {
                    adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
                    if(interstitialAd != null) {
                        interstitialAd.loadAd(adRequest);
                    }
                }
            }
            // Nothing happens on load, and nothing in this class ever shows the ad.
            @Override
            public void onAdLoaded() {}
        });

        // Four separate Animation objects come from the same resource, one for each button that
        // bounces: creations, share, more apps and rate. The four grid buttons get no animation.
        Animation btnRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
        Animation btnRotate1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
        Animation btnRotate2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
        Animation btnRotate3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);

        final ImageButton btnCreations = (ImageButton) findViewById(R.id.creations);
        final ImageButton btnShareApp = (ImageButton) findViewById(R.id.shareapp);
        final ImageButton btnMoreApps = (ImageButton) findViewById(R.id.moreapps);
        final ImageButton btnRateUs = (ImageButton) findViewById(R.id.rateus);
        final ImageButton btnFunnyPhoto = (ImageButton) findViewById(R.id.funny_photo);
        final ImageButton btnPhotoGrid = (ImageButton) findViewById(R.id.photo_grid);
        final ImageButton btnEditPhoto = (ImageButton) findViewById(R.id.edit_photo);
        final ImageButton btnPipMaker = (ImageButton) findViewById(R.id.pip_maker);
        final TextView appName = (TextView) findViewById(R.id.appname);

        // Builds "Photo " followed by "P" in red, "i" in yellow and "x" in green. Each span covers
        // exactly its one character (0 to 1) and uses flag 0.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("Photo ");

        SpannableString spannableString = new SpannableString("P");
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(foregroundSpan, 0, "P".length(), 0);
        ssb.append(spannableString);

        spannableString = new SpannableString("i");
        foregroundSpan = new ForegroundColorSpan(Color.YELLOW);
        spannableString.setSpan(foregroundSpan, 0, "i".length(), 0);
        ssb.append(spannableString);

        spannableString = new SpannableString("x");
        foregroundSpan = new ForegroundColorSpan(Color.GREEN);
        spannableString.setSpan(foregroundSpan, 0, "x".length(), 0);
        ssb.append(spannableString);

        // SPANNABLE keeps the colour spans when the text is set.
        appName.setText(ssb, TextView.BufferType.SPANNABLE);

        // When permission is already granted, onReady opens the grid with action 1 at once.
        // Otherwise the result comes back through onRequestPermissionsResult, which sends code 1
        // to the same openGrid(1, false).
        btnFunnyPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = 1;
                PermissionHelper.requestStoragePermission(LauncherActivity.this, new PermissionHelper.PermissionReadyCallback() {
                    @Override
                    public void onReady() {
                        openGrid(selectedAction, false);
                    }
                });
            }
        });

        // The only grid button that allows several images: code 5 maps to multiple = true, both
        // here and in the permission result switch.
        btnPhotoGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = 5;
                PermissionHelper.requestStoragePermission(LauncherActivity.this, new PermissionHelper.PermissionReadyCallback() {
                    @Override
                    public void onReady() {
                        openGrid(selectedAction, true);
                    }
                });
            }
        });

        btnEditPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = 2;
                PermissionHelper.requestStoragePermission(LauncherActivity.this, new PermissionHelper.PermissionReadyCallback() {
                    @Override
                    public void onReady() {
                        openGrid(selectedAction, false);
                    }
                });
            }
        });

        btnPipMaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = 3;
                PermissionHelper.requestStoragePermission(LauncherActivity.this, new PermissionHelper.PermissionReadyCallback() {
                    @Override
                    public void onReady() {
                        openGrid(selectedAction, false);
                    }
                });
            }
        });

        // One Handler serves all four delayed buttons. It is created in onCreate, so its Runnables
        // run on the UI thread, where starting activities is allowed.
        final Handler handler = new Handler();

        btnCreations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The 300 ms post lets the bounce begin before the permission prompt or the next
                // screen covers the button.
                btnCreations.startAnimation(btnRotate);
                // Set before the delay, so a permission dialog raised after 300 ms still resolves
                // to code 6, which means openCreations.
                selectedAction = 6;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        PermissionHelper.requestStoragePermission(LauncherActivity.this, new PermissionHelper.PermissionReadyCallback() {
                            @Override
                            public void onReady() {
                                openCreations();
                            }
                        });
                    }
                }, 300);
            }
        });

        btnShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShareApp.startAnimation(btnRotate1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The body is the prefix joined directly to the app URL, with no separator
                        // added here. The chooser uses the activity's title, not the share title.
                        String title = getString(R.string.share_title);
                        String shareText = getString(R.string.share_text_prefix);
                        String shareAppUrl = getString(R.string.app_url);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                        intent.putExtra(Intent.EXTRA_TEXT, shareText + shareAppUrl);
                        startActivity(Intent.createChooser(intent, getTitle()));
                    }
                }, 300);
            }
        });

        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMoreApps.startAnimation(btnRotate2);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The store or web page is opened through an implicit VIEW intent on the
                        // URI string from resources.
                        String moreAppsUrl = getString(R.string.more_apps);
                        Uri uri = Uri.parse(moreAppsUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, 300);
            }
        });

        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRateUs.startAnimation(btnRotate3);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rating opens the same app_url that the share text carries.
                        String url = getString(R.string.app_url);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, 300);
            }
        });
    }

    /**
     * Always passes type 1, whatever selectedAction holds, and plays slide_up for the entering
     * screen and slide_up1 for the leaving one.
     */
    private void openCreations() {
        Intent i = new Intent(getApplicationContext(), CreationDisplayActivity.class);
        i.putExtra("type", 1);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_up1);
    }


    /**
     * type is the action code, isFromMain is always false, and multiple is true only for code 5.
     */
    private void openGrid(int type, boolean isMultiple) {
        Intent intent = new Intent(getApplicationContext(), GridActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isFromMain", false);
        intent.putExtra("multiple", isMultiple);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Every PixConfig bitmap that is not null is recycled on each resume, including the first
        // one after onCreate. The fields keep their references after recycling, so later resumes
        // call recycle() again on already recycled bitmaps.
        super.onResume();

        if (PixConfig.sourceBitmap != null) {
            // Each bitmap has its own try block, so an exception on one still lets the rest be
            // recycled.
            try {
                PixConfig.sourceBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.sourceBitmap2 != null) {
            try {
                PixConfig.sourceBitmap2.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.sourceBitmap3 != null) {
            try {
                PixConfig.sourceBitmap3.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.sourceBitmap4 != null) {
            try {
                PixConfig.sourceBitmap4.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.sourceBitmap5 != null) {
            try {
                PixConfig.sourceBitmap5.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.sourceBitmap6 != null) {
            try {
                PixConfig.sourceBitmap6.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.effectBitmap != null) {
            try {
                PixConfig.effectBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.effectBitmap2 != null) {
            try {
                PixConfig.effectBitmap2.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.effectBitmap3 != null) {
            try {
                PixConfig.effectBitmap3.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.effectBitmap4 != null) {
            try {
                PixConfig.effectBitmap4.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.effectBitmap5 != null) {
            try {
                PixConfig.effectBitmap5.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.effectBitmap6 != null) {
            try {
                PixConfig.effectBitmap6.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PixConfig.backgroundBitmap != null) {
            try {
                PixConfig.backgroundBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only asks for a collection once the bitmaps are freed. The runtime may ignore the
        // request.
        System.gc();

    }

    @Override
    public void onBackPressed() {
        // Back does not close the launcher directly. It opens the exit page under request code 40,
        // which onActivityResult matches.
        Intent i = new Intent(this, ExitActivity.class);
        startActivityForResult(i, 40);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the exit page closes the launcher
        if (requestCode == 40) {
            // resultCode and data are never read, so the launcher finishes on any return from
            // request 40, including a cancel.
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // selectedAction sends a granted result to the same destination the button's onReady would
        // have used. Any code not listed, such as the initial 0, falls through the switch and
        // nothing opens.
        PermissionHelper.handlePermissionResult(
                this,
                requestCode,
                permissions,
                grantResults,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        switch (selectedAction) {
                            case 1:
                            case 2:
                            case 3:
                                openGrid(selectedAction, false);
                                break;

                            case 5:
                                openGrid(selectedAction, true);
                                break;

                            case 6:
                                openCreations();
                                break;
                        }
                    }
                    @Override
                    public void onDenied() {

                    }
                }
        );
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static ad fields outlive this activity, so they are cleared here. The listener's
        // null checks rely on that after teardown.
        interstitialAd = null;
        adTimerExpired = false;
        // The timer is cancelled before the reference is dropped. Otherwise the running countdown
        // would still call onFinish and set adTimerExpired to true after the reset just above.
        if (adCooldownTimer != null) {
            adCooldownTimer.cancel();
        }
        adCooldownTimer = null;
    }
}
