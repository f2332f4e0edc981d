/*
 * Shows a text-entry screen that a fragment opens for a result, passing an InputBean, initial
 * content and a resource path, and returns the edited text under the "CONTENT" extra with
 * RESULT_OK, or RESULT_CANCELED. onCreate inflates the layout, then initViews binds the views and
 * click listeners, and then initData reads the extras and sets up the length limit, the line mode
 * and the random button. initViews must run before initData because initData uses the views it
 * looks up. The random button fills the field with one line picked at random from a text file
 * resolved against the resource path.
 */
package com.yy.bi.videoeditor.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;

import base.editor.video.input.binding.InputFieldBinder;
import base.shared.lang.text.TextChecks;
import support.logging.core.api.ErrorLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InputStringActivity  extends FragmentActivity {
    public ViewGroup rootView;
    public EditText valueEditText;
    public TextView lengthLimitTextView;
    public ImageView okButton;
    public TextView randomButton;
    public ImageView cancelButton;
    public String resourcePath;
    public InputBean inputBean;
    public String content;

    /**
     * Refreshes the "typed/max" counter after each edit, but only while the counter is visible,
     * which initData arranges only when maxLength is above zero.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lengthLimitTextView.getVisibility() == View.VISIBLE && inputBean != null) {
                lengthLimitTextView.setText(String.format(Locale.getDefault(), "%d/%d", valueEditText.getText().length(), inputBean.maxLength));
            }
        }
    };

    public void finishCancelled() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public void finishWithContent() {
        Intent intent = new Intent();
        // The "CONTENT" key must match the one read by getContentFromIntent.
        intent.putExtra("CONTENT", valueEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back-key event, both down and up, so back never closes the screen and the
        // user has to leave through OK or cancel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The first dropdown entry's file takes precedence over the bean's own randomTextFromFile, and
     * the method returns with the text unchanged when neither is set.
     */
    public final void fillRandomText() {
        try {
            String fullPath;
            if (inputBean.dropdown != null && !inputBean.dropdown.isEmpty() && !TextChecks.isEmpty(inputBean.dropdown.get(0).randomTextFromFile)) {
                fullPath = VideoEditOptions.getResAbsolutePath(resourcePath, inputBean.dropdown.get(0).randomTextFromFile);
            } else {
                if (!TextChecks.isEmpty(inputBean.randomTextFromFile)) {
                    fullPath = VideoEditOptions.getResAbsolutePath(resourcePath, inputBean.randomTextFromFile);
                } else {
                    return;
                }
            }
            List<String> nameList = new ArrayList<>();
            try {
                File file = new File(fullPath);
                // If the path is not a readable file, nameList stays empty, so the get below
                // throws, the outer catch logs it, and the field keeps its text.
                if (file.isFile() && file.exists()) {
                    InputStreamReader read = new InputStreamReader(new FileInputStream(file));
                    BufferedReader bufferedReader = new BufferedReader(read);
                    String lineTxt = null;

                    int i = 0;
                    while ((lineTxt = bufferedReader.readLine()) != null) {
                        // Blank lines are skipped, so i always equals the list size and lines are
                        // kept in file order.
                        if (!"".equals(lineTxt)) {
                            // Keeps only the text before the first '+' (the regex needs the
                            // escape), e.g. "Hello+world" gives "Hello".
                            nameList.add(i, lineTxt.split("\\+")[0]);
                            i++;
                        }
                    }
                    read.close();
                    bufferedReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            double random = Math.random();
            int size = nameList.size();
            // Scaling Math.random() by the size and truncating gives an index from 0 to size-1,
            // e.g. size 4 and random 0.6 give index 2.
            String randomText = nameList.get((int) (random * size)).toString();

            valueEditText.setText(randomText);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLog.error("InputStringComponent", "resetBeanNameWithFile fail", e);
        }
    }

    public final void initViews() {
        rootView = findViewById(R.id.root_view);
        valueEditText = findViewById(R.id.value_et);
        lengthLimitTextView = findViewById(R.id.length_limit_tv);
        okButton = findViewById(R.id.ok_btn);
        randomButton = findViewById(R.id.random_btn);
        cancelButton = findViewById(R.id.cancel_btn);

        valueEditText.addTextChangedListener(textWatcher);

        okButton.setOnClickListener(v -> {
            onOkClicked();
        });
        cancelButton.setOnClickListener(v -> {
            hideKeyboard(InputStringActivity.this);
            finishCancelled();
        });
        // Asks for confirmation only when the field already has text, because filling overwrites
        // it, and fills at once when the field is empty.
        randomButton.setOnClickListener(v -> {
            if (valueEditText.getText().toString().length() > 0) {
                new AlertDialog.Builder(InputStringActivity.this)
                        .setMessage(R.string.video_editor_template_random_text_tips)
                        .setCancelable(false)
                        .setNegativeButton(R.string.video_editor_cancel, null)
                        .setPositiveButton(R.string.video_editor_confirm, (dialog, which) -> fillRandomText())
                        .show();
            } else {
                fillRandomText();
            }
        });
    }

    public final void onOkClicked() {
        hideKeyboard(InputStringActivity.this);
        finishWithContent();
    }

    /**
     * Without an InputBean the method returns before touching any view, so the layout defaults
     * stay in place.
     */
    public final void initData() {
        String materialId = getIntent().getStringExtra("MATERIAL_ID");
        String materialName = getIntent().getStringExtra("MATERIAL_NAME");
        resourcePath = getIntent().getStringExtra("RESOURCE_PATH");
        inputBean = (InputBean) getIntent().getSerializableExtra("INPUT_BEAN");
        content = getIntent().getStringExtra("CONTENT");

        if (inputBean == null) {
            return;
        }

        // A positive maxLength installs a LengthFilter that cuts input beyond that many characters
        // and shows the counter, while zero or less clears all filters and hides it.
        if (inputBean.maxLength > 0) {
            valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputBean.maxLength)});

            lengthLimitTextView.setVisibility(View.VISIBLE);
        } else {
            valueEditText.setFilters(new InputFilter[]{});

            lengthLimitTextView.setVisibility(View.GONE);
        }

        // Uses the same source test as fillRandomText, so the button is shown only when a file
        // name is available.
        if (hasRandomText()) {
            randomButton.setVisibility(View.VISIBLE);
        } else {
            randomButton.setVisibility(View.GONE);
        }

        // The filter installed above also applies to this call, so preloaded content longer than
        // maxLength is cut.
        valueEditText.setText(content);
        valueEditText.setHint(inputBean.tips);
        // A value of exactly 1 allows up to 99 lines, and any other value gives a single line
        // whose keyboard action is Done.
        if (inputBean.multiline == 1) {
            valueEditText.setLines(99);
            valueEditText.setMaxLines(99);
        } else {
            valueEditText.setMaxLines(1);
            valueEditText.setSingleLine(true);
            valueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        InputFieldBinder.bind(valueEditText, inputBean);

        // Sets the counter explicitly even when it is hidden, e.g. "5/0" when maxLength is 0.
        lengthLimitTextView.setText(String.format(Locale.getDefault(), "%d/%d", valueEditText.getText().length(), inputBean.maxLength));

        // Places the cursor after the preloaded text.
        runOnUiThread(() -> valueEditText.setSelection(valueEditText.getText().length()));
    }

    /**
     * Returns true when the first dropdown entry or the bean itself names a random-text file, and
     * false for a null bean.
     */
    public final boolean hasRandomText() {
        if (inputBean != null && ((inputBean.dropdown != null && inputBean.dropdown.size() > 0 && !TextChecks.isEmpty(inputBean.dropdown.get(0).randomTextFromFile)) ||
            !TextChecks.isEmpty(inputBean.randomTextFromFile))) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API level 26 the orientation is left unspecified, and on every other level it is
        // locked to portrait.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.video_editor_input_string_activity);

        // initViews has to come first because initData writes to the views it looks up.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The extra keys here must match the ones initData reads, and the result arrives in the
     * fragment under requestCode.
     */
    public static void start(Fragment fragment, @NonNull InputBean inputBean, String content, int requestCode, String materialId, String materialName, String resourcePath){
        Intent intent = new Intent(fragment.getContext(), InputStringActivity.class);
        intent.putExtra("INPUT_BEAN", inputBean);
        intent.putExtra("CONTENT", content);
        intent.putExtra("MATERIAL_ID", materialId);
        intent.putExtra("MATERIAL_NAME", materialName);
        intent.putExtra("RESOURCE_PATH", resourcePath);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null for a null intent or when the extra is absent.
     */
    public static String getContentFromIntent(Intent data) {
        if (data != null) {
            return data.getStringExtra("CONTENT");
        } else {
            return null;
        }
    }

    /**
     * Does nothing unless the activity has a focused view with a window token, because the
     * keyboard is hidden through that token.
     */
    public static void hideKeyboard(Activity context) {
        if (context != null && context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
