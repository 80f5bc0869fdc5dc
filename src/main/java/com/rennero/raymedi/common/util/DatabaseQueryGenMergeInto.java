/*
 * Builds one upsert statement that copies the rows of a SELECT into a table, in the SQL dialect
 * picked by a numeric database type. Callers create it with the table name, chain setters for the
 * aliases, the source SELECT, the key columns and the update columns, and then call generateQuery.
 * selectQuery parses the SELECT with JSqlParser and takes the insert column list from its output
 * names, so it has to run before generateQuery if rows are to be inserted. The three private
 * builders read the same fields and differ only in syntax.
 */
package com.rennero.raymedi.common.util;

import java.io.StringReader;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

public class DatabaseQueryGenMergeInto {
    /**
     * The aliases stay null until set; generateQuery then fills them with dbq1 and dbq2, and those
     * defaults remain for later calls.
     */
    private String tableName=null,tableAlias=null,selectSql=null,sourceAlias=null;
    /**
     * keyColumns and updateColumns come from comma splits with no trimming, so "id, code" yields "
     * code", and the space is kept in the generated SQL.
     */
    private String[] keyColumns=null,insertColumns=null,updateColumns=null;
    private List selectItems=null;
	
	protected DatabaseQueryGenMergeInto(String tableName) {
		this.tableName=tableName;
	}
	public DatabaseQueryGenMergeInto tableAlias(String tableAlias) {
		this.tableAlias=tableAlias;
		return this;
	}
	/**
	 * Records one insert column per output item of the SELECT: its alias, or else its bare column
	 * name. Every missing name is collected before a single Exception lists them all; for example
	 * "select a, b as c, x+1 from t" gives [a, c, null] and fails on x+1. selectSql and
	 * insertColumns stay assigned even when it throws.
	 */
	public DatabaseQueryGenMergeInto selectQuery(String selectSql) throws Exception {
		this.selectSql=selectSql;
        CCJSqlParserManager pm = new CCJSqlParserManager();
        Select selectStmt = (Select) pm.parse(new StringReader(selectSql));
        PlainSelect plainSelect = (PlainSelect) selectStmt.getSelectBody();
        selectItems = plainSelect.getSelectItems();
        insertColumns=new String[selectItems.size()];
        StringBuilder errorMsg=null;
        for (int i = 0; i < selectItems.size(); i++) {
        	String alias;
            if ((alias=((SelectExpressionItem)selectItems.get(i)).getAlias())== null ){
                Expression expr =((SelectExpressionItem) plainSelect.getSelectItems().get(i)).getExpression();
                if(expr instanceof Column){
                	alias=((Column) expr).getColumnName();
                }
            }
            if(alias == null){
                if(errorMsg==null) {
                	errorMsg =  new StringBuilder(1024);
                }
                errorMsg.append(new StringBuilder(" Alias is missing for ").append(selectItems.get(i)).append("\n").toString());
                
            }
            insertColumns[i]=alias;
        }
        if(errorMsg!=null) {
        	throw new Exception(errorMsg.toString());
        }
        return this;
    }	
	public DatabaseQueryGenMergeInto selectAlias(String sourceAlias) {
		this.sourceAlias=sourceAlias;
		return this;
	}
	public DatabaseQueryGenMergeInto onKeyColumns(String keyColumns) {
		this.keyColumns=keyColumns.split(",");
		return this;
	}
	public DatabaseQueryGenMergeInto updateColumns(String updateColumns) {
		this.updateColumns=updateColumns.split(",");
		return this;
	}
	/**
	 * Uses the application-wide type held in ConnectionUtil.databaseType.
	 */
	public String generateQuery() {
		  return generateQuery(ConnectionUtil.databaseType);
	}
	/**
	 * Fills in the default aliases and checks that key columns are set, plus at least one of
	 * insert or update columns, before dispatching; any other type value throws a
	 * RuntimeException.
	 */
	public String generateQuery(int databaseType) {
		if(this.tableAlias==null) {this.tableAlias="dbq1";}
		if(this.sourceAlias==null) {this.sourceAlias="dbq2";}
		if(this.keyColumns==null) {throw new RuntimeException("onKeyColumns not set");}
		if(this.insertColumns==null && this.updateColumns==null ) {throw new RuntimeException("Atleast one of insertColumns or updateColumns should be present");}
        // 1: Oracle MERGE, 5: PostgreSQL ON CONFLICT, 0: MySQL ON DUPLICATE KEY
        if(databaseType==1) {
        	return buildMergeQuery();
        }else if(databaseType==5){
        	return buildInsertOnConflictQuery();
        }else if(databaseType==0) {
        	return buildInsertOnDuplicateKeyQuery();
        }else{
            throw new RuntimeException(new StringBuilder("Unsupported database type:: ").append(databaseType).toString());
        }
	}
	/**
	 * Adds the WHEN MATCHED and WHEN NOT MATCHED branches only for the lists that are set. For
	 * table emp, key id, update name and "select id, name from src" it starts: MERGE INTO emp dbq1
	 * using (select id, name from src)  dbq2 on (dbq1.id=dbq2.id ) when matched then  update set
	 * dbq1.name=dbq2.name.
	 */
	private String buildMergeQuery() {
		StringBuilder mergeQuery=new StringBuilder(1024);
		mergeQuery.append("MERGE INTO ").append(tableName).append(" ").append(tableAlias);
		mergeQuery.append(" using");
		mergeQuery.append(" (").append(this.selectSql).append(")  ").append(this.sourceAlias);
		mergeQuery.append(" on (");
		for(int i=0;i<this.keyColumns.length;i++) {
			if(i>0) {mergeQuery.append(" and ");}
			mergeQuery.append(this.tableAlias).append(".").append(this.keyColumns[i]).append("=").append(this.sourceAlias).append(".").append(this.keyColumns[i]);
		}
		mergeQuery.append(" )");
		
		if(this.updateColumns!=null) {
			mergeQuery.append(" when matched then ");
			mergeQuery.append(" update set ");
			for(int i=0;i<this.updateColumns.length;i++) {
				if(i>0) {mergeQuery.append(" ,");}
				mergeQuery.append(this.tableAlias).append(".").append(this.updateColumns[i]).append("=").append(this.sourceAlias).append(".").append(this.updateColumns[i]);
			}
		}
		if(this.insertColumns!=null) {
			mergeQuery.append(" when not matched then ");
			mergeQuery.append(" insert (");
			for(int i=0;i<this.insertColumns.length;i++) {
				if(i>0) {mergeQuery.append(" ,");}
				// Target columns are qualified with the table alias, while the values below come
				// from the source alias.
				mergeQuery.append(this.tableAlias).append(".").append(this.insertColumns[i]);
			}
			mergeQuery.append(" ) values ( ");
			for(int i=0;i<this.insertColumns.length;i++) {
				if(i>0) {mergeQuery.append(" ,");}
				mergeQuery.append(this.sourceAlias).append(".").append(this.insertColumns[i]);
			}
			mergeQuery.append(" )");
		}
		return mergeQuery.toString();
	}
	/**
	 * Emits INSERT INTO table(cols) followed by the raw SELECT, with ON CONFLICT on the key
	 * columns; aliases are not used here.
	 */
	private String buildInsertOnConflictQuery() {
		StringBuilder insertOnConflictQuery=new StringBuilder(1024);
		insertOnConflictQuery.append("INSERT INTO ").append(tableName).append("(");
		for(int i=0;i<this.insertColumns.length;i++) {
			if(i>0) {insertOnConflictQuery.append(" ,");}
			insertOnConflictQuery.append(" ").append(this.insertColumns[i]);
		}
		insertOnConflictQuery.append(") ");
		insertOnConflictQuery.append(this.selectSql);
		insertOnConflictQuery.append(" ON CONFLICT ( ");
		for(int i=0;i<this.keyColumns.length;i++) {
			if(i>0) {insertOnConflictQuery.append(" ,");}
			insertOnConflictQuery.append(this.keyColumns[i]);
		}
		insertOnConflictQuery.append(")");
		if(this.updateColumns==null) {
			// Without update columns, conflicting rows are skipped rather than changed.
			insertOnConflictQuery.append(" DO NOTHING");
		}else {
			insertOnConflictQuery.append(" DO UPDATE SET ");
			for(int i=0;i<this.updateColumns.length;i++) {
				if(i>0) {insertOnConflictQuery.append(" ,");}
				// excluded is the row proposed for insertion, so each listed column takes the
				// incoming value.
				insertOnConflictQuery.append(this.updateColumns[i]).append("=excluded.").append(this.updateColumns[i]);
			}
		}
		return insertOnConflictQuery.toString();
	}
	/**
	 * Has the same INSERT ... SELECT shape, but key columns are not written, because the duplicate
	 * is found through the table's own unique keys; without update columns it is a plain INSERT
	 * ... SELECT.
	 */
	private String buildInsertOnDuplicateKeyQuery() {
		StringBuilder insertOnDuplicateKeyQuery=new StringBuilder(1024);
		insertOnDuplicateKeyQuery.append("INSERT INTO ").append(tableName).append(" (");
		for(int i=0;i<this.insertColumns.length;i++) {
			if(i>0) {insertOnDuplicateKeyQuery.append(" ,");}
			insertOnDuplicateKeyQuery.append(this.insertColumns[i]);
		}
		insertOnDuplicateKeyQuery.append(") ");
		insertOnDuplicateKeyQuery.append(this.selectSql);
		if(this.updateColumns!=null) {
			insertOnDuplicateKeyQuery.append(" ON DUPLICATE KEY UPDATE ");
			for(int i=0;i<this.updateColumns.length;i++) {
				if(i>0) {insertOnDuplicateKeyQuery.append(" ,");}
				// values(col) gives the value that the incoming row would have inserted for that
				// column.
				insertOnDuplicateKeyQuery.append(this.updateColumns[i]).append("=values(").append(this.updateColumns[i]).append(")");
			}
		}
		return insertOnDuplicateKeyQuery.toString();
	}
}
