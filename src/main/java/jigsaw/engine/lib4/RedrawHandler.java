/*
 * Handler whose only effect on any message is setting messageReceived to true; nothing here resets
 * the flag.
 */
package jigsaw.engine.lib4;

import android.os.Handler;
import android.os.Message;

final class RedrawHandler extends Handler {
	boolean messageReceived=false;
	private PuzzleBoard owner;
	RedrawHandler(PuzzleBoard b) {
		owner=b;
	}
    @Override
    public final void handleMessage(Message msg) {
        messageReceived=true;
    }
}
