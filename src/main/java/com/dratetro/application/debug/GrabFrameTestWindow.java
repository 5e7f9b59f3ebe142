/*
 * Debug dialog that fetches a single frame image through the clip's grab-frame service and shows
 * it, so the result can be compared with what the player shows at the same position. A frame
 * request comes from one of three exclusive sources: timeline position changes, JMF media-time-set
 * events, or a frame number or timecode typed into the field, with < and > stepping by one. Each
 * of these calls resolveFrame, which cancels the previous grab and runs the new one on a single
 * background thread; results return to the event thread through UpdateUi. Player and clip are
 * replaced whenever the global media selection changes, and dispose unregisters the selection
 * listener and stops the worker thread.
 */
package com.dratetro.application.debug;

import com.dratetro.application.event.AbstractMediaSelectionVisitor;
import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.event.MediaSelectionEvent;
import com.dratetro.application.event.MediaSelectionListener;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.util.BarcodeImageUtil;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.FrameInfo;
import com.dratetro.editor.model.FrameType;
import com.dratetro.editor.model.GrabFrameService;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.ui.event.TimelineModelEvent;
import com.dratetro.editor.ui.event.TimelineModelListener;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.TimelineControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import javax.media.Controller;
import javax.media.ControllerAdapter;
import javax.media.MediaTimeSetEvent;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.common.proxy.AlreadyDisposedException;
import net.lorrerel.wghelpers.timecode.TimeCode;
import net.lorrerel.wghelpers.timecode.TimeUnit;

class GrabFrameTestWindow extends JDialog {
	
	/**
	 * One listener object takes both the player's controller events and the timeline model's
	 * position events; setPlayer adds and removes it on both sources together.
	 */
	private final MyControllerAdapter controller = new MyControllerAdapter();

	/**
	 * Kept in a field so dispose can unregister it from the global selection manager.
	 */
	private final MyMediaSelectionListener mediaListener;

	/**
	 * Media of the current selection, null until a clip selection has been installed; timecode
	 * parsing and the step buttons depend on it.
	 */
	private Clip clip;

	private final JLabel label;

	private final JRadioButton followTimeline;

	private final JRadioButton followUserInput;
	
	/**
	 * When selected, the grabbed image's barcode is decoded and compared with the requested
	 * timecode; it also shows or hides the checkOk swatch.
	 */
	private final JCheckBox enbaleFrameCheck;

	private ExtendedPlayer player;

	/**
	 * Taken from the clip in setPlayer and closed there when the player is replaced.
	 */
	private GrabFrameService service;

	private JRadioButton followMediaEvents;

	private JTextField inputField;

	private JButton next;

	private JButton prev;

	/**
	 * One worker thread, so grabs run one at a time in submission order; shut down by dispose.
	 */
	private final ExecutorService exeService = Executors.newSingleThreadExecutor();

	/**
	 * Last submitted grab, cancelled with interruption when a newer request arrives.
	 */
	private Future currentTask;

	/**
	 * Colour swatch set by UpdateUi: red when the barcode timecode differs from the request,
	 * otherwise green; visible only while the check box is selected.
	 */
	private JPanel checkOk;
	
	public static Action createAction() {
		return new GrabFrameTestWindowAction();
	}

	static class GrabFrameTestWindowAction extends AbstractGUIAction {

		public GrabFrameTestWindowAction() {
			super();
			setName("GrabFrame Tool");
			setEnabled(true);
		}

		/**
		 * Each invocation builds a fresh dialog seeded with the current global selection;
		 * DISPOSE_ON_CLOSE makes closing run dispose, which detaches the listener and stops the
		 * worker.
		 */
		public void actionPerformed(ActionEvent e) {
			GrabFrameTestWindow window = new GrabFrameTestWindow();
			window.setSelection(MediaSelectionMgr.getInstance().getSelection());
			window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			window.pack();
			window.setVisible(true);
		}
	}

	public GrabFrameTestWindow() throws HeadlessException {		
		// The owner is the first window held by the window manager, cast to JFrame.
		super( (JFrame) WindowManager.getInstance().getWindowAt( 0 ) );
		followTimeline = new JRadioButton("Follow Timeline events");
		followTimeline.setToolTipText("Window will resolve a image for the time line position in the player. \n Seek in player to updatre window");
		followMediaEvents = new JRadioButton("Follow Media events");
		followMediaEvents.setToolTipText("Window will resolve a image for the media events form the Player. \n Seek in player to updatre window");
		followUserInput = new JRadioButton("Jump to:");
		followUserInput.setToolTipText("Enter a timecode or frame number to resolve a image");
		inputField = new JTextField(10);
		inputField.setEnabled( false );
		next = new JButton(">");
		next.setToolTipText("Jump to next frame");
		next.setEnabled( false );
		prev = new JButton("<");
		prev.setToolTipText("Jump to previous frame");
		prev.setEnabled( false );
		next.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Steps one frame from the field's current value, e.g. 120 requests 121; when the
				// grab finishes, updateTitle rewrites the field as a display timecode, which the
				// next click parses back to frames.
				resolveFrame(getFramesFromInputField() +1 );
			}
		} );
		prev.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resolveFrame(getFramesFromInputField() -1 );				
			}
		} );		
		// Selecting Jump to moves focus to the field with its text selected, ready to be
		// overwritten.
		followUserInput.getModel().addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				if ( followUserInput.isSelected() ) {
					inputField.selectAll();
					inputField.requestFocus();
				}
			}
		} );
		inputField.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Without a clip there is no video info to parse a timecode and no player to move.
				if ( clip == null ) {
					return;
				}
				int frames = getFramesFromInputField();
				// -1 is the parse-failure result of getFramesFromInputField.
				if ( frames == -1 ) {					
					JOptionPane.showMessageDialog( GrabFrameTestWindow.this, "Invalid inout. Enter a frame number or a TimeCode");
				} else {
					resolveFrame(frames);
					// Moving the timeline fires positionHasChanged, but that handler grabs only in
					// Follow Timeline mode, which the button group has deselected here, so the
					// frame is not requested twice.
					player.getControl( TimelineControl.class ).setPosition( frames  );
				}
				updateButtons();					
			}
			
		} );
		followUserInput.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				inputField.setEnabled( followUserInput.isSelected() );
				updateButtons();
			}
		} );
		
		// The group keeps the three follow modes mutually exclusive, with Follow Timeline selected
		// at start.
		ButtonGroup group = new ButtonGroup();
		group.add(followTimeline);
		group.add(followMediaEvents);
		group.add(followUserInput);
		followTimeline.setSelected( true );
		// Any number of rows in two columns, filled left to right.
		JPanel box = new JPanel((new GridLayout(-1, 2)));
		box.add(followTimeline);
		box.add(followMediaEvents);
		box.add(followUserInput);
		Box inputBox = Box.createHorizontalBox();
		inputBox.add( inputField );
		inputBox.add(prev);
		inputBox.add( next );
		box.add(inputBox);
		enbaleFrameCheck = new JCheckBox("Timecode check");
		enbaleFrameCheck.setToolTipText("Turn on to enable timecode barcode check \n This feature works only with video material which was generated with the TimeCodeImageProducer class");
		checkOk = new JPanel();
		checkOk.setOpaque( true );
		checkOk.setVisible( false );
		enbaleFrameCheck.getModel().addChangeListener(new ChangeListener() {			
			@Override
			public void stateChanged(ChangeEvent e) {
				checkOk.setVisible(enbaleFrameCheck.isSelected());				
			}
		} );
		box.add(enbaleFrameCheck);
		box.add( checkOk );
		label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(384, 288));
		label.setMinimumSize(new Dimension(384, 288));		
		JTextArea desc = new JTextArea();
		desc.setWrapStyleWord(true);
		desc.setLineWrap(true);
		desc.setText("This window will use the grab frame engine to resolve for the current player position a Image. This window can be used to test if grab frame engine and player will receive the same frame for the same request.");
		desc.setEditable(false);
		desc.setEnabled( false );
		getContentPane().add(new JScrollPane(desc), BorderLayout.NORTH);
		getContentPane().add(box, BorderLayout.SOUTH);
		getContentPane().add(label);
		setSize(484, 388);
		mediaListener = new MyMediaSelectionListener();
		// Registered after every component exists, because a selection change calls setSelection,
		// which updates the label, title and buttons.
		MediaSelectionMgr.getInstance().addMediaSelectionListener(mediaListener);
		updateTitle(null);
	}
	
	private void updateButtons() {
		// The step buttons work only in Jump to mode, with a clip and with field text that parses.
		boolean enabled = clip != null && followUserInput.isSelected() && getFramesFromInputField() != -1;
		next.setEnabled(enabled);
		prev.setEnabled(enabled);
	}
	
	/**
	 * Tries the text as a plain frame number first, then as a timecode in the clip's frame rate;
	 * returns -1 when neither parses, and whenever the text is not a number and no clip is set.
	 */
	private int getFramesFromInputField() {
		String text = inputField.getText().trim();
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			// do nothing		
		}
		// a timecode can only be parsed with the clip's video info
		if ( clip == null ) {
			return -1;
		}
		// Separators are normalised to the clip's drop-frame convention before parsing, e.g.
		// 00:00:01:05 becomes 00;00;01;05 for a drop-frame clip.
		if ( clip.getVideoInfo().isDropFrame() ) {
			text = text.replace(':', ';');
		} else {
			text = text.replace(';', ':');
		}
		try {
			TimeCode tc = TimeCode.valueOf(clip.getVideoInfo().getFrameRate(), text);
			// strip time code offset	
			tc = tc.removeFrames(clip.getVideoInfo().getTimeCodeOffset());
			// Reading the field also rewrites it with the normalised separators.
			inputField.setText(text);
			// The result is counted from the clip start: with an offset of 100 frames, a typed
			// timecode worth 150 frames returns 50.
			return tc.toFrames();
		} catch (ParseException e1) {
			// do nothing
		}
		return -1;
	}

	private boolean isTimeCodeCheckEnabled() {
		return enbaleFrameCheck.isSelected();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// After this, selection changes no longer reach the dialog; shutdownNow then interrupts
		// any running grab.
		MediaSelectionMgr.getInstance().removeMediaSelectionListener(mediaListener);
		exeService.shutdownNow();		
	}
	
	/**
	 * Resets the view, then for a clip selection builds its player on a background worker and
	 * installs it through setPlayer; any other selection clears player and clip.
	 */
	public void setSelection(MediaSelection selection) {
		updateTitle(null);
		label.setIcon(null);
		label.setText("Seek in player");
		Boolean result = selection.accept(new AbstractMediaSelectionVisitor<Boolean>() {
			@Override
			public Boolean visitClipMediaSelection(ClipMediaSelection selection) {
				new AvidSwingWorker<ExtendedPlayer>() {
					@Override
					public ExtendedPlayer construct() throws Exception {	
						return selection.getPlayerFactory().createPlayer();
					}
					@Override
					public void finished() {
						// get() returns the player built by construct, installed together with the
						// selection's media.
						setPlayer(get(), selection.getMedia());						
					}
				}.start();
				return Boolean.TRUE;
			}
		});
		// The reference comparison holds because visitClipMediaSelection returns the Boolean.TRUE
		// constant itself.
		if (result != Boolean.TRUE) {
			label.setText("Select a clip");
			setPlayer(null, null);			
		}
	}
	
	/**
	 * Detaches the adapter from the old player and closes its frame service before attaching to
	 * the new one, so the old player's events stop triggering grabs. If the new player turns out
	 * to be disposed while attaching, player and clip are both cleared and the title asks for a
	 * clip.
	 */
	private void setPlayer(ExtendedPlayer player, Clip media) {
		if ( this.player != null ) {
			// A grab still running against this service then fails with FrameServiceException,
			// which the worker ignores once isClosed is true.
			service.close();
			try {
				this.player.removeControllerListener( controller );
				this.player.getControl(TimelineControl.class).getModel().removeTimelineModelListener(controller);
			} catch (AlreadyDisposedException e) {
				// player already disposed. Ignore it
			}
		}		
		this.player = player;
		this.clip = media;
		if ( player != null ) {
			try {
				player.addControllerListener( controller );
				player.getControl(TimelineControl.class).getModel().addTimelineModelListener( controller );
				service = media.frameService();
			} catch (AlreadyDisposedException e) {
				this.player = null;
				this.clip = null;
			}
		}
		updateTitle(null);
		updateButtons();
	}
	
	/**
	 * With a timecode, the title shows clip name, display timecode and requested frame count, and
	 * the field receives the display timecode; with null only the name is shown.
	 */
	private void updateTitle( TimeCode t ) {
		if ( clip == null ) {
			setTitle("Select a clip!!");
		} else {
			String title = clip.properties().getName();
			if ( t != null ) {
				TimeCode timeCode = clip.getVideoInfo().toDisplayTimeCode(t.toFrames());
				title = title + " " + timeCode + " Frame request: " + t.toFrames();
				inputField.setText(timeCode.toString());
			}
			setTitle( title );
		}
	}
	
	/**
	 * Feeds the two player-driven modes into resolveFrame; each handler returns at once unless its
	 * own radio button is selected.
	 */
	private class MyControllerAdapter extends ControllerAdapter implements TimelineModelListener {

		@Override
		public void mediaTimeSet(MediaTimeSetEvent mediaTimeSetEvent) {
			try {
				if ( !followMediaEvents.isSelected() ) {
					return;
				}
				// Media time in nanoseconds becomes a timecode in the clip's frame rate and
				// drop-frame mode, then a frame count.
				long mediaTime = mediaTimeSetEvent.getMediaTime().getNanoseconds();
				TimeUnit timeUnit = TimeUnit.valueOf(mediaTime);
				TimeCode timeCode = TimeCode.valueOf(clip.getVideoInfo().getFrameRate(), clip.getVideoInfo().isDropFrame(), timeUnit);
				resolveFrame( timeCode.toFrames() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void positionHasChanged(TimelineModelEvent event) {
			try {
				if ( !followTimeline.isSelected() ) {
					return;
				}
				// ignore events during playback
				if ( player.getState() == Controller.Started ) {	
					label.setIcon(null);
					label.setText("Disabled during playback");
					return;
				}
				// Adjusting events arrive while the position is still changing; only the final
				// value triggers a grab.
				if ( ! event.isAdjusting() ) { 
					resolveFrame( (int) event.getNewValue() );
				}
			} catch (RejectedExecutionException e) {
				// ignored
			} catch (Exception e) {
				ShowMessageDialogInvoker.handleException(e);
			}
		}

		@Override
		public void markInHasChanged(TimelineModelEvent event) {
		}

		@Override
		public void markOutHasChanged(TimelineModelEvent event) {
		}		

		@Override
		public void lengthHasChanged(TimelineModelEvent event) {
			// ignore it
		}
	}
	
	/**
	 * Cancels the previous grab, clears the image, shows Loading... as title and submits the grab;
	 * the worker posts an UpdateUi with the image, or with nulls when no frame comes back.
	 */
	private void resolveFrame(final int frames) {		
		if ( currentTask != null ) {
			currentTask.cancel(true);
		}
		final TimeCode timeCode = TimeCode.valueOf(clip.getVideoInfo().getFrameRate(), clip.getVideoInfo().isDropFrame(), frames);		
		label.setIcon( null );
		label.setText("");
		setTitle("Loading...");
		currentTask = exeService.submit(new Runnable() {
						
			public void run() {
				try {
					// The clip offset is added to address the frame in the underlying media, e.g.
					// offset 1000 and frame 25 asks for frame 1025.
					FrameInfo frameInfo = service.direct().grabFrame(clip.getOffset() + timeCode.toFrames(), FrameType.FULL);
					if ( frameInfo != null ) {
						TimeCode imageTimeCode  = timeCode;
						// Checked at grab time on the worker; the frame count decoded from the
						// barcode replaces the requested timecode as the image's timecode.
						if ( isTimeCodeCheckEnabled() ) {							
							int frames = BarcodeImageUtil.fromImage( frameInfo.getImage() );
							imageTimeCode = timeCode.newInstance(frames);
						}
						URI url = MediaFunctions.toURI( frameInfo.getImage() );
						final ImageIcon icon = new ImageIcon( url.toURL());						
						// Swing components are updated only on the event thread, hence
						// invokeLater.
						SwingUtilities.invokeLater(new UpdateUi( timeCode, imageTimeCode, icon));
					} else {
						SwingUtilities.invokeLater(new UpdateUi( timeCode, null, null ));
					}
				} catch (GrabFrameService.FrameServiceException e) {
					// errors of an already closed service are ignored
					if ( !service.isClosed() ) {
						ShowMessageDialogInvoker.handleException(e);
					}
				} catch (InterruptedException e) {
					// don't care
				} catch (IOException e) {
					ShowMessageDialogInvoker.handleException(e);
				}
			}
		});
	}

	/**
	 * Carries one grab result to the event thread; imageTimeCode equals the request unless the
	 * barcode check replaced it, and it and the icon are null when no frame came back.
	 */
	private class UpdateUi implements Runnable {
		
		private final TimeCode requestedTimeCode;
		private final TimeCode imageTimeCode;
		private final ImageIcon icon;
		
		public UpdateUi(TimeCode requestedTimeCode, TimeCode imageTimeCode, ImageIcon icon) {
			this.requestedTimeCode = requestedTimeCode;
			this.imageTimeCode = imageTimeCode;
			this.icon = icon;
		}
		
		@Override
		public void run() {
			// The title is set first so the mismatch branch below can overwrite it.
			updateTitle(requestedTimeCode);
			checkOk.setBackground(Color.GREEN);
			if ( isTimeCodeCheckEnabled() && imageTimeCode != null ) {
				// The request is turned into its display timecode, the form updateTitle shows,
				// before comparing with the barcode value.
				TimeCode t1 = clip.getVideoInfo().toDisplayTimeCode(requestedTimeCode.toFrames());
				if ( !imageTimeCode.equals(t1) ) {
					setTitle("Image timecode is not equals requested timecode  Request: " + requestedTimeCode + " Image: " + imageTimeCode );
					checkOk.setBackground(Color.RED);
				} else {
					checkOk.setBackground(Color.GREEN);
				}
			}
			label.setIcon( icon );
			if ( icon == null ) {
				label.setText("Cannot resolve frame");
			}
		}
	};
	
	/**
	 * Each completed selection change replaces player and clip through setSelection;
	 * mediaWillChange needs no action.
	 */
	private class MyMediaSelectionListener implements MediaSelectionListener {

		@Override
		public void mediaWillChange(MediaSelectionEvent event) {
		}

		@Override
		public void mediaChanged(MediaSelectionEvent event) {
			MediaSelection selection = event.getSelection();
			setSelection(selection);
		}
	}	
}
