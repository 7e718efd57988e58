/*
 * Shows a rotating banner: an ImageSwitcher cycles through the three drawables in pics, starting
 * at a random index and moving to the next one every ten seconds with fade animations.
 * onActivityCreated looks up and configures the switcher. A Runnable that reposts itself on
 * mBannerHandler advances the index. onResume starts this loop and onPause cancels it, so it runs
 * only between those two calls.
 */
package com.cyvotro.melbourne_aquarium;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.Random;

public class StartBannerFragment extends Fragment {
    ImageSwitcher switcher;

    Integer[] pics = {
            R.drawable.ma_start_banner_1,
            R.drawable.ma_start_banner_2,
            R.drawable.ma_start_banner_3
    };

    // banner replace delay in miliseconds
    private static final int updateTime = 10000;
    Handler mBannerHandler = new Handler();

    /**
     * Start index in 0..pics.length-1 (0 to 2 here); the same field then holds the current index
     * advanced by the task.
     */
    int randomSeed = new Random().nextInt(pics.length);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_banner, container, false);



        return v;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        switcher = (ImageSwitcher) getView().findViewById(R.id.imageBannerSwitcher);

        // The factory must be set before setImageResource, because the switcher shows images in
        // the ImageViews built by makeView.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override public View makeView() {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return imageView;
            }
        });

        switcher.setImageResource(pics[randomSeed]);

        switcher.setInAnimation(getActivity(), R.anim.fade_in);
        switcher.setOutAnimation(getActivity(), R.anim.fade_out);
    }

    Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Wraps around in a cycle: at index 2 this gives 3, which is greater than length-1, so
            // it resets to 0.
            randomSeed++;

            //reset random seed
            if (randomSeed > pics.length-1) {
               randomSeed = 0;
            }

            switcher.setImageResource(pics[randomSeed]);

            // repost every "updateTime" milliseconds
            mBannerHandler.postDelayed(this, updateTime);
        }
    };

    @Override
    public void onResume() {
        // start repeater on resume
        mBannerHandler.postDelayed(mUpdateTimeTask, updateTime);
        // Posting with a delay means the first change comes ten seconds after resume, not at once.
        super.onResume();
    }

    @Override
    public void onPause() {
        // stop repeating on pause
        mBannerHandler.removeCallbacks(mUpdateTimeTask);
        // Removing the task stops it touching the switcher while paused and keeps the next
        // onResume from starting a second, duplicate loop.
        super.onPause();
    }
}
