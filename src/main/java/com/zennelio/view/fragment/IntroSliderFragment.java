/*
 * Shows a full-screen, title-less dialog with a ViewPager of intro slides built from an
 * IntroSliderModel, which must be supplied through setintroResponse before the view is created.
 * onViewCreated wires up the presenter, the parent fragment as the navigation target and the page
 * listener, then flattens the model into one list of image or video slides. Selecting a page shows
 * the enter button only on the last slide, restarts the selected video and pauses the others. The
 * enter button sends the collected slide UIDs to the presenter, and the callbacks showLoading,
 * onError and onNavigateToWebview toggle a blocking overlay, show an alert or hand off to the
 * parent.
 */
package com.zennelio.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennelio.R;
import com.zennelio.adapter.IntroSliderAdapter;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.model.IntroSliderModels.IntroSliderImages;
import com.zennelio.model.IntroSliderModels.IntroSliderItem;
import com.zennelio.model.IntroSliderModels.IntroSliderModel;
import com.zennelio.presenter.IntroSliderPresenter;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.EtradeContract;
import com.zennelio.view.IntroSliderContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Display Slider Image with Video Enabled
 *
 */


public class IntroSliderFragment extends BaseDialogFragment implements IntroSliderContract.View, ViewPager.OnPageChangeListener {

    @BindView(R.id.slider_viewPager)
    ViewPager slider_viewPager;

    @BindView(R.id.btn_enter)
    Button slider_enterBtn;
    @BindView(R.id.loading_overlay)
    RelativeLayout loadingOverlay;
    /**
     * Set by setintroResponse and read only in renderSliderImages, so it must be non-null before
     * onViewCreated runs.
     */
    private IntroSliderModel introSliderData;
    private EtradeContract.View view;
    /**
     * One entry per slide in display order, so pager positions index directly into it; after
     * rendering its size equals dotscount.
     */
    List<IntroSliderImages> sliderImg = new ArrayList<>();
    IntroSliderAdapter introSliderAdapter;
    /**
     * Number of slides; the last page index is dotscount - 1.
     */
    private int dotscount = 0;
    /**
     * The UID of each model item, in item order, sent to the presenter when enter is tapped.
     */
    private List<String> introSliderUID;
    SharedPrefsUtils preferences;
    @Inject
    IntroSliderPresenter presenter;


    /**
     * Return a new instance of this fragment.
     */
    public static IntroSliderFragment newInstance() {
        IntroSliderFragment fragment = new IntroSliderFragment();
        // The dialog theme is applied here so it is in place before onCreateDialog builds the
        // dialog.
        fragment.setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs in onCreate so that presenter is set before onViewCreated calls setView.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which the
        // DialogFragment does after this method returns, so this is the point to drop the title
        // bar.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro_slider, container, false);
        // Touches are discarded while another visible window covers this one.
        view.setFilterTouchesWhenObscured(true);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = new SharedPrefsUtils(getActivity());


        presenter.setView(this);

        // The parent fragment receives showWebview, so it must implement EtradeContract.View, and
        // onNavigateToWebview needs a parent to be present.
        this.view = (EtradeContract.View) getParentFragment();

        slider_viewPager.addOnPageChangeListener(this);
        // Setting any click listener, even null, makes the overlay clickable, so while it is
        // visible it consumes taps that would otherwise reach the pager and button.
        loadingOverlay.setOnClickListener(null);

        renderSliderImages();
    }

    public void setintroResponse(IntroSliderModel introModel) {

        introSliderData = introModel;

    }

    @Override
    public void onNavigateToIntro() {

    }

    @Override
    public void onNavigateToWebview() {
        view.showWebview();
        // Allowing state loss lets the dismiss go through even if the host state has already been
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void showLoading(boolean isLoading) {

        if (isLoading)
            loadingOverlay.setVisibility(View.VISIBLE);
        else
            loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onError(int errorType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // An errorType of 0 shows the connection message and every other value shows the generic
        // login problem text; in both cases Try again only closes the alert.
        if(errorType == 0){
            builder.setTitle(getString(R.string.trouble_logging_in))
                    .setMessage(getString(R.string.connection_error))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.try_again), (dialog, id) -> dialog.cancel())
                    .setNegativeButton(getString(R.string.get_help), (dialog, id) -> onNavigateToIntro());

        }
        else{
            builder.setTitle(getString(R.string.trouble_logging_in))
                    .setMessage(getString(R.string.problems_to_log_in_text))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.try_again), (dialog, id) -> dialog.cancel())
                    .setNegativeButton(getString(R.string.get_help), (dialog, id) -> onNavigateToIntro());
        }


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Walks each model item, appending its imageUrls entries when present and then its generic
     * slide, so every item adds at least one page. Example: item A with two image URLs and item B
     * with none yield A1, A2, A-generic and B-generic, so dotscount is 4 and the pager keeps 3
     * offscreen pages. With a single slide the enter button is shown at once, because the pager
     * does not report the initial page through onPageSelected.
     */
    private void renderSliderImages() {
        introSliderUID = new ArrayList<>();
        for (int i = 0; i < introSliderData.getIntroSliderItems().size(); i++) {
            IntroSliderItem introData = introSliderData.getIntroSliderItems().get(i);

            introSliderUID.add(introData.getUid());

            if (introData.getImageUrls()!=null) {
                for (int j = 0; j < introData.getImageUrls().size(); j++) {
                    IntroSliderImages sliderMainObj = new IntroSliderImages();
                    sliderMainObj.setSliderImageUrl(introData.getImageUrls().get(j).getUrl());
                    sliderMainObj.setIsVideo(introData.getImageUrls().get(j).getVideo());
                    sliderImg.add(sliderMainObj);
                }
            }
            IntroSliderImages introSliderObj = new IntroSliderImages();
            // getGenericSlideImageUrl is dereferenced for every item, so each item needs one.
            introSliderObj.setSliderImageUrl(introData.getGenericSlideImageUrl().getUrl());
            introSliderObj.setIsVideo(introData.getGenericSlideImageUrl().getVideo());
            sliderImg.add(introSliderObj);

            dotscount = sliderImg.size();
        }


        // An offscreen limit of dotscount - 1 keeps every page attached, which onPageSelected
        // relies on when it looks up each page's view by tag.
        slider_viewPager.setOffscreenPageLimit(dotscount - 1);

        introSliderAdapter = new IntroSliderAdapter(sliderImg, getContext());

        slider_viewPager.setAdapter(introSliderAdapter);
        if (dotscount == 1)
            slider_enterBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        // Only the last page shows the enter button; with 4 slides that is position 3.
        if (dotscount == (position + 1)) {

            slider_enterBtn.setVisibility(View.VISIBLE);

        } else {
            slider_enterBtn.setVisibility(View.INVISIBLE);
        }

        Log.v("slide position", "video " + slider_viewPager.getCurrentItem());

        // Each page's view is found by the tag "view" + index and must contain R.id.video_slider.
        // The selected page restarts from 0 when its slide is a video, and every other page is
        // paused if it is playing, so only the selected video keeps running after a swipe.
        for (int i = 0; i < dotscount; i++) {


            if (slider_viewPager.getCurrentItem() == i && sliderImg.get(position).getIsVideo()) {
                VideoView video = slider_viewPager.findViewWithTag("view" + i).findViewById(R.id.video_slider);
                video.seekTo(0);
                video.start();
            } else {

                VideoView video = slider_viewPager.findViewWithTag("view" + i).findViewById(R.id.video_slider);

                if (video.isPlaying()) {
                    video.pause();
                }

            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @OnClick(R.id.btn_enter)
    void onActionEnterBtn() {
        // Passes the UID list gathered in renderSliderImages; what happens next is decided by the
        // presenter.
        presenter.getMaintenancePageInfo(introSliderUID);

    }


}
