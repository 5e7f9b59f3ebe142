/*
 * Builds annotation models and annotation records for editor media, and finds a direct streaming
 * server for a project node. createModel picks a model by media type, and the toAnnotationInfo
 * methods turn an annotation's value map into an AnnotationInfo, reusing the record already stored
 * in the map when there is one. Stream-server lookups go through StreamServerCacheInfo, which
 * keeps its results in Configuration under keys built from the project's server name and GUID. On
 * a miss it lists the project's streaming servers and probes them on a single background thread.
 * Callers either read the cached server directly, getting null while any probe runs, or get a
 * Future that completes once the probe stores its result.
 */
package com.dratetro.application.model;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DefaultMediaVisitor;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.ValueMapKey;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ModelService;
import com.dratetro.editor.ui.util.ColorInfo;
import com.dratetro.streaming.media.content.NativeRtspProcessor;
import com.dratetro.workgroup.media.util.UMID;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import net.lorrerel.GUI.datatransfer.NodeTransferableFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationTrack;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.commands.refmedia.EnumStreamingServersAndSharesCommand;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.util.concurrent.SettableFuture;
import net.lorrerel.JXDK.util.concurrent.SettableFutureImpl;
import net.lorrerel.common.Configuration;

public class MediaUtils {
	
	private static final Logger LOG = Logger.getLogger(MediaUtils.class.getName());
	/**
	 * Guards the cache check and the decision to list and probe servers in
	 * determineAvailableDirectStreamServerImpl, across all nodes.
	 */
	private static final Object LOCK = new Object();
	public static final Capability<MediaService> MEDIA_SERVICE = Capability.valueOf(MediaService.class);	
	
	public static interface MediaService extends ModelService {
		Media getMedia();
	}
	
    /**
     * Both annotation keys use the name "jxdk_annotation" and differ only in the factory that
     * creates them; putAnnotationInfoToMap picks between them with its fireUpdate flag.
     */
    static final ValueMapKey<AnnotationInfo> CURRENT_ANNOTATION_NO_EVENT = 
        ValueMapKey.noEventValueOf(AnnotationInfo.class, "jxdk_annotation");
    static final ValueMapKey<AnnotationInfo> CURRENT_ANNOTATION = 
        ValueMapKey.valueOf(AnnotationInfo.class, "jxdk_annotation");
    /**
     * The URL keys pair the same way: putImageURL stores through the event key, and clearURL
     * removes through the no-event key.
     */
    static final ValueMapKey<URL> NEW_URL =
        ValueMapKey.valueOf(URL.class, "url");
    static final ValueMapKey<URL> NEW_URL_NO_EVENT =
        ValueMapKey.noEventValueOf(URL.class, "url");
    
    public static NodeTransferableFactory createClipTransferableFactory() {
        return new ClipTransferableFactory();
    }
    
	/**
	 * Dispatches on the media's runtime type through the visitor: a Shotlist gets a
	 * ShotlistAnnotationModel, a Clip gets a ClipAnnotationModel, and any other Media gets an
	 * EmptyModel.
	 */
	public static MediaAnnotationModel createModel(Media media) {
		return media.accept(new DefaultMediaVisitor<MediaAnnotationModel>() {
			public MediaAnnotationModel visitSholist(Shotlist media) {
				return new ShotlistAnnotationModel(media);
			}
			public MediaAnnotationModel visitClip(Clip clip) {
				return new ClipAnnotationModel(clip);
			}
			public MediaAnnotationModel visitMedia(Media media) {
				return new EmptyModel(media);
			}
		});
	}
	
	static AnnotationInfo toAnnotationInfo(long position, Annotation annotation, URL thumbnailUrl) {
		// The id must be a UMID; when assertions are off, any other id fails at the cast with a
		// ClassCastException.
		assert(annotation.getId() instanceof UMID);
		UMID umid = (UMID)annotation.getId();
		
        AnnotationValueMap map = annotation.getValueMap();
        return toAnnotationInfo(position, umid, map, thumbnailUrl);
	}
	
	static AnnotationInfo toAnnotationInfo(long position, UMID umid, AnnotationValueMap map, URL thumbnailUrl) {
		ColorInfo color = map.getColor();
		String userName = map.getUserName();
		String comment = map.getComment();
		// A missing track becomes AnnotationTrack.UNSPECIFIED, and a missing comment becomes an
		// empty string below.
		AnnotationTrack track = (map.getTrack() == null ) ? AnnotationTrack.UNSPECIFIED : map.getTrack();
		// When the map already holds an AnnotationInfo, the builder starts from that record's
		// FrameAnnotation, so only the frame, user, color, track, comment and uid are replaced.
		// Otherwise a fresh record is built from position and user name alone.
		AnnotationInfo old = getAnnotationInfoFromMap(map);
        FrameAnnotation.Builder builder;
        if (old != null) {
        	builder = new FrameAnnotation.Builder(old.getAnnotation());
        	builder.frameNumber(position);
            builder.userName(userName);
        } else {
        	builder = new FrameAnnotation.Builder(position, userName);
        }
        builder
        	.color(color.toAnnotationColor())
        	.track(track)
        	.comment(comment == null ? "" : comment)
        	.uid(umid)
        	.create();

        return new AnnotationInfo(builder.create(), thumbnailUrl);		
	}
	
    static AnnotationInfo getAnnotationInfoFromMap(AnnotationValueMap map) {
        return map.get(CURRENT_ANNOTATION);
    }
    
    static void putAnnotationInfoToMap(AnnotationValueMap map, AnnotationInfo info, boolean fireUpdate) {
        if (fireUpdate) {
            map.put(CURRENT_ANNOTATION, info);
        } else {
            map.put(CURRENT_ANNOTATION_NO_EVENT, info);
        }
    }
    
    static void putImageURL(AnnotationValueMap map, URL url) {
        map.put(NEW_URL, url);
    }
    
    static URL clearURL(AnnotationValueMap map) {
        // Returns the removed URL, or whatever the map's remove gives when none is stored.
        return map.remove(NEW_URL_NO_EVENT);
    }
    
    public static Future<String> determineAvailableDirectStreamServerFuture(final Node node) throws CommandFailedException {
		// When the cache is already filled, no task runs and the returned future is completed
		// directly from the cached values.
		StreamServerCacheInfo cacheInfo = determineAvailableDirectStreamServerImpl(node);
		
		// Nodes that are not DbNodes have no cache entry, so callers still get a Future, already
		// completed with null.
		if (cacheInfo == null) {
			SettableFuture<String> future = new SettableFutureImpl<String>();
			future.set(null);
			return future;
		}
		
		return cacheInfo.getDirectStreamingServerFuture();	
    }
    
    public static String determineAvailableDirectStreamServer(final Node node) throws CommandFailedException {
    	StreamServerCacheInfo cacheInfo = determineAvailableDirectStreamServerImpl(node);
    	
    	if (cacheInfo == null) {
    		return null;
    	}
    	
    	// busy is shared by every cache instance, so a probe for any project makes this return
    	// null until that probe finishes.
    	if (cacheInfo.isBusy()) {
    		LOG.fine("in determineAvailableDirectStreamServer cacheInfo busy");
    		return null;
    	}
    	    	
    	return cacheInfo.getDirectStreamingServer();
    }
        
    private static StreamServerCacheInfo determineAvailableDirectStreamServerImpl(final Node node) throws CommandFailedException {
    	
    	if (!(node instanceof DbNode)) {
    		return null;
    	}
	
		// A new instance is made on every call, each with its own future; the cached values
		// themselves live in Configuration, not in the instance.
		StreamServerCacheInfo cacheInfo = new StreamServerCacheInfo((DbNode)node);
		
		synchronized (LOCK) {

			Boolean isDirectStreamingServer = cacheInfo.isDirectStreamingServer();										
			if (isDirectStreamingServer != null) {
				// On a cache hit the future is completed at once, so the Future returned to
				// callers resolves without waiting for the executor.
				cacheInfo.future.set(cacheInfo);
			}
			if (isDirectStreamingServer == null) {
				EnumStreamingServersAndSharesCommand cmd = EnumStreamingServersAndSharesCommand.create();
				try {
					List<StreamingServerInfo> streamingServerInfos = cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, JXDKUtilities.getProjectNode(node));
					if (!streamingServerInfos.isEmpty()) {
						List<String> streamServers = new ArrayList<String>();
						for (StreamingServerInfo streamServer: streamingServerInfos) {
							String streamingServer = streamServer.getStreamingServer();
							// Servers whose share path is the literal "- not licensed -" are left
							// out of the probe list.
							if (!streamServer.getSharePath().equals("- not licensed -")) {
								streamServers.add(streamingServer);
							}																							
						}
						
						cacheInfo.determineStreamServers(streamServers);									
					} else {						
						// With no servers listed, false is stored, which also completes the
						// future, so waiters get null instead of blocking.
						cacheInfo.setDirectStreamingServer(false);
					}						
				} catch (OperationVetoException e) {
                    // Veto exceptions from the command reach callers as CommandFailedException.
                    throw new CommandFailedException(e);
                }				
			} 
			
		}
		
		return cacheInfo;

    }
    
    /**
     * Returns false when the node has no project node.
     */
    public static boolean hasDirectStreamCapability(final Node node) throws CommandFailedException {
    	ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
    	if (projectNode != null) {
    		return projectNode.hasCapability(CapabilityType.DIRECT_STREAMING_SUPPORTED);
    	}
    	
    	return false;  	
    }
    
    public static String checkAndGetDirectStreamServer(final Node node) throws CommandFailedException, OperationVetoException {    	
    	boolean hasCapability = hasDirectStreamCapability(node);    	
		return hasCapability ? determineAvailableDirectStreamServer(node) : null;	    		    	
    }
    
    /**
     * Unlike the Future from determineAvailableDirectStreamServerFuture, this returns null rather
     * than a completed Future when the capability is missing, so callers must check for null.
     */
    public static Future<String> checkAndGetDirectStreamServerFuture(final Node node) throws CommandFailedException, OperationVetoException {    	
    	boolean hasCapability = hasDirectStreamCapability(node);    	
		return hasCapability ? determineAvailableDirectStreamServerFuture(node) : null;	    		    	
    }
    
    
	private static final class StreamServerCacheInfo {
	
	    private static final String KEY_SUFFIX = "com.dratetro.editor.model.cache.directStreamingServer.Configured.";
	    private static final String KEY_SERVER_SUFFIX = "com.dratetro.editor.model.cache.directStreamingServer.Configured_Server.";
	    
	    /**
	     * Has only one thread, so queued probes run one after another, never in parallel.
	     */
	    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
	    
	    /**
	     * Static, so it spans all instances and projects; set before a probe is queued and cleared
	     * in the probe's finally block.
	     */
	    private static volatile boolean busy = false;
	    
	    private final String handleKey;
	    private final String serverHandleKey;
	    private final SettableFuture<StreamServerCacheInfo> future;
	    
	    StreamServerCacheInfo(DbNode node) throws CommandFailedException {
	    	ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
	    	// The key combines the prefix, the project's server name and its GUID, so each project
	    	// on each server has its own cache entry; serverHandleKey holds the server list under
	    	// the same scheme.
	    	this.handleKey = KEY_SUFFIX + projectNode.getServerName() + "." + projectNode.getGUID();
	    	this.serverHandleKey = KEY_SERVER_SUFFIX + projectNode.getServerName() + "." + projectNode.getGUID();
	    	this.future = new SettableFutureImpl<StreamServerCacheInfo>();
	    }
	    
	    void setDirectStreamingServers(List<String> directStreamingServers) {
	    	Configuration.getInstance().put(serverHandleKey, directStreamingServers);
	    }
	    
	    /**
	     * Completing the future here is what releases every caller blocked in
	     * GetDirectStreamingServerFuture.get.
	     */
	    void setDirectStreamingServer(boolean isDirectStreamingServer) {
	    	Configuration.getInstance().put(handleKey, isDirectStreamingServer);
	    	future.set(this);
	    }
	    
	    Boolean isDirectStreamingServer() {
            Object value = Configuration.getInstance().get(handleKey);
            if (value instanceof Boolean) return (Boolean) value;
            return null;
	    }
	    
	    /**
	     * A stored String is returned as is. A stored list is filtered and one entry is picked at
	     * random, so repeated calls may return different servers. With no stored value, including
	     * after false was cached, the result is null.
	     */
	    String getDirectStreamingServer() throws CommandFailedException {
			Object value = Configuration.getInstance().get(serverHandleKey);
						
			//Old configurations if the value is already calculated 
			if (value instanceof String) return (String) value;
			
			//If the value is a list of servers, return randomly one of the licensed ones 
			if (value instanceof List<?>) {
				List<String> servers = getLicensedServers((List<String>)value);
				if (servers.isEmpty()) {
					return null;
				}
				int idx = getRandomIndex(servers.size());
				return servers.get(idx);
			}
			
			return null;
	    }
	        
        Future<String> getDirectStreamingServerFuture() {
			return new GetDirectStreamingServerFuture(future);
		}
        
        @SuppressWarnings("rawtypes")
		private static class GetDirectStreamingServerFuture implements Future<String> {
        	
        	private Future<StreamServerCacheInfo> target;
        	
			public GetDirectStreamingServerFuture(Future<StreamServerCacheInfo> target) {
				this.target = target;
			}

			public boolean cancel(boolean mayInterruptIfRunning) {
				return target.cancel(mayInterruptIfRunning);
			}

			public boolean isCancelled() {
				return target.isCancelled();
			}

			public boolean isDone() {
				return target.isDone();
			}

			public String get() throws InterruptedException, ExecutionException {
				StreamServerCacheInfo info = target.get();
				try {
					return info.getDirectStreamingServer();
				} catch (CommandFailedException ex) {
					throw new ExecutionException(ex);
				}
			}

			public String get(long timeout, TimeUnit unit)
					throws InterruptedException, ExecutionException,
					TimeoutException {
				StreamServerCacheInfo info = target.get(timeout, unit);
				try {
					return info.getDirectStreamingServer();
				} catch (CommandFailedException ex) {
					throw new ExecutionException(ex);
				}
			}
        	
        }

		@SuppressWarnings("unchecked")
	    private List<String> getLicensedServers(List<String> list) throws CommandFailedException {
	    	List<String> result = new ArrayList<String>();
			for (String entry: list) {
	    		if (!entry.startsWith("####")) {
	    			result.add(entry);
	    		}
	    	}
			
			if (!list.isEmpty() && result.isEmpty()) {
				throw new CommandFailedException("No licensed Stream Server available.");
			}
				    	
			return result;
	    }
	    
	    private int getRandomIndex(int size) {
	    	// A single entry always gets index 0 without creating a Random; otherwise nextInt
	    	// gives 0 to size-1, for example 0, 1 or 2 for three servers.
	    	if (size == 1) return 0;		
			return new Random().nextInt(size);
	    }
	    
	    public boolean isBusy() {
	    	return busy;
	    }
	    
	    /**
	     * Only one probe runs at a time, on the single-thread executor; a second request while busy
	     * is queued behind the running probe.
	     */
	    public synchronized void determineStreamServers(final List<String> streamServers) {    	
	    	determineStreamServersImpl(streamServers);		
	    }
	    
	    private synchronized void determineStreamServersImpl(final List<String> streamServers) {
	    	
	    	busy = true;
	    	
			Runnable runnable = new Runnable() {
				
				public void run() {
						
					  try {
						  List<String> foundServers = new ArrayList<String>(); 					  					 
						  for (String streamServer : streamServers) {		
							  if (isDirectStreamServer(streamServer)) {															  															  	
								  foundServers.add(streamServer);																	 																	  
							  }									
						  }
						  
						  // The server list is written before the boolean because writing the
						  // boolean completes the future, so a woken get already finds the list.
						  setDirectStreamingServers(foundServers);	
	    				  setDirectStreamingServer(!foundServers.isEmpty());
				    } finally {			    			
				    	busy = false;
					}																					  					    					
				}
			};
			
			EXECUTOR_SERVICE.execute(runnable);			
		}
	    
	    /**
	     * A server counts as direct only when NativeRtspProcessor reports a type above 0; any
	     * exception is logged and the server counts as not direct, so one failing server does not
	     * stop the others from being probed.
	     */
	    public static boolean isDirectStreamServer(String streamServer) {
	    	try {
	    		return NativeRtspProcessor.getServerType(streamServer) > 0;	    	
	    	} catch (Exception e) {
	    		LOG.warning("Probing stream server " + streamServer + " failed: " + e);
	    		return false;
	    	}
	    }
	    
	}
    
	// emty model is used for Media  
	static class EmptyModel extends DefaultAnnotationModel implements MediaAnnotationModel {
		/**
		 * Serves plain Media that is neither a Clip nor a Shotlist: getClip always returns null,
		 * and start and dispose do nothing.
		 */
		private final Media media;
		
		public EmptyModel(Media media) {
			this.media = media;
		}
		public Clip getClip(Segment segment) {
			return null;
		}

		public void dispose() {
		}

		public Media getMedia() {
			return media;
		}

		public void start()  {
		}
	}

	public static MediaService createMediaService(Media media) {
		return new DefaultMediaService(media);
	}
	
	/**
	 * Returns the same Media given at construction on every call.
	 */
	static class DefaultMediaService implements MediaService {

		private final Media media;

		public DefaultMediaService(Media media) {
			this.media = media;
		}

		public Media getMedia() {
			return media;
		}
	}
}
