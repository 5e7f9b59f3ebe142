/*
 * Describes a local file by the modification time and size read when it is built, and computes its
 * checksum only when first asked. Equality checks time and size first, treats a read-only file as
 * equal without a checksum, and compares checksums only as the last step.
 */
package net.lorrerel.JXDK.visitors;

import java.util.Date;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.util.CheckSumCalculator;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

class LazyFileInfo extends FileInfo {

	/**
	 * True until the first getCheckSum call; the 0 passed to the superclass is not a real
	 * checksum.
	 */
	private boolean initCheckSum = true;
	private PlatformFile file;

	LazyFileInfo(PlatformFile file) throws CommandFailedException {
		this(file, FileTransferUtilities.getModificationTime(file));
	}

	LazyFileInfo(PlatformFile file, Date modTime) throws CommandFailedException {
		super(modTime, FileTransferUtilities.getFileSize(file), 0);
		this.file = file;
	}

	@Override
	public int getCheckSum() {
		// The checksum is read from disk once and then reused for later calls and comparisons.
		if (initCheckSum) {
			checkSum = CheckSumCalculator.getInstance().getCheckSum(file);
			initCheckSum = false;
		}

		return checkSum;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof FileInfo)) {
			return false;
		}

		FileInfo otherFileInfo = (FileInfo) other;
		// Different time or size means not equal without reading any content.
		if (((!PlatformManager.isEqualFileTime(getModificationTime(), otherFileInfo.getModificationTime()))) ||
				(getFileSize() != otherFileInfo.getFileSize())) {
			return false;
		} else if (PlatformManager.supportsReadOnlyFiles() && !file.canWrite()) {
			// shortcut: don't need to calculate the check sum for read-only-files
			return true;
		} else {
			return getCheckSum() == otherFileInfo.getCheckSum();
		}
	}

	@Override
	void appendParams(ToStringHelper s) {
		super.appendParams(s);
		s.append("file", file);
		s.append("initCheckSum", initCheckSum);
	}
}
