package com.telvirel.areka.monitor.xml;

import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlManager4ProfileJob {
    private static Logger mLogger = Logger.getLogger(XmlManager4ProfileJob.class.getName());
    
    /**
     * XMLOutputter names this encoding in the XML declaration but returns a String. Whoever saves
     * the result must encode it as UTF-16 so the declaration stays true.
     */
    public static final String ENCODING_CHARSET = "UTF-16";
    
    private static final String DOCUMENT_SYSTEM_ID = "./_schema4Xml/Xml4ProfileJob.dtd";
    private static final String ELEMENT_ROOT = "PROFILE_JOB_LIST";
    private static final String ELEMENT_PROFILEJOB = "PROFILE_JOB";
    
    public XmlManager4ProfileJob() {
    }
    
    /**
     * Import xml and sort the profile jobs by whether their name already exists.
     * 
     * @param dbProfileJob Reference to a DbProfileJob class object that interface with DB.
     * @param domRoot Document object from input file.
     * @param outNewList List for importing profile jobs whose name is not duplicate.
     * @param outDupList List for importing profile jobs whose name is duplicate.
     * @return Problem string of XML (currently always empty)
     */
    public static String importXml(AmsEntry4DbProfileJob dbProfileJob,
            Element domRoot,
            ArrayList<ProfileJob> outNewList,
            ArrayList<ProfileJob> outDupList)
    {
        StringBuffer problems = new StringBuffer();

        ProfileJob profileJob = null;
        // Every child of the root is treated as a profile job, whatever its element name.
        for (Element domProfileJob : (List<Element>) domRoot.getChildren())
        {
            profileJob = buildProfileJob(domProfileJob);

            // if name already exists, put it in the duplicate list.
            if (dbProfileJob.isExistProfileJobName(profileJob.getJobName()))
            {
                outDupList.add(profileJob);
            }
            else
            {
                outNewList.add(profileJob);
            }
        }
        return problems.toString();
    }
    
    private static ProfileJob buildProfileJob(Element domProfileJob) {
        
        ProfileJob profileJob = null;
        
        // Values are indexed by enum ordinal, so ProfileJob's constructor must expect them in
        // declaration order.
        String[] values = new String[ProfileJob.Properties.values().length];

        for (ProfileJob.Properties property : ProfileJob.Properties.values())
        {
            // QUERY_TEXT is read from the element's text and every other property from an
            // attribute named exactly as the enum constant. Renaming a constant breaks reading
            // files written earlier. A missing attribute leaves a null in its slot.
            if (property.ordinal() == ProfileJob.Properties.QUERY_TEXT.ordinal())
                values[property.ordinal()] = domProfileJob.getText();
            else
                values[property.ordinal()] = domProfileJob.getAttributeValue(property.name());
        }
        
        profileJob = new ProfileJob(values);
        
        return profileJob;
    }

    /**
     * Returns XML string of argument.
     * 
     * @param profileJobs ProfileJob object array
     * @return XML string
     */
    public static String exportXml(ProfileJob[] profileJobs) {

        Document domRoot = null;
        Element domProfileJobs =  null;

        // Set DOM document
        domRoot = new Document();
        // The DOCTYPE name must equal the root element name, and the DTD path is relative to the
        // reader's working directory.
        domRoot.setDocType(new DocType(ELEMENT_ROOT, DOCUMENT_SYSTEM_ID));
        domProfileJobs = new Element(ELEMENT_ROOT);
        domRoot.addContent(domProfileJobs);

        Element domProfileJob = null;
        for (ProfileJob i : profileJobs) {
            domProfileJob = new Element(ELEMENT_PROFILEJOB);
            
            for (ProfileJob.Properties p : ProfileJob.Properties.values())
            {
                if (p == ProfileJob.Properties.QUERY_TEXT)
                    domProfileJob.setText(i.getProperty(p.ordinal()));
                else if (p == ProfileJob.Properties.STATUS ||
                         p == ProfileJob.Properties.STATUS_DESCRIPTION)
                    continue;
                else
                    domProfileJob.setAttribute(new Attribute(p.name(), i.getProperty(p.ordinal())));
                    
            }

            domProfileJobs.addContent(domProfileJob);
        }

        String retval = new XMLOutputter(Format.getPrettyFormat().setEncoding(ENCODING_CHARSET)).outputString(domRoot);
        mLogger.debug(retval);
        return retval;
    }
}
