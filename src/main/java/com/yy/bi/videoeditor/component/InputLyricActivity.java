/*
 * Runs a screen where the user edits a list of lyric lines, one EditText row per line, and hands
 * the edited list back to the calling fragment. launch packs the input bean, the lines and the
 * resource path into the intent, and onCreate reads them back through initViews, initData and
 * initRecyclerView. Touching a row makes it the current row: its counter and clear button show,
 * and a text watcher writes each edit into lyricLines at the row's tag position. resetEditState
 * undoes this when another row is touched, the keyboard closes or the activity pauses. The random
 * button fills the rows from a text file through wrapTextToLines, and the right title button
 * returns the list with RESULT_OK.
 */
package com.yy.bi.videoeditor.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;

import app.editor.base.core.model.LyricLine;
import app.editor.base.core.widget.SoftKeyboardStateWatcher;
import app.platform.common.util.SharedPrefUtils;
import app.platform.common.util.StringUtils;
import f.r.a.e_2;
import support.api.logging.core.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InputLyricActivity extends FragmentActivity {
    public LyricAdapter adapter;
    public RecyclerView textListView;
    /**
     * Row being edited, or null when none; set by touchListener and cleared by resetEditState, and
     * the watcher and clear listener act only through it.
     */
    public EditText currentEditText;
    public TextView titleView;
    public TextView randomButton;
    /**
     * Replaced in initData by the list from the intent; each adapter position is an index into
     * this list, and rows are edited in place.
     */
    public List<LyricLine> lyricLines = new ArrayList<>();
    public ViewGroup rootView;
    public String resourcePath;
    public InputBean inputBean;
    public e_2 mImmersionBar = null;

    /**
     * The lyrics list is cast to ArrayList, so callers must pass an ArrayList or the cast throws
     * ClassCastException; the extra keys must match those read in initData.
     */
    public static void launch(Fragment fragment, @NonNull InputBean inputBean, List<LyricLine> lyrics, int requestCode,
                              String materialId, String materialName, String resourcePath) {
        Intent intent = new Intent(fragment.getContext(), InputLyricActivity.class);
        intent.putExtra("INPUT_BEAN", inputBean);
        intent.putParcelableArrayListExtra("CONTENT", (ArrayList<? extends Parcelable>) lyrics);
        intent.putExtra("MATERIAL_ID", materialId);
        intent.putExtra("MATERIAL_NAME", materialName);
        intent.putExtra("RESOURCE_PATH", resourcePath);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the CONTENT extra that finishWithResult writes; a null intent (for example a cancelled
     * result) yields null.
     */
    public static List<LyricLine> parseLyrics(Intent data) {
        return data != null ? data.getParcelableArrayListExtra("CONTENT") : null;
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Hiding needs a focused view with a window token; if any is missing nothing happens.
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public final void initRecyclerView() {
        adapter = new LyricAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        textListView.setLayoutManager(layoutManager);
        textListView.setAdapter(adapter);
    }

    /**
     * Resolves the random-text file under resourcePath, collects its non-empty lines, picks one at
     * random and spreads it across the rows. If the file is absent the list stays empty, get
     * throws, and the outer catch logs it, leaving the rows unchanged.
     */
    public final void fillRandomLyric() {

        try {
            String randomTextFile =
                    VideoEditOptions.getResAbsolutePath(this.resourcePath, this.inputBean.randomTextFromFile);

            List<String> textList = new ArrayList<>();
            try {
                File file = new File(randomTextFile);
                if (file.isFile() && file.exists()) {
                    InputStreamReader inputStreamReader;
                    inputStreamReader = new InputStreamReader(new FileInputStream(file));
                    int index = 0;
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        if (!"".equals(line)) {
                            // The plus sign is escaped because split takes a regex; element 0
                            // keeps the text before the first plus, so "hello world+abc" becomes
                            // "hello world".
                            line = line.split("\\+")[0];
                            textList.add(index, line);
                            index++;
                        }
                    }
                    inputStreamReader.close();
                    bufferedReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            double random = Math.random();
            // Math.random is below 1.0, so the index lies in 0..size-1; with 5 lines and random
            // 0.99 the index is (int) 4.95 = 4.
            wrapTextToLines(textList.get((int) (random * textList.size())).toString());
        } catch (Exception e) {
            Logger.error("InputStringComponent", "resetBeanNameWithFile fail", e, new Object[0]);
        }
    }

    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentEditText != null) {
                Object tag = currentEditText.getTag();
                // The tag is the adapter position stored in onBindViewHolder; the cast unboxes it
                // to int.
                int position = (int) tag;
                // Bounds check so a stale tag never indexes past the list.
                if (position < lyricLines.size()) {
                    LyricLine item = lyricLines.get(position);
                    item.text = "";
                }

                // Clearing the field also fires the attached watcher, which writes the empty text
                // to the same item again.
                currentEditText.setText("");
                updateCounter();
            }
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            Logger.info("InputLyricActivity", "beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
            Logger.info("InputLyricActivity", "onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Copies the whole field text into the item at the current row's tag, so lyricLines
            // always matches what is typed in the current row.
            if (currentEditText != null) {
                Object tag = currentEditText.getTag();
                int position = (int) tag;
                if (position < lyricLines.size()) {
                    LyricLine item = lyricLines.get(position);
                    item.text = editable.toString();
                    Logger.info("InputLyricActivity", "change " + position + "->" + editable.toString());
                    updateCounter();
                }
            }
        }
    };

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                if (hasFocus) {
                    EditText editText = (EditText) v;
                    // The caret move is posted 10 ms later on the main looper instead of done at
                    // once, so it runs after this focus event finishes; it puts the caret at the
                    // end of the text.
                    mainHandler.postDelayed(() -> editText.setSelection(editText.getText().length()), 10);
                }
            }
        }
    };

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touching the row already being edited changes nothing; every branch returns false so
            // the EditText still handles the touch itself.
            if (currentEditText == view) {
                return false;
            }
            // On finger up the touched row becomes current: the previous row is reset first, then
            // its counter, clear button and field are found in the touched view's parent.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                resetEditState();

                View parentView = (View) view.getParent();
                counterView = parentView.findViewById(R.id.value_et_length);
                if (counterView != null) {
                    counterView.setVisibility(View.VISIBLE);
                }
                clearView = parentView.findViewById(R.id.value_et_clear);
                if (clearView != null) {
                    clearView.setVisibility(View.VISIBLE);
                }
                currentEditText = parentView.findViewById(R.id.value_et);
                // The watcher is attached only to the current field, so text set into other rows
                // during binding is not written back; resetEditState detaches it again.
                currentEditText.addTextChangedListener(textWatcher);
                updateCounter();
                return false;
            }
            return false;
        }
    };

    public View clearView;
    public TextView counterView;
    public SoftKeyboardStateWatcher keyboardObserver;

    public void initImmersionBar() {
        e_2 mImmersionBar = e_2.b(this);
        mImmersionBar.e(android.R.color.white);
        mImmersionBar.a(true, 0.3f);
        mImmersionBar.a(true);
        mImmersionBar.b(true);
        // The configured instance is kept in the field so onDestroy can call a() on it.
        this.mImmersionBar = mImmersionBar;
        mImmersionBar.b();
    }

    /**
     * Shows "typed/limit", for example 7 characters with autoWrapLength 12 gives "7/12"; it
     * updates only while the counter is visible.
     */
    public final void updateCounter() {
        if (counterView != null && currentEditText != null && counterView.getVisibility() == View.VISIBLE
                && inputBean != null) {
            counterView.setText(
                    String.format(Locale.US,
                            "%d/%d", currentEditText.getText().length(), inputBean.autoWrapLength));
        }
    }

    // 拦截返回键
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events are consumed, so the screen is left through the left or right title
        // buttons.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Must run after setContentView because it looks up the random button container; the container
     * is changed only when the bean has a non-empty path, otherwise the layout default stays.
     */
    public final void initData() {
        String materialId = getIntent().getStringExtra("MATERIAL_ID");
        String materialName = getIntent().getStringExtra("MATERIAL_NAME");
        this.resourcePath = getIntent().getStringExtra("RESOURCE_PATH");

        inputBean = (InputBean) getIntent().getSerializableExtra("INPUT_BEAN");
        // Replaces the default empty list; the adapter reads this field on each call, so it sees
        // the intent's list.
        lyricLines = getIntent().getParcelableArrayListExtra("CONTENT");

        if (inputBean != null) {
            if (!StringUtils.isEmpty(inputBean.path)) {
                if (hasRandomText()) {
                    findViewById(R.id.random_btn_container).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.random_btn_container).setVisibility(View.GONE);
                }
            }
        }
    }

    public final void initViews() {
        rootView = findViewById(R.id.root_view);

        textListView = rootView.findViewById(R.id.text_list);


        titleView = rootView.findViewById(R.id.title);

        // Left button cancels: the result carries an empty intent and no lyrics.
        rootView.findViewById(R.id.left).setOnClickListener(v -> {
            hideSoftKeyboard(this);
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });

        rootView.findViewById(R.id.right).setOnClickListener(v -> finishWithResult());

        randomButton =
                (TextView) findViewById(R.id.random_btn);
        // Checks whether any row already holds text before replacing all rows.
        randomButton.setOnClickListener(view -> {
            boolean isEmptyText = true;
            for (LyricLine item : lyricLines) {
                if (item.text.length() > 0) {
                    isEmptyText = false;
                    break;
                }
            }

            // The flag is read and cleared on the first press whatever happens next, so the
            // confirm dialog can appear only on that first press and only if text exists; a first
            // press on empty rows fills directly and never asks again.
            boolean firstRandom = SharedPrefUtils.getBoolean("sp_first_random_lyric", true);
            if (firstRandom) {
                SharedPrefUtils.putBoolean("sp_first_random_lyric", false);
            }
            if (!isEmptyText && firstRandom) {
                // 已有歌词时，首次随机前先提示确认
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.video_editor_template_random_text_tips)
                        .setNegativeButton(R.string.video_editor_cancel, null)
                        .setPositiveButton(R.string.video_editor_confirm, (dialog, which) -> fillRandomLyric())
                        .show();
            } else {
                fillRandomLyric();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 26 gets an unspecified orientation; all other versions are locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.video_editor_input_lyric_activity);

        initImmersionBar();

        // initViews must come first because initRecyclerView uses the textListView it finds.
        initViews();
        initData();
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both releases are null-guarded since onDestroy can follow a pause that already dropped
        // the keyboard watcher.
        if (mImmersionBar != null) {
            mImmersionBar.a();
        }
        if (keyboardObserver != null) {
            keyboardObserver.removeSoftKeyboardStateListener(keyboardCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The watcher is removed and dropped here and rebuilt on rootView in onResume, so at most
        // one listener is registered; editing also ends and the keyboard hides.
        if (keyboardObserver != null) {
            keyboardObserver.removeSoftKeyboardStateListener(keyboardCallback);
            keyboardObserver = null;
        }
        resetEditState();
        hideSoftKeyboard(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (keyboardObserver == null) {
            keyboardObserver = new SoftKeyboardStateWatcher(rootView);
            keyboardObserver.addSoftKeyboardStateListener(keyboardCallback);
        }
    }

    public final boolean hasRandomText() {
        return inputBean != null && !StringUtils.isEmpty(inputBean.randomTextFromFile);
    }

    public final void finishWithResult() {
        hideSoftKeyboard(this);

        Intent intent = new Intent();
        // Returns the same list that was edited in place; the list came from
        // getParcelableArrayListExtra, which gives an ArrayList, so the cast holds.
        intent.putParcelableArrayListExtra("CONTENT", (ArrayList<? extends Parcelable>) lyricLines);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Hides the counter and clear button, drops focus and detaches the watcher from the current
     * row; each step is null-guarded, so repeated calls do nothing more.
     */
    public final void resetEditState() {
        if (counterView != null) {
            counterView.setVisibility(View.GONE);
            counterView.setText("");
            counterView = null;
        }

        if (clearView != null) {
            clearView.setVisibility(View.GONE);
            clearView = null;
        }

        if (currentEditText != null) {
            if (currentEditText.isFocusable()) {
                currentEditText.clearFocus();
            }
            currentEditText.removeTextChangedListener(textWatcher);
            currentEditText = null;
        }
    }

    /**
     * Views come from the row layout; inputBean is read at construction, so it must be set before
     * the adapter creates holders.
     */
    public class MultiTextViewHolder extends BaseViewHolder {
        public TextView mTitle;
        public ImageView mClear;
        public EditText mEditText;

        public MultiTextViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.title);
            mClear = (ImageView) v.findViewById(R.id.value_et_clear);
            mEditText = (EditText) v.findViewById(R.id.value_et);
            mEditText.setHint(inputBean.tips);

            // A positive autoWrapLength caps typed length per row; zero or less leaves input
            // unlimited.
            if (inputBean.autoWrapLength > 0) {

                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputBean.autoWrapLength)});
            }
            mEditText.setOnTouchListener(touchListener);
            mEditText.setOnFocusChangeListener(focusChangeListener);
            mClear.setOnClickListener(clearClickListener);
        }
    }

    /**
     * Clears every row, then fills rows from value. Text longer than a positive autoWrapLength is
     * cut after a space or comma once the width is within 2 of the limit or past it; the separator
     * stays at the row's end. Example with limit 5 and "ab cd,efgh ij": the space at width 2 is
     * skipped, the comma at width 5 ends row 0 as "ab cd,", the space after "efgh" ends row 1, and
     * "ij" goes to row 2.
     */
    public final void wrapTextToLines(String value) {
        // reset
        for (LyricLine item : lyricLines) {
            item.text = "";
        }

        if (inputBean.autoWrapLength > 0 && value.length() > inputBean.autoWrapLength) {
            int pos = 0;
            String line = "";
            int lineWidth = 0;

            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);

                // A newline restarts the width count but stays in the text.
                if (ch == '\n') {
                    lineWidth = 0;
                }

                line += ch;

                if ((ch == ' ' || ch == ',') && (Math.abs(lineWidth - inputBean.autoWrapLength) < 3 ||
                        lineWidth > inputBean.autoWrapLength)) {
                    // Pieces beyond the number of rows are dropped, while pos still advances.
                    if (lyricLines.size() > pos) {
                        lyricLines.get(pos).text = line;
                    }
                    pos++;
                    // Width restarts at zero and the increment below makes it 1, so the next
                    // character counts as width 1.
                    lineWidth = 0;
                    line = "";
                }
                lineWidth++;
            }

            if (line.length() > 0 && lyricLines.size() > pos) {
                lyricLines.get(pos).text = line;
            }

            adapter.notifyDataSetChanged();
            return;
        }

        // Short text or no limit puts the whole value in the first row; an empty list receives
        // nothing.
        if (lyricLines.size() > 0) {
            lyricLines.get(0).text = value;
        }

        adapter.notifyDataSetChanged();
    }

    public class LyricAdapter extends RecyclerView.Adapter<MultiTextViewHolder> {

        @NonNull
        @Override
        public MultiTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(InputLyricActivity.this)
                    .inflate(R.layout.video_editor_item_simple_lyric_text, parent, false);

            return new MultiTextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MultiTextViewHolder holder, int position) {
            // Stores the position the watcher and clear listener use to find the item.
            holder.mEditText.setTag(position);
            // The title format string takes the 1-based row number, so position 0 shows as 1.
            holder.mTitle.setText(String.format(Locale.US,
                    getResources().getString(R.string.video_editor_lyric_tips), (position + 1)));
            LyricLine item = lyricLines.get(position);
            holder.mEditText.setText(item.text);
        }

        @Override
        public int getItemCount() {
            return lyricLines.size();
        }
    }

    public SoftKeyboardStateWatcher.SoftKeyboardStateListener keyboardCallback = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        }

        @Override
        public void onSoftKeyboardClosed() {
            // Closing the keyboard ends editing, hiding the counter and detaching the watcher.
            resetEditState();
        }
    };
}
