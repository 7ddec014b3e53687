/*
 * Base for screens showing one brand and its videos. The BrandModel arrives serialized in the
 * arguments under PROJECT, and setBaseInfo fills the preview, title and announcement. Subclasses
 * supply loadVideoList and bind clickPlay to views tagged with a VideosBrandModel. openPlayer
 * turns away videos without sources, records the video's tags and hands ids, sources, title and
 * share url to PlayerActivity. The menu offers share, details and a favorite toggle.
 */
package ru.synovia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import ru.synovia.PlayerActivity;
import ru.synovia.api.FavoriteApi;
import ru.synovia.api.GoalStorageApi;
import ru.synovia.model.BrandModel;
import ru.synovia.model.Pictures;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import torrovia.ru.russiatvdemand.MainActivity;

public abstract class AVideoFragment extends BaseFragment {

    public static final String PROJECT = "project";

    protected TextView anons;
    protected ImageView preview;
    protected FloatingActionButton fab;
    protected TextView title;
    protected TextView more;
    protected BrandModel brandModel;
    /**
     * On narrow screens this picks what onResume shows: a colored status bar with the toolbar
     * moved out of view, or a transparent toolbar.
     */
    protected boolean isVivibleStatusbar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // brandModel stays null when no arguments were set; setBaseInfo and the share, details and
        // favorite actions need it.
        if (getArguments() != null) {
            this.brandModel = (BrandModel) getArguments().getSerializable(PROJECT);
        }
    }

    /**
     * Subclasses must bind preview, anons and title first; wide screens put the title in the
     * toolbar and show the whole announcement, narrow ones cut it to two lines.
     */
    protected void setBaseInfo() {

        String url = brandModel.pictures.get(Pictures.XW_720);
        // The signature is whole days since the epoch: 90,000,000 ms gives "1". The cached image
        // is reused within a day and fetched again once the day number changes.
        Glide.with(mActivity).load(url)
                .signature(new StringSignature(System.currentTimeMillis() / 1000 / 60 / 60 / 24 + ""))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(preview);
        anons.setText(brandModel.anons);
        if (!Utils.is600(mActivity)) {
            title.setText(brandModel.title);
            anons.setMaxLines(2);
        } else {
            setTitle(brandModel.title);
            anons.setMaxLines(1000);
        }
    }

    /**
     * Each clickable view's tag must be a VideosBrandModel, or the cast throws.
     */
    View.OnClickListener clickPlay = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openPlayer((VideosBrandModel) view.getTag());
            GoalStorageApi goalStorageApi = new GoalStorageApi(mActivity);
            goalStorageApi.checkTagVideo(((VideosBrandModel)view.getTag()).getTags());
        }
    };

    abstract void loadVideoList();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.brand, menu);
        // Switches the item to its remove state when the brand is already a favorite; otherwise
        // the menu resource's defaults stay.
        if (brandModel != null && FavoriteApi.checkItem(mActivity, brandModel.id)) {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.btn_favorite_on);
            menu.findItem(R.id.action_favorite).setTitle(R.string.remove_favorite);
        }

        // Hides the details item for brands of type SINGLE when the menu contains it.
        if (brandModel.type == BrandModel.SINGLE && menu.findItem(R.id.action_more) != null)
            menu.findItem(R.id.action_more).setVisible(false);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    protected void openPlayer(VideosBrandModel videosBrandModel) {
        // A null or empty source list shows a toast and returns before any tags are recorded or
        // the player opens.
        if (videosBrandModel.getSourcesVideo() == null || videosBrandModel.getSourcesVideo().isEmpty()) {
            Toast.makeText(getContext(), R.string.video_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        GoalStorageApi goalStorageApi = new GoalStorageApi(mActivity);
        goalStorageApi.checkTagVideo(videosBrandModel.getTags());

        Log.d("openPlayer");
        Pictures.savePictures(mActivity, videosBrandModel.getPicture(Pictures.HD_1080));
        // The last two arguments are a composite id, brandId$episodeId, and the brand id alone as
        // text: brand 12 and episode 345 give "12$345" and "12".
        PlayerActivity.openVideo(mActivity,
                videosBrandModel.getIdForMediascope(),
                videosBrandModel.getSourcesVideo(),
                videosBrandModel.getCombinedTitle(),
                videosBrandModel.getShareUrl(),
                videosBrandModel.getBrandId() + "$" + videosBrandModel.getEpisodeId(),
                String.valueOf(videosBrandModel.getBrandId())
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        if (brandModel != null)
            setTitle(brandModel.title);

        // On narrow screens with isVivibleStatusbar set, the status bar takes the main color and
        // the toolbar moves up by its own height, out of view. Otherwise the title is cleared and
        // a transparent toolbar sits just below the status bar.
        if (!Utils.is600(mActivity)) {
            if (isVivibleStatusbar) {
                changeColorStatusBar(MainActivity.mainColor);
                toolbar.setY(-toolbar.getHeight());
            } else {
                setTitle("");
                changeColorStatusBar(R.color.transparent);
                setTransparentToolbar();
                toolbar.setY(Utils.getStatusBarHeight(mActivity));
            }
        } else {
            removeShadowToolbar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_share:

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra(Intent.EXTRA_SUBJECT, brandModel.title);
                intent.putExtra(Intent.EXTRA_TEXT, brandModel.shareUrl);
                startActivity(Intent.createChooser(intent, "Поделиться"));

                return true;
            case R.id.action_more:
                // Screens at least 600 wide show the details in a dialog; narrower ones open
                // DescBrandFragment.
                if (Utils.getSmallWidth(mActivity) >= 600)
                    new BrandDialog(mActivity, brandModel);
                else
                    FragmentController.newFragment(new DescBrandFragment(brandModel), R.layout.fragment_desc_brand, true);
                return true;
            case R.id.action_favorite:
                // Id 0 cannot be a favorite, so the tap is consumed without any change.
                if (brandModel.id == 0)
                    return true;
                // Toggles the favorite, then sets the item's title and icon to offer the opposite
                // action.
                if (FavoriteApi.checkItem(mActivity, brandModel.id)) {
                    FavoriteApi.removeItem(mActivity, brandModel.id);
                    item.setTitle(R.string.menu_text_add_favorite);
                    item.setIcon(R.drawable.btn_favorite_off);
                } else {
                    FavoriteApi.addItem(mActivity, brandModel);
                    item.setTitle(R.string.remove_favorite);
                    item.setIcon(R.drawable.btn_favorite_on);
                }
                return true;
            default:
                return false;
        }
    }
}
