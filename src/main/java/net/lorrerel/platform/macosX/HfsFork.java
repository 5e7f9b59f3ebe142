/*
 * Represents one named fork of a MacOSXPlatformFile and hands out input and output streams over
 * it; deletion and length are native. Equality and hashing use both the fork name and the owning
 * file, so two instances for the same fork of the same file are equal. Whether a fork is the data
 * or resource fork is decided by comparing its name with the fork names the file reports.
 */
package net.lorrerel.platform.macosX;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.Fork;

class HfsFork implements Fork
    {
        private MacOSXPlatformFile file;

        private String name;

        /**
         * Private, so no Java code outside this class can create a fork; instances are obtained
         * through MacOSXPlatformFile's fork methods.
         */
        private HfsFork(MacOSXPlatformFile file, String name)
            {
            	super();
                this.file = file;
                this.name = name;
            }

        public native void delete() throws IOException;

        public InputStream getInputStream() throws IOException
            {
                return new HfsForkInputStream(this);
            }

        public String getName()
            {
                return name;
            }

        public OutputStream getOutputStream() throws IOException
            {
                // Without an append flag the stream is opened with append false.
                return getOutputStream(false);
            }

        public OutputStream getOutputStream(boolean append) throws IOException
            {
                return new HfsForkOutputStream(this, append);
            }

        public boolean isDataFork() throws IOException
            {
                // Asks the file for the data fork name on each call, so the answer always reflects
                // the name currently reported by native code.
                return name.equals(file.getDataForkName());
            }

        private boolean isResourceFork() throws IOException
            {
                return name.equals(file.getResourceForkName());
            }

        public native long length() throws IOException;

        @Override
        public boolean equals(Object o)
            {
                if (o == null)
                    {
                        return false;
                    }
                if (o == this)
                    {
                        return true;
                    }
                if (o.getClass() == getClass())
                    {
                        HfsFork other = (HfsFork) o;

                        // Comparing getClass rather than using instanceof keeps a subclass
                        // instance from equalling a plain HfsFork; both fields are compared,
                        // matching hashCode.
                        return name.equals(other.name) && file.equals(other.file);
                    }

                return false;
            }

        @Override
        public int hashCode()
            {
                // XOR of the same two fields that equals compares, so equal forks hash alike.
                return name.hashCode() ^ file.hashCode();
            }

        @Override
        public String toString()
            {
                return new ToStringHelper(this).append("file", file).append(
                    "name", name).toString();
            }

    }
