/*
 * Shows a debug dialog with the JVM's free, total and maximum heap in KB, and a vertical bar
 * coloured by how much heap headroom remains. The action creates one dialog lazily on first use
 * and then reuses it. An UpdateTimer started in the constructor fires every DELAY milliseconds and
 * calls update. update refreshes the dialog only while it is showing. The timer reaches the action
 * through a SoftReference and stops itself once that reference has been cleared. The dialog also
 * has a GC button that calls System.gc.
 */
package net.lorrerel.GUI.actions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.SoftReference;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.JXDK.MemoryLowException;
import net.lorrerel.common.Configuration;

public class MemoryMeterAction extends AbstractGUIAction {

    /**
     * Timer period in milliseconds, read once at class load from Configuration, with 500 as the
     * default.
     */
    private static final int DELAY = Configuration.getInstance().getInt("net.lorrerel.GUI.actions.MemoryMeter.delay", 500);

    private final Timer timer;
    private MemoryMeterDialog memoryMeterDialog;

    public MemoryMeterAction() {
        super();
        setShowsDialog(true);
        // Enabling follows the debug-menu setting, but the timer below starts either way.
        setEnabled(DefaultMenuFactory.isDebugMenuEnabled());
        // The timer ticks from construction onward, even before any dialog exists; until then
        // update does nothing.
        timer=new UpdateTimer(this);
        timer.start();
    }

    public void actionPerformed(ActionEvent e) {
        // The dialog is parented to the frame of the first triggering event; later invocations
        // reuse it even if they come from another frame.
        if (memoryMeterDialog==null) {
            memoryMeterDialog = new MemoryMeterDialog(getParentFrame(e));
        }
        memoryMeterDialog.setVisible(true);
    }

    private void update() {
        // The null and isShowing checks make a tick do nothing while the dialog is absent or
        // hidden.
        if (memoryMeterDialog!=null && memoryMeterDialog.isShowing()) {
            memoryMeterDialog.update();
        }
    }

    /**
     * Holds the action only softly so the timer stops once the action is collected.
     */
    private static class UpdateTimer extends Timer implements ActionListener {

        private final SoftReference ref;

        private UpdateTimer(final MemoryMeterAction action) {
            // The listener is null here because this cannot be passed to the super constructor;
            // the timer adds itself as listener right after.
            super(DELAY, null);
            this.ref = new SoftReference(action);
            addActionListener(this);
        }

        public void actionPerformed(final ActionEvent e) {
            // get returns null once the garbage collector has cleared the soft reference, and the
            // timer then stops firing.
            final MemoryMeterAction action=(MemoryMeterAction) ref.get();
            if (action!=null) {
                action.update();
            } else {
                stop();
            }
        }
    }

    private static class MemoryMeterDialog extends JDialog {

        private JLabel freeMemoryLabel = new JLabel();
        private JLabel usedMemoryLabel = new JLabel();
        private JLabel maxMemoryLabel = new JLabel();
        private JProgressBar meterBar = new JProgressBar( JProgressBar.VERTICAL );

        private MemoryMeterDialog(final Frame parent )
        {
            super( parent,
                    GuiLocalization.getInstance().getString(
                            "net.lorrerel.GUI.actions.MemoryMeterAction.MemoryMeterDialog.title" ) );

            initComponents();
            pack();
            setResizable( false );
        }

        private void initComponents()
        {
            getContentPane().setLayout( new SpringLayout() );
            JPanel textInfo = new JPanel();
            textInfo.setLayout( new SpringLayout() );

            textInfo.add( new JLabel( GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.actions.MemoryMeterAction.iniComponents.label.freeMem" ) ) );
            // The fixed preferred width of 100 gives each value label the same column width; the
            // right alignment lines up the figures.
            freeMemoryLabel.setPreferredSize( new Dimension( 100, 1 ) );
            freeMemoryLabel.setHorizontalAlignment( SwingConstants.RIGHT );
            textInfo.add( freeMemoryLabel );

            textInfo.add( new JLabel( GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.actions.MemoryMeterAction.iniComponents.label.totalMem" ) ) );
            usedMemoryLabel.setPreferredSize( new Dimension( 100, 1 ) );
            usedMemoryLabel.setHorizontalAlignment( SwingConstants.RIGHT );
            textInfo.add( usedMemoryLabel );

            textInfo.add( new JLabel( GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.actions.MemoryMeterAction.iniComponents.label.maxMem" ) ) );
            maxMemoryLabel.setPreferredSize( new Dimension( 100, 1 ) );
            maxMemoryLabel.setHorizontalAlignment( SwingConstants.RIGHT );
            textInfo.add( maxMemoryLabel );

            // Lay out the panel.
            SpringUtilities.makeCompactGrid( textInfo, //parent
                    3, 2, //rows, cols
                    0, 0,        //initX, initY
                    5, 5 );       //xPad, yPad
            textInfo.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            getContentPane().add( textInfo );

            final JPanel meterPanel = new JPanel(new BorderLayout());
            meterPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            getContentPane().add( meterPanel );
            meterBar.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            meterBar.setPreferredSize(new Dimension(25,1));
            // Only the minimum is fixed here; value and maximum are set on every update, both in
            // MB.
            meterBar.getModel().setMinimum(0);
            meterPanel.add(meterBar, BorderLayout.CENTER);

            // Lets the user request a collection and watch the figures on the next tick; System.gc
            // is only a request to the JVM.
            meterPanel.add(new JButton(new AbstractAction("GC"){
                public void actionPerformed(final ActionEvent e) {
                    System.gc();
                }
            }), BorderLayout.SOUTH);

            // Lay out the main panel.
            SpringUtilities.makeCompactGrid( getContentPane(), //parent
                    1, 2, //rows, cols
                    0, 0,        //initX, initY
                    0, 0 );       //xPad, yPad

        }

        private void update() {
            final Runtime runtime = Runtime.getRuntime();
            // All three readings go from bytes to KB by integer division, so fractions of a KB are
            // dropped.
            long freeMemory = runtime.freeMemory() / 1024;
            long totalMemory = runtime.totalMemory() / 1024;
            long maxMemory = runtime.maxMemory() / 1024;

            freeMemoryLabel.setText( String.valueOf( freeMemory ) + " KB" );
            // This label shows totalMemory, the heap currently reserved by the JVM, which matches
            // the totalMem localization key.
            usedMemoryLabel.setText( String.valueOf( totalMemory ) + " KB" );
            maxMemoryLabel.setText( String.valueOf( maxMemory ) + " KB" );

            // Used memory is converted again from KB to MB; for example, total 262144 KB and free
            // 65536 KB give 196608 KB, which is shown as 192.
            meterBar.getModel().setValue((int) ((totalMemory-freeMemory)/1024));
            meterBar.getModel().setMaximum((int) (maxMemory / 1024));

            // The limit is divided by 1024 like the readings, so the comparisons below are made in
            // KB.
            final long kbLowMemoryLimit=MemoryLowException.getLowMemoryLimit()/1024;

            // memory still available to the VM, in KB
            maxMemory=maxMemory-(totalMemory-freeMemory);

            // Green above twice the limit, orange above the limit, red at or below it; with a
            // 10240 KB limit, 30000 KB of headroom is green, 15000 is orange and 8000 is red.
            if (maxMemory>kbLowMemoryLimit*2) {
                meterBar.setForeground(Color.GREEN);
            } else if (maxMemory>kbLowMemoryLimit) {
                meterBar.setForeground(Color.ORANGE);
            } else {
                meterBar.setForeground(Color.RED);
            }
        }
    }
}
