package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetMenuDetails : This is the class which is used for getting the menu details from tables set. 
 * The menu details are populated from RSM_MENU_MASTER based on profile and will have information about all the menu to be displayed for that profile.
 */
public class GetMenuDetails implements JSONInterface {

    public GetMenuDetails() {

    }

    private Logger logger = Logger.getLogger("GetMenuDetails.class");
    /**
     * Positions of the fields inside each menu item array, 0 to 4.
     */
    public static int menuId = 0;
    public static int menuCaption = 1;
    public static int menuLink = 2;
    public static int menuSeparator = 3;
    public static int menuName = 4;

    public JSONObject getJSONObject(HashMap map) {
        return null;
    }

    public JSONArray getJSONArray(HashMap map) {
        Connection mConn = null;

        JSONArray result = null;

        try {

            String db = (String) map.get("db");
            String hqDefUser = (String) map.get("HQ_DEFA_USER");
            String compId = (String) map.get("compid");
            String profile = (String) map.get("profile");

            if (CommonUtil.isValidString(db))
                mConn = ConnectionUtil.getConnection(db);
            else
                mConn = DatabaseUtil.getConnection();

            result = new JSONArray();

            // Parent id "0" marks the top level of the menu tree.
            populateMenuList(mConn, result, "0", hqDefUser, compId, profile);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception", e); //$NON-NLS-1$
        } finally {
            try {
                if (mConn != null) {
                    mConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "exception", e); //$NON-NLS-1$
            }
        }

        // Null if the connection could not be obtained; after a later failure the items appended
        // so far are returned, since exceptions are only logged.
        return result;

    }

    /**
     * populateMenuList: this method is used for populate all the menu details from the set tables
     * from RSM_MENU_MASTER based on menu id, user id, company id and profile.
     * 
     * @param db - Connection to database
     * @param result - Array object which has list of menu details to be displayed
     * @param parentID - parent menu id
     * @param userId - user who has the menu set
     * @param compId - company id
     * @param profile - profile assigned to the user
     * @throws Exception
     */

    @SuppressWarnings("unchecked")
    public void populateMenuList(Connection db, JSONArray result,
            String parentID, String userId, String compId, String profile) throws Exception {
        ResultSet rs = null;
        StringBuilder sql = new StringBuilder(100);
        sql.append("select  *  from  rsm_menu_master  a,  rsm_exceptional_menus b  where  a.rsm_menu_id  =  b.rem_menu_id ");

        sql.append(" and  rsm_screen_enabled=1  and b.rem_menu_state=1 ");
        sql.append(" and  rem_emp_id  in");
        sql.append("(SELECT REM_EMP_ID FROM RSM_EMPLOYEE_MASTER WHERE REM_EMP_USERID=?)");
        sql.append(" and  rem_profile= ?");
        sql.append(" and  REM_COMP_ID=?");
        sql.append(" and a.retail_outlet_id=b.retail_outlet_id ");
        sql.append(" and  rsm_parent_id=?");
        // Menu type descending, then sequence ascending, fixes the display order of siblings.
        sql.append(" order by rsm_menu_type desc,rsm_sequence asc");

        // A new statement is opened for each node and stays open while its children are queried,
        // so one open cursor is held for each level of depth.
        PreparedStatement stmt_mid = db.prepareStatement(sql.toString());
        stmt_mid.setString(1, userId);
        stmt_mid.setString(2, profile);
        stmt_mid.setString(3, compId);
        stmt_mid.setString(4, parentID);
        rs = stmt_mid.executeQuery();
        JSONArray childMenu = new JSONArray();

        while (rs.next()) {
            JSONArray childMenuitems = new JSONArray();
            childMenuitems.put(menuId, rs.getString("rsm_menu_id"));
            childMenuitems.put(menuCaption, rs.getString("rsm_menu_caption"));
            childMenuitems.put(menuLink, rs.getString("rsm_menu_link"));
            childMenuitems.put(menuSeparator, rs.getString("rsm_menu_sep"));
            childMenuitems.put(menuName, rs.getString("rsm_menu_caption"));

            // Root rows (parent "0") are always appended to result; deeper rows are gathered into
            // childMenu and attached under their parent's menuName slot after the loop.
            if (!parentID.equals("0")) {
                populateMenuList(db, childMenuitems, rs.getString("rsm_menu_id"), userId, compId, profile);
                if (childMenuitems.length() > 0) {
                    childMenu.put(childMenuitems);
                }
            } else {
                {
                    populateMenuList(db, childMenuitems, rs.getString("rsm_menu_id"), userId, compId, profile);

                    result.put(childMenuitems);
                }
            }

        }

        if (!parentID.equals("0") && childMenu.length() > 0) {
            // Index menuName first holds the caption and is replaced here by the array of
            // children, so a leaf keeps its caption string at that index while a parent holds a
            // nested array instead.
            result.put(menuName, childMenu);
        }

        rs.close();
        stmt_mid.close();

    }

}
