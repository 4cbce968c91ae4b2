/*
 * Keeps the state of a jigsaw game for one picture: a grid of tiles cut from an asset image,
 * random tab directions on the seams between neighbours, each tile's position, quarter-turn
 * rotation and group id, the paint order, and a camera made of an offset and a zoom. loadPuzzle
 * either rebuilds a saved layout from SharedPreferences or cuts a fresh puzzle, and saveState and
 * finishGame write it back. Touches enter through onTouch: the scale handler gets first refusal, a
 * press on a tile grabs it with its group, and a press elsewhere pans. Moves and releases call
 * snapGroup, which snaps matching neighbours, merges their groups and rechecks whether the puzzle
 * is solved. rememberMove takes a one-step snapshot that undo restores.
 */
package jigsaw.engine.lib4;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Jigsaw gameplay state manager: pieces, camera, persistence, solved detection.
 */
public final class PuzzleBoard implements PieceListener {

    /**
     * Grid sizes stored as pairs read two at a time. chooseGridSize tries each pair both ways
     * round. This table is used for pictureId up to 2000.
     */
    private static int[] sizeOptionsSmall = {4,5,5,5,5,6,4,7,4,8};
    /**
     * Used for pictureId 2001 to 3000.
     */
    private static int[] sizeOptionsMedium = {5,10,6,8,6,9,6,10,7,7,7,8,7,9};
    /**
     * Used for pictureId above 3000.
     */
    private static int[] sizeOptionsLarge = {8,11,8,12,9,9,9,10,9,11,9,12};

    /**
     * Picks the asset "picture/<id>.jpg" and prefixes every preference key, so each picture keeps
     * its own save.
     */
    int pictureId;
    /**
     * Stays 0 until chooseGridSize or loadPuzzle sets it. A stored 0 for either rows or cols is
     * read as "no save yet".
     */
    private int rows = 0;
    private int cols = 0;
    /**
     * Row-major: index = cols * row + column, so a tile's index also fixes its home cell in the
     * finished picture.
     */
    private PieceDrawer[] tiles;
    /**
     * connectionsX has one flag per seam between horizontal neighbours, rows*(cols-1) in all, at
     * (cols-1)*r + c for the seam right of column c. connectionsY has one flag per seam between
     * vertical neighbours, (rows-1)*cols in all, at cols*r + c for the seam below row r.
     */
    private boolean[] connectionsX, connectionsY;
    /**
     * A permutation of tile indices painted first to last, so the last entry is on top and hit
     * testing walks it backwards.
     */
    private int[] drawOrder;
    /**
     * World point at the view's top-left corner. A view coordinate is (world - offset) * zoom.
     */
    private float offsetX, offsetY;
    float zoom;
    /**
     * Source-image pixels per tile. initTiles makes both equal, and world units are source pixels.
     */
    private float tileWidth, tileHeight;
    /**
     * Highest group id handed out so far. A new group takes lastGroupId + 1.
     */
    private int lastGroupId;
    boolean solved = false;
    /**
     * True while a press that missed every tile is panning the camera.
     */
    private boolean dragging = false;
    /**
     * World point that was under the finger at the start of a pan. panBy keeps that point under
     * the finger.
     */
    private float dragStartX, dragStartY;
    private boolean tileGrabbed = false;
    private int selectedTile;
    /**
     * Offset from the grabbed tile's top-left to the finger in world units, so the tile doesn't
     * jump to the finger on the first move.
     */
    private float grabOffsetX, grabOffsetY;
    /**
     * 0 means the picture hasn't been rated yet. It is saved under the "Rate" key.
     */
    private int rating = 0;
    private ScaleGestureHandler gestureHandler;
    /**
     * 0 in lastPointerX means no earlier pinch centre, so the next pinch event zooms without
     * panning.
     */
    private float lastPointerX, lastPointerY;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Each grab clears its messageReceived flag and posts message 0 after 200 ms. The ACTION_UP
     * branch reads the flag to tell a tap from a drag.
     */
    private RedrawHandler tapHandler = new RedrawHandler(this);
    /**
     * undoX is null when there is no snapshot. rememberMove fills these arrays and undo consumes
     * them.
     */
    private float[] undoX, undoY;
    private int[] undoRotation, undoGroup;
    private int undoLastGroupId;
    private boolean undoSolved;

    /**
     * Writes the grid size, lastGroupId, every tile's group, rotation and position, the paint
     * order, both seam arrays, a completion percent and the rating, all under keys prefixed by
     * pictureId. One editor collects every write and the single commit at the end stores them
     * together.
     */
    final void saveState() {
        int p = 0;
        SharedPreferences.Editor prefsEditor = PuzzleLib.instance.getPreferences(Context.MODE_PRIVATE).edit();
        prefsEditor.putInt(pictureId + "Col", this.cols);
        prefsEditor.putInt(pictureId + "Row", rows);
        prefsEditor.putInt(pictureId + "nCollections", lastGroupId);

        int i, j;
        int total = this.cols * rows;
        for (p=0; p<total; p++) {
            String tilePrefix = pictureId +"_fishka"+ String.valueOf(p);
            prefsEditor.putInt(tilePrefix + "Collection", tiles[p].group);
            prefsEditor.putInt(tilePrefix + "Rotate", tiles[p].rotation);
            prefsEditor.putFloat(tilePrefix + "X", tiles[p].x);
            prefsEditor.putFloat(tilePrefix + "Y", tiles[p].y);
        }

        // Paint order is stored slot by slot, so loadPuzzle restores the same stacking.
        for (i=0; i<total; i++)
            prefsEditor.putInt(pictureId + "Vis" + String.valueOf(i), drawOrder[i]);
        for (i=0; i<rows * (this.cols - 1); i++)
            prefsEditor.putBoolean(pictureId + "ConX" + String.valueOf(i), connectionsX[i]);
        for (i=0; i<(rows - 1) * this.cols; i++)
            prefsEditor.putBoolean(pictureId + "ConY" + String.valueOf(i), connectionsY[i]);

        // Counts distinct groups, with each loose tile (group 0) as its own group; "nCollections"
        // above stores lastGroupId, not this count.
        int groupCount = 0;
        // A nonzero group id is counted only at its first tile. Comparing with all earlier tiles
        // makes this quadratic in the tile count.
        for (i=0; i<total; i++) {
            if (tiles[i].group != 0) {
                boolean foundDup = false;
                for (j=0; j<i; j++) {
                    if (tiles[i].group == tiles[j].group) {
                        foundDup = true;
                        break;
                    }
                }
                if (!foundDup) groupCount++;
            } else {
                groupCount++;
            }
        }
        // Example: 40 tiles forming 10 groups gives 100 - 10*100/40 = 75. No joins gives 0 and one
        // group gives 100. Any other case is clamped to 1..99, so partial progress never shows as
        // 0 or 100.
        int assembledPercent;
        if (groupCount == total) assembledPercent = 0; else {
            if (groupCount == 1) assembledPercent = 100; else {
                assembledPercent = 100 - groupCount * 100 / total;
                if (assembledPercent > 99) assembledPercent = 99;
                if (assembledPercent <= 0) assembledPercent = 1; 
            }
        }
        prefsEditor.putInt(pictureId + "Percent", assembledPercent);

        prefsEditor.putInt(pictureId + "Rate", rating);
        // commit writes synchronously, so the save is on disk when this method returns.
        prefsEditor.commit();
    } 


    /**
     * Frees every tile's pixel memory. After this the tiles can't be drawn until initTiles builds
     * new ones.
     */
    private void recycleBitmaps() {
        final int cols = this.cols;
        int total = cols * rows;
        for (int i=0; i<total; i++) tiles[i].bitmap.recycle();
    }

    /**
     * The old bitmaps are recycled before initTiles replaces the tiles array, because the old
     * tiles are unreachable afterwards. Only the rating is written to preferences here. The new
     * layout is stored the next time saveState runs.
     */
    final void resetPuzzle() {
        solved = false;
        recycleBitmaps();
        initTiles(true);
        fitToView();
        SharedPreferences.Editor prefsEditor = PuzzleLib.instance.getPreferences(Context.MODE_PRIVATE).edit();
        rating = 0;
        prefsEditor.putInt(pictureId + "Rate", 0);
        prefsEditor.commit();
    }

    /**
     * Picks the pair whose width/height ratio is closest to the image's, trying each pair both
     * ways round. Example: an 800x600 image has ratio 1.333, and the small table's pair (4,5) read
     * as 5/4 = 1.25 is off by 0.083, the best of that table, giving cols 5 and rows 4. The
     * comparison is strict, so on a tie the earlier candidate wins. The 5x5 defaults are always
     * replaced, because the first candidate beats the starting gap of 100000.
     */
    private void chooseGridSize(int w, int h) {
        int[] sizes;
        float ratio = 100000f;
        cols = 5;
        rows = 5;
        if (pictureId > 3000) sizes = sizeOptionsLarge; else {
        if (pictureId > 2000) sizes = sizeOptionsMedium; else 
            sizes = sizeOptionsSmall;
        }
        float ratio2;
        float ratioCheck1, ratioCheck2;
        ratio2 = (float)w / (float)h;
        for (int i=0; i<sizes.length/2; i++) {
            ratioCheck1 = (float)sizes[i*2] / (float)sizes[i*2+1];
            ratioCheck2 = (float)sizes[i*2+1] / (float)sizes[i*2];
            float s1 = Math.abs(ratioCheck1 - ratio2);
            float s2 = Math.abs(ratioCheck2 - ratio2);
            if (s1 < ratio) {
                ratio = s1;
                cols = sizes[i*2];
                rows = sizes[i*2+1];
            }
            if (s2 < ratio) {
                ratio = s2;
                cols = sizes[i*2+1];
                rows = sizes[i*2];
            }
        }

    }

    /**
     * Returns a value in [0, maxValue). Math.random() * 10000 truncates to 0..9999 before the
     * modulo. A non-positive maxValue returns 0.
     */
    private static int randomBelow(int maxValue) {
        if (maxValue <= 0) return 0;
        return (int)(Math.random() * 10000d) % maxValue;
    }

    /**
     * Resets the camera and any pan and creates a fresh scale handler before reading the save. If
     * no grid size is stored, a new random puzzle is cut and nothing else is read.
     */
    final void loadPuzzle(int pictureId) {
        offsetX = 0;
        offsetY = 0;
        zoom = 1.0f;
        dragging = false;
        gestureHandler = new ScaleGestureHandler(this);

        this.pictureId = pictureId;
        SharedPreferences prefs = PuzzleLib.instance.getPreferences(Context.MODE_PRIVATE);
        rating = prefs.getInt(this.pictureId + "Rate", 0);

        this.cols = prefs.getInt(this.pictureId + "Col", 0);
        rows = prefs.getInt(this.pictureId + "Row", 0);
        if (this.cols == 0 || rows == 0) {
            initTiles(true);
            fitToView();
            checkSolved();
            return;
        }

        int p;
        int total = this.cols * rows;
        // The seam arrays must be read before initTiles(false), because that call cuts tile
        // outlines from them instead of drawing new ones.
        connectionsX = new boolean[rows * (this.cols - 1)];
        for (p=0; p<connectionsX.length; p++)
            connectionsX[p] = prefs.getBoolean(pictureId + "ConX" + String.valueOf(p), false);
        connectionsY = new boolean[(rows - 1) * this.cols];
        for (p=0; p<connectionsY.length; p++)
            connectionsY[p] = prefs.getBoolean(pictureId + "ConY" + String.valueOf(p), false);

        // initTiles runs loadBitmap, which recomputes cols and rows from the image through
        // chooseGridSize. The arrays sized above assume it yields the stored grid.
        initTiles(false);
        lastGroupId = prefs.getInt(pictureId + "nCollections", 0);
        for (p=0; p<total; p++) {
            String tilePrefix = pictureId + "_fishka" + String.valueOf(p);
            tiles[p].group = prefs.getInt(tilePrefix + "Collection", 0);
            // Keys missing from the save fall back to a random rotation and a position in
            // 100..1099.
            tiles[p].rotation = prefs.getInt(tilePrefix + "Rotate", randomBelow(4));
            tiles[p].x = prefs.getFloat(tilePrefix + "X", randomBelow(1000) + 100);
            tiles[p].y = prefs.getFloat(tilePrefix + "Y", randomBelow(1000) + 100);
            // A missing paint-order slot falls back to the identity order.
            drawOrder[p] = prefs.getInt(pictureId + "Vis" + String.valueOf(p), p);
        }

        // checkSolved runs after loading so that a finished save opens as solved.
        fitToView(); 
        checkSolved();
    }

    /**
     * Decodes the picture asset and then sets cols and rows from its size, which initTiles needs
     * before sizing its arrays. If opening fails it returns null without touching the grid.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        String fileName = "picture/" + pictureId + ".jpg";
        AssetManager a = PuzzleLib.instance.getAssets();
        InputStream s = null;

        try {
            s = a.open(fileName);
            bitmap = BitmapFactory.decodeStream(s);
            s.close();
        } catch (IOException e1) {
            return bitmap;
        }

        chooseGridSize(bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    /**
     * Opens the same asset as loadBitmap without decoding it. The caller owns the stream and must
     * close it. It returns null when the asset can't be opened.
     */
    final InputStream openPictureStream() {
        InputStream s = null;
        String fileName = "picture/" + pictureId + ".jpg";
        AssetManager a = PuzzleLib.instance.getAssets();
        try {
            s = a.open(fileName);
        } catch (IOException e) {
        }
        return s;
    }

    /**
     * Cuts the picture into rows*cols bitmaps shaped by the seam flags and scatters them. With
     * randomConnections false, the seam arrays already loaded are kept, so a saved puzzle gets
     * back its exact outlines.
     */
    private void initTiles(boolean randomConnections) {
        Bitmap image = loadBitmap();

        if (randomConnections) {
            // Each seam independently gets a random flag from randomBelow(2).
            connectionsX = new boolean[rows * (this.cols - 1)];
            for (int p=0; p<connectionsX.length; p++) {
                connectionsX[p] = false;
                if (randomBelow(2) != 0) connectionsX[p] = true;
            }
            connectionsY = new boolean[(rows - 1) * this.cols];
            for (int p=0; p<connectionsY.length; p++) {
                connectionsY[p] = false;
                if (randomBelow(2) != 0) connectionsY[p] = true;
            }
        }

        // One Canvas is pointed at each tile's bitmap in turn.
        Canvas canvas = new Canvas();
        tiles = new PieceDrawer[rows * this.cols];
        drawOrder = new int[rows * this.cols];

        float offsetX = 0, offsetY = 0;
        // Integer division of the image size. Cells are then cut square from the smaller side, and
        // the leftover is split evenly as a crop. Example: 1000x700 with 5 cols and 4 rows gives
        // 200x175 cells, so offsetX = (200-175)*5/2 = 62.5 and both sides become 175, which
        // centres an 875-wide grid.
        tileWidth = image.getWidth() / this.cols;
        tileHeight = image.getHeight() / rows;
        if (tileWidth < tileHeight) {
            offsetY = (tileHeight - tileWidth) * rows / 2;
            tileHeight = tileWidth;
        } else {
            offsetX = (tileWidth - tileHeight) * this.cols / 2;
            tileWidth = tileHeight;
        }
        // Each tile bitmap is 4/3 of a cell wide and high, leaving 1/6 of a cell on every side for
        // tabs. That matches the tileWidth / 6 shift in drawBitmap below.
        final float puzzleMargin = 1/3f;
        final int paddedW = (int)(tileWidth * (1 + puzzleMargin));
        final int paddedH = (int)(tileHeight * (1 + puzzleMargin));
        Bitmap.Config renderConfig = Bitmap.Config.ARGB_8888;
        // Tiles are scattered over a square 1.3 times the larger image dimension.
        int layoutRange = (int) (image.getWidth() * 1.3f);
        if (image.getHeight() * 1.3f > layoutRange) layoutRange = (int) (image.getHeight() * 1.3f);
        Paint p = new Paint();
        p.setFilterBitmap(true);

        for (int r=0; r<rows; r++) {
            for (int c=0; c<this.cols; c++) {

                int index = this.cols * r + c;
                if (tiles[index] == null) tiles[index] = new PieceDrawer(this);

                float tileX = randomBelow(layoutRange), tileY = randomBelow(layoutRange);

                // Up to five redraws try to keep a tile at least 0.75 of a cell from every earlier
                // tile. The position drawn after the fifth failed check is kept without being
                // checked.
                for (int attempt=0; attempt < 5; attempt++) {
                    boolean overlapping = false;
                    for (int k=0; k<index; k++) {
                        if (tileX >= tiles[k].x - tileWidth * 0.75f
                            && tileX <= tiles[k].x + tileWidth * 0.75f
                            && tileY >= tiles[k].y - tileHeight * 0.75f
                            && tileY <= tiles[k].y + tileHeight * 0.75f) {
                            overlapping = true;
                            break;
                        }
                    }
                    if (!overlapping) break;
                    tileX = randomBelow(layoutRange);
                    tileY = randomBelow(layoutRange);
                }

                tiles[index].x = tileX;
                tiles[index].y = tileY;
                tiles[index].rotation = randomBelow(4);
                // Debug layout lays tiles out unrotated in a grid with a 10% gap.
                if (PuzzleLib.instance.debugLayout) {
                    tiles[index].x = 1.1f * c * tileWidth;
                    tiles[index].y = 1.1f * r * tileWidth;
                    tiles[index].rotation = 0;
                }

                tiles[index].column = c;
                tiles[index].row = r;
                tiles[index].group = 0;
                tiles[index].bitmap = Bitmap.createBitmap(paddedW, paddedH, renderConfig);
                canvas.setBitmap(tiles[index].bitmap);

                // Edge code 0 is a flat border. A shared seam gives its two sides opposite signs:
                // connectionsX true makes the left tile's right edge 1 and the right tile's left
                // edge -1, and connectionsY works the same way for top and bottom, so the outlines
                // interlock.
                int topEdge = 0, rightEdge = 0, bottomEdge = 0, leftEdge = 0;
                if (r > 0) topEdge = connectionsY[(r - 1) * this.cols + c] ? -1 : 1;
                if (c < this.cols - 1) rightEdge = connectionsX[(this.cols - 1) * r + c] ? 1 : -1; 
                if (r < rows - 1) bottomEdge = connectionsY[this.cols * r + c] ? 1 : -1; 
                if (c > 0) leftEdge = connectionsX[(this.cols - 1) * r + c - 1] ? -1 : 1;

                Path clipPath = JigsawEdgePath.buildPath(tileWidth, tileHeight, topEdge, rightEdge, bottomEdge, leftEdge);
                // The image is drawn shifted so that cell (c, r) starts 1/6 cell inside the padded
                // bitmap, plus the crop offset. Only the part inside the clip path is kept.
                canvas.clipPath(clipPath);
                canvas.drawBitmap(image, tileWidth / 6 - tileWidth * c - offsetX, tileHeight / 6 - tileHeight * r - offsetY, p);
                drawOrder[index] = index;

            }
        }

        // A fresh cut has no groups, and clearing undoX drops any snapshot that referred to the
        // old tiles.
        lastGroupId = 0;
        undoX = null;

        // The tile bitmaps already hold their own pixels, so the full image can be freed.
        image.recycle();

    }

    /**
     * Converts world to view coordinates. toWorldX is its inverse. Example: offset 100 and zoom 2
     * map world 150 to view 100, and toWorldX(100) = 50 + 100 = 150.
     */
    final float toViewX(float inputX) {
        inputX = inputX - offsetX;
        inputX = inputX * zoom;
        return inputX;
    }

    final float toViewY(float inputY) {
        inputY = inputY - offsetY;
        inputY = inputY * zoom;
        return inputY;
    }

    private float toWorldX(float viewX) {
        viewX = viewX / zoom;
        viewX = viewX + offsetX;
        return viewX;
    }

    private float toWorldY(float viewY) {
        viewY = viewY / zoom;
        viewY = viewY + offsetY;
        return viewY;
    }

    final void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Paints tiles in drawOrder so later entries cover earlier ones. The rating bar shows only
     * when the puzzle is solved and still unrated. The rating view shows whenever the puzzle is
     * solved.
     */
    final void draw(Canvas canvas) {
        int total = this.cols * rows;
        for (int p=0; p<total; p++)
            tiles[drawOrder[p]].draw(canvas);
        try {
        if (solved && rating <= 0)
            PuzzleLib.instance.ratingBar.setVisibility(View.VISIBLE);
        else
            PuzzleLib.instance.ratingBar.setVisibility(View.GONE);
        } catch (Exception e) { }
        if (!solved)
            PuzzleLib.instance.ratingView.setVisibility(View.GONE);
        else
            PuzzleLib.instance.ratingView.setVisibility(View.VISIBLE);
    }

    /**
     * Solved means every tile shares one nonzero group id. If tile 0 is loose, the puzzle can't be
     * solved, so the scan is skipped.
     */
    private void checkSolved() {
        int id = tiles[0].group;
        if (id != 0) {
            int total = this.cols * rows;
            for (int p=1; p<total; p++)
                if (id != tiles[p].group) {
                    solved = false;
                    return;
                }
            solved = true;
        } else {
            solved = false;
        } 
    }

    /**
     * Zooms about the view centre. The centre's world point is taken before and after the zoom
     * change, and the offset absorbs the drift. Example: an 800-wide view at offset 0 and zoom 1
     * has world 400 at the centre. At zoom 1.1 that becomes 363.6, and offset += 36.4 brings it
     * back to 400. Zoom is capped at 2.
     */
    public final void zoomIn() {
        float screenX = this.viewWidth / 2;
        float screenY = this.viewHeight / 2;
        float wX0 = toWorldX(screenX);
        float wY0 = toWorldY(screenY);
        zoom *= 1.1f;
        if (zoom >= 2) zoom = 2;
        float wX1 = toWorldX(screenX);
        float wY1 = toWorldY(screenY);
        offsetX -= wX1-wX0;
        offsetY -= wY1-wY0;
    }

    /**
     * Same centring as zoomIn, with a floor of 0.1.
     */
    public final void zoomOut() {
        float screenX = this.viewWidth / 2;
        float screenY = this.viewHeight / 2;
        float wX0 = toWorldX(screenX);
        float wY0 = toWorldY(screenY);
        zoom /= 1.1f;
        if (zoom <= 0.1f) zoom = 0.1f;
        float wX1 = toWorldX(screenX);
        float wY1 = toWorldY(screenY);
        offsetX -= wX1-wX0;
        offsetY -= wY1-wY0;
    }

    /**
     * Same centring, back to zoom 1.
     */
    public final void resetZoom() {
        float screenX = this.viewWidth / 2;
        float screenY = this.viewHeight / 2;
        float wX0 = toWorldX(screenX);
        float wY0 = toWorldY(screenY);
        zoom = 1;
        float wX1 = toWorldX(screenX);
        float wY1 = toWorldY(screenY);
        offsetX -= wX1-wX0;
        offsetY -= wY1-wY0;
    }

    /**
     * Moves the offset by the gap between the finger's current world point and dragStart, which
     * puts dragStart back under the finger. That keeps dragStart valid for the whole pan without
     * updating it.
     */
    private void panBy(MotionEvent e) {
        float screenX = e.getX();
        float screenY = e.getY();
        float worldX = toWorldX(screenX);
        float worldY = toWorldY(screenY);
        float deltaX = worldX - dragStartX;
        float deltaY = worldY - dragStartY;
        offsetX -= deltaX;
        offsetY -= deltaY;
    }

    /**
     * Moves the entry at slot position to the top slot and shifts later entries down by one,
     * keeping the relative order of the rest.
     */
    private void bringToFront(int position) {
        int l = drawOrder[position];
        int drawCount = this.cols * rows;
        for (int p=position+1; p<drawCount; p++)
            drawOrder[p - 1] = drawOrder[p];
        drawOrder[drawCount - 1] = l;
    }

    /**
     * Group id 0 means loose. New ids come from incrementing lastGroupId, which is why loadPuzzle
     * restores it: new ids must not collide with saved ones. When both tiles are grouped, every
     * tile of the moving group takes the stationary id.
     */
    private void mergeGroups(int moving, int stationary) {
        if (tiles[stationary].group == 0 && tiles[moving].group == 0) {
            lastGroupId++;
            tiles[stationary].group = lastGroupId;
            tiles[moving].group = lastGroupId;
        } else {
            if (tiles[stationary].group == 0) {
                tiles[stationary].group = tiles[moving].group;
            } else {
                if (tiles[moving].group == 0) {
                    tiles[moving].group = tiles[stationary].group;
                } else {
                    // Every member of the moving group is relabelled with the stationary id, not
                    // just the tile that touched.
                    int total = this.cols * rows;
                    int oldGroup = tiles[moving].group;
                    for (int p=0; p<total; p++)
                        if (tiles[p].group == oldGroup)
                            tiles[p].group = tiles[stationary].group;
                }
            }
        }
    }

    /**
     * Tries to snap every member of the grabbed tile's group, or the single loose tile, against
     * its grid neighbours, then rechecks solved.
     */
    private void snapGroup(int idx) {
        if (tiles[idx].group != 0) {
            int total = this.cols * rows;
            int group = tiles[idx].group;
            for (int i=0; i<total; i++)
                if (tiles[i].group == group)
                    snapTile(i);
            checkSolved();
        } else {
            snapTile(idx);
            checkSolved();
        } 
    }

    /**
     * Tries all four grid neighbours. The left or upper tile is always passed first, so in each
     * pair the right or lower tile is moved onto the other. If any snap happened, alignGroup lays
     * the whole merged group out around idx.
     */
    private void snapTile(int idx) {
        int c = tiles[idx].column;
        int r = tiles[idx].row;
        int snapCount = 0;

        if (c > 0) snapCount += snapPairX(this.cols * r + c - 1, idx);
        if (c < this.cols - 1) snapCount += snapPairX(idx, this.cols * r + c + 1);
        if (r > 0) snapCount += snapPairY(c + (r - 1) * this.cols, idx);
        if (r < rows - 1) snapCount += snapPairY(idx, c + (r + 1) * this.cols);
        if (snapCount > 0) alignGroup(idx);

    }

    /**
     * Returns 1 if the right-hand tile was snapped to the left one. Pairs already in one group or
     * with different rotations are skipped. A pair snaps when the gap from the ideal spot is
     * within 1/8 of a cell on both axes, for example within ±21.875 for a 175-pixel cell.
     */
    private int snapPairX(int leftIdx, int rightIdx) {
        int snapped = 0;
        if (tiles[leftIdx].group != 0 && tiles[rightIdx].group == tiles[leftIdx].group)
            return snapped;
        if (tiles[rightIdx].rotation != tiles[leftIdx].rotation)
            return snapped;

        float rdx, rdy;
        // Rotation 0 puts the right neighbour directly right, rotation 1 below, rotation 2 to the
        // left and rotation 3 above.
        if (tiles[rightIdx].rotation == 0) {
            rdx = (tiles[leftIdx].x + tileWidth) - tiles[rightIdx].x;
            rdy = tiles[leftIdx].y - tiles[rightIdx].y;
            if (rdx > -tileWidth / 8 && rdx < tileWidth / 8
                    && rdy > -tileHeight / 8 && rdy < tileHeight / 8) {
                tiles[rightIdx].x = tiles[leftIdx].x + tileWidth;
                tiles[rightIdx].y = tiles[leftIdx].y;
                // The right tile's group takes the left tile's id.
                mergeGroups(rightIdx, leftIdx);
                snapped = 1;
            }

        } else if (tiles[rightIdx].rotation == 1) {
            rdx = tiles[leftIdx].x - tiles[rightIdx].x;
            rdy = (tiles[leftIdx].y + tileWidth) - tiles[rightIdx].y;
            if (rdx > -tileWidth / 8 && rdx < tileWidth / 8
                    && rdy > -tileHeight / 8 && rdy < tileHeight / 8) {
                tiles[rightIdx].x = tiles[leftIdx].x;
                tiles[rightIdx].y = tiles[leftIdx].y + tileWidth;
                mergeGroups(rightIdx, leftIdx);
                snapped = 1;
            }

        } else if (tiles[rightIdx].rotation == 2) {
            rdx = (tiles[leftIdx].x - tiles[rightIdx].x) - tileWidth;
            rdy = tiles[leftIdx].y - tiles[rightIdx].y;
            if (rdx > -tileWidth/8 && rdx < tileWidth / 8
                    && rdy > -tileHeight / 8 && rdy < tileHeight / 8) {
                tiles[rightIdx].x = tiles[leftIdx].x - tileWidth;
                tiles[rightIdx].y = tiles[leftIdx].y;
                mergeGroups(rightIdx, leftIdx);
                snapped = 1;
            }

        } else if (tiles[rightIdx].rotation == 3) {
            rdx = tiles[leftIdx].x - tiles[rightIdx].x;
            rdy = (tiles[leftIdx].y - tiles[rightIdx].y) - tileWidth;
            if (rdx > -tileWidth / 8 && rdx < tileWidth / 8
                    && rdy > -tileHeight / 8 && rdy < tileHeight / 8) {
                tiles[rightIdx].x = tiles[leftIdx].x;
                tiles[rightIdx].y = tiles[leftIdx].y - tileHeight;
                mergeGroups(rightIdx, leftIdx);
                snapped = 1;
            }

        }
        return snapped;
    }

    /**
     * Vertical counterpart of snapPairX. The lower neighbour sits below at rotation 0, left at
     * rotation 1, above at rotation 2 and right at rotation 3.
     */
    private int snapPairY(int topIdx, int bottomIdx) {
        int snapped = 0;
        if (tiles[topIdx].group != 0 && tiles[bottomIdx].group == tiles[topIdx].group)
            return snapped;
        if (tiles[bottomIdx].rotation != tiles[topIdx].rotation)
            return snapped;

        float rdx, rdy;
        if (tiles[bottomIdx].rotation == 0) {
            rdx = tiles[topIdx].x - tiles[bottomIdx].x;
            rdy = (tiles[topIdx].y + tileHeight) - tiles[bottomIdx].y;
            if (rdx > -tileWidth / 8 && rdx < tileWidth / 8
                    && rdy > -tileHeight / 8 && rdy < tileHeight / 8) {
                tiles[bottomIdx].x = tiles[topIdx].x;
                tiles[bottomIdx].y = tiles[topIdx].y + tileHeight;
                mergeGroups(bottomIdx, topIdx);
                snapped = 1;
            }

        } else if (tiles[bottomIdx].rotation == 1) {
            rdx = (tiles[topIdx].x - tiles[bottomIdx].x) - tileHeight;
            rdy = tiles[topIdx].y - tiles[bottomIdx].y;
            if (rdx > -tileWidth / 8 && rdx < tileWidth / 8
                    && rdy > -tileHeight / 8 && rdy < tileHeight / 8) {
                tiles[bottomIdx].x = tiles[topIdx].x - tileHeight;
                tiles[bottomIdx].y = tiles[topIdx].y;
                mergeGroups(bottomIdx, topIdx);
                snapped = 1;
            }

        } else if (tiles[bottomIdx].rotation == 2) {
            rdx = tiles[topIdx].x - tiles[bottomIdx].x;
            rdy = (tiles[topIdx].y - tiles[bottomIdx].y) - tileHeight;
            if (rdx > -tileWidth / 8 && rdx < tileWidth / 8
                    && rdy > -tileHeight / 8 && rdy < tileHeight / 8) {
                tiles[bottomIdx].x = tiles[topIdx].x;
                tiles[bottomIdx].y = tiles[topIdx].y - tileHeight;
                mergeGroups(bottomIdx, topIdx);
                snapped = 1;
            }

        } else if (tiles[bottomIdx].rotation == 3) {
            rdx = (tiles[topIdx].x - tiles[bottomIdx].x) + tileHeight;
            rdy = tiles[topIdx].y - tiles[bottomIdx].y;
            if (rdx > -tileWidth / 8 && rdx < tileWidth / 8
                    && rdy > -tileHeight / 8 && rdy < tileHeight / 8) {
                tiles[bottomIdx].x = tiles[topIdx].x + tileHeight;
                tiles[bottomIdx].y = tiles[topIdx].y;
                mergeGroups(bottomIdx, topIdx);
                snapped = 1;
            }
        } 
        return snapped;
    }

    /**
     * Repositions every other member of idx's group from its grid offset to idx and its rotation.
     * Tap and hint rotate whole groups together, so members share idx's rotation. Example: a
     * member one column right at rotation 1 lands at (idx.x, idx.y + tileWidth), the spot
     * snapPairX checks for that rotation.
     */
    private void alignGroup(int idx) {
        int cx = tiles[idx].column;
        int cy = tiles[idx].row;
        int gid = tiles[idx].group;
        int total = this.cols * rows;

        for (int p=0; p<total; p++)
            if (p != idx) {
                if (tiles[p].group == gid) {
                    int groupCx = tiles[p].column;
                    int groupCy = tiles[p].row;
                    if (tiles[p].rotation == 0) {
                        tiles[p].x = tiles[idx].x + tileWidth * (groupCx - cx);
                        tiles[p].y = tiles[idx].y + tileHeight * (groupCy - cy);
                    } else if (tiles[p].rotation == 1) {
                        tiles[p].x = tiles[idx].x - tileHeight * (groupCy - cy);
                        tiles[p].y = tiles[idx].y + tileWidth * (groupCx - cx);
                    } else if (tiles[p].rotation == 2) {
                        tiles[p].x = tiles[idx].x - tileWidth * (groupCx - cx);
                        tiles[p].y = tiles[idx].y - tileHeight * (groupCy - cy);
                    } else {
                        tiles[p].x = tiles[idx].x + tileHeight * (groupCy - cy);
                        tiles[p].y = tiles[idx].y - tileWidth * (groupCx - cx);
                    }
                }
            }
    }

    /**
     * Fits the bounding box of the tile corners into the view, using the smaller of the two axis
     * zooms and centring the box. maxX is widened by two cell sides but maxY isn't. If every tile
     * shares one y, zoomY is float infinity and zoomX is chosen.
     */
    final void fitToView() {

        float minX = tiles[0].x;
        float minY = tiles[0].y;
        float maxX = tiles[0].x;
        float maxY = tiles[0].y;
        int total = this.cols * rows;

        for (int p=1; p<total; p++) {
            if (minX > tiles[p].x) minX = tiles[p].x;
            if (minY > tiles[p].y) minY = tiles[p].y;
            if (maxX < tiles[p].x) maxX = tiles[p].x;
            if (maxY < tiles[p].y) maxY = tiles[p].y;
        }
        maxX = maxX + tileWidth + tileHeight;

        float zoomX = this.viewWidth / (maxX - minX);
        float zoomY = this.viewHeight / (maxY - minY);
        if (zoomX < zoomY) zoom = zoomX; else zoom = zoomY;
        float centerY = (minY + maxY) / 2;
        float centerX = (minX + maxX) / 2;
        offsetX = centerX - (this.viewWidth / 2) / zoom;
        offsetY = centerY - (this.viewHeight / 2) / zoom;

    }

    /**
     * The rating is taken from the bar once, only when the puzzle is solved and unrated, and sent
     * only in 1..5. The state is saved before the bitmaps are recycled. After this the board can't
     * be drawn until it is loaded again.
     */
    final void finishGame() {
        if (solved && rating == 0) {
            rating = PuzzleLib.instance.ratingBar.getProgress();
            if (rating > 0 && rating <= 5) {
                RateClient.submitRating(pictureId, rating);
            }
        }
        saveState();
        recycleBitmaps();
        PuzzleLib.instance.ratingBar.setProgress(0);
    }

    /**
     * The scale handler sees every event first. If it consumes one, any pan in progress is
     * cancelled.
     */
    final boolean onTouch(MotionEvent event) {
        if (gestureHandler != null && gestureHandler.handleTouch(event)) {
            dragging = false;
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int p;
            int count = this.cols * rows;
            float screenX = event.getX(), screenY = event.getY();
            float worldX = toWorldX(screenX), worldY = toWorldY(screenY);
            boolean tileFound = false;
            // Walks drawOrder from the top down, so the visible tile wins. The hit box is the cell
            // square at the tile's x and y and leaves out the tab padding.
            for (p=count - 1; p>=0; p--) {
                int index = drawOrder[p];
                if (
                    (tiles[index].rotation == 0 || tiles[index].rotation == 2)
                    && worldX >= tiles[index].x
                    && worldX <= tiles[index].x + tileWidth
                    && worldY >= tiles[index].y
                    && worldY <= tiles[index].y + tileHeight
                    || (tiles[index].rotation == 1 || tiles[index].rotation == 3)
                    && worldX >= tiles[index].x
                    && worldX <= tiles[index].x + tileHeight
                    && worldY >= tiles[index].y
                    && worldY <= tiles[index].y + tileWidth
                   ) {
                    tileGrabbed = true;
                    selectedTile = index;
                    // The snapshot is taken at every grab, taps included, so undo returns to the
                    // layout before this touch.
                    rememberMove();

                    grabOffsetX = worldX - tiles[index].x;
                    grabOffsetY = worldY - tiles[index].y;
                    if (tiles[index].group == 0) {
                        // After bringToFront(q), the next entry slides into slot q, so q is
                        // stepped back to re-examine it. countB shrinks so moved members at the
                        // end aren't revisited, and the group keeps its internal stacking.
                        // Example: [A,B,C] with A and C grouped becomes [B,A,C].
                        bringToFront(p);
                    } else {
                        int q, groupId = tiles[index].group;
                        int countB = this.cols * rows;
                        for (q=0; q<countB; q++) {
                            int b = drawOrder[q];
                            if (tiles[b].group == groupId) {
                                bringToFront(q);
                                q -= 1;
                                countB -= 1;
                            }
                        }
                    }
                    // A new grab restarts the tap timer.
                    tapHandler.messageReceived = false;
                    tapHandler.removeMessages(0);
                    tapHandler.sendMessageDelayed(tapHandler.obtainMessage(0), 200L);
                    tileFound = true;
                    break;
                }
            }
            // A press that missed every tile starts a pan from the world point under the finger.
            if (!tileFound) {
                screenX = event.getX(); screenY = event.getY();
                dragStartX = toWorldX(screenX);
                dragStartY = toWorldY(screenY);
                dragging = true;
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                panBy(event);
                return true;
            }
            if (tileGrabbed) {
                float screenX = event.getX(), screenY = event.getY();
                float worldX = toWorldX(screenX), worldY = toWorldY(screenY);

                // Other members must move before the selected tile. The formula adds each member's
                // old offset from the selected tile's old position to the selected tile's new
                // position.
                if (tiles[selectedTile].group != 0) {
                    int idx, total = this.cols * rows;
                    int gid = tiles[selectedTile].group;
                    for (idx=0; idx<total; idx++)
                        if (idx != selectedTile && tiles[idx].group == gid) {
                            tiles[idx].x = worldX - grabOffsetX + tiles[idx].x - tiles[selectedTile].x;
                            tiles[idx].y = worldY - grabOffsetY + tiles[idx].y - tiles[selectedTile].y;
                        }
                }

                tiles[selectedTile].x = worldX - grabOffsetX;
                tiles[selectedTile].y = worldY - grabOffsetY;
                // Snapping runs on every move, so pieces join while still being dragged.
                snapGroup(selectedTile);
                return true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dragging) {
                panBy(event);
                dragging = false;
                return true;
            }

            if (tileGrabbed) {
                // a release before the tap timer fires counts as a tap and rotates the piece
                if (!tapHandler.messageReceived) {
                    // Rotation cycles 0, 1, 2, 3, 0.
                    tiles[selectedTile].rotation++;
                    if (tiles[selectedTile].rotation >= 4) tiles[selectedTile].rotation = 0;

                    if (tiles[selectedTile].group > 0) {
                        int g, total = this.cols * rows;
                        for (g=0; g<total; g++)
                            if (tiles[g].group == tiles[selectedTile].group)
                                tiles[g].rotation = tiles[selectedTile].rotation;
                        // After a group rotates, its members are laid out again around the tapped
                        // tile.
                        alignGroup(selectedTile);
                    }
                }
                snapGroup(selectedTile);
                tileGrabbed = false;
                return true;
            }
        }

        // Every event is reported as consumed.
        return true;

    }

    /**
     * Keeps positions, rotations and groups before a move, for one step of undo.
     */
    private void rememberMove() {
        int total = this.cols * rows;
        undoX = new float[total];
        undoY = new float[total];
        undoRotation = new int[total];
        undoGroup = new int[total];
        for (int p=0; p<total; p++) {
            undoX[p] = tiles[p].x;
            undoY[p] = tiles[p].y;
            undoRotation[p] = tiles[p].rotation;
            undoGroup[p] = tiles[p].group;
        }
        // The group counter and solved flag are saved too, so undoing a merge frees its id.
        undoLastGroupId = lastGroupId;
        undoSolved = solved;
    }

    final void undo() {
        // With no snapshot, undo does nothing. Paint order isn't part of the snapshot.
        if (undoX == null) return;
        int total = this.cols * rows;
        for (int p=0; p<total; p++) {
            tiles[p].x = undoX[p];
            tiles[p].y = undoY[p];
            tiles[p].rotation = undoRotation[p];
            tiles[p].group = undoGroup[p];
        }
        lastGroupId = undoLastGroupId;
        solved = undoSolved;
        // Clearing undoX limits undo to one step.
        undoX = null;
    }

    /**
     * Joins the first piece found to a right or lower grid neighbour outside its group: that
     * neighbour's group turns to the piece's rotation and is laid beside it.
     */
    final void showHint() {
        if (solved) return;
        int total = this.cols * rows;
        for (int p=0; p<total; p++) {
            int c = p % this.cols, r = p / this.cols;
            int q = -1;
            // The right neighbour is preferred. The lower one is used only when there is no right
            // neighbour or it is already in the same group. A loose tile always qualifies.
            if (c < this.cols - 1 && (tiles[p].group == 0 || tiles[p + 1].group != tiles[p].group)) q = p + 1;
            else if (r < rows - 1 && (tiles[p].group == 0 || tiles[p + this.cols].group != tiles[p].group)) q = p + this.cols;
            if (q < 0) continue;
            // Taking a snapshot makes the hint undoable.
            rememberMove();
            // The neighbour's whole group takes p's rotation before merging, so alignGroup can
            // place every member by one rule.
            for (int g=0; g<total; g++)
                if (g == q || tiles[q].group != 0 && tiles[g].group == tiles[q].group)
                    tiles[g].rotation = tiles[p].rotation;
            // q's group takes p's id, and the group is then laid out around p.
            mergeGroups(q, p);
            alignGroup(p);
            checkSolved();
            if (solved) PuzzleLib.instance.showSolved();
            return;
        }
    }

    /**
     * The board is its own tag.
     */
    @Override
    public final Object getTag() {
        return this;
    }

    /**
     * Clears the last pinch centre so the next pinch event doesn't pan, and seeds the transform
     * with the current offset and zoom.
     */
    @Override
    public final void onPieceChanged(PieceTransform transform) {
        lastPointerX = 0; lastPointerY = 0;
        transform.reset(offsetX, offsetY, zoom);
    }

    /**
     * Sets zoom from the transform, clamped to 0.1..2, keeping the view centre fixed as zoomIn
     * does. It then pans by the pinch centre's movement, divided by zoom to turn screen pixels
     * into world units. A centre exactly at x = 0 counts as no previous centre.
     */
    @Override
    public final boolean onTouch(PieceTransform transform, TouchPath touch) {
        float screenX = this.viewWidth / 2;
        float screenY = this.viewHeight / 2;
        float wX0 = toWorldX(screenX);
        float wY0 = toWorldY(screenY);
        zoom = transform.getScale();
        float pointerX = touch.centerX, pointerY = touch.centerY;
        if (zoom > 2) zoom = 2;
        if (zoom < 0.1f) zoom = 0.1f;
        float wX1 = toWorldX(screenX);
        float wY1 = toWorldY(screenY);
        offsetX -= wX1-wX0;
        offsetY -= wY1-wY0;

        if (lastPointerX != 0) {
            float deltaX = pointerX - lastPointerX;
            float deltaY = pointerY - lastPointerY;
            offsetX -= deltaX / zoom;
            offsetY -= deltaY / zoom;
        }
        lastPointerX = pointerX;
        lastPointerY = pointerY;

        return true;
    }

}
