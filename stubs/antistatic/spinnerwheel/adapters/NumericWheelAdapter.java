// Stand-in for antistatic.spinnerwheel.adapters.NumericWheelAdapter (android-spinnerwheel, not
// served by Maven Central). Written from the callers (CustomNumericWheelAdapter and the picker view
// models): a wheel adapter for the whole numbers minValue..maxValue, shown as text.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter implements WheelViewAdapter {

    /** Turns a wheel value into the text shown for it. */
    public interface IntParamFunction<T> {
        T apply(int param);
    }

    public static final int DEFAULT_MIN_VALUE = 0;
    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_TEXT_SIZE = 18;

    /** Layout resource of an item; 0 makes a plain TextView. */
    protected int itemResourceId;
    /** Id of the TextView inside the item layout; 0 means the item view is the TextView. */
    protected int itemTextResourceId;
    /** Layout resource of an empty item; 0 makes a blank view. */
    protected int emptyItemResourceId;

    protected final Context context;
    private final LayoutInflater inflater;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private final IntParamFunction<String> textFunction;
    private int textColor = Color.DKGRAY;

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, (String) null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this(context, minValue, maxValue, format, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue,
                               IntParamFunction<String> textFunction) {
        this(context, minValue, maxValue, null, textFunction);
    }

    private NumericWheelAdapter(Context context, int minValue, int maxValue, String format,
                                IntParamFunction<String> textFunction) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.textFunction = textFunction;
    }

    @Override
    public int getItemsCount() {
        long count = (long) maxValue - minValue + 1;
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, count));
    }

    /** Text of the item at index, i.e. of the value minValue + index. */
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        if (textFunction != null) {
            Object text = ((IntParamFunction) textFunction).apply(value);
            return text == null ? "" : text.toString();
        }
        if (format != null) {
            return String.format(format, value);
        }
        return Integer.toString(value);
    }

    @Override
    public View getItem(int index, boolean isCenterItem, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : newView(itemResourceId, parent);
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText(getItemText(index));
            configureTextView(textView, isCenterItem);
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        return emptyItemResourceId != 0 ? inflater.inflate(emptyItemResourceId, parent, false) : new View(context);
    }

    /** Sets the text colour of the items. */
    public void setTextColor(int color) {
        textColor = color;
    }

    /** The text colour of the items. */
    public int getTextColor() {
        return textColor;
    }

    /** Styles an item's TextView; subclasses add their own look after calling this. */
    protected void configureTextView(TextView textView, boolean isCenterItem) {
        textView.setTextColor(textColor);
        if (itemResourceId == 0) {
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
        }
        int size = getTextSize();
        if (size > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /** Item text size in sp; 0 keeps the size the item layout gives. */
    protected int getTextSize() {
        return DEFAULT_TEXT_SIZE;
    }

    private View newView(int layout, ViewGroup parent) {
        if (layout == 0) {
            return new TextView(context);
        }
        return inflater.inflate(layout, parent, false);
    }

    private TextView findTextView(View view) {
        if (itemTextResourceId == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        View textView = view.findViewById(itemTextResourceId);
        return textView instanceof TextView ? (TextView) textView : null;
    }
}
