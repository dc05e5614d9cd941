/*
 * Start screen with a single button that opens ResultActivity. The public static fields carry the
 * picture to that screen: ResultActivity reads them when it is created, so they must be set before
 * the button is tapped. Nothing in this class writes them, and they keep their values for the life
 * of the process.
 */
package com.selvoza.typography;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * The start screen. It holds the composed picture that ResultActivity shows; the editor that fills
 * these fields is not part of this project.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Foreground image and its layout params; ResultActivity puts this same Bitmap and this same
     * params object on its foreground view.
     */
    public static Bitmap foregroundBitmap;
    public static ViewGroup.LayoutParams foregroundLayoutParams;
    public static Bitmap backgroundBitmap;
    public static ViewGroup.LayoutParams backgroundLayoutParams;
    /**
     * When true, ResultActivity drops the background image and shows backgroundColor instead.
     */
    public static boolean useColorBackground;
    /**
     * When true, the saved picture gets the gradient described by the fields below, in place of
     * both the colour and the image.
     */
    public static boolean useGradientBackground;
    public static int backgroundColor;
    public static GradientDrawable.Orientation gradientOrientation;
    public static int gradientStartColor;
    public static int gradientEndColor;
    public static int gradientType;
    public static float gradientRadius;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView so that the view behind the @OnClick method exists when
        // binding looks it up.
        ButterKnife.bind( this );
    }

    @OnClick(R.id.open_result)
    public void onOpenResultClicked() {
        // No extras are added because the picture travels through the static fields above.
        startActivity(new Intent(this, ResultActivity.class));
    }
}
