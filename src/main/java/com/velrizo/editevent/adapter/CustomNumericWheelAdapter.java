package com.velrizo.editevent.adapter;

import android.content.Context;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;

/**
 * Every constructor calls applyStyle after super, so each instance gets the same item layout and
 * colours.
 */
public class CustomNumericWheelAdapter extends NumericWheelAdapter {

    /**
     * Constructor
     *
     * @param context
     */
    public CustomNumericWheelAdapter(Context context) {
        super(context);
        // applyStyle runs after the superclass constructor, so its assignments are the last ones
        // made.
        applyStyle();
    }

    /**
     * Constructor
     *
     * @param context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public CustomNumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, minValue, maxValue);
        applyStyle();
    }

    /**
     * Constructor
     *
     * @param context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   the format string
     */
    public CustomNumericWheelAdapter(Context context, int minValue, int maxValue,
                                     String format) {
        super(context, minValue, maxValue, format);
        applyStyle();
    }

    /**
     * Constructor
     *
     * @param context
     * @param minValue           the wheel min value
     * @param maxValue           the wheel max value
     * @param parameterToTextMap
     */
    public CustomNumericWheelAdapter(Context context, int minValue, int maxValue,
                                     IntParamFunction<String> parameterToTextMap) {
        super(context, minValue, maxValue, parameterToTextMap);
        applyStyle();
    }

    /**
     * Applies the custom item layout and the default text color
     */
    private void applyStyle() {
        // The same layout resource is used in both places it is assigned here.
        itemResourceId = R.layout.item_custom_text_view;
        itemTextResourceId = R.id.tv;
        emptyItemResourceId = R.layout.item_custom_text_view;
        setTextColor(ResUtils.getColor(R.color.text_gray));
    }

    @Override
    protected void configureTextView(TextView textView, boolean isCenterItem) {

        super.configureTextView(textView, isCenterItem);
        // A colour is set in both branches, so a TextView shown again never keeps the centre-item
        // colour.
        if (isCenterItem) {
            textView.setTextColor(ResUtils.getColor(R.color.text_valid));
        } else {
            textView.setTextColor(getTextColor());
        }
    }

    @Override
    protected int getTextSize() {
        return 0;
    }
}
