/*
 * Checks rules the shared widgets must keep. The adapter tests use small local view-model and
 * item-view classes so they see only type mapping and paging. They verify how MultiTypeAdapter
 * picks a view for each item and how the paging adapter adds and removes its loading and no-more
 * rows. They also cover how far a pull moves OverScrollScrollView, that a fitted image redraws,
 * that the central dialog honours cancelable, and that the divider and list redraw or lay out
 * correctly after a change. bind() plays the RecyclerView's create-then-bind call order and
 * reports which view class showed which text.
 */
package com.velrizo.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.OverScrollScrollView;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.base.widget.customshapeimageview.CustomCornersRoundedRectCustomScaleTypeImageView;
import com.velrizo.base.widget.dialog.BaseCentralDialog;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.BaseViewHolder;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.feed.vm.SimpleLoadingMoreViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules the shared widgets rest on: adapter type mapping and paging, pull and bounce, dialog cancel. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Carries only its text. getUi returns null and the other methods do nothing, which is all the
     * adapter needs from a view model here.
     */
    public static class TextVM implements IViewModel {
        final String text;
        TextVM(String text) { this.text = text; }
        @Override public void release() { }
        @Override public com.velrizo.base.IUI getUi() { return null; }
        @Override public void bindUi(com.velrizo.base.IUI ui) { }
    }

    /**
     * Not registered, so it must be resolved through its registered superclass TextVM.
     */
    public static class BoldTextVM extends TextVM {
        BoldTextVM(String text) { super(text); }
    }

    /**
     * Registered on its own, so it must beat the TextVM entry it also inherits.
     */
    public static class OtherVM extends TextVM {
        OtherVM(String text) { super(text); }
    }

    public static class TextItemView implements IView<TextVM> {
        TextView textView;
        public TextItemView(Context context) { }
        /**
         * createView builds the TextView and returns this item view. bindViewModel relies on it
         * having run first.
         */
        @Override public IView createView(Context context, ViewGroup parent) { textView = new TextView(context); return this; }
        @Override public View getAndroidView() { return textView; }
        @Override public void bindViewModel(TextVM vm) { textView.setText(vm.text); }
        @Override public void onUiRefresh() { }
    }

    /**
     * A distinct class, so the adapter's choice shows up in the simple class name.
     */
    public static class OtherItemView extends TextItemView {
        public OtherItemView(Context context) { super(context); }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates and binds a holder as RecyclerView would. It returns "ViewClass:text", for example
     * "TextItemView:a".
     */
    private static String bind(MultiTypeAdapter<?> adapter, int position) {
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context()), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.getItemView().getClass().getSimpleName() + ":" + ((TextView) holder.getItemView().getAndroidView()).getText();
    }

    @Test
    public void multiTypeAdapterShowsEachViewModelWithItsRegisteredView() {
        Map<Class, Class> map = new HashMap<>();
        map.put(TextVM.class, TextItemView.class);
        map.put(OtherVM.class, OtherItemView.class);
        List<IViewModel> items = new ArrayList<>();
        items.add(new TextVM("a"));
        items.add(new OtherVM("b"));
        items.add(new BoldTextVM("c"));
        MultiTypeAdapter<IViewModel> adapter = new MultiTypeAdapter<>(context(), items, map);

        // Two registered view-model classes give two view types, even though the list holds three
        // items.
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals("TextItemView:a", bind(adapter, 0));
        // The exact class wins over a registered superclass.
        assertEquals("OtherItemView:b", bind(adapter, 1));
        // An unregistered subclass is shown by the view of its registered superclass.
        assertEquals("TextItemView:c", bind(adapter, 2));
        // An unregistered subclass shares the superclass's view type, so holders can be recycled
        // between them.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
    }

    @Test
    public void pageLoadingAdapterAsksForTheNextPageAtTheEndUntilThereIsNoMore() {
        Map<Class, Class> map = new HashMap<>();
        map.put(TextVM.class, TextItemView.class);
        List<IViewModel> items = new ArrayList<>();
        items.add(new TextVM("a"));
        items.add(new TextVM("b"));
        final int[] loads = {0};
        final NoMoreTextHintViewModel hint = new NoMoreTextHintViewModel("no more");
        PageLoadingListMultiTypeAdapter adapter = new PageLoadingListMultiTypeAdapter(context(), items, map) {
            @Override public void onLoadMore() { loads[0]++; }
            @Override public NoMoreTextHintViewModel getNoMoreTextHintViewModel() { return hint; }
        };

        // Binding a row that is not the last asks for nothing.
        bind(adapter, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loads[0]);

        bind(adapter, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Binding the last row calls onLoadMore once and appends a loading row, so [a, b] becomes
        // [a, b, loading].
        assertEquals(1, loads[0]);
        assertEquals(3, items.size());
        assertTrue(items.get(2) instanceof SimpleLoadingMoreViewModel);

        // While a page is loading, reaching the end again asks for nothing more.
        bind(adapter, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);

        // Finishing removes the loading row: [a, b].
        adapter.finishLoadingMore();
        assertEquals(2, items.size());
        items.add(new TextVM("c"));
        // c is now last, so binding it loads again and appends a loading row: [a, b, c, loading].
        bind(adapter, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads[0]);

        // Marking no more data swaps the loading row for the hint: [a, b, c, hint]. Binding c
        // again asks for nothing.
        adapter.setNoMoreData();
        assertTrue(adapter.isNoMoreData());
        assertEquals(4, items.size());
        assertSame(hint, items.get(3));
        bind(adapter, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads[0]);

        // Resetting removes the hint and clears the flag, leaving [a, b, c] ready to page again.
        adapter.resetLoadingState();
        assertFalse(adapter.isNoMoreData());
        assertEquals(3, items.size());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event uses x = 100 and the same down and event time. Only y changes between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void overScrollViewFollowsThePullWithinItsLimitAndBouncesBack() {
        OverScrollScrollView view = new OverScrollScrollView(context());
        // 100 px of content in an 1800 px view cannot scroll, so any pull moves the view only by
        // overscroll.
        view.getRefreshableView().addView(new View(context()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1800);

        touch(view, MotionEvent.ACTION_DOWN, 100f);
        touch(view, MotionEvent.ACTION_MOVE, 400f);
        touch(view, MotionEvent.ACTION_MOVE, 700f);
        // 600 px dragged down, divided by the friction of 3.
        assertEquals(-200, view.getScrollY());

        // Lowering the limit mid-pull clamps the next move. An 800 px drag would give −266, but it
        // is held at −150.
        view.setMaxPullScrollFromStart(150);
        touch(view, MotionEvent.ACTION_MOVE, 900f);
        assertEquals(-150, view.getScrollY());

        touch(view, MotionEvent.ACTION_UP, 900f);
        // After release the view animates back to 0 within the two seconds let pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, view.getScrollY());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void maskedImageShowsANewFitOnceItHasBeenDrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomCornersRoundedRectCustomScaleTypeImageView view = new CustomCornersRoundedRectCustomScaleTypeImageView(activity);
        // Zero radii keep the corners from masking the sampled pixel.
        view.setCornerRadii(new int[]{0, 0, 0, 0});
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // a picture whose top quarter is red and the rest blue
        Bitmap picture = Bitmap.createBitmap(1, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.setPixel(0, 0, Color.RED);
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), picture);
        // Without filtering, scaling the 1×4 picture cannot blend red into blue at the boundary.
        drawable.setFilterBitmap(false);
        view.setImageDrawable(drawable);

        view.fitToAspect(100, 100, 100, 100);
        // The looper runs for 100 ms so any work the fit posts is done before the view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Square fit: the picture fills the view, and rows 0 to 24 are red, so y = 10 is red.
        assertEquals(Color.RED, shown.getPixel(50, 10));

        // a picture four times as tall as wide is centred: its top quarter lies above the view
        view.fitToAspect(100, 400, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Cleared first so red left over from the previous draw cannot pass the check.
        shown.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(shown));
        // Centred 100×400 shows only the middle half, rows 100 to 299, which are blue.
        assertEquals(Color.BLUE, shown.getPixel(50, 10));
    }

    private static class PlainDialog extends BaseCentralDialog {
        PlainDialog(Activity activity) { super(activity); }
        @Override protected View createContentView(Activity activity, FrameLayout container) { return new TextView(activity); }
    }

    @Test
    public void centralDialogIsClosedByBackOnlyWhenCancelable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlainDialog dialog = new PlainDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        // The content view is placed inside the dialog's wrapper view.
        assertSame(dialog.getWrapperView(), dialog.getWrappedView().getParent());

        // Not cancelable by default, so back leaves it open.
        dialog.getDialog().onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.setCancelable(true);
        dialog.getDialog().onBackPressed();
        // Dismissal may be posted, so the looper is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oldAlertDialogShowsItsCustomViewAndItemsAndReportsTheTappedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView custom = new TextView(activity);
        custom.setText("custom");
        final int[] picked = {-1};
        ZXAlertDialogOld dialog = new ZXAlertDialogOld.Builder(activity).setTitle("提醒").setCustomView(custom)
                .setItems(new CharSequence[]{"第一项", "第二项"}, (d, which) -> picked[0] = which).create();
        dialog.show();
        // The idle lets the dialog lay out its list, so item children exist to read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(custom.isShown());

        ListView items = (ListView) dialog.findViewById(R.id.alert_dialog_items);
        View second = items.getChildAt(1);
        assertTrue(second.isShown());
        assertEquals("第二项", ((TextView) second).getText().toString());
        // The listener receives the position, so clicking item 1 reports 1.
        items.performItemClick(second, 1, items.getItemIdAtPosition(1));
        assertEquals(1, picked[0]);
    }

    @Test
    public void dividerRedrawsWhenBoundToOtherColoursOfTheSameSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DividerView divider = new DividerView(activity);
        divider.bindViewModel(new DividerViewModel(10, Color.GRAY));
        FrameLayout root = new FrameLayout(activity);
        root.addView(divider);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        // The first layout already invalidated the view. Clearing the flag means only the rebind
        // can set it.
        shadowOf(divider).clearWasInvalidated();
        // Same height and a different colour. Size alone must not decide whether the divider
        // redraws.
        divider.bindViewModel(new DividerViewModel(10, Color.RED));
        assertTrue(shadowOf(divider).wasInvalidated());
    }

    @Test
    public void scrollAwareListLeavesNoBlankBelowItsEndOnceItsContentGrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.velrizo.base.widget.listview.ScrollAwareListView list = new com.velrizo.base.widget.listview.ScrollAwareListView(activity);
        List<String> rows = new ArrayList<>();
        rows.add("row 0");
        rows.add("row 1");
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // two rows: the footer fills the rest of the list
        assertEquals(600, list.getChildAt(list.getChildCount() - 1).getBottom());

        for (int i = 2; i < 40; i++) {
            rows.add("row " + i);
        }
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scrolls up to 5000 px in steps, with time between them for layout, to reach the end of
        // 40 rows.
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // scrolled to the end, the last row ends at the list's bottom edge
        View lastRow = list.getChildAt(rows.size() - 1 - list.getFirstVisiblePosition());
        assertEquals("row 39", ((TextView) lastRow).getText().toString());
        // Up to one divider height of gap is allowed under the last row, but no more.
        assertTrue(600 - lastRow.getBottom() + " px blank below the end", 600 - lastRow.getBottom() <= list.getDividerHeight());
    }
}
