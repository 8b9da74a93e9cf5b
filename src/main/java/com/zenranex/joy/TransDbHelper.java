/*
 * Stores purchase transactions in a local SQLite table named trans, with one row per order id, so
 * they can be read back later. insert and remove each open the writable database, act on one row
 * and close it again. select() returns every row as TransInf objects, while select(TransInf) finds
 * a row by sku. Each TransInf field maps to a TEXT column, and any change of the schema version
 * drops and rebuilds the table.
 */
package com.zenranex.joy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TransDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "trans.db";

    /**
     * orderid is the primary key, so inserting an order id that already exists fails inside
     * SQLite. Every column is TEXT, including priceAmountMicros, so amounts come back as strings.
     */
    private String SQL_CREATE_ENTRIES = "CREATE TABLE trans (" +
            "orderid TEXT PRIMARY KEY, " +
            "sku TEXT," +
            "type TEXT, " +
            "price TEXT, " +
            "priceAmountMicros TEXT, " +
            "priceCurrencyCode TEXT, " +
            "title TEXT, " +
            "description TEXT, " +
            "ext TEXT, " +
            "googlePurchaseData TEXT, " +
            "googleSignature TEXT, " +
            "googleOrder TEXT " +
            " )";

    /**
     * Used for both upgrade and downgrade; IF EXISTS keeps the drop from failing when the table
     * was never created.
     */
    private String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS trans ";

    /**
     * The database file is opened lazily on the first getWritableDatabase or getReadableDatabase
     * call, and that is when onCreate or onUpgrade runs.
     */
    public TransDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * 如果要变更数据库表结构，请更改DATABASE_VERSION版本，应用更新后会自动执行此处的方法
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated rather than migrated, so every stored transaction row
        // is discarded when DATABASE_VERSION changes.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * 当版本降级时，执行此方法
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reusing the upgrade path means a downgrade also wipes the table, instead of the
        // SQLiteException that SQLiteOpenHelper throws on a downgrade by default.
        onUpgrade(db, oldVersion, newVersion);
    }

    public void insert(TransInf trans) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The TransInf field order becomes the orderid key; remove and both select methods rely on
        // this same mapping.
        values.put("orderid", trans.order);
        values.put("sku", trans.sku);
        values.put("type", trans.type);
        values.put("price", trans.price);
        values.put("priceAmountMicros", trans.priceAmountMicros);
        values.put("priceCurrencyCode", trans.priceCurrencyCode);
        values.put("title", trans.title);
        values.put("description", trans.description);
        values.put("ext", trans.ext);
        values.put("googlePurchaseData", trans.googlePurchaseData);
        values.put("googleSignature", trans.googleSignature);
        values.put("googleOrder", trans.googleOrder);

        // SQLiteDatabase.insert returns -1 rather than throwing on a duplicate orderid, and the
        // result is not checked here, so the earlier row stays in place.
        db.insert("trans", null, values);
        // Each method closes the database it opened, so no connection is held between calls.
        db.close();
    }

    public void remove(TransInf trans) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "orderid = ?";
        // Rows are matched by order id only; an id with no row deletes zero rows and nothing else
        // happens.
        String[] selectionArgs = {trans.order};
        db.delete("trans", selection, selectionArgs);
        db.close();
    }

    public List<TransInf> select() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "orderid",
                "sku",
                "type",
                "price",
                "priceAmountMicros",
                "priceCurrencyCode",
                "title",
                "description",
                "ext",
                "googlePurchaseData",
                "googleSignature",
                "googleOrder"
        };

        // No selection and no ordering, so all rows come back in whatever order SQLite yields
        // them, and an empty table gives an empty list.
        Cursor c = db.query("trans", projection, null, null, null, null, null);
        List<TransInf> list = new ArrayList<>();
        while (c.moveToNext()) {
            TransInf tran = new TransInf();
            // getColumnIndex returns -1 for a name that is not in the projection, so these names
            // must stay in step with the projection array and the table definition.
            tran.order = c.getString(c.getColumnIndex("orderid"));
            tran.sku = c.getString(c.getColumnIndex("sku"));
            tran.type = c.getString(c.getColumnIndex("type"));
            tran.price = c.getString(c.getColumnIndex("price"));
            tran.priceAmountMicros = c.getString(c.getColumnIndex("priceAmountMicros"));
            tran.priceCurrencyCode = c.getString(c.getColumnIndex("priceCurrencyCode"));
            tran.title = c.getString(c.getColumnIndex("title"));
            tran.description = c.getString(c.getColumnIndex("description"));
            tran.ext = c.getString(c.getColumnIndex("ext"));
            tran.googlePurchaseData = c.getString(c.getColumnIndex("googlePurchaseData"));
            tran.googleSignature = c.getString(c.getColumnIndex("googleSignature"));
            tran.googleOrder = c.getString(c.getColumnIndex("googleOrder"));
            list.add(tran);
        }

        c.close();
        db.close();
        return list;
    }

    public TransInf select(TransInf trans) {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "orderid",
                "sku",
                "type",
                "price",
                "priceAmountMicros",
                "priceCurrencyCode",
                "title",
                "description",
                "ext",
                "googlePurchaseData",
                "googleSignature",
                "googleOrder"
        };

        // The lookup is by sku, not orderid, so when several orders share a sku only the first row
        // the cursor returns is used.
        String selection = "sku = ?";
        String[] selectionArgs = {trans.sku};

        Cursor c = db.query("trans", projection, selection, selectionArgs, null, null, null);
        // Created before the loop so that when no row matches, the caller gets a TransInf whose
        // fields are all empty strings, not null.
        TransInf tran = new TransInf();

        while (c.moveToNext()) {
            tran.order = c.getString(c.getColumnIndex("orderid"));
            tran.sku = c.getString(c.getColumnIndex("sku"));
            tran.type = c.getString(c.getColumnIndex("type"));
            tran.price = c.getString(c.getColumnIndex("price"));
            tran.priceAmountMicros = c.getString(c.getColumnIndex("priceAmountMicros"));
            tran.priceCurrencyCode = c.getString(c.getColumnIndex("priceCurrencyCode"));
            tran.title = c.getString(c.getColumnIndex("title"));
            tran.description = c.getString(c.getColumnIndex("description"));
            tran.ext = c.getString(c.getColumnIndex("ext"));
            tran.googlePurchaseData = c.getString(c.getColumnIndex("googlePurchaseData"));
            tran.googleSignature = c.getString(c.getColumnIndex("googleSignature"));
            tran.googleOrder = c.getString(c.getColumnIndex("googleOrder"));
            break;
        }

        c.close();
        db.close();
        return tran;
    }
}
