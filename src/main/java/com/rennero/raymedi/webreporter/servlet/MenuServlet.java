/*
 * Serves the left-hand menu as one JSON object. The object is built from the session's user or
 * role, the configured base product and the session's company code. writeMenuJson handles both GET
 * and POST, and it takes the items from getNewMenu and the company choices from getCompanyList.
 * getNewMenu reads flat menu rows and groups them by parent id. It links them into a NewMenu tree
 * with buildMenuTree from root 0, converts that tree with getJSONArray and getJSON, and then
 * appends the screen menus from the master table. Failures are logged, not sent back as an error
 * status.
 */
package com.rennero.raymedi.webreporter.servlet;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.util.NewMenu;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists menu list into the left tree nicely.
 */
public class MenuServlet extends HttpServlet {
    private static final Logger logger = Logger.getLogger("MenuServlet.class");

    @Override
    public String getServletInfo() {
        return "Short description";
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        writeMenuJson(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        writeMenuJson(request, response);
    }

    /**
     * To write the menu onto user.Here we make JSON Object
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private static void writeMenuJson(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // out is declared outside the try so the finally block can close it even when building the
        // JSON fails.
        PrintWriter out = null;
        try {
            response.setContentType("application/json");
            out = response.getWriter();
            // The response holds name, items (user menus followed by screen menus), companies
            // (empty unless the base product is DE), baseProduct and currentCompany taken from the
            // session attribute companyTRcode.
            JSONObject menu = new JSONObject();
            menu.put("name", "Menu");
            menu.put("items", getNewMenu(request));
            menu.put("companies", getCompanyList(request));
            menu.put("baseProduct", InitWebReporterServlet.base_product);
            menu.put("currentCompany", (String) request.getSession().getAttribute("companyTRcode"));
            out.write(menu.toString());
        } catch (Exception e) {
            // Failures are only logged at INFO, so a failure before the write leaves the client an
            // empty body with the JSON content type and no error status.
            logger.log(Level.INFO, "Exception while processing : ", e);
        } finally {
            try {

                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, " Exception while closing the used resources :: ", e);
            }
        }

    }

    /**
     * To get the menu from respective tables WR_USER_MENUS, WR_ROLE_MENUS
     * and wr_menu_master
     * 
     * @param request the HttpServletRequest object
     * @return the {@code JSONArray} object
     */
    public static JSONArray getNewMenu(HttpServletRequest request) {
        HttpSession sess = request.getSession();
        JSONArray ja = null;
        String base_productTemp = InitWebReporterServlet.base_product;
        String userId = (String) sess.getAttribute("USER_ID");
        String userTypeId = (String) sess.getAttribute("USER_TYPE");
        String roleId = (String) sess.getAttribute("ROLE_ID");

        // The map is keyed by parent id. Its insertion order and the per-parent ArrayList keep the
        // ReportSequence order of the query, so siblings appear in that order in the tree.
        Map<Integer, List<NewMenu>> menuMap = new LinkedHashMap<Integer, List<NewMenu>>();
        ResultSet rs = null;

        long startTime = System.currentTimeMillis();
        try {
            // tempdb_U stays empty unless the base product is DE, in which case every table name
            // in this method gets the database prefix set below.
            String tempdb_U = "";
            String userMenuTable = "WR_USER_MENUS";
            String tempuserId = userId;

            String deCompanyFilter = "", De_cmp_id;
            logger.log(Level.INFO, "Get this :-   " + request.getSession().getAttribute("companyTRcode"));
            if ("DE".equalsIgnoreCase(base_productTemp)) {
                tempdb_U = "raymedi..";
                // The filter keeps the characters of companyTRcode between the first one and the
                // last nine; a 12-character code gives substring(1, 3), the characters at indexes
                // 1 and 2. A code shorter than 10 characters, or a missing attribute, throws here,
                // and the catch below returns a null menu.
                De_cmp_id = ((String) request.getSession().getAttribute("companyTRcode")).substring(1,
                        ((String) request.getSession().getAttribute("companyTRcode")).length() - 9);
                deCompanyFilter = "  AND rem_comp_id=" + De_cmp_id;
                logger.log(Level.INFO, "Got this :- " + deCompanyFilter);

            }

            // Role users read the role menu table keyed by ROLE_ID. Any other USER_TYPE reads the
            // per-user table with its own USER_ID.
            if ("ROLE".equalsIgnoreCase(userTypeId)) {
                userMenuTable = "WR_ROLE_MENUS";
                tempuserId = roleId;
            }

            String sql = "Select menu_id,menu_name,parent_id,reportid from " + tempdb_U + userMenuTable + " where userid=" + tempuserId + deCompanyFilter
                    + " order by ReportSequence";

            logger.log(Level.INFO, "menu query = " + sql);
            rs = DatabaseUtil.getResultSet(sql);
            long endTime = System.currentTimeMillis();
            // This figure covers only the first query; the figure logged at the end of the method
            // measures from the same startTime across the whole method.
            logger.log(Level.INFO, "menu query execution completed (in milliseconds) : " + (endTime - startTime));
            while (rs.next()) {
                String menuId = rs.getString("menu_id");
                String menuName = rs.getString("menu_name");
                // parent_id and menu_id must be numeric; a null or non-numeric value throws
                // NumberFormatException, which aborts the whole menu through the catch below.
                int parentId = Integer.parseInt(rs.getString("parent_id"));
                String reportId = rs.getString("reportid");
                // Carriage returns are removed and line feeds become spaces, so "A\r\nB" becomes
                // "A B".
                String menuName1 = menuName.replaceAll("\r", "");
                String menuName2 = menuName1.replaceAll("\n", " ");

                // The first child seen for a parent creates its list, and putting it back on later
                // rows only stores the same list object again.
                List<NewMenu> subMenuList = menuMap.get(parentId);

                if (subMenuList == null) {
                    subMenuList = new ArrayList<NewMenu>();
                }

                // add sub menu to its parent
                NewMenu menu = new NewMenu();
                menu.setMenuId(Integer.parseInt(menuId));
                menu.setMenuName(menuName2);
                menu.setMenuLink(reportId);
                menu.setParentId(parentId);
                subMenuList.add(menu);
                menuMap.put(parentId, subMenuList);
            }
            // Converts the tree from root 0; if no row has parent 0, buildMenuTree returns null,
            // getJSONArray logs the resulting exception and returns an empty array, so ja is
            // non-null from here on.
            ja = getJSONArray(buildMenuTree(0, menuMap));
            rs.close();
            rs = null;

            // Every enabled top-level entry of the master table becomes one more item appended
            // after the user menus.
            String sql1 = "Select WMM_MENU_NAME,WMM_MENU_ID from " + tempdb_U + "wr_menu_master where WMM_SCREEN_ENABLED =1 and WMM_PARENT_ID = 0";

            logger.log(Level.INFO, "menu query = " + sql1);
            rs = DatabaseUtil.getResultSet(sql1);

            while (rs.next()) {
                // One query per top-level entry fetches its enabled children, and each child
                // carries url and name, whereas user menu leaves carry reportId.
                String sql2 = "Select WMM_MENU_NAME,WMM_MENU_URL from " + tempdb_U + "wr_menu_master where WMM_PARENT_ID = "
                        + rs.getInt("WMM_MENU_ID") + " and WMM_SCREEN_ENABLED =1";
                ResultSet tempRs = DatabaseUtil.getResultSet(sql2);
                JSONObject subMenuList = new JSONObject();
                JSONArray subArray = new JSONArray();
                while (tempRs.next()) {
                    JSONObject menu = new JSONObject();
                    menu.put("url", tempRs.getString("WMM_MENU_URL"));
                    menu.put("name", tempRs.getString("WMM_MENU_NAME"));
                    subArray.put(menu);
                }
                subMenuList.put("items", subArray);
                subMenuList.put("name", rs.getString("WMM_MENU_NAME"));
                ja.put(subMenuList);
                tempRs.close();
            }

        } catch (Exception e) {
            // The method then returns null if the failure came before the tree was converted;
            // otherwise it returns the user menus plus whatever screen menus were appended so far.
            logger.log(Level.INFO, "Exception while processing : ", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception while processing : ", e);
                }
            }
        }
        long endTime = System.currentTimeMillis();
        logger.log(Level.INFO, "---- Menu generation Time took (in milliseconds) : " + (endTime - startTime));
        return ja;
    }

    /**
     * builds the menu list from the map taking parent_id into consideration.
     * 
     * @param pid : the parent id & key of the map
     * @param menuMap : the map in which parent_id as key AND child(list) as value
     * @return the {@code List} object, or null if the parent has no children
     * @throws Exception ...
     */
    private static List<NewMenu> buildMenuTree(int pid, Map<Integer, List<NewMenu>> menuMap) throws Exception {

        // newMenuList stays null until a first child is found, so a leaf's child menu is null
        // rather than an empty list; getJSON relies on this to emit reportId instead of items.
        List<NewMenu> newMenuList = null;
        try {
            List<NewMenu> subMenuList = menuMap.get(pid);
            if (subMenuList != null) {
                int count = 0;
                for (NewMenu newMenu : subMenuList) {
                    if (count == 0) {
                        newMenuList = new ArrayList<NewMenu>();
                    }
                    // Example: rows 1 (parent 0), 2 (parent 1) and 3 (parent 0) give the map
                    // {0:[1,3], 1:[2]}, and buildMenuTree(0) returns [1 with children [2], 3 with
                    // null children].
                    newMenu.setChildMenu(buildMenuTree(newMenu.getMenuId(), menuMap));
                    newMenuList.add(newMenu);
                    count++;
                }
            }
        } catch (Exception e) {
            // Failures are rethrown unchanged, so they reach getNewMenu's handler.
            throw e;
        }
        return newMenuList;
    }

    /**
     * Company choices are only filled when the base product is DE; otherwise the array stays
     * empty, and a failure returns the rows added before it.
     */
    public static JSONArray getCompanyList(HttpServletRequest request) {
        ResultSet rs = null;
        JSONArray companyList = new JSONArray();
        try {
            if ("DE".equalsIgnoreCase(InitWebReporterServlet.base_product)) {

                String default_cmp = (String) request.getSession().getAttribute("companyTRcode");
                String sql = "Select Cmp_FinYear,CmpName_Finyear from RAYMEDI..WR_COMPANYMAST where activation = 1 ORDER BY Cmp_FinYear";
                rs = DatabaseUtil.getResultSet(sql);
                while (rs.next()) {
                    JSONObject company = new JSONObject();
                    // The code is sent lowercased, but isCurrent comes from a case-insensitive
                    // match against the session code, so a mixed-case session code still marks its
                    // row.
                    company.put("companyTRcode", rs.getString("Cmp_FinYear").toLowerCase());
                    company.put("companyName", rs.getString("CmpName_Finyear"));
                    if (rs.getString("Cmp_FinYear").equalsIgnoreCase(default_cmp)) {
                        // isCurrent is the string "true", not a boolean, and other rows leave it
                        // out.
                        company.put("isCurrent", "true");
                    }
                    companyList.put(company);
                }
                // Nulling rs after closing it keeps the finally block from closing it a second
                // time.
                DatabaseUtil.closeResultSet(rs);
                rs = null;

            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing : ", e);
        } finally {
            if (rs != null) {
                DatabaseUtil.closeResultSet(rs);
            }
        }
        return companyList;

    }

    /**
     * To change the list into JSON Array.
     * 
     * @param list
     * @return
     */
    public static JSONArray getJSONArray(List<?> list) {
        // Each element is put at its own index, so the output keeps the list's length and order.
        // Nested ArrayLists recurse, a NewMenu goes through getJSON, null becomes JSON null and
        // anything else becomes its toString.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj == null) {
                    jsonArray.put(i, JSONObject.NULL);
                } else if (obj instanceof ArrayList<?>) {
                    jsonArray.put(i, getJSONArray((ArrayList<?>) obj));
                } else if (obj instanceof NewMenu) {
                    jsonArray.put(i, getJSON((NewMenu) obj));
                } else {
                    jsonArray.put(i, obj.toString());
                }
            }
        } catch (Exception e) {
            // A null list or a failing element is logged, and the array built so far is returned.
            logger.log(Level.SEVERE, "Exception while processing : ", e);
        }
        return jsonArray;
    }

    /**
     * To change the NewMenu object into JSON Object. The menu name is put under
     * "name"; child menus go under "items", otherwise the menu link under "reportId".
     * 
     * @param menuObj
     * @return
     */
    public static JSONObject getJSON(NewMenu menuObj) {
        JSONObject menu = new JSONObject();
        try {
            // A non-null but empty child list would still take this branch and give an empty items
            // array, though buildMenuTree never produces one.
            if (menuObj.getChildMenu() != null) {
                menu.put("name", menuObj.getMenuName());
                menu.put("items", getJSONArray(menuObj.getChildMenu()));
            } else {
                menu.put("name", menuObj.getMenuName());
                menu.put("reportId", menuObj.getMenuLink());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while processing : ", e);
        }
        return menu;
    }
}
