/*
 * Shows a row of non-focusable boxes for a verification code, fed by one hidden EditText that does
 * the real typing. initAttributes reads the count, size, colors, backgrounds and allowed
 * characters from attributes. initViews then builds the boxes, adds them to the container and
 * attaches the listeners. CodeTextWatcher puts each typed character into the first empty box and
 * clears the EditText again, while the delete key empties the last filled box. The box after the
 * last filled one gets the focus background, and InputCompleteListener hears of each entry and
 * removal.
 */
package com.welvinor.module_user.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvinor.module_user.R;

import transform.UpperCaseTransformation;

public class VerificationCodeView extends RelativeLayout {
    // 输入框个数
    public int codeLength;

    // 输入框宽度
    public int itemWidth;

    // 字体大小
    public float textSize;

    // 字体颜色
    public int textColor;

    // 分割线
    public Drawable dividerDrawable;

    // 输入框背景
    public Drawable focusBackground, normalBackground;

    //样式
    public int mode;

    /**
     * When true, the boxes display letters uppercased and getInputContent uppercases its result;
     * the text stored in each box is unchanged.
     */
    public boolean upperCase;

    //输入类型，（inputType = 0）数字、字母  还是  （inputType = 1）数字
    public int inputType;

    /**
     * Style code read from attributes: 2 means bold, 4 italic and 6 bold italic; 1 or any other
     * value keeps the default typeface.
     */
    public int textStyle;

    // 自定义监听器
    public InputCompleteListener inputCompleteListener;

    // 输入框视图数组
    public TextView[] codeViews;

    /**
     * Hidden input that receives keystrokes; it is emptied after each non-empty change, so typed
     * text only passes through it on the way to a box.
     */
    public EditText editText;

    public LinearLayout container;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.user_layout_identifying_code, this);
        container = findViewById(R.id.container_et);

        editText = findViewById(R.id.et_number);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.user_VerificationCodeView, defStyleAttr, 0);
        // These defaults apply when an attribute is missing: mode 1, digits only, one box, boxes
        // 42 px wide, 16sp text, black, normal style.
        mode = typedArray.getInteger(R.styleable.user_VerificationCodeView_user_icv_mode, 1);
        inputType = typedArray.getInteger(R.styleable.user_VerificationCodeView_user_icv_input_type, 1);
        upperCase = typedArray.getBoolean(R.styleable.user_VerificationCodeView_user_icv_et_a2biga, false);
        codeLength = typedArray.getInteger(R.styleable.user_VerificationCodeView_user_icv_et_number, 1);
        itemWidth = typedArray.getDimensionPixelSize(R.styleable.user_VerificationCodeView_user_icv_et_width, 42);
        dividerDrawable = typedArray.getDrawable(R.styleable.user_VerificationCodeView_user_icv_et_divider_drawable);
        textSize = typedArray.getDimensionPixelSize(R.styleable.user_VerificationCodeView_user_icv_et_text_size, (int) spToPx(16, context));
        textColor = typedArray.getColor(R.styleable.user_VerificationCodeView_user_icv_et_text_color, Color.BLACK);
        textStyle = typedArray.getInt(R.styleable.user_VerificationCodeView_user_icv_et_text_style, 1);
        focusBackground = typedArray.getDrawable(R.styleable.user_VerificationCodeView_user_icv_et_bg_focus);
        normalBackground = typedArray.getDrawable(R.styleable.user_VerificationCodeView_user_icv_et_bg_normal);
        typedArray.recycle();

        if (inputType == 1) {///是否只允许数字
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            // Plain text input would accept any character, so the key listener narrows it to ASCII
            // digits and letters.
            editText.setKeyListener(keyListener);
        }

        // 提供默认值，防止 attrs.xml 中没有设置
        if (dividerDrawable == null) {
            dividerDrawable = context.getResources().getDrawable(R.drawable.user_shape_divider_verification);
        }

        if (focusBackground == null) {
            focusBackground = context.getResources().getDrawable(R.drawable.user_shape_icv_et_verification_code_bg_focus);
        }

        if (normalBackground == null) {
            normalBackground = context.getResources().getDrawable(R.drawable.user_shape_icv_et_verification_code_bg_normal);
        }

        initViews();
    }

    @SuppressLint("WrongConstant")
    private void createCodeViews(Context context, int codeLength, int itemWidth,
                                 Drawable dividerDrawable, float textSize, int textColor) {
        // 隐藏 EditText 的光标
        editText.setCursorVisible(false);
        // Caps a paste or programmatic set at codeLength characters; the watcher still keeps only
        // the first of them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});

        // 设置分割线
        if (dividerDrawable != null) {
            // The bounds come from the drawable's minimum size before the drawable is handed to
            // the container as its divider.
            dividerDrawable.setBounds(0, 0, dividerDrawable.getMinimumWidth(), dividerDrawable.getMinimumHeight());
            container.setDividerDrawable(dividerDrawable);
        }

        // 初始化输入框视图
        codeViews = new TextView[codeLength];
        for (int i = 0; i < codeViews.length; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setWidth(itemWidth);
            textView.setHeight(itemWidth); // 设置为正方形
            switch (textStyle) {
                case 1:
                    break;
                case 2:
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    break;
                case 4:
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    break;
                case 6:
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    break;
            }


            // 设置首个输入框的背景
            if (i == 0) {
                textView.setBackgroundDrawable(focusBackground);
            } else {
                textView.setBackgroundDrawable(normalBackground);
            }

            textView.setGravity(Gravity.CENTER);
            // Boxes cannot take focus, so all key input reaches the hidden EditText.
            textView.setFocusable(false);
            codeViews[i] = textView;
        }
    }

    public EditText getEt() {
        return editText;
    }

    public void setEt(EditText editText) {
        this.editText = editText;
    }

    public int getEtNumber() {
        return codeLength;
    }

    /**
     * The old boxes and watcher are removed first because initViews adds both again; otherwise the
     * container would hold two sets of boxes and the EditText two watchers.
     */
    public void setEtNumber(int etNumber) {
        this.codeLength = etNumber;
        editText.removeTextChangedListener(textWatcher);
        container.removeAllViews();
        // 重新初始化视图
        initViews();
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears every box and puts the focus background back on the first box, without notifying
        // inputCompleteListener.
        for (int i = 0; i < codeViews.length; i++) {
            if (i == 0) {
                codeViews[i].setBackgroundDrawable(focusBackground);
            } else {
                codeViews[i].setBackgroundDrawable(normalBackground);
            }
            codeViews[i].setText("");
        }
    }

    /**
     * 获取输入内容
     */
    public String getInputContent() {
        // Empty boxes add nothing: with 4 boxes holding "a","b","","" the result is "ab", or "AB"
        // when upperCase is set.
        StringBuilder sb = new StringBuilder();
        for (TextView tv : codeViews) {
            sb.append(tv.getText().toString().trim());
        }
        return upperCase ? sb.toString().toUpperCase() : sb.toString();
    }

    /**
     * dp 转 px
     */
    public float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * sp 转 px
     */
    public float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST, as produced by wrap_content, is replaced by an exact 50dp height; other modes
        // pass through unchanged.
        if (heightMode == MeasureSpec.AT_MOST) {
            int desiredHeight = (int) dpToPx(50, getContext());
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Called on construction and from setEtNumber; each call creates fresh boxes and adds one more
     * text watcher, so callers must remove the old ones first.
     */
    private void initViews() {
        createCodeViews(getContext(), codeLength, itemWidth, dividerDrawable, textSize, textColor);
        addViewsToContainer(codeViews);
        setupListeners();
    }

    /**
     * Feeds the code one character at a time through the EditText, so each character passes
     * through the watcher like a keystroke. For "12", "1" and then "2" fill the first empty boxes.
     * The code must not be null.
     */
    public void setCodeText(String code) {
        for (int i = 0; i < code.length(); ) {
            editText.setText(code.substring(i, ++i));
        }
    }

    public NumberKeyListener keyListener = new NumberKeyListener() {
        @Override
        public char[] getAcceptedChars() {
            // The accepted characters are ASCII digits and letters in both cases.
            char[] numberChars = String.format("1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
            return numberChars;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }
    };

    private void setupListeners() {
        editText.addTextChangedListener(textWatcher);

        editText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN removes one box per press, and returning true keeps
                // the EditText from handling the delete itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleteLastFromView(VerificationCodeView.this);
                    return true;
                }
                return false;
            }
        });
    }

    public CodeTextWatcher textWatcher = new CodeTextWatcher();

    /**
     * 接收输入
     */
    public class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //no code
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //no code
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // Keeps just the first character when several arrive at once; pasting "123" fills only
            // one box, with "1".
            if (input != null && !TextUtils.isEmpty(input) && input.length() != 1) {

                input = input.substring(0, 1);
            }

            if (input != null && !TextUtils.isEmpty(input)) {
                appendCode(VerificationCodeView.this, input);
                // Clearing re-enters this method with empty text, which the check above ignores,
                // and leaves the EditText ready for the next character.
                getEditText(VerificationCodeView.this).setText("");
            }
        }
    }

    public static void appendCode(VerificationCodeView verificationcode, String code) {
        verificationcode.setText(code);
    }

    public static EditText getEditText(VerificationCodeView verificationcode) {
        return verificationcode.editText;
    }

    /**
     * 删除最后一个字符
     */
    private void deleteLast() {
        // Scans from the end for the last non-empty box. With boxes "1","2","","" it clears index
        // 1, gives that box the focus background and resets index 2 to normal.
        for (int i = codeViews.length - 1; i >= 0; i--) {
            String text = codeViews[i].getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            codeViews[i].setText("");

            if (inputCompleteListener != null) {
                inputCompleteListener.onCodeRemoved(editText);
            }
            codeViews[i].setBackgroundDrawable(focusBackground);
            // The last box has no successor, so this bound check keeps the index inside the array.
            if (i < codeLength - 1) {
                codeViews[i + 1].setBackgroundDrawable(normalBackground);
            }
            break;
        }
    }

    public static void deleteLastFromView(VerificationCodeView verificationcode) {
        verificationcode.deleteLast();
    }

    /**
     * 填入第一个空的输入框
     */

    private void setText(String code) {
        // Fills the first empty box. With "1","","","" and code "5", index 1 gets "5" and the
        // normal background (mode 1) or none, and index 2 gets focus. When every box is full,
        // nothing changes and no listener fires.
        for (int i = 0; i < codeViews.length; i++) {
            String text = codeViews[i].getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                codeViews[i].setText(code);

                if (inputCompleteListener != null) {
                    inputCompleteListener.onCodeEntered(editText);
                }
                //改变属性
                if (mode == 1) {
                    codeViews[i].setBackgroundDrawable(normalBackground);
                } else {
                    // Color 0 is fully transparent, so in modes other than 1 a filled box shows no
                    // background.
                    codeViews[i].setBackgroundColor(0);
                }
                if (i < codeLength - 1) {
                    codeViews[i + 1].setBackgroundDrawable(focusBackground);
                }
                break;
            } else {
                continue;
            }
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * Both callbacks receive the hidden EditText, not the boxes; read the entered code with
     * getInputContent.
     */
    public interface InputCompleteListener {

        void onCodeEntered(EditText et);

        void onCodeRemoved(EditText et);

    }

    private void addViewsToContainer(TextView[] codeViews) {
        for (int i = 0; i < codeViews.length; i++) {
            if (upperCase) {
                // Each box gets its own transformation, which uppercases only what is displayed;
                // getInputContent uppercases separately.
                codeViews[i].setTransformationMethod(new UpperCaseTransformation());
            }
            container.addView(codeViews[i]);
        }
    }
}
