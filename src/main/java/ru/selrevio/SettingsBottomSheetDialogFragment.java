/*
 * Shows a bottom-sheet settings menu for the video player with a quality row and a radio row.
 * setupDialog inflates the layout, forces the sheet fully open, links the sheet behavior to a
 * callback that dismisses when hidden, and builds one row per quality model. Picking a quality
 * saves its id under "qualityVideo", informs the quality listener and hides the sheet, which in
 * turn dismisses it. The radio row dismisses at once and informs the radio listener. setQuality
 * and both listener setters must be called before the dialog is set up, since setupDialog and the
 * click handlers read those fields.
 */
package ru.selrevio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.utils.Utils;

import trikita.log.Log;

public class SettingsBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private ClickQualityListener clickQualityListener;
    private ClickRadioListener clickRadioListener;
    /**
     * Quality choices given by setQuality; setQualityLayout reads it during setupDialog, so it
     * must be set first.
     */
    private List<ILBPlayer.QualityModel> quelity;
    private View contentView;

    interface ClickQualityListener {
        void onClick(int id);
    }

    interface ClickRadioListener {
        void onClick();
    }

    private BottomSheetBehavior behavior;

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.lb_player_bottom_sheet, null);
        dialog.setContentView(contentView);

        // Runs after every layout pass and sets the sheet to expanded with a zero peek height, so
        // it opens fully and a collapse shows nothing.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // design_bottom_sheet is the FrameLayout that BottomSheetDialog wraps around the
                // content, so it carries the behavior.
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
            }
        });
        // After setContentView the content's parent is that same sheet frame, so its
        // CoordinatorLayout params give the behavior the quality rows later hide.
        behavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Must follow setContentView because it looks up views inside contentView.
        setQualityLayout();

        // The menu has two levels in one layout: tapping the quality row hides the main level and
        // shows the list of quality rows.
        contentView.findViewById(R.id.quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentView.findViewById(R.id.level_main).setVisibility(View.GONE);
                contentView.findViewById(R.id.level_quality).setVisibility(View.VISIBLE);
            }
        });

        // Dismisses before notifying, so the listener runs with the sheet already closing.
        contentView.findViewById(R.id.radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                clickRadioListener.onClick();
            }
        });
    }

    /**
     * Runs only on a cancel, such as back or a tap outside, not on the dismiss() calls here; it
     * hides the activity's controller view and puts main_layout back into fullscreen with hidden
     * navigation.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().findViewById(R.id.controller).setVisibility(View.GONE);
        getActivity().findViewById(R.id.main_layout).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * Turns a hidden sheet, whether swiped away or hidden after a quality pick, into a real
     * dismiss of the fragment.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    private void setQualityLayout() {
        // The quality menu appears only with more than two choices; with two or fewer the quality
        // row is hidden and no rows are built.
        if (quelity.size() > 2) {
            TextView quality = (TextView) contentView.findViewById(R.id.quality);
            quality.setVisibility(View.VISIBLE);
            // The saved id defaults to 0 when none is stored, so a model with id 0 is then marked
            // current.
            int currentQuality = Utils.getSharedPreferences(getContext()).getInt("qualityVideo", 0);

            LinearLayout level = (LinearLayout) contentView.findViewById(R.id.level_quality);
            for (ILBPlayer.QualityModel qualityModel : quelity) {
                // The matching model also sets the header text; if no id matches, the header keeps
                // its layout text and no row gets the check mark.
                if (currentQuality == qualityModel.id) {
                    // An automatic choice is shown by name alone; others get a rate suffix, e.g.
                    // name "720" gives "Качество:  720 кбит/сек".
                    if (qualityModel.name.equals(LBExoPlayer.AUTO_QUALITY))
                        text(quality, "Качество: ", qualityModel.name);
                    else
                        text(quality, "Качество: ", qualityModel.name+" кбит/сек");
                    level.addView(getTextView(qualityModel.name, qualityModel.id, true));
                } else {
                    level.addView(getTextView(qualityModel.name, qualityModel.id, false));
                }
            }
        } else {
            contentView.findViewById(R.id.quality).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one 48dp quality row; the current row shows a check icon at the left, and the others
     * are indented 72dp instead of showing it.
     */
    private TextView getTextView(String name, int id, boolean isCurrent) {
        TextView view = new TextView(getContext());
        view.setText(name);
        view.setTextColor(Color.parseColor("#de212121"));
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Reads the theme's selectableItemBackground so the row gets the standard touch feedback,
        // then recycles the TypedArray.
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        view.setBackgroundResource(typedArray.getResourceId(0, 0));
        typedArray.recycle();
        view.setHeight(LBUtils.dptopx(getContext(), 48));
        if (isCurrent) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done, 0, 0, 0);
            view.setCompoundDrawablePadding(LBUtils.dptopx(getContext(), 32));
            view.setPadding(LBUtils.dptopx(getContext(), 16), 0, LBUtils.dptopx(getContext(), 16), 0);
        } else {
            view.setPadding(LBUtils.dptopx(getContext(), 72), 0, LBUtils.dptopx(getContext(), 16), 0);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("quality", id);
                // commit writes synchronously, so the new id is stored before the listener runs.
                Utils.getSharedPreferencesEditor(getContext()).putInt("qualityVideo", id).commit();
                clickQualityListener.onClick(id);
                // Hiding the sheet fires the STATE_HIDDEN callback, which dismisses the fragment.
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        return view;
    }

    public void setSelectQualityListener(ClickQualityListener listener) {
        this.clickQualityListener = listener;
    }

    public void setClickRadioListener(ClickRadioListener listener) {
        this.clickRadioListener = listener;
    }

    public void setQuality(List<ILBPlayer.QualityModel> quality) {
        this.quelity =  quality;
    }

    /**
     * Sets the text to target in opaque black, a single space, and query in translucent black; the
     * span colors are why this is not a plain concatenation.
     */
    public void text(TextView textView, String target, String query) {
        Spannable spannable = new SpannableString(target);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff000000")), 0, target.length(), 0);
        Spannable spannable2 = new SpannableString(query);
        spannable2.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, query.length(), 0);
        textView.setText(TextUtils.concat(spannable," ", spannable2));
    }
}
