package com.jaltelix.dzt.accessories;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

/**
 * Makes a component a drop target for files. Files dropped on it from the desktop or another
 * program reach the listener; problems are printed to the given stream.
 */
public class FileDrop {

	public interface Listener {
		void filesDropped(File[] files);
	}

	public FileDrop(final PrintStream out, Component c, final Listener listener) {
		// The DropTarget registers itself with the component.
		new DropTarget(c, new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetDragEvent e) {
				if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					e.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					e.rejectDrag();
				}
			}

			@Override
			public void drop(DropTargetDropEvent e) {
				try {
					e.acceptDrop(DnDConstants.ACTION_COPY);
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					listener.filesDropped(files.toArray(new File[0]));
					e.dropComplete(true);
				} catch (Exception xe) {
					out.println("FileDrop: " + xe);
					e.dropComplete(false);
				}
			}
		});
	}
}
