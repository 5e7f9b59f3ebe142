/*
 * Admin menu entry whose screen runs an immediate consistency check on a chosen project and shows
 * the check's text output. createScreen builds the inner screen, whose text area is backed by
 * content over a temporary log file. The check button starts a background job that writes through
 * a buffering writer, and the buffered text is appended on the Swing event thread only while that
 * job is still the screen's current one. Closing this menu item's admin task cancels and
 * interrupts the job, closes the file content, deletes the log file and unregisters the listener.
 */
package net.lorrerel.GUI.admin.project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.AdminManager;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.admin.event.AdminTaskListener;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.TextFileContent;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckConsistencyCommand;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * MenuItem, der das Ausführen des sofortigen Konsistenzchecks ermöglicht.
 * 
 */
public class PerformImmediateConsistencyCheckingMenuItem implements AdminMenuItem
{
    /* public-Methoden */

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.lorrerel.GUI.admin.AdminMenuItem#getLargeIcon()
     */
    public Icon getLargeIcon()
    {
        return AdminResources.getIcon("admin.ICON_PERFORM_CONSISTENCY");
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.admin.AdminMenuItem#getDisplayName()
     */
    public String getDisplayName()
    {
        return AdminLocalization.getInstance().getString(
            "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.MenuString");
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.admin.AdminMenuItem#getShortDescription()
     */
    public String getShortDescription()
    {
        // The short description is the same localized text as the display name.
        return getDisplayName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.admin.AdminMenuItem#createScreen()
     */
    public Component createScreen()
        throws CommandFailedException
    {
        // The screen constructor creates a temporary log file, so it can throw IOException;
        // wrapping it lets callers handle only CommandFailedException.
        try
        {
            return new ImmediateConsistencyCheckScreen();
        }
        catch (IOException e)
        {
            throw new CommandFailedException(e);
        }
    }

    /* innere Klassen */

    /**
     * Screen zum Starten eines sofortigen Konsistenzchecks
     */
    private class ImmediateConsistencyCheckScreen extends AbstractProjectScreen
    {
        /**
         * Holds the results area and the check button, and is also the parent of the progress
         * monitor opened for each run.
         */
        private JPanel projectPanel = new JPanel();
        /**
         * Cleared by updateView and before each new run, and filled only by appendToArea of the
         * current job's writer.
         */
        private JTextArea resultsArea;
        /**
         * The most recently started job; appendToArea compares its own job against this field to
         * drop output from a job that has been replaced.
         */
        private PerformConsistencyCheckJob job;
        /**
         * Null until updateView supplies a project; while it is null, clicks on the check button
         * do nothing.
         */
        private ProjectNode projectNode;
        private JButton checkButton;
        /**
         * Deleted when the task closes and, failing that, when the JVM exits.
         */
        private final File logFile;
        /**
         * Storage of the results document, kept as a field so that closing the task can close it
         * before the log file is deleted.
         */
        private final TextFileContent content;
        private JLabel databaseLabel;

        /**
         * Erzeugt ein neue Instanz.
         */
        public ImmediateConsistencyCheckScreen() throws IOException
        {
            projectPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            // These constraints put the scroll pane on its own row and let it fill all spare space
            // in both directions.
            gc.insets = STANDARD_COMPONENT_INSET;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;

            // Throws IOException if the temporary file cannot be created, which ends the
            // constructor and reaches createScreen.
            logFile = File.createTempFile("consistency_check", ".log");
            logFile.deleteOnExit();
            content = new TextFileContent(logFile);
            // PlainDocument uses the given content as its storage, so the text area's text is held
            // through the TextFileContent over the log file.
            Document document = new PlainDocument(content);

            resultsArea = new JTextArea(document);
            resultsArea.setAutoscrolls(true);
            projectPanel.add(new JScrollPane(resultsArea), gc);

            checkButton = new JButton();
            // Must run after checkButton is assigned; projectNode is still null here, so the
            // button starts disabled.
            updateCheckButton();
            checkButton.setText(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.startButtonText"));
            checkButton.setToolTipText(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.startButtonToolTipText"));

            checkButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (projectNode != null)
                        startConsistencyCheck(projectNode);
                }
            });

            // Fresh constraints, so the button keeps its preferred size, centred on a row below
            // the results.
            gc = new GridBagConstraints();
            gc.insets = STANDARD_COMPONENT_INSET;
            gc.anchor = GridBagConstraints.CENTER;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.fill = GridBagConstraints.NONE;
            projectPanel.add(checkButton, gc);

            setView(projectPanel);

            // The listener fires for any closed admin task, not only this screen, so only closing
            // this menu item's task cancels the job and deletes the log file.
            AdminManager.getInstance().addAdminTaskListener(new AdminTaskListener()
            {
                public void taskOpened(AdminMenuItem task)
                {
                }

                public void taskClosed(AdminMenuItem task)
                {
                    if (task != PerformImmediateConsistencyCheckingMenuItem.this)
                        return;

                    try
                    {
                        if (job != null)
                        {
                            // Cancel writes the localized cancel message into the job's writer;
                            // interrupt then asks the running job to stop.
                            job.cancel();
                            job.interrupt();
                        }

                        if (content != null)
                            try
                            {
                                // An IOException is only logged, so the file is still deleted and
                                // the listener still removed.
                                content.close();
                            }
                            catch (IOException e)
                            {
                                Log.write(e);
                            }

                        if (logFile != null)
                            logFile.delete();
                    }
                    finally
                    {
                        // Inside the anonymous class, this is the listener itself; it is captured
                        // in a final local so the posted Runnable can unregister it. This runs in
                        // finally, so the listener is removed even if cleanup throws, and the
                        // removal happens in a later event-thread task instead of during
                        // taskClosed.
                        final AdminTaskListener listener = this;
                        SwingTask.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                AdminManager.getInstance().removeAdminTaskListener(listener);
                            }
                        });
                    }
                }
            });
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.Component#removeNotify()
         */
        public void removeNotify()
        {
            super.removeNotify();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.Container#addNotify()
         */
        public void addNotify()
        {
            super.addNotify();
        }

        /**
         *
         * @return JPanel
         */
        private JPanel createOptionsPanel()
        {
            // Builds a panel with a bold project label next to databaseLabel, and below it a bold
            // heading followed by four checkboxes. In the label row, RELATIVE gridx places
            // components side by side. In the options panel, gridx 0 with RELATIVE gridy stacks
            // them in one column, and the left inset of 25 indents the two repair options under
            // the check option.
            JPanel basePanel = new JPanel(new BorderLayout());
            JPanel labelPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = GridBagConstraints.RELATIVE;
            gc.anchor = GridBagConstraints.WEST;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.insets = STANDARD_COMPONENT_INSET;

            JLabel label = new JLabel(AdminLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.search.ConfigureUnifiedSearchDialog.ProjectNameLabel"));
            label.setFont(defaultFont.deriveFont(Font.BOLD));
            labelPanel.add(label, gc);

            // A single space gives the label a text height before any name is put into it.
            databaseLabel = new JLabel(" ");
            labelPanel.add(databaseLabel, gc);

            JPanel optionsPanel = new JPanel(new GridBagLayout());
            gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = GridBagConstraints.RELATIVE;
            gc.anchor = GridBagConstraints.WEST;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;

            JLabel checkLabel = new JLabel(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingMenuItem.createOptionsPanel.label.checkRepair"));
            checkLabel.setFont(defaultFont.deriveFont(Font.BOLD));

            JCheckBox checkMasterCheckbox = new JCheckBox(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingMenuItem.createOptionsPanel.checkBox.check"));
            JCheckBox repairEmptyCheckbox = new JCheckBox(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingMenuItem.createOptionsPanel.checkBox.repairEmpty"));
            JCheckBox repairLatestCheckbox = new JCheckBox(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingMenuItem.createOptionsPanel.checkBox.repairLatest"));
            JCheckBox fixBrokenCheckbox = new JCheckBox(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingMenuItem.createOptionsPanel.checkBox.fix"));

            gc.insets = STANDARD_COMPONENT_INSET;
            optionsPanel.add(checkLabel, gc);
            gc.insets = new Insets(2, 0, 2, 5);
            optionsPanel.add(checkMasterCheckbox, gc);
            gc.insets = new Insets(0, 25, 3, 5);
            optionsPanel.add(repairEmptyCheckbox, gc);
            gc.insets = new Insets(0, 25, 3, 5);
            optionsPanel.add(repairLatestCheckbox, gc);
            gc.insets = new Insets(2, 0, 5, 5);
            optionsPanel.add(fixBrokenCheckbox, gc);

            basePanel.add(labelPanel, BorderLayout.NORTH);
            basePanel.add(optionsPanel, BorderLayout.CENTER);
            return basePanel;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.GUI.admin.AbstractProjectScreen#useDefaultProject()
         */
        public boolean useDefaultProject()
        {
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.GUI.admin.AbstractProjectScreen#updateView(net.lorrerel.JXDK.ProjectNode)
         */
        public void updateView(ProjectNode projectNode)
        {
            // Only the stored project and the text change here; a running job is not stopped, so
            // output it flushes later still appears after the clear.
            this.projectNode = projectNode;
            resultsArea.setText("");
            updateCheckButton();
        }

        /**
         * Aktualisiert die Buttons in diesem Screen.
         */
        private void updateCheckButton()
        {
            // Enabled exactly when a project is set; setScreenEnabled(true) at the end of a run
            // enables it without this check.
            checkButton.setEnabled(projectNode != null);
        }

        private void resetResults()
        {
            resultsArea.setText("");
        }

        /**
         * Startet einen neuen Konsistenzcheck und bricht einen laufenden ab.
         *
         * @param projectNode ProjectNode
         */
        private void startConsistencyCheck(ProjectNode projectNode)
        {
            // Each run gets its own handler, with a progress monitor parented to projectPanel.
            ResponseHandler handler = new ResponseHandler();
            handler.addOperationListener(new ProgressMonitorOperationListener(projectPanel, AdminLocalization
                .getInstance().getString(
                    "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.progressMonitorText")));

            // Disabling the table and button before starting stops a second start from the button;
            // the job's finally block enables them again on the event thread.
            setScreenEnabled(false);

            // The old job is interrupted; after the job field is replaced below, the old writer's
            // pending text fails the identity check and is dropped.
            if (job != null)
                job.interrupt();

            resetResults();

            // Created after the results are cleared, so only this job's text fills the fresh area.
            job = new PerformConsistencyCheckJob(projectNode, handler);
            job.start();
        }

        private void setScreenEnabled(boolean enabled)
        {
            // The base class's setTableEnabled toggles the table together with the button.
            setTableEnabled(enabled);
            checkButton.setEnabled(enabled);
        }

        /* innere Klassen */

        private class TextAreaWriter extends StringWriter
        {
            /**
             * A StringWriter whose buffer collects written text until flush or close hands it to
             * the text area.
             */
            private final JTextArea textArea;
            private final Job job;

            public TextAreaWriter(JTextArea textArea, Job job)
            {
                if (textArea == null)
                    throw new NullPointerException("textArea");

                if (job == null)
                    throw new NullPointerException("job");

                this.textArea = textArea;
                this.job = job;
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.io.Writer#flush()
             */
            public void flush()
            {
                appendToArea();
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.io.Writer#close()
             */
            public void close()
            {
                appendToArea();
            }

            /**
             * Überträgt den gepufferten Text in die TextArea, solange der Job noch aktuell ist.
             */
            private void appendToArea()
            {
                // getBuffer returns the writer's own StringBuffer. Copying and then emptying it
                // means each piece of text is appended once: write "A", flush appends "A"; write
                // "B", close appends only "B".
                StringBuffer buffer = getBuffer();

                final String text = buffer.toString();
                buffer.delete(0, buffer.length());

                // The append happens on the event thread. The job check runs when the Runnable
                // executes, not when it is posted, so text from a job replaced in between is
                // dropped.
                SwingTask.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (job == ImmediateConsistencyCheckScreen.this.job)
                            textArea.append(text);
                    }
                });
            }
        }

        private class PerformConsistencyCheckJob extends Job
        {
            private final ProjectNode projectNode;
            private final ResponseHandler handler;
            private final TextAreaWriter writer;

            public PerformConsistencyCheckJob(ProjectNode projectNode, ResponseHandler responseHandler)
            {
                if (projectNode == null)
                    throw new NullPointerException("projectNode");

                if (responseHandler == null)
                    throw new NullPointerException("responseHandler");

                this.projectNode = projectNode;
                this.handler = responseHandler;
                // Passing this ties the writer to this job instance for the identity check in
                // appendToArea.
                this.writer = new TextAreaWriter(resultsArea, this);
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Runnable#run()
             */
            public void run()
            {
                // The command writes its output to the same writer, so check results join the
                // start, end and cancel messages in one buffer.
                CheckConsistencyCommand consistencyCheck = CheckConsistencyCommand.create(writer);

                try
                {
                    writer.write(AdminLocalization.getInstance().formatMessage(
                            "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.startMessage",
                            new Object[] { projectNode.getName() }));
                    // The start message is flushed at once so it shows before the check itself
                    // runs.
                    writer.flush();
                    consistencyCheck.executeCheckConsistency(handler, projectNode);
                    // The end message is not flushed here; the close in finally moves it to the
                    // area.
                    writer.write(AdminLocalization.getInstance().getString(
                            "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.endMessage"));
                }
                catch (OperationVetoException e)
                {
                    // A veto or an interrupted command ends the run with the cancel message; a
                    // failed command is reported through a dialog instead.
                    cancel();
                }
                catch (InterruptedCommandException e)
                {
                    cancel();
                }
                catch (CommandFailedException e)
                {
                    ShowMessageDialogInvoker.handleException(e);
                }
                finally
                {
                    // Runs on every outcome, so the screen is enabled again even after a failure
                    // or a cancel.
                    SwingTask.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            setScreenEnabled(true);
                        }
                    });
                    try
                    {
                        // A final operation event with false goes to the handler's listeners,
                        // which include the progress monitor listener added at start; a veto here
                        // also writes the cancel message.
                        handler.fireOperationEvent(null, null, false);
                    }
                    catch (OperationVetoException e)
                    {
                        cancel();
                    }

                    // Closed last, so the end or cancel message written above is still carried
                    // into the area.
                    writer.close();
                }
            }

            /**
             * Schreibt die Abbruchmeldung in den Writer.
             */
            private void cancel()
            {
                // Writes without flushing; the message appears at the next flush or close of this
                // writer.
                writer.write(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.PerformImmediateConsistencyCheckingScreen.cancelMessage"));
            }
        }
    }
}
