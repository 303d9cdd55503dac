/*
 * Exposes the EventStreamService singleton over HTTP. The servlet starts that service in init and
 * stops it in destroy. A GET only returns a plain text line built from getServletInfo. A POST body
 * is parsed into an EssRequest, and its request type picks one private handler; most handlers read
 * attributes or elements from the request, call the matching EventStreamService method, and write
 * an EssResponse with status code 0. Exceptions a handler catches go to onException, which writes
 * an EssResponse with status 1 under HTTP 200.
 */
package net.talvomex.rssp.ess;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Every piece of stream, publisher and status state this servlet touches lives in the
 * EventStreamService singleton; the only field the class declares is a logger.
 */
public class EssServlet extends HttpServlet {

  /**
   * Most failures are reported twice, through the container's log() and through this log4j logger.
   */
  private static final Logger trace = Logger.getLogger(EssServlet.class);
  
  public EssServlet() {
    super();
  }

  /**
   * super.init runs first so the servlet config is stored before anything that may log through it,
   * then the shared service is started.
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    EventStreamService.getInstance().start();
  }
  
  /**
   * Stops the shared service before the base class releases its own resources.
   */
  public void destroy() {
    EventStreamService.getInstance().stop();
    super.destroy();
  }

  /**
   * Liveness check: the body reads, for example, "EventStreamService Servlet is running.".
   * Failures are only logged, and whatever part of the response was already set stays as it is.
   */
  public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException {
    
    try {
      httpServletResponse.setContentType("text");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      httpServletResponse.getWriter().write(getServletInfo() + " is running.");
    } catch (Exception ex) {
      log(ex.getMessage(), ex);
      trace.error(ex);
    }
  }

  /**
   * Parse errors from reading or building the XML are logged only through the container log. They
   * leave essRequest null, which then maps to UNSUPPORTED_REQUEST.
   */
  public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException {
    
    EssRequest essRequest = null;
    try {
      essRequest = new EssRequest(httpServletRequest.getInputStream());
    } catch (IOException ex) {
      log(ex.getMessage(), ex);
    } catch (JDOMException ex) {
      log(ex.getMessage(), ex);
    }
    // An unparseable request is treated as unsupported
    int requestType = (essRequest != null) ? essRequest.getRequestType() : EssRequest.UNSUPPORTED_REQUEST;
    // The handlers call methods on essRequest without a null check, so they rely on the null case
    // ending up in the default branch.
    switch (requestType) {
      case EssRequest.REGISTER_PUBLISHER:
        registerPublisher(essRequest, httpServletResponse);
        break;
      case EssRequest.UNREGISTER_PUBLISHER:
        unregisterPublisher(essRequest, httpServletResponse);
        break;
      case EssRequest.ADD_EVENT_STREAM:
        addEventStream(essRequest, httpServletResponse);
        break;
      case EssRequest.UPDATE_EVENT_STREAM:
        updateEventStream(essRequest, httpServletResponse);
        break;
      case EssRequest.REMOVE_EVENT_STREAM:
        removeEventStream(essRequest, httpServletResponse);
        break;
      case EssRequest.EVENT_STREAM_NOTIFICATION:
        processNotification(essRequest, httpServletResponse);
        break;
      case EssRequest.GET_EVENT_STREAM_STATUS:
        getEventStreamStatus(essRequest, httpServletResponse);
        break;
      case EssRequest.REMOVE_EVENT_STREAM_STATUS:
        removeEventStreamStatus(essRequest, httpServletResponse);
        break;
      case EssRequest.SET_EVENT_STREAM_STATUS:
        setEventStreamStatus(essRequest, httpServletResponse);
        break;
      case EssRequest.CHECK_ERROR_MESSAGE:
        checkErrorMessage(essRequest, httpServletResponse);
        break;
      default:
        // In this branch nothing is written to the response body. Only the logs record the
        // unsupported request, plus the raw request text when parsing succeeded.
        String errorMsg = "Client issued an unsupported request to EventStreamService";
        log(errorMsg);
        trace.error(errorMsg);
        if (essRequest != null) {
          trace.error(essRequest.asString());
        }
    }
  }
  
  /**
   * Each item in the service's error list is cast to a JDOM Element and appended to the response.
   * A null or empty list yields a bare status 0 reply. Only IOException is routed to onException
   * here.
   */
  private void checkErrorMessage(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      
      List errorMessages = EventStreamService.getInstance().getErrorMessages();
      if (errorMessages != null && !errorMessages.isEmpty()) {
        Iterator it = errorMessages.iterator();
        while (it.hasNext()) {
          Element elem = (Element)it.next();
          essResponse.addContent(elem);
        }
      }
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (IOException ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }
  
  /**
   * Gathers every stored status for the stream id into one event-stream-status element, which
   * carries that id as an attribute.
   */
  private void getEventStreamStatus(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      String eventStreamId = essRequest.getAttibuteValue(EssRequest.STREAM_ID);
      HashMap<String, EventStreamStatus> esStatus = EventStreamService.getInstance().getEventStreamStatus(eventStreamId);
      
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      
      Element esseElem = new Element(EssRequest.EVENT_STREAM_STATUS);
      esseElem.setAttribute(EssRequest.STREAM_ID, eventStreamId);
      // The map keys are not used, and HashMap gives no fixed order, so the order of the status
      // children can differ between calls.
      Collection<EventStreamStatus> esStatusDocs = esStatus.values();
      Iterator it = esStatusDocs.iterator();
      while (it.hasNext()) {
        EventStreamStatus essDoc = (EventStreamStatus)it.next();
        Element esstElem = essDoc.getContent();
        if (esstElem != null) {
          // A clone is added because a JDOM element can have only one parent. Adding the stored
          // element itself would fail if it already has a parent, or would detach it from the
          // service's copy.
          esseElem.addContent((Element)esstElem.clone());
        }
      }
      essResponse.addContent(esseElem);
      
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (IOException ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }
  
  /**
   * Drops the status entries for the component named in the COMPONENT_ID attribute. Once the
   * service call returns, the reply is always status 0.
   */
  private void removeEventStreamStatus(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      String componentID = essRequest.getAttibuteValue(EssRequest.COMPONENT_ID);
      
      EventStreamService.getInstance().removeEventStreamStatus(componentID);
    
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (IOException ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }
  
  /**
   * The stream id comes from the nested status element, not from the request's own attributes. The
   * component id comes from the request attribute.
   */
  private void setEventStreamStatus(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      String componentID = essRequest.getAttibuteValue(EssRequest.COMPONENT_ID);
      Element esseElem = essRequest.getElement(EssRequest.EVENT_STREAM_STATUS);
      String eventStreamID = esseElem.getAttributeValue(EssRequest.STREAM_ID);
      List chds = esseElem.getChildren();
      // Only the first child becomes the stored status, and further children are ignored. With no
      // children nothing is stored, but the reply still reports status 0.
      if (chds.size() > 0){
        Element esstElem = (Element)chds.get(0);
        if (esstElem != null) {
          EventStreamStatus essStatus = new EventStreamStatus(esstElem);
          EventStreamService.getInstance().setEventStreamStatus(eventStreamID, componentID, essStatus);
        }
      }
      
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (IOException ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }
  
  /**
   * Does not call the service. It answers every notification with a fixed status 0 message so a
   * test client can confirm delivery.
   */
  private void processNotification(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0,"This is a test client for ESS,if you see this message, it's a success.");
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (Exception ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }
  
  /**
   * Reads the stream id under the literal attribute name "stream-id", the same name addEventStream
   * uses in its reply.
   */
  private void removeEventStream(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      String eventStreamId = essRequest.getAttibuteValue("stream-id");
      EventStreamService.getInstance().removeEventStream(eventStreamId);
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (IOException ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }

  /**
   * Builds a new EventStreamConfig from the event-stream-settings element and hands it to the
   * service for the given stream. Because every exception is caught here, config parsing errors
   * also produce a status 1 reply.
   */
  private void updateEventStream(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      String eventStreamID = essRequest.getAttibuteValue("stream-id");
      EventStreamConfig esConfig = new EventStreamConfig(essRequest.getElement("event-stream-settings"));
      EventStreamService.getInstance().updateEventStream(eventStreamID, esConfig);
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (Exception ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }

  /**
   * The service assigns the stream id, and it is echoed back as the stream-id response attribute.
   * Clients must keep it, because the update, remove and status requests look the stream up by
   * that attribute.
   */
  private void addEventStream(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      String subscriberID = essRequest.getAttibuteValue("subscriber-id");
      String topic = essRequest.getAttibuteValue("topic");
      EventStreamConfig esConfig = new EventStreamConfig(essRequest.getElement("event-stream-settings"));
      String eventStreamID = EventStreamService.getInstance().addEventStream(subscriberID, topic, esConfig);
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      httpServletResponse.setContentType("text/xml");
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      essResponse.setAttribute("stream-id", eventStreamID);
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (Exception ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }

  /**
   * Removes the publisher named by publisher-id. Any exception from the service becomes a status 1
   * reply.
   */
  private void unregisterPublisher(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      String strPublisherID = essRequest.getAttibuteValue("publisher-id");
      EventStreamService.getInstance().removePublisher(strPublisherID);
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (Exception ex) {
      onException(ex, essRequest, httpServletResponse);
    }
  }

  /**
   * The publisher is registered only after all notify URLs are collected, so the service never
   * sees a partly filled publisher.
   */
  private void registerPublisher(EssRequest essRequest, HttpServletResponse httpServletResponse) {
    try {
      String strPublisherID = essRequest.getAttibuteValue("publisher-id");
      String strPublisherNotificationURL = essRequest.getAttibuteValue("publisher-notification-url");
      String strTopic  = essRequest.getAttibuteValue("topic");
      Publisher publisher = new Publisher(strPublisherID, 
                                          strPublisherNotificationURL, 
                                          strTopic);
      // Every child of the request root is read, whatever its element name. A child without a url
      // attribute contributes null, because JDOM's getAttributeValue returns null for a missing
      // attribute.
      List notifyElements = essRequest.asDocument().getRootElement().getChildren();
      Iterator nit = notifyElements.iterator();
      while(nit.hasNext()) {
        Element aUrl = (Element)nit.next();
        String url = aUrl.getAttributeValue("url");
        publisher.addNotifyUrl(url);
      }
      EventStreamService.getInstance().addPublisher(publisher);
      httpServletResponse.setContentType("text/xml");
      httpServletResponse.setStatus(HttpServletResponse.SC_OK);
      EssResponse essResponse = new EssResponse(essRequest);
      essResponse.setStatus(0, "");
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (Exception ex) {
      onException(ex, essRequest, httpServletResponse);
    }

  }
  
  /**
   * The HTTP status stays 200, so clients must read the ESS status code to detect failure. The
   * content type is text/html even though the body has the same XML shape as a normal reply. If
   * the response was already committed, the Servlet API ignores setStatus and the content type.
   */
  private void onException(Throwable ex, EssRequest essRequest, HttpServletResponse httpServletResponse) {
    log(ex.getMessage(), ex);
    trace.error(ex.getMessage(), ex);
    httpServletResponse.setStatus(HttpServletResponse.SC_OK);
    httpServletResponse.setContentType("text/html");
    EssResponse essResponse = new EssResponse(essRequest);
    // The message may be null when the exception carries none; it is passed on as is.
    essResponse.setStatus(1, ex.getMessage());
    // If the writer fails again here, that failure is only logged, and the client gets whatever
    // was already written.
    try {
      httpServletResponse.getWriter().write(essResponse.asString());
    } catch (IOException ioex) {
      log(ioex.getMessage(), ioex);
      trace.error(ioex.getMessage(), ioex);
    }
  }
  
  /**
   * Supplies the name used in the GET liveness text.
   */
  public String getServletInfo() {
    return "EventStreamService Servlet";
  }
}
