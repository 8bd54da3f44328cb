/*
 * Runs SQL migration scripts against an SQLite database and returns how many statements succeeded,
 * treating ALTER TABLE specially so that a rerun does not fail. A script is split into statements
 * and optionally wrapped in one transaction. Each trimmed, non-empty statement either goes
 * straight to execSQL or takes the ALTER path. That path parses the statement with JSqlParser and
 * checks whether the target column exists. It then only adds a missing column or drops an existing
 * one, and a drop rebuilds the table without that column. Failures are caught per statement, so
 * one bad statement does not stop the rest.
 */
package com.sydato.android.migration;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;

public class MigrationDbUtils {

    public static int executeSqlScript(SQLiteDatabase db, String script) throws IOException {
        return executeSqlScript(db, script, true);
    }
    public static int executeSqlScript(SQLiteDatabase db, String script, boolean shouldExecuteInTx) throws IOException {
        // Splits on a semicolon followed by optional whitespace and a line break, so a statement
        // must end its line with ';'. For example, "CREATE TABLE a(x);\nINSERT INTO a
        // VALUES(1);\n" yields "CREATE TABLE a(x)" and "INSERT INTO a VALUES(1)". A semicolon in
        // the middle of a line stays inside its statement.
        String[] sqlStatements = script.split(";(\\s)*[\n\r]");
        int successfulSqlStatementCount;
        if (shouldExecuteInTx) {
            successfulSqlStatementCount = executeSqlStatementsInTx(db, sqlStatements);
        } else {
            successfulSqlStatementCount = executeSqlStatements(db, sqlStatements);
        }
        return successfulSqlStatementCount;
    }

    public static int executeSqlStatementsInTx(SQLiteDatabase db, String[] statements) {
        int successfulSqlStatementCount;
        db.beginTransaction();
        try {
            successfulSqlStatementCount = executeSqlStatements(db, statements);
            // executeSqlStatements catches each statement's SQLException, so this line is still
            // reached when some statements fail, and the statements that did run are committed.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return successfulSqlStatementCount;
    }

    public static int executeSqlStatements(SQLiteDatabase db, String[] statements){
        int successfulSqlStatementCount = 0;
        for (String statement : statements) {
            statement = statement.trim();
            if (statement.length() > 0) {
                boolean isSuccessFull;
                // Only statements whose execution returns true are counted, so a skipped ALTER
                // lowers the returned count just like a failure.
                boolean isAlterStatement = isAlterStatement(statement);
                if(isAlterStatement){
                    isSuccessFull = executeAlterStatement(db, statement);
                } else {
                    isSuccessFull = executeRawSql(db, statement);
                }
                if(isSuccessFull){
                    successfulSqlStatementCount++;
                }
            }
        }
        return successfulSqlStatementCount;
    }

    private static boolean executeRawSql(SQLiteDatabase db, String statement){
        boolean success;
        try {
            db.execSQL(statement);
            success  = true;
        } catch (SQLException e) {
            if(isAlterStatement(statement)){
                Log.w("Guidebook", "Failed to create column. Most likely it already exists, which is fine.");
            } else {
                e.printStackTrace();
            }
            success  = false;
        }
        return success;
    }
    private static boolean executeAlterStatement(SQLiteDatabase db, String statement){
        boolean success = false;

        Alter alterStatement = getAlterStatement(statement);

        if (alterStatement != null) {
            // An ADD of a column that already exists, or a DROP of one that is absent, is skipped
            // and returns false, so rerunning the same script leaves these statements without
            // effect.
            boolean isDropOperation = isDropColumnOperation(statement, alterStatement.getOperation());
            boolean isExist = isColumnExist(db, alterStatement.getTable().getName(), alterStatement.getColumnName());

            if (isDropOperation){
                if (isExist){
                    success = dropColumn(db, alterStatement);
                }
            } else {
                if (!isExist){
                    success = executeRawSql(db, statement);
                }
            }
        } else{
            // Statements that JSqlParser cannot turn into an Alter still run directly.
            success = executeRawSql(db, statement);
        }
        return success;
    }
    private static boolean dropColumn(SQLiteDatabase db, Alter alterStatement){
        boolean success = false;

        String tableName = alterStatement.getTable().getName();
        String colToRemove = alterStatement.getColumnName();

        // Example: columns [id, title, notes] with notes removed give the select list "id,title";
        // remove matches only the exact, case-sensitive name.
        List<String> updatedTableColumns = getTableColumns(db, tableName);
        updatedTableColumns.remove(colToRemove);
        String columnsSeperated = TextUtils.join(",", updatedTableColumns);

        String oldTableName = tableName + "_old";

        try {
            // The table is renamed, recreated from a SELECT of the remaining columns, and the old
            // copy dropped, in that order; these three statements get no transaction of their own
            // here.
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + oldTableName + ";");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " AS SELECT " + columnsSeperated + " FROM " + oldTableName + ";");
            db.execSQL("DROP TABLE IF EXISTS " + oldTableName + ";");
            success = true;
        } catch (SQLException e){
            e.printStackTrace();
        }
        return success;
    }
    private static Alter getAlterStatement(String statement){
        Alter alterStatement = null;
        try {
            Statement st = CCJSqlParserUtil.parse(statement);
            // A statement that parses but is not an ALTER throws ClassCastException here; both
            // failure cases return null.
            alterStatement = (Alter) st;
        } catch (JSQLParserException e){
            // catching JSQLParserException to catch certain Alter statements that fails to parse.
        } catch (ClassCastException err){
            err.printStackTrace();
        }
        return alterStatement;
    }
    private static boolean isAlterStatement(String statement) {
        boolean isAlterStatement = false;
        int statementType = DatabaseUtils.getSqlStatementType(statement);
        // getSqlStatementType reports CREATE, DROP and ALTER alike as DDL, so the three-letter
        // prefix, compared case-insensitively, narrows the match to ALTER. Callers pass trimmed
        // text, so leading spaces cannot hide the prefix.
        if(statement.length() >= 3) {
            String statemnetPrefix = statement.substring(0, 3).toUpperCase(Locale.ROOT);
            if (statementType == DatabaseUtils.STATEMENT_DDL && statemnetPrefix.equals("ALT")) {
                isAlterStatement = true;
            }
        }
        return isAlterStatement;
    }
    private static boolean isDropColumnOperation(String statement, String operation){
        // Both the literal uppercase text "DROP COLUMN" and the parsed operation must match; a
        // lowercase "drop column" is treated like an add and runs only when the column is absent.
        return statement.contains("DROP COLUMN") && "DROP".equals(operation);
    }
    private static List<String> getTableColumns(SQLiteDatabase db, String tableName){
        List<String> tableColumns = new ArrayList<>();
        String cmd = "PRAGMA table_info("+tableName+");";
        Cursor cur = db.rawQuery(cmd, null);
        while (cur.moveToNext()) {
            tableColumns.add(cur.getString(cur.getColumnIndex("name")));
        }
        cur.close();
        return tableColumns;
    }
    private static boolean isColumnExist(SQLiteDatabase db, String tableName, String colName) {
        boolean isExist = false;
        // LIMIT 1 still yields the column names when the table has no rows, and getColumnIndex
        // returns -1 for a missing name.
        Cursor res = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1",null);
        if (res.getColumnIndex(colName) != -1){
            isExist = true;
        }
        res.close();
        return isExist;
    }
}
