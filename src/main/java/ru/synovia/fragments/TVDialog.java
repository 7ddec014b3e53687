/*
 * Builds and shows a modal card for one brand entry as soon as it is constructed. init() creates
 * the dialog and looks up its views, then the constructor fills the title, announcement and
 * preview from the BrandAndEpisodeModel and attaches the button listeners. Play is offered only
 * when the model carries an episode (videosBrandModel). The link below it opens the serial, part
 * or single brand screen depending on the brand type. The favourite button toggles membership
 * through FavoriteApi, and share sends the brand title and URL through a chooser.
 */
package ru.synovia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import ru.synovia.PlayerActivity;
import ru.synovia.api.FavoriteApi;
import ru.synovia.model.BrandAndEpisodeModel;
import ru.synovia.model.BrandModel;
import ru.synovia.model.Pictures;
import ru.synovia.utils.FragmentController;

import trikita.log.Log;

public class TVDialog {

    /**
     * Created in init(); the open_brand listener dismisses it before navigating, so init() has to
     * run before any listener can fire.
     */
    private Dialog dialog = null;
    private Context mContext;
    private ImageView preview;
    private TextView title;
    private TextView anons;
    private TextView open_brand;
    private View layout_open_more;
    private FloatingActionButton fab_play;
    private ImageButton btn_favorite;
    private ImageButton btn_share;

    /**
     * All work happens here, ending with dialog.show(), so creating an instance displays it.
     * brandModel and its anons string are dereferenced without checks and must be non-null;
     * videosBrandModel may be null.
     */
    public TVDialog(final Context mContext, final BrandAndEpisodeModel brandAndEpisodeModel){
        this.mContext = mContext;
        init();
        // The episode's combined title is used when it is non-null and non-empty, otherwise the
        // episode's brand title; without an episode the brand's own title is shown.
        if(brandAndEpisodeModel.videosBrandModel!=null){
            if(brandAndEpisodeModel.videosBrandModel.getCombinedTitle()!=null && brandAndEpisodeModel.videosBrandModel.getCombinedTitle().length()!=0)
                title.setText(brandAndEpisodeModel.videosBrandModel.getCombinedTitle());
            else
                title.setText(brandAndEpisodeModel.videosBrandModel.getBrandTitle());
        }else {
            title.setText(brandAndEpisodeModel.brandModel.title);
        }
        Log.d("anons", brandAndEpisodeModel.brandModel.anons);
        // An empty announcement hides the view entirely so it takes no space in the card.
        if(brandAndEpisodeModel.brandModel.anons.length()>0) {
            anons.setText(brandAndEpisodeModel.brandModel.anons);
        }else {
            anons.setVisibility(View.GONE);
        }

        // The signature is the count of whole days since the epoch (86,400,000 ms per day), so the
        // cache key changes once a day: a time of 1.5 days gives "1" until the count reaches 2.
        // Within a day DiskCacheStrategy.ALL serves the cached image.
        Glide.with(mContext)
                .load(brandAndEpisodeModel.brandModel.pictures.get(Pictures.XW_720))
                .signature(new StringSignature(""+System.currentTimeMillis()/(24*60*60*1000)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(preview);

        // Without an episode the play button is hidden and gets no listener.
        if(brandAndEpisodeModel.videosBrandModel!=null) {
            fab_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The 1080 picture is saved before the source check, so this also happens when
                    // only the toast follows.
                    Pictures.savePictures(mContext, brandAndEpisodeModel.videosBrandModel.getPicture(Pictures.HD_1080));
                    // Null or empty sources show a short toast instead of starting the player.
                    if(brandAndEpisodeModel.videosBrandModel.getSourcesVideo()!=null && !brandAndEpisodeModel.videosBrandModel.getSourcesVideo().isEmpty()) {
                        // The fifth argument joins brand and episode ids with '$' (brand 12,
                        // episode 345 gives "12$345"); the last is the brand id alone as a string.
                        PlayerActivity.openVideo(mContext,
                                brandAndEpisodeModel.videosBrandModel.getIdForMediascope(),
                                brandAndEpisodeModel.videosBrandModel.getSourcesVideo(),
                                brandAndEpisodeModel.videosBrandModel.getCombinedTitle(),
                                brandAndEpisodeModel.videosBrandModel.getShareUrl(),
                                brandAndEpisodeModel.videosBrandModel.getBrandId() + "$" + brandAndEpisodeModel.videosBrandModel.getEpisodeId(),
                                String.valueOf(brandAndEpisodeModel.videosBrandModel.getBrandId()));
                    }else {
                        Toast.makeText(mContext, R.string.video_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            fab_play.setVisibility(View.GONE);
        }

        // SERIAL and PART_MOVIE set the link label. SINGLE hides the whole layout_open_more
        // container, and any other type keeps the label from the layout.
        switch (brandAndEpisodeModel.brandModel.type){
            case BrandModel.SERIAL:
                open_brand.setText("Смотреть другие серии этого сериала");
                break;
            case BrandModel.PART_MOVIE:
                open_brand.setText("Смотреть другие выпуски этой передачи");
                break;
            case BrandModel.SINGLE:
                layout_open_more.setVisibility(View.GONE);
                break;
        }

        // Attached for every type, but it can only be clicked while its container is visible.
        open_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, then the matching brand fragment is pushed through
                // FragmentController.
                dialog.dismiss();
                switch (brandAndEpisodeModel.brandModel.type){
                    case BrandModel.SERIAL:
                        FragmentController.newFragment(VideoSerialFragment.newInstance(brandAndEpisodeModel.brandModel), R.layout.fragment_video_serial, true);
                        break;
                    case BrandModel.PART_MOVIE:
                    FragmentController.newFragment(VideoPartFragment.newInstance(brandAndEpisodeModel.brandModel), R.layout.fragment_video_part, true);
                    break;
                    case BrandModel.SINGLE:
                        FragmentController.newFragment(VideoSingleFragment.newInstance(brandAndEpisodeModel.brandModel), R.layout.fragment_video_single, true);
                        break;
                }
            }
        });

        // The initial icon reflects the stored favourite state at construction time.
        if(FavoriteApi.checkItem(mContext, brandAndEpisodeModel.brandModel.id)){
            btn_favorite.setImageResource(R.drawable.btn_favorite_on);
        }else {
            btn_favorite.setImageResource(R.drawable.btn_favorite_off);
        }

        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State is re-read from FavoriteApi on every click rather than kept in a field, so
                // the toggle always acts on the stored state.
                if(FavoriteApi.checkItem(mContext, brandAndEpisodeModel.brandModel.id)){
                    FavoriteApi.removeItem(mContext, brandAndEpisodeModel.brandModel.id);
                    btn_favorite.setImageResource(R.drawable.btn_favorite_off);
                }else {
                    // Adding stores the whole brandModel, while checking and removing use only its
                    // id.
                    FavoriteApi.addItem(mContext, brandAndEpisodeModel.brandModel);
                    btn_favorite.setImageResource(R.drawable.btn_favorite_on);
                }
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares plain text: the brand title as subject and its share URL as body, through
                // a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra(Intent.EXTRA_SUBJECT, brandAndEpisodeModel.brandModel.title);
                intent.putExtra(Intent.EXTRA_TEXT, brandAndEpisodeModel.brandModel.shareUrl);
                mContext.startActivity(Intent.createChooser(intent, "Поделиться"));
            }
        });

        dialog.show();
    }


    /**
     * Must run before anything else in the constructor: it creates the dialog and assigns every
     * view field used there. The no-title feature is requested before setContentView, which
     * Android requires. The current window attributes are copied so that only width, height and
     * gravity change: the window wraps its content and is centered.
     */
    private void init(){
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tv_dialog);
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        preview = (ImageView) dialog.findViewById(R.id.preview);
        title = (TextView) dialog.findViewById(R.id.title);
        anons = (TextView) dialog.findViewById(R.id.anons);
        open_brand = (TextView) dialog.findViewById(R.id.open_brand);
        layout_open_more = dialog.findViewById(R.id.layout_open_more);
        preview = (ImageView) dialog.findViewById(R.id.preview);
        fab_play = (FloatingActionButton) dialog.findViewById(R.id.fab_play);
        btn_favorite = (ImageButton) dialog.findViewById(R.id.btn_favorite);
        btn_share = (ImageButton) dialog.findViewById(R.id.btn_share);
    }

}
