package net.lorrerel.common.jndi;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.HasControls;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.security.auth.Subject;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

public class LdapUtilities {
    /**
     * Entries requested per page, read once from Configuration when the class loads; 500 if the
     * key is absent.
     */
    private static final int DEFAULT_PAGE_SIZE = Configuration.getInstance().getInt("net.lorrerel.common.jndi.LdapUtilities.defaultPageSize", 500);

    /**
     * The context is created inside Subject.doAs, so the GSSAPI handshake uses the given subject's
     * credentials. additionalEnv is copied first, so the factory, provider URL and authentication
     * entries always override keys of the same name in it.
     */
    public static DirContext getContext(final String providerURL, final Subject user, final Map<String, String> additionalEnv) throws NamingException {
        try {
            return Subject.doAs(user, new PrivilegedAction<DirContext>() {
                public InitialDirContext run() {
                    try {
                        Hashtable<String, String> env = new Hashtable<String, String>();
                        env.putAll(additionalEnv);
                        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");   //NON-NLS
                        env.put(Context.PROVIDER_URL, providerURL);
                        env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");                             //NON-NLS
                        return new InitialDirContext(env);
                    }
                    catch (NamingException ne) {
                        // PrivilegedAction.run cannot throw checked exceptions, so the
                        // NamingException travels out wrapped and is unwrapped by the outer catch.
                        throw new RuntimeException(ne);
                    }
                }
            });
        }
        catch (RuntimeException wrappedException) {
            // Only a wrapper whose cause is a NamingException is unwrapped; other runtime
            // exceptions propagate as they are.
            if (wrappedException.getCause() instanceof NamingException) throw (NamingException) wrappedException.getCause();
            else throw wrappedException;
        }
    }

    public static NamingEnumeration<SearchResult> searchPaged(DirContext dir, String subContext, String query, SearchControls searchControls) throws NamingException {
        // Paging needs LdapContext request controls; any other DirContext gets one ordinary,
        // unpaged search.
        if (dir instanceof LdapContext) return new PagedSearchResultEnumeration((LdapContext) dir, query, subContext, searchControls);
        return dir.search(subContext, query, searchControls);
    }

    /**
     * Lazily fetches one page at a time into currentResult and iterates over it, asking for the
     * next page only when the current one is used up. It shares ldapCtx with the caller, whose own
     * request controls are restored after each page.
     */
    private static class PagedSearchResultEnumeration implements NamingEnumeration<SearchResult> {
        private final LdapContext ldapCtx;
        private final SearchControls ctrls;
        private final String query;
        private final String subContext;
        private final PagedSearchContext context;
        private final List<SearchResult> currentResult;
        private Iterator<SearchResult> currentIterator;

        public PagedSearchResultEnumeration(LdapContext ldapCtx, String query, String subContext, SearchControls ctrls) {
            this.subContext = subContext;
            this.query = query;
            this.ldapCtx = ldapCtx;
            this.ctrls = ctrls;
            // Each enumeration has its own cookie state, so two paged searches on the same context
            // do not mix pages.
            context = new PagedSearchContext(DEFAULT_PAGE_SIZE);
            currentResult = new ArrayList<SearchResult>();
        }

        /**
         * Called without checking hasMore, this may trigger a page fetch. Per-result paged
         * controls, if any, also update the cookie.
         */
        public SearchResult next() throws NamingException {
            getNextPage();
            SearchResult next = currentIterator.next();
            if (next instanceof HasControls) handleResponseControls(((HasControls) next).getControls());
            return next;
        }

        private void handleResponseControls(Control[] responseControls) {
            if (responseControls == null) return;
            for (Control responseControl : responseControls) {
                if (responseControl instanceof PagedResultsResponseControl) {
                    PagedResultsResponseControl pagedResult = (PagedResultsResponseControl) responseControl;
                    context.setCookie(pagedResult.getCookie());
                }
            }
        }

        public boolean hasMore() throws NamingException {
            getNextPage();
            return currentIterator.hasNext();
        }

        public void close() throws NamingException {
            //Fortunately, nothing needs to be done here
        }

        private void getNextPage() throws NamingException {
            // A new search is made only when the current page is exhausted and the last cookie was
            // not null. With 1200 matches and a page size of 500, the pages hold 500, 500 and 200
            // entries; after the third, the server's null cookie ends the search, and later calls
            // do nothing.
            if ((currentIterator == null || !currentIterator.hasNext()) && !context.isFinished()) {
                currentResult.clear();
                currentIterator = null;
                // The caller's controls are saved so the shared context is left as it was found,
                // even if the search throws.
                Control[] callerControls = ldapCtx.getRequestControls();
                try {
                    // The control is marked critical, so a server that does not support paging
                    // must reject the search rather than silently return unpaged results. The
                    // first request sends the empty initial cookie.
                    ldapCtx.setRequestControls(new Control[]{new PagedResultsControl(context.getPageSize(), context.getCookie(), Control.CRITICAL)});
                }
                catch (IOException e) {
                    NamingException ne = new NamingException(e.getMessage());
                    ne.initCause(e);
                    throw ne;
                }
                try {
                    NamingEnumeration<SearchResult> nextPage = ldapCtx.search(subContext, query, ctrls);
                    try {
                        while (nextPage.hasMore()) currentResult.add(nextPage.nextElement());
                    }
                    finally {
                        // Each page's enumeration is drained fully and closed before the request
                        // controls are restored.
                        nextPage.close();
                    }
                }
                finally {
                    ldapCtx.setRequestControls(callerControls);
                }
                currentIterator = currentResult.iterator();
                // Response controls are read after the page has been drained. The
                // PagedResultsResponseControl among them supplies the cookie for the next request,
                // or null when the server has no more entries.
                Control[] responseControls = ldapCtx.getResponseControls();
                handleResponseControls(responseControls);
            }
        }

        /**
         * The Enumeration interface cannot throw NamingException, so a failure here reads as "no
         * more elements".
         */
        public boolean hasMoreElements() {
            try {
                return hasMore();
            }
            catch (NamingException e) {
                return false;
            }
        }

        /**
         * Naming failures surface as NoSuchElementException, with the original exception kept as
         * the cause.
         */
        public SearchResult nextElement() {
            try {
                return next();
            }
            catch (NamingException e) {
                NoSuchElementException nse = new NoSuchElementException(e.getMessage());
                nse.initCause(e);
                throw nse;
            }
        }
    }

    /**
     * Paging state for one search: a fixed page size and the latest server cookie. A null cookie
     * marks the end, while the initial empty array means no page has been requested yet.
     */
    private static class PagedSearchContext {
        private final int pageSize;
        private byte[] cookie;

        public PagedSearchContext(int pageSize) {
            // Zero is accepted; only negative sizes are rejected.
            if (pageSize < 0) throw new IllegalArgumentException("pageSize < 0");
            this.pageSize = pageSize;
            this.cookie = new byte[0];
        }

        byte[] getCookie() {
            return cookie;
        }

        void setCookie(byte[] cookie) {
            this.cookie = cookie;
        }

        public int getPageSize() {
            return pageSize;
        }

        public boolean isFinished() {
            return cookie == null;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).append("cookie", cookie).append("pageSize", pageSize).toString();
        }
    }

    public static NamingEnumeration<SearchResult> urlSearch(DirContext rootContext, String ldapURL) throws NamingException {
        LdapURL url = new LdapURL(ldapURL);
        if (url.getScope() == null) throw new IllegalArgumentException("URL " + ldapURL + "is invalid. No scope specified.");
        if (url.getFilter() == null) throw new IllegalArgumentException("URL " + ldapURL + "is invalid. No filter specified.");                //NON-NLS
        if (url.getDistinguishedName() == null) throw new IllegalArgumentException("URL " + ldapURL + "is invalid. No distinguished name specified.");
        int scope;
        // Scope words are matched case-insensitively; anything other than base, one or sub is
        // rejected.
        if (url.getScope().equalsIgnoreCase("base")) scope = SearchControls.OBJECT_SCOPE;                   //NON-NLS
        else if (url.getScope().equalsIgnoreCase("one")) scope = SearchControls.ONELEVEL_SCOPE;             //NON-NLS
        else if (url.getScope().equalsIgnoreCase("sub")) scope = SearchControls.SUBTREE_SCOPE;              //NON-NLS
        else throw new IllegalArgumentException("URL " + ldapURL + "is invalid. Invalid scope value.");
        // No count or time limit (0), all attributes (null), and bound objects returned with links
        // dereferenced.
        SearchControls ctrls = new SearchControls(scope, 0, 0, null, true, true);
        return rootContext.search(url.getDistinguishedName(), url.getFilter(), ctrls);
    }


    static class LdapURL {
        private final String dn;
        private final String attributes;
        private final String scope;
        private final String filter;
        private final String extensions;

        public LdapURL(String url) {
            Pattern urlPattern = Pattern.compile("ldap:///(.*?)(?:\\?(.*?)(?:\\?(.*?)(?:\\?(.*?)(?:\\?(.*?))?)?)?)?"); //NON-NLS
            Matcher matcher = urlPattern.matcher(url);
            if (matcher.matches()) {
                dn = getGroup(matcher, 1);
                attributes = getGroup(matcher, 2);
                scope = getGroup(matcher, 3);
                filter = getGroup(matcher, 4);
                extensions = getGroup(matcher, 5);
            } else {
                throw new IllegalArgumentException("Invalid ldap URL " + url);
            }
        }

        /**
         * Both absent and empty parts come back as null, so "dn??sub" gives null attributes.
         */
        private String getGroup(Matcher matcher, int index) {
            String result = matcher.group(index);
            if (result == null || result.length() == 0) return null;
            else return result;
        }

        public String getDistinguishedName() {
            return dn;
        }

        public String getAttributes() {
            return attributes;
        }

        public String getScope() {
            return scope;
        }

        public String getFilter() {
            return filter;
        }

        public String getExtensions() {
            return extensions;
        }
    }
}
