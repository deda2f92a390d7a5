/*
 * Describes a bottom bar: its style, visibility, layout height, and an ordered list of item
 * models, with one item subclass per style. addItem checks each item's class against the current
 * style before storing it, so the style must be set before items are added. bindUi stores the
 * BottomBar and getUi returns it. release asks the bound bar to refresh without dropping the
 * reference. The nested item classes carry text, colors, icon providers, badges, and paddings for
 * the bar to render.
 */
package com.velrizo.base.widget.bottombar;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.BottomBar;

import java.util.ArrayList;
import java.util.List;

public class BottomBarViewModel implements IViewModel {
    private BottomBar bottomBar;

    /**
     * Keeps items in insertion order; the list itself is never null.
     */
    private List<BottomBarItemVM> items = new ArrayList<>();
    private BottomBarStyle style;
    /**
     * Starts as false, so the bar reads as hidden until setVisible(true) is called.
     */
    private boolean visible;
    /**
     * Starts at -1, which as a layout height is MATCH_PARENT.
     */
    private int height = -1;

    public BottomBarViewModel() {
    }

    public BottomBarViewModel(BottomBarStyle style) {
        this.style = style;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItem(BottomBarItemVM bottomBarItemVM) {
        // Validation runs first, so a mismatched item never enters the list.
        checkItemType(style, bottomBarItemVM);
        items.add(bottomBarItemVM);
    }

    private void checkItemType(BottomBarStyle bottomBarStyle, BottomBarItemVM bottomBarItemVM) {
        boolean matched = false;

        // A switch on a null enum throws NullPointerException, so with the no-argument constructor
        // setStyle must be called before addItem.
        switch (bottomBarStyle) {
            case ICON_TEXT_BUTTONS:
                if (bottomBarItemVM instanceof IconTextButtonItemVM) {
                    matched = true;
                }
                break;

            // SingleButtonItemVM is a sibling of FullColorButtonItemVM, not a subclass, so it
            // fails this check even though both share ColorButtonItemVM.
            case FULL_COLOR_BUTTONS:
                if (bottomBarItemVM instanceof FullColorButtonItemVM) {
                    matched = true;
                }
                break;

            case SINGLE_BUTTON:
                if (bottomBarItemVM instanceof SingleButtonItemVM) {
                    matched = true;
                }
                break;

            default:
                break;
        }

        if (!matched) {
            throw new IllegalArgumentException("Bottom Bar Item type mismatch! bottomBarStyle is "
                    + bottomBarStyle.getClass() + ", while bottomBarItemVM is " + bottomBarItemVM.getClass());
        }
    }

    @Override
    public void bindUi(IUI uiView) {
        // Throws ClassCastException if the UI is not a BottomBar.
        setBottomBar((BottomBar)uiView);
    }

    @Override
    public IUI getUi() {
        return getBottomBar();
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    public void setBottomBar(BottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public void release() {

        if (bottomBar != null) {
            // Does nothing when no bar has been bound.
            bottomBar.onUiRefresh();
        }
    }

    public BottomBarStyle getStyle() {
        return style;
    }

    public void setStyle(BottomBarStyle style) {
        this.style = style;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getItemCount()−1.
     */
    public BottomBarItemVM getItem(int index) {
        return items.get(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // 底栏高度 (布局参数的height)
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public enum BottomBarStyle {
        ICON_TEXT_BUTTONS,
        FULL_COLOR_BUTTONS,
        SINGLE_BUTTON,
    }

    /**
     * Base type for every bar item; holds only the click listener that subclasses fill in.
     */
    public static abstract class BottomBarItemVM extends IViewModelDefault {
        protected View.OnClickListener clickListener;

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    /**
     * Shared holder of text and colors for the two color-button item types.
     */
    public abstract static class ColorButtonItemVM extends BottomBarItemVM {
        protected CharSequence text;
        protected int textColor;
        protected int backgroundColor;

        public ColorButtonItemVM(CharSequence text,
                                 int textColor,
                                 int backgroundColor,
                                 View.OnClickListener clickListener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.clickListener = clickListener;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }
    }

    public static class FullColorButtonItemVM extends ColorButtonItemVM {

        public FullColorButtonItemVM(String text, int textColor, int backgroundColor,
                                     View.OnClickListener clickListener) {
            super(text, textColor, backgroundColor, clickListener);
        }

    }

    public static class SingleButtonItemVM extends ColorButtonItemVM {
        /**
         * Computed once when the class loads, using the display density at that moment.
         */
        private static final int DEFAULT_PADDING = UnitUtils.dipToPx(8);
        /**
         * This default array is shared by every instance that has not set its own paddings, so
         * writing into the array that getPaddings returns changes all of them.
         */
        private static final int[] DEFAULT_PADDINGS = {DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING};

        private int badgeCount = 0;
        private int badgeColor = Color.WHITE;

        private int[] paddings = DEFAULT_PADDINGS;

        // -1: 无描边
        private int strokeColor = -1;
        private int strokeWidth = 0;

        public SingleButtonItemVM(String text, int textColor, int backgroundColor,
                                  View.OnClickListener clickListener) {
            super(text, textColor, backgroundColor, clickListener);
        }

        public int getBadgeCount() {
            return badgeCount;
        }

        public void setBadgeCount(int badgeCount) {
            this.badgeCount = badgeCount;
        }

        public int getBadgeColor() {
            return badgeColor;
        }

        public void setBadgeColor(int badgeColor) {
            this.badgeColor = badgeColor;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public int[] getPaddings() {
            return paddings;
        }

        /**
         * Null is replaced by four zeros, and any length other than 4 throws. The array is stored
         * as given, so later changes to it by the caller show through.
         */
        public void setPaddings(int[] paddings) {
            if (paddings != null) {
                if (paddings.length != 4) {
                    throw new IllegalArgumentException();
                }
            } else {
                paddings = new int[]{0, 0, 0, 0};
            }

            this.paddings = paddings;
        }
    }

    public static class IconTextButtonItemVM extends BottomBarItemVM {

        protected Provider<Drawable> iconProvider;
        protected String text;
        /**
         * Boxed so that null can mean no explicit text color was given.
         */
        protected Integer textColor;

        public IconTextButtonItemVM(int iconRes, String text,
                                    View.OnClickListener clickListener) {
            // Wraps the resource id in a TintDrawableResVM, passing null as its second argument.
            this(new TintDrawableResVM(iconRes, null), text, clickListener);
        }

        public IconTextButtonItemVM(int iconRes, String text,
                                    Integer textColor,
                                    View.OnClickListener clickListener) {
            this(new TintDrawableResVM(iconRes, null), text, textColor, clickListener);
        }

        public IconTextButtonItemVM(Provider<Drawable> iconProvider, String text,
                                    View.OnClickListener clickListener) {
            this(iconProvider, text, null, clickListener);
        }

        /**
         * Every other constructor ends here; textColor may be null.
         */
        public IconTextButtonItemVM(Provider<Drawable> iconProvider,
                                    String text,
                                    Integer textColor,
                                    View.OnClickListener clickListener) {
            this.iconProvider = iconProvider;
            this.text = text;
            this.textColor = textColor;
            this.clickListener = clickListener;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Provider<Drawable> getIconProvider() {
            return iconProvider;
        }

        public void setIconProvider(Provider<Drawable> iconProvider) {
            this.iconProvider = iconProvider;
        }

        public Integer getTextColor() {
            return textColor;
        }

        public void setTextColor(Integer textColor) {
            this.textColor = textColor;
        }

    }
}
