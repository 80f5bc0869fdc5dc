/*
 * Handles creation of a sales order from an API save request. It resolves the calling user from
 * the X-Auth-Token header, checks the location and quantities, writes the request data as a
 * salesOrder XML document and passes it to SalesOrderFactory for saving. The XML reply is
 * flattened into a map whose status decides between returning the new id and throwing a request
 * error. processRequest stores the token and mode in instance fields that create and the
 * notification step then read. After a save call, a notification message is built from stored
 * properties and sent on a separate thread.
 */
package com.rennero.ecommerce.handler;

import com.rennero.ecommerce.model.NotificationServiceAttributes;
import com.rennero.ecommerce.transaction.SalesOrderFactory;
import com.rennero.ecommerce.util.EcommerceUtil;
import com.rennero.ecommerce.util.NotificationUtils;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SalesOrder extends DefaultAPISave {
    
    private static final Logger LOGGER = Logger.getLogger("SalesOrder.class");
    private static final String SALES_ORDER = "salesOrder";
    private static final String ANGUALR_CLOSE = ">";
    private static final String ANGUALR_OPEN = "<";
    private static final String FRONT_SLASH = "/";
    private static final String STATUS = "status";
    private static final String SUCCESS = "Success";
    private static final String ID = "id";
    private static final String OBJECT = "object";
    private static final String ERROR_DESCRIPTION = "errordesc";
    private static final String SET_ARITHABORT_ON = "SET ARITHABORT ON";
    private static final String TEXT = "#text";
    private static final String LOCATION_ID = "locationId";
    private static final String ORDER_ID = "onlineReferenceNo";
    private static final String SQL_EXCEPTION = "SQL Exception";
    private static final String ORDER_ITEMS = "orderItems";
    private static final String NEW_LINE = "\n";
    private static final String TOTAL_QUANTITY = "totalQuantity";
    private static final String QUANTITY = "quantity";
    private static final String QUANTITY_WARNING = "Quantity cannot be negative or zero";
    private static final String MODE = "mode";
    private static final String NS_URL = "NS_URL";
    private static final String NS_TOKEN = "NS_TOKEN";
    private static final String NS_MSG = "SALESORDER_MSG";

    /**
     * Defaults to "new" and is overwritten only when the request carries a mode parameter; it is
     * passed unchanged to saveOrder.
     */
    private String mode = "new";
    /**
     * Raw token header value, used both to look up the user and later to fetch the skew code for
     * the notification.
     */
    private String apiKey;
    
    @Override
    public void processRequest(APIRequest apiRequest, APIResponse response) {
        apiKey = apiRequest.getHeader("X-Auth-Token");

        if (apiRequest.getParameter(MODE) != null) {
            mode = apiRequest.getParameter(MODE);
        }

        super.processRequest(apiRequest, response);
    }

    /**
     * Validates the payload, saves it and translates the XML reply. It returns the saved order's
     * id on a "Success" status; otherwise it throws with the reply's object and errordesc values
     * as the field and the message.
     */
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData) throws DataAccessException,
                    InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        String output = null;
        String userId = null;
        int location = 0;
        StringBuilder xml = new StringBuilder("");
        // This one connection serves the user, location and notification property lookups below.
        Connection connection = getConnection();
        try {
	    userId = EcommerceUtil.getEcommerceUser(apiKey, connection);
	    LOGGER.log(Level.INFO, "User::" + userId);
	    if (userId == null) {
		throw new InvalidRequestDataException(APIErrorCodes.Errors.UNABLE_TO_PROCESS_REQUEST, "API_KEY", "Invalid API Key");
	    }
	    location = EcommerceUtil.getUserLocation(userId, connection);
	    // A missing locationId is filled with the user's location. A supplied one must parse as an
	    // integer equal to it, so for user location 5 the value "5" is accepted and "7" is
	    // rejected.
	    if (data.get(LOCATION_ID) == null) {
		data.put(LOCATION_ID, location);
	    } else if (!(Integer.parseInt(data.get(LOCATION_ID).toString()) == location)) {
		throw new InvalidRequestDataException(APIErrorCodes.Errors.UNABLE_TO_PROCESS_REQUEST, LOCATION_ID, "Invalid LocationId");
	    }
	    Object orderItems = data.get(ORDER_ITEMS);

	    if (orderItems == null) {
		throw new InvalidRequestDataException(APIErrorCodes.Errors.UNABLE_TO_PROCESS_REQUEST, ORDER_ITEMS, "Sales-Order Detail missing");
	    } else {
		// Each item's quantity is parsed as a double and must be above zero, so "0.5" passes while
		// "0" and "-1" fail. The first failing item rejects the whole order.
		for (Map<String, Object> orderItem : (List<Map<String, Object>>) orderItems) {
		    if (Double.parseDouble(orderItem.get(QUANTITY).toString()) <= 0) {
			throw new InvalidRequestDataException(APIErrorCodes.Errors.UNABLE_TO_PROCESS_REQUEST, QUANTITY, QUANTITY_WARNING);
		    }
		}
		
	    }
	    // totalQuantity is checked on its own and is not compared with the sum of the item
	    // quantities.
	    if (Double.parseDouble(data.get(TOTAL_QUANTITY).toString()) <= 0) {
		throw new InvalidRequestDataException(APIErrorCodes.Errors.UNABLE_TO_PROCESS_REQUEST, TOTAL_QUANTITY, QUANTITY_WARNING);
	    }
	    xml.append(ANGUALR_OPEN).append(SALES_ORDER).append(ANGUALR_CLOSE).append(NEW_LINE);
	    mapToXml(requestData, xml);                                                                                                                                   
	    xml.append(ANGUALR_OPEN).append(FRONT_SLASH).append(SALES_ORDER).append(ANGUALR_CLOSE);

	    LOGGER.log(Level.INFO, "XML request data:::" + xml.toString());
	    // The mode field goes through as it is, so a request without a mode parameter uses
	    // whatever value this instance currently holds.
	    output = SalesOrderFactory.getObject().saveOrder(xml.toString(), userId, mode);

	    // Runs before the reply is inspected, so it is reached whenever saveOrder returns without
	    // throwing, whatever status the reply carries.
	    invokeNotificationService(connection, data);
	} catch (SQLException se) {

	    LOGGER.log(Level.SEVERE, "SQL Exception", se);
	    throw new DataAccessException(SQL_EXCEPTION, se);
	} catch (InvalidRequestDataException irde) {
	    throw irde;
	} catch (Exception e) {
	    LOGGER.log(Level.SEVERE, "Exception occured", e);
	}

	LOGGER.log(Level.INFO, "XML response:::" + output);

	Map<String, Object> response;
	try {
	    response = constructMap(output);
	} catch (Exception e) {
	    LOGGER.log(Level.SEVERE, "Problem while converting xml to map", e);
	    throw new DataAccessException("Exception", e);
	}

	LOGGER.log(Level.INFO, response.toString());

	// The comparison with "Success" is exact and case-sensitive; any other status value takes the
	// error branch.
	if (response.get(STATUS).toString().equals(SUCCESS))
	    return response.get(ID).toString();
	else {
	    throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA, response.get(OBJECT).toString(), response.get(ERROR_DESCRIPTION)
			    .toString());
	}
    }
    
    /**
     * Gathers the URL, message template and token from stored properties, plus the customer id and
     * skew code, then hands them to a new thread so that sending does not delay the save response.
     * SQL failures while gathering are logged and do not change the order result.
     */
    private void invokeNotificationService(Connection connection, Map<String, Object> data) {
	try {
	    final NotificationServiceAttributes serviceAttributes = new NotificationServiceAttributes();
	    serviceAttributes.setNsUrl(EcommerceUtil.getPropValue(NS_URL, connection));
	    serviceAttributes.setNsMsg(EcommerceUtil.getPropValue(NS_MSG, connection));
	    serviceAttributes.setNsToken(EcommerceUtil.getPropValue(NS_TOKEN, connection));
	    serviceAttributes.setCustomerId(EcommerceUtil.getCustomerId(connection));
	    serviceAttributes.setSkewCode(EcommerceUtil.getSkewCodeQuery(apiKey, connection));
	    LOGGER.log(Level.INFO,"SKEW CODE"+serviceAttributes.getSkewCode());
	    // Without a skew code the type cannot be derived, so no thread is started.
	    if (serviceAttributes.getSkewCode() == null) {
		LOGGER.log(Level.SEVERE, "FAILED TO INVOKE THE NOTIFICATION SERVICE DUE TO SKEW CODE IS NOT AVAILABLE");
		return;
	    }
	    serviceAttributes.setType(EcommerceUtil.getType(serviceAttributes.getSkewCode()));
	    // onlineReferenceNo is read here on the calling thread and captured as a final local for
	    // the anonymous thread.
	    final String orderId = data.get(ORDER_ID).toString();
	    Thread notificationThread = new Thread() {
		public void run() {
		    triggerNotificationService(serviceAttributes, orderId);
		}
	    };
	    notificationThread.start();
	} catch (SQLException e) {
	    LOGGER.log(Level.SEVERE, "FAILED TO INVOKE THE NOTIFICATION SERVICE DUE TO SQL EXCEPTION", e);

	}

    }
    
    /**
     * Fills the placeholders {ORDER_ID}, {ORDER_DATE} and {ORDER_TYPE} in the template and sends
     * the result. The date is the time this method runs, formatted as year/month/day
     * hours:minutes:seconds.
     */
    private void triggerNotificationService(NotificationServiceAttributes serviceAttributes, String orderId) {

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	java.util.Date date = new java.util.Date();
	String message = serviceAttributes.getNsMsg();
	if (message != null) {
	    message = message.replace("{ORDER_ID}", orderId);
	    message = message.replace("{ORDER_DATE}", dateFormat.format(date));
	    message = message.replace("{ORDER_TYPE}", serviceAttributes.getType());
	    // The filled message replaces the template on the attributes object, which is what
	    // NotificationUtils.send receives.
	    serviceAttributes.setNsMsg(message);
	    NotificationUtils.send(serviceAttributes);
	} else {
	    LOGGER.log(Level.SEVERE, "FAILED TO INVOKE THE NOTIFICATION SERVICE DUE TO NOTIFICATION MSG IS EMPTY");
	}
    }

    /**
     * Writes the root segment's attributes flat under the salesOrder element opened by the caller,
     * then wraps each item's attributes in its own orderItems element.
     */
    private void mapToXml(final RequestData requestData, StringBuilder xml) {
        Map<String, Object> data = requestData.getData();
        Segment rootSegment = requestData.getResource().getRootSegment();
        Segment segment = requestData.getResource().getSegment(ORDER_ITEMS);

        toXML(data, rootSegment, xml);
        
        List<Map<String, Object>> orderItems = (List<Map<String, Object>>) data.get(ORDER_ITEMS);

        for (Map<String, Object> orderItem : orderItems) {
            xml.append(ANGUALR_OPEN).append(ORDER_ITEMS).append(ANGUALR_CLOSE);
            toXML(orderItem, segment, xml);
            xml.append(ANGUALR_OPEN).append(FRONT_SLASH).append(ORDER_ITEMS).append(ANGUALR_CLOSE).append(NEW_LINE);
        }
    }

    /**
     * Emits one element per attribute defined on the segment, in the segment's order; request keys
     * that are not attributes are left out.
     */
    private void toXML(final Map<String, Object> data, final Segment segment, StringBuilder xml) {
        List<Attribute> attributes = segment.getAttributes();
        String key = null;
        String value = null;
        
        for (Attribute attribute : attributes) {
            key = attribute.getName();
            // A null or absent value becomes an empty element, such as <remarks/>, so the
            // attribute still appears in the XML.
            if (data.get(key) == null) {
                xml.append(ANGUALR_OPEN).append(key).append(FRONT_SLASH).append(ANGUALR_CLOSE).append(NEW_LINE);
                continue;
            }

            // For a value of O'Brien & Co, the text written is O Brien &amp; Co.
            value = data.get(key).toString();
            // single quotes are replaced with spaces before escaping
            xml.append(ANGUALR_OPEN).append(key).append(ANGUALR_CLOSE).append(StringEscapeUtils.escapeXml(value.replaceAll("\\'", " ")));
            xml.append(ANGUALR_OPEN).append(FRONT_SLASH).append(key).append(ANGUALR_CLOSE).append(NEW_LINE);
        }
    }

    /**
     * Parses the saveOrder reply and maps each child element of its root to its text content, in
     * document order. For example, <r><status>Success</status><id>42</id></r> gives
     * {status=Success, id=42}.
     */
    private Map<String, Object> constructMap(String output) throws IOException, SAXException, ParserConfigurationException {
	Map<String, Object> response = new LinkedHashMap<String, Object>();

	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	factory.setExpandEntityReferences(false);
	DocumentBuilder newDocumentBuilder = factory.newDocumentBuilder();
	Document parse = newDocumentBuilder.parse(new java.io.ByteArrayInputStream(output.getBytes()));

	NodeList nodeList = null;
	// The first child of the document is taken as the root element; whitespace text nodes between
	// its children are skipped below by their #text name.
	nodeList = parse.getFirstChild().getChildNodes();
	for (int i = 0; i < nodeList.getLength(); ++i) {
	    Node node = nodeList.item(i);
	    if (!TEXT.equals(node.getNodeName()))
		response.put(node.getNodeName(), node.getTextContent());
	}

	return response;
    }

}
