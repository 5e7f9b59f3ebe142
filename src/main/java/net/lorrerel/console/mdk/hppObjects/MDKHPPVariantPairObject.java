package net.lorrerel.console.mdk.hppObjects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.console.mdk.requests.MDKRequest;
import net.lorrerel.io.hpp.HppClassObject;

/**
 * An object to save a pair object ({@link net.lorrerel.common.Pair}) to the HPP socket. 
 * This class is used, when transmitting pairs over the hpp socket.
 */
public class MDKHPPVariantPairObject implements HppClassObject {

	/**
	 * The logger is named after MDKRequest, so these messages share that logger's name and level.
	 */
	private static final Logger LOG = Logger.getLogger(MDKRequest.class.getName());
	/**
	 * This class id must match the id the peer uses when decoding this type.
	 */
	private static final long classID = -1197627904719238662L;
	
	private MDKHPPVariantObject varFirst;
	private MDKHPPVariantObject varSecond;
	
	/**
	 * Constructs an object with two empty variants
	 */
	public MDKHPPVariantPairObject() {
		// The default constructor creates both elements because read() fills the existing objects
		// instead of creating new ones.
		varFirst 	= new MDKHPPVariantObject();
		varSecond	= new MDKHPPVariantObject();
	}
	
	/**
	 * Constructs an object from the given variants.
	 * @param varF The first variant.
	 * @param varS The second variant.
	 */
	public MDKHPPVariantPairObject(MDKHPPVariantObject varF, MDKHPPVariantObject varS) {
		varFirst 	= varF;
		varSecond	= varS;
	}
	
	/* (non-Javadoc)
	 * @see net.lorrerel.io.hpp.HppClassObject#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream is) throws IOException {
		// The first element is read before the second, in the same order write() uses; the stream
		// has no separator between them.
		varFirst.read(is);
		varSecond.read(is);
	}
	
	/* (non-Javadoc)
	 * @see net.lorrerel.io.hpp.HppClassObject#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream os) throws IOException {
		LOG.finer("MDKHPPVariantPairObject: " + toString());
		
		varFirst.write(os);
		varSecond.write(os);
	}
	
	/* (non-Javadoc)
	 * @see net.lorrerel.io.hpp.HppClassObject#getClassId()
	 */
	@Override
	public long getClassId() {
		return classID;
	}
	
	/**
	 * @return The java pair consisting of the java objects of both variants.
	 */
	public Pair<Object, Object> getJavaObject() {
		return Pair.valueOf(varFirst.getJavaObject(), varSecond.getJavaObject());
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this).
		append("first", varFirst).
		append("second", varSecond).
		toString();
	}
}
