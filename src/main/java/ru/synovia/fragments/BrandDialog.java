/*
 * Builds and shows a dialog describing a brand as soon as it is constructed, so callers need not
 * keep the instance. init inflates the layout and sizes the window, then showBrand fills in the
 * title, the HTML body and the preview image and calls show.
 */
package ru.synovia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import ru.synovia.model.BrandModel;
import ru.synovia.model.Pictures;
import ru.synovia.utils.Utils;

public class BrandDialog {
    private Dialog dialog = null;

    private Context mContext;
    private ImageView preview;
    private TextView title;
    private TextView open_brand;
    private WebView anonsWebView;
    private View layout_open_more;
    private FloatingActionButton fab_play;

    public BrandDialog(Context context, BrandModel brandModel) {
        showBrand(context, brandModel);
    }

    private void showBrand(Context context, final BrandModel brandModel) {
        mContext = context;
        init();

        // The layout's play button is not used here.
        fab_play.setVisibility(View.GONE);
        title.setText(brandModel.title);

        // body must be non-null; when it is empty, the web view is left blank.
        if (brandModel.body.length() > 0) {
            // Images are forced to full width with proportional height so they fit the dialog.
            String documentData = "<style>img{height: auto; width: 100%;}</style>";
            documentData += "<font color='#212121' style=\"line-height:1.5;font-size:16px\">" + brandModel.body + "</font>";
            // A fixed base URL lets relative image and link paths in body resolve.
            anonsWebView.loadDataWithBaseURL("http://russia.tv", documentData, "text/html", "UTF-8", null);
            anonsWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        // Uses the same day-number signature as the video screens, so the preview is fetched again
        // at most once a day.
        Glide.with(context).load(brandModel.pictures.get(Pictures.XW_720)).signature(new StringSignature(System.currentTimeMillis() / 1000 / 60 / 60 / 24 + ""))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(preview);
        dialog.show();
    }

    private void init() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogfragment_brand);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Narrow screens stretch the dialog to full width; wide ones size it to its content,
        // always centered.
        lp.width = !Utils.is600(mContext) ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        preview = (ImageView) dialog.findViewById(R.id.preview);
        title = (TextView) dialog.findViewById(R.id.title);
        anonsWebView = (WebView) dialog.findViewById(R.id.text_brand);
        fab_play = (FloatingActionButton) dialog.findViewById(R.id.fab_play);
    }


}
