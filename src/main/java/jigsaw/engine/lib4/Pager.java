/*
 * Pages PuzzleLib's sorted picture ids six at a time for a grid. next and previous move the page
 * and refresh the grid. getView maps a grid position to an absolute index, decodes that picture's
 * thumbnail from assets and reads its saved percent from the activity's preferences.
 */
package jigsaw.engine.lib4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The picture list's adapter: one page of thumbnails at a time, each with its assembled percent
 * and a badge once solved.
 */
final class Pager extends BaseAdapter {
    /**
     * Six per page, which fills the two-column grid in three rows.
     */
    static final int PAGE_SIZE = 6;

    private PuzzleLib lib;
    private int page = 0;

    Pager(PuzzleLib l) {
        lib = l;
    }

    final void next() {
        // Moves on only if the next page holds at least one id. Example: with 13 ids, page 1 moves
        // to page 2 because 12 < 13, but page 2 stays because 18 is not below 13.
        if ((page + 1) * PAGE_SIZE < lib.pictureIds.length) {
            page++;
            notifyDataSetChanged();
        }
    }

    final void previous() {
        if (page > 0) {
            page--;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        // Example: 13 ids on page 2 give min(6, 1) = 1 cell; with no ids the count is 0.
        return Math.min(PAGE_SIZE, lib.pictureIds.length - page * PAGE_SIZE);
    }

    @Override
    public final Object getItem(int position) {
        return lib.pictureIds[page * PAGE_SIZE + position];
    }

    @Override
    public final long getItemId(int position) {
        // An absolute index into pictureIds, so ids stay unique across pages.
        return page * PAGE_SIZE + position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder h;
        // Builds a cell only when the grid has none to recycle; otherwise the holder comes from
        // the view's tag.
        if (convertView == null) {
            h = new ItemHolder();
            h.container = new FrameLayout(lib);
            h.container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(100)));
            h.thumbnail = new ImageView(lib);
            h.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            h.container.addView(h.thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            h.label = new GradTextView(lib);
            h.label.setTextSize(20);
            h.label.setBackgroundColor(0x99000000);
            h.container.addView(h.label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
            h.badge = new ImageView(lib);
            h.badge.setImageBitmap(asset("badge.png", 1));
            h.container.addView(h.badge, new FrameLayout.LayoutParams(dp(32), dp(32), Gravity.TOP | Gravity.RIGHT));
            // The holder rides on the tag so a recycled view skips construction.
            h.container.setTag(h);
        } else {
            h = (ItemHolder) convertView.getTag();
        }
        // Stored as the absolute index, so a page change needs no rebuilt holder.
        h.position = page * PAGE_SIZE + position;
        int id = lib.pictureIds[h.position];
        // Thumbnails decode at a quarter of each side; the badge decodes at full size.
        h.thumbnail.setImageBitmap(asset("picture/" + id + ".jpg", 4));
        // The percent is stored under the key id + "Percent" in the activity's private
        // preferences, and is 0 when never stored.
        int percent = lib.getPreferences(Context.MODE_PRIVATE).getInt(id + "Percent", 0);
        h.label.setText(percent + "%");
        // The badge shows only at exactly 100.
        h.badge.setVisibility(percent == 100 ? View.VISIBLE : View.GONE);
        return h.container;
    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    private Bitmap asset(String name, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            InputStream s = lib.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(s, null, options);
            s.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private int dp(int value) {
        // Truncates the result: 100 dp at density 1.5 is 150 px.
        return (int) (value * lib.getResources().getDisplayMetrics().density);
    }
}
