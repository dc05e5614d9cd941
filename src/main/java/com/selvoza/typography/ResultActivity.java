/*
 * Shows the image composed in MainActivity, read from its static fields, inside a canvas layout,
 * then saves it, shares it or sends it as a sticker. Each button captures the canvas to a bitmap
 * on the main thread and hands it to SaveImageAsync. That task crops away transparent borders,
 * writes a PNG or WEBP under DCIM/Picto, rewrites the file with a watermark and records it in
 * pngFile or stickerFile. Once a field is set, later clicks reuse that file instead of saving
 * again. An interstitial ad is loaded once in onCreate and shown by the click handlers.
 */
package com.selvoza.typography;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ResultActivity extends AppCompatActivity {
    /**
     * Set by SaveImageAsync on its worker thread once a PNG has been written; while it is null,
     * save and share start a new save.
     */
    private File pngFile = null;
    /**
     * Same role as pngFile for the WEBP sticker, kept separate so a saved PNG does not satisfy a
     * sticker request, and the reverse.
     */
    private File stickerFile = null;
    //use butter knife for binding views
    @BindView(R.id.action_share)
    Button sharebtn;

    /**
     * Layout whose drawn contents captureLayout turns into the bitmap that gets saved.
     */
    @BindView(R.id.canvas)
    FrameLayout canvas;

    @BindView(R.id.foreground_holder)
    ImageView foreground;

    @BindView(R.id.background_holder)
    ImageView background;

    /**
     * Made visible by showSaveResult after a successful save.
     */
    @BindView(R.id.saveContainer)
    LinearLayout saveContainer;



    /**
     * Requested once in onCreate, then shown from the click handlers and from showSaveResult after
     * a share or sticker send.
     */
    private InterstitialAd interstitialAd;
    // Crops the bitmap to the bounds of its non-transparent pixels, or returns null if there are none
    private Bitmap cropToContent(Bitmap bitmap) {
        // Bounds start inverted, with left at the width and right at -1, so the first opaque pixel
        // sets all four. If no pixel is opaque, right stays below left and null is returned.
        int rLeft = bitmap.getWidth ();
        int rTop = bitmap.getHeight ();
        int rRight = -1;
        int rBottom = -1;

        for(int y = 0; y < bitmap.getHeight (); y++){
            for(int x = 0; x < bitmap.getWidth (); x++){
                // Shifting the ARGB int right by 24 bits gives its alpha, and any non-zero alpha
                // counts as content. For example, a 10x10 bitmap opaque only at (2,3) and (5,7)
                // ends with left 2, right 5, top 3 and bottom 7.
                if(((bitmap.getPixel (x, y) >> 24) & 0xff) > 0){
                    rLeft = rLeft < x ? rLeft : x;
                    rRight = rRight > x ? rRight : x;

                    rTop = rTop < y ? rTop : y;
                    rBottom = rBottom > y ? rBottom : y;
                }
            }
        }

        if(rRight >= rLeft && rBottom >= rTop){
            // Bounds are inclusive, hence the +1: the example above yields a 4x5 crop starting at
            // (2,3).
            return Bitmap.createBitmap(bitmap, rLeft, rTop, rRight - rLeft + 1, rBottom - rTop + 1);
        }
        else{
            return null;
        }
    }

    /**
     * Reads the view's drawing cache, so it must run on the main thread after layout; the click
     * handlers call it before the async save starts.
     */
    public Bitmap captureLayout(FrameLayout frameLayout) {
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache(true);
        // The cache bitmap is copied before the next line disables the cache, so the returned
        // bitmap does not depend on the view's cache.
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
        frameLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Binding must follow setContentView so the annotated fields find their views in the
        // inflated layout.
        ButterKnife.bind( this );
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("ذخیره و اشتراک گذاری");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Initializes the Mobile Ads SDK with the app ID before the interstitial below is created
        // and its ad requested.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);



        //==================set foreground and background image if there are preveously chosen==============

        if(MainActivity.foregroundBitmap != null) {
            // Its saved layout params restore the foreground's size and placement inside the
            // canvas.
            foreground.setImageBitmap(MainActivity.foregroundBitmap);


            if(MainActivity.foregroundLayoutParams != null)
                foreground.setLayoutParams(MainActivity.foregroundLayoutParams);
        }

        // A plain colour is used only when the gradient is off. Otherwise a background bitmap, if
        // any, is applied here and may then be covered by the gradient below.
        if(MainActivity.useColorBackground && !MainActivity.useGradientBackground) {
            background.setBackgroundColor(MainActivity.backgroundColor);
        }
        else if(MainActivity.backgroundBitmap != null) {
            background.setImageBitmap(MainActivity.backgroundBitmap);

            if(MainActivity.backgroundLayoutParams != null)
                background.setLayoutParams(MainActivity.backgroundLayoutParams);
        }

        // This runs after the branches above, so a gradient overrides both colour and bitmap. The
        // image is cleared so it cannot hide the gradient set as the view's background.
        if(MainActivity.useGradientBackground) {
            background.setImageBitmap(null);
            GradientDrawable gd = new GradientDrawable(MainActivity.gradientOrientation,
                    new int[] {MainActivity.gradientStartColor, MainActivity.gradientEndColor});
            gd.setGradientType(MainActivity.gradientType);
            gd.setGradientRadius(MainActivity.gradientRadius);
            // Centre (0.5, 0.5) places the gradient's origin in the middle of the view; the radius
            // only affects the radial type.
            gd.setGradientCenter(0.5f, 0.5f);
            background.setBackgroundDrawable(gd);
        }
    }






    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate just finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @OnClick(R.id.action_save)
    public void onSaveClicked() {
        // The first save captures the canvas on the main thread and writes it off the main thread;
        // once pngFile is set, later clicks only report the existing file.
        if(pngFile == null) {
            new SaveImageAsync(ResultActivity.this, captureLayout(canvas), false, false).execute();
            interstitialAd.show();


        } else {
            Toast.makeText(this, "تصویر در کارت حافظه ذخیره شده", Toast.LENGTH_LONG).show();
            interstitialAd.show();
        }
    }

    @OnClick(R.id.action_share)
    public void onShareClicked() {
        if(pngFile == null) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            // Passing shareAfterSave as true makes showSaveResult open the share chooser once the
            // PNG exists.
            new SaveImageAsync(ResultActivity.this, captureLayout(canvas), true, false).execute();
            interstitialAd.show();
        } else {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Uri imageFileUri = Uri.fromFile(pngFile);
            if(imageFileUri!=null) {
                Intent intentShareFile = new Intent();
                intentShareFile.setAction(Intent.ACTION_SEND);
                intentShareFile.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                intentShareFile.setDataAndType(imageFileUri, "image/*");
                intentShareFile.putExtra(Intent.EXTRA_STREAM, imageFileUri);
                // From M onward the user picks the target app through a chooser; earlier versions
                // start the send intent directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    startActivity( Intent.createChooser( intentShareFile, "انتخاب برنامه"));
                }else {
                    startActivity(intentShareFile);
                }


            }
        }
    }

    @OnClick(R.id.action_send_sticker)
    public void onSendStickerClicked() {
        // stickerFile is tracked separately, so a saved PNG does not count here. The isSticker
        // flag makes the task write WEBP and send it from showSaveResult.
        if(stickerFile == null) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            new SaveImageAsync(ResultActivity.this, captureLayout(canvas), false, true).execute();
            interstitialAd.show();
        } else {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Sent as a WEBP stream through a chooser, with no version check, unlike the share
            // path.
            shareIntent.setType("image/webp");

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(stickerFile));
            startActivity(Intent.createChooser(shareIntent,"ارسال استیکر"));
            interstitialAd.show();

        }
    }
    /**
     * Runs one save. onPreExecute shows a modal spinner, doInBackground calls saveImage on a
     * worker thread, and onPostExecute calls showSaveResult on the main thread. As an inner class
     * it writes the outer pngFile or stickerFile and uses the outer ad and views.
     */
    public class SaveImageAsync extends AsyncTask<Void, String, Void> {
        private Boolean shareAfterSave;
        private Bitmap bitmap;
        private Context context;
        private Boolean isSticker;
        private ProgressDialog progressDialog;
        /**
         * isSticker selects WEBP output, the stickerFile field and the send-sticker intent.
         * shareAfterSave asks for pngFile to be shared after saving.
         */
        public SaveImageAsync(Context context, Bitmap bitmap, Boolean shareAfterSave, Boolean isSticker) {
            this.context = context;
            this.bitmap = bitmap;
            this.shareAfterSave = shareAfterSave;
            this.isSticker = isSticker;
        }
        /**
         * Rewrites an already saved file in place. It decodes the file, draws it onto a new bitmap
         * of the same size and config, overlays the text and the water drawable, then compresses
         * the result over the same path in the format chosen by isSticker.
         */
        private void drawWatermarkAndWrite(File file ,String text) throws Exception
        {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                    bmpFactoryOptions);

            Typeface tf = Typeface.createFromAsset(context.getAssets(),"font/iran.ttf");

            Bitmap watermarkedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas canvas = new Canvas(watermarkedBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(22);
            paint.setAntiAlias(true);
            paint.setTypeface(tf);
            // Alpha 180 of 255 makes both the text and the logo bitmap drawn with this paint
            // partly transparent.
            paint.setAlpha(180);

            // The text baseline sits at (65, 35), to the right of the 100x46 logo drawn at the
            // top-left. The callers pass an empty string, so only the logo shows.
            canvas.drawText(text, 55+10, 25+10, paint);
            Bitmap waterbmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.water);
            Bitmap scaledWater = Bitmap.createScaledBitmap(waterbmp, 100,46, false);
            canvas.drawBitmap(scaledWater,0,0,paint);

            FileOutputStream fOut = new FileOutputStream(file);
            // The quality is 100; PNG is lossless and ignores it, while for WEBP it asks for the
            // highest quality.
            watermarkedBitmap.compress(isSticker ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG, 100, fOut);
            new SingleMediaScanner(ResultActivity.this, file);
            fOut.flush();
            fOut.close();

        }

        /**
         * Runs on the worker thread and works only on the bitmap captured earlier on the main
         * thread.
         */
        protected Void saveImage(Void... params) {

            // Creates DCIM/Picto in external storage on first use. The millisecond timestamp in
            // the file name gives each save its own name.
            if(!new File(Environment.getExternalStorageDirectory()+"/DCIM/Picto").exists()) {
                new File(Environment.getExternalStorageDirectory() + "/DCIM/Picto/").mkdirs();
            }
            File file;
            if(isSticker)
                file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Picto/" + File.separator + "Picto_Sticker" + System.currentTimeMillis() + ".webp");
            else
                file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Picto/" + File.separator + "Picto_" + System.currentTimeMillis() + ".png");

            try {
                // If the canvas has no visible pixels the crop returns null; then no file is opened
                // and neither file field is set.
                bitmap = cropToContent(bitmap);
                if(bitmap == null)
                    return null;
                FileOutputStream fos = new FileOutputStream(file);

                if(isSticker)
                {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                }
                else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }

                new SingleMediaScanner(ResultActivity.this, file);

                fos.flush();
                fos.close();
                // The field is set before watermarking, so an exception during watermarking still
                // leaves it set with the unwatermarked file in place. An exception before this
                // point leaves the field null, and showSaveResult reports failure.
                if(isSticker)
                {
                    stickerFile = file;
                    drawWatermarkAndWrite( stickerFile,"" );
                }
                else {
                    pngFile = file;
                    drawWatermarkAndWrite( pngFile,"" );
                }

            } catch(Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void updateProgress(String... progress) {
            progressDialog.setIndeterminate(false);
            // Expects progress[0] to be a decimal integer string; anything else throws
            // NumberFormatException.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the main thread after saveImage, so it may touch views and start activities. It
         * checks the field that matches isSticker to tell success from failure.
         */
        protected void showSaveResult(Void result) {
            progressDialog.dismiss();
            // A failed save sets neither file field, so there is nothing to report as saved or to send.
            if((isSticker ? stickerFile : pngFile) == null) {
                Toast.makeText(ResultActivity.this, "ذخیره تصویر انجام نشد", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(ResultActivity.this, "تصویر در کارت حافظه ذخیره شد", Toast.LENGTH_LONG).show();
            saveContainer.setVisibility( View.VISIBLE );

            // Only onShareClicked sets shareAfterSave, and always with isSticker false, so pngFile
            // is the file just saved.
            if(shareAfterSave) {

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Uri imageFileUri = Uri.fromFile(pngFile);
                if(imageFileUri!=null) {
                    Intent intentShareFile = new Intent();
                    intentShareFile.setAction(Intent.ACTION_SEND);
                    intentShareFile.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    intentShareFile.setDataAndType(imageFileUri, "image/*");
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, imageFileUri);
                    startActivity( Intent.createChooser( intentShareFile, "انتخاب برنامه"));
                    interstitialAd.show();
                }
            }

            // A sticker save goes straight to a send chooser with the new WEBP file.
            if(isSticker) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/webp");

                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(stickerFile));
                startActivity(Intent.createChooser(shareIntent,"ارسال استیکر"));
                interstitialAd.show();
            }
        }

        /**
         * Runs saveImage on the AsyncTask worker thread.
         */
        @Override protected Void doInBackground(Void... params) {
            return saveImage(params);
        }

        @Override protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        @Override protected void onPostExecute(Void result) {
            showSaveResult(result);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Every caller passes the activity as context, which the dialog needs for its window.
            // Making it non-cancelable keeps the user waiting until the save finishes.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("در حال ذخیره تصویر");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    @Override
    protected void onStop() {
        // Only forwards to the base class; no task or ad is touched when the activity stops.
        super.onStop();

    }





}
