/*
 * Boolean attribute reporting whether EWC is in progress. It reads the keys listed in
 * EWCInProgressStatus and evaluates them through that class's static check. A shared instance is
 * kept statically, although the constructor stays public.
 */
package com.dratetro.workgroup.gui.model.attributes;

import com.dratetro.workgroup.abplugins.util.EWCInProgressStatus;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;

public class EWCInProgressAttribute extends DefaultNodeAttribute<Boolean> {
	
	private static final EWCInProgressAttribute instance = new EWCInProgressAttribute();
	
	public EWCInProgressAttribute() {
		super(EWCInProgressStatus.KEYS.toArray(new PropertyKey[0]), Boolean.class);
	}
	
	public static EWCInProgressAttribute getInstance() {
		return instance;
	}
	
	@Override
	protected Boolean eval(PropertyMap valueMap) throws CommandFailedException {
		return EWCInProgressStatus.isEWCInProgress(valueMap);
	}
	
	/**
	 * The default is ignored, so the result always comes from the value map.
	 */
	protected Boolean eval(PropertyMap valueMap, Boolean defaultValue) throws CommandFailedException {
		return eval(valueMap);
	}
}
