/*
 * Wraps an SQLiteOpenHelper with small helpers for one-shot SQL reads and writes, and builds a
 * database from statements described in an XML raw resource. The static createDB parses those
 * statements through readDBCreatorStatements and runs them in repeated passes, running each one
 * only once dependenciesOk accepts the set of names already run. Every query helper opens a
 * readable database, reads column 0, and closes its Cursor in a finally block. Every executeUpdate
 * overload compiles the SQL on a writable database, binds its arguments to positions 1..n in
 * argument order, executes, and closes the statement. Failures are rethrown with the SQL text and
 * parameter values in the message.
 */
package de.renlezo.generalclasses.android.db;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.EasyXML;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EasyAndroidDB {
	
	/**
	 * Name of the single root element that readDBCreatorStatements looks up in the XML resource.
	 */
	private static final String XML_ROOT_NODE_NAME = "initDB";
	private static final String VERSION_ATTRIBUTE_NAME = "version";

	/**
	 * Helper that every instance method reaches through getReadableDatabase or
	 * getWritableDatabase; the static createDB works on the SQLiteDatabase passed to it instead.
	 */
	private SQLiteOpenHelper db;

	/**
	 * Rejects null up front, so later calls fail here with a clear message rather than with a
	 * NullPointerException inside a query.
	 */
	public EasyAndroidDB(SQLiteOpenHelper db) throws Exception{
		if (db == null){
			throw new Exception("db may not be null");
		}
		this.db = db;
	}
	
	/**
	 * Opens the raw resource, parses it into a DOM, checks the root's version, and turns each
	 * "statement" child into an EasyAndroidDBCreatorStatement, keeping the order in which
	 * getAllNodes returns them.
	 */
	private static List<EasyAndroidDBCreatorStatement> readDBCreatorStatements(Resources resources, int resourceID) throws Exception{
		List<EasyAndroidDBCreatorStatement> result = new ArrayList<EasyAndroidDBCreatorStatement>();
		
		InputStream inputStream = null;
		Document document;
		try{
			inputStream = resources.openRawResource(resourceID);
		}catch(Exception ex){
			throw new Exception("Could not open ressorce with id "+resourceID, ex);
		}
		try{
			document = EasyXML.getXMLDocument(inputStream);
		}catch(Exception ex){
			throw new Exception("Could not read document.", ex);
		}finally{
    		if (inputStream != null){
    			inputStream.close();
    		}
		}
		
		Node rootNode = EasyXML.getSingleNode(document, XML_ROOT_NODE_NAME);
		// Only the exact string "1" passes; writing the check as "1".equals(...) means a null
		// attribute value also lands in the exception instead of causing a NullPointerException.
		if (!"1".equals(EasyXML.getAttribute(rootNode, VERSION_ATTRIBUTE_NAME))){
			throw new Exception("Unknown version: "+EasyXML.getAttribute(rootNode, VERSION_ATTRIBUTE_NAME));
		}
		
		// The list order set here is the order in which createDB tries statements within each
		// pass.
		for (Node statementNode : EasyXML.getAllNodes(rootNode, "statement")){
			EasyAndroidDBCreatorStatement statement = EasyAndroidDBCreatorStatement.createFromXMLNode(statementNode);
			result.add(statement);
		}
		
		return result;
	}
	
	
	/**
	 * call this in a method like db.onCreate(SQLiteDatabase dbSQLite) or db.getWritableDatabase()
	 * note: this method reads the statements from a raw resource
	 */
	public static void createDB(SQLiteDatabase dbSQLite, Resources resources, int resourceID) throws Exception{
		// Only resources is checked; dbSQLite is passed through unchecked to execSQL.
		if (resources == null){
			throw new Exception("Passed argument resources is null");
		}
		List<EasyAndroidDBCreatorStatement> statementsToDo = readDBCreatorStatements(resources, resourceID);
		
		// Holds the names of statements already run; dependenciesOk is asked against this set, and
		// contains() uses it to skip finished statements. If two statements share a name, the
		// second is never run, the set stays one short of the list, and the next pass throws.
		Set<String> executedStatementNames = new TreeSet<String>();
		
		// Each pass walks the whole list. Example: list [A needs B, B]; pass 1 skips A, runs B, so
		// the set is {B}; since 2 > 1, pass 2 runs A; now 2 == 2 and the loop ends. A statement
		// run earlier in a pass already counts for later statements in that same pass.
		while(statementsToDo.size() > executedStatementNames.size()){
			int executedStatements = 0;
			for(EasyAndroidDBCreatorStatement statement : statementsToDo){
				if (executedStatementNames.contains(statement.getName()) == false){
					if (statement.dependenciesOk(executedStatementNames)){
						// No transaction is started here, so statements run before a failure stay
						// applied unless the caller's own transaction rolls them back.
						try{
							executeStatement(statement, dbSQLite);
						}catch(Exception ex){
							throw new Exception("Could not execute statetment '"+statement+"'", ex);
						}
						executedStatementNames.add(statement.getName());
						executedStatements++;
					}
				}
			}
			
			// A pass with no progress means no remaining statement can ever satisfy its
			// dependencies, for example a cycle or an unknown name. Throwing here is what stops
			// the while loop from spinning forever.
			if (executedStatements == 0){
				throw new Exception("Could not execute all statements due to dependencies. Open statements: "+EasyUtil.toString(statementsToDo, "\n - ", "", ""));
			}
		}
		
		
	}

	/**
	 * Runs the statement's SQL strings in order; the first failing string stops the rest, and the
	 * strings before it stay applied.
	 */
	private static void executeStatement(EasyAndroidDBCreatorStatement statement, SQLiteDatabase dbSQLite) throws Exception{
		for(String sqlStatement : statement.getStatements()){
			try {
				dbSQLite.execSQL(sqlStatement);
			} catch (Exception e) {
				throw new Exception("Could not execute SQL >>"+sqlStatement+"<<", e);
			}
		}
	}

	/**
	 * Asks the helper every time rather than caching the database, so the query helpers always use
	 * whatever the helper currently returns.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return db.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return db.getWritableDatabase();
	}

	/**
	 * SQLiteStatement positions start at 1; a null id is stored as SQL NULL instead of being
	 * unboxed.
	 */
	public void bindLongOrNull(SQLiteStatement sqLiteStatement, int idx, Long id) throws Exception{
		if (id == null){
			sqLiteStatement.bindNull(idx);
		}else{
			sqLiteStatement.bindLong(idx, id);
		}
	}

	/**
	 * Same as the Long overload; the Integer is widened to long for bindLong.
	 */
	public void bindLongOrNull(SQLiteStatement sqLiteStatement, int idx, Integer id) throws Exception{
		if (id == null){
			sqLiteStatement.bindNull(idx);
		}else{
			sqLiteStatement.bindLong(idx, id);
		}
	}

	public void bindLong(SQLiteStatement sqLiteStatement, int idx, long id) throws Exception{
		sqLiteStatement.bindLong(idx, id);
	}

	/**
	 * Checks isNull first, so a NULL column gives null instead of whatever getLong returns for
	 * NULL. The cursor must already be on a row.
	 */
	public Long getLongOrNull(Cursor cur, int idx) throws Exception{
		if (cur.isNull(idx)){
			return null;
		}else{
			return cur.getLong(idx);
		}
	}

	/**
	 * rawQuery takes only string arguments, so paramLong 42 is sent as "42". Returns column 0 of
	 * the first row, or null when there is no row or the value is NULL. The finally block closes
	 * the cursor even on the early returns.
	 */
	public Double getSingleDoubleQueryValue(String query, long paramLong) throws Exception{
		Cursor cur = null;
		try{
			cur = getReadableDatabase().rawQuery(query, new String[]{""+paramLong});
			
			if (cur.moveToFirst() == false){
				return null;
			}
			if (cur.isNull(0)){
				return null;
			}
			return cur.getDouble(0);
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<, param1 = "+paramLong, ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
	}
	
	/**
	 * Same flow as getSingleDoubleQueryValue, but reads column 0 as a String.
	 */
	public String getSingleStringQueryValue(String query, long paramLong) throws Exception{
		Cursor cur = null;
		try{
			cur = getReadableDatabase().rawQuery(query, new String[]{""+paramLong});
			
			if (cur.moveToFirst() == false){
				return null;
			}
			if (cur.isNull(0)){
				return null;
			}
			return cur.getString(0);
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<, param1 = "+paramLong, ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
	}

	/**
	 * The string is passed to rawQuery as given, so the query must hold exactly one placeholder.
	 */
	public String getSingleStringQueryValue(String query, String paramString) throws Exception{
		Cursor cur = null;
		try{
			cur = getReadableDatabase().rawQuery(query, new String[]{paramString});
			
			if (cur.moveToFirst() == false){
				return null;
			}
			if (cur.isNull(0)){
				return null;
			}
			return cur.getString(0);
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<, param1 = "+paramString, ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
	}
	
	/**
	 * The two strings fill the query's placeholders in order: paramString1 first, paramString2
	 * second.
	 */
	public String getSingleStringQueryValue(String query, String paramString1
			, String paramString2) throws Exception{
		Cursor cur = null;
		try{
			cur = getReadableDatabase().rawQuery(query, new String[]{paramString1, paramString2});
			
			if (cur.moveToFirst() == false){
				return null;
			}
			if (cur.isNull(0)){
				return null;
			}
			return cur.getString(0);
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<, param1 = >>"+paramString1+"<<, param2 = >>"+paramString2+"<<", ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
	}

	/**
	 * returns all Long values of the first column of the resulting cursor
	 * (an empty list if there is no row or the first row's value is null)
	 * @param paramLong the only parameter to the query
	 * @return the list of Long values
	 */
	public List<Long> getLongListQueryValue(String query, long paramLong) throws Exception{
		List<Long> result;
		Cursor cur = null;
		try{
			// The long is sent to rawQuery as its decimal text, as in the single-value helpers.
			cur = getReadableDatabase().rawQuery(query, new String[]{""+paramLong});
			result = new ArrayList<Long>();
			
			// The NULL test looks only at the first row; a NULL there returns an empty list even
			// if later rows have values.
			if (cur.moveToFirst() == false || cur.isNull(0)){
				return result;
			}
			// moveToFirst already placed the cursor on row one, so a do-while is used to include
			// that row before moveToNext advances.
			do{
				result.add(cur.getLong(0));
			}while (cur.moveToNext());
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<, param1 = "+paramLong, ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
		// Reached only after the finally block has closed the cursor; the list is built fully in
		// memory.
		return result;
	}

	/**
	 * returns all Long values of the first column of the resulting cursor
	 * (an empty list if there is no row or the first row's value is null)
	 */
	public List<Long> getLongListQueryValue(String query) throws Exception{
		List<Long> result;
		Cursor cur = null;
		try{
			// Passes an empty argument array, so the query is expected to have no placeholders.
			cur = getReadableDatabase().rawQuery(query, new String[]{});
			result = new ArrayList<Long>();
			
			if (cur.moveToFirst() == false || cur.isNull(0)){
				return result;
			}
			do{
				result.add(cur.getLong(0));
			}while (cur.moveToNext());
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<", ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
		return result;
	}

	
	/**
	 * Returns column 0 of the first row as a Long, with null for no row or a NULL value.
	 */
	public Long getSingleLongQueryValue(String query, long paramLong) throws Exception{
		Cursor cur = null;
		try{
			cur = getReadableDatabase().rawQuery(query, new String[]{""+paramLong});
			
			if (cur.moveToFirst() == false){
				return null;
			}
			if (cur.isNull(0)){
				return null;
			}
			return cur.getLong(0);
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<, param1 = "+paramLong, ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
	}

	public Long getSingleLongQueryValue(String query, String paramString) throws Exception{
		Cursor cur = null;
		try{
			// String concatenation turns a null paramString into the four-letter text "null",
			// which is then bound as that text.
			cur = getReadableDatabase().rawQuery(query, new String[]{""+paramString});
			
			if (cur.moveToFirst() == false){
				return null;
			}
			if (cur.isNull(0)){
				return null;
			}
			return cur.getLong(0);
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<, param1 = >>"+paramString+"<<", ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
	}
	
	public Long getSingleLongQueryValue(String query, int paramLong
			, String paramString) throws Exception{
		Cursor cur = null;
		try{
			// The int goes to the first placeholder as decimal text and paramString to the second,
			// in that order.
			cur = getReadableDatabase().rawQuery(query, new String[]{""+paramLong, paramString});
			
			if (cur.moveToFirst() == false){
				return null;
			}
			if (cur.isNull(0)){
				return null;
			}
			return cur.getLong(0);
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<, param1 = >>"+paramLong+"<<, param2 = >>"+paramString+"<<", ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
	}
	

	/**
	 * Same single-value read as above, with no bound arguments.
	 */
	public Long getSingleLongQueryValue(String query) throws Exception{
		Cursor cur = null;
		try{
			cur = getReadableDatabase().rawQuery(query, new String[]{});
			
			if (cur.moveToFirst() == false){
				return null;
			}
			if (cur.isNull(0)){
				return null;
			}
			return cur.getLong(0);
		}catch(Exception ex){
			throw new Exception("Could not execute query >>"+query+"<<", ex);
		}finally{
			if (cur != null){
				cur.close();
			}
		}
	}

	/**
	 * Pattern shared by every executeUpdate overload. For example, "UPDATE t SET v=? WHERE id=?
	 * AND k=?" with (1.5, 7, 3) binds 1.5 to ?1, 7 to ?2 and 3 to ?3. Closing in finally frees the
	 * compiled statement even when execute fails.
	 */
	public void executeUpdate(String sql, double paramDouble, long paramLong, int paramInt) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindDouble(1, paramDouble);
			op.bindLong(2, paramLong);
			op.bindLong(3, paramInt);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramDouble+", param2 = "+paramLong+", param3 = "+paramInt, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}

	/**
	 * The int named paramDouble is bound with bindLong, so it is stored as an integer. Java
	 * chooses this overload over the double one for a call like (sql, 5, 7L, 3), because
	 * int-long-int is the most specific match.
	 */
	public void executeUpdate(String sql, int paramDouble, long paramLong, int paramInt) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramDouble);
			op.bindLong(2, paramLong);
			op.bindLong(3, paramInt);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramDouble+", param2 = "+paramLong+", param3 = "+paramInt, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}

	/**
	 * Binds a long and two ints, all as integers, in argument order.
	 */
	public void executeUpdate(String sql, long paramLong1, int paramLong2, int paramInt) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong1);
			op.bindLong(2, paramLong2);
			op.bindLong(3, paramInt);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong1+", param2 = "+paramLong2+", param3 = "+paramInt, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * The first three positions are bound as integers and the fourth as a double.
	 */
	public void executeUpdate(String sql, long paramLong, long paramLong2, long paramLong3, double paramDouble) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong);
			op.bindLong(2, paramLong2);
			op.bindLong(3, paramLong3);
			op.bindDouble(4, paramDouble);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong+", param2 = "+paramLong2+", param3 = "+paramLong3
					+", param4 = "+paramDouble, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}

	/**
	 * Despite its name, paramInt is a long here; all three positions are bound with bindLong.
	 */
	public void executeUpdate(String sql, long paramLong, long paramLong2, long paramInt) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong);
			op.bindLong(2, paramLong2);
			op.bindLong(3, paramInt);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong+", param2 = "+paramLong2+", param3 = "+paramInt, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}

	/**
	 * Four integer bindings, in argument order.
	 */
	public void executeUpdate(String sql, long paramLong, long paramLong2, long paramInt, long paramLong3) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong);
			op.bindLong(2, paramLong2);
			op.bindLong(3, paramInt);
			op.bindLong(4, paramLong3);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong+", param2 = "+paramLong2+", param3 = "+paramInt
					+", param4 = "+paramLong3, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}

	/**
	 * Only position 2 is bound as a double; positions 1, 3 and 4 are bound as integers.
	 */
	public void executeUpdate(String sql, long paramLong, double paramLong2, long paramLong3, int paramInt4) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong);
			op.bindDouble(2, paramLong2);
			op.bindLong(3, paramLong3);
			op.bindLong(4, paramInt4);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong+", param2 = "+paramLong2+", param3 = "+paramLong3
					+", param4 = "+paramInt4, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}

	/**
	 * Only position 3 is bound as a double; the rest are bound as integers.
	 */
	public void executeUpdate(String sql, long paramLong, long paramLong2, double paramLong3, long paramInt4) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong);
			op.bindLong(2, paramLong2);
			op.bindDouble(3, paramLong3);
			op.bindLong(4, paramInt4);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong+", param2 = "+paramLong2+", param3 = "+paramLong3
					+", param4 = "+paramInt4, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}

	/**
	 * For SQL with no placeholders; the statement is still compiled and closed the same way as the
	 * other overloads.
	 */
	public void executeUpdate(String sql) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<", ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * Position 1 gets an integer and position 2 a double.
	 */
	public void executeUpdate(String sql, long paramLong1, double paramLong2) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong1);
			op.bindDouble(2, paramLong2);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong1+", param2 = "+paramLong2, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * Single integer binding at position 1.
	 */
	public void executeUpdate(String sql, long paramLong) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * Uses bindString directly, so a null paramString makes the Android binding throw, and that
	 * exception is wrapped like any other failure. The (long, String) overload at 675 binds null
	 * as SQL NULL instead.
	 */
	public void executeUpdate(String sql, String paramString) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindString(1, paramString);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = '"+paramString+"'", ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * Each Double is checked separately, so either position 2 or position 3 can be SQL NULL while
	 * paramLong is always bound as an integer.
	 */
	public void executeUpdate(String sql, long paramLong, Double paramDouble2, Double paramDouble3) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong);
			if (paramDouble2 == null){
				op.bindNull(2);
			}else{
				op.bindDouble(2, paramDouble2);
			}
			if (paramDouble3 == null){
				op.bindNull(3);
			}else{
				op.bindDouble(3, paramDouble3);
			}
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong+", param2 = "+paramDouble2+", param3 = "+paramDouble3, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * Mixes a nullable Double at position 2 and a nullable String at position 3; each null becomes
	 * SQL NULL.
	 */
	public void executeUpdate(String sql, long paramLong, Double paramDouble2, String paramString3) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong);
			if (paramDouble2 == null){
				op.bindNull(2);
			}else{
				op.bindDouble(2, paramDouble2);
			}
			if (paramString3 == null){
				op.bindNull(3);
			}else{
				op.bindString(3, paramString3);
			}
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong+", param2 = "+paramDouble2+", param3 = '"
					+paramString3+"'", ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * The double is bound first and the long second, the reverse of the overload at 538.
	 */
	public void executeUpdate(String sql, double paramDouble1, long paramLong2) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindDouble(1, paramDouble1);
			op.bindLong(2, paramLong2);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramDouble1+", param2 = "+paramLong2, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * Two integer bindings, in argument order.
	 */
	public void executeUpdate(String sql, long paramLong1, long paramLong2) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong1);
			op.bindLong(2, paramLong2);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong1+", param2 = "+paramLong2, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * Not wrapped in try/catch, so any exception from the binding passes straight to the calling
	 * overload's catch block.
	 */
	public void bindStringOrNull(SQLiteStatement sql, int pos, String input){
		if (input==null){
			sql.bindNull(pos);
		}else{
			sql.bindString(pos, input);
		}
	}

	/**
	 * Position 2 goes through bindStringOrNull, so a null string is stored as SQL NULL.
	 */
	public void executeUpdate(String sql, long paramLong1, String paramString2) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			op.bindLong(1, paramLong1);
			bindStringOrNull(op, 2, paramString2);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramLong1+", param2 = '"+paramString2+"'", ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}

	/**
	 * Both strings go through bindStringOrNull, so either one may be null.
	 */
	public void executeUpdate(String sql, String paramString1, String paramString2) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			bindStringOrNull(op, 1, paramString1);
			bindStringOrNull(op, 2, paramString2);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = '"+paramString1+"', param2 = '"+paramString2+"'", ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}
	
	/**
	 * The name paramString2 holds a long, which is bound with bindLong at position 2.
	 */
	public void executeUpdate(String sql, String paramString1, long paramString2) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			bindStringOrNull(op, 1, paramString1);
			op.bindLong(2, paramString2);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = "+paramString1+", param2 = "+paramString2, ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}	
	
	/**
	 * Three nullable strings, each bound through bindStringOrNull in argument order.
	 */
	public void executeUpdate(String sql, String paramString1, String paramString2, String paramString3) throws Exception {
		SQLiteStatement op = null;
		try{
			op = getWritableDatabase().compileStatement(sql);
			bindStringOrNull(op, 1, paramString1);
			bindStringOrNull(op, 2, paramString2);
			bindStringOrNull(op, 3, paramString3);
			op.execute();
		}catch(Exception ex){
			throw new Exception("Could not execute update >>"+sql+"<<, param1 = '"+paramString1+"', param2 = '"+paramString2+"', param3 = '"+paramString3+"'", ex);
		}finally{
			if (op != null){
				op.close();
			}
		}
	}	

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column name is not in the
	 * result. The value is read from the row the cursor is on, so the caller must have positioned
	 * it first.
	 */
	public long getLong(Cursor cur, String columnName) throws Exception {
		int index = cur.getColumnIndexOrThrow(columnName);
		long result = cur.getLong(index);
		return result;
	}

	/**
	 * Same lookup as getLong, but the value is read with getInt.
	 */
	public int getInt(Cursor cur, String columnName) throws Exception {
		int index = cur.getColumnIndexOrThrow(columnName);
		int result = cur.getInt(index);
		return result;
	}

	/**
	 * Same lookup, reading the current row's value with getString.
	 */
	public String getString(Cursor cur, String columnName) throws Exception {
		int index = cur.getColumnIndexOrThrow(columnName);
		String result = cur.getString(index);
		return result;
	}

	
}
