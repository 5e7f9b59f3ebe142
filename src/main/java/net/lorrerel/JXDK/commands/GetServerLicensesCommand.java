/*
 * Reads the license XML that a server node carries as its _LicenseInfoXML property and turns each
 * licenseclass element into a ServerLicense. The visitor handles server nodes. parse walks from
 * the document root to its license child and then to each licenseclass element. XML and IO
 * failures are wrapped in CommandFailedException.
 */
package net.lorrerel.JXDK.commands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.common.XMLHelper;

import org.xml.sax.SAXException;

/**
 * Retrieve the licenses registered to and managed by a given server.
 *
 */
public class GetServerLicensesCommand extends AbstractCommand<Collection<ServerLicense>> {
    /** serverinfo property containing the XML document with the relevant information */
    static final PropertyKey LICENSE_INFO =
        PropertyKey.get("_LicenseInfoXML", 0);

    protected GetServerLicensesCommand() { /* nothing to do */ }

    public static GetServerLicensesCommand create() {
        return CommandFactory.getInstance().createParam(GetServerLicensesCommand.class);
    }

    public Collection<ServerLicense> executeGetServerLicenses( final ResponseHandler responseHandler, 
                                                               final Node node )
            throws CommandFailedException, OperationVetoException {
        return execute( responseHandler, node );
    }

    protected AbstractVisitorCommand<Collection<ServerLicense>> internalCommand() {
        return new AbstractVisitorCommand<Collection<ServerLicense>>() {
            public void visitServer(final ServerNode node) throws CommandFailedException {
                String licensesXml = 
                    node.properties().getString( GetServerLicensesCommand.LICENSE_INFO );
                try {
                    Collection<ServerLicense> licenses = parse(licensesXml);
                    setResult(licenses);
                } catch (SAXException e) {
                    throw new CommandFailedException(e);
                } catch (IOException e) {
                    throw new CommandFailedException(e);
                }
            }
        };
    }

    private Collection<ServerLicense> parse( final String licensesXml ) throws IOException, SAXException {
        XMLHelper root = XMLHelper.getDocumentRoot(licensesXml);
        XMLHelper license = root.getChildByTagName( "license" );
        XMLHelper[] licenseClasses = license.getChildrenByTagName( "licenseclass" );

        Collection<ServerLicense> result = new ArrayList<ServerLicense>();
        // Licenses are added in document order, and the ArrayList keeps that order.
        for( int i=0; i < licenseClasses.length; i++) {
            XMLHelper licenseClass = licenseClasses[i];
            ServerLicense sl = new ServerLicense();
            sl.setName( licenseClass.getAttribute("name") );
            sl.setId( licenseClass.getAttribute("id") );
            // Counts are parsed with Integer.parseInt, so a non-numeric attribute raises
            // NumberFormatException, which the visitor does not catch. Example: licenses set to 10
            // and licensesused set to 3 give an available count of 10 and a used count of 3.
            sl.setAvailableCount( Integer.parseInt(licenseClass.getAttribute("licenses")) );
            sl.setUsedCount( Integer.parseInt(licenseClass.getAttribute("licensesused")) );
            sl.setLockedCount( Integer.parseInt(licenseClass.getAttribute("licenseslocked")) );
            // The presence of evaldays alone marks an evaluation license, and evaldaysremaining is
            // then read as well; a class without evaldays never has the evaluation setters called.
            if( licenseClass.hasAttribute("evaldays") )
            {
                sl.setEvaluationLicense( true );
                sl.setTimeLimit( Integer.parseInt(licenseClass.getAttribute("evaldays")) );
                sl.setDaysRemaining( Integer.parseInt(licenseClass.getAttribute("evaldaysremaining")) );
            }
            result.add( sl );
        }
        return result;
    }
}
