/*
 * Shows a description dialog for one episode as soon as it is constructed, in one of two variants
 * chosen by Utils.getSmallWidth. Below 600 the window spans the full width and offers share and
 * close buttons. At 600 or more it wraps its content and shows a preview image and a play button.
 * init() looks up only the views of the chosen variant and the constructor wires only those, so
 * both must apply the same threshold test.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import ru.synovia.PlayerActivity;
import ru.synovia.model.Pictures;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class VideoDescDialog {

    private Dialog dialog = null;
    private Context mContext;
    private ImageView preview;
    private TextView share;
    private View btnClose;
    private TextView title;
    private TextView anons;
    private FloatingActionButton fab_play;

    /**
     * getAnons() must return a non-null string because its length is read directly; the dialog is
     * shown at the end of the constructor.
     */
    public VideoDescDialog(final Context mContext, final VideosBrandModel videosBrandModel){
        this.mContext = mContext;
        init();
        // The combined title is used when it is non-null and non-empty, otherwise the brand title.
        if(videosBrandModel.getCombinedTitle()!=null && videosBrandModel.getCombinedTitle().length()!=0)
            title.setText(videosBrandModel.getCombinedTitle());
        else
            title.setText(videosBrandModel.getBrandTitle());
        if(videosBrandModel.getAnons().length()==0){
            anons.setVisibility(View.GONE);
        }else {
            anons.setText(videosBrandModel.getAnons());
            Log.d(videosBrandModel.getAnons());
        }

        // Same threshold as in init(). preview and fab_play are only assigned in the wide variant,
        // so the two tests must agree or these calls hit null fields.
        if(Utils.getSmallWidth(mContext)>=600) {
            // The signature is the number of days since the epoch, so the cached preview is
            // replaced at most once per day.
            Glide.with(mContext)
                    .load(videosBrandModel.getPicture(Pictures.XW_720))
                    .signature(new StringSignature(""+System.currentTimeMillis()/(24*60*60*1000)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(preview);
            fab_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Pictures.savePictures(mContext, videosBrandModel.getPicture(Pictures.HD_1080));
                    // The fifth argument joins brand and episode ids with '$': brand 7, episode 90
                    // gives "7$90".
                    PlayerActivity.openVideo(mContext,
                            videosBrandModel.getIdForMediascope(),
                            videosBrandModel.getSourcesVideo(),
                            videosBrandModel.getCombinedTitle(),
                            videosBrandModel.getShareUrl(),
                            videosBrandModel.getBrandId() + "$" + videosBrandModel.getEpisodeId(),
                            String.valueOf(videosBrandModel.getBrandId()));
                }
            });
        }else {
            // Narrow variant: share sends the combined title and share URL through a chooser, and
            // close is the only button here that dismisses the dialog.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    intent.putExtra(Intent.EXTRA_SUBJECT, videosBrandModel.getCombinedTitle());
                    intent.putExtra(Intent.EXTRA_TEXT, videosBrandModel.getShareUrl());
                    mContext.startActivity(Intent.createChooser(intent, "Поделиться"));
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Creates the dialog, removes its title bar before setting content, and sizes the window:
     * MATCH_PARENT width under 600, WRAP_CONTENT otherwise, always wrap-content height and
     * centered.
     */
    private void init(){
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.video_desc_brand_dialog);
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = Utils.getSmallWidth(mContext)<600 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        // Only the views of the chosen variant are looked up; the fields of the other variant stay
        // null.
        if(Utils.getSmallWidth(mContext)<600){
            title = (TextView) dialog.findViewById(R.id.title);
            anons = (TextView) dialog.findViewById(R.id.anons);
            share = (TextView) dialog.findViewById(R.id.share);
            btnClose = dialog.findViewById(R.id.btn_close_brand);
        }else {
            preview = (ImageView) dialog.findViewById(R.id.preview);
            title = (TextView) dialog.findViewById(R.id.title);
            anons = (TextView) dialog.findViewById(R.id.anons);
            preview = (ImageView) dialog.findViewById(R.id.preview);
            fab_play = (FloatingActionButton) dialog.findViewById(R.id.fab_play);
        }
    }

}
