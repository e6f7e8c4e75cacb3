package com.jaltelix.dzt;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the programs' Swing windows from a test thread: finds components, presses them, answers
 * file choosers and message dialogs, drops files and takes pictures of components.
 */
public class Gui {

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static <T> T get(Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return c.call();
		}
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	public static <T extends Component> T one(Container root, Class<T> type) {
		return all(root, type).get(0);
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Presses the button later on the event thread, so that a modal dialog it opens can be answered. */
	public static void press(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Polls until the call gives a non-null value other than false, for at most 60 s. */
	public static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 600; i++) {
			T t = get(c);
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(100);
		}
		fail("timed out");
		return null;
	}

	public static Frame frame(String title) throws Exception {
		return waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && title.equals(f.getTitle())) {
					return f;
				}
			}
			return null;
		});
	}

	public static <T extends Component> JDialog dialogWith(Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, type).isEmpty()) {
					return (JDialog) w;
				}
			}
			return null;
		});
	}

	/** Waits for a message dialog, closes it and returns its title and message. */
	public static String closeMessage() throws Exception {
		JDialog d = dialogWith(JOptionPane.class);
		String text = d.getTitle() + ": " + one(d, JOptionPane.class).getMessage();
		edt(d::dispose);
		return text;
	}

	/** Waits for a file chooser and approves the file, or cancels it for null. */
	public static JFileChooser choose(File f) throws Exception {
		JFileChooser fc = one(dialogWith(JFileChooser.class), JFileChooser.class);
		edt(() -> {
			if (f == null) {
				fc.cancelSelection();
			} else {
				fc.setSelectedFile(f);
				fc.approveSelection();
			}
		});
		return fc;
	}

	/** Drops the files on the component through its drop target, as a drag from the desktop does. */
	public static void drop(Component c, File... files) throws Exception {
		DropTarget dt = c.getDropTarget();
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		};
		SwingUtilities.invokeLater(() -> dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), new Point(5, 5),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public Transferable getTransferable() {
				return t;
			}

			@Override
			public void acceptDrop(int action) {
			}

			@Override
			public void dropComplete(boolean success) {
			}
		}));
	}

	public static void mouse(Component c, int id, int x, int y) throws Exception {
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false)));
	}

	/** Paints the component into an image of its size. */
	public static BufferedImage shot(JComponent c) throws Exception {
		return get(() -> {
			BufferedImage bi = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			g.setClip(0, 0, bi.getWidth(), bi.getHeight());
			c.paint(g);
			g.dispose();
			return bi;
		});
	}

	public static boolean sameImage(BufferedImage a, BufferedImage b) {
		if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
			return false;
		}
		for (int x = 0; x < a.getWidth(); x++) {
			for (int y = 0; y < a.getHeight(); y++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	public static void disposeAll() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}
