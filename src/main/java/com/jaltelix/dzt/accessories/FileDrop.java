package com.jaltelix.dzt.accessories;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a component a drop target for files. Files dropped on it from the desktop or another
 * program, as a Java file list or as a text list of file URIs, reach the listener; problems are
 * printed to the given stream.
 */
public class FileDrop {

	public interface Listener {
		void filesDropped(File[] files);
	}

	private static DataFlavor uriListFlavor;

	public FileDrop(final PrintStream out, Component c, final Listener listener) {
		try {
			uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
		} catch (ClassNotFoundException e) {
			out.println("FileDrop: " + e);
		}

		// The DropTarget registers itself with the component.
		new DropTarget(c, new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetDragEvent e) {
				if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || e.isDataFlavorSupported(uriListFlavor)) {
					e.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					e.rejectDrag();
				}
			}

			@Override
			public void drop(DropTargetDropEvent e) {
				try {
					e.acceptDrop(DnDConstants.ACTION_COPY);
					File[] files = readFiles(e.getTransferable());
					if (files.length > 0) {
						listener.filesDropped(files);
					}
					e.dropComplete(true);
				} catch (Exception xe) {
					out.println("FileDrop: " + xe);
					e.dropComplete(false);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static File[] readFiles(Transferable t) throws Exception {
		List<File> files = new ArrayList<File>();
		if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			files.addAll((List<File>) t.getTransferData(DataFlavor.javaFileListFlavor));
		} else if (t.isDataFlavorSupported(uriListFlavor)) {
			// One URI a line; lines starting with # are comments.
			for (String line : ((String) t.getTransferData(uriListFlavor)).split("\r?\n")) {
				line = line.trim();
				if (line.startsWith("file:")) {
					files.add(new File(new URI(line)));
				}
			}
		}
		return files.toArray(new File[0]);
	}
}
