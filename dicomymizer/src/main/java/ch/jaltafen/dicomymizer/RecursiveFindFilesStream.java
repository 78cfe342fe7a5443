package ch.jaltafen.dicomymizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Presents the absolute path of every non-directory under dir as UTF-8 text, one path per line, so
 * the list can be read like a file list.
 */
class RecursiveFindFilesStream extends InputStream {

	private LinkedList<File> queue;
	private byte[] buf;
	private int pos;
	
	public RecursiveFindFilesStream(String dir) {
		queue = new LinkedList<File>();
		queue.add(new File(dir));
		
		buf = new byte[0];
		pos = 0;
	}

	@Override
	public int read() throws IOException {
		if (pos == buf.length) {
			// Step through all items in queue
			while (!queue.isEmpty()) {
				File file = queue.pop();
				
				// For directories, add sub-items to the queue and continue
				if (file.isDirectory()) {
					File[] children = file.listFiles();
					// listFiles gives null for an unreadable directory, which is then skipped.
					// push puts the children in front of the queue, so the walk is depth first.
					if (children != null)
						for (File f : children) queue.push(f);
					continue;
				}

				// For files, put the file path into the buffer.
				String path = file.getAbsolutePath();
				path = path + "\n";
				buf = path.getBytes("UTF-8");
				pos = 0;
				break;
			}
		}
		
		// At the end of the buffer, return -1 to signify end of stream
		if (pos == buf.length) return -1;
		
		return buf[pos++];
	}
}
