/*
 * Static helpers for Access Bridge requests. They look up a request's node in the connection's
 * node cache, get the AbRequestFactory behind a node, stream a file into a node property, and
 * resolve a clip to its file mobs. Mob resolution uses visitors. ResolveBaseMobs follows links and
 * abstract-mob dependencies down to masterclip or rendered-effect mobs. ResolveFileMobs gathers
 * the physical-mob dependencies of those base mobs, and ResolutionFilter then keeps only file mobs
 * whose resolution id is on a caller's list. Each visitor leaves its result in a generator field
 * that stays null when no visit sets it, such as on a broken link; the public methods turn null
 * into the empty generator.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeDependencies;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.common.StreamUtilities;

/**
 * Utility class containing convenience methods to help with Access Bridge
 * specific functionality.
 *
 */
public class AbRequestUtilities {

    private static final Logger LOG = Logger.getLogger(AbRequestUtilities.class.getName());

    /**
     * Do not allow instantiation.
     */
    private AbRequestUtilities() {
    }

    /**
     * Looks up the node in the node cache.
     *
     * @return the node.
     */
    public static DbNode getNodeFromNodeCache(AbRequestFactory requests) throws CommandFailedException {
        // The factory's handle is the cache key, so the result is the node the request was created
        // for.
        return requests.connection().getNodeCache().get(requests.handle());
    }

    public static AbRequestFactory getRequestFactoryForNode(DbNode node) throws CommandFailedException {
        RequestFactory factory = new RequestNodeAccessor().requests(node);
        // Any factory that is not an AbRequestFactory is rejected with CommandFailedException; a
        // null factory is rejected too, because instanceof is false for null.
        if (!(factory instanceof AbRequestFactory)) {
            throw new CommandFailedException("Invalid node. Cannot get request factory.");
        }

        return (AbRequestFactory) factory;
    }
	
    /**
    * Write a file representing the contents of the property represented by key.
    *
    * @throws CommandFailedException
    */
    public static void setStreamedProperty(DbNode n, File ff, PropertyKey key) throws CommandFailedException{
        // A null argument makes this method do nothing rather than fail.
        if (n==null||ff==null||key==null)
            return;
        FileInputStream fileStream = null;
        OutputStream ostream = null;
        try{
            LOG.log(Level.FINE, "setStreamedProperty("+ff.getAbsolutePath()+","+key.getPropertyName()+")");
            // The file is opened before the property stream is requested, so a missing file fails
            // before any output stream exists.
            fileStream = new FileInputStream(ff);
            ostream = n.properties().getOutputStream(key);
            StreamUtilities.transfer(fileStream,ostream);
        }catch(FileNotFoundException e){
            throw new CommandFailedException(e);
        }catch (IllegalArgumentException e){
            throw new CommandFailedException(e);
        }catch (IOException e){
            throw new CommandFailedException(e);
        }finally{
            // Both streams are closed whether or not the copy succeeded; either may still be null
            // if the failure came before it was assigned.
            StreamUtilities.closeSilent(fileStream);
            StreamUtilities.closeSilent(ostream);
        }
    }
	
    /**
     * Finds file mobs, resolves them to nodes, and
     * selects nodes whose media type resides on the list of desired
     * resolutions.
     *
     * <p>This is commonly used to identify the file mobs of a masterclip
     * pertaining to a particular media type.</p>
     */
    public static NodeGenerator resolveStreamableFileMobs(DbNode clip, Collection<PropertyKey> prefetchKeys, List<Integer> resolutions)
            throws CommandFailedException, OperationVetoException {

        // An empty resolution list returns the empty generator without resolving any mobs, and a
        // null list throws NullPointerException from size(). With [5, 7], only file mobs whose
        // resolution id is 5 or 7 are kept.
        if (resolutions.size() > 0) {
            return resolveFileMobs(clip, prefetchKeys).select(new ResolutionFilter(resolutions));
        } else {
            return NodeGenerator.EMPTY_GENERATOR;
        }
    }

    /**
     * Resolve refs to concrete file mob nodes.
     */
    public static NodeGenerator resolveFileMobs(DbNode mob, Collection<PropertyKey> prefetchKeys) throws CommandFailedException {
        // Both arguments are checked up front, so a null fails here with the parameter's name
        // rather than inside a visitor.
        if (mob == null) {
            throw new NullPointerException("mob");
        }

        if (prefetchKeys == null) {
            throw new NullPointerException("prefetchKeys");
        }

        try {
            ResolveFileMobs fileMobs = new ResolveFileMobs(prefetchKeys);
            mob.accept(fileMobs);

            if (fileMobs.generator != null) {
                return fileMobs.generator;
            } else {
                return NodeGenerator.EMPTY_GENERATOR;
            }
        } catch (OperationVetoException e) {
            // This method does not declare a veto from the visit, so one surfaces as
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Resolve base mobs of a mob.
     */
    public static NodeGenerator resolveBaseMobs(DbNode mob) throws CommandFailedException {
        if (mob == null) {
            throw new NullPointerException("mob");
        }

        try {
            ResolveBaseMobs resolveBaseMobs = new ResolveBaseMobs();
            mob.accept(resolveBaseMobs);

            if (resolveBaseMobs.generator != null) {
                return resolveBaseMobs.generator;
            } else {
                return NodeGenerator.EMPTY_GENERATOR;
            }
        } catch (OperationVetoException e) {
            // As in resolveFileMobs, a veto during the visit becomes AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Visitor that collects the file mobs of a node: a link is followed to its target, and an
     * asset file is first reduced to its base mobs.
     */
    private static class ResolveFileMobs extends DefaultNodeVisitor {

        private NodeGenerator generator;
        private Collection<PropertyKey> prefetchKeys;

        private ResolveFileMobs(Collection<PropertyKey> prefetchKeys) {
            this.prefetchKeys = prefetchKeys;
        }

        @Override
        public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
            // A broken link is not followed, which leaves generator null.
            if (!node.isBroken()) {
                node.getTarget().accept(this);
            }
        }

        @Override
        public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
            // Base mobs come from resolveBaseMobs, so links and abstract mobs are already unwound
            // before physical dependencies are read.
            NodeGenerator baseMobsGenerator = resolveBaseMobs(node);

            // A set, so a file mob reached from two base mobs is kept once; the resulting
            // generator has no set order.
            final Collection<Node> fileMobs = new HashSet<Node>();

            baseMobsGenerator.foreach(ResponseHandler.NULL_RESPONSE_HANDLER,
                    new AbstractVisitorCommand<NodeGenerator>() {

                        @Override
                        public void visitAbstractAssetFile(AbstractAssetFileNode mob) throws CommandFailedException, OperationVetoException {
                            // Each base mob's forward Physical_Mob_Dependency links are resolved
                            // with the caller's prefetch keys.
                            NodeDependencies dependencies = mob.dependencies().usage("Physical_Mob_Dependency").type(DependencyType.TYPE_FORWARD_LINK);
                            fileMobs.addAll(Algorithms.toCollection(dependencies.resolve(ResolveFileMobs.this.prefetchKeys)));
                        }
                    });

            // Set once after the loop, so the generator holds the file mobs gathered from every
            // base mob.
            this.generator = Algorithms.fromCollection(fileMobs);
        }
    }

    /**
     * Visitor that reduces a mob to its base mobs, recursing through forward
     * Abstract_Mob_Dependency links until masterclip or rendered-effect mobs are reached.
     */
    private static class ResolveBaseMobs extends DefaultNodeVisitor {

        private NodeGenerator generator;

        @Override
        public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
            if (!node.isBroken()) {
                node.getTarget().accept(this);
            }
        }

        @Override
        public void visitAbstractAssetFile(final AbstractAssetFileNode mob) throws CommandFailedException, OperationVetoException {
            // A masterclip or rendered effect counts as a base mob and ends the recursion; a
            // masterclip yields a one-element generator holding itself.
            if (Filters.acceptMimeTypes(InterplayMimeType.MASTERCLIP, InterplayMimeType.RENDEREDEFFECT).accept(mob)) {
                this.generator = Algorithms.fromCollection(Arrays.asList(mob));
            } else {
                NodeDependencies dependencies = mob.dependencies().usage("Abstract_Mob_Dependency").type(DependencyType.TYPE_FORWARD_LINK);
                // Only the direct mime type is prefetched for the referenced mobs.
                NodeCollection referencedMobs = dependencies.resolve(Arrays.asList(PropertyKey.MIMETYPE_DIRECT));
                final Collection<Node> baseMobs = new HashSet<Node>();

                referencedMobs.foreach(ResponseHandler.NULL_RESPONSE_HANDLER,
                        new AbstractVisitorCommand<NodeGenerator>() {

                            @Override
                            public void visitAbstractAssetFile(AbstractAssetFileNode nonBaseMob) throws CommandFailedException, OperationVetoException {
                                // Each referenced mob gets a fresh visitor, so results from
                                // sibling branches never overwrite each other before they are
                                // merged into the set.
                                ResolveBaseMobs resolveBaseMobs = new ResolveBaseMobs();
                                nonBaseMob.accept(resolveBaseMobs);
                                baseMobs.addAll(Algorithms.toCollection(resolveBaseMobs.generator));
                            }
                        });
                this.generator = Algorithms.fromCollection(baseMobs);
            }
        }
    }

    /**
     * Filter that accepts a node only when its direct resolution id is on the list; getKeys
     * reports that single property.
     */
    private static class ResolutionFilter implements NodeFilter {

        private final List<Integer> resolutionList;

        public ResolutionFilter(List<Integer> resolutionList) {
            this.resolutionList = resolutionList;
        }

        public boolean accept(Node node) throws CommandFailedException {
            // Integer.MIN_VALUE is the default for an absent property, and such a node is
            // rejected. With the list [3, 9], an id of 9 is accepted, while an id of 4 or no id is
            // rejected.
            int resId = node.properties().getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT, Integer.MIN_VALUE);

            if (resId != Integer.MIN_VALUE) {
                for (int supportedRes : resolutionList) {
                    if (supportedRes == resId) {
                        return true;
                    }
                }
            }

            return false;
        }

        public Collection<PropertyKey> getKeys() {
            return Collections.singletonList(AvPropertyKeys.RESOLUTIONUIDDIRECT);
        }
    }
}
