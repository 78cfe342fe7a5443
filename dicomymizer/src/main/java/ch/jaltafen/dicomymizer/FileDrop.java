/*
 * Registers a DropTarget on a component and, on each drop of a file list, turns that list into a
 * File array for the listener; a drop of any other kind of data is rejected.
 */
package ch.jaltafen.dicomymizer;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Hands the files dragged from the desktop and dropped onto a component to a listener
 *
 */
public class FileDrop {

	public interface Listener {
		void filesDropped(File[] files);
	}

	public FileDrop(Component component, final Listener listener) {
		new DropTarget(component, new DropTargetAdapter() {
			public void drop(DropTargetDropEvent event) {
				if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					event.rejectDrop();
					return;
				}
				// The drop has to be accepted before getTransferData is called.
				event.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					listener.filesDropped(files.toArray(new File[files.size()]));
					event.dropComplete(true);
				} catch (Exception e) {
					e.printStackTrace();
					event.dropComplete(false);
				}
			}
		});
	}

}
