package net.lorrerel.platform.events;

import java.util.EventObject;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;

/**
 * Events signalling that a watched file has been modified
 *
 */
public class FileWatcherEvent extends EventObject
    {
        /**
         * The types of events we support
         */
        public static enum FileWatchType
            {
                /**
                 * File has been deleted
                 */
                DELETED,
                /**
                 * File has been modified
                 */
                MODIFIED
            }

        private static final long serialVersionUID = -2721082239881598030L;

        private final FileWatchType type;

        /**
         * Constructor
         *
         * @param source
         *            The file this event is about
         * @param type
         *            The type of this event
         */
        public FileWatcherEvent(final PlatformFile source,
                                final FileWatchType type)
            {
                // EventObject rejects a null source with IllegalArgumentException, so every event
                // must name a file.
                super(source);
                this.type = type;
            }

        /**
         * @return the type of this FileWatcherEvent
         */
        public FileWatchType getType()
            {
                return this.type;
            }

        /**
         * @return the {@link PlatformFile} object that caused this event
         */
        public PlatformFile getFile()
            {
                // The constructor only accepts a PlatformFile as source, so this cast holds unless
                // the inherited source field is changed elsewhere.
                return (PlatformFile) source;
            }

        @Override
        public String toString()
            {
                // Prints source rather than getFile() so the output does not depend on the cast.
                return new ToStringHelper(this).append("source", source)
                    .append("type", type).toString();
            }

    }
