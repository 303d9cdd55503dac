/*
 * Keeps one shared registry of publishers and event streams. Each list is mirrored into a JDOM
 * document that is saved as an XML file in the configured directory, and every change queues a
 * notification entry for each affected publisher. start() loads the three files, then launches a
 * background thread that repeatedly snapshots the pending notifications, posts an XML notice to
 * each publisher's URLs, and drops entries that were delivered or whose publisher is gone.
 * Mutators hold the publisher, event-stream or notification-list monitor, rebuild the matching
 * document from the in-memory list, write it out, then interrupt the sleeping thread so it sends
 * at once. stop() clears the running flag, interrupts and briefly joins the thread, and writes all
 * three files.
 */
package net.talvomex.rssp.ess;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.talvomex.rssp.ccengine.applicationdata.SynchronizedBoolean;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
Main implementation of a single event stream service
*/

@SuppressWarnings("unchecked")
public class EventStreamService {
    /**
     * Created eagerly; every caller reaches the same lists, documents and thread through
     * getInstance().
     */
    private static final EventStreamService theService = new EventStreamService();
    private static Logger trace = Logger.getLogger(EventStreamService.class);

    /**
     * Loop condition of the notification thread, read through isAlive(); start() sets it after
     * launching the thread and stop() clears it before interrupting, so the loop ends at its next
     * check.
     */
    private boolean bStarted = false;
    public static boolean isAlive (){
        return theService.bStarted;
    }

    public static EventStreamService getInstance(){
        return theService;
    }

    /**
     * The in-memory lists are authoritative; after startup the documents below are only rebuilt
     * from them and written, never read back.
     */
    private Vector<Publisher> publishers = new Vector<Publisher>();
    private Vector<EventStream> eventStreams = new Vector<EventStream>();
    private Thread theThread = null;
    /**
     * Created in loadConfig, with an empty root when the file is absent; the update*Repository
     * methods dereference them, so start() must run before any add, update or remove call.
     */
    private Document streamDocument = null;
    private Document publisherDocument = null;
    private Document notificationDocument = null;

    /**
     * Publishers and streams load before notifications, whose entries only carry publisher and
     * stream IDs.
     */
    private void loadConfig(){
        loadPublishers();
        loadEventStreams();
        loadNotifications();
    }

    private void loadNotifications(){
        // Reads under the same monitor that serializes writes of this file.
        synchronized (saveNotificationLock){
            notificationDocument = loadFromFile(NOTIFICATION_FILE);
        }

        // A missing or unreadable file yields an empty root, so later rebuilds always have a root
        // element to fill.
        if (notificationDocument == null){
            notificationDocument = new Document();
            notificationDocument.addContent(new Element(ESS_NOTIFICATIONS));
        }else{
            try{
                List notificationElements = notificationDocument.getRootElement().getChildren();
                Iterator it = notificationElements.iterator();
                while (it.hasNext()){
                    Element aNotification = (Element)(it.next());
                    String eventStreamID = aNotification.getAttributeValue(EVENTSTREAM_ID);
                    String publisherID = aNotification.getAttributeValue(PUBLISHER_ID);
                    String guid = aNotification.getAttributeValue(NOTIFICATION_GUID);
                    String action = aNotification.getAttributeValue(NOTIFICATION_ACTION);
                    // The startup variant neither rewrites notificationDocument, which is being
                    // iterated here, nor wakes the thread; the GUID read from the file is kept so
                    // the entry keeps the identity it was saved with.
                    addToNotificationListAtStartup(publisherID, eventStreamID, action, guid);
                }

                // During start() theThread is still null at this point, so notifyThread finds no
                // thread to interrupt.
                if (hasNotification()){
                    notifyThread();
                }
            }catch (Exception e){
                // The whole loop sits in one try, so a bad element abandons the remaining entries
                // while those already added stay queued.
                trace.error("Exception loading notification repository", e);
            }
        }
    }

    private void loadEventStreams(){
        streamDocument = loadFromFile(EVENT_STREAMS_FILE);

        if (streamDocument == null){
            streamDocument = new Document();
            streamDocument.addContent(new Element(ESS_EVENTSTREAMS));
        }else{
            try{
                List streamElements = streamDocument.getRootElement().getChildren();
                Iterator it = streamElements.iterator();
                while (it.hasNext()){
                    Element aStream = (Element)(it.next());
                    // Each child of the root is one stream: ID, topic and subscriber come from
                    // attributes and the settings from the config child element.
                    String streamID = aStream.getAttributeValue(EVENTSTREAM_ID);
                    String topic = aStream.getAttributeValue(TOPIC);
                    String subscriberID = aStream.getAttributeValue(SUBSCRIBER_ID);

                    EventStreamConfig config = new EventStreamConfig(aStream.getChild(EVENTSTREAM_CONFIG));

                    EventStream stream = new EventStream(streamID, subscriberID, topic, config);

                    // Status is optional; a stream saved with an empty status map has no status
                    // element.
                    Element statusElement = aStream.getChild(EVENTSTREAM_STATUS);
                    if (statusElement != null){
                        loadStatus(stream, statusElement);
                    }

                    eventStreams.add(stream);
                }
            }catch (Exception e){
                // As with notifications, one failure stops loading the remaining streams; streams
                // added before it remain.
                trace.error("Exception loading event stream repository", e);
            }
        }
    }

    /**
     * Each child is a component-status element keyed by its component-id attribute, and only its
     * first child element becomes the status document; components without children are skipped.
     * Example: components A with one child and B with none yield a map holding only A.
     */
    private void loadStatus(EventStream stream, Element statusElement){
        try{
            List statusChildren = statusElement.getChildren();
            Iterator it = statusChildren.iterator();
            while (it.hasNext()){
                Element aStatus = (Element)(it.next());
                String componentID = aStatus.getAttributeValue(COMPONENT_ID);

                List statusDocs = aStatus.getChildren();
                if (statusDocs.size() > 0){
                    Element theStatusDoc = (Element)(statusDocs.get(0));
                    if (theStatusDoc != null){
                        EventStreamStatus status = new EventStreamStatus(theStatusDoc);
                        stream.setEventStreamStatus(componentID, status);
                    }
                }
            }
        }catch (Exception e){
            trace.error("Exception loading event stream status", e);
        }
    }

    private void loadPublishers(){
        publisherDocument = loadFromFile(PUBLISHERS_FILE);

        if (publisherDocument == null){
            publisherDocument = new Document();
            publisherDocument.addContent(new Element(ESS_PUBLISHERS));
        }else{
            try{
                List publisherElements = publisherDocument.getRootElement().getChildren();
                Iterator it = publisherElements.iterator();
                while (it.hasNext()){
                    Element aPublisher = (Element)(it.next());
                    String publisherID = aPublisher.getAttributeValue(PUBLISHER_ID);
                    String topic = aPublisher.getAttributeValue(TOPIC);
                    // The preferred URL attribute goes to the constructor; every child element's
                    // url attribute is then added in document order.
                    String preferred_url = aPublisher.getAttributeValue(PREFERRED_NOTIFY_URL);

                    Publisher publisher = new Publisher(publisherID, preferred_url, topic);

                    List notifyElements = aPublisher.getChildren();
                    Iterator nit = notifyElements.iterator();
                    while (nit.hasNext()){
                        Element aUrl = (Element)(nit.next());
                        String url = aUrl.getAttributeValue(NOTIFY_URL_ATTR);
                        publisher.addNotifyUrl(url);
                    }

                    publishers.add(publisher);
                }
            }catch (Exception e){
                trace.error("Exception loading publisher repository", e);
            }
        }
    }

    /**
     * Returns null when the file does not exist or anything fails while reading or parsing, and
     * callers treat null as start empty; Throwable is caught so a parse failure is logged rather
     * than thrown into start().
     */
    private Document loadFromFile(String filename){
        Document document = null;
        trace.debug("Loading repository information from file :" + filename);

        try{
            String configDir = getConfigDirectory();
            // File names are resolved against the configured directory. Example: directory "conf"
            // gives "conf" + separator + "ESS_Publishers.xml"; with no directory the bare name is
            // used, relative to the working directory.
            if (!StringUtil.isNullOrEmpty(configDir)){
                filename = configDir + File.separator + filename;
            }

            if (trace.isDebugEnabled()){
                trace.debug("Loading repository information from file :" + filename);
            }

            File xmlFile = new File(filename);
            if (xmlFile.exists()){
                document = XmlUtil.parse(new FileInputStream(xmlFile));
            }
        }catch (Throwable e){
            trace.error("Exception loading repository from file :" + filename, e);
        }
        return document;
    }

    /**
     * Overwrites the whole file with the serialized document; a null document writes nothing and
     * IO errors are only logged.
     */
    private void saveToFile(Document document, String filename){
        if (document == null){
            return;
        }

        try{
            String configDir = getConfigDirectory();
            if (!StringUtil.isNullOrEmpty(configDir)){
                filename = configDir + File.separator + filename;
            }

            if (trace.isDebugEnabled()){
                trace.debug("Saving repository information to file :" + filename);
            }

            FileWriter writer = new FileWriter(filename);
            XmlUtil.output(document, writer);
            writer.close();
        }catch (IOException e){
            trace.error("Exception saving repository file :" + filename, e);
        }
    }

    /**
     * One monitor per file so writes of the same file are serialized; saveNotificationLock is also
     * held while notifications load and while the notification document is rebuilt.
     */
    private Object saveNotificationLock = new Object();
    private Object saveEventStreamLock = new Object();
    private Object savePublisherLock = new Object();

    /**
     * Writes all three documents as they currently stand; stop() is its only caller.
     */
    private void saveConfig(){
        saveNotification();
        saveEventStreams();
        savePublishers();
    }

    private void saveNotification(){
        synchronized (saveNotificationLock){
            saveToFile(notificationDocument, NOTIFICATION_FILE);
        }
    }

    private void saveEventStreams(){
        synchronized (saveEventStreamLock){
            saveToFile(streamDocument, EVENT_STREAMS_FILE);
        }
    }

    private void savePublishers(){
        synchronized (savePublisherLock){
            saveToFile(publisherDocument, PUBLISHERS_FILE);
        }
    }

    /**
     * A publisher is identified by ID and topic together. A match only gets its notify URL list
     * replaced, while a new one is appended. Either way every stream on the topic gets a
     * notification entry for this publisher and the publisher file is rewritten, all under
     * publisherLock. Example: adding ("p1","t") when ("p1","t") exists and streams s1 and s2 have
     * topic "t" replaces the URLs and queues two "Update Publisher" entries.
     */
    public void addPublisher(Publisher publisher){
        if (trace.isDebugEnabled()){
            trace.debug("Adding publisher with id :" + publisher.getPublisherID());
        }
        synchronized (publisherLock){
            Iterator iterator = publishers.iterator();
            while (iterator.hasNext()){
                Publisher aPublisher = (Publisher)(iterator.next());
                if (aPublisher.getPublisherID().equals(publisher.getPublisherID()) && aPublisher.getTopic().equals(publisher.getTopic())){
                    if (trace.isDebugEnabled()){
                        trace.debug("Publisher exists in the active publisher list, update it.");
                    }
                    aPublisher.setNotifyUrlList(publisher.getNotifyUrlList());
                    addToNotificationList(publisher.getPublisherID(), getEventStreamIDsByTopic(aPublisher.getTopic()), "Update Publisher");
                    updatePublisherRepository();
                    return;
                }
            }

            // item not found, then add it to the list
            publishers.addElement(publisher);
            if (trace.isDebugEnabled()){
                trace.debug("New publisher is added with ID:" + publisher.getPublisherID());
            }

            addToNotificationList(publisher.getPublisherID(), getEventStreamIDsByTopic(publisher.getTopic()), "Add Publisher");
            updatePublisherRepository();
        }
    }

    /**
     * Clears the root and regenerates one publisher element per list entry before writing, so the
     * file's order follows the list's order.
     */
    private void updatePublisherRepository(){
        if (trace.isDebugEnabled()){
            trace.debug("Updating publisher repository");
        }
        publisherDocument.getRootElement().removeContent();
        Iterator it = publishers.iterator();

        while (it.hasNext()){
            Publisher publisher = (Publisher)(it.next());
            Element elementPublisher = createElement(publisher);
            publisherDocument.getRootElement().addContent(elementPublisher);
        }
        savePublishers();

        if (trace.isDebugEnabled()){
            trace.debug("Update publisher repository completed");
        }
    }

    /**
     * The first notify URL becomes the preferred-URL attribute, and every URL, the first included,
     * also becomes a child element; on exception it logs and returns null.
     */
    private Element createElement(Publisher publisher){
        try{
            Element elementPublisher = new Element(PUBLISHER);
            elementPublisher.setAttribute(PUBLISHER_ID, publisher.getPublisherID());
            elementPublisher.setAttribute(TOPIC, publisher.getTopic());

            Vector notifyUrls = publisher.getNotifyUrlList();
            elementPublisher.setAttribute(PREFERRED_NOTIFY_URL, (String)(notifyUrls.get(0)));

            Iterator it = notifyUrls.iterator();
            while (it.hasNext()){
                Element elementUrl = new Element(NOTIFY_URL_ELEMENT);
                elementUrl.setAttribute(NOTIFY_URL_ATTR, (String)it.next());
                elementPublisher.addContent(elementUrl);
            }

            return elementPublisher;
        }catch (Exception e){
            trace.error("Exception creating publisher element from Publisher object", e);
        }

        return null;
    }

    /**
     * Builds one stream element holding the settings and per-component status. Content is cloned
     * because a JDOM element can have only one parent, and the stream keeps its own.
     */
    private Element createElement(EventStream stream){
        try{
            Element elementStream = new Element(EVENTSTREAM);
            elementStream.setAttribute(EVENTSTREAM_ID, stream.getEventStreamID());
            elementStream.setAttribute(SUBSCRIBER_ID, stream.getSubscriberID());
            elementStream.setAttribute(TOPIC, stream.getTopic());

            Element elementConfig = new Element(EVENTSTREAM_CONFIG);
            elementConfig.addContent(stream.getEventStreamConfig().getContent().cloneContent());
            elementStream.addContent(elementConfig);

            // The status element is written only when the map has entries. Each entry becomes a
            // component-status element carrying the component ID and a copy of the status root, if
            // there is one.
            Set statusSet = stream.getEventStreamStatus().keySet();
            if (!statusSet.isEmpty()){
                Element elementStatus = new Element(EVENTSTREAM_STATUS);
                Iterator it = statusSet.iterator();

                while (it.hasNext()){
                    String componentID = (String)(it.next());
                    EventStreamStatus statusDoc = stream.getEventStreamStatus().get(componentID);
                    Element componentStatus = new Element(COMPONENT_STATUS);
                    componentStatus.setAttribute(COMPONENT_ID, componentID);

                    Element statusDocRoot = statusDoc.getContent();
                    if (statusDocRoot != null){
                        componentStatus.addContent((Element)statusDocRoot.clone());
                    }
                    elementStatus.addContent(componentStatus);
                }
                elementStream.addContent(elementStatus);
            }

            return elementStream;
        }catch (Exception e){
            trace.error("Exception creating event stream element from EventStream object", e);
        }

        return null;
    }

    /**
     * Rebuilds the notification document from the pending queue. saveNotification takes
     * saveNotificationLock again, which Java monitors allow for the thread already holding it.
     */
    private void updateNotificationRepository(){
        synchronized (saveNotificationLock){
            notificationDocument.getRootElement().removeContent();
            Iterator it = vecEventStreamNotificationList.iterator();

            while (it.hasNext()){
                NotificationEntry entry = (NotificationEntry)(it.next());
                Element element = createElement(entry);
                notificationDocument.getRootElement().addContent(element);
            }
            saveNotification();
        }
    }

    private Element createElement(NotificationEntry entry){
        try{
            Element element = new Element(EVENTSTREAM_NOTIFICATION);

            element.setAttribute(PUBLISHER_ID, entry.getPublisherID());
            element.setAttribute(EVENTSTREAM_ID, entry.getEventStreamID());
            // The GUID is stored so loadNotifications can restore the entry with the same identity
            // used by equals.
            element.setAttribute(NOTIFICATION_GUID, entry.getGUID());
            element.setAttribute(NOTIFICATION_ACTION, entry.getAction());
            return element;
        }catch (Exception e){
            trace.error("Exception creating notification element from Notification object", e);
        }

        return null;
    }

    /**
     * Same clear, rebuild and save pattern as the publisher repository, driven by the eventStreams
     * list.
     */
    private void updateEventStreamRepository(){
        if (trace.isDebugEnabled()){
            trace.debug("Updating event stream repository");
        }

        streamDocument.getRootElement().removeContent();
        Iterator it = eventStreams.iterator();

        while (it.hasNext()){
            EventStream stream = (EventStream)(it.next());
            Element elementStream = createElement(stream);
            streamDocument.getRootElement().addContent(elementStream);
        }

        saveEventStreams();
    }

    /**
     * Wraps the ID in a Publisher with empty URL and topic and passes it to the overload below;
     * whether it matches a listed publisher depends on Publisher's equality.
     */
    public void removePublisher(String publisherId){
        Publisher temp = new Publisher(publisherId, "", "");
        removePublisher(temp);
    }

    /**
     * Null is ignored. The file is rewritten even when nothing was removed, and unlike the add
     * path no notification entries are queued.
     */
    public void removePublisher(Publisher publisher){
        if (publisher == null){
            return;
        }

        if (trace.isDebugEnabled()){
            trace.debug("Removing publisher with id:" + publisher.getPublisherID());
        }

        synchronized (publisherLock){
            publishers.removeElement(publisher);
            updatePublisherRepository();
        }
    }

    /**
     * Linear search returning the first stream with that ID, or null when none matches.
     */
    public EventStream getEventStreamById(String eventStreamID){
        synchronized (eventStreamLock){
            Iterator iterator = eventStreams.iterator();
            while (iterator.hasNext()){
                EventStream stream = (EventStream)(iterator.next());
                if (stream.getEventStreamID().equals(eventStreamID)){
                    return stream;
                }
            }
        }
        return null;
    }

    /**
     * Collects matches into a new list, which is empty when no stream has this subscriber.
     */
    public List<EventStream> getEventStreamBySubscriberId(String subscriberID){
        ArrayList list = new ArrayList();

        synchronized (eventStreamLock){
            Iterator iterator = eventStreams.iterator();
            while (iterator.hasNext()){
                EventStream stream = (EventStream)(iterator.next());
                if (stream.getSubscriberID().equals(subscriberID)){
                    list.add(stream);
                }
            }
        }
        return list;
    }

    /**
     * Returns IDs rather than streams; addPublisher uses it to pick which streams to queue
     * notifications for.
     */
    public List<String> getEventStreamIDsByTopic(String topic){
        ArrayList list = new ArrayList();

        synchronized (eventStreamLock){
            Iterator iterator = eventStreams.iterator();
            while (iterator.hasNext()){
                EventStream stream = (EventStream)(iterator.next());
                if (stream.getTopic().equals(topic)){
                    list.add(stream.getEventStreamID());
                }
            }
        }
        return list;
    }

    public List<EventStream> getEventStreamByTopic(String topic){
        ArrayList list = new ArrayList();

        synchronized (eventStreamLock){
            Iterator iterator = eventStreams.iterator();
            while (iterator.hasNext()){
                EventStream stream = (EventStream)(iterator.next());
                if (stream.getTopic().equals(topic)){
                    list.add(stream);
                }
            }
        }
        return list;
    }

    /**
     * An existing stream with the same subscriber and topic is reused: its settings are replaced
     * and its ID returned. Otherwise EventStream.createEventStream makes a new one, which is
     * appended. In both cases every publisher on the topic gets an entry and the file is
     * rewritten. Any exception is logged and rethrown as EssException with the same message.
     * Example: a second call for ("sub1","t") returns the first call's ID instead of adding a
     * stream.
     */
    public String addEventStream(String subscriberID, String topic, EventStreamConfig config) throws EssException{
        if (trace.isDebugEnabled()){
            trace.debug("Add EventStream: subID=" + subscriberID + ", topic=" + topic);
        }

        try{
            synchronized (eventStreamLock){
                Iterator iterator = eventStreams.iterator();

                while (iterator.hasNext()){
                    EventStream aStream = (EventStream)iterator.next();
                    if (aStream.getSubscriberID().equals(subscriberID) && aStream.getTopic().equals(topic)){
                        if (trace.isDebugEnabled()){
                            trace.debug("EventStream exists in the active event stream list, so update it");
                        }
                        aStream.setEventStreamConfig(config);
                        addToNotificationList(getPublisherIDsByTopic(aStream.getTopic()), aStream.getEventStreamID(), "Update EventStream");
                        updateEventStreamRepository();
                        return aStream.getEventStreamID();
                    }
                }

                if (trace.isDebugEnabled()){
                    trace.debug("Adding new event stream into active list");
                }

                EventStream newStream = EventStream.createEventStream(subscriberID, topic, config);
                eventStreams.addElement(newStream);
                addToNotificationList(getPublisherIDsByTopic(newStream.getTopic()), newStream.getEventStreamID(), "Add EventStream");
                updateEventStreamRepository();
                return newStream.getEventStreamID();
            }
        }catch (Exception e){
            trace.error("Exception adding event stream", e);
            throw new EssException(e.getMessage());
        }
    }

    /**
     * Only the first stream with the ID is changed and its publishers notified; an unknown ID
     * changes nothing, yet the stream file is still rewritten.
     */
    public void updateEventStream(String streamID, EventStreamConfig config){
        if (trace.isDebugEnabled()){
            trace.debug("Update EventStream: streamID=" + streamID);
        }

        synchronized (eventStreamLock){
            Iterator iterator = eventStreams.iterator();

            while (iterator.hasNext()){
                EventStream aStream = (EventStream)iterator.next();
                if (aStream.getEventStreamID().equals(streamID)){
                    aStream.setEventStreamConfig(config);
                    addToNotificationList(getPublisherIDsByTopic(aStream.getTopic()), aStream.getEventStreamID(), "Update EventStream");
                    break;
                }
            }
        }
        
        updateEventStreamRepository();
    }

    /**
     * The stream is located before removal so its topic is still known when choosing which
     * publishers to tell; an unknown ID leaves the list, queue and file untouched.
     */
    public void removeEventStream(String streamID){
        if (trace.isDebugEnabled()){
            trace.debug("Remove EventStream:" + streamID);
        }

        synchronized (eventStreamLock){
            int theIndex = -1;
            String toDeleteTopic = null;
            for (int index = 0; index < eventStreams.size(); index ++){
                EventStream stream = eventStreams.get(index);
                if (stream.getEventStreamID().equals(streamID)){
                    theIndex = index;
                    toDeleteTopic = stream.getTopic();
                    break;
                }
            }

            if (theIndex >= 0){
                eventStreams.removeElementAt(theIndex);
                addToNotificationList(getPublisherIDsByTopic(toDeleteTopic), streamID, "Remove EventStream");
                updateEventStreamRepository();
            }
        }
    }

    /**
     * Returns whatever the matching stream holds, or a new empty map for an unknown ID, so callers
     * never receive null.
     */
    public HashMap<String, EventStreamStatus> getEventStreamStatus(String streamID){
        if (trace.isDebugEnabled()){
            trace.debug("Get EventStream Status:" + streamID);
        }

        synchronized (eventStreamLock){
            Iterator iterator = eventStreams.iterator();
            while (iterator.hasNext()){
                EventStream aStream = (EventStream) (iterator.next());
                if (aStream.getEventStreamID().equals(streamID)){
                    return aStream.getEventStreamStatus();
                }
            }
        }
        return new HashMap();
    }

    /**
     * Drops this component's status from every stream, then rewrites the file once.
     */
    public void removeEventStreamStatus(String componentID){
        if (trace.isDebugEnabled()){
            trace.debug("Remove EventStream Status:" + componentID);
        }

        synchronized (eventStreamLock){
            Iterator iterator = eventStreams.iterator();
            while (iterator.hasNext()){
                EventStream aStream = (EventStream) (iterator.next());
                aStream.getEventStreamStatus().remove(componentID);
            }
            updateEventStreamRepository();
        }
    }

    /**
     * There is no break, so every stream carrying this ID gets the status; the file is rewritten
     * even when none matches.
     */
    public void setEventStreamStatus(String streamID, String componentID, EventStreamStatus status){
        if (trace.isDebugEnabled()){
            trace.debug("Set EventStream Status:" + streamID);
        }

        synchronized (eventStreamLock){
            Iterator iterator = eventStreams.iterator();
            while (iterator.hasNext()){
                EventStream aStream = (EventStream) (iterator.next());
                if (aStream.getEventStreamID().equals(streamID)){
                    aStream.setEventStreamStatus(componentID, status);
                }
            }
            updateEventStreamRepository();
        }
    }

    /**
     * Publisher methods synchronize on publisherLock and stream methods on eventStreamLock.
     */
    private Object eventStreamLock = new Object();
    private Object publisherLock = new Object();
    
    public Publisher getPublisherById(String publisherId){
        synchronized (publisherLock){
            Iterator iterator = publishers.iterator();
            while (iterator.hasNext()){
                Publisher publisher = (Publisher)(iterator.next());
                if (publisher.getPublisherID().equals(publisherId)){
                    return publisher;
                }
            }
        }
        return null;
    }

    /**
     * Used when a stream changes, to queue one entry per publisher on its topic.
     */
    public List<String> getPublisherIDsByTopic(String topic){
        ArrayList list = new ArrayList();

        synchronized (publisherLock){
            Iterator iterator = publishers.iterator();
            while (iterator.hasNext()){
                Publisher publisher = (Publisher)(iterator.next());
                if (publisher.getTopic().equals(topic)){
                    list.add(publisher.getPublisherID());
                }
            }
        }

        return list;
    }

    public List<Publisher> getPublisherByTopic(String topic){
        ArrayList list = new ArrayList();

        synchronized (publisherLock){
            Iterator iterator = publishers.iterator();
            while (iterator.hasNext()){
                Publisher publisher = (Publisher)(iterator.next());
                if (publisher.getTopic().equals(topic)){
                    list.add(publisher);
                }
            }
        }

        return list;
    }

    /**
     * Returns the shared Vector itself; the lock is released on return, so the caller's iteration
     * happens outside publisherLock.
     */
    public List<Publisher> getPublisherList(){
        synchronized (publisherLock){
            return publishers;
        }
    }

    /**
     * Likewise returns the shared stream Vector, not a copy.
     */
    public List<EventStream> getEventStreamList(){
        synchronized (eventStreamLock){
            return eventStreams;
        }
    }

    /**
     * Order matters: lists and documents must exist before the thread reads them and before any
     * mutator rebuilds a document.
     */
    public void start(){
        if (trace.isDebugEnabled()){
            trace.debug("Starting event stream service");
        }

        loadConfig();
        startNotificationThread();
        bStarted = true;

        if (trace.isDebugEnabled()){
            trace.debug("Event stream service started.");
        }
    }

    private void startNotificationThread(){
        theThread = new Thread(new Runnable(){
            public void run(){
                processNotification();
            }
        });
        theThread.start();
    }

    /**
     * Each pass works on a copy of the pending queue, so entries can be removed while iterating.
     * An entry is dropped only when its publisher is unknown or one of its URLs accepted the
     * notice; otherwise it stays for the next pass. Any Throwable is swallowed so the loop keeps
     * running until isAlive() turns false.
     */
    private void processNotification(){
        while (isAlive()){
            // a repeatable loop
            try{
                List list = getEventStreamNotificationList();
                if ((list != null) && (!list.isEmpty())){
                    Iterator it = list.iterator();
                    while (it.hasNext()){
                        NotificationEntry entry = (NotificationEntry)(it.next());
                        Publisher publisher = getPublisherById(entry.getPublisherID());

                        if (publisher != null){
                            Vector<String> notifyUrls = publisher.getNotifyUrlList();
                            boolean bSuccess = false;
                            try{
                                bSuccess = notifyPublisher(notifyUrls, entry.getEventStreamID());
                            }catch (Throwable e){
                                trace.error("Exception sending notification to publisher '" + entry.getPublisherID() + "'", e);
                                setNotificationError(entry.getGUID(), "Exception sending notification to publisher '" + entry.getPublisherID() + "':" + e.getLocalizedMessage());
                            }
                            // A failed entry stays queued and is retried on every later pass.
                            if (bSuccess){
                                removeFromNotificationList(entry);
                            }
                        }else{
                            removeFromNotificationList(entry); // this is for receiving the notification after a publisher is deleted
                        }
                    }
                }

                try{
                    // With the default of 60 seconds this sleeps 60000 ms. An interrupt from
                    // notifyThread ends the sleep early; if it arrived during the pass, the
                    // thread's interrupt status makes this sleep throw at once, so the wake-up is
                    // not lost.
                    Thread.sleep(getNotificationInterval() * 1000L);
                }catch (InterruptedException ie){
                    // ignore exception, here it means someone notify the thread
                    // self, continue
                    // debug only
                    if (trace.isDebugEnabled()){
                        trace.debug("Notification Thread is notified with the following list");
                        List printList = getEventStreamNotificationList();
                        Iterator entryIt = printList.iterator();
                        while (entryIt.hasNext()){
                            NotificationEntry pentry = (NotificationEntry)(entryIt.next());
                            trace.debug(pentry);
                        }
                    }
                }
            }catch (Throwable t){
                // ignore, continue the notification services!
            }
        }
    }

    /**
     * Marks the first queued entry with this GUID; the entry stays queued and getErrorMessages
     * reports it. The thread's snapshot holds the same entry objects, since Vector.clone copies
     * only references.
     */
    private void setNotificationError(String guid, String errorMsg){
        if (trace.isDebugEnabled()){
            trace.debug("Setting notification error on " + guid + " as " + errorMsg);
        }

        synchronized (notificationListLock){
            for (int i = 0; i < vecEventStreamNotificationList.size(); i ++){
                NotificationEntry notification = vecEventStreamNotificationList.get(i);
                if (notification.getGUID().equals(guid)){
                    notification.setHasError(true);
                    notification.setErrorMsg(errorMsg);
                    break;
                }
            }
        }
        if (trace.isDebugEnabled()){
            trace.debug("Setting notification error on " + guid + " completed.");
        }
    }

    /**
     * The interrupt serves as a wake-up signal; it is skipped when no thread is running or nothing
     * is queued.
     */
    private void notifyThread(){
        if (trace.isDebugEnabled()){
            trace.debug("Notifying the NotificationThread");
        }
        if ((theThread != null) && (theThread.isAlive()) && hasNotification()){
            theThread.interrupt();
        }
    }

    /**
     * Changed through setNotificationInterval and read before each sleep, so a new value applies
     * from the next pass.
     */
    private static int iNotificationInterval = 60; // in seconds
    private static final String EVENT_STREAMS_FILE = "ESS_EventStreams.xml";
    private static final String PUBLISHERS_FILE = "ESS_Publishers.xml";
    private static final String NOTIFICATION_FILE = "ESS_Notifications.xml";

    /**
     * Element and attribute names used in the repository documents and by createRootElement and
     * getErrorMessages.
     */
    public final static String NOTIFICATION_ACTION = "notification-action";
    public final static String NOTIFICATION_GUID = "action-id";
    public final static String ESS_NOTIFICATIONS = "ess-notifications";
    public final static String ESS_PUBLISHERS = "ess-publishers";
    public final static String ESS_EVENTSTREAMS = "ess-events-treams";
    public final static String EVENTSTREAM = "event-stream";
    public final static String PUBLISHER = "publisher";

    public final static String PUBLISHER_ID = "publisher-id";
    public final static String TOPIC = "topic";
    public final static String PREFERRED_NOTIFY_URL = "publisher-notification-url";
    public final static String NOTIFY_URL_ELEMENT = "notify-url";
    public final static String NOTIFY_URL_ATTR = "url";
    public final static String EVENTSTREAM_CONFIG = "event-stream-settings";
    public final static String EVENTSTREAM_ID = "stream-id";
    public final static String SUBSCRIBER_ID = "subscriber-id";
    public final static String EVENTSTREAM_NOTIFICATION = "event-stream-notification";
    public final static String EVENTSTREAM_INFO = "event-stream-info";
    public final static String SCHEMA_LOCATION = "schemaLocation";
    public final static String STATUS_CODE = "status-code";
    public final static String STATUS_MESSAGE = "status-message";
    public final static String EVENTSTREAM_STATUS = "event-stream-status";
    public final static String COMPONENT_ID = "component-id";
    public final static String COMPONENT_STATUS = "component-status";

    public final static String NAMESPACE = "http://www.vendor.example/cml/SiteProtector/EventStream";
    public final static String ADDITIONAL_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    public final static String SCHEMA_LOCATION_VALUE = "http://www.vendor.example/cml/SiteProtector/EventStream ./schemas/cml/SiteProtector/EventStream/EventStream1_0_0.xsd";
    public final static String XSI = "xsi";
    public final static String ESS_ERROR = "ess-error";
    public final static String ERROR = "error";
    public final static String ERROR_MESSAGE = "message";

    public static void setNotificationInterval(int seconds){
        iNotificationInterval = seconds;
    }

    public static int getNotificationInterval(){
        return iNotificationInterval;
    }

    /**
     * Clears the flag before interrupting so the woken loop exits instead of starting another
     * pass; then waits at most one second and writes all three documents.
     */
    public void stop(){
        if (trace.isDebugEnabled()){
            trace.debug("Stopping event stream service");
        }
        bStarted = false;
        stopNotificationThread();
        saveConfig();

        if (trace.isDebugEnabled()){
            trace.debug("Event stream service stopped.");
        }
    }

    /**
     * join(1000) bounds the wait; theThread is set to null even if the thread is still finishing a
     * delivery.
     */
    private void stopNotificationThread(){
        if (trace.isDebugEnabled()){
            trace.debug("Stopping the notification thread");
        }

        if (theThread != null){
            theThread.interrupt();

            try{
                theThread.join(1000);
            }catch (InterruptedException e){
                //ignore
            }
            theThread = null;
        }
    }

    /**
     * Tries URLs in list order and stops at the first success; an exception from one URL is logged
     * and the next is tried. Returns false for an empty list or when every URL fails. Example: for
     * [A, B, C], if A throws and B succeeds, C is never contacted and the result is true.
     */
    public boolean notifyPublisher(Vector<String> notifyUrls, String streamId) throws Exception{
        boolean bSuccess = false;
        Iterator it = notifyUrls.iterator();

        while (it.hasNext()){
            String url = (String)(it.next());
            bSuccess = false;
            try{
                bSuccess = notifyPublisherUrl(url, streamId);
            }catch (Throwable e){
                trace.error("Exception sending notification to '" + url + "'", e);
            }

            if (bSuccess){
                break;
            }
        }

        return bSuccess;
    }

    /**
     * Posts the XML built by PublisherNotification as UTF-8 over the URL's connection, then reads
     * the whole reply. Success means only that writing and reading finished without an exception;
     * the reply text is logged, not inspected. Failures propagate to the caller.
     */
    public boolean notifyPublisherUrl(String strNotificationURL, String streamId) throws Exception{
        boolean bSuccess = false;
        InputStream stream = null;
        Writer writer = null;
        BufferedReader reader = null;

        if (trace.isDebugEnabled()){
            trace.debug("Sending notification to the publisher at URL:" + strNotificationURL);
        }

        PublisherNotification notification = new PublisherNotification(streamId);
        URL notificationUrl = new URL(strNotificationURL);

        URLConnection connection = notificationUrl.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);

        String request = notification.asString();
        if (trace.isDebugEnabled()){
            trace.debug("The notification XML :" + request);
        }

        try{
            // The writer is flushed and closed before the input stream is requested, so the full
            // request body is out before the reply is read.
            writer = new OutputStreamWriter(new BufferedOutputStream(connection.getOutputStream()), "UTF-8");
            writer.write(request);
        }finally{
            if (writer != null){
                writer.flush();
                writer.close();
            }
        }

        try{
            stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            String line;
            StringBuffer sbText = new StringBuffer();

            while ((line = reader.readLine()) != null){
                sbText.append(line);
                sbText.append("\n");
            }
            if (trace.isDebugEnabled()){
                trace.debug("Publisher returned:" + sbText);
            }
        }finally{
            if (reader != null){
                reader.close();
            }

            if (stream != null){
                stream.close();
            }
        }

        bSuccess = true;
        if (trace.isDebugEnabled()){
            trace.debug("Sending notification to the publisher at URL:" + strNotificationURL + " completed.");
        }

        return bSuccess;
    }
    
    /**
     * Builds a root element in the service namespace that declares the xsi prefix and carries an
     * xsi schemaLocation attribute naming the schema file.
     */
    public static Element createRootElement (String tagName){
        Element root = new Element(tagName, Namespace.getNamespace(NAMESPACE));
        
        Namespace xsi = Namespace.getNamespace(XSI, ADDITIONAL_NAMESPACE);
        root.addNamespaceDeclaration(xsi);
        root.setAttribute(SCHEMA_LOCATION, SCHEMA_LOCATION_VALUE, xsi);
        
        return root;
    }

    /**
     * True when any entry is queued, failed ones included.
     */
    public boolean hasNotification(){
        return !vecEventStreamNotificationList.isEmpty();
    }

    /**
     * Returns one error element per stream ID among failed entries, using the message of the first
     * failed entry for that stream in queue order. Example: failed entries for s1, s1 and s2 give
     * two elements, with s1 carrying the first s1 message.
     */
    public List<Element> getErrorMessages(){
        List<Element> errors = new ArrayList();
        List<String> streamIds = new ArrayList();

        if (hasNotification()){
            List<NotificationEntry> notifications = getEventStreamNotificationList();
            for (NotificationEntry entry : notifications){
                if (entry.hasError()){
                    if (!streamIds.contains(entry.getEventStreamID())){
                        streamIds.add(entry.getEventStreamID());
                        Element element = new Element(ERROR);
                        // The literal equals EVENTSTREAM_ID's value.
                        element.setAttribute("stream-id", entry.getEventStreamID());
                        element.setAttribute(ERROR_MESSAGE, entry.getErrorMsg());
                        errors.add(element);
                    }
                }
            }
        }

        return errors;
    }

    private Object notificationListLock = new Object();
    /**
     * A shallow copy taken under the lock: callers iterate it without the lock, but its entries
     * are the queue's own objects.
     */
    public List<NotificationEntry> getEventStreamNotificationList(){
        synchronized (notificationListLock){
            return (List)(vecEventStreamNotificationList.clone());
        }
    }

    /**
     * Pending notifications in delivery order, guarded by notificationListLock.
     */
    Vector<NotificationEntry> vecEventStreamNotificationList = new Vector();
    /**
     * Adds one entry per stream ID for a single publisher, each with a fresh GUID, then persists
     * the whole queue and wakes the thread; an empty ID list still rewrites the file.
     */
    public void addToNotificationList(String publisherID, List<String> eventStreamIDs, String action){
        synchronized (notificationListLock){
            Iterator eventStreamItr = eventStreamIDs.iterator();
            while (eventStreamItr.hasNext()){
                String eventStreamID = (String)(eventStreamItr.next());
                String guid = GuidGenerator.createGuid();
                NotificationEntry oneEntry = new NotificationEntry(publisherID, eventStreamID, action, guid);
                vecEventStreamNotificationList.addElement(oneEntry);
            }
            updateNotificationRepository();
            notifyThread();
        }
    }

    /**
     * Used only while loading the saved queue: it keeps the stored GUID and does not persist or
     * wake the thread.
     */
    public void addToNotificationListAtStartup(String publisherID, String eventStreamID, String action, String guid){
        NotificationEntry oneEntry = new NotificationEntry(publisherID, eventStreamID, action, guid);
        synchronized (notificationListLock){
            vecEventStreamNotificationList.addElement(oneEntry);
        }
    }

    /**
     * Mirror of the overload above: one entry per publisher ID for a single stream, each with a
     * fresh GUID.
     */
    public void addToNotificationList(List<String> publisherIDs, String eventStreamID, String action){
        synchronized (notificationListLock){
            Iterator publisherItr = publisherIDs.iterator();
            while (publisherItr.hasNext()){
                String publisherID = (String)(publisherItr.next());
                String guid = GuidGenerator.createGuid();
                NotificationEntry oneEntry = new NotificationEntry(publisherID, eventStreamID, action, guid);
                vecEventStreamNotificationList.addElement(oneEntry);
            }

            updateNotificationRepository();
            notifyThread();
        }
    }

    /**
     * Keeps the caller's GUID instead of generating one, then persists and wakes the thread.
     */
    public void addToNotificationList(String publisherID, String eventStreamID, String action, String guid){
        NotificationEntry oneEntry = new NotificationEntry(publisherID, eventStreamID, action, guid);
        synchronized (notificationListLock){
            vecEventStreamNotificationList.addElement(oneEntry);
            updateNotificationRepository();
            notifyThread();
        }
    }

    /**
     * Matching relies on NotificationEntry.equals; an entry not found leaves the queue unchanged,
     * but the file is still rewritten.
     */
    public void removeFromNotificationList(NotificationEntry entry){
        if (trace.isDebugEnabled()){
            trace.debug("Remove notification " + entry);
        }
        synchronized (notificationListLock){
            vecEventStreamNotificationList.removeElement(entry);
            updateNotificationRepository();
        }
    }

    private void printNotification(){
        Iterator notItr = vecEventStreamNotificationList.iterator();
        while (notItr.hasNext()){
            NotificationEntry oneEntry = (NotificationEntry)(notItr.next());
            trace.debug(oneEntry.toString());
        }
    }

    /**
     * One pending delivery of a stream change to a publisher, with an error flag and message set
     * when a send throws.
     */
    class NotificationEntry{
        private String  publisherID = "";
        private String  eventStreamID = "";
        private String guid = "";
        private String action = "";
        private SynchronizedBoolean bHasError = new SynchronizedBoolean(false);
        private String strErrorMsg = "";

        public boolean hasError(){
            return bHasError.getValue();
        }

        public void setHasError(boolean hasError){
            bHasError.setValue(hasError);
        }

        public void setErrorMsg(String error){
            strErrorMsg = error;
        }

        public String getErrorMsg(){
            return strErrorMsg;
        }

        public NotificationEntry(String publisherID, String eventStreamID, String action, String guid){
            this.publisherID = publisherID;
            this.eventStreamID = eventStreamID;
            this.guid = guid;
            this.action = action;

        }

        public String getPublisherID(){
            return publisherID;
        }

        public String getEventStreamID(){
            return eventStreamID;
        }

        public String getGUID(){
            return guid;
        }

        public void setAction(String action){
            this.action = action;
        }

        public String getAction(){
            return action;
        }

        /**
         * All four fields must match, the action ignoring case.
         */
        public boolean equals(Object o){
            if ((o != null) && (o instanceof NotificationEntry)){
                NotificationEntry entry = (NotificationEntry)o;
                return entry.getGUID().equals(this.getGUID()) &&
                       entry.getPublisherID().equals(this.getPublisherID()) &&
                       entry.getEventStreamID().equals(this.getEventStreamID()) &&
                       entry.getAction().equalsIgnoreCase(this.getAction());
            }
            return false;
        }

        /**
         * The GUID and error state are left out, so two entries differing only in GUID print the
         * same.
         */
        public String toString(){
            return "PublisherID:" + publisherID + ", EventStreamID:" + eventStreamID + ", Action:" + action;
        }
    }

    /**
     * Looks up the config bundle by the properties file name and returns the value for key; lookup
     * exceptions reach the caller.
     */
    protected static String getConfigProperty(String key) throws ConfigBundleException{
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle bundle =
                finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        return bundle.getConfigProperty(key);
    }

    /**
     * Any failure, ConfigBundleException included, yields "", which makes the repository file
     * names relative to the working directory.
     */
    private static String getConfigDirectory(){
        String configDir = "";
        try{
            configDir = getConfigProperty("iss.config.dir");
        }catch (ConfigBundleException cbe){
        }catch (Throwable e){
        }

        return configDir;
    }
}
