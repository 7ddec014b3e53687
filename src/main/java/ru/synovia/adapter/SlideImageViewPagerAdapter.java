/*
 * Supplies a ViewPager with one promo slide per PromoblockModel. instantiateItem inflates the
 * slide, sizes its image for the current orientation and loads picturesUrl asynchronously with
 * Ion. Once the bitmap arrives, it tints the gradient and background views with the averaged
 * top-edge colour from getColor. Tapping a slide opens the fragment that matches its brand type
 * through FragmentController. Each page's key object is its own root view, and both
 * isViewFromObject and destroyItem rely on that.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.fragments.VideoPartFragment;
import ru.synovia.fragments.VideoSerialFragment;
import ru.synovia.fragments.VideoSingleFragment;
import ru.synovia.model.BrandModel;
import ru.synovia.model.PromoblockModel;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class SlideImageViewPagerAdapter extends PagerAdapter {

    private Activity mContext;
    private List<PromoblockModel> mResources;
    private LayoutInflater mLayoutInflater;

    public SlideImageViewPagerAdapter(Activity context, List<PromoblockModel> resources) {
        this.mContext = context;
        this.mResources = resources;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    public PromoblockModel getItem(int position) {
        return mResources.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.viewpager_slide_image, container, false);

        final ImageView imageView = (ImageView) itemView
                .findViewById(R.id.imageView);
        final View gradient = itemView
                .findViewById(R.id.gradient);

        final View background = itemView
                .findViewById(R.id.background);

        // In portrait, the image takes the full real screen width and its height is that width
        // divided by 2.4285715. For example, a width of 1080 gives a height of 444 after
        // truncation.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = Utils.getRealScreenSize(mContext).x;
            params.height = (int) (Utils.getRealScreenSize(mContext).x / 2.4285715F);

            Log.d("slide", params.height, params.width, Utils.getRealScreenSize(mContext));
            imageView.setLayoutParams(params);
        } else {
            // Landscape sizing applies only when Utils.is1280 is false; otherwise the layout's own
            // size is kept. For example, a real screen height of 720 gives a height of 360 and a
            // width of 874.
            if (!Utils.is1280(mContext)) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = Utils.getRealScreenSize(mContext).y / 2;
                params.width = (int) (params.height * 2.4285715F);
                imageView.setLayoutParams(params);
            }
        }

        final String imageUrl = mResources.get(position).picturesUrl;

        Ion.with(mContext)
                .load(imageUrl)
                .withBitmap()
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap bitmap) {
                        // This runs even when loading failed. In that case bitmap is null, the
                        // image is cleared and the tinting below is skipped.
                        imageView.setImageBitmap(bitmap);
                        if (gradient != null && bitmap != null) {

                            int color = SlideImageViewPagerAdapter.this.getColor(bitmap);
                            // The gradient fades from the sampled colour at the top to transparent
                            // at the bottom, over a background filled with the same colour.
                            GradientDrawable draw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, Color.TRANSPARENT});
                            draw.setCornerRadius(0f);
                            gradient.setBackgroundDrawable(draw);

                            background.setBackgroundColor(color);
                        }
                    }
                });

        // The page is attached to the container here because PagerAdapter expects instantiateItem
        // to add the view it returns.
        container.addView(itemView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Slides with no brand or with zero videos do nothing on tap, and brand types
                // other than the three cases below fall through the switch without opening
                // anything.
                if (mResources.get(position).brandModel == null)
                    return;

                if (mResources.get(position).brandModel.countVideo == 0)
                    return;

                Log.d("type", mResources.get(position).brandModel.type);
                switch (mResources.get(position).brandModel.type) {
                    case BrandModel.SERIAL:
                        FragmentController.newFragment(VideoSerialFragment.newInstance(mResources.get(position).brandModel), R.layout.fragment_video_serial, true);
                        break;
                    case BrandModel.PART_MOVIE:
                        FragmentController.newFragment(VideoPartFragment.newInstance(mResources.get(position).brandModel), R.layout.fragment_video_part, true);
                        break;
                    case BrandModel.SINGLE:
                        FragmentController.newFragment(VideoSingleFragment.newInstance(mResources.get(position).brandModel), R.layout.fragment_video_single, true);
                        break;
                }
            }
        });


        return itemView;
    }


    // average colour of pixels sampled every 70px along the top edge
    private int getColor(Bitmap bitmap){
        // Takes one sample per 70 pixels of width, truncated: a 1000 px bitmap gives 14 samples at
        // x = 0, 70, ..., 910.
        int length=bitmap.getWidth()/70;
        int[] res=new int[length ];
        // Even-numbered samples are read from row 0 and odd-numbered ones from row 5.
        for (int i=0 ;i<res.length;i++)
            res[i]=bitmap.getPixel(70*i, i%2==0?0:5 );

        int red=0;
        int green=0;
        int blue=0;
        for (int i=0 ;i<res.length ;i++){
                red+=Color.red(res[i]);
            blue+=Color.blue(res[i]);
            green+=Color.green(res[i]);
        }
         // Integer averaging of each channel truncates toward zero.
         red=red/res.length;
        blue=blue/res.length;
        green=green/res.length;
        return Color.rgb(red,green,blue);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the slide layout's root to be a RelativeLayout, which is the view
        // instantiateItem returned as the key.
        container.removeView((RelativeLayout) object);
    }
}
