/*
 * Asset kinds a delete summary covers; Files and Folders override toString with display labels.
 */
package net.lorrerel.JXDK.commands.enhancedDelete;

public enum DeletableAssetType {
	Sequences, Groups, Subclips, Masterclips, Effects, Files {
		@Override
		public String toString() {
			return "File assets";
		}
	},
	Folders {
		@Override
		public String toString() {
			return "Folders (if empty)";
		}
	}
}
