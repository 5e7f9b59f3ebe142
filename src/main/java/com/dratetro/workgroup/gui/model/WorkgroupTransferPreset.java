package com.dratetro.workgroup.gui.model;

import net.lorrerel.GUI.GuiLocalization;

public class WorkgroupTransferPreset {
    public String name = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.model.WorkgroupTransferPreset.DefaultPresetName");
    public String localTE = ""; 
    public String remoteTE = "";
    public String serverName = "";
    public String folderMoniker = "";
    public String workspace = "";
    public boolean isEnabled = true;
    
    /*
     * new presets flag: if this preset is new we will have to check for name
     * uniqueness, if it is not new, then it is being edited and we don't care
     * about the name (because it may stay the same) 
     */ 
    public boolean isNew = true;
    
    public WorkgroupTransferPreset() {
    }
    
    public WorkgroupTransferPreset(String string) {
    	super();
    	
    	// Fields are separated by '%', so a name or other field holding '%' changes the count and
    	// is rejected or misread.
    	String[] strings = string.split("%");
    	
    	// Seven fields is the direct transfer form written by serializedString; five fields is the
    	// form without the two transfer engine fields.
    	if ( strings.length == 7 ) {
    		name = strings[0];
    		localTE = strings[1];
    		remoteTE = strings[2];
    		serverName = strings[3];
    		folderMoniker = strings[4];
    		workspace = strings[5];    		
    		isEnabled = Boolean.valueOf(strings[6]);
    	} else if ( strings.length == 5 ) { // upgrade case: this is not a DT preset string but a LT preset string
    		name = strings[0];
    		serverName = strings[1];
    		folderMoniker = strings[2];
    		workspace = strings[3];    		
    		isEnabled = Boolean.valueOf(strings[4]);
    	} else {
    		// Any other field count is refused, for example "a%b%c" yields three fields.
    		throw new IllegalArgumentException(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.model.WorkgroupTransferPreset.errorMessage", new Object[] { string })); 
    	}
    }
    
    @Override
    public String toString() {
    	return this.name;
    }

    public String serializedString() {
    	// Writes seven fields when either transfer engine is set and five otherwise, matching the
    	// two counts the constructor accepts.
    	if ( isDirectTransferPreset() ) {
	    	return this.name + '%' +
	    		   this.localTE + '%' +
	    		   this.remoteTE + '%' +
	    		   this.serverName + '%' +
	    		   this.folderMoniker + '%' +
	    		   this.workspace + '%' +
	    		   this.isEnabled;
    	} else {
    		return this.name + '%' + this.serverName + '%' +
	 		   this.folderMoniker + '%' +
	 		   this.workspace + '%' +
	 		   this.isEnabled;
    	}
    }
    
    private boolean isDirectTransferPreset() {
    	return ( ( this.localTE != null ) && ( this.localTE.length() > 0 ) ) ||
    		   ( ( this.remoteTE != null ) && ( this.remoteTE.length() > 0 ) );
    }
    
    @Override
    public boolean equals(Object obj) {
    	if ( !(obj instanceof WorkgroupTransferPreset) ) {
    		return false;
    	}
    	
    	// Presets compare equal by name alone; hashCode is overridden to match.
    	return this.name.equals(((WorkgroupTransferPreset)obj).name);
    }
    
    @Override
    public int hashCode() {
    	return this.name == null ? 0 : this.name.hashCode();
    }
}
