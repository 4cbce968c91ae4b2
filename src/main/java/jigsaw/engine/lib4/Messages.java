/*
 * Holds every player-facing string as a static field of the package. None of the fields is final,
 * so package code may reassign any text. Buttons, menu items, dialogs and toasts read the fields
 * when they are built or shown, and the tests compare against the fields rather than literals.
 */
package jigsaw.engine.lib4;

/**
 * Text shown to the player.
 */
final class Messages {
    static String notSolved = "Finish the puzzle before saving the picture";
    static String noStorage = "No storage to save the picture on";
    static String fileExists = "This picture is saved already";
    static String saved = "Picture saved";
    static String solved = "Well done, the puzzle is solved!";
    static String ok = "OK";
    static String shareText = "I am putting pictures together in a jigsaw puzzle app. Try it!";
    static String shareTitle = "Share with";
    static String previous = "Previous";
    static String next = "Next";
    static String reload = "Reload";
    static String save = "Save";
    static String hint = "Hint";
    static String undo = "Undo";
    static String restart = "Restart";
    static String share = "Share";
    static String background = "Background colour";
    static String zoomIn = "Zoom in";
    static String zoomOut = "Zoom out";
    static String actualSize = "Actual size";
}
