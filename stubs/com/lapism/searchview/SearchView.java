// Stand-in for the lapism search view library (not served by any registry here), written from its
// callers (MainActivity, BaseFragment, SearchFragment): a bar with a back icon, a text field and a
// voice button, built in code.
package com.lapism.searchview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import trikita.log.Log;

public class SearchView extends FrameLayout {
    /**
     * SearchFragment.onActivityResult expects the voice result under this request code.
     */
    private static final int SPEECH_REQUEST_CODE = 4000;

    private final EditText editText;
    private String voiceText = "";
    private OnQueryTextListener onQueryTextListener;
    private OnOpenCloseListener onOpenCloseListener;
    private OnMenuClickListener onMenuClickListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar itself takes the focus that close() clears, so the field does not get it back.
        setFocusableInTouchMode(true);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        row.addView(icon(context, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material, padding, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClickListener != null) onMenuClickListener.onMenuClick();
            }
        }));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("Поиск");
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH || onQueryTextListener == null) return false;
                return onQueryTextListener.onQueryTextSubmit(editText.getText().toString());
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) onQueryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onOpenCloseListener == null) return;
                if (hasFocus) onOpenCloseListener.onOpen();
                else onOpenCloseListener.onClose();
            }
        });
        row.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        row.addView(icon(context, android.support.v7.appcompat.R.drawable.abc_ic_voice_search_api_material, padding, new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoice();
            }
        }));

        setTheme(0, true);
    }

    private static ImageView icon(Context context, int drawable, int padding, OnClickListener listener) {
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(AppCompatResources.getDrawable(context, drawable));
        icon.setPadding(padding, padding, padding, padding);
        icon.setOnClickListener(listener);
        return icon;
    }

    private void startVoice() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, voiceText);
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        try {
            ((Activity) context).startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e("SearchView", "no speech recognizer", e.getMessage());
        }
    }

    public void setVoiceText(String text) {
        voiceText = text;
    }

    /**
     * The stand-in has one layout: the library's version and margin presets are accepted as is.
     */
    public void setVersion(int version) {
    }

    public void setVersionMargins(int versionMargins) {
    }

    /**
     * Light or dark colours; the theme code picks among the library's presets, which the stand-in
     * does not have.
     */
    public void setTheme(int theme, boolean light) {
        setBackgroundColor(light ? Color.WHITE : Color.DKGRAY);
        editText.setTextColor(light ? Color.BLACK : Color.WHITE);
        editText.setHintTextColor(Color.GRAY);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        onOpenCloseListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    /**
     * Clears the text, drops the focus (which reports onClose) and hides the keyboard.
     */
    public void close(boolean animate) {
        // The animate flag is ignored and the bar closes at once, while the library's close(true)
        // plays a closing animation.
        editText.setText("");
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setTextInput(CharSequence text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnOpenCloseListener {
        void onOpen();

        void onClose();
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }
}
