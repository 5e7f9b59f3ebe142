package net.lorrerel.console.mdk.hppObjects;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Log;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.console.mdk.MDKDelimiter;
import net.lorrerel.console.mdk.MDKSession;
import net.lorrerel.console.mdk.MDKSessionManager;
import net.lorrerel.console.mdk.exceptions.InvalidObjectIdException;
import net.lorrerel.console.mdk.requests.MDKRequest;
import net.lorrerel.io.hpp.HppClassObject;

/**
 * This is a variant object to save objects to the HPP socket. it may hold all basic java types 
 * and NXN objects (like Pairs or the chain delimiter).
 */
public class MDKHPPVariantObject implements HppClassObject {
	
	/**
	 * The logger is named after MDKRequest, so these messages appear under that request logger's
	 * name and level.
	 */
	private static final Logger LOG = Logger.getLogger(MDKRequest.class.getName());
	/**
	 * The class id written for this type; it must stay equal to the value the peer uses to pick
	 * this class when decoding.
	 */
	private static final long classID = 5951789080006642116L;
	
	//the variant object that is currently stored, may be one of the basic java types (e.g. Integer, String, ...)
	//it may also be one of the NXN specific objects like Pair or delimiter
	private Object		variant;
	
	//the sessionID of the current variant object, needed to identify an object
	private int 		sessionID;
	
	//the projectID of the current variant object
	private long 		projectID;
	
	/**
	 * Constructs an object with "null" as variant object
	 */
	public MDKHPPVariantObject() {
		// A sessionID of -1 marks an object that belongs to no session until read() or a
		// constructor sets one.
		variant 	= null;
		sessionID 	= -1;
		projectID 	= 0;
	}
	
	/**
	 * Constructs an object from the given sessionID, projectID and the 
	 * given Java object.
	 * @param sID The sessionID of the object.
	 * @param projID The projectID of the object.
	 * @param var The Java object. May also be one of the NXN objects.
	 */
	public MDKHPPVariantObject(int sID, long projID, Object var) {
		sessionID 	= sID;
		projectID 	= projID;
		setVariant(var);
	}
	
	/**
	 * Constructs an object from the given sessionID and the given Java object.
	 * @param sID The sessionID of the object.
	 * @param var The Java data object. May also be one of the NXN objects.
	 */
	public MDKHPPVariantObject(int sID, Object var) {
		sessionID 	= sID;
		projectID	= 0L;
		
		if ( var instanceof Node ) {
			try {
				// Only a Node gets its projectID looked up; if the session or project cannot be
				// resolved, projectID stays 0 and the variant is still stored.
				ProjectNode project = JXDKUtilities.getProjectNode( (Node)var );
				MDKSession session	= MDKSessionManager.getInstance().getSession(sessionID);
				Long longID			= session.findIdOfProjectNode(project);
				projectID			= longID;
			} 
			catch (InvalidSessionIdException ex) {}
			catch (InvalidObjectIdException ex)  {}
			catch (CommandFailedException ex)    {}
		}
	
		setVariant(var);
	}
	
	/**
	 * Sets the member "variant" from the given Java object.
	 * @param object The Java object to set.
	 */
	private void setVariant(Object object) {
		// The pair's elements inherit this object's session and project IDs, so sessionID and
		// projectID must be assigned before this call.
		if (object instanceof Pair) {
			//if the object is a pair, then create a MDKHPPVariantPairObject
			MDKHPPVariantObject			first  = new MDKHPPVariantObject(sessionID, projectID, ((Pair)object).getFirst());
			MDKHPPVariantObject			second = new MDKHPPVariantObject(sessionID, projectID, ((Pair)object).getSecond());
			MDKHPPVariantPairObject		pair   = new MDKHPPVariantPairObject(first, second);
			variant = pair;
		}
		else if ( object instanceof Collection<?>) {
			//if the object is a Collection, then create a MDKHPPVariantArrayObject
			MDKHPPVariantArrayObject		array = new MDKHPPVariantArrayObject(sessionID, (Collection<?>)object);
			variant = array;
		} else
			//else store the object in the variant
			variant = object;
	}
	
	
	/* (non-Javadoc)
	 * @see net.lorrerel.io.hpp.HppClassObject#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream is) throws IOException {
		//read the string that specifies the class name of the variant object
		String clsName = is.readUTF();
		
		//now read the variant object from the input stream
		if ( String.class.getName().equals(clsName) )
			variant = is.readUTF();
		else if ( Integer.class.getName().equals(clsName) )
			variant = is.readInt();
		else if ( Short.class.getName().equals(clsName) )
			variant = is.readShort();
		else if ( Float.class.getName().equals(clsName) )
			variant = is.readFloat();
		else if ( Double.class.getName().equals(clsName) )
			variant = is.readDouble();
		else if ( Byte.class.getName().equals(clsName) )
			variant = is.readByte();
		else if ( Boolean.class.getName().equals(clsName) )
			variant = is.readBoolean();
		else if ( Character.class.getName().equals(clsName) )
			variant = is.readChar();
		else if ( Void.class.getName().equals(clsName) )
			variant = null;
		else if ( MDKHPPVariantPairObject.class.getName().equals(clsName) || Pair.class.getName().equals(clsName)) {
			// A stream tagged with the Pair class name is read the same way as a variant pair,
			// because write() tags variant pairs with the Pair class name.
			MDKHPPVariantPairObject varPair = new MDKHPPVariantPairObject();
			varPair.read(is);
			variant = varPair;
		}
		else if ( MDKHPPVariantArrayObject.class.getName().equals(clsName) || List.class.getName().equals(clsName)) {
			// A stream tagged with the List class name is read as a variant array, matching the
			// List name that write() emits for arrays.
			MDKHPPVariantArrayObject varArray = new MDKHPPVariantArrayObject();
			varArray.read(is);
			variant = varArray;
		}
		else if ( MDKDelimiter.class.getName().equals(clsName))
			variant = MDKDelimiter.getInstance();
		else {
			//the object is not one of the basic types and not a delimiter, so 
			//we have to assume that it is an MDK object (other types are not allowed 
			//for this variant object)
			
			//read the sessionID, the projectID and the objectID of this object
			sessionID = is.readInt();
			// The session, project and object IDs are read in this order, which must match the
			// order write() uses.
			projectID = is.readLong();
			long   objectID  = is.readLong();
			
			//check if variant object should be null
			if ( objectID == 0 ) {
				// An objectID of 0 means null, matching what write() sends when the variant is
				// null.
				variant = null;
				return;
			}
			
			try {
				MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
				// Object references are resolved only within their session, so an unknown session
				// or object fails the whole read with an IOException.
				variant = session.getObject(projectID, objectID);
			} 
			catch (InvalidSessionIdException ex) {
				IOException ioe = new IOException("The sessionID is invalid");
				ioe.initCause(ex);
				throw ioe;
			} 
			catch (InvalidObjectIdException ex) {
				IOException ioe = new IOException("The objectID is invalid");
				ioe.initCause(ex);
				throw ioe;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see net.lorrerel.io.hpp.HppClassObject#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream os) throws IOException {
		// toString() is built even when FINER logging is off.
		LOG.finer("MDKHPPVariantObject: " + toString());
		
		//write the name of the class to the output stream
		String className = getClassPath(variant);
		// The class name always comes first, because read() uses it to decide how to decode the
		// rest of the stream.
		os.writeUTF(className);
		
		// Null is tagged as java.lang.Object, so read() takes the object-reference branch and gets
		// objectID 0, which it turns back into null.
		if ( variant == null ) {
			//if variant == null then write an ObjectID = 0 to the output stream
			os.writeInt(sessionID);
			os.writeLong(projectID);
			os.writeLong(0L);
		}
		else if ( variant instanceof String )
			os.writeUTF(variant.toString());
		else if ( variant instanceof Integer )
			os.writeInt(((Integer) variant).intValue());
		else if ( variant instanceof Short )
			os.writeShort((((Short) variant).shortValue()));
		else if ( variant instanceof Float )
			os.writeFloat((((Float) variant).floatValue()));
		else if ( variant instanceof Double )
			os.writeDouble((((Double) variant).doubleValue()));
		else if ( variant instanceof Byte )
			os.writeByte((((Byte) variant).byteValue()));
		else if ( variant instanceof Boolean )
			os.writeBoolean( ((Boolean) variant) );
		else if ( variant instanceof Character )
			os.writeChar(((Character) variant).charValue());
		else if ( variant instanceof Void )
			os.writeLong(0L);
		else if ( variant instanceof MDKHPPVariantPairObject )
			((MDKHPPVariantPairObject)variant).write(os);
		else if ( variant instanceof MDKHPPVariantArrayObject )
			((MDKHPPVariantArrayObject)variant).write(os);
		else if ( variant instanceof MDKDelimiter )
			//the delimiter is identified by its class name only
			;
		else if ( variant instanceof Exception ) {
			// An exception is written as message, localized message, stack trace and class name,
			// with no session or object IDs.
			writeException(os, (Exception)variant);
		}
		else {
			//the object is not one of the basic types and not a delimiter, so 
			//we have to assume that it is an MDK object (other types are not allowed 
			//for this variant object)
			try {
				MDKSession session = MDKSessionManager.getInstance().getSession(sessionID);
				//register the variant in the session to obtain its objectID
				Long objectID = session.addObject(projectID, variant);
				//set the session-, project- and object-ID
				
				if ( variant instanceof ProjectNode )
					projectID = objectID;
				os.writeInt(sessionID);
				os.writeLong(projectID);
				os.writeLong(objectID);
			} 
			catch (InvalidSessionIdException ex) {
				// If the session is invalid, the IDs already announced by the class name are
				// written with objectID 0, which read() turns into null.
				Log.write(ex);
				os.writeInt(sessionID);
				os.writeLong(projectID);
				os.writeLong(0L);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see net.lorrerel.io.hpp.HppClassObject#getClassId()
	 */
	@Override
	public long getClassId() {
		return classID;
	}
	
	/**
	 * @return The MDK object
	 */
	public Object getObject() {
		return variant;
	}
	
	/**
	 * @return The java object of the variant object.
	 */
	public Object getJavaObject() {
		if ( variant instanceof MDKHPPVariantPairObject)
			return ((MDKHPPVariantPairObject)variant).getJavaObject();
		else if ( variant instanceof MDKHPPVariantArrayObject)
			return ((MDKHPPVariantArrayObject)variant).getJavaList();
		else
			return variant;
	}
	
	/**
	 * This returns the type tag written on the wire. Node subtypes not in the list are sent under
	 * the generic Node name.
	 */
	private String getClassPath(Object item) {
		if ( item == null ) {
			return "java.lang.Object";
		} else if ( item instanceof Node ) {
			if ( item instanceof Dependency ||
				 item instanceof ObjectMoniker ||
				 item instanceof ProjectNode ||
				 item instanceof PropertyKey ||
				 item instanceof PropertyMap ||
				 item instanceof NodeCollection ||
				 item instanceof ServerNode ||
				 item instanceof UserAuthentification ) {
				return item.getClass().getName();
			} else {
				return Node.class.getName();
			}
		} else if ( item instanceof MDKHPPVariantArrayObject) {
			return List.class.getName();
		} else if ( item instanceof MDKHPPVariantPairObject) {
			return Pair.class.getName();
		}  else if ( item instanceof Exception) {
			return Exception.class.getName();
		} else
			return item.getClass().getName();
	}
	
	private void writeException(DataOutputStream dos, Exception ex) throws IOException {
		Log.write(ex);
		String msg = ex.getMessage();
		String lmsg = ex.getLocalizedMessage();
		// writeUTF cannot take null, so a missing message falls back to toString().
		if (msg == null)
			msg = ex.toString();
		if (lmsg == null)
			lmsg = ex.toString();
        
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		ex.printStackTrace(ps);
		String stackTrace = null;
		try {
			// UTF-8 is always supported by the JVM, so the fallback text is not reached in
			// practice.
			stackTrace = bos.toString("utf-8");
		} catch (UnsupportedEncodingException e) {
			stackTrace = "<unknown stack trace>";
		}
		dos.writeUTF(msg);
		dos.writeUTF(lmsg);
		dos.writeUTF(stackTrace);
		dos.writeUTF(ex.getClass().getName());
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this).
		append("variant", variant).
		toString();
	}
}
