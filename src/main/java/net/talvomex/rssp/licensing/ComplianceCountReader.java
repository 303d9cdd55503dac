/*
 * Loads every AgentStatusDetails policy through the PolicyBroker once, in the constructor. From
 * them it builds two maps keyed by a comma-joined product, model, module and group name: one maps
 * each key to the ComplianceCount objects read from each document's "Usage Compliance" sections,
 * the other to their summed quantities. Documents whose latest version is older than the owning
 * sensor's usage compliance period are skipped and counted as filtered. Parsing runs XPath over
 * the JDOM document with three registered namespace prefixes, and a bad section or policy is
 * logged and skipped rather than ending the scan. Getters hand out copies, and statistics record
 * counts and timings of the constructor's two phases.
 */
package net.talvomex.rssp.licensing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.RelativeTime;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * The ComplianceCountReader queries the database for all AgentStatusDetails policies,
 * and extracts all compliance count information for all Agents that have reported
 * within the last X days, where X is the 'UsageCompliancePeriod' of the agent's sensor.
 * This information is taken from each AgentStatusDetails document's "Usage Compliance" section.
 *
 * This class also provides a combined compliance count for all Agents.
 *
 */
public class ComplianceCountReader implements AgentComplianceCounter {
    private static Logger log = Logger.getLogger( ComplianceCountReader.class );

    /**
     * Source of the AgentStatusDetails policies; in this class it is used only by
     * queryAgentStatusDetailsDocuments during construction.
     */
    protected final PolicyBroker policyBroker;
    /**
     * Supplies both the document type lookup and, per agent role id, the sensor whose usage
     * compliance period limits how old a document may be.
     */
    protected final ServerSideRoleManager roleManager;

    protected final List<Policy> agentStatusDetailsDocuments; // all AgentStatusDetails documents found in the database
    protected final Map<String, List<ComplianceCount>> complianceCountsMap; // Map of (Entitlement attribute) keys to ComplianceCount lists
    protected final Map<String, Long> aggregateComplianceCountsMap; // Map of (Entitlement attribute) keys to total quantity values across all ComplianceCounts

    /**
     * Polled before each policy in mapComplianceCountsToRoles; once it reports termination the
     * loop stops and the maps hold only what was gathered up to then.
     */
    protected final ITerminate process;

    /**
     * Equals 86,400,000, which fits in int arithmetic; because the constant is long, the
     * multiplication by the period in mapComplianceCountsToRoles is done in long.
     */
    private static final long DAY_IN_MILLISECONDS = 1000 * 60 * 60 * 24;

    private static final int POLICY_CONTENT_LIMIT = 20; // maximum number of Policy records to display unless debugging

    /**
     * Set only during construction; filtered plus processed can be less than the number of
     * documents when a policy throws or the process is terminated.
     */
    protected int filteredDocumentCnt = 0;
    protected int processedDocumentCnt = 0;
    protected long databaseQueryDuration = 0;
    protected long processingDuration = 0;

    /**
     * Returns a list of statistics covering the processing completed in the
     * constructor:
     * 0:filtered documents count
     * 1:processed documents count
     * 2:database query processing time in miliseconds
     * 3:overall processing time in miliseconds
     */
    public List<Long> getStatistics(){
        List<Long> values = new ArrayList<Long>();
        values.add(new Long(filteredDocumentCnt));
        values.add(new Long(processedDocumentCnt));
        values.add(new Long(databaseQueryDuration));
        values.add(new Long(processingDuration));
        return values;
    }

    protected void logStatistics(){
        RelativeTime relativeTime = new RelativeTime(
            I18n.getInstance(),
            new RelativeTime.MostAccurate(),
            new RelativeTime.DaysToMilliseconds(I18n.getInstance()),
            new RelativeTime.LessThanMinimumIntervalRepresentation(I18n.getInstance()));
        log.info("AgentStatusDetails documents processed: " + processedDocumentCnt + ", filtered: " + filteredDocumentCnt);
        log.info("AgentStatusDetails database query time: " +
            relativeTime.format(databaseQueryDuration) + ", processing time: " +
            relativeTime.format(processingDuration));
        logContent();
    }

    /**
     * Order matters: the maps must exist before mapComplianceCountsToRoles fills them, and
     * logStatistics runs last so that the durations it reports are already set. A ServiceException
     * from the query escapes the constructor, while failures during processing are caught per
     * policy.
     */
    public ComplianceCountReader( PolicyBroker policyBroker,
        ServerSideRoleManager roleManager, ITerminate process )
        throws ServiceException, IOException, JDOMException {
        log.info( "Extracting license compliance information from AgentStatusDetails document" );
        this.complianceCountsMap = new HashMap<String, List<ComplianceCount>>();
        this.aggregateComplianceCountsMap = new HashMap<String, Long>();
        this.policyBroker = policyBroker;
        this.roleManager = roleManager;
        this.process = process;

        Date start = new Date();
        this.agentStatusDetailsDocuments = queryAgentStatusDetailsDocuments();
        // Elapsed wall-clock milliseconds of the query alone, kept separate from the processing
        // time measured next.
        databaseQueryDuration = new Date().getTime() - start.getTime();

        start = new Date();
        mapComplianceCountsToRoles( aggregateComplianceCountsMap, complianceCountsMap, agentStatusDetailsDocuments );
        processingDuration = new Date().getTime() - start.getTime();
        logStatistics();
    }

    public Long getAggregateComplianceCount(String canonicalEntitlementName) {
        // A key with no counts yields 0 rather than null, so callers never need a null check.
        Long count = aggregateComplianceCountsMap.get( canonicalEntitlementName );
        if ( count == null ) {
            return new Long(0);
        } else {
            return new Long(count);
        }
    }

    public List<ComplianceCount> getComplianceCounts( String canonicalEntitlementName ) {
        // Returns a new list on each call, so callers cannot change the stored list; the
        // ComplianceCount objects inside it are shared, not copied.
        List<ComplianceCount> counts = complianceCountsMap.get( canonicalEntitlementName );
        if ( counts == null ) {
            return new ArrayList<ComplianceCount>();
        } else {
            return new ArrayList<ComplianceCount>( counts );
        }
    }

    /**
     * Must give the same format as the static overload, with the module group in fourth place, or
     * lookups into the maps by entitlement will miss. Null parts appear as the text "null".
     */
    public String makeCanonicalName( Entitlement e ) {
        return e.getProductType() + "," + e.getModelType() + "," +
        e.getModuleType() + "," + e.getModuleGroup();
    }

    public static String makeCanonicalName( ComplianceCount c ) {
        return c.getProductType() + "," + c.getModelType() + "," +
        c.getModuleType() + "," + c.getGroupType();
    }


    public List<Policy> getAgentStatusDetailsDocuments(){
        return new ArrayList<Policy>(agentStatusDetailsDocuments);
    }

    /**
     * Returns a list of all "Usage Compliance" elements within a full AgentStatusDetails XML
     * document.
     *
     * @param document An AgentStatusDetails XML document.
     * @return A List of Element objects, each a "Usage Compliance" section.
     */
    public List<Element> getUsageComplianceSections( Document document ) throws JDOMException {
        // The roavp prefix resolves only because addNamespaces registers it; the leading //
        // searches the whole document, so sections at any depth are returned.
        XPath xpath = XPath.newInstance( "//roavp:section[@name='Usage Compliance']" );
        addNamespaces( xpath );
        List<Element> sections = xpath.selectNodes( document );
        return sections;
    }

    /**
     * For a given Agent component ID, and a list of "Usage Compliance" elements from an
     * AgentStatusDetails document, process each of these elements to create a list
     * of ComplianceCount objects. Sections that cannot be read are logged and skipped.
     */
    public List<ComplianceCount> getComplianceCounts( int componentId, List<Element> sections )
    throws JDOMException {
        List<ComplianceCount> complianceCounts = new ArrayList<ComplianceCount>();
        for ( Element section : sections ) {
            try {
                // Each path is relative to the section, so only its direct pc:param children are
                // read. A missing param makes getAttributeFromXPath throw, and a non-numeric
                // licensing-model or quantity makes the parse throw; either way the catch below
                // drops just this section.
                String productType = getAttributeFromXPath("pc:param[@name='product-type']/@value", section);
                String modelType = getAttributeFromXPath("pc:param[@name='model-type']/@value", section);
                String moduleType = getAttributeFromXPath("pc:param[@name='module-type']/@value", section);
                String groupType = getAttributeFromXPath("pc:param[@name='group-type']/@value", section);
                int licensingModel = Integer.parseInt( getAttributeFromXPath("pc:param[@name='licensing-model']/@value", section));
                long quantity = Long.parseLong( getAttributeFromXPath("pc:param[@name='quantity']/@value", section));
                // Boolean.parseBoolean never throws: any value other than true, ignoring case,
                // gives false.
                boolean compliant = Boolean.parseBoolean( getAttributeFromXPath("pc:param[@name='compliant']/@value", section));
                String description = getAttributeFromXPath("pc:param[@name='description']/@value", section);

                complianceCounts.add(new ComplianceCount(componentId, productType, modelType, moduleType, groupType, licensingModel, compliant, quantity, description));
            } catch (Throwable e){
                log.error("Error extracting content of 'Usage Compliance' section, skipping section: " + XmlUtil.output(section), e);
            }
        }
        return complianceCounts;
    }

    /**
     * Returns a copy of the Map holding the "Usage Compliance" information. The Map key is a comma-seperated
     * string of the product, model, module and group type for which the listed ComplianceCounts apply.
     */
    public Map<String, List<ComplianceCount>> getComplianceCountsMap() {
        // Shallow copy: the key set is independent, but the lists in it are the stored ones, so
        // changing them changes this reader's data.
        return new HashMap<String, List<ComplianceCount>>(complianceCountsMap);
    }

    public Map<String, Long> getAggregateComplianceCountsMap() {
        return new HashMap<String, Long>(aggregateComplianceCountsMap);
    }

    public void logContent(){
        log.info("Number of AgentStatusDetails policies: " + agentStatusDetailsDocuments.size());
        int count = 0;
        for(Policy policy: agentStatusDetailsDocuments){
            count++;
            // With the limit of 20 and 25 documents, the first 20 are displayed, the 21st triggers
            // the message "5 more policies available" and the loop ends; at debug level all 25 are
            // shown.
            if(count > POLICY_CONTENT_LIMIT && !log.isDebugEnabled()){
                log.info((agentStatusDetailsDocuments.size() - POLICY_CONTENT_LIMIT) +
                    " more policies available, turn logging level to debug for complete listing.");
                break;
            } else {
                displayPolicy(policy);
            }
        }
    }

    public void displayPolicy(Policy policy){
        // Any Throwable while reading one policy is logged here, so logContent goes on with the
        // next one.
        try{
            String msg = "Sensor name: " + policy.getPolicyRepository().getAgent().getSensorName();
            msg = msg + ", Component ID: " + policy.getPolicyRepository().getAgent().getComponentId();
            msg = msg + ", Last modified date: " + policy.getLatestVersion().getLastModifiedAt().toString();
            msg = msg + ", Policy " + policy;
            log.info(msg);
        } catch (Throwable e){
            log.error("Error extracting policy content", e);
        }
    }

    /**
     * Unlike logContent, lists every policy with no limit and also writes the full XML of each
     * latest version.
     */
    public void logAllContent(){
        log.info("Number of AgentStatusDetails policies: " + agentStatusDetailsDocuments.size());
        for(Policy policy: agentStatusDetailsDocuments){
            displayAllPolicy(policy);
        }
    }

    public void displayAllPolicy(Policy policy){
        try{
            log.info("Policy " + policy);
            log.info("Sensor name: " + policy.getPolicyRepository().getAgent().getSensorName());
            log.info("Sensor component ID: " + policy.getPolicyRepository().getAgent().getComponentId());
            log.info("Last modified date: " + policy.getLatestVersion().getLastModifiedAt().toString());
            log.info("Document: " + XmlUtil.output(policy.getLatestVersion().getXml()));
        } catch (Throwable e){
            log.error("Error extracting policy content", e);
        }
    }

    protected List<Policy> queryAgentStatusDetailsDocuments() throws ServiceException {
        // Resolves the AgentStatusDetails document type, version 1.0, from the role cache, then
        // fetches every policy of that type.
        DocumentType documentType = roleManager.getRoleCache().getDocumentType(
            new DocumentTypeMemento("http://www.talvomex.net/cml/CommonDocuments/AgentStatusDetails", "1.0"));
        return policyBroker.getAllPolicies(documentType);
    }

    protected void mapComplianceCountsToRoles(
            Map<String, Long> aggregateMap, Map<String, List<ComplianceCount>> map, List<Policy> policies){
        for ( Policy policy : policies ) {
            try {
                // Checked before the policy is touched, so termination stops work between
                // documents, never midway through one.
                if (process.isTerminated()) break;
                Agent agent = policy.getPolicyRepository().getAgent();
                // The sensor is found by the agent's role id, and its period is in days. Example:
                // a period of 7 gives 604,800,000 ms, so a document last modified 8 days ago is
                // filtered, while one exactly 7 days old is kept because the test is strictly
                // greater than.
                long maxAgeInMs = roleManager.getSensor(agent.getRoleId().intValue()).getUsageCompliancePeriod() * DAY_IN_MILLISECONDS;
                if ((new Date().getTime() - policy.getLatestVersion().getLastModifiedAt().getTime()) > maxAgeInMs) {
                    filteredDocumentCnt++;
                    continue;
                }
                List<Element> sections = getUsageComplianceSections(policy.getLatestVersion().getXml());
                Integer componentId = agent.getComponentId();
                List<ComplianceCount> complianceCounts = getComplianceCounts(componentId.intValue(), sections);
                // Counts reach both maps before processedDocumentCnt rises, so a document that
                // throws earlier adds nothing and is not counted.
                updateMap(aggregateMap, map, complianceCounts);
                processedDocumentCnt++;
            }
            catch ( Exception e ) {
                log.error( "Error mapping ComplianceCounts to Roles", e );
            }
        }
    }

    protected void updateMap(Map<String, Long> aggregateMap, Map<String, List<ComplianceCount>> map, List<ComplianceCount> complianceCounts){
        for(ComplianceCount complianceCount: complianceCounts) {
            // A list is created on the first use of a key and appended to afterwards. Example: two
            // counts with key "P,M,X,G" and quantities 3 and 4 leave a two-element list and a
            // total of 7.
            List<ComplianceCount> existing = map.get( makeCanonicalName( complianceCount ) );
            if ( existing == null ) {
                existing = new ArrayList<ComplianceCount>();
            }
            existing.add( complianceCount );
            map.put( makeCanonicalName( complianceCount ), existing );

            Long total = aggregateMap.get( makeCanonicalName( complianceCount ) );
            if ( total == null ) {
                total = new Long(0);
            }
            total = total + complianceCount.getQuantity();
            aggregateMap.put( makeCanonicalName( complianceCount ), total );
        }
    }

    protected String getAttributeFromXPath(String path, Object context) throws JDOMException {
        XPath xpath = XPath.newInstance( path );
        addNamespaces( xpath );
        // selectSingleNode returns the first match; with no match the cast gives null and getValue
        // throws NullPointerException, and a non-attribute match throws ClassCastException.
        // Callers treat either as an unreadable section.
        Attribute attribute = (Attribute) xpath.selectSingleNode( context );
        return attribute.getValue();
    }

    protected void addNamespaces(XPath xpath){
        // Every XPath built in this class passes through here before evaluation; an expression
        // that uses a prefix not listed here would not resolve.
        xpath.addNamespace( "asd", "http://www.talvomex.net/cml/CommonDocuments/AgentStatusDetails");
        xpath.addNamespace( "roavp", "http://www.talvomex.net/cml/CommonDocuments/RoAvpSections");
        xpath.addNamespace("pc", "http://www.talvomex.net/cml/Core/PolicyCommon");
    }
}
