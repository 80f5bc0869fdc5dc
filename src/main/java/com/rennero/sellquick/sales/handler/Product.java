/*
 * Overrides the save flow's update so that a product update changes only the stored image path.
 * The id and imageUrl values from the request body are bound as named parameters into a single
 * UPDATE statement. The request's own id is then returned as the resource id.
 */
package com.rennero.sellquick.sales.handler;

import com.rennero.sellquick.sales.util.SalesCommonUtil;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class Product extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("Product.class");
    private static final String IMAGE_URL = "imageUrl";
    private static final String ID = "id";
    /**
     * Named-parameter SQL: the :imageUrl and :id placeholders are filled from the params map built
     * in update.
     */
    private static final String UPDATE_IMAGE_PATH = "update med_item_hdr set mih_image_path = :"
            + IMAGE_URL + " where mih_item_code = :" + ID;

    @Override
    protected String update(final ResourceDataAccessor rda, final RequestData requestData) throws DataAccessException,
            InvalidRequestDataException {
        Map<String, Object> data = requestData.getData();
        // The returned id comes from the request, while the row the UPDATE matches is chosen by
        // the id field in the body.
        String resourceId = requestData.getId().toString();
        Map<String, Object> params = new HashMap<>();
        params.put(ID, data.get(ID));
        params.put(IMAGE_URL, data.get(IMAGE_URL));
        SalesCommonUtil.executeUpdate(getConnection(), UPDATE_IMAGE_PATH, params);
        return resourceId;
    }
}
