/*
 * Writes audit-trail rows for a saved screen by comparing the database values held before the save
 * with the values the user entered. saveAudDetail drives the flow: getOldData binds the spec's
 * parameters to a prepared query and reads the old rows, getEditedData builds matching rows from
 * grids, config results and constants, setFieldDesc maps field names to display labels, and
 * saveData inserts one audit row per difference. Both row lists are keyed by the same label list,
 * the spec's AUD_FIELD value, whose first entry is skipped when building rows. The first entry of
 * auditDetails picks master-style auditing into med_aud_all_masters or transaction-style auditing
 * into med_aud_dtl.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.api.TranAuditSaveInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransAudUtil implements TranAuditSaveInterface{
	private static Logger logger =  Logger.getLogger("TransAudUtil.class");
	/**
	 * Returns true once saveData finishes and false on any exception, which is logged at INFO and
	 * not rethrown, so callers see only the flag; rows inserted before a failure are not removed
	 * here.
	 */
	@Override
	public boolean saveAudDetail(int transType, final Connection connection,
                                 String auditType, HashMap transSpecMap,final String masterGrid,
                                 HashMap transInitDataLists, HashMap configMap, HashMap gridColumnIndex, String entryMode, String auditDetails, String fieldDisplayNames) {
	 
		try{
					       
		ArrayList gridTransSupport = (ArrayList)transInitDataLists.get("gridTransSupport");
		ArrayList gridPartyInfo = (ArrayList)transInitDataLists.get("gridPartyInfo");
			
		// The old rows are read before the edited rows are built, and gridTransSupport is passed
		// in as the grid that masterGrid tokens read their values from.
		ArrayList oldDataArray = getOldData(transType,connection,auditType,transSpecMap,masterGrid,gridTransSupport,transInitDataLists,configMap,gridColumnIndex,(String)transSpecMap.get("AUD_FIELD"));
			
    	ArrayList screenDataArray = getEditedData(transType,connection,transSpecMap,masterGrid,transInitDataLists,configMap,gridColumnIndex,auditDetails,(String)transSpecMap.get("AUD_FIELD"));
    	
    	HashMap fieldDescMap = setFieldDesc((String)transSpecMap.get("AUD_FIELD"),fieldDisplayNames);
    	
		// entryMode becomes saveData's auditType (ADD, CANCEL or anything else), and auditDetails
		// supplies both the source tokens and, in its first entry, the MASTER or TRANSACTION
		// choice.
		saveData(connection,oldDataArray,screenDataArray,entryMode,gridTransSupport,gridPartyInfo,configMap,gridColumnIndex,(String)transSpecMap.get("AUD_PRIM_FIELD") ,auditDetails, fieldDescMap);
		return true;
		
		}catch(Exception e){
			logger.log(Level.INFO, "Exception",e);
			return false;
		}
	}
	
	
	/**
	 * Builds one DataHashMap per row of the grid named by the spec's LT_NAME. Each entry from
	 * index 1 of auditDetails is a GROUP.NAME token whose value is stored under the entry at the
	 * same index of auditLabels, so both lists must line up position by position and auditLabels
	 * must be at least as long.
	 */
	public ArrayList getEditedData(int transType, final Connection connection, HashMap fetchSpecMap,final String masterGrid,HashMap transInitDataLists, HashMap configMap,HashMap gridColumnIndex, String auditDetails,String auditLabels) throws Exception{
		
		ArrayList editedRecords = new ArrayList();
		
		String[] fieldName=auditLabels.split(",");
		
		String sTableName = (String)fetchSpecMap.get("LT_NAME");
		String cond = (String) fetchSpecMap.get("PARAM");
        String query = (String) fetchSpecMap.get("QRYSTMT");
        String npars = (String) fetchSpecMap.get("WCOND_VALUE");

        String params = "";

        if (query != null) {
            params = cond + "," + npars;
        }

        try {

            String[] dataNames = auditDetails.split(",");
            
		    // count stays 1 when transInitDataLists has no list under LT_NAME, so a single row is
		    // still built.
		    int count = 1;
		  int dataNamesCount = dataNames.length;
		    
		    ArrayList gridRecord = (ArrayList) transInitDataLists.get(sTableName);
              
	        if (gridRecord != null) {
	            
	            count = gridRecord.size();
	        }

	        for (int k = 0; k < count; k++) 
	        {
	        	 DataHashMap rowValues = new DataHashMap();
	            ArrayList editedRow = null;

	            if (gridRecord != null) {
	                editedRow = (ArrayList) gridRecord.get(k);
	            }
	            for (int j = 1; j < dataNamesCount; j++)  {
		            
	            	String curValue = "";
		            	
	                // Example: "CONST.Y" stores the literal Y, "RESULT.TRANKEY" looks up the whole
	                // token in configMap, a token whose group equals masterGrid reads the current
	                // row's column given by gridColumnIndex for the whole token, and any other
	                // group reads that column from the list stored in transInitDataLists under the
	                // group name, leaving "" when no such list exists. A token without a dot
	                // throws an index exception here.
	                String groupName = dataNames[j].split("\\.")[0];
	                String dataName = dataNames[j].split("\\.")[1];
	                if (groupName.equals("RESULT")) {
	                    curValue =(String)configMap.get(dataNames[j]);
	                } else if(groupName.equals("CONST")){
	                	curValue=dataName;
	                }else 	if(groupName.equals(masterGrid)){
	                	 curValue =(String) editedRow.get((Integer) gridColumnIndex.get(dataNames[j]));
	                } else {
	                	 ArrayList gridRecord_i = null;
						gridRecord_i = (ArrayList) transInitDataLists.get(groupName);

	                    if (gridRecord_i != null) {
	                    	curValue =(String) gridRecord_i.get((Integer) gridColumnIndex.get(dataNames[j]));
	                    }
	                }

	                logger.log(Level.INFO, " dataName: " + fieldName[j] + " : " + dataNames[j] + " : " + curValue);
	                rowValues.put(fieldName[j],curValue);  
	               
	                if (curValue == null || curValue.equals("")) {
	                    curValue = null;
	                }

	            }
	            editedRecords.add(rowValues);
	        }

        } catch (Exception e) {
            throw e;
        }
        logger.log(Level.INFO," getEditedData======>>: "+editedRecords);


		return editedRecords;
	}
	
	 /**
	  * Resolves each comma-separated token of the spec's PARAM with the same GROUP.NAME rules as
	  * getEditedData and binds it, in order, as a string parameter of the prepared statement
	  * stored under STMT. The statement is then run, and each result row becomes a DataHashMap
	  * holding, for every label of auditLabels after the first, the column of that same name.
	  */
	 public ArrayList<String> getOldData(int transType, final Connection connection,
	           String auditType, HashMap transSpecMap, String masterGrid,ArrayList gridRecord, HashMap transInitDataLists,
	            HashMap configMap, HashMap gridColumnIndex,
	            String auditLabels) throws Exception {

		ArrayList oldDataArray = new ArrayList();
	    String[] fieldName=auditLabels.split(",");
	    String cond = (String) transSpecMap.get("PARAM");
	    PreparedStatement preparedStatement = null;
	    ResultSet rs = null;
	    preparedStatement = (PreparedStatement) transSpecMap.get("STMT");

	    int index = 0;
	    int paramLen = cond.split(",").length;
	    String[] params = cond.split(",");

	    // For a PARAM of "RESULT.TRANKEY,CONST.A", parameter 1 gets configMap's value for
	    // RESULT.TRANKEY and parameter 2 gets "A".
	    for (int i = 0; i < params.length; i++) {

	        String curValue = "";
	        String groupName = params[i].split("\\.")[0];
	        String dataName = params[i].split("\\.")[1];
	        
            if (groupName.equals("RESULT")) {
                curValue =(String)configMap.get(params[i]);
            }else if(groupName.equals("CONST")){
                	curValue=dataName;
             }else if (groupName.equals(masterGrid)) {
	            // masterGrid tokens read from gridRecord, the grid passed in by the caller, rather
	            // than from transInitDataLists.
	            curValue = (String) gridRecord.get((Integer) gridColumnIndex
	                    .get(params[i]));
	        } else {
	            ArrayList gridRecord_i = null;
                gridRecord_i = (ArrayList) transInitDataLists.get(groupName);
	            if (gridRecord_i != null) {
	            	curValue = (String) gridRecord_i.get((Integer) gridColumnIndex
	                        .get(params[i]));
	            }
	        }

	        logger.log(Level.INFO," dataName: " + params[i] + " " + curValue);

	         // Only an empty string is turned into null here; a null from a lookup is already
	         // bound as SQL null.
	         if (curValue != null && curValue.equals("")) {
	            curValue = null;
	        }

	        if (paramLen > i) {
	            preparedStatement.setString(index +1, curValue);
	            index++;
	        } else {
	            String[] ivalues = curValue.split(null);
	            int param_len = ivalues.length;
	            for (int k = 0; k < param_len; k++) {
	                preparedStatement.setString(index +1, ivalues[k]);
	                index++;
	            }
	        }

	    }

	    try {
	        // The statement comes from the spec map and is not closed here; only the result set is
	        // closed.
	        rs = preparedStatement.executeQuery();
	               
	        while (rs.next()) {
	            DataHashMap rowValues = new DataHashMap();
	            // Columns are read by label, so each label after the first must name a column of
	            // the query's result.
	            for (int j = 1; j < fieldName.length; j++) {
	                rowValues.put(fieldName[j],rs.getString(fieldName[j]));
	            }
	            oldDataArray.add(rowValues);
	        }
	        
	       rs.close();

	    } catch (Exception e) {
	        throw e;
	    }
	    logger.log(Level.INFO," oldDataArray: "+oldDataArray);
	    return oldDataArray;

	   }

	/**
	 * Writes audit rows for the differences between oldDataArray and screenDataArray. The first
	 * entry of auditFieldNames picks the mode: MASTER writes to med_aud_all_masters and
	 * TRANSACTION to med_aud_dtl, and any other value writes nothing. The transaction key and
	 * audit sequence number come from configMap and are joined into the insert text, while
	 * per-field values are bound. fieldDisplayValues maps field names to the labels stored in the
	 * display and remark columns.
	 */
	public void saveData(final Connection connection, ArrayList oldDataArray, ArrayList screenDataArray,String auditType, ArrayList gridTransSupport, ArrayList gridPartyInfo, HashMap configMap,HashMap gridColumnIndex, String primeData, String auditFieldNames, HashMap fieldDisplayValues) throws Exception
    {
   
		String[] auditFieldNameslist=auditFieldNames.split(",");
	    
	    String auditfiedld=auditFieldNameslist[0];
   
     String auditId = (String)configMap.get("RESULT.AUDSEQNO");
 	 String transId =(String) configMap.get("RESULT.TRANKEY");
     
     if(auditfiedld.equals("MASTER")){
    	 
    	 // Bound in order: attribute name, old value, new value, remark, display label.
    	 String sSql = "insert into med_aud_all_masters (MAAM_AUD_CODE,MAAM_AUD_ATTRIBUTE,MAAM_AUD_OLD_VALUE,MAAM_AUD_NEW_VALUE,MAAM_AUD_REMARK,MAAM_AUD_MST_ID,MAAM_AUD_DISPLAY) ";
         sSql += " values(" + transId + ",?,?,?,?," + auditId + ",?)";
         sSql = ConnectionUtil.queryOptimisation(sSql);
         
    	 // In ADD mode there are no old rows: each screen field that passes CommonUtil.isNotNull
    	 // gets a row with an empty old value and a remark such as "Rate Added" when its label is
    	 // Rate.
    	 if ("ADD".equalsIgnoreCase(auditType)) {
    	
        	 int insertRowCount= screenDataArray.size();
        	 
        	 for(int i=0;i<insertRowCount;i++){
        		 
        		 HashMap insertRow =(HashMap) screenDataArray.get(i);
        		 Iterator keyValuePairs = insertRow.keySet().iterator();
        		 
        		 for (int j = 0; keyValuePairs.hasNext(); j++)
     	           {
     	          
     	               String key = (String) keyValuePairs.next();
        		 
        		 if (CommonUtil.isNotNull((String)insertRow.get(key)) ) {
        			 
                     // A new statement is prepared and closed for each inserted row.
                     PreparedStatement pStat = connection.prepareStatement(sSql);
                     pStat.setString(1, key);
                     pStat.setString(2, "");
                     pStat.setString(3, (String)insertRow.get(key));
                     pStat.setString(4, (String)fieldDisplayValues.get(key) + " Added");
                     pStat.setString(5, (String)fieldDisplayValues.get(key));
                     pStat.execute();
                     pStat.close();

                 }
        		 
        	 }
        	 
        	 }
         }else{
    	
        HashMap oldData = null;
  	    HashMap screenData = null;
  	    
        // Rows are paired by position, with old row i compared to screen row i, so the screen list
        // must hold at least as many rows as the old list; extra screen rows are not audited in
        // this mode.
        int oldDataRowCount=oldDataArray.size();
        
		for (int i=0;i<oldDataRowCount;i++){
			oldData = (HashMap)oldDataArray.get(i);
			screenData =(HashMap)screenDataArray.get(i);
			 
            Iterator keyValuePairs = oldData.keySet().iterator();
	           
			 for (int j = 0; keyValuePairs.hasNext(); j++)
	           {
	          
	               String key = (String) keyValuePairs.next();
	               boolean bothNumeric = CommonUtil.isNumeric(screenData.get(key)) && CommonUtil.isNumeric(oldData.get(key));
	               boolean valuesAreEqual = false;
	               if(oldData.get(key) != null && screenData.get(key) != null ) {
	            	   if(bothNumeric){
	            		   if(CommonUtil.toDouble(oldData.get(key).toString())==CommonUtil.toDouble(screenData.get(key).toString())){
	            			   valuesAreEqual = true;
	            		   }
	            	   } else if(screenData.get(key).equals(oldData.get(key))){
	            		   valuesAreEqual = true;
	            	   }
	               } else {
	            	   if(!CommonUtil.isValidString((String)oldData.get(key)) && !CommonUtil.isValidString((String)screenData.get(key))){
	            		   valuesAreEqual = true;
	            	   } 
	               }

	               if (valuesAreEqual == false) {
	           		logger.log(Level.INFO," Values Modified");
	               // Each changed field gives one row with its old and new values and a remark of
	               // its label plus " Updated".
	               PreparedStatement pStat = connection.prepareStatement(sSql);
	               pStat.setString(1, key);
	               pStat.setString(2, (String)oldData.get(key));
	               pStat.setString(3, (String)screenData.get(key));
	               pStat.setString(4,(String) fieldDisplayValues.get(key) + " Updated");
	               pStat.setString(5, (String)fieldDisplayValues.get(key));
	               pStat.execute();
	               pStat.close();

			    }
           }
	     }
       
       }
				
	} else if(auditfiedld.equals("TRANSACTION")){
	        
	        // The customer code comes from the party grid's cust_Code column and the outlet id
	        // from the transaction grid's Inv_Outletid column; without those grids the customer is
	        // null and the outlet id stays 1, and a non-numeric outlet string throws
	        // NumberFormatException.
	        String  gridCustomer = null;
	        int outletId = 1;
	        if(gridPartyInfo!=null){
	        	gridCustomer =(String)gridPartyInfo.get((Integer)gridColumnIndex.get("gridPartyInfo.gg_row_cust_Code"));
	        }	
		    if(gridTransSupport != null)
		    	outletId = Integer.parseInt((String)gridTransSupport.get(((Integer)gridColumnIndex.get("gridTransSupport.gg_row_Inv_Outletid"))));
		    
		    // Bound in order: item code (the prime field's value), batch code (always null here),
		    // customer, attribute, old value, new value, remark, display label.
		    String sSql = "INSERT INTO med_aud_dtl(MAD_AUD_MRC_NO,MAD_AUD_ITEM_CODE,MAD_BATCH_CODE,MAD_CUST_CODE,MAD_AUD_ATTRIBUTE,MAD_AUD_OLD_VALUE,MAD_AUD_NEW_VALUE,MAD_AUD_REMARK,MAD_AUD_MST_ID,RETAIL_OUTLET_ID,MAD_AUD_DISPLAY)"
		            + "VALUES(" + transId + ",?,?,?,?,?,?,?," + auditId + "," + outletId + ",?)"; 
		    sSql = ConnectionUtil.queryOptimisation(sSql);
			
			// Field names listed in primeData are kept out of the summary texts built below, and
			// its second entry names the field whose value goes into the item code column; with
			// fewer than two entries the name is "" and the row's value under that key is used.
			List auditfieldName = Arrays.asList(primeData.split(","));
			String primeFieldName = auditfieldName.size() >= 2 ? (String) auditfieldName.get(1) : "";

			HashMap oldData = null;
		    HashMap screenData = null;
		    
		    int oldDataRowCount=oldDataArray.size();
		    
		    // CANCEL writes one row per old row, with no attribute and the summary text as the old
		    // value.
		    if ("CANCEL".equalsIgnoreCase(auditType)){
		    	
		    	  for (int i=0;i<oldDataRowCount;i++){
		    		  
		    		  oldData = (HashMap)oldDataArray.get(i);
		    		  
		    		  Iterator iterator =oldData.keySet().iterator();
		    		  // The summary joins label:value pairs with <br>, for example
		    		  // "Qty:2<br>Rate:10" for labels Qty and Rate, in the map's key iteration
		    		  // order.
		    		  StringBuilder values = new StringBuilder();
		    		  
		    		 values.setLength(0);
		    		 while (iterator.hasNext()){
		    			String key = (String) iterator.next();
		    			
		    			if (!auditfieldName.contains(key)) {
		                       if(values.toString().trim().length() > 0){
		                           values.append("<br>");
		                       }
		                       values.append((String)fieldDisplayValues.get(key)).append(":").append(oldData.get(key));
		                   }   
		    			
		    		 } 
		    			
		    		String primeFieldValue = (String) oldData.get(primeFieldName) != null ? (String) oldData.get(primeFieldName) : null;
		    		PreparedStatement pStat =connection.prepareStatement(sSql);
		            pStat.setString(1, primeFieldValue);
		            pStat.setString(2, null);
		            pStat.setString(3, gridCustomer);
		            pStat.setString(4, ""); 
		            pStat.setString(5, values.toString());
		            pStat.setString(6, "");
		            pStat.setString(7, "Canceled entry");
		            pStat.setString(8, "");
		            pStat.execute();
		            pStat.close();
		    		  
		    	  }
		    	
		    }else{
			    
			for (int i=0;i<oldDataRowCount;i++){    
			
			// Both lists must hold DataHashMap rows here; the old row's keys are set from
			// primeData before its equals is used to look for the matching screen row.
			oldData = (DataHashMap)oldDataArray.get(i);
			  
			 ((DataHashMap) oldData).setKeys(primeData.split(",")); 
			
			 int oldDatamatched = 0;
			       for(int Count = 0; Count < screenDataArray.size(); Count++) {
			             
			            screenData = (DataHashMap)screenDataArray.get(Count);
	              // Screen rows that do not equal the old row are skipped; the first equal one is
	              // compared field by field with the same equality rules as the MASTER branch.
	              if (!oldData.equals(screenData)) {
	            	  continue;  
	                }
	                
	                Iterator keyValuePairs = oldData.keySet().iterator();

	               for (int j = 0; keyValuePairs.hasNext(); j++){
	                String key = (String) keyValuePairs.next();
	                boolean bothNumeric = CommonUtil.isNumeric(screenData.get(key)) && CommonUtil.isNumeric(oldData.get(key));
	                boolean valuesAreEqual = false;
	                 
	                 if(oldData.get(key) != null && screenData.get(key) != null ) {
	                	 if(bothNumeric){
	                		 if(CommonUtil.toDouble(oldData.get(key).toString())==CommonUtil.toDouble(screenData.get(key).toString())){
	                			 valuesAreEqual = true;
	                		 }
	                	 } else if(screenData.get(key).equals(oldData.get(key))){
	                		 valuesAreEqual = true;
	                	 }
	                 } else {
	                	 if(!CommonUtil.isValidString((String)oldData.get(key)) && !CommonUtil.isValidString((String)screenData.get(key))){
	                		 valuesAreEqual = true;
	                	 } 
	                 }
	               
	               if (!valuesAreEqual){
	              
	              logger.log(Level.INFO, " Values Modified");
	              logger.log(Level.INFO," DB val::" + (String) oldData.get(key) + ",Screen Val::" + (String) screenData.get(key)); 
	                 String primeFieldValue = (String) oldData.get(primeFieldName) != null ? (String) oldData.get(primeFieldName) : null;
	                 PreparedStatement pStat =connection.prepareStatement(sSql);

	               pStat.setString(1, primeFieldValue);
	                   pStat.setString(2, null);
	                  pStat.setString(3, gridCustomer);
	               pStat.setString(4, key);
	                   pStat.setString(5,  (String) oldData.get(key));
	                pStat.setString(6,(String) screenData.get(key));

	                pStat.setString(7, (String)fieldDisplayValues.get(key) + " Updated");
	                 pStat.setString(8, (String)fieldDisplayValues.get(key));
	                pStat.execute();
	               pStat.close();

	             }
	              }
	             // The matched screen row is removed from the caller's list so it cannot match
	             // another old row and is not reported as newly added afterwards; breaking right
	             // after the removal keeps the loop index valid.
	             screenDataArray.remove(Count);
			     oldDatamatched = 1;
		          break;
		           } 

	          // An old row with no equal screen row is recorded as deleted, with its summary as
	          // the old value and no new value.
	          if (oldDatamatched == 0) {
	            logger.log(Level.INFO, " Item not found in edited list. Item deleted."); 
	              StringBuilder values = new StringBuilder();
	             values.setLength(0);
	          Iterator keyValuePairs = oldData.keySet().iterator();
	         for (int j = 0; keyValuePairs.hasNext(); j++) {
	        String key = (String) keyValuePairs.next();                       
	                       if (!auditfieldName.contains(key)) {
	                           if (values.toString().trim().length() > 0) {
	                               values.append("<br>");
	                           }
	                           values.append((String) fieldDisplayValues.get(key)).append(":")
	                                   .append(oldData.get(key));
	                       }
	                   }
	               
	               String primeFieldValue = (String) oldData.get(primeFieldName) != null ? (String) oldData.get(primeFieldName) : null;
	            	   PreparedStatement pStat =connection.prepareStatement(sSql);
	            	   pStat.setString(1, primeFieldValue);
	            	   pStat.setString(2, null);
	            	   pStat.setString(3, gridCustomer);
	               pStat.setString(4, ""); //code
	              pStat.setString(5, values.toString()); //old value
	              pStat.setString(6, "");//new value
	              pStat.setString(7, "Deleted entry");
	            pStat.setString(8, "");
	                pStat.execute();
	                pStat.close();
	       
	            }
	           }//oldData[]:for

		// rows left in the screen list had no matching old row
		for (int u = 0; u < screenDataArray.size(); u++) {
			
			// Each remaining row is recorded with its summary as the new value, an empty old value
			// and the remark "Newly Added".
			screenData = (HashMap)screenDataArray.get(u);
		
	        Iterator keyValuePairs = screenData.keySet().iterator();
	      StringBuilder values = new StringBuilder();
	      values.setLength(0);
	     for (int j = 0; keyValuePairs.hasNext(); j++) {
	        String key = (String) keyValuePairs.next();                       
	                       if (!auditfieldName.contains(key)) {
	                           if(values.toString().trim().length() > 0){
	                               values.append("<br>");
	                           }
	                           values.append((String)fieldDisplayValues.get(key)).append(":").append(screenData.get(key));
	                       }
	               }
	               
	               String primeFieldValue = (String) screenData.get(primeFieldName) != null ? (String) screenData.get(primeFieldName) : null;
	            	   PreparedStatement pStat =connection.prepareStatement(sSql);
	            	   pStat.setString(1, primeFieldValue);
	                   pStat.setString(2, null);
	                  pStat.setString(3, gridCustomer);
	                  pStat.setString(4, ""); //code
	               pStat.setString(5, "");
	                  pStat.setString(6,  values.toString());
	                 pStat.setString(7, "Newly Added");
	               pStat.setString(8, "");
	                  pStat.execute();
	                 pStat.close();
			
		} //screenData[]:for
		
		}
	}
	}
	
	
	/**
	 * Maps each field name to the display name at the same position, skipping the first entry of
	 * both lists; "HDR,RATE,QTY" with "HDR,Rate,Qty" gives RATE to Rate and QTY to Qty. A display
	 * list shorter than the field list throws ArrayIndexOutOfBoundsException.
	 */
	public HashMap setFieldDesc(String fieldNames, String fieldDisNames) throws Exception
	{
		
		HashMap fieldNamesDes = new HashMap();
		String[] fieldName=fieldNames.split(",");
		String[] disPlayName=fieldDisNames.split(",");
		
		for (int i = 1; i < fieldName.length; i++)
			fieldNamesDes.put(fieldName[i], disPlayName[i]);
			
		return fieldNamesDes;
	}
	
	 /**
	  * Both maps must be DataHashMap instances or a ClassCastException is thrown; the result is
	  * originalData's equals applied to keys.
	  */
	 public boolean compareDataHashMaps(HashMap keys, HashMap originalData) {
	        return ((DataHashMap)originalData).equals((DataHashMap)keys);
	    }

    /**
     * Same cast rule as above; the key list is handed to DataHashMap.setKeys.
     */
    public void setPrimaryFieldForMap(HashMap dataSet, String[] primaryFields) {
        ((DataHashMap)dataSet).setKeys(primaryFields);
	    }

}
