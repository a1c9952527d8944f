/*
 * Turns a list of IntroSliderImages into ViewPager pages. instantiateItem inflates one page per
 * position, shows either its VideoView or its ImageView depending on the slide's video flag, and
 * adds it to the container; destroyItem removes it again. The page view itself is the key object,
 * so isViewFromObject compares by identity.
 */
package com.zennelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zennelio.R;
import com.zennelio.model.IntroSliderModels.IntroSliderImages;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Pages of the intro slider. Every page is tagged "view" + position and holds a video_slider
 * VideoView, because IntroSliderFragment looks each page up by that tag to start or pause its
 * video. Image pages hide the VideoView and load the image off the main thread.
 */
public class IntroSliderAdapter extends PagerAdapter {

    private final List<IntroSliderImages> sliderImages;
    private final Context context;

    public IntroSliderAdapter(List<IntroSliderImages> sliderImages, Context context) {
        this.sliderImages = sliderImages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return sliderImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, so the returned view is the page itself; it is tagged here
        // and added to the container explicitly below.
        View page = LayoutInflater.from(context).inflate(R.layout.item_intro_slider, container, false);
        page.setTag("view" + position);
        ImageView image = page.findViewById(R.id.image_slider);
        VideoView video = page.findViewById(R.id.video_slider);
        IntroSliderImages slide = sliderImages.get(position);
        // Boolean.TRUE.equals treats a null video flag as an image slide instead of failing on
        // unboxing.
        if (Boolean.TRUE.equals(slide.getIsVideo())) {
            image.setVisibility(View.GONE);
            // The video only receives its URI here; nothing in this adapter starts playback.
            video.setVideoURI(Uri.parse(slide.getSliderImageUrl()));
        } else {
            video.setVisibility(View.GONE);
            loadImage(image, slide.getSliderImageUrl());
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void loadImage(ImageView image, String url) {
        new Thread(() -> {
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // The bitmap is decoded on the worker thread but set through image.post, because
                // views may only be changed on the main thread.
                image.post(() -> image.setImageBitmap(bitmap));
            } catch (Exception e) {
                // Bad URLs, network and I/O failures are only logged, and the page keeps an empty
                // image.
                Log.e("Error", String.valueOf(e));
            }
        }).start();
    }
}
