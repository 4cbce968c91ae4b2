/*
 * Builds two screens in code and swaps them with setContentView. One is a two-column grid of
 * thumbnails with Previous, Reload and Next buttons. The other is a coloured frame holding the
 * puzzle view, with a hidden rating bar and a Save button. Picking a picture switches to the
 * puzzle and loads it into the board; Back finishes the game, returns to the list and rereads the
 * ids. The playing flag tracks which screen is up and gates the options menu, saving on pause and
 * the Back behaviour.
 */
package jigsaw.engine.lib4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import java.io.IOException;
import java.util.Arrays;

/**
 * The launcher: the picture list, and the puzzle screen of the picked picture.
 */
public final class PuzzleLib extends Activity {
    /**
     * Ids for the items handled in onOptionsItemSelected; the other four items use listener
     * objects and keep id 0.
     */
    private static final int MENU_BACKGROUND = 1, MENU_ZOOM_IN = 2, MENU_ZOOM_OUT = 3, MENU_ACTUAL_SIZE = 4;
    private static final int DEFAULT_BACKGROUND = 0xFF2E3B4E;

    /**
     * Set in onCreate and read by PuzzleView and RateClient to reach the activity.
     */
    static PuzzleLib instance;

    Pager pager;
    PuzzleView puzzleView;
    View backgroundView;
    RatingBar ratingBar;
    View ratingView;
    String filePrefix = "jigsaw";
    boolean debugLayout = false;
    /**
     * Empty until reload fills it; Pager and selectPicture index into it.
     */
    int[] pictureIds = new int[0];
    private View listView;
    /**
     * True only between selectPicture and the next Back press.
     */
    private boolean playing = false;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        pager = new Pager(this);
        grid.setAdapter(pager);
        grid.setOnItemClickListener(new ThumbnailItemClickListener(this));
        // A height of 0 with weight 1 lets the grid take whatever height the button row leaves.
        list.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button(Messages.previous, new PrevClickListener(this)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(Messages.reload, new ReloadClickListener(this)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(Messages.next, new NextClickListener(this)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        list.addView(buttons);
        listView = list;

        FrameLayout background = new FrameLayout(this);
        // Uses the saved background colour, or the default when none is stored.
        background.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("bgColor", DEFAULT_BACKGROUND));
        puzzleView = new PuzzleView(this);
        background.addView(puzzleView);
        LinearLayout rating = new LinearLayout(this);
        rating.setGravity(Gravity.CENTER_VERTICAL);
        ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        rating.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rating.addView(button(Messages.save, new SaveImageClickListener(this)));
        // The rating row starts hidden.
        rating.setVisibility(View.GONE);
        background.addView(rating, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        ratingView = rating;
        backgroundView = background;

        // Fills pictureIds before the list is shown, so the first page has content.
        reload();
        setContentView(listView);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    /**
     * Reads the picture ids again and shows the current page with the saved percents.
     */
    final void reload() {
        try {
            // Each asset under picture must be named with a number followed by a dot, as in
            // 1001.jpg. A name without a dot, or without a number before it, throws an unchecked
            // exception that this catch does not handle.
            String[] names = getAssets().list("picture");
            int[] ids = new int[names.length];
            for (int i=0; i<names.length; i++)
                ids[i] = Integer.parseInt(names[i].substring(0, names[i].indexOf('.')));
            // Sorting numerically puts 9 before 10, which string order of the names would not.
            Arrays.sort(ids);
            pictureIds = ids;
        } catch (IOException e) {
            // Unreadable assets leave an empty list rather than the previous one.
            pictureIds = new int[0];
        }
        pager.notifyDataSetChanged();
    }

    /**
     * position is an absolute index into pictureIds.
     */
    final void selectPicture(int position) {
        setContentView(backgroundView);
        playing = true;
        // Passes the size now if the view has already been laid out. In the first game the width
        // is still 0, and onSizeChanged supplies the size later.
        if (puzzleView.getWidth() > 0) puzzleView.board.setViewSize(puzzleView.getWidth(), puzzleView.getHeight());
        puzzleView.board.loadPuzzle(pictureIds[position]);
        puzzleView.invalidate();
    }

    final void showSolved() {
        // Called by PuzzleView once, on the touch that makes the board solved.
        new AlertDialog.Builder(this).setMessage(Messages.solved).setPositiveButton(Messages.ok, new NoOpDialogListener(this)).show();
    }

    /**
     * Opens the system chooser over a plain-text send, so the player picks the app to share with.
     */
    final void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, Messages.shareText);
        startActivity(Intent.createChooser(send, Messages.shareTitle));
    }

    @Override
    public final void onBackPressed() {
        // On the list screen, Back leaves the activity as usual.
        if (!playing) {
            super.onBackPressed();
            return;
        }
        playing = false;
        // Finishes the game before switching screens; reload afterwards refreshes the ids and the
        // percents the list shows.
        puzzleView.board.finishGame();
        setContentView(listView);
        reload();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Only a running game is saved; the list screen has nothing to save.
        if (playing) puzzleView.board.saveState();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The first four items are handled by their own listener objects; only the four items with
        // ids reach onOptionsItemSelected.
        menu.add(Messages.hint).setOnMenuItemClickListener(new HintMenuListener(puzzleView));
        menu.add(Messages.undo).setOnMenuItemClickListener(new UndoMenuListener(puzzleView));
        menu.add(Messages.restart).setOnMenuItemClickListener(new RestartMenuListener(puzzleView));
        menu.add(Messages.share).setOnMenuItemClickListener(new ShareMenuListener(puzzleView));
        menu.add(0, MENU_BACKGROUND, 0, Messages.background);
        menu.add(0, MENU_ZOOM_IN, 0, Messages.zoomIn);
        menu.add(0, MENU_ZOOM_OUT, 0, Messages.zoomOut);
        menu.add(0, MENU_ACTUAL_SIZE, 0, Messages.actualSize);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu from showing on the list screen.
        return playing;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        PuzzleBoard board = puzzleView.board;
        switch (item.getItemId()) {
            case MENU_BACKGROUND:
                int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("bgColor", DEFAULT_BACKGROUND);
                // Returns at once: the colour changes only when the picker reports one through
                // BackgroundColorListener.
                new PickerDialog(this, new BackgroundColorListener(this), color).show();
                return true;
            case MENU_ZOOM_IN:
                board.zoomIn();
                break;
            case MENU_ZOOM_OUT:
                board.zoomOut();
                break;
            case MENU_ACTUAL_SIZE:
                board.resetZoom();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Zoom changes need a redraw; the picker branch has already returned before this point.
        puzzleView.invalidate();
        return true;
    }
}
