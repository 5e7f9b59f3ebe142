package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.abplugins.util.MediaCoverage;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.common.AttributeMissingException;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.XMLHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A tracking state describes a state for a track of interest. Tracking states can be serialized into and deserialized
 * from XML.
 * Each tracking state has a set of tracking state entries.
 */
public class TrackingState {
    /**
     * fromXML accepts only this exact version string; any other value or a missing version gives
     * null.
     */
    private static final String VERSION_NUMBER = "3.0";

    private final List<TrackingStateEntry> entries;

    /**
     * Standard constructor.
     * @param entries a list of entries to add to this tracking state.
     */
    private TrackingState(List<TrackingStateEntry> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    /**
     * Gets the entries of this tracking state.
     * @return the entries as unmodifiable list.
     */
    public List<TrackingStateEntry> getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
            .append("entires", entries)
            .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackingState that = (TrackingState) o;

        return entries.equals(that.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    /**
     * Creates a {@code TrackingState} from the given entries. The returned instance will contain copy of the given
     * list.
     * 
     * @param entries
     *            a non {@code null} list of entires.
     * @return a non {@code null} {@code TrackingState}.
     */
    public static TrackingState createFromEntries(List<TrackingStateEntry> entries) {
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // affect this state.
        return new TrackingState(new ArrayList<TrackingStateEntry>(entries));
    }

    /**
     * Creates a tracking state from an xml representation. If one of the entries of the xml string cannot be
     * added, the tracking state is null.
     *
     * @param xmlRepresentation the xml representation (as produced by {@link #toXML(TrackingState)}.)
     * @return A new tracking state or null, if an error occured during the parsing process.
     */
    public static TrackingState fromXML(String xmlRepresentation) {
        if (xmlRepresentation == null) {
            throw new NullPointerException("xmlRepresentation");
        }
        List<TrackingStateEntry> trackingState = new ArrayList<TrackingStateEntry>();
        try {
            XMLHelper rootXmlHelper = XMLHelper.getDocumentRoot(xmlRepresentation);
            try {
                String version = rootXmlHelper.getAttribute(XMLTags.ATTRIBUTE_VERSION);
                if (!version.equals(VERSION_NUMBER)) {
                    Log.write(new IllegalStateException("Incorrect Tracking State Version Numbers"));
                    return null;
                }
            } catch (AttributeMissingException e) {
                /*
                 * The version attribute is missing.
                 */
                Log.write(e);
                return null;
            }
            for (XMLHelper xmlHelper : rootXmlHelper.getChildrenByTagName(XMLTags.TAG_ENTRY)) {
                String type = xmlHelper.getAttribute(XMLTags.ATTRIBUTE_TYPE);
                MediaCoverage state =
                        MediaCoverage.fromServerValue(xmlHelper.getAttribute(XMLTags.ATTRIBUTE_STATE));
                String projectGuid = xmlHelper.getAttribute(XMLTags.ATTRIBUTE_PROJECT_GUID);
                String serverName = xmlHelper.getAttribute(XMLTags.ATTRIBUTE_SERVER_NAME);
                // HostType.valueOf and the TrackingStateEntry constructor throw on an unknown type
                // or a missing value. These exceptions are not caught here.
                trackingState.add(new TrackingStateEntry(serverName, new ProjectGUID(projectGuid), state,
                        HostType.valueOf(type)));
            }
            return new TrackingState(trackingState);
        } catch (SAXException e) {
            Log.write(e);
        } catch (IOException e) {
            Log.write(e);
        }
        return null;
    }

    /**
     * Write the tracking state as xml.
     *
     * @param trackingState
     *            the tracking state. May be {@code null}. In this case this
     *            method returns {@code null}.
     * @return {@code null} if the tracking state is {@code null}.
     */
    public static String toXML(TrackingState trackingState) {
        if (trackingState == null) {
            return null;
        }
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            
            Document document = docBuilder.newDocument();
            Element entriesElement = document.createElement(XMLTags.TAG_ENTRIES);
            entriesElement.setAttribute(XMLTags.ATTRIBUTE_VERSION, VERSION_NUMBER);
            for (TrackingStateEntry entry : trackingState.entries) {
                Element element = document.createElement(XMLTags.TAG_ENTRY);
                element.setAttribute(XMLTags.ATTRIBUTE_TYPE, entry.getType().toString());
                // The state is written as its server value so that MediaCoverage.fromServerValue
                // can read it back.
                element.setAttribute(XMLTags.ATTRIBUTE_STATE, entry.getState().getServerValue());
                element.setAttribute(XMLTags.ATTRIBUTE_PROJECT_GUID, entry.getProjectGUID().toString());
                element.setAttribute(XMLTags.ATTRIBUTE_SERVER_NAME, entry.getServerName());
                entriesElement.appendChild(element);
            }
            
            document.appendChild(entriesElement);
                     
            StringWriter writer = new StringWriter();
            XMLHelper.writeDocument(document, writer);
            writer.flush();
            return writer.getBuffer().toString();

        } catch (IOException e) {
            Log.write(e);
        } catch (ParserConfigurationException e) {
            Log.write(e);
        }
        return null;
    }

    private interface XMLTags {
        String TAG_ENTRIES = "entries";
        String ATTRIBUTE_VERSION = "version";
        String TAG_ENTRY = "entry";
        String ATTRIBUTE_TYPE = "type";
        String ATTRIBUTE_STATE = "state";
        String ATTRIBUTE_PROJECT_GUID = "project_guid";
        String ATTRIBUTE_SERVER_NAME = "serverName";
    }
}
