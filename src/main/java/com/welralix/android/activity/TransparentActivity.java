/*
 * Plays a one-shot gesture hint over whatever screen is beneath it. A finger and an up arrow move
 * while five stars zoom in one after another, and after 2.5 seconds the activity closes itself
 * with a fade. The window is transparent and lets every touch through to the window below. Back
 * presses are ignored, so only the timer ends the hint. The star starts are chained through nested
 * delayed posts: each startAnimation helper shows one star and, 200 ms later, posts the next
 * smaller helper.
 */
package com.welralix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.welralix.R;

import java.util.Timer;
import java.util.TimerTask;

public class TransparentActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        // Passing 0 removes the window's own enter and exit animation, so the overlay appears at
        // once.
        getWindow().setWindowAnimations(0);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        // FLAG_NOT_TOUCHABLE sends every touch to the window underneath, so the hint never blocks
        // the user.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        final ImageView star_1 = findViewById(R.id.star_1);
        final ImageView star_2 = findViewById(R.id.star_2);
        final ImageView star_3 = findViewById(R.id.star_3);
        final ImageView star_4 = findViewById(R.id.star_4);
        final ImageView star_5 = findViewById(R.id.star_5);
        final FrameLayout finger = findViewById(R.id.finger);
        final ImageView arrow = findViewById(R.id.up_arrow);

        Animation zoomAnimStar1 = AnimationUtils.loadAnimation(TransparentActivity.this,R.anim.zoomin);
        Animation zoomAnimStar2 = AnimationUtils.loadAnimation(TransparentActivity.this,R.anim.zoomin);
        Animation zoomAnimStar3 = AnimationUtils.loadAnimation(TransparentActivity.this,R.anim.zoomin);
        Animation zoomAnimStar4 = AnimationUtils.loadAnimation(TransparentActivity.this,R.anim.zoomin);
        Animation zoomAnimStar5 = AnimationUtils.loadAnimation(TransparentActivity.this,R.anim.zoomin);
        Animation animFinger = AnimationUtils.loadAnimation(TransparentActivity.this,R.anim.move_finger);
        Animation arrow1Anim = AnimationUtils.loadAnimation(TransparentActivity.this,R.anim.move_arrow_slow);
        Animation arrow2Anim = AnimationUtils.loadAnimation(TransparentActivity.this,R.anim.move_arrow_fast);

        finger.setAnimation(animFinger);
        arrow.setAnimation(arrow1Anim);
        // The arrow first runs the slow animation; after 600 ms setAnimation swaps in the fast
        // one, which replaces the slow one.
        new Handler().postDelayed(() -> applyAnimation(arrow,arrow2Anim),600);

        // Star 1 starts at 0 ms and keeps the visibility it has in the layout, because no
        // setVisibility call is made for it.
        star_1.setAnimation(zoomAnimStar1);

        // Remaining stars appear one after another, 200 ms apart
        new Handler().postDelayed(() -> startAnimationQuad(star_2,zoomAnimStar2,star_3,zoomAnimStar3,star_4,zoomAnimStar4,star_5,zoomAnimStar5),200);

        // The first run is at 2500 ms and cancels the timer, so the 1 ms period never repeats it
        // and the timer's thread ends.
        // All stars (last at 800 ms) start before the close.
        Timer t = new Timer();
        // run executes on the Timer's own background thread, not on the main thread.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
                // The closing activity fades out with the platform fade_out, and the activity
                // behind it gets no enter animation.
                overridePendingTransition(0,android.R.anim.fade_out);
                t.cancel();
            }
        },2500,1);
    }

    public void onBackPressed() {

    }

    /**
     * The last link of the chain shows the image and starts its animation, and posts nothing
     * further.
     */
    private static void startAnimation(ImageView image, Animation animation) {
        image.setVisibility(View.VISIBLE);
        image.setAnimation(animation);
    }

    private static void startAnimationPair(ImageView image_1, Animation animation_1, ImageView image_2, Animation animation_2) {
        image_1.setVisibility(View.VISIBLE);
        image_1.setAnimation(animation_1);
        new Handler().postDelayed(() -> startAnimation(image_2,animation_2),200);
    }

    private static void startAnimationTriple(ImageView image_1, Animation animation_1, ImageView image_2, Animation animation_2, ImageView image_3, Animation animation_3) {
        image_1.setVisibility(View.VISIBLE);
        image_1.setAnimation(animation_1);
        new Handler().postDelayed(() -> startAnimationPair(image_2,animation_2,image_3,animation_3),200);
    }

    /**
     * The chain runs startAnimationQuad, then startAnimationTriple, then startAnimationPair, then
     * startAnimation. The four images start at 0, 200, 400 and 600 ms after this call. Handler()
     * binds to the looper of the calling thread, and here that is the main thread, because every
     * post comes from onCreate.
     */
    private static void startAnimationQuad(ImageView image_1, Animation animation_1, ImageView image_2, Animation animation_2, ImageView image_3, Animation animation_3, ImageView image_4, Animation animation_4) {
        image_1.setVisibility(View.VISIBLE);
        image_1.setAnimation(animation_1);
        new Handler().postDelayed(() -> startAnimationTriple(image_2,animation_2,image_3,animation_3,image_4,animation_4),200);
    }
    /**
     * Unlike startAnimation, this method leaves the view's visibility as it is.
     */
    private static void applyAnimation(ImageView image, Animation animation) {
        image.setAnimation(animation);
    }

}
