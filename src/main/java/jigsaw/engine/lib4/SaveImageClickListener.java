/*
 * Saves the current puzzle picture as a JPEG in a hamster folder on external storage and registers
 * it with the media gallery. Each early exit shows a toast: the puzzle is unsolved, storage is not
 * mounted, the file already exists, or an I/O error occurs.
 */
package jigsaw.engine.lib4;

import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class SaveImageClickListener implements View.OnClickListener{

	private PuzzleLib lib;
	
	SaveImageClickListener(PuzzleLib l) {
		lib = l;
	}
	@Override
	public final void onClick(View view) {
		PuzzleView v = lib.puzzleView;
		
		if (!v.board.solved) {
			Toast.makeText(PuzzleLib.instance, Messages.notSolved, Toast.LENGTH_LONG).show();
			return;
		}
		// The name is the prefix plus the picture id, so a second save of the same picture stops
		// at the exists check.
		String fn = PuzzleLib.instance.filePrefix + v.board.pictureId + ".jpg";
		String st = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(st)) {
			Toast.makeText(PuzzleLib.instance, Messages.noStorage, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			File fexter = Environment.getExternalStorageDirectory();			
			File dir = new File(fexter, "hamster");
			dir.mkdirs();

			File f = new File(dir, fn);

			if(f.exists()) {
				Toast.makeText(PuzzleLib.instance, Messages.fileExists, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try (InputStream is = v.board.openPictureStream();
					OutputStream out = new FileOutputStream(f)) {
				// Copies the picture in one read into a buffer sized by available().
				byte[] buf = new byte[is.available()];
				is.read(buf);
				out.write(buf);
			}

			// Reached only after the copy succeeds, since an IOException returns before this line.
			MediaStore.Images.Media.insertImage(PuzzleLib.instance.getContentResolver(), f.toString(), f.toString(), "Hamster Jigsaw save");  
		} catch (IOException e) {
			Toast.makeText(PuzzleLib.instance, "Error", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(PuzzleLib.instance, Messages.saved, Toast.LENGTH_SHORT).show();
	}

}
